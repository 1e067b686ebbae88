/*
 * A ListView that turns its own scroll callbacks, touches and overscrolls into pixel deltas and
 * hands them to an ExtendedScrollEventAdapter, which also receives the top attachable,
 * swipe-to-action, edge-drag and bouncer settings this view passes through. It registers itself as
 * its own framework OnScrollListener and keeps the caller's listener separately, calling it first.
 * A non-selectable EmptyView header sized by setTopSpace reserves space at the top, so list
 * positions include that header while the "row" indexes used here exclude it. Between onScroll
 * calls it remembers the first and last visible children's positions and tops, and uses them to
 * work out how far the content moved.
 */
package com.zallavia.app.widgets.extscroll;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zallavia.app.widgets.EmptyView;
import com.zallavia.app.widgets.SizeChangeObservable;

/**
 * List View for observing scroll events and interacting with top attachable interface
 */
public class ExtendedScrollEventListView extends ListView implements AbsListView.OnScrollListener, ExtendedScrollable, SizeChangeObservable {
	/**
	 * Created once in init; receives the touch, scroll-state, scroll and overscroll events below,
	 * and the listener and adapter setters are forwarded to it.
	 */
	public ExtendedScrollEventAdapter mScrollEventAdapter;

	/**
	 * The caller's listener; setOnScrollListener stores it here instead of replacing this view as
	 * the framework listener, and onScroll and onScrollStateChanged call it before doing their own
	 * work.
	 */
	public OnScrollListener mOnScrollListener;
	
	public Listener mSizeListener;
	
	public EmptyView mSpaceHeaderView;
	
	/**
	 * While true, onInterceptTouchEvent claims every touch so children receive none; set by
	 * showSwipeProgressIndicator and cleared by hideSwipeProgressIndicator or by hideDialogs when
	 * the adapter reports true.
	 */
	public boolean isSwipeProgressShowing = false;

	/**
	 * Snapshot from the previous onScroll: positions (header included) and tops of the first and
	 * last visible children, where an index of -1 means no usable child.
	 */
	public int mPrevFirstIndex;
	public int mPrevFirstTop;
	public int mPrevLastIndex;
	public int mPrevLastTop;
	/**
	 * True when the previous onScroll found an anchor child, so the next delta continues the same
	 * movement; cleared whenever layout jumps (size change, selection, new adapter or new top
	 * space).
	 */
	public boolean mContinuous;
	
	public int mTopSpace = 0;
	
	public ExtendedScrollEventListView(Context context) { 
		super(context); 
		init(context);
	}

	public ExtendedScrollEventListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ExtendedScrollEventListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		mScrollEventAdapter = new ExtendedScrollEventAdapter(context);
		// Uses super because this class overrides setOnScrollListener to store the caller's
		// listener instead.
		super.setOnScrollListener(this);
		// -1 means no snapshot yet, so the first onScroll cannot find an anchor and reports no
		// delta.
		mPrevFirstIndex = -1;
		mPrevLastIndex = -1;
		
