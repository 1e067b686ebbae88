/*
 * Serves as a shared hub: a scrollable list forwards its scroll, scroll-state, touch and
 * overscroll callbacks here, and each one is passed on to whichever of these are set: a top
 * attachable, a swipe-to-action adapter, a scroll bouncer, an extended scroll listener and a top
 * edge drag listener. Touch tracking keeps per-gesture state in the public fields. ACTION_DOWN
 * resets it, ACTION_MOVE derives direction, velocity and a pull-down offset, and ACTION_UP or
 * ACTION_CANCEL ends any top edge drag. overScrollBy reads the same velocity and timing fields to
 * report where a fling stopped at the edge. Both repositioning paths use the attachable's content
 * and overlap heights to set the list's top space and the swipe adapter's top padding.
 */
package com.zallavia.app.widgets.extscroll;

import app.ui.util.DeviceUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;

import com.zallavia.app.common.FancyActivity;

public class ExtendedScrollEventAdapter {
    public Context mContext;

    public ScrollTopAttachable mTopAttachable;
    public OnExtendedScrollListener mOnExtendedScrollListener;
    public OnTopEdgeDragListener mOnTopEdgeDragListener;
    public SwipeToActionAdapter mSwipeToActionAdapter;
    public ScrollBouncer mScrollBouncer;
    public boolean mUseSwipePaddingActionBar;

    public boolean mAdjustSwipeViewOffsetToTopAttachable;

    /**
     * Last state passed to onScrollStateChanged; it starts at SCROLL_STATE_IDLE.
     */
    public int   mScrollState;
    public int   mTouchSlop;

    /**
     * Pull-down distance summed during a top edge drag; it stays at or below zero, its negation is
     * the offset sent to listeners, and it returns to 0 at the end of each gesture.
     */
    public int   mPrevOverScrollY = 0;
    /**
     * Time of the previous overScrollBy call in milliseconds; 0 means no call since ACTION_DOWN or
     * since the last fling stopped at the edge, and then the end velocity falls back to the touch
     * velocity.
     */
    public long  mPrevOverScrollTime = 0;
    public long  mPrevMovedTime = 0;

    public float mDownY = -1;
    public boolean mDownIsTop = false;

    /**
     * Raw Y where the finger last changed vertical direction; the direction callbacks measure the
     * touch slop from this point.
     */
    public float mTurnedY = -1;
    public float mPrevMovedY = -1;
    /**
     * Last touch velocity in raw pixels per millisecond, positive when the finger moves down.
     */
    public float mPrevMovedVelocity = 0;
    public int mMovingState = 0; // 0 = none, 1 = up, 2 = down
    public boolean mMovingFired = false;

    /**
     * Makes onTopEdgeScrolled fire at most once per gesture; only ACTION_DOWN clears it.
     */
    public boolean mTopEdgeScrolled = false;
    /**
     * True while the finger pulls the list down past its top; it is set in ACTION_MOVE and cleared
     * on ACTION_UP or ACTION_CANCEL, or when an upward move brings the offset back to 0.
     */
    public boolean mEdgeDragging = false;
    
    public Handler  mHandler;

    public ExtendedScrollEventAdapter(Context context) {
        mContext = context;
        mSwipeToActionAdapter = null;
        // new Handler() binds to the Looper of the constructing thread, so the check posted by
        // scrollForTopAttachable runs on that thread after work already queued there.
        mHandler = new Handler();

        // Scaled touch slop is the minimum travel in pixels before a move counts as a drag start
        // or a direction change.
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        mAdjustSwipeViewOffsetToTopAttachable = true;
        mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    }

    public OnExtendedScrollListener getOnExtendedScrollListener() {
        return mOnExtendedScrollListener;
    }

    public int getScrollState() {
        return mScrollState;
    }

    public ScrollTopAttachable getTopAttachable() {
        return mTopAttachable;
    }

    public void onScroll(ExtendedScrollable listview, int totalItemCount,
            boolean attachableVisible, int firstVisibleItem) {

        // The attachable moves by the negated second argument, and only while the caller reports
        // it visible.
        if (mTopAttachable != null && attachableVisible) {
            mTopAttachable.moveBy(listview, -totalItemCount);
        }

        if (mOnExtendedScrollListener != null) {
            mOnExtendedScrollListener.onScroll(totalItemCount, attachableVisible, firstVisibleItem);
        }
    }

