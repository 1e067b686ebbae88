package com.zallavia.app.widgets.feed;

import android.content.Context;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One row of a feed: its feed views side by side, each as wide as its weight's share, with equal
 * spacing around them. An auto-height row is as tall as its tallest view; any other row takes the
 * height set through setRowImageHeight.
 */
public class FeedRow extends ViewGroup {
	public final int mStyle;
	public final boolean mAutoHeight;
	public final int mSpacing;
	public float[] mWeights;
	public int mHeight;
	/** -1 until set: 0 top, 1 middle, 2 bottom, 3 the only row. */
	public int mRowPosition = -1;
	public ArrayList<FeedView> mFeedViews;
	/** The feed view under the gesture that runs, which gets its every event and its taps. */
	public BaseFeedView mTouched;
	public GestureDetector mGestures;

	public FeedRow(Context context, int style) {
		this(context, style, false);
	}

	public FeedRow(Context context, int style, boolean autoHeight) {
		super(context);
		mStyle = style;
		mAutoHeight = autoHeight;
		mSpacing = Math.round(8 * context.getResources().getDisplayMetrics().density);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mTouched != null) mTouched.onFeedSingleTap(e.getX() - offset(mTouched, true), e.getY() - offset(mTouched, false));
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mTouched != null) mTouched.onFeedDoubleTap(e.getX() - offset(mTouched, true), e.getY() - offset(mTouched, false));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mTouched != null) mTouched.onFeedLongPress(e.getX() - offset(mTouched, true), e.getY() - offset(mTouched, false));
			}
		});
	}

	/**
	 * A gesture on a feed view goes to it whole (down, moves, up or cancel, in its own
	 * coordinates, as its press handling needs), and its taps, double taps and long presses go to
	 * its onFeed* handlers. Elsewhere the row passes events as any view group does.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mTouched = null;
			for (int i = 0; mFeedViews != null && i < mFeedViews.size(); i++) {
				View child = (View) mFeedViews.get(i);
				if (child.getVisibility() == VISIBLE && event.getX() >= child.getLeft() && event.getX() < child.getRight()
						&& event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
					mTouched = mFeedViews.get(i).getBaseFeedView();
				}
			}
		}
		if (mTouched == null) return super.dispatchTouchEvent(event);
		MotionEvent local = MotionEvent.obtain(event);
		local.offsetLocation(-offset(mTouched, true), -offset(mTouched, false));
		mTouched.dispatchTouchEvent(local);
		local.recycle();
		mGestures.onTouchEvent(event);
		return true;
	}

	/** Where a view inside this row stands in it, across or down. */
	private float offset(View view, boolean across) {
		float at = 0;
		for (View v = view; v != null && v != this; v = (View) v.getParent()) {
			at += across ? v.getLeft() - v.getScrollX() : v.getTop() - v.getScrollY();
		}
		return at;
	}

	public void setWeights(float[] weights) {
		mWeights = weights;
		requestLayout();
	}

	/** The row's height: the image height, the spacing and the first view's height outside its image. */
	public void setRowImageHeight(int imageHeight) {
		if (mAutoHeight) return;
		mHeight = imageHeight + mSpacing;
		View child = getChildAt(0);
		if (child instanceof FeedView) mHeight += ((FeedView) child).getHeightExcludingImage();
		requestLayout();
	}

	public void setRowPosition(int position, int style) {
		mRowPosition = position;
		requestLayout();
	}

	public void addFeedView(FeedView v) {
		addView((View) v);
		if (mFeedViews == null) mFeedViews = new ArrayList<FeedView>();
		mFeedViews.add(v);
	}

	public ArrayList<FeedView> getFeedViews() {
		return mFeedViews;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		float total = 0;
		for (int i = 0; i < count; i++) total += weight(i);
		int available = width - (count + 1) * mSpacing;
		int tallest = 0;
		for (int i = 0; i < count; i++) {
			int w = total > 0 ? (int) (available * weight(i) / total) : 0;
			int h = mAutoHeight ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
					: MeasureSpec.makeMeasureSpec(Math.max(0, mHeight - mSpacing), MeasureSpec.EXACTLY);
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), h);
			tallest = Math.max(tallest, getChildAt(i).getMeasuredHeight());
		}
		setMeasuredDimension(width, mAutoHeight ? tallest + mSpacing : mHeight);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = mSpacing;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, mSpacing, x + child.getMeasuredWidth(), mSpacing + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + mSpacing;
		}
	}

	private float weight(int i) {
		return mWeights != null && i < mWeights.length ? mWeights[i] : 1f;
	}

	/** Passes a scroll of the list on to every feed view of this row. */
	public void onScrolled() {
		if (mFeedViews == null) return;
		for (FeedView v : mFeedViews) {
			v.onScrolled();
		}
	}

	/** Passes a page-away pause on to every feed view of this row. */
	public void onPauseByPaging() {
		if (mFeedViews == null) return;
		for (FeedView v : mFeedViews) {
			v.onPauseByPaging();
		}
	}

	/** The spacing between the columns and between the lines of one feed style, in pixels. */
	public static class Metrics {
		public int COLUMN_SPACING;
		public int LINE_SPACING;
	}

	/** Indexed by feed style (0 to 4); filled by initMetrics. */
	public static Metrics[] METRICS;

	public static void initMetrics(Resources res) {
		if (METRICS != null) return;
		int spacing = Math.round(8 * res.getDisplayMetrics().density);
		Metrics[] metrics = new Metrics[5];
		for (int i = 0; i < metrics.length; i++) {
			metrics[i] = new Metrics();
			metrics[i].COLUMN_SPACING = spacing;
			metrics[i].LINE_SPACING = spacing;
		}
		METRICS = metrics;
	}

	/**
	 * How many views, each at least its minimum width, fit side by side in width; at least one. A
	 * view with no minimum width (a table's row) takes the whole row.
	 */
	public static int getMaxItemCountPerRow(int width, FeedView view) {
		if (view.getMinWidth() <= 0) return 1;
		initMetrics(((View) view).getResources());
		int spacing = METRICS[view.getStyle() >= 0 && view.getStyle() < METRICS.length ? view.getStyle() : 0].COLUMN_SPACING;
		return Math.max(1, (width - spacing) / (view.getMinWidth() + spacing));
	}

	/** The side of a square image when count of them share width with the style's spacing. */
	public static int getHeightForSquare(int count, int width, int style) {
		initMetrics(Resources.getSystem());
		int spacing = METRICS[style >= 0 && style < METRICS.length ? style : 0].COLUMN_SPACING;
		return Math.max(0, (width - (count + 1) * spacing) / Math.max(1, count));
	}
}
