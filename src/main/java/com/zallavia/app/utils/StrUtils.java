/*
 * Formats prices, large counts, dates and HTML text for display. Price strings pass through
 * getCommaFormattedNumber, which groups thousands and can pad small whole amounts with .00. The
 * getPriceText and getPriceTextSmallCurrency overloads then add a dollar sign and a currency code;
 * the small-currency variant shrinks the code with a span. The remaining helpers parse integers
 * and UTC timestamps, and turn a past date into a localized relative phrase from string resources.
 */
package com.zallavia.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.zallavia.app.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class StrUtils {
	/**
	 * Accepts a local part of letters, digits, _, - and + in dot-separated groups, then a domain
	 * of dot-separated labels ending in an alphabetic part of two or more letters.
	 */
	public static final String RegexEmail = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-\\+]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
	
	public static String getCommaFormattedNumber(String price, boolean convertWholeToCents)
	{
		String result = "";
		
		// A dot selects decimal parsing. Unparseable input returns "", and callers then keep the
		// raw text.
		if (price.contains("."))
		{
			double priceNum = 0;
			try {
				priceNum = Double.parseDouble(price);
			} catch (NumberFormatException numEx) {
				return result;
			}
			
			double remain = priceNum - (int)priceNum;
			// Whole values below 100 keep two decimals: "5.0" gives "5.00". The pattern drops
			// trailing zeros and rounds to two places, so "1500.0" gives "1,500" and "12.5" gives
			// "12.5".
			if (convertWholeToCents && priceNum < 100 && remain == 0)
			{
				result = ((int)priceNum) + ".00";
			}
			else
			{
				NumberFormat formatter = new DecimalFormat("###,###,###.##");
				result = formatter.format(priceNum);
			}
		}
		else
		{
			int priceNum = 0;
			try {
				priceNum = Integer.parseInt(price);
			} catch (NumberFormatException numEx) {
				return result;
			}
			
			// For example, "42" gives "42.00", while "150" gives "150" and "1500" gives "1,500".
			if (convertWholeToCents && priceNum < 100)
			{
				result = priceNum + ".00";
			}
			else
			{
				NumberFormat formatter = new DecimalFormat("###,###,###");
				result = formatter.format(priceNum);
			}
		}
		 return result;
	}
	
	public static String getPriceText(Object price) {
		return getPriceText(price, null);
	}
	
	public static String getPriceText(Object price, String currency) {
		return getPriceText(price, currency, true);
	}
	
	public static String getPriceText(Object price, String currency, boolean convertWholeToCents) {
		// Non-String prices are formatted from their toString text, so a Double 5.0 arrives as
		// "5.0" and prints as "$5.00".
		return getPriceText(price.toString(), currency, convertWholeToCents);
	}
	
	public static String getPriceText(String price) {
		return getPriceText(price, null);
	}
	
	public static String getPriceText(String price, boolean convertWholeToCents) {
		return getPriceText(price, null, convertWholeToCents);
	}
	
	public static String getPriceText(String price, String currency) {
		return getPriceText(price, currency, true);
	}
	
	public static String getPriceText(String price, String currency, boolean convertWholeToCents) {
		
		// Null, empty and "0" all print as "0.00"; if formatting fails, the raw string is kept as
		// given.
		if (price == null || price.length() == 0 || price.equals("0")) {
			price = "0.00";
		} else {
			String formattedPrice = getCommaFormattedNumber(price, convertWholeToCents);
			if (formattedPrice.length() > 0) {
				price = formattedPrice;
			}
		}
		
		// No currency gives "$12.50". "USD" in any case gives "$12.50 " plus the code as passed.
		// Any other code gives "12.50 EUR" with no symbol.
		return currency == null || currency.length() <= 0 ?
				"$" + price : (currency.equalsIgnoreCase("USD") ? "$" + price + " " + currency : price + " " + currency);
	}
	
	public static CharSequence trimFromHtml(String html) {
		
		if (html == null) {
			return "";
		}
		
		// Only leading and trailing newline characters are removed; inner newlines and other
		// whitespace stay.
		Spanned s = Html.fromHtml(html);
		
		final char NL = '\n'; 
		
		int st = 0;
		int len = s.length();
		
        while ((st < s.length()) && (s.charAt(st) == NL)) {
            st++;
        }
        
        while ((len > st) && (s.charAt(len - 1) == NL)) {
            len--;
        }
        
        // If the text is empty or consists only of newlines, the whole unchanged text is returned
        // rather than an empty sequence.
        return (len > st && st < s.length()) ? s.subSequence(st, len) : s;
	}
	
	public static CharSequence getPriceTextSmallCurrency(String price, String currency) {
		return getPriceTextSmallCurrency(price, currency, true);
	}
	
	public static CharSequence getPriceTextSmallCurrency(String price, String currency, boolean convertWholeToCents) {
		
		if (price == null || price.length() == 0 || price.equals("0")) {
			price = "0.00";
		} else {
			String formattedPrice = getCommaFormattedNumber(price, convertWholeToCents);
			if (formattedPrice.length() > 0) {
				price = formattedPrice;
			}
		}
		
		CharSequence s = null;
		
		if (currency == null || currency.length() <= 0) {
			s = "$" + price;
		}
		else if (currency.equalsIgnoreCase("USD")) {
			Spannable priceText = new SpannableString("$" + price + " " + currency);
			// The span covers only the trailing currency code, drawing it at three quarters of the
			// surrounding size.
			priceText.setSpan(new RelativeSizeSpan(0.75f), priceText.length() - currency.length(), priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			s = priceText;
		}
		else {
			Spannable priceText = new SpannableString(price + " " + currency);
			priceText.setSpan(new RelativeSizeSpan(0.75f), priceText.length() - currency.length(), priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			s = priceText;
		}
		
		return s;
	}
	
	/**
	 * Abbreviates a count with a k, m or b suffix.
	 */
	public static String getFormattedLargeNumber(long count) {
		
		String s = "";
		
		// Results are truncated, never rounded, and negative counts take this first branch and
		// print as they are.
		if (count < 1000) {
			s = count + "";
		}
		else if (count < 100000) {
			// One decimal is kept by dividing down to tenths first: 12345 becomes 123, giving
			// "12.3k"; 12000 gives "12k"; 1999 gives "1.9k".
			count /= 100;
			int r = ((int)count) / 10; 
			int r2 = ((int)count) - r * 10;
			s = r2 == 0 ? r + "k" : r + "." + r2 + "k";  
		}
		else if (count < 1000000) {
			// From 100000 upward the decimal is dropped: 456789 gives "456k".
			s = count / 1000 + "k";
		}
		else if (count < 100000000) {
			// Same tenths method in millions: 2500000 becomes 25, giving "2.5m".
			count /= 100000;
			int r = ((int)count) / 10; 
			int r2 = ((int)count) - r * 10;
			s = r2 == 0 ? r + "m" : r + "." + r2 + "m";
		}
		else if (count < 1000000000) {
			s = count / 1000000 + "m";
		}
		else if (count < 100000000000L) {
			count /= 100000000;
			int r = ((int)count) / 10; 
			int r2 = ((int)count) - r * 10;
			s = r2 == 0 ? r + "b" : r + "." + r2 + "b";
		}
		else {
			s = count / 1000000000 + "b";
		}
		
		return s;
	}
	
	/**
	 * Returns defaultValue for null, non-numeric or out-of-range text.
	 */
	public static int toInt(String text, int defaultValue) {
		int result = defaultValue;
		try {
			result = Integer.valueOf(text);
		} catch (NumberFormatException e) {
		}
		return result;
	}
	
	public static Date getDateFromUTC(String strDate) {
		
		Date d = null;
		
		if (strDate == null) {
			return null;
		}
		
        // Reads text such as "2020-01-31 08:05:00" as a UTC time; null or unparseable input yields
        // null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
			d = sdf.parse(strDate);
		} catch (ParseException e) {
			d = null;
		}
		
		return d;
	}
	
	public static Date currentDate() {
		Calendar c = Calendar.getInstance();
		return c.getTime();
	}
	
	/**
	 * Get time ago representation of a date
	 * @param date date
	 * @param c Context
	 * @return time ago representation of date
	 */
	public static String getTimeAgo(Date date, Context c) {
		if (date == null) return null;

		long dateInMS = date.getTime();
		long nowInMs =  currentDate().getTime();
		// Future dates and non-positive epoch times give null instead of a phrase.
		if (dateInMS > nowInMs || dateInMS <= 0 ) {
			return null;
		}
		
		// Seconds and minutes are cut by integer division before Math.round sees them, so a
		// 119-second gap counts as 1 minute.
		int minute = Math.round( ( Math.abs( currentDate().getTime() - dateInMS ) / 1000) / 60 );

		Resources res = c.getResources();

		String diff = null;
		// Boundaries have slack: 59 or 60 minutes read as one hour, 1435 to 1444 as one day, 10080
		// to 11519 as one week, and 43200 to 86399 as one month. Plural buckets divide by the
		// unit, so 150 minutes gives 2 hours and 100000 gives 2 months.
		if (minute == 0) {
			diff = res.getString(R.string.date_just_now);
		} else if (minute == 1) {
			diff = res.getString(R.string.date_1_minute_ago);
		} else if (minute < 59) {
			diff = res.getString(R.string.date_n_minutes_ago, minute);
		} else if (minute < 60 + 1){
			diff = res.getString(R.string.date_1_hour_ago);
		} else if (minute < 1440-5){
			diff = res.getString(R.string.date_n_hours_ago,minute/60);
		} else if (minute < 1440+5){
			diff = res.getString(R.string.date_1_day_ago);
		} else if (minute < 10080){
			diff = res.getString(R.string.date_n_days_ago,minute/1440);
		} else if (minute < 11520){
			diff = res.getString(R.string.date_1_week_ago);
		} else if (minute < 43200){
			diff = res.getString(R.string.date_n_weeks_ago,minute/10080);
		} else if (minute < 86400){
			diff = res.getString(R.string.date_1_month_ago);
		} else if (minute < 525600){
			diff = res.getString(R.string.date_n_months_ago,minute/43200);
		} else if (minute < 525600*2){
			diff = res.getString(R.string.date_1_year_ago);
		} else {
			diff = res.getString(R.string.date_n_years_ago,minute/525600);
		}

		return diff;
	}
	
}
