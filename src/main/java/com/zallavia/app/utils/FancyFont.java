/*
 * Resolves a font name, given in code or through the Font styleable of a layout, to a Typeface
 * loaded from the font/ assets folder. Names are first mapped onto a small set of known file
 * names. Each loaded Typeface is kept in a static cache, so an asset is read only once. A font
 * that fails to load falls back to the cached regular font or to the platform default.
 */
package com.zallavia.app.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.zallavia.app.R;

import java.util.HashMap;

public class FancyFont {

	public static String ROBOTO_MEDIUM = "roboto-medium";
	public static String ROBOTO_REGULAR = "roboto-regular";
	public static String ROBOTO_LIGHT = "roboto-light";
	public static String ROBOTO_CONDENSED_REGULAR = "robotocondensed-regular";
	public static String ROBOTO_CONDENSED_LIGHT = "robotocondensed-light";
	
	/**
	 * Maps an asset base name to its loaded Typeface; only getTypeface fills it, and nothing
	 * removes entries.
	 */
	private static HashMap<String,Typeface> sTypefaceCache = new HashMap<String,Typeface>();
	
	/**
	 * Matching ignores case and accepts short or full forms, so "Light" and "roboto-light" both
	 * give "roboto-light"; null or unknown names become "roboto-regular".
	 */
	private static String convertName(String name) {
		String fontName = null;
		if (name == null) {
			fontName = ROBOTO_REGULAR;
		}
		else 
		{
			String paramName = name.toLowerCase();
			if ("medium".equals(paramName) || ROBOTO_MEDIUM.equals(paramName)) {
				fontName = ROBOTO_MEDIUM;
			}
			else if ("regular".equals(paramName) || ROBOTO_REGULAR.equals(paramName)) {
				fontName = ROBOTO_REGULAR;
			}
			else if ("light".equals(paramName) || ROBOTO_LIGHT.equals(paramName)) {
				fontName = ROBOTO_LIGHT;
			}
			else if ("condensed-regular".equals(paramName) || ROBOTO_CONDENSED_REGULAR.equals(paramName)) {
				fontName = ROBOTO_CONDENSED_REGULAR;
			}
			else if ("condensed-light".equals(paramName) || ROBOTO_CONDENSED_LIGHT.equals(paramName)) {
				fontName = ROBOTO_CONDENSED_LIGHT;
			}
			else if ("gothamrnd-medium".equals(paramName)) {
				fontName = "gothamrnd-medium";
			}
			else {
				fontName = ROBOTO_REGULAR;
			}
		}
		
		return fontName;
	}
	
	/**
	 * Uses the regular font only if an earlier load has already cached it; otherwise it returns
	 * Typeface.DEFAULT.
	 */
	private static Typeface defaultFont() {
		Typeface font = sTypefaceCache.get(ROBOTO_REGULAR);
		if (font == null) {
			font = Typeface.DEFAULT;
		}
		return font;
	}
	
	public static Typeface getTypeface(Context context, String name) {
		
		if (context == null) {
			return defaultFont();
		}
        
		name = convertName(name);
		Typeface font = sTypefaceCache.get(name);
        if (font == null) {
        	try {
        		// For example, "medium" loads "font/roboto-medium.ttf"; any error is printed and
        		// swallowed, so a missing asset degrades to the default font.
        		font = Typeface.createFromAsset(context.getAssets(), "font/" + name + ".ttf");
        		if (font != null) {
        			sTypefaceCache.put(name, font);
        		}
        	} catch (Throwable t) {
        		t.printStackTrace();
        	}
        	if (font == null) {
        		font = defaultFont();
        	}
        }
        return font;
	}
	
	public static Typeface getTypeface(Context context, AttributeSet attrs) {
		
		// Reads the fontName attribute and recycles the array; with no attribute set, the result
		// is null rather than a default font.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Font);
    	String familyName = null;
    	if (a != null) {
    		familyName = a.getString(R.styleable.Font_fontName);
    		a.recycle();
    	}
    	
    	return familyName == null ? null : getTypeface(context, familyName);
	}
	
}