    public void onScrollStateChanged(ExtendedScrollable listview, int scrollState, int firstVisibleItem) {
        mScrollState = scrollState;
        // When scrolling settles, the attachable is snapped into place without a bounce animation.
        if (mTopAttachable != null && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            mTopAttachable.reposition(listview, false);
        }

        if (mOnExtendedScrollListener != null) {
            mOnExtendedScrollListener.onScrollStateChanged(scrollState, firstVisibleItem);
        }
    }

    /**
     * Notifies in a fixed order: the swipe adapter (with whether the gesture began at the top),
     * then the bouncer, then the scroll listener.
     */
    public void dispatchStoppedAtEdge(ExtendedScrollable scrollable, float velocity) {
        if (mSwipeToActionAdapter != null) {
            mSwipeToActionAdapter.onScrollStoppedAtEdge(velocity, mDownIsTop);
        }

        if (mScrollBouncer != null) {
            mScrollBouncer.onScrollStoppedAtEdge(velocity);
        }

        if (mOnExtendedScrollListener != null) {
            mOnExtendedScrollListener.onScrollStoppedAtEdge(velocity);
        }
    }

    public void dispatchTopEdgeDragFinished(ExtendedScrollable scrollable) {
        if (mSwipeToActionAdapter != null) {
            mSwipeToActionAdapter.onTopEdgeDragFinished();
        }

        if (mScrollBouncer != null) {
            mScrollBouncer.onTopEdgeDragFinished();
        }

        if (mOnTopEdgeDragListener != null) {
            mOnTopEdgeDragListener.onTopEdgeDragFinished();
        }
    }

    /**
     * Unlike the finished and dragging dispatches, this one sends the bouncer no notification.
     */
    public void dispatchTopEdgeDragStarted() {
        if (mSwipeToActionAdapter != null) {
            mSwipeToActionAdapter.onTopEdgeDragStarted();
        }

        if (mOnTopEdgeDragListener != null) {
            mOnTopEdgeDragListener.onTopEdgeDragStarted();
        }
    }

    public void dispatchTopEdgeDragging(ExtendedScrollable scrollable, float offset) {
        if (mSwipeToActionAdapter != null) {
            mSwipeToActionAdapter.onTopEdgeDragging(scrollable, offset);
        }

        if (mScrollBouncer != null) {
            mScrollBouncer.onTopEdgeDragging(offset);
        }

        if (mOnTopEdgeDragListener != null) {
            mOnTopEdgeDragListener.onTopEdgeDragging(offset);
        }
    }

