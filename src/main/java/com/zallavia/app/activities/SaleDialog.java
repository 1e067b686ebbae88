package com.zallavia.app.activities;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;

import com.zallavia.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** A sale's text as its screens show it: the description and the time left. */
public class SaleDialog {
    /** The description's HTML as styled text, without leading or trailing newlines; null gives "". */
    public static CharSequence formatDescription(String html) {
        CharSequence text = Html.fromHtml(html == null ? "" : html);
        int start = 0, end = text.length();
        while (start < end && text.charAt(start) == '\n') start++;
        while (end > start && text.charAt(end - 1) == '\n') end--;
        return text.subSequence(start, end);
    }

    /**
     * The time until a UTC "yyyy-MM-dd HH:mm:ss" end date in its two largest units ("2 days, 3 hours"):
     * "ENDED" once it has passed, null when it is limit seconds away or more or does not parse.
     */
    public static String formatTimeLeft(Context context, String endDate, int limit) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long delta;
        try {
            delta = (format.parse(endDate).getTime() - System.currentTimeMillis()) / 1000;
        } catch (ParseException | NullPointerException e) {
            return null;
        }
        if (delta <= 0) return "ENDED";
        if (delta >= limit) return null;
        Resources res = context.getResources();
        int[] units = { (int) (delta / 86400), (int) (delta / 3600 % 24), (int) (delta / 60 % 60), (int) (delta % 60) };
        int[] names = { R.plurals.sale_time_day, R.plurals.sale_time_hour, R.plurals.sale_time_minute, R.plurals.sale_time_second };
        int i = 0;
        while (i < 3 && units[i] == 0) i++;
        StringBuilder sb = new StringBuilder(res.getQuantityString(names[i], units[i], units[i]));
        if (i < 3 && units[i + 1] > 0) sb.append(", ").append(res.getQuantityString(names[i + 1], units[i + 1], units[i + 1]));
        return sb.toString();
    }
}
