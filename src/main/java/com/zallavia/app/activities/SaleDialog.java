package com.zallavia.app.activities;

/**
 * Text helpers of the sale screens.
 */
public class SaleDialog {

	/** A sale's description as shown: trimmed, its line breaks kept; no description gives "". */
	public static CharSequence formatDescription(String description) {
		return description == null ? "" : description.trim();
	}
}