    /**
     * Tracks touch movement and top edge dragging for the listeners.
     * @param ev : MotionEvent
     * @return always false; the event is never consumed.
     */
    public boolean dispatchTouchEvent(ExtendedScrollable scrollable, MotionEvent ev, int overScrollY) {

        // With nothing registered, no tracking fields are updated, so they keep the values from
        // the last tracked gesture.
        if (mOnExtendedScrollListener == null && mOnTopEdgeDragListener == null
                && mSwipeToActionAdapter == null && mScrollBouncer == null) {
            return false;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownY = ev.getRawY();
                // Records whether the gesture began with the list at its top; the swipe adapter
                // receives this when the scroll stops at the edge.
                mDownIsTop = (overScrollY == 0);

                mMovingState = 0;
                mMovingFired = false;
                mTopEdgeScrolled = false;

                mTurnedY = mDownY;
                mPrevMovedY = mTurnedY;
                mPrevMovedTime = System.currentTimeMillis();
                mPrevMovedVelocity = 0;
                mPrevOverScrollTime = 0;

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float movedY = ev.getRawY();

                // A move with an unchanged Y changes neither the direction nor mMovingState.
                if (movedY < mPrevMovedY) {
                    // Scrolling Up
                    if (mEdgeDragging && mPrevOverScrollY < 0) {
                        // An upward move shrinks the pull; e.g. at -50, a 20 px upward move gives
                        // -30 and dispatches 30, and a further 40 px up gives 10, clamped to 0, so
                        // 0 is dispatched and the drag finishes.
                        mPrevOverScrollY += mPrevMovedY-movedY;
                        if (mPrevOverScrollY > 0) mPrevOverScrollY = 0;
                        dispatchTopEdgeDragging(scrollable, -mPrevOverScrollY);
                        if (mPrevOverScrollY == 0) {
                            dispatchTopEdgeDragFinished(scrollable);
                            mEdgeDragging = false;
                        }
                    }

                    if (mEdgeDragging && mSwipeToActionAdapter != null &&
                            mSwipeToActionAdapter.isShowing()) {
                        // Rewrites this event's action while the swipe view is showing during a
                        // drag, so handlers that receive the same MotionEvent afterwards no longer
                        // see it as a move.
                        ev.setAction(MotionEvent.ACTION_POINTER_1_DOWN);
                    }

                    // Fires onTouchMovedUp once per upward run, after the finger travels more than
                    // the touch slop above the turn point and no edge drag is active; e.g. turning
                    // at 300 with slop 8, a move to 291 (9 px) fires it.
                    if (mMovingState == 1) {
                        if (!mMovingFired && ((mTurnedY-movedY) > mTouchSlop) &&
                                !mEdgeDragging) {
                            if (mOnExtendedScrollListener != null) {
                                mOnExtendedScrollListener.onTouchMovedUp();
                            }
                            mMovingFired = true;
                        }
                    } else {
                        // The first upward move after any other direction records the turn point
                        // and re-arms the one-shot callback.
                        mMovingState = 1;
                        mMovingFired = false;
                        mTurnedY = movedY;
                    }
                    
                } else if (movedY > mPrevMovedY) {
                    // Scrolling Down
                    if (mMovingState == 2) {
                        // Works like the upward case: onTouchMovedDown fires once per downward run
                        // beyond the slop below the turn point.
                        if (!mMovingFired && ((movedY-mTurnedY) > mTouchSlop) &&
                                !mEdgeDragging) {
                            if (mOnExtendedScrollListener != null) {
                                mOnExtendedScrollListener.onTouchMovedDown();
                            }
                            mMovingFired = true;
                        }
                    } else {
                        mMovingState = 2;
                        mMovingFired = false;
                        mTurnedY = movedY;
                    }
                    
                }

                // A negative newOffset means the finger moved down; a drag starts only with the
                // list at its top and once the finger is more than the touch slop from the down
                // point.
                float newOffset = mPrevMovedY-movedY;
                if (overScrollY == 0 && newOffset < 0) {
                    if (mEdgeDragging || Math.abs(movedY - mDownY) > mTouchSlop) {
                        if (!mEdgeDragging) {
                            mPrevOverScrollY = overScrollY;
                            if (newOffset < 0) {
                                dispatchTopEdgeDragStarted();
                            }
                        }
                        // e.g. with slop 8 and a down point at 100, a move from 105 to 112 is 12
                        // px from the start, so the drag starts from overScrollY 0, adds -7 and
                        // dispatches 7.
                        mPrevOverScrollY += newOffset;
                        if (mPrevOverScrollY < 0) {
                             dispatchTopEdgeDragging(scrollable, -mPrevOverScrollY);
                        }
                        mEdgeDragging = true;
                    }
                }

                long cTime = System.currentTimeMillis();
                // Float division gives raw pixels per millisecond; e.g. 30 px down in 10 ms yields
                // 3.
                mPrevMovedVelocity = (movedY-mPrevMovedY)/(cTime-mPrevMovedTime);
                mPrevMovedTime = cTime;
                mPrevMovedY = movedY;

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The drag-finished event is dispatched before stopped-at-edge. Drag state is
                // cleared after every ACTION_UP or ACTION_CANCEL, whether or not a drag happened.
                if (mEdgeDragging) {
                    dispatchTopEdgeDragFinished(scrollable);
                    // The release velocity is the one computed on the last ACTION_MOVE.
                    dispatchStoppedAtEdge(scrollable, mPrevMovedVelocity);
                }

                mPrevOverScrollY = 0;
                mEdgeDragging = false;
                break;
        }
        return false;
    }

