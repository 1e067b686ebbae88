/*
 * A WebView that drops any NullPointerException thrown while handling a window focus change.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	    // Only NullPointerException is caught; other exceptions still propagate.
	    try {
	      super.onWindowFocusChanged(hasWindowFocus);
	    } catch (NullPointerException e) {
	    }
	}
}
