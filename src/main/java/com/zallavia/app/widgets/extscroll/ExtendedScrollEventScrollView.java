/*
 * A ScrollView that reports scroll movement, scroll-state changes and touches to an
 * ExtendedScrollEventAdapter, presenting its whole content as a single row through
 * ExtendedScrollable. Its child is wrapped in a vertical LinearLayout beneath an EmptyView spacer
 * whose height is the top space. ScrollView has no scroll-state callbacks, so overScrollBy infers
 * touch-scroll or fling from isTouchEvent, and a Handler message delayed 100 ms after the last
 * overscroll sets the state back to idle. mRecentScrollY carries the last known offset between
 * overScrollBy, scrollTo and scrollToTopY so each delta can be flagged as continuous or not.
 */
package com.zallavia.app.widgets.extscroll;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zallavia.app.widgets.EmptyView;

public class ExtendedScrollEventScrollView extends ScrollView implements ExtendedScrollable {

	/**
	 * Gets message 1 after each overScrollBy; when the last one fires with no newer one pending,
	 * the state returns to idle.
	 */
	public Handler mCheckScrollEnd;
	public ExtendedScrollEventAdapter mScrollEventAdapter;
	public EmptyView mSpaceHeaderView;
	public View mContentView;
	
	/**
	 * Holds AbsListView scroll-state constants so the adapter receives the same states as from the
	 * list view.
	 */
	public int mScrollState;
	/**
	 * Scroll offset after the last overScrollBy, scrollTo or scrollToTopY; a delta counts as
	 * continuous when the offset before it equals this.
	 */
	public int mRecentScrollY;
	public boolean isSwipeProgressShowing = false;
	
	public int mTopSpace = 0;
	
	public ExtendedScrollEventScrollView(Context context) {
		super(context);
		mCheckScrollEnd = new CheckScrollEndHandler(this);
		init(context);
	}

