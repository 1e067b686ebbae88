package com.zallavia.app.widgets;

import app.util.StringUtils;
import app.ui.util.ClickableColorSpan;
import app.ui.util.FontSpan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView that gracefully word-wraps an ellipsis according to the defined number of lines.
 */
public class MultiLineEllipsizableTextView extends FancyTextView {
	
	public static final CharSequence ELLIPSIS = "\u2026";
	public static final Pattern DEFAULT_END_PUNCTUATION = Pattern.compile("[\\.,\u2026;\\:\\s]*$", Pattern.DOTALL);
	/**
	 * The untruncated text. getText() may hold the shortened version.
	 */
	public CharSequence fullText;
	public Pattern endPunctuationPattern;
	public int maxLines;
	public float lineSpacingMultiplier = 1.0f;
	public float lineAdditionalVerticalPadding = 0.0f;
	/**
	 * True while this view calls setText itself, so onTextChanged does not overwrite fullText with
	 * the ellipsized text.
	 */
	public boolean programmaticChange;
	public boolean isStale;
	public boolean ellipsizeToFit;
	public boolean isEllipsized;
	public int measuredFullLineCount = 0;
	public int measuredLineCount = 0;
	public View.OnClickListener mOnClickListener;
	public CharSequence mEllipsisText = null;
	public boolean mFireOnlyEllipsized = false;
	public boolean mShowReadMoreAlways = false;

	public MultiLineEllipsizableTextView (Context context) {
		this(context, null);
	}
	
