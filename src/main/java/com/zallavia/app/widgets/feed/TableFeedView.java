/*
 * Hosts one content view, either inflated or passed in, as a feed item. Measuring and layout go
 * straight to that view, and click listeners are attached to it rather than to this view.
 */
package com.zallavia.app.widgets.feed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zallavia.app.R;

/**
 * A BaseFeedView that hosts one content view filling its area inside its padding. The image, key and tap hooks
 * are no-ops.
 */
public abstract class TableFeedView extends BaseFeedView {
	
	public View mContentView;

	/**
	 * Inflating with a null parent means the root's own layout_ attributes are not applied. If the
	 * result is null, no child is added and the methods below fall back or do nothing.
	 */
	public TableFeedView(Context context, AttributeSet attrs, LayoutInflater inflater, int layoutResId) {
		super(context, attrs, 3);
		mContentView = inflater.inflate(layoutResId, null);
		if (mContentView != null) {
			addView(mContentView);
		}
	}
	
	public TableFeedView(Context context, AttributeSet attrs, View contentView) {
		super(context, attrs, 3);
		mContentView = contentView;
		if (mContentView != null) {
			addView(mContentView);
		}
	}
	
	public View getContentView() {
		return mContentView;
	}
	
	@Override
	public void onDispatchDraw(Canvas canvas) {}
	
	@Override
	public void layoutImage(ImageView image, int left, int top, Rect padding) {}

	@Override
	public int getMinWidth() {
		return 0;
	}
	
	/**
	 * Changes only the left and right padding and keeps the content's current top and bottom
	 * padding.
	 */
	public void setContentHorizontalPadding(int lpadding, int rpadding) {
		if (mContentView == null)
			return;
		mContentView.setPadding(lpadding, mContentView.getPaddingTop(), 
				rpadding, mContentView.getPaddingBottom());
	}
	
	/**
	 * With a listener, the content gets the pressable selector background; clearing the listener
	 * sets plain white back.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		View contentView = getContentView();
		contentView.setOnClickListener(l);
		if (l == null) {
			contentView.setBackgroundColor(0xffffffff);
		} else {
			contentView.setBackgroundResource(R.drawable.list_selector_muji_mod);
		}
	}
	
	/**
	 * Unlike setOnClickListener, clearing this listener leaves the background as it is.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		View contentView = getContentView();
		contentView.setOnLongClickListener(l);
		if (l != null) {
			contentView.setBackgroundResource(R.drawable.list_selector_muji_mod);
		}
	}

	@Override
	public int getHeightExcludingImage() {return 0;}
	
	@Override
	public int getBorderResource(boolean rightBorder) {return 0;}

	/**
	 * Coordinates are relative to this view, hence right - left rather than right.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (mContentView != null) {
			mContentView.layout(getPaddingLeft(), getPaddingTop(), right - left - getPaddingRight(), bottom - top - getPaddingBottom());
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Content is measured at exactly the given width inside this view's padding, with unlimited
		// height, and this view takes the content's height and its padding.
		if (mContentView != null) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int widthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mContentView.measure(widthSpec, heightSpec);
			setMeasuredDimension(width, mContentView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onFeedClicked(int actionFlags) {}

	@Override
	public void onFeedDoubleTap(float x, float y) {}

	@Override
	public void onFeedSingleTap(float x, float y) {}

	@Override
	public void onFeedLongPress(float x, float y) {}
	
	@Override
	public boolean onFeedKey(int keyCode) { return false; }
}
