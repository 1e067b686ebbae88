/*
 * Extends ListView so that it turns list scrolling into pixel deltas and passes them to a
 * ScrollEventAdapter, which positions a TopAttachable, runs swipe-to-action and holds the scroll
 * state. The view is its own scroll listener and passes each event on to any listener set from
 * outside. On each onScroll it finds an item that was also visible last time and compares that
 * item's old and new top. A spacer header always sits at position 0 and a spacer footer at the
 * end, so a data row's index is its list position minus one. Their measured heights give the top
 * and bottom space.
 */
package com.zallavia.app.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zallavia.app.widgets.scroll.ScrollBouncer;
import com.zallavia.app.widgets.scroll.ScrollEventAdapter;
import com.zallavia.app.widgets.scroll.ScrollHost;
import com.zallavia.app.widgets.scroll.OnExtendedScrollListener;
import com.zallavia.app.widgets.scroll.SwipeToActionListener;
import com.zallavia.app.widgets.scroll.OnTopEdgeDragListener;
import com.zallavia.app.widgets.scroll.TopAttachable;
import com.zallavia.app.widgets.scroll.SwipeToActionAdapter;

public class ExtendedScrollEventListView extends ListView implements AbsListView.OnScrollListener, ScrollHost {
    
    private OnScrollListener mOnScrollListener;
    
    ScrollEventAdapter mScrollEventAdapter;
    
    /**
     * Passed to onScrollDelta to say whether the previous onScroll also found an anchor. It is
     * cleared wherever positions jump, such as on a new adapter, a selection, a resize or a change
     * of space.
     */
    private boolean mContinuous;
    
    /**
     * First and last visible positions and their tops from the last onScroll, with -1 meaning
     * none, used to find an anchor item.
     */
    private int mPrevFirstIndex;
    private int mPrevFirstTop;
    private int mPrevLastIndex;
    private int mPrevLastTop;