	public MultiLineEllipsizableTextView (Context context, AttributeSet attrs) {
		super(context, attrs);
		// Ensure we are not given an Ellipsize value.
		super.setEllipsize(null); 
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { 
				android.R.attr.maxLines 
			});
		if (a != null) {
			// With no maxLines attribute the limit is Integer.MAX_VALUE, which means no ellipsis.
			setMaxLines(a.getInt(0, Integer.MAX_VALUE));
			a.recycle();
		} 
		ellipsizeToFit = false;
		setEndPunctuationPattern(DEFAULT_END_PUNCTUATION);
		setSingleLine(false);
	}
	
	/**
	 * Returns whether the maximum line count is derived from the available height.
	 */
	public boolean doesEllipsizeToFit() {
		return ellipsizeToFit;
	}
	
	/**
	 * Returns whether the text is ellipsized.
	 */
	public boolean isEllipsized() {
		return isEllipsized;
	}
	
	/**
	 * Returns the maximum number of lines this TextView will display.
	 */
	@Override
	@SuppressLint("Override")
	public int getMaxLines() {
		return maxLines;
	}
	
	/**
	 * Returns the full line count of the text when wrapped at the view width
	 */
	public int getMeasuredFullLineCount() {
		return measuredFullLineCount;
	}
	
	/**
	 * Returns the actual line count of the text when wrapped at the view width, and ellipsized if needed
	 */
	public int getMeasuredLineCount() {
		return measuredLineCount;
	}
	
	
	/**
	 * Ellipsizes the text to the lines that fully fit into the view's height.
	 */
	public void setEllipsizeToFit() {
		// The real limit is computed from the height in measureText.
		super.setMaxLines(Integer.MAX_VALUE);
		this.maxLines = Integer.MAX_VALUE;
		ellipsizeToFit = true;
		isStale = true;
		// Let's update the display
		requestLayout();
	}
	
	/**
	 * Ignores ellipsize settings; this view ellipsizes the text itself.
	 */
	@Override
	public void setEllipsize(TextUtils.TruncateAt where) {
	}

	/**
	 * Re-ellipsizes the text when it is stale or the width without padding has changed.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int before = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int after = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		if (after > 0 && fullText != null) {
			// Re-ellipsizes only when stale or when the content width changed. The second measure
			// uses the text set by measureText.
			if (isStale || before != after) {
				measureText(after);
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}
	
	/**
	 * Defines the maximum number of lines this TextView is permitted to span before being considered "ellipsized". 
	 */
	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		this.maxLines = maxlines;
		ellipsizeToFit = false;
		isStale = true;
		// Let's update the display
		requestLayout();
	}
	
	/**
	 * Defines a pattern which matches punctuation that should be dropped before appending the ellipsis.
	 * By default, the pattern is \\.,\u2026;\\:\\s (period, comma, ellipsis, semicolon, colon, whitespace)
	 */
	public void setEndPunctuationPattern(Pattern pattern) {
		endPunctuationPattern = pattern;
	}
	
	/**
	 * Controls line padding.
	 */
	@Override
	public void setLineSpacing(float add, float mult) {
		// Stored because the working layouts must wrap with the same spacing.
		this.lineAdditionalVerticalPadding = add;
		this.lineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}
	
	/**
	 * Re-ellipsize on padding changes, etc.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		// Padding changes the content width and height, so the text must be measured again.
		isStale = true;
		// Let's update the display
		requestLayout();
	}
	
	/**
	 * Set the click listener. Works identically to other views.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
		if (l == null) {
			super.setOnClickListener(null);
		} else {
			super.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With mFireOnlyEllipsized set, clicks reach the listener only while the text
					// is cut.
					if (!mFireOnlyEllipsized || isEllipsized) {
						mOnClickListener.onClick(v);
					}
				}
			});
		}
	}
	
	public void setFireOnlyEllipsized(boolean state) {
		mFireOnlyEllipsized = state;
	}
	
	public void setAddReadMoreIfEllipsized(int textResId, boolean showAlways, OnClickListener onReadMoreClicked) {
		mShowReadMoreAlways = showAlways;
		if (onReadMoreClicked != null) {
			// The label is padded with two spaces on each side. Both spans cover the padding.
			SpannableString ss = new SpannableString(StringUtils.newBuilder("  ").append(getContext().getString(textResId)).append("  ").toString());
			ClickableColorSpan clickableSpan = new ClickableColorSpan(0xff4487c2, 0x804487c2, 0xfff5f5f5, onReadMoreClicked);
			ss.setSpan(clickableSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new FontSpan(getContext(), "medium"), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			mEllipsisText = ss;
			
			// Needed so the clickable span receives touches.
			setMovementMethod(new ClickableColorSpan.SpanLinkMovementMethod());
		} else {
			mEllipsisText = null;
		}
	}

	/**
	 * Check that we don't infinitely loop ellipsizing when the TextView changes as a result
	 * of ellipsizing
	 */
	@Override
	public void onTextChanged(CharSequence text, int start, int before,
			int after) {
		super.onTextChanged(text, start, before, after);
		if (!programmaticChange) {
			fullText = text;
			isStale = true;
			// Let's update the display
			requestLayout();
		}
	}
	
	private int getFullyVisibleLineCount(int availableWidth) {
		Layout layout = createWorkingLayout("", availableWidth);
		// Line height is taken from a one-line empty layout. Example: 100px of inner height with a
		// 24px line bottom gives 4 lines.
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / layout.getLineBottom(0);
	}
	
	private int getMaxLineCount(int availableWidth) {
		if (doesEllipsizeToFit()) {
			int lines = getFullyVisibleLineCount(availableWidth);
			return lines < 1 ? 1 : lines;
		}
		return this.maxLines;
	}

	private void measureText(int textWidth) {
		if (textWidth == 0 || fullText == null) {
			/*
			 * There's no point measuring zero text width. We ignore this
			 * without marking it as stale so that as soon as we are laid out in
			 * a situation with non-zero width, we will measure the text.
			 */
			return;
		}
		
		SpannableStringBuilder ellipsisStringBuilder = new SpannableStringBuilder(ELLIPSIS);
		if (mEllipsisText != null) {
			ellipsisStringBuilder.append(mEllipsisText);
		}
		CharSequence textToDraw = fullText;
		Layout layout = createWorkingLayout(textToDraw, textWidth);
		measuredFullLineCount = layout.getLineCount();
		int maxLineCount = getMaxLineCount(textWidth);
		boolean addEllipsis = measuredFullLineCount > maxLineCount;
		if (!addEllipsis) {
			// With showAlways, the read-more text is appended even though no ellipsis character is
			// added.
			if (mShowReadMoreAlways && mEllipsisText != null) {
				SpannableStringBuilder originalStringBuilder = new SpannableStringBuilder(textToDraw);
				originalStringBuilder.append(mEllipsisText);
				Layout tmpLayout = createWorkingLayout(originalStringBuilder, textWidth);
				measuredFullLineCount = tmpLayout.getLineCount();
				textToDraw = originalStringBuilder;
			}
			measuredLineCount = measuredFullLineCount;
		} else {
			measuredLineCount = maxLineCount;
			// Starts from the text up to the end of the last allowed line, before trimming words.
			textToDraw = fullText.subSequence(0, layout.getLineEnd(maxLineCount - 1));
			// drop trailing words until the text plus the ellipsis fits into the allowed lines
			while (createWorkingLayout(new SpannableStringBuilder(textToDraw).append(ellipsisStringBuilder),
					textWidth).getLineCount() > maxLineCount) {
				int lastSpace = -1;
				int charIndex;
				// Scans back to the last space or newline. The break character itself is dropped
				// by the subSequence below.
				for (charIndex = textToDraw.length() - 1; charIndex >= 0; charIndex--) {
					final char charAt = textToDraw.charAt(charIndex);
					if (charAt == ' ' || charAt == '\n') {
						lastSpace = charIndex;
						break;
					}
				}
				if (lastSpace == -1) {
					// no more to trim
					break;
				}
				textToDraw = textToDraw.subSequence(0, lastSpace);
			}

			try {
				Matcher m = endPunctuationPattern.matcher(textToDraw);
				CharSequence newTextToDraw = textToDraw.subSequence(0, m.find() ? m.start() : textToDraw.length());
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(newTextToDraw).append(ellipsisStringBuilder);
				textToDraw = builder;
			} catch (Exception ex) {
			}
		}

		// setText runs only when the result differs, to avoid another change-and-measure cycle.
		// The flag is reset in finally even if setText throws.
		if (!textToDraw.equals(getText())) {
			programmaticChange = true;
			try {
				setText(textToDraw);
			} finally {
				programmaticChange = false;
			}
		}
		if (addEllipsis != isEllipsized) {
			isEllipsized = addEllipsis;
		}

		if (mOnClickListener != null && mFireOnlyEllipsized) {
			// Disabled when not ellipsized, so the view does not take clicks it would ignore.
			setEnabled(isEllipsized);
		}
		
		// Cleared last; the early return above leaves the flag set, as does fitting to a height not yet laid out.
		isStale = doesEllipsizeToFit() && getHeight() == 0;
	}
	
	private Layout createWorkingLayout(CharSequence workingText, int workingWidth) {
		// Uses the view's paint and the spacing recorded by setLineSpacing, without font padding.
		return new StaticLayout(workingText, getPaint(), workingWidth,
				Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
				lineAdditionalVerticalPadding, false /* includepad */);
	}

}