    /**
     * Returns clampedX unchanged; a true value is treated as the list having reached the edge.
     */
    public boolean overScrollBy(ExtendedScrollable scrollable, boolean clampedX, int deltaY,
            final int scrollRangeY, boolean isTouchEvent) {
        if (mOnExtendedScrollListener == null && mOnTopEdgeDragListener == null &&
                mSwipeToActionAdapter == null && mScrollBouncer == null) {
            return clampedX;
        }

        long cTime = System.currentTimeMillis();
        if (clampedX) {
            if (!mTopEdgeScrolled) {
                if (mOnExtendedScrollListener != null) {
                    mOnExtendedScrollListener.onTopEdgeScrolled(isTouchEvent);
                }
                mTopEdgeScrolled = true;
            }

            // Overscroll at the edge that does not come from touch ends the fling; e.g. deltaY -30
            // arriving ten ms after the previous call gives 30/10 = 3, and with no previous call
            // the last touch velocity is used.
            if (!isTouchEvent) {
                float endVelocity = 0;
                if (mPrevOverScrollTime > 0) {
                    endVelocity = ((float) -deltaY)/(cTime-mPrevOverScrollTime);
                } else {
                    endVelocity = mPrevMovedVelocity;
                }
                dispatchStoppedAtEdge(scrollable, endVelocity);
                // Zeroing cTime stores 0 in mPrevOverScrollTime, so the next edge stop falls back
                // to touch velocity unless another overScrollBy call comes first.
                cTime = 0;
            }
        }
        // Recorded on every call, clamped or not, so the next velocity covers only the time since
        // the latest call.
        mPrevOverScrollTime = cTime;

        return clampedX;
    }

    /**
     * Top space is content height minus overlap, e.g. 200 - 56 = 144; the swipe padding follows
     * the attachable's content height, or the toolbar height when action-bar padding is on.
     */
    public void repositionTopAttachable(ExtendedScrollable scrollable, boolean animateBounce) {
        if (mTopAttachable == null) return;

        scrollable.setTopSpace(mTopAttachable.getContentHeight() - mTopAttachable.getOverlapHeight());
        mTopAttachable.reposition(scrollable, animateBounce);

        if (mSwipeToActionAdapter != null) {
            if (mAdjustSwipeViewOffsetToTopAttachable) {
                mSwipeToActionAdapter.setPaddingTop(mTopAttachable.getContentHeight());
            } else if (mUseSwipePaddingActionBar) {
                mSwipeToActionAdapter.setPaddingTop(DeviceUtils.getToolbarHeight(mContext, (Activity) null));
            }
        }
    }

