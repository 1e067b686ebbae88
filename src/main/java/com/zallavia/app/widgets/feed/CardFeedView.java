/*
 * A feed view that wraps one content view, either passed in or inflated from a layout id. The
 * content is measured and laid out inside the border padding inherited from BaseFeedView. The
 * gesture, key and image hooks are left empty, so this class handles only sizing and placement.
 */
package com.zallavia.app.widgets.feed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

public abstract class CardFeedView extends BaseFeedView {
	
	public View mContentView;

	public CardFeedView(Context context, int style, View contentView) {
		this(context, null, style, contentView);
	}

	public CardFeedView(Context context, AttributeSet attrs, int defaultStyle, View contentView) {
		super(context, attrs, defaultStyle);
		mContentView = contentView;
		if (mContentView != null) {
			// A null content view is allowed; measuring then falls back to the ViewGroup default
			// and layout does nothing.
			addView(mContentView);
		}
	}

	public CardFeedView(Context context, int style, LayoutInflater inflater, int layoutId) {
		this(context, null, style, inflater, layoutId);
	}

	public CardFeedView(Context context, AttributeSet attrs, int style, LayoutInflater inflater, int layoutId) {
		super(context, attrs, style);
		
		// Inflated with no parent, so the layout's root layout params are not applied before
		// addView.
		View contentView = inflater.inflate(layoutId, null);
		mContentView = contentView;
		if (mContentView != null) {
			addView(mContentView);
		}		
	}
	
	public View getContentView() {
		return mContentView;
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mContentView != null) {
			Rect padding = getBorderPadding();
			// Overrides the base onLayout, so layoutImage is not called here; the content fills
			// the view minus the border padding.
			mContentView.layout(padding.left, padding.top, r - l - padding.right, b - t - padding.bottom);
		}
	}
	
	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		if (mContentView != null) {
			Rect padding = getBorderPadding();
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);			
						
			// Width is taken from the spec size whatever its mode. With width 720 and a padding of
			// 10 on each side, the content gets exactly 700.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width - padding.left - padding.right, MeasureSpec.EXACTLY);
			
			if (height == 0) {
				// A height of 0 lets the content choose its own height.
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height - padding.top - padding.bottom, MeasureSpec.EXACTLY);
			}
						
			mContentView.measure(widthMeasureSpec, heightMeasureSpec);
			
			// The view's height always wraps the content plus the vertical padding, even when an
			// exact height was given.
			height = mContentView.getMeasuredHeight() + padding.top + padding.bottom;
			
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public boolean onFeedKey(int keyCode) {
		return false;
	}

	@Override
	public void onFeedSingleTap(float x, float y) {
	}
	
	@Override
	public void onFeedDoubleTap(float x, float y) {
	}
	
	@Override
	public void onFeedLongPress(float x, float y) {		
	}
	
	@Override
	public void onFeedClicked(int itemType) {
	}

	public void onDispatchDraw(Canvas canvas) {
	}

	public void layoutImage(ImageView mainImageView, int width, int height, Rect borderPadding) {
	}

	@Override
	public int getHeightExcludingImage() {
		return 0;
	}
	
	public int getMinWidth() {
		return getResources().getDimensionPixelSize(2131165219);
	}
}