	public ExtendedScrollEventScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCheckScrollEnd = new CheckScrollEndHandler(this);
		init(context);
	}
	
	public ExtendedScrollEventScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCheckScrollEnd = new CheckScrollEndHandler(this);
		init(context);
	}
	
	private void init(Context context) {
		mScrollEventAdapter = new ExtendedScrollEventAdapter(context);
		mRecentScrollY = 0;
		mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	}
	
	@Override
	public void addView(View child) {

		Context context = this.getContext();
		// wrap the child below a space header
		LinearLayout wrapLayout = new LinearLayout(context);
		wrapLayout.setOrientation(LinearLayout.VERTICAL);
		
		mSpaceHeaderView = new EmptyView(context);
		mSpaceHeaderView.setMeasuredWidth( LayoutParams.MATCH_PARENT );
		
		mContentView = child;
		
		wrapLayout.addView(mSpaceHeaderView);
		wrapLayout.addView(mContentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		super.addView(wrapLayout);
	}
	
	@Override
	public int getFirstVisibleRow() {
		return 0;
	}
	
	@Override
	public int getFirstVisibleRowScrollY() {
		return this.getScrollY();
	}

	@Override
	public int getFirstVisibleScrollY() {
		return this.getScrollY();
	}
	
	@Override
	public int getFirstVisibleRowTop() {
		return -getScrollY() + getTopSpace() - mScrollEventAdapter.getTopAttachableVisibleHeight();
	}
	
	@Override
	public int getLastVisibleRowBottom() {
		if ( getChildCount() == 0 ) {
			return 0;
		}
		
		View childView = getChildAt(0);
		if ( childView == null ) {
			return 0;
		}
		
		int bottom = -getScrollY() + childView.getHeight();
		
		return bottom - mScrollEventAdapter.getTopAttachableVisibleHeight();
	}
	
	public int getScrollState() {
		return mScrollEventAdapter.getScrollState();
	}

	@Override
	public int getTopAttachableVisibleHeight() {
		return mScrollEventAdapter.getTopAttachableVisibleHeight();
	}
	
	@Override
	public int getTopSpace() {
		return mTopSpace;
	}
	
	public void hideDialogs() {
		if ( mScrollEventAdapter.hideDialogs() ) {
			isSwipeProgressShowing = false;
		}
	}
	
	public void hideSwipeProgressIndicator() {
		mScrollEventAdapter.hideIndeterminate();
		isSwipeProgressShowing = false;
	}
	
	public boolean isSwipeProgressIndicatorShowing() {
		return isSwipeProgressShowing;
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		
		if ( getChildCount() > 0 ) {
			View childView = getChildAt(0);
			removeView(childView);
			addView(childView);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		if ( isSwipeProgressShowing ) {
			return true;
		}
		
		if ( mScrollEventAdapter.dispatchTouchEvent(this, ev, getScrollY()) ) {
			return true;
		}
		
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ( mScrollEventAdapter.dispatchTouchEvent(this, event, getScrollY()) ) {
			return true;
		}
		
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {

		boolean val = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, 
				maxOverScrollX, maxOverScrollY, isTouchEvent);
		
		mScrollEventAdapter.overScrollBy(this, val, deltaY, scrollY, isTouchEvent);
		
		if ( deltaY < 0 ) {
			deltaY = Math.max(-scrollY, deltaY);
		} else {
			deltaY = Math.min(scrollRangeY - scrollY, deltaY);
		}
		
		int nowScrollY = getScrollY();
		
		if ( isTouchEvent ) {
			if ( mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ) {
				mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
				mScrollEventAdapter.onScrollStateChanged(this, mScrollState, getScrollY());
			}
		} else {
			if ( mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING ) {
				mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
				mScrollEventAdapter.onScrollStateChanged(this, mScrollState, getScrollY());
			}
		}
		
		if ( deltaY != 0 ) {
			mScrollEventAdapter.onScroll(this, deltaY, mRecentScrollY == scrollY, nowScrollY);
		}

		mRecentScrollY = nowScrollY;
		// Each call queues another message; the handler ignores all but the last, so idle is
		// reported about 100 ms after movement stops.
		mCheckScrollEnd.sendEmptyMessageDelayed(1, 100);
		
		return val;
	}
	
	@Override
	public void repositionTopAttachable(boolean force) {
		mScrollEventAdapter.repositionTopAttachable(this, force);
	}
	
	@Override
	public boolean scrollForTopAttachable() {
		return mScrollEventAdapter.scrollForTopAttachable(this);
	}
	
	@Override
	public void scrollTo(int x, int y) {
		int oldY = getScrollY();
		
		super.scrollTo(x, y);
		
		int newY = getScrollY();
		if ( newY != oldY ) {
			mScrollEventAdapter.onScroll(this, newY - oldY, mRecentScrollY == oldY, newY);
		}
		
		mRecentScrollY = newY;
	}
	
	@Override
	public void scrollToTopY(int y) {
		y += mScrollEventAdapter.getTopAttachableHiddenHeight();
		
		super.scrollTo(0, y);
		mRecentScrollY = y;
	}
	
	@Override
	public void setOnExtendedScrollListener(OnExtendedScrollListener listener) {
		mScrollEventAdapter.setOnExtendedScrollListener(listener);
	}
	
	@Override
	public void setOnSwipeToActionAdapter(SwipeToActionAdapter adapter, boolean enabled) {
		mScrollEventAdapter.setOnSwipeToActionAdapter(adapter, enabled);
	}
	
	public void setOnSwipeToActionListener(Activity activity, OnSwipeToActionListener listener) {
		// Without a FrameLayout parent the listener is not set.
		if ( getParent() instanceof FrameLayout ) {
			mScrollEventAdapter.setOnSwipeToActionListener(activity, (FrameLayout) getParent(), listener);
		}
	}
	
	@Override
	public void setOnTopEdgeDragListener(OnTopEdgeDragListener listener) {
		mScrollEventAdapter.setOnTopEdgeDragListener(listener);
	}
	
	@Override
	public void setScrollBouncerAdapter(ScrollBouncer.ScrollBouncerAdapter adapter) {
		mScrollEventAdapter.setScrollBouncerAdapter(this, adapter);
	}
	
	@Override
	public void setTopAttachable(ScrollTopAttachable attachable) {
		mScrollEventAdapter.setTopAttachable(attachable);
		mScrollEventAdapter.repositionTopAttachable( this, false );
	}
	
	@Override
	public void setTopSpace(int topSpace) {
		mTopSpace = topSpace;
		
		if ( mSpaceHeaderView != null ) {
			mSpaceHeaderView.setMeasuredHeight(topSpace);
		} else {
			setPadding(getPaddingLeft(), topSpace, getPaddingRight(), getPaddingBottom());
		}
	}
	
	public void showSwipeProgressIndicator(String message) {
		mScrollEventAdapter.showIndeterminate(message);
		isSwipeProgressShowing = true;
	}

	/**
	 * Turns the last of a burst of delayed messages into an idle state change for the view it
	 * holds.
	 */
	public static class CheckScrollEndHandler extends Handler {
		
		public ExtendedScrollEventScrollView scrollView;
		
		public CheckScrollEndHandler(ExtendedScrollEventScrollView view) {
			scrollView = view;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// A newer message is still pending, so scrolling has not paused for 100 ms yet.
			if ( hasMessages(1) ) { return; }
			
			if ( scrollView.mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE )
				return;
			
			scrollView.mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
			scrollView.mScrollEventAdapter.onScrollStateChanged(scrollView, scrollView.mScrollState, scrollView.getScrollY());
		}
		
	}

}