    /**
     * Scrolls to the top and expands the top attachable when the first row is below the top.
     * @param scrollable listview
     * @return true if a scroll was started
     */
    public boolean scrollForTopAttachable(final ExtendedScrollable scrollable) {

        if (mTopAttachable == null) return false;

        scrollable.setTopSpace(mTopAttachable.getContentHeight() - mTopAttachable.getOverlapHeight());

        int firstPos = scrollable.getFirstVisibleRowTop();

        if (mSwipeToActionAdapter != null) {
            if (mAdjustSwipeViewOffsetToTopAttachable) {
                mSwipeToActionAdapter.setPaddingTop(mTopAttachable.getContentHeight());
            } else if (mUseSwipePaddingActionBar) {
                mSwipeToActionAdapter.setPaddingTop(DeviceUtils.getToolbarHeight(mContext, (Activity) null));
            }
        }

        if (firstPos > 0) {
            scrollable.scrollToTopY(0);
            // The check is posted, so it reads row positions after the scroll request; if the
            // first row is still below the top, the attachable expands and the list scrolls to 0
            // again when expansion completes.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int firstVisibleRowTop = scrollable.getFirstVisibleRowTop();
                    if (firstVisibleRowTop > 0) {
                        int topAttachableVisHeight = Math.max(0,
                                mTopAttachable.getMinVisibleHeight() - mTopAttachable.getOverlapHeight());
                        int listHeight = scrollable.getHeight();
                        int visibleRows = scrollable.getLastVisibleRowBottom() - firstVisibleRowTop + 1;
                        int topSpace = Math.max(0, listHeight - topAttachableVisHeight - visibleRows);

                        mTopAttachable.expand(new Runnable() {
                            @Override
                            public void run() {
                                scrollable.scrollToTopY(0);
                            }
                        });
                    }
                }
            });

            // True only means a scroll was requested; the expansion happens later, and only if
            // still needed.
            return true;
        }

        return false;

    }

    public int getTopAttachableHiddenHeight() {
        if (mTopAttachable == null) {
            return 0;
        }
        // e.g. a content height of 200 with 120 visible gives 80 hidden; the result is never
        // negative.
        return Math.max(0, mTopAttachable.getContentHeight() - mTopAttachable.getVisibleHeight());
    }

    public int getTopAttachableVisibleHeight() {
        if (mTopAttachable == null) {
            return 0;
        }

        // Visible height minus the overlapped part, clamped at 0.
        return Math.max(0, mTopAttachable.getVisibleHeight() - mTopAttachable.getOverlapHeight());
    }

    public void setOnSwipeToActionAdapter(
        SwipeToActionAdapter onSwipeToActionAdapter, boolean adjustOffsetToTopAttachable) {
        // The old adapter is destroyed before it is replaced or cleared, and action-bar padding is
        // reset to off on every call.
        if (mSwipeToActionAdapter != null) {
            mSwipeToActionAdapter.destroy();
        }
        mSwipeToActionAdapter = null;
        mAdjustSwipeViewOffsetToTopAttachable = adjustOffsetToTopAttachable;
        mUseSwipePaddingActionBar = false;

        if (onSwipeToActionAdapter != null) {
            mSwipeToActionAdapter = onSwipeToActionAdapter;
        }
    }

    public void setOnExtendedScrollListener(OnExtendedScrollListener mOnExtendedScrollListener) {
        this.mOnExtendedScrollListener = mOnExtendedScrollListener;
    }

    public void setTopAttachable(ScrollTopAttachable mTopAttachable) {
        this.mTopAttachable = mTopAttachable;
    }

    public void setOnTopEdgeDragListener(OnTopEdgeDragListener mOnTopEdgeDragListener) {
        this.mOnTopEdgeDragListener = mOnTopEdgeDragListener;
    }

    public void setOnSwipeToActionListener(
            Activity activity, final FrameLayout parentView, OnSwipeToActionListener swipeListener) {
        // Both a listener and a parent view are required; otherwise the current adapter is
        // destroyed and cleared.
        if (swipeListener != null && parentView != null) {
            if (activity instanceof FancyActivity && ((FancyActivity)activity).fullHeight) {
                mUseSwipePaddingActionBar = true;
            }

            setOnSwipeToActionAdapter(
                    new CircluarDropSwipeAdapter(activity, parentView)
                    .setOnSwipeToActionListener(swipeListener), true);
        } else {
            setOnSwipeToActionAdapter(null, true);
        }
    }

    public void setScrollBouncerAdapter(final ExtendedScrollable scrollable,
            final ScrollBouncer.ScrollBouncerAdapter adapter) {
        // Wraps the caller's adapter so each scale step also repositions the top attachable
        // without a bounce, and reports the scrollable's height as the maximum drag height.
        mScrollBouncer = new ScrollBouncer(new ScrollBouncer.ScrollBouncerAdapter() {
            @Override
            public void scaleView(float scaleY) {
                adapter.scaleView(scaleY);
                repositionTopAttachable(scrollable, false);
            }
            
            @Override
            public void startAnimation(Animation animation) {
                adapter.startAnimation(animation);
            }

            @Override
            public float getMaxDragHeight() {
                return scrollable.getHeight();
            }
        });
    }

    public void showIndeterminate(String message) {
        if (mSwipeToActionAdapter != null) {
            mSwipeToActionAdapter.showIndeterminate(message);
        }
    }

    public void hideIndeterminate() {
        if (mSwipeToActionAdapter != null) {
            mSwipeToActionAdapter.hideIndeterminate();
        }
    }

    /**
     * Returns true when no swipe adapter is set; otherwise it returns the adapter's result.
     */
    public boolean hideDialogs() {
        if (mSwipeToActionAdapter != null) {
            return mSwipeToActionAdapter.hideDialogs();
        }

        return true;
    }

    public void setSwipeMessage(CharSequence pullToRefresh) {
        if (mSwipeToActionAdapter != null) {
            mSwipeToActionAdapter.setSwipeMessage(pullToRefresh);
        }
    }
}