		// add space header
		mSpaceHeaderView = new EmptyView(context);
		// Added before any adapter, so the spacer is always position 0; its height is the top
		// space.
		this.addHeaderView(mSpaceHeaderView, null, false);
	}
	
	@Override
	public int getFirstVisibleRow() {
		int top = mScrollEventAdapter.getTopAttachableVisibleHeight();
		int index = Math.max(0,
				getFirstVisiblePosition() - this.getHeaderViewsCount() );
		
		int count = getChildCount();
		for(int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if ( v != null && ( v.getTop() >= top || v.getBottom() > top ) ) {
				index = Math.max(0,
						getFirstVisiblePosition() - this.getHeaderViewsCount() + i );
				break;
			}
		}
		
		return index;
	}
	
	@Override
	public int getFirstVisibleScrollY() {
		if ( getFirstVisiblePosition() != 0 ) {
			return -99999;
		}
		
		View topView = getChildAt(0);
		return (topView != null) ? -topView.getTop() : 0;
	}
	
	@Override
	public int getFirstVisibleRowTop() {
		return getRowTop( getFirstVisibleRow() );
	}
	
	@Override
	public int getFirstVisibleRowScrollY() {
		View topView = getRowView(getFirstVisibleRow());
		return (topView == null) ? 0 : -topView.getTop() + mSpaceHeaderView.getMeasuredHeight();
	}
	
	/**
	 * Clamped at 0, so when only the header is visible this still reports row 0.
	 */
	public int getLastVisibleRow() {
		return Math.max(0,
				super.getLastVisiblePosition() - this.getHeaderViewsCount() );
	}
	
	@Override
	public int getLastVisibleRowBottom() {
		return getRowBottom( getLastVisibleRow() );
	}
	
	public OnExtendedScrollListener getOnExtendedScrollListener() {
		return mScrollEventAdapter.getOnExtendedScrollListener();
	}
	
	/**
	 * Bottom of the row's child in view coordinates less the attachable's visible height, e.g. top
	 * 200, height 80, visible 100 gives 180; 0 when the row has no child on screen.
	 */
	public int getRowBottom(int rowIndex) {
		
		View rowView = getRowView(rowIndex);
		if ( rowView == null ) { return 0; }
		
		int rowTop = rowView.getTop();
		int rowHeight = rowView.getHeight();
		
		return rowTop + rowHeight - mScrollEventAdapter.getTopAttachableVisibleHeight();
	}

	public int getRowTop(int rowIndex) {
		
		View rowView = getRowView(rowIndex);
		if ( rowView == null ) { return 0; }
		
		int rowTop = rowView.getTop();

		return rowTop - mScrollEventAdapter.getTopAttachableVisibleHeight();
	}
	
	/**
	 * Maps a header-excluded row to a child by subtracting the first visible row; when the spacer
	 * is visible that is -1, so row 0 maps to child 1. A row above the screen gives a negative
	 * child index, for which getChildAt returns null, so the result is null.
	 */
	public View getRowView(int rowIndex) {
		int firstViewIdx = getFirstVisiblePosition() - this.getHeaderViewsCount();
		int childIndex = rowIndex - firstViewIdx;
		int count = getChildCount();
		View v;
		
		if ( childIndex < count ) {
			v = getChildAt(childIndex);
			if ( v != null ) {
				return v;
			}
		}
		
		return null;
	}
	
	public int getScrollState() {
		return mScrollEventAdapter.getScrollState();
	}
	
	public ScrollTopAttachable getTopAttachable() {
		return mScrollEventAdapter.getTopAttachable();
	}
	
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
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		if ( isSwipeProgressShowing ) {
			return true;
		}
		
		int scrollY = getFirstVisibleScrollY();
		
		if ( mScrollEventAdapter.dispatchTouchEvent(this, ev, scrollY) ) {
			return true;
		}
		
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if ( mOnScrollListener != null )
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		
		int childCount = getChildCount();

		int anchorIndex = -1;
		int anchorTop = -1;

		int firstIndex = firstVisibleItem;
        int lastIndex  = firstIndex + visibleItemCount - 1;
        
        View firstView = getChildAt(0);
        // Null when there are fewer children than visibleItemCount; lastIndex is then set to -1
        // below so it cannot serve as an anchor.
        View lastView = (childCount < (lastIndex - firstIndex + 1)) ? null : getChildAt(lastIndex - firstIndex);

		int firstTop = (firstView == null) ? 0 : firstView.getTop();
		int lastTop = (lastView == null) ? 0 : lastView.getTop();
        
        if ( firstView == null ) { firstIndex = -1; }
        if ( lastView == null ) { lastIndex = -1; }
        
        // Both previous indexes must be valid; after init, setAdapter or a missing child this is
        // skipped and anchorIndex stays -1.
        if ( mPrevFirstIndex >= 0 && mPrevLastIndex >= 0 ) {
        	
    		if ( firstIndex <= mPrevFirstIndex && mPrevFirstIndex <= lastIndex ) {
    			anchorIndex = mPrevFirstIndex;
    			anchorTop = mPrevFirstTop;
    		} else if ( firstIndex <= mPrevLastIndex && mPrevLastIndex <= lastIndex ) {
    			anchorIndex = mPrevLastIndex;
    			anchorTop = mPrevLastTop;
    		}
        }
        
        if ( anchorIndex >= 0 ) {
			
			int indexInChild = anchorIndex - firstIndex;
			
			View anchorView = getChildAt(indexInChild);
			int anchorViewTop = anchorView.getTop();
			
			int dy = anchorTop - anchorViewTop;
			
			if ( dy != 0 ) {
				// The total offset is only known while position 0 (the spacer) is first; otherwise
				// -99999 is sent.
				mScrollEventAdapter.onScroll( this, dy, mContinuous, (firstIndex == 0) ? -firstTop : -99999 );
			}
        	
			mContinuous = true;
		} else {
			mContinuous = false;
		}
		
		// Saved whether or not an anchor was found, so the next callback compares against this
		// frame.
		mPrevFirstIndex = firstIndex;
		mPrevFirstTop = firstTop;
		mPrevLastIndex = lastIndex;
		mPrevLastTop = lastTop;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		if ( mOnScrollListener != null )
			mOnScrollListener.onScrollStateChanged(view, state);
		
		int scrollY = getFirstVisibleScrollY();

		mScrollEventAdapter.onScrollStateChanged(this, state, scrollY);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		if ( w != oldw || h != oldh ) {
			resetScrollEvent();
		}
		
		if ( mSizeListener != null ) {
			mSizeListener.onSizeChanged(w, h, oldw, oldh);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int scrollY = getFirstVisibleScrollY();
		
		if ( mScrollEventAdapter.dispatchTouchEvent(this, event, scrollY) ) {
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
		
		return val;
	}
	
	@Override
	public void repositionTopAttachable(boolean force) {
		mScrollEventAdapter.repositionTopAttachable(this, force);
	}
	
	public void resetScrollEvent() {
		mContinuous = false;
	}
	
	@Override
	public boolean scrollForTopAttachable() {
		return mScrollEventAdapter.scrollForTopAttachable(this);
	}
	
	public void scrollToBottom() {
		if ( getAdapter() == null ) { return; }
		
		final int count = getAdapter().getCount();
		setSelection( count - 1 );
	}
	
	@Override
	public void scrollToTopY(int y) {
		resetScrollEvent();
		
		setSelectionFromTop(0, y);
	}
	
	@Override
	public void setOnExtendedScrollListener(OnExtendedScrollListener listener) {
		mScrollEventAdapter.setOnExtendedScrollListener(listener);
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}
	
	@Override
	public void setOnSizeChangeListener(Listener l) {
		mSizeListener = l;
	}
	
	@Override
	public void setOnSwipeToActionAdapter(SwipeToActionAdapter adapter, boolean enabled) {
		mScrollEventAdapter.setOnSwipeToActionAdapter(adapter, enabled);
	}
	
	public void setOnSwipeToActionListener(Activity activity, OnSwipeToActionListener listener) {
		// The adapter needs the parent FrameLayout; any other parent throws here.
		if ( getParent() instanceof FrameLayout ) {
			mScrollEventAdapter.setOnSwipeToActionListener(activity, (FrameLayout) getParent(), listener);
		} else {
			throw new RuntimeException("Extended ListView Not In FrameLayout!");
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
	public void setSelectionFromTop(int position, int y) {
		
		int visibleHeight = mScrollEventAdapter.getTopAttachableVisibleHeight();
		
		resetScrollEvent();
		
		super.setSelectionFromTop(position + 1, y + visibleHeight);
		
		post(new Runnable() {
			
			@Override
			public void run() {
				if ( getFirstVisiblePosition() == 0 ) {
					int topSpace = mScrollEventAdapter.getTopAttachableVisibleHeight();
					int top = getFirstVisibleRowTop();
					
					if ( top > 0 ) {
						resetScrollEvent();
						
						try {
							// super avoids re-entering this override, which would add the offsets
							// again and post another check.
							ExtendedScrollEventListView.super.setSelectionFromTop(1, topSpace);
						} catch(Throwable t) {
							// ignore
						}
					}
				}				
			}
		});
		
	}
	
	public void setSwipeMessage(CharSequence message) {
		mScrollEventAdapter.setSwipeMessage(message);
	}
	
	@Override
	public void setTopAttachable(ScrollTopAttachable attachable) {
		mScrollEventAdapter.setTopAttachable(attachable);
		mScrollEventAdapter.repositionTopAttachable( this, false );
	}
	
	@Override
	public void setTopSpace(int topSpace) {
		// A changed spacer shifts every row, so the next delta is not continuous.
		if (topSpace != mTopSpace) resetScrollEvent();
		mTopSpace = topSpace;
		mSpaceHeaderView.setMeasuredHeight(topSpace);
	}
	
	public void showSwipeProgressIndicator(String message) {
		// From here on onInterceptTouchEvent claims all touches until the indicator is hidden.
		mScrollEventAdapter.showIndeterminate(message);
		isSwipeProgressShowing = true;
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		mContinuous = false;
		mPrevFirstIndex = -1;
		mPrevLastIndex = -1;
		super.setAdapter(adapter);
	}
}
