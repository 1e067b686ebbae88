/*
 * A focusable bar that inflates a notice layout into itself and exposes its text and icon views.
 * showNotice fills in the text, attaches a click handler and makes the bar visible. setSelected
 * turns the icon with a half-turn animation each time the selection actually changes.
 */
package com.zallavia.app.activities.thingfeed;

import app.ui.util.ViewUtils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyTextView;

public class NoticeTopBarView extends FrameLayout {

	public ImageView noticeIcon;

	public FancyTextView noticeText;

	public NoticeTopBarView(Context context) {
		super(context);

		initViews(context);
	}

	/**
	 * Runs from both constructors; the inflated layout is attached to this view, so both
	 * findViewById lookups below depend on the inflate happening first.
	 */
	public final void initViews(Context context) {
		Resources res = context.getResources();

		setFocusable(true);

		setPadding(0, 0, 0, 0);

		// notice bar layout resource
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(2131493066, this, true);

		noticeText = (FancyTextView) findViewById(R.id.notice_bar_text);
		noticeIcon = (ImageView) findViewById(R.id.notice_bar_icon);
	}

	/**
	 * A negative top margin counts as movement, so a margin of -40 gives 40.
	 */
	public int getMovedAmount() {
		return (ViewUtils.getTopMargin(this) * -1);
	}

	public CharSequence getText() {
		return noticeText.getText();
	}

	@Override
	public void setEnabled (boolean enabled) {
		super.setEnabled(enabled);

		noticeText.setEnabled(enabled);
	}

	@Override
	public void setSelected (boolean selected) {
		// Compared before super.setSelected, because afterwards isSelected already returns the new
		// value.
		boolean changed = isSelected() != selected;

		super.setSelected(selected);

		if (changed) {
			noticeIcon.setSelected(!selected);

			// Turns the icon 180 degrees about its center, counterclockwise when selecting;
			// fillAfter keeps it at the end angle once the 200 ms run is over.
			RotateAnimation r = new RotateAnimation(0, selected ? -180 : 180,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			r.setDuration(200);
			r.setFillAfter(true);

			noticeIcon.startAnimation(r);
		} else {
			noticeIcon.setSelected(selected);
		}
	}

	public void setSingleLine(boolean singleLine) {
		noticeText.setSingleLine(singleLine);

		if (singleLine) {
			noticeText.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	public void setText(CharSequence text) {
		noticeText.setText(text);
	}

	public NoticeTopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);
	}

	public void showNotice(CharSequence text, OnClickListener onClickListener) {
		setOnClickListener(onClickListener);

		noticeText.setText(text);
		noticeText.setVisibility(VISIBLE);
		setVisibility(VISIBLE);
	}
}
