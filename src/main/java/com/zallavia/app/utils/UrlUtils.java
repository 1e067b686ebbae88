package com.zallavia.app.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Links in text. */
public class UrlUtils {
    private static final Pattern URL = Pattern.compile("https?://[^\\s<>\"]+", Pattern.CASE_INSENSITIVE);

    /** The first http or https link in text, or null when it holds none. */
    public static String extractUrl(String text) {
        if (text == null) return null;
        Matcher m = URL.matcher(text);
        return m.find() ? m.group() : null;
    }
}
