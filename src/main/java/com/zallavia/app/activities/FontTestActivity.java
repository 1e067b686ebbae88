/*
 * Fills a scrolling test screen with sample text rows so the regular and medium app fonts can be
 * compared across many sizes. Each size gets two rows, regular then medium, stacked into one
 * inflated container. Pixel sizes come first, then scaled sizes in fine steps, and the finished
 * view is installed once at the end.
 */
package com.zallavia.app.activities;

import app.ui.util.FontUtils;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyTextView;

public class FontTestActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getLayoutInflater();
        // Inflated with no parent, so the root is attached only later by setContentView.
        final View contentView = View.inflate(this, R.layout.font_test, null);
        final LinearLayout fontContainerView = (LinearLayout) contentView.findViewById(R.id.font_test_container);
        // The gray background shows through the 2px bottom margins and acts as a divider between
        // the white rows.
        fontContainerView.setBackgroundColor(0xff808080);
        
        double i;
        
        // Runs for whole pixel sizes 26 to 60 inclusive, which is 35 sizes and 70 rows.
        for (i = 26; i <= 60; i++) {
        	final String fontName = FontUtils.regularFontName;
			FancyTextView fontView = new FancyTextView(this);
			fontView.setFontName(fontName);
			// The label shows the float form of the size, so 26 prints as "26.0px".
			fontView.setText("12345 abcdefg DoHyun " + fontName + ' ' + (float) i + "px");
			// COMPLEX_UNIT_PX uses raw pixels, unaffected by screen density or the user's font
			// scale.
			fontView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) i);
			fontView.setBackgroundColor(0xffffffff);
			fontView.setTextColor(0xff000000);
			fontView.setPadding(12, 12, 12, 12);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
			);
			lp.bottomMargin = 2;
			fontContainerView.addView(fontView, lp);
			
			final String fontName2 = FontUtils.mediumFontName;
			FancyTextView fontView2 = new FancyTextView(this);
			fontView2.setFontName(fontName2);
			fontView2.setText("12345 abcdefg DoHyun " + fontName2 + ' ' + (float) i + "px");
			fontView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) i);
			fontView2.setBackgroundColor(0xffffffff);
			fontView2.setTextColor(0xff000000);
			fontView2.setPadding(12, 12, 12, 12);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
			);
			lp2.bottomMargin = 2;
			fontContainerView.addView(fontView2, lp2);
		}
		
		// i is a double so the 0.1 step can be taken; the label and size both use its float cast,
		// so a row may show a value such as 8.1 or a long fraction near it.
		for (i = 8; i <= 20; i += 0.1) {
        	final String fontName = FontUtils.regularFontName;
			FancyTextView fontView = new FancyTextView(this);
			fontView.setFontName(fontName);
			fontView.setText("12345 abcdefg DoHyun " + fontName + ' ' + (float) i + "sp");
			// COMPLEX_UNIT_SP scales by density and the user's font scale, unlike the pixel rows
			// above.
			fontView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) i);
			fontView.setBackgroundColor(0xffffffff);
			fontView.setTextColor(0xff000000);
			fontView.setPadding(12, 12, 12, 12);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
			);
			lp.bottomMargin = 2;
			fontContainerView.addView(fontView, lp);
			
			final String fontName2 = FontUtils.mediumFontName;
			FancyTextView fontView2 = new FancyTextView(this);
			fontView2.setFontName(fontName2);
			fontView2.setText("12345 abcdefg DoHyun " + fontName2 + ' ' + (float) i + "sp");
			fontView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) i);
			fontView2.setBackgroundColor(0xffffffff);
			fontView2.setTextColor(0xff000000);
			fontView2.setPadding(12, 12, 12, 12);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
			);
			lp2.bottomMargin = 2;
			fontContainerView.addView(fontView2, lp2);
		}
        
        // All rows are added before the view is shown, so the whole list appears in one pass.
        setContentView(contentView);
	}
}