    EmptyView mSpaceHeaderView;
    EmptyView mSpaceFooterView;
    private boolean isSwipeProgressShowing = false;
    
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
        mScrollEventAdapter = new ScrollEventAdapter(context);
        // Uses super so the public setOnScrollListener below, which only stores a listener to
        // forward to, cannot take this view's place.
        super.setOnScrollListener(this);
        mPrevFirstIndex = -1;
        mPrevLastIndex = -1;
        mSpaceHeaderView = new EmptyView(context);
        mSpaceFooterView = new EmptyView(context);
        // Added in init, before any adapter, and not selectable, so it always takes position 0.
        addHeaderView(mSpaceHeaderView, null, false);
    }
    
    @Override
    public void setAdapter(ListAdapter adapter) {
        mContinuous = false;
        
        // never use setAdapter without *first* adding the footers via this method
        
        if (getAdapter() != null) {
            // Removing before adding keeps exactly one spacer footer when adapters are swapped.
            removeFooterView(mSpaceFooterView);
        }
        
        addFooterView(mSpaceFooterView);
        super.setAdapter(adapter);
    }

    @Override
    public void setOnExtendedScrollListener(OnExtendedScrollListener listener) {
        mScrollEventAdapter.onExtendedScrollListener = listener;
    }

    public OnExtendedScrollListener getOnExtendedScrollListener() {
        return mScrollEventAdapter.onExtendedScrollListener;
    }

    @Override
    public void setOnTopEdgeDragListener(OnTopEdgeDragListener listener) {
        mScrollEventAdapter.topEdgeDragListener = listener;
    }
    
    @Override
    public void setOnSwipeToActionAdapter(SwipeToActionAdapter adapter, boolean useHardwareAccelerated) {
        mScrollEventAdapter.setSwipeToActionAdapter(adapter, useHardwareAccelerated);
    }

    public void setOnSwipeToActionListener(Activity owner, SwipeToActionListener swipeToActionListener) {
        // Swipe-to-action is given the parent FrameLayout, so any other parent is rejected with an
        // exception.
        if (!(getParent() instanceof FrameLayout)) {
            throw new RuntimeException("Extended ListView Not In FrameLayout!");
        }
        mScrollEventAdapter.setSwipeToActionListener(owner, (FrameLayout)getParent(), swipeToActionListener);
    }
    
    @Override
    public void setTopAttachable(TopAttachable topAttachable) {
        mScrollEventAdapter.topAttachable = topAttachable;
        mScrollEventAdapter.repositionTopAttachable(this);
    }
    
    public void setScrollBouncerAdapter(ScrollBouncer.ScrollBouncerListener listener) {
        mScrollEventAdapter.setScrollBouncerListener(this, listener);
    }

    public TopAttachable getTopAttachable() {
        return mScrollEventAdapter.topAttachable;
    }
    
    @Override
    public void repositionTopAttachable() {
        mScrollEventAdapter.repositionTopAttachable(this);
    }
    
    @Override 
    public void scrollForTopAttachable() {
        mScrollEventAdapter.scrollForTopAttachable(this);
    }

    @Override
    public void setSelectionFromTop(int selection, int y) {
        int offset = mScrollEventAdapter.getHeaderOffset();
        resetScrollEvent();
        // Skips the header and shifts by the header offset: with an offset of 50,
        // setSelectionFromTop(0, 10) becomes super(1, 60).
        super.setSelectionFromTop(selection + 1, offset + y);
        // Runs after layout: if the header is still showing and the first row has a gap above it,
        // row 1 is placed at the header offset again, and any throwable is swallowed.
        this.post(new Runnable(){
            @Override
            public final void run() {
                if (ExtendedScrollEventListView.this.getFirstVisiblePosition() == 0) {
                    int offset = mScrollEventAdapter.getHeaderOffset();
                    int firstTop = getFirstVisibleRowTop();
                    if (firstTop > 0) {
                        resetScrollEvent();
                        try {
                            ExtendedScrollEventListView.super.setSelectionFromTop(1, offset);
                        } catch (Throwable t) {
                        }
                    }
                }
            }
        });
    }

    public int getScrollState() {
        return mScrollEventAdapter.scrollState;
    }
    
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Scroll events are forwarded to this listener; the list keeps this view as its own listener
        mOnScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
        getFirstVisibleScrollY();
        mScrollEventAdapter.onScrollStateChanged(this, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        int lastVisibleItem;
        int numChildren = getChildCount();
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        
        View firstChild = getChildAt(0);
        View lastChild;
        
        // With fewer children than reported, the last child is treated as missing and its index
        // becomes -1.
        if (numChildren < (lastVisibleItem - firstVisibleItem) + 1) {
            lastChild = null;
        } else {
            lastChild = getChildAt(lastVisibleItem - firstVisibleItem);
        }
        
        // An empty list gives -1, which blocks matching on the next call.
        firstVisibleItem = firstChild == null ? -1 : firstVisibleItem;
        lastVisibleItem = lastChild == null ? -1 : lastVisibleItem;
        
        int firstTop = firstChild == null ? 0 : firstChild.getTop(); 
        int lastTop = lastChild == null ? 0 : lastChild.getTop();

        // First calculate if you just moved down or just moved up
        int matchIndex = -1;
        int matchTop = -1;

        // The previous first item is preferred as the anchor, with the previous last item as the
        // fallback when the list jumped by more than a screen in one direction.
        if (mPrevFirstIndex >= 0 && mPrevLastIndex >= 0) {
            if ((firstVisibleItem <= mPrevFirstIndex && mPrevFirstIndex <= lastVisibleItem)) {
                matchIndex = mPrevFirstIndex;
                matchTop = mPrevFirstTop;
            } else if ((firstVisibleItem <= mPrevLastIndex && mPrevLastIndex <= lastVisibleItem)) {
                matchIndex = mPrevLastIndex;
                matchTop = mPrevLastTop;
            }
        }

        // If there's a matchIndex, calculate your heights relative to that view
        if (matchIndex >= 0) {
            // Positive when content moved up: an anchor that was at top 100 and is now at 70 gives
            // 30.
            int relevantYDeltaFromMatchIndex = matchTop - getChildAt(matchIndex - firstVisibleItem).getTop();
            if (relevantYDeltaFromMatchIndex != 0) {
                mScrollEventAdapter.onScrollDelta(this, 
                        relevantYDeltaFromMatchIndex, mContinuous, 
                        firstVisibleItem == 0 ? -firstTop : -99999);
            }
            mContinuous = true;
        } else {
            mContinuous = false;
        }
        
        // Stored after matching, so the next call compares against this frame.
        mPrevFirstIndex = firstVisibleItem;
        mPrevFirstTop = firstTop;
        mPrevLastIndex = lastVisibleItem;
        mPrevLastTop = lastTop;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While swipe progress is showing every touch is intercepted, so children get none and the
        // adapter is not fed the event.
        if (isSwipeProgressShowing) {
            return true;
        } else {
            int sy = getFirstVisibleScrollY();
            mScrollEventAdapter.onTouchEvent(this, ev, sy);
            return super.onInterceptTouchEvent(ev);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int sy = getFirstVisibleScrollY();
        mScrollEventAdapter.onTouchEvent(this, event, sy);
        return super.onTouchEvent(event);
    }
    
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        // Below API 9 this returns true without calling super, and the adapter does not hear about
        // it.
        if (Build.VERSION.SDK_INT < 9) {
            return true;
        }
        boolean result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, 
                maxOverScrollX, maxOverScrollY, isTouchEvent);
        mScrollEventAdapter.onOverScrolled(result, deltaY, isTouchEvent);
        return result;
    }

    public void setSwipeMessage(CharSequence message) {
    }

    public void showSwipeProgressIndicator(String message) {
        mScrollEventAdapter.showProgress();
        isSwipeProgressShowing = true;
    }

    public void hideSwipeProgressIndicator() {
        mScrollEventAdapter.hideProgress();
        isSwipeProgressShowing = false;
    }
    
    public void hideDialogs() {
        if (mScrollEventAdapter.isDialogShowing()) {
            mScrollEventAdapter.hideProgress();
            isSwipeProgressShowing = false;
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        // A real resize moves every top, so the next delta must not be read as a continuation.
        if (w != oldWidth || h != oldHeight) {
            resetScrollEvent();
        }
    }
    
    public void resetScrollEvent() {
        mContinuous = false;
    }

    public int getFirstVisibleTop() {
        View v = getChildAt(0);
        return v != null ? v.getTop() : 0;
    }
    
    @Override
    public int getFirstVisibleScrollY() {
        // -99999 once the header is scrolled off, otherwise how far the header's top is above the
        // list's top.
        if (getFirstVisiblePosition() != 0) {
            return -99999;
        }
        View v = getChildAt(0);
        return v != null ? -v.getTop() : 0;
    }

    @Override
    public int getFirstVisibleRow() {
        // Rows covered by the header offset (the top attachable) are skipped, and the child index
        // is turned into a row index by subtracting the header.
        int offset = mScrollEventAdapter.getHeaderOffset();
        int i;
        for (i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            if (row != null) {
                // Example: first position 0, offset 50, header child bottom 40 and row child
                // bottom 120 returns max(0, 1 - 1) = 0.
                if (row.getTop() >= offset || row.getBottom() > offset) {
                    return Math.max(0, i + (getFirstVisiblePosition() - 1)); 
                }
            }
        }
        return Math.max(0, getFirstVisiblePosition() - 1);
    }

    @Override
    public int getFirstVisibleRowTop() {
        return getRowTop(getFirstVisibleRow());
    }

    @Override
    public int getFirstVisibleRowScrollY() {
        View row = getRowView(getFirstVisibleRow());
        // Adds the top space, so the first row reports 0 while it sits right under the header
        // spacer.
        return row == null ? 0 : -row.getTop() + mSpaceHeaderView.getMeasuredHeight();
    }

    @Override
    public int getLastVisibleRowBottom() {
        return getRowBottom(getLastVisibleRow());
    }

    public int getRowTop(int i) {
        View row = getRowView(i);
        // Tops are measured from the header offset, not from the list's top edge.
        return row == null ? 0 : row.getTop() - mScrollEventAdapter.getHeaderOffset();
    }
    
    public int getRowBottom(int i) {
        View row = getRowView(i);
        return row == null ? 0 : row.getTop() + row.getHeight() - mScrollEventAdapter.getHeaderOffset();
    }
    
    public int getLastVisibleRow() {
        return Math.max(0, super.getLastVisiblePosition() - 1);
    }

    public View getRowView(int i) {
        // Row i maps to child i - (first position - 1). getChildAt returns null outside the range,
        // so off-screen rows give null and their tops and bottoms read as 0.
        int firstVisibleRow = getFirstVisiblePosition() - 1;
        if (i - firstVisibleRow < getChildCount()) {
            View row = getChildAt(i - firstVisibleRow);
            if (row != null) {
                return row;
            }
        }
        return null;
    }
    
    @Override
    public void setTopSpace(int height) {
        resetScrollEvent();
        // Changing the header height shifts every child top, so the continuity flag is cleared
        // first.
        mSpaceHeaderView.setMeasuredHeight(height);
    }
    
    @Override
    public int getTopSpace() {
        return mSpaceHeaderView.getMeasuredHeight();
    }

    @Override
    public void setBottomSpace(int height) {
        resetScrollEvent();
        mSpaceFooterView.setMeasuredHeight(height);
    }
    
    @Override
    public int getBottomSpace() {
        return mSpaceFooterView.getMeasuredHeight();
    }

    @Override
    public void scrollToTopY(int y) {
        resetScrollEvent();
        // Goes through the overridden setSelectionFromTop, so row 0 is placed y pixels below the
        // header offset.
        setSelectionFromTop(0, y);
    }

    public int getTopAttachableVisibleHeight() {
        return mScrollEventAdapter.getHeaderOffset();
    }
    
}
