/*
 * Picks a toolbar style from two activity flags; translucentActionBar takes precedence over
 * fullHeight, and FIXED is used when neither is set.
 */
package com.zallavia.app.widgets.extscroll;

import com.zallavia.app.common.FancyActivity;

public enum ToolbarStyle {
	FIXED, MOVING, TRANSLUCENT;
	
	public static ToolbarStyle getStyle(FancyActivity activity) {
		ToolbarStyle style = FIXED;
		
		if (activity.translucentActionBar) {
			style = TRANSLUCENT;
		} else if (activity.fullHeight) {
			style = MOVING;
		}
	
		return style;
	}
}
