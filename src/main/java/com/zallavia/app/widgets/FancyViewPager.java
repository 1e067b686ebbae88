package com.zallavia.app.widgets;

import app.data.UserParser;
import app.ui.util.AnimationCallbacks;
import app.ui.util.ViewUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.support.wearable.view.SwipeTouchDelegate;
import android.widget.FrameLayout;

import com.zallavia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Implements the wearable SwipeTouchDelegate so an outside component can feed swipe events into
 * the pager through dispatchSwipeTouchEvent, in addition to the normal intercept and touch
 * callbacks.
 */
public class FancyViewPager extends FrameLayout implements android.support.wearable.view.SwipeTouchDelegate {

    /**
     * Values for mOrientation: HORIZONTAL makes the start margin the left margin and the moving
     * width the pager width; VERTICAL uses the top margin and the height.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Values for setDividerType, which derives mPageSpacing and builds the divider view from the
     * chosen type.
     */
    public static final int DIVIDER_NONE = 0;
    public static final int DIVIDER_LINE     = 1;
    public static final int DIVIDER_LINE_WIDH_PADDING = 2;

    /**
     * Changes to orientation should go through setOrientation, which re-adds the pages; writing
     * this field alone leaves divider margins laid out for the old axis.
     */
    public int mOrientation = HORIZONTAL;
    public int mDividerType = DIVIDER_NONE;
    /**
     * Set from the layout attribute or by setPageViews; enables the view pool bookkeeping in
     * fireOnHide and getView, the fade path for multi-page jumps in flyTo, and wrap-around in
     * setTargetView.
     */
    public boolean mIsRecycling = false;

    /**
     * Maps page indices onto a fixed pool of views so there can be more pages than views. A view
     * is bound to a page in viewsByPage and is free for reuse while it sits in recycledViews; at
     * construction every view is free and none is bound.
     */
    public class RecyclingPageAdapter implements PageViewAdapter {
        public View[] allViews;
        public SparseArray<View> viewsByPage;
        public LinkedList<View> recycledViews;
        public RecyclingPageAdapter(View[] allViews) {
            this.allViews = allViews;
            viewsByPage = new SparseArray<View>(allViews.length);
            recycledViews = new LinkedList<View>();
            for (int i = 0; i < allViews.length; ++i) {
                recycledViews.add(allViews[i]);
            }
        }
        @Override
        public View[] getAllViews() {
            return allViews;
        }
        @Override
        public View getView(int index) {
            if (index < 0) { return null; }
            // The upper bound is checked only when a PageRecyclingAdapter has been set; without
            // one any non-negative index gets a pool view as long as one is free.
            if (mRecyclingAdapter != null && index >= mRecyclingAdapter.getCount()) { return null; }
            View view = viewsByPage.get(index);
            // A view already bound to this page is reused, and taking it out of the free queue
            // stops it being handed to another page while it is shown.
            if (view != null) {
                // cancel recycling
                recycledViews.remove(view);
            } else {
                // recycle a view for the page
                view = recycledViews.poll();
                // poll returns null on an empty queue, meaning every pool view is in use and this
                // page gets no view.
                if (view != null) {
                    // The polled view may still be bound to an older page, so that binding is
                    // dropped first and one view never maps to two pages. Example: pool {A, B},
                    // page 0 got A, page 1 got B, hiding page 0 puts A back in the queue; asking
                    // for page 2 polls A, removes key 0 and binds 2 to A.
                    int oldIndex = viewsByPage.indexOfValue(view);
                    if (oldIndex >= 0) {
                        viewsByPage.remove(viewsByPage.keyAt(oldIndex));
                    }
                    viewsByPage.put(index, view);
                }
            }
            // Null here is read by the pager as a missing neighbour, which ends a swipe or starts
            // an edge stretch.
            return view;
        }
    }

    /**
     * Adapter for this ViewPager. A view adapter provides views for the view pager to display.
     * Without view adapter, view pager has no effect.
     */
    public interface PageViewAdapter {
        /**
         * Returns the view for a page index, or null when there is none; callers pass negative
         * indices and PAGE_INDEX_NULL freely.
         */
        public View getView(int index);
        /**
         * Every non-null view returned here is added as a hidden child by setPageViewAdapter.
         */
        public View[] getAllViews();
    }

    /**
     * Supplies the page count and the circular flag; read only by RecyclingPageAdapter.getView and
     * by setTargetView for wrap-around, which also needs mIsRecycling.
     */
    public interface PageRecyclingAdapter {
        public boolean isCircular();
        public int getCount();
    }

    /**
     * Listener to view page change event: hide/show.
     */
    public interface OnPageChangeListener {
        /**
         * onHide fires when a page is set GONE, onPrepare when a page is about to be revealed as a
         * target (or on reset), onShow when a page becomes current.
         */
        void onHide(View page, int pageIndex);
        void onPrepare(View page, int pageIndex);
        void onShow(View page, int pageIndex);
    }

    public static final String TAG = "FancyViewPager";

    /**
     * Sentinel meaning no page; it is negative, so every index < 0 check also treats it as absent,
     * and getDisplayedPage reports it as -1.
     */
    public static final int PAGE_INDEX_NULL = -999999;
    /**
     * Values for mSwipeDirection: NEXT means the target sits after the current page (larger start
     * margin), PREVIOUS before it.
     */
    public static final int DIRECTION_NEXT = 1;
    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_PREVIOUS = -1;
    /**
     * Screen density used by toPixel to turn dp values into pixels.
     */
    public float mDensity;

    public int mTouchSlop;
    /**
     * Minimum fling speed in pixels per second; also the default speed for slideBackward when no
     * velocity was tracked.
     */
    public int mMinFlingVelocity;

    /**
     * Nonzero while a target page is engaged; handleTouchEvent uses it to choose between waiting
     * for a drag and driving one.
     */
    public int mSwipeDirection = 0;

    public VelocityTracker mVelocityTracker = null;

    /**
     * mEnableSwiping is the caller's setting; mAllowSwiping is the runtime gate that flyTo clears
     * for the length of its animation, and setAllowSwiping can only turn it back on while
     * mEnableSwiping is set.
     */
    public boolean mEnableSwiping = true;
    public boolean mAllowSwiping = true;
    /**
     * When set, dragging toward a side with no neighbour stretches the current page instead of
     * ignoring the gesture.
     */
    public boolean mStretchAtEdge = false;
    /**
     * When set, a move that goes mostly across the paging axis no longer aborts the gesture; the
     * pager keeps waiting until the paging-axis part dominates.
     */
    public boolean mIgnoreOrthogonalMove = false;
    public boolean mTouchEventOnlySwipe = false;
    /**
     * Pointer id of the finger the pager follows, -1 when none; slide end handlers do nothing
     * while it is not -1, so a finger on the screen holds the pages in place.
     */
    public int mActivePointerId = -1;
    /**
     * Gap in pixels on each side of a page; one page step moves width (or height) plus twice this
     * value.
     */
    public int mPageSpacing = 0;

    // Touch-down position used during a touch operation.
    public float mTouchDownX, mTouchDownY;
    /**
     * Extra child drawn in the gap between pages, placed by its own start margin; null when the
     * divider type is DIVIDER_NONE.
     */
    public View mDivider = null;

    /**
     * The displayed page; PAGE_INDEX_NULL and null until the first setDisplayedPage or reset.
     */
    public int mCurrentIndex;
    public View mCurrentView;

    /**
     * The neighbour being revealed during a drag or slide; PAGE_INDEX_NULL and null while idle.
     */
    public int mTargetIndex;
    public View mTargetView;

    /**
     * Kept in order of registration; addOnPageMoveListener removes before adding, so a listener
     * appears once and moves to the end when re-added.
     */
    public ArrayList<OnPageMoveListener> mMoveListeners = new ArrayList<OnPageMoveListener>();
    public OnPageChangeListener mListener;

    public PageViewAdapter mViewAdapter;
    public PageRecyclingAdapter mRecyclingAdapter;
    /**
     * Views whose on-screen area blocks a swipe from starting at ACTION_DOWN; weak references keep
     * the registry from holding the views alive, and cleared entries are skipped but never
     * removed.
     */
    public HashSet<WeakReference<View>> mTouchEventConsumers = new HashSet<WeakReference<View>>();

    public int mCachedwidthMeasureSpec = -1;
    public int mCachedHeightMeasureSpec = -1;

    public FancyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context, attrs);
    }

    public FancyViewPager(Context context) {
        super(context);
        onInit(context, null);
    }

    public void onDismissGesture() {
    }

    public interface OnPageMoveListener {
        void onPagerBeginMoving();
        void onPagerMoving(int index, float ratio);
        void onPagerChanged(int newIndex);
        void onPagerFinishMoving();
    }

    /**
     * Move listeners must not add or remove move listeners from inside these callbacks, since the
     * for-each iterator over the ArrayList would throw ConcurrentModificationException.
     */
    private void dispatchOnPagerBeginMoving() {
        for (OnPageMoveListener l : mMoveListeners) {
            l.onPagerBeginMoving();
        }
    }

    private void dispatchOnPagerChanged(int index) {
        for (OnPageMoveListener l : mMoveListeners) {
            l.onPagerChanged(index);
        }
    }

    /**
     * Package-visible so the static nested animation and runnable classes can report progress
     * through the pager reference they hold.
     */
    final void dispatchOnPagerMoving(int index, float ratio) {
        for (OnPageMoveListener l : mMoveListeners) {
            l.onPagerMoving(index, ratio);
        }
    }

    final void dispatchOnPagerFinishMoving() {
        for (OnPageMoveListener l : mMoveListeners) {
            l.onPagerFinishMoving();
        }
    }

    /**
     * Removing first makes a repeated add keep a single entry instead of notifying twice.
     */
    public void addOnPageMoveListener(OnPageMoveListener listener) {
        mMoveListeners.remove(listener);
        mMoveListeners.add(listener);
    }

    public void removeOnPageMoveListener(OnPageMoveListener listener) {
        mMoveListeners.remove(listener);
    }

    private void onInit(Context context, AttributeSet attrs) {
        // Density is read even in the layout editor; touch slop and fling velocity are only read
        // outside it, so in edit mode both stay 0.
        mDensity = context.getResources().getDisplayMetrics().density;
        if (!isInEditMode()) {
            ViewConfiguration config = ViewConfiguration.get(context);
            mTouchSlop = config.getScaledTouchSlop();
            // Example: at density 2.0, 150 * 2.0 + 0.5 = 300.5, truncated to 300 pixels per
            // second.
            mMinFlingVelocity = toPixel(150); // 150dps/sec
        }

        // Pages are moved partly outside the pager by negative margins and edge stretch, so
        // children are not clipped to the padding area.
        setClipToPadding(false);

        setFocusableInTouchMode(true);
        setFocusable(true);
        mStretchAtEdge = false;

        // Starting with no current page makes the first setDisplayedPage take the instant path
        // regardless of the speed it is given.
        mCurrentIndex = PAGE_INDEX_NULL;
        mCurrentView = null;

        mTargetIndex = PAGE_INDEX_NULL;
        mTargetView = null;

        // Reads the Fancy styleable: index 3 as a string, where only a case-insensitive "vertical"
        // switches to VERTICAL and anything else keeps HORIZONTAL, and index 31 as the recycling
        // flag defaulting to false. The TypedArray is recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Fancy, 0, 0);
        if (a != null) {
            String value = a.getString(3);
            if ("vertical".equalsIgnoreCase(value)) {
                mOrientation = VERTICAL;
            }
            mIsRecycling = a.getBoolean(31, false);
            a.recycle();
        }
    }

    /**
     * The cast requires MarginLayoutParams, which setPageViewAdapter and setDividerType install;
     * setLayoutParams requests a new layout, and onLayout places the child from these margins.
     */
    final void setStartMargin(View v, int margin) {
        if (mOrientation == HORIZONTAL) {
            MarginLayoutParams params = (MarginLayoutParams)v.getLayoutParams();
            params.leftMargin = margin;
            v.setLayoutParams(params);
        } else {
            MarginLayoutParams params = (MarginLayoutParams)v.getLayoutParams();
            params.topMargin = margin;
            v.setLayoutParams(params);
        }
    }

    /**
     * Reads back the margin written by setStartMargin for the current axis; it needs a non-null
     * view with MarginLayoutParams.
     */
    private int getStartMargin(View v) {
        if (mOrientation == HORIZONTAL) {
            MarginLayoutParams params = (MarginLayoutParams)(v.getLayoutParams());
            return params.leftMargin;
        } else {
            MarginLayoutParams params = (MarginLayoutParams)(v.getLayoutParams());
            return params.topMargin;
        }
    }

    /**
     * Divider thickness along the paging axis, 0 without a divider; it reads the laid-out size, so
     * it is also 0 before the first layout.
     */
    private int getDividerWidth() {
        if (mDivider == null) {
            return 0;
        }
        if (mOrientation == HORIZONTAL) {
            return mDivider.getWidth();
        } else {
            return mDivider.getHeight();
        }
    }

    /**
     * Makes the page at index the target: wraps the index for circular recycling, fetches its
     * view, sets the swipe direction, then hides the old target and prepares the new one if the
     * target changed. Callers read mTargetView and mTargetIndex afterwards to see whether a
     * neighbour exists.
     */
    final void setTargetView(int index) {
        if (mViewAdapter == null) { return; }
        // Asking for the current page changes nothing, not even the swipe direction; this also
        // makes PAGE_INDEX_NULL a no-op while no page is current.
        if (mCurrentIndex == index) { return; }
        boolean isRecycling = mIsRecycling && mRecyclingAdapter != null && mRecyclingAdapter.isCircular();
        int pageCount = -1;
        // Wrap example with 5 pages: from page 0, a request for -1 becomes 4; from page 4, a
        // request for 5 becomes 0.
        if (isRecycling && index != PAGE_INDEX_NULL) {
            pageCount = mRecyclingAdapter.getCount();
            if (index < 0) {
                index = pageCount - 1;
            } else if (index >= pageCount){
                index = 0;
            }
        }
        // Negative indices, PAGE_INDEX_NULL included, yield no view without calling the adapter.
        View targetView = (index < 0) ? null : mViewAdapter.getView(index);
        // The direction is set even when no view was found, so at an edge mSwipeDirection becomes
        // nonzero; handleTouchEvent decides afterwards whether to keep it.
        if (index == PAGE_INDEX_NULL) {
            mSwipeDirection = DIRECTION_NONE;
        } else if (isRecycling && index == 0 && mCurrentIndex == pageCount - 1) {
            // The wrap-around pairs are tested before the plain comparison: going from the last
            // page to 0 would otherwise read as PREVIOUS because 0 is smaller than the current
            // index.
            mSwipeDirection = DIRECTION_NEXT;
        } else if (isRecycling && index == pageCount - 1 && mCurrentIndex == 0) {
            mSwipeDirection = DIRECTION_PREVIOUS;
        } else if (index > mCurrentIndex) {
            mSwipeDirection = DIRECTION_NEXT;
        } else {
            mSwipeDirection = DIRECTION_PREVIOUS;
        }
        // A missing view is recorded as PAGE_INDEX_NULL so index and view always agree on absence.
        int newIndex = (targetView == null) ? PAGE_INDEX_NULL : index;
        // Only a real change of target touches views: the old target's animation is cleared and,
        // unless it is also the current view, it is hidden and reported through fireOnHide, which
        // in recycling mode returns its view to the pool.
        if (newIndex != mTargetIndex) {
            if (mTargetView != null) {
                mTargetView.clearAnimation();
                if (mTargetView != mCurrentView) {
                    mTargetView.setVisibility(View.GONE);
                    fireOnHide(mTargetView, mTargetIndex);
                }
            }
            mTargetIndex = newIndex;
            mTargetView = targetView;

            // onPrepare fires only for a real new target that is not already the current view.
            if (targetView != null && targetView != mCurrentView) {
                fireOnPrepare(targetView, newIndex);
            }
        }
    }

    /**
     * Length of the paging axis in pixels: width when horizontal, height when vertical.
     */
    private int getMovingWidth() {
        if (mOrientation == HORIZONTAL) {
            return getWidth();
        } else {
            return getHeight();
        }
    }

    public void setDisplayedPage(int index)
    {
        setDisplayedPage(index, true);
    }

    public void setDisplayedPage(int index, boolean animate)
    {
        // true maps to speed 1 and false to 0, the instant swap.
        setDisplayedPage(index, animate ? 1 : 0);
    }

    // speed: 0 for instant swap
    public void setDisplayedPage(int index, float speed)
    {
        // Running slides are stopped first so their per-frame margin writes do not fight the new
        // change.
        if (mCurrentView != null) {
            mCurrentView.clearAnimation();
        }
        if (mTargetView != null) {
            mTargetView.clearAnimation();
        }
        // The instant path runs when nothing is shown yet or speed is not above 0; !(speed > 0)
        // also catches NaN. The margin reset matters when the index is unchanged, since
        // setCurrentView then leaves a dragged or stretched margin in place.
        if (mCurrentIndex == PAGE_INDEX_NULL || !(speed > 0)) {
            setCurrentView(index);
            if (mCurrentView != null) {
                setStartMargin(mCurrentView, 0);
            }
        } else {
            flyTo(index, speed);
        }
    }

    private void flyTo(int targetIndex) {
        flyTo(targetIndex, 1);
    }

    /**
     * Swiping is blocked for the length of the animation; every ending path, including the early
     * returns, turns it back on.
     */
    private void flyTo(int targetIndex, float speed) {
        setAllowSwiping(false);
        if (mCurrentView != null) {
            mCurrentView.clearAnimation();
        }
        if (mTargetView != null) {
            mTargetView.clearAnimation();
        }

        // Moving more than one page counts as a jump; in recycling mode a jump cross-fades instead
        // of sliding through each page in between.
        boolean jumping = Math.abs(mCurrentIndex - targetIndex) > 1;
        boolean recycle = mIsRecycling && jumping;
        if (recycle) {
            setTargetView(targetIndex);
            // With no view for the destination, or the destination already current, nothing
            // animates and swiping is turned back on.
            if (mTargetView == null || mCurrentView == mTargetView) { setAllowSwiping(true); return; }

            // jump, do a recycling fade
            dispatchOnPagerBeginMoving();
            // The outgoing page fades out while the incoming one, placed at margin 0, fades in;
            // only the fade-in's callback completes the change.
            UserParser.fadeOut(mCurrentView, 300, null);
            setStartMargin(mTargetView, 0);
            UserParser.fadeIn(mTargetView, 300, new AnimationCallbacks() {
                @Override
                public void onEnd() {
                    // setCurrentView promotes the target, hiding the old current page with onHide
                    // and firing onShow for the new one.
                    setCurrentView(mTargetIndex, true);
                    mCurrentView.invalidate();
                    dispatchOnPagerFinishMoving();
                    setAllowSwiping(true);
                }
            });
            return;
        }

        // flingTo
        int movingWidth = getMovingWidth();
        // One page step spans the axis length plus twice the page spacing.
        int movingDistance = movingWidth + mPageSpacing * 2;
        float duration = speed * movingDistance;
        // The result is handed on as the speed argument, where slide time is distance / speed *
        // 1000 ms, so a larger value makes each step quicker. Example: width 400, no spacing,
        // speed 1, three pages ahead: 400 * (4 + 7.5) = 4600, and each 400 px step takes 400 /
        // 4600 * 1000, about 86 ms.
        duration *= 4 + 2.5f * Math.abs(mCurrentIndex - targetIndex);
        if (mCurrentIndex > targetIndex) {
            dispatchOnPagerBeginMoving();
            flyToPrevious(targetIndex, duration);
        } else if (mCurrentIndex < targetIndex) {
            dispatchOnPagerBeginMoving();
            flyToNext(targetIndex, duration);
        } else {
            setAllowSwiping(true);
        }
    }

    /**
     * Slides one page at a time toward stopIndex, re-entering itself from the slide's finish
     * callback until the current index reaches it.
     */
    private void flyToNext(final int stopIndex, final float speed) {
        if (mCurrentIndex >= stopIndex) { return; }
        setTargetView(mCurrentIndex + 1);
        // With no next page the chain stops here, turning swiping back on without dispatching
        // onPagerFinishMoving.
        if (mTargetView == null) { setAllowSwiping(true); return; }

        int movingWidth = getMovingWidth();
        int movingDistance = movingWidth + mPageSpacing * 2;

        // The target is placed one full step after the current page, which is where slideForward's
        // target offset starts when the current margin is 0.
        setStartMargin(mTargetView, movingDistance);
        mTargetView.setVisibility(View.VISIBLE);
        // Only the final step passes showPage, so intermediate pages get onPrepare and onHide but
        // no onShow.
        slideForward(speed, (stopIndex == mTargetIndex),
                     true, new Runnable() {
            @Override
            public void run() {
                // If a finger lands mid-chain, the slide listener ignores the end and this
                // callback never runs, leaving the chain stopped.
                if (mCurrentIndex < stopIndex) {
                    flyToNext(stopIndex, speed);
                } else {
                    dispatchOnPagerFinishMoving();
                    setAllowSwiping(true);
                }
            }
        });
    }

    /**
     * Mirror of flyToNext: one page at a time toward a lower index, with each target placed one
     * step before the current page.
     */
    private void flyToPrevious(final int stopIndex, final float speed) {
        if (mCurrentIndex <= stopIndex) { return; }
        setTargetView(mCurrentIndex - 1);
        if (mTargetView == null) { setAllowSwiping(true); return; }

        int movingWidth = getMovingWidth();
        int movingDistance = movingWidth + mPageSpacing * 2;

        setStartMargin(mTargetView, -movingDistance);
        mTargetView.setVisibility(View.VISIBLE);
        slideForward(speed, (stopIndex == mTargetIndex),
                     true, new Runnable() {
            @Override
            public void run() {
                if (mCurrentIndex > stopIndex) {
                    flyToPrevious(stopIndex, speed);
                } else {
                    dispatchOnPagerFinishMoving();
                    setAllowSwiping(true);
                }
            }
        });
    }

    /**
     * mAllowSwiping can only end up true while mEnableSwiping is set.
     */
    private void setAllowSwiping(boolean allow) {
        mAllowSwiping = allow && mEnableSwiping;
    }

    public void reset() {
        reset(0);
    }

    /**
     * Passing prepare = true re-fires onPrepare and onShow even when index is already current, and
     * resets that page's margin.
     */
    public void reset(int index) {
        setCurrentView(index, true, true);
    }

    private void setCurrentView(int index) {
        setCurrentView(index, true);
    }

    final void setCurrentView(int index, boolean showPage) {
        setCurrentView(index, showPage, false);
    }

    /**
     * Makes the page at index current: clears any target, hides and reports the old current page,
     * then shows the new one at margin 0, firing onPrepare when prepare is set and onShow when
     * showPage is set.
     */
    private void setCurrentView(int index, boolean showPage, boolean prepare) {
        if (mViewAdapter == null) {
            return;
        }

        // In recycling mode this lookup binds a pool view to index before anything is hidden.
        View currentView = mViewAdapter.getView(index);

        // hide target view
        if (mTargetView != null) {
            // The target stays visible when it is the page becoming current, which is the
            // slide-forward end case.
            if (currentView != mTargetView) {
                mTargetView.setVisibility(View.GONE);
                fireOnHide(mTargetView, mTargetIndex);
            }

            // Whenever a target existed, target and direction are cleared, so the pager is idle
            // afterwards.
            mTargetIndex = PAGE_INDEX_NULL;
            mTargetView = null;
            mSwipeDirection = DIRECTION_NONE;
        }

        // An index with no view still becomes mCurrentIndex, with mCurrentView set to null.
        if (index != mCurrentIndex) {
            // hide current view
            if (mCurrentView != null) {
                mCurrentView.setVisibility(View.GONE);
                fireOnHide(mCurrentView, mCurrentIndex);
            }

            mCurrentIndex = index;
            mCurrentView = currentView;

            if (currentView != null) {
                // show new view
                setStartMargin(mCurrentView, 0);
                mCurrentView.setVisibility(View.VISIBLE);

                // Ratio 0 tells move listeners the current page is at rest.
                dispatchOnPagerMoving(mCurrentIndex, 0.0f);
                if (prepare) {
                    fireOnPrepare(mCurrentView, mCurrentIndex);
                }
                if (showPage) {
                    fireOnShow(mCurrentView, mCurrentIndex);
                }
            }
        } else if (prepare) {
            // Same index with prepare set: the page is re-shown in place and the callbacks fire
            // again.
            setStartMargin(mCurrentView, 0);
            mCurrentView.setVisibility(View.VISIBLE);

            dispatchOnPagerMoving(mCurrentIndex, 0.0f);
            fireOnPrepare(mCurrentView, mCurrentIndex);
            if (showPage) {
                fireOnShow(mCurrentView, mCurrentIndex);
            }
        }
    }

    /**
     * Used when a finger lands on the target during a slide: the page under the finger becomes
     * current so the drag continues holding it.
     */
    private void swapCurrentAndTarget() {
        if (mCurrentView == null) { return; }
        if (mTargetView == null) { return; }

        int tmpIndex = mTargetIndex;
        View tmpV = mTargetView;

        mTargetIndex = mCurrentIndex;
        mTargetView = mCurrentView;

        mCurrentIndex = tmpIndex;
        mCurrentView = tmpV;

        // The old current page now lies on the opposite side of the new one, so the direction
        // flips.
        mSwipeDirection = -mSwipeDirection;
        // Shifts the touch-down point by the new current page's margin. The next offset computed
        // from the touch position along the paging axis then equals that margin, and nothing jumps.
        if (mOrientation == HORIZONTAL) {
            mTouchDownX -= getStartMargin(tmpV);
        } else {
            mTouchDownY -= getStartMargin(tmpV);
        }
        // onShow fires at once for the new current page; the old current page becomes the target
        // and stays visible.
        fireOnShow(mCurrentView, mCurrentIndex);
    }

    private void slideForward(float speed) {
        slideForward(speed, true, false, null);
    }

    /**
     * Animates the current page from its margin m1 to one full step away (m2) while the target
     * follows at offset + m3 and the divider at offset + m4; at the end the listener promotes the
     * target to current.
     */
    private void slideForward(float speed,
            boolean showPage, boolean quad, final Runnable onFinished) {
        if (mCurrentView == null) { return; }
        if (mTargetView == null) { return; }
        if (mSwipeDirection == DIRECTION_NONE) { return; }

        int pageSpacing = mPageSpacing * 2;
        int movingWidth = getMovingWidth();

        int movingDistance = movingWidth + pageSpacing; // include page spacing

        // A speed of 0 would divide by zero; treating it as 1 px/s gives a huge time that the 450
        // ms cap then limits.
        if (speed == 0) { speed = 1; }

        int m1 = getStartMargin(mCurrentView);
        // Example: NEXT, width 400, no spacing: m2 = -400 and m3 = 400. With the current page
        // dragged to m1 = -150 the target is at 250, and the slide runs the offset from -150 to
        // -400 while the target goes from 250 to 0.
        int m2 = -mSwipeDirection * movingDistance;
        int m3 = mSwipeDirection * movingDistance;

        int dividerWidth = getDividerWidth();
        // m4 puts the divider in the middle of the gap: for NEXT after the current page's end, for
        // PREVIOUS before its start. Example: spacing 32, divider 1 px (1 / 2 = 0), step 464: m4 =
        // 432 for NEXT, halfway between the current end at 400 and the target start at 464.
        int m4 = (mSwipeDirection < 0) ? -mPageSpacing - dividerWidth / 2 : (-mPageSpacing - dividerWidth / 2) + movingDistance;
        // Time is remaining distance over speed in px/s, in ms, with the sign dropped and capped
        // at 450. Example: 250 px at 1000 px/s is 250 ms; 400 px at 300 px/s would be 1333 ms and
        // becomes 450.
        long t = (long)(Math.abs((m2 - m1) / speed * 1000));
        if (t > 450) {
            t = 450;
        }

        // Snapshots let the end listener tell whether a touch or another call changed the pages
        // while the slide ran.
        final int targetIndex = mTargetIndex;
        final int currentIndex = mCurrentIndex;
        final View currentView = mCurrentView;
        final View targetView = mTargetView;

        // The animation writes the margins of the snapshotted views directly, so it keeps moving
        // those two views even if the fields are later reassigned.
        SlideForwardAnimation a = new SlideForwardAnimation(this, m1, m2, currentView, targetView, m3, m4, movingDistance);

        a.setAnimationListener(new SlideForwardListener(this, targetIndex, currentIndex, showPage, onFinished));
        a.setStartOffset(0);
        a.setDuration(t);

        a.setInterpolator(quad ? new LinearInterpolator() : new LinearInterpolator());

        // The animation is attached to the current view but moves both pages through margins
        // rather than through the transformation it is given.
        mCurrentView.startAnimation(a);
    }

    private void slideBackward(float speed) {
        slideBackward(speed, null);
    }

    /**
     * Animates the current page from margin m1 back to 0 while the target keeps its offset m3 from
     * it, then the end runnable clears the target.
     */
    private void slideBackward(float speed, final Runnable onFinished) {
        if (mCurrentView == null) { return; }
        if (mTargetView == null) { return; }
        if (mSwipeDirection == DIRECTION_NONE) { return; }

        int pageSpacing = mPageSpacing * 2;
        int movingWidth = getMovingWidth();

        int movingDistance = movingWidth + pageSpacing;

        if (speed == 0) { speed = 1; }

        int m1 = getStartMargin(mCurrentView);
        int m3 = mSwipeDirection * movingDistance;

        int dividerWidth = getDividerWidth();
        int m4 = (mSwipeDirection < 0) ? -mPageSpacing - dividerWidth / 2 : (-mPageSpacing - dividerWidth / 2) + movingDistance;
        // Time depends only on the distance back to 0; abs covers the negative velocities
        // handleTouchEvent can pass. Example: m1 = 120 at -800 px/s gives 150 ms.
        long t = (long)(Math.abs(m1 / speed * 1000));
        if (t > 450) {
            t = 450;
        }

        final int targetIndex = mTargetIndex;
        final int currentIndex = mCurrentIndex;
        SlideBackwardAnimation a = new SlideBackwardAnimation(this, m1, mCurrentView, mTargetView, m3, m4, movingDistance);
        a.setAnimationListener(new SlideBackwardListener(this, targetIndex, currentIndex, onFinished));
        a.setStartOffset(0);
        a.setDuration(t);
        // Decelerating, so the snap-back slows as it settles.
        a.setInterpolator(new DecelerateInterpolator());
        mCurrentView.startAnimation(a);
    }

    /**
     * Retrieve the index of the displayed page, or -1 if no page is displayed.
     */
    public int getDisplayedPage() {
        int index = mCurrentIndex;

        if (index == PAGE_INDEX_NULL) {
            index = -1; // clean up index
        }

        return index;
    }

    public View getDisplayedView() {
        return mCurrentView;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public OnPageChangeListener getOnPageChangeListener() {
        return mListener;
    }

    private void fireOnHide(View v, int index)
    {
        // In recycling mode the view bound to the hidden page's index goes back to the free queue
        // before the listener hears of it.
        if (mIsRecycling && mViewAdapter instanceof RecyclingPageAdapter) {
            RecyclingPageAdapter adapter = (RecyclingPageAdapter)mViewAdapter;
            View currentView = adapter.viewsByPage.get(index);
            if (currentView != null) {
                adapter.recycledViews.add(currentView);
            }
        }
        if (mListener != null) {
            mListener.onHide(v, index);
        }
    }

    private void fireOnPrepare(View v, int index)
    {
        if (mListener != null) {
            mListener.onPrepare(v, index);
        }
    }

    private void fireOnShow(View v, int index)
    {
        // Move listeners learn of the new page before the page change listener does.
        dispatchOnPagerChanged(index);
        if (mListener != null) {
            mListener.onShow(v, index);
        }
    }

    /**
     * Animates the margins of the current view back to zero after an edge stretch.
     */
    private void restoreStretch()
    {
        if (mCurrentView == null) {
            return;
        }

        // The starting margins are captured once; the animation interpolates each of them toward
        // 0.
        final MarginLayoutParams params = (MarginLayoutParams)mCurrentView.getLayoutParams();
        final int left = params.leftMargin;
        final int right = params.rightMargin;
        final int top = params.topMargin;
        final int bottom = params.bottomMargin;

        // Returns early when both the left and right margins are 0.
        if (left == 0 && right == 0) {
            return;
        }

        Animation a = new Animation() {

            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                final MarginLayoutParams params = (MarginLayoutParams)FancyViewPager.this.mCurrentView.getLayoutParams();
                // Linear from the captured value to 0: at interpolatedTime 0.5 a left margin of
                // -40 becomes -20; the interpolator then shapes the timing.
                params.leftMargin = (int)(-left * interpolatedTime + left);
                params.rightMargin = (int)(-right * interpolatedTime + right);
                params.topMargin = (int)(-top * interpolatedTime + top);
                params.bottomMargin = (int)(-bottom * interpolatedTime + bottom);
                FancyViewPager.this.mCurrentView.requestLayout();
            }

            @Override
            public void initialize(int width, int height, int parentWidth, int parentHeight) {
                super.initialize(width, height, parentWidth, parentHeight);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Lasts 200 ms, decelerating.
        a.setDuration(200);
        a.setInterpolator(new DecelerateInterpolator());

        FancyViewPager.this.mCurrentView.startAnimation(a);
    }

    private int toPixel(float value) {
        // Adds 0.5 before truncating, rounding positive values to the nearest pixel.
        return (int)((value * mDensity) + 0.5);
    }

    public boolean dispatchSwipeTouchEvent(MotionEvent ev) {
        // Routes external swipe events through the same handler, skipping the mAllowSwiping check
        // that the view callbacks apply, with mTouchEventOnlySwipe set for the duration of the
        // call.
        mTouchEventOnlySwipe = true;
        boolean result = handleTouchEvent(ev);
        mTouchEventOnlySwipe = false;
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // After the normal dispatch, UP and CANCEL release the followed pointer, which slide end
        // handlers need before they act.
        boolean handled = super.dispatchTouchEvent(event);

        switch (event.getActionMasked()) {
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
              mActivePointerId = -1;
        }

        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning true takes the rest of the gesture away from the children; handleTouchEvent
        // does so only once a drag starts or a finger catches a moving page.
        if (!mAllowSwiping) {
            return false;
        }
        return handleTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mAllowSwiping) {
            return false;
        }
        // Always claims the event while swiping is allowed, so the pager keeps receiving the
        // gesture even when handleTouchEvent returned false.
        handleTouchEvent(event);
        return true;
    }

    public boolean isDismissHandler() {
        // Horizontal only: true when a page before the current one exists by index or the current
        // page is displaced from rest.
        if (mOrientation == HORIZONTAL) {
            if (mCurrentIndex > 0) { return true; }
            if (getStartMargin(mCurrentView) != 0) { return true; }
        }
        return false;
    }

    public boolean handleTouchEvent(MotionEvent ev) {
        // Two modes: with no direction the pager only watches for a drag to start; with a
        // direction set it drives the pages.
        if (mSwipeDirection == DIRECTION_NONE) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    boolean isEventConsumed = false;
                    // Hit-tests the touch against each live, visible consumer using its location
                    // relative to this pager; a consumer whose location cannot be resolved is
                    // skipped.
                    for (Iterator<WeakReference<View>> iterator = mTouchEventConsumers.iterator(); iterator.hasNext(); ) {
                        WeakReference<View> weakRef = iterator.next();
                        View view = weakRef.get();
                        if (view == null) {
                            continue;
                        }
                        if (view.getVisibility() != View.VISIBLE) {
                            continue;
                        }
                        Point pt = ViewUtils.getLocationRelativeTo(this, view);
                        if (pt == null) {
                            continue;
                        }
                        float x = ev.getX();
                        float y = ev.getY();
                        // Half-open rectangle: the left and top edges count as inside, the right
                        // and bottom edges do not.
                        if (pt.x <= x && x < pt.x + view.getWidth() && pt.y <= y && y < pt.y + view.getHeight()) {
                            isEventConsumed = true;
                            break;
                        }
                    }

                    // On a consumed down the pointer id is not set, so later moves find no pointer
                    // index and are ignored until the next down.
                    if (!isEventConsumed) {
                        mActivePointerId = ev.getPointerId(0);
                        mTouchDownX = ev.getX();
                        mTouchDownY = ev.getY();
                        // Clears any leftover target; when no page is current this is a no-op
                        // because the index equals mCurrentIndex.
                        setTargetView(PAGE_INDEX_NULL);
                        // Don't eat the event right now. See if it's part of a horizontal scroll
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // A tap or a gesture that never became a drag still undoes any edge stretch.
                    if (mActivePointerId != -1) {
                        mActivePointerId = -1;
                        restoreStretch();
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {

                    // Moves are ignored unless the followed pointer is still present in this
                    // event.
                    int activePointerIndex = ev.findPointerIndex(mActivePointerId);
                    if (activePointerIndex == -1) {
                        break;
                    }

                    // Offsets use the first pointer's position, not the followed pointer's index.
                    final float x = ev.getX() - mTouchDownX;
                    final float y = ev.getY() - mTouchDownY;
                    float checkedX, checkedY;
                    if (mOrientation == HORIZONTAL) {
                        checkedX = x;
                        checkedY = y;
                    } else {
                        checkedX = y;
                        checkedY = x;
                    }
                    // Only allow a swipe start along the paging orientation
                    if (x * x + y * y > mTouchSlop * mTouchSlop) { // if distance exceeds
                        // checkedX is along the paging axis and checkedY across it in both
                        // orientations, so one test serves both.
                        if (mIgnoreOrthogonalMove || Math.abs(checkedY) < Math.abs(checkedX)) {
                            if (Math.abs(checkedX) >= Math.abs(checkedY)) {
                                // Re-anchoring at the current point makes the drag start at offset
                                // 0 instead of jumping by the slop distance.
                                mTouchDownX = ev.getX();
                                mTouchDownY = ev.getY();

                                // A positive move along the axis (right or down) reveals the
                                // previous page, a negative one the next.
                                setTargetView(checkedX > 0 ? mCurrentIndex - 1 : mCurrentIndex + 1);
                                // No neighbour in the drag direction (first page or no view). The
                                // gesture is not taken, so children keep receiving it, unless the
                                // pager stretches at its edge: then the next move starts the stretch.
                                if (mTargetIndex < 0) {
                                    if (!mStretchAtEdge) mSwipeDirection = DIRECTION_NONE;
                                    return false;
                                }
                                if (mTargetView != null) {
                                    dispatchOnPagerBeginMoving();
                                }
                                // Starts from rest: the current page at margin 0 and the target
                                // hidden.
                                moveToOffset(0);

                                // The tracker is obtained once and reused; it is cleared for each
                                // new drag and seeded with this event.
                                if (mVelocityTracker == null) {
                                    mVelocityTracker = VelocityTracker.obtain();
                                }

                                if (mVelocityTracker != null) {
                                    mVelocityTracker.clear();
                                    mVelocityTracker.addMovement(ev);
                                }
                                // Stops a pending long press on a child and keeps ancestors from
                                // stealing the drag.
                                cancelLongPress();
                                requestDisallowInterceptTouchEvent(true);

                                return true;
                            }
                        } else {
                            // Not for us. Clean up to not get stuck in a bad state.
                            // This is especially aggressive. Any ACTION_MOVE that doesn't immediately meet our requirements will break the stream.
                            mActivePointerId = -1;
                            return false;
                        }
                    }
                    break;
                }
            }
            return false;
        } else {
            // Dragging mode: the pages follow the finger until release.
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A down while pages are moving catches them; with no target, as during an
                    // edge stretch, the down is not taken here.
                    if (mCurrentView != null && mTargetView != null) {
                        mActivePointerId = ev.getPointerId(0);
                        mTouchDownX = ev.getX();
                        mTouchDownY = ev.getY();

                        mCurrentView.clearAnimation();
                        mTargetView.clearAnimation();

                        final float downPos = (mOrientation == HORIZONTAL) ? mTouchDownX : mTouchDownY;
                        final int movingDistance = getMovingWidth();
                        // m1 says where the current page sits; the finger may land on it or on the
                        // target showing beside it.
                        final int m1 = getStartMargin(mCurrentView);
                        if (m1 == 0) {
                            // At rest nothing is caught, so the target is dropped and the
                            // direction returns to none.
                            setTargetView(PAGE_INDEX_NULL);
                        } else if (
                                (m1 < 0 && downPos > movingDistance + m1) ||
                                (m1 > 0 && downPos < m1)) {
                            // Example: width 400, current at m1 = -300 so the target shows from
                            // 100 to 400; a down at x = 250 is past 400 - 300 = 100, so it landed
                            // on the target and the pages swap roles.
                            swapCurrentAndTarget();
                        } else {
                            if (mOrientation == HORIZONTAL) {
                                // Still on the current page: subtracting m1 makes the next offset
                                // equal m1. Example: down at 50 with m1 = -300 gives a touch-down
                                // of 350, and 50 - 350 = -300, so nothing jumps.
                                mTouchDownX -= getStartMargin(mCurrentView);
                            } else {
                                mTouchDownY -= getStartMargin(mCurrentView);
                            }
                        }

                        // Applies the offset at once; at rest this is 0 with no target, which
                        // resets the current page.
                        if (mOrientation == HORIZONTAL) {
                            moveToOffset((int)(ev.getX() - mTouchDownX));
                        } else {
                            moveToOffset((int)(ev.getY() - mTouchDownY));
                        }

                        requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    // With no pair of pages to catch, the down is left to the children.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (mOrientation == HORIZONTAL) {
                        // The target is re-chosen on every move, so crossing the touch-down point
                        // switches to the other neighbour and setTargetView hides the old one;
                        // exactly at the touch-down point the next page is chosen.
                        setTargetView(ev.getX() > mTouchDownX ? mCurrentIndex - 1 : mCurrentIndex + 1);
                        moveToOffset((int)(ev.getX() - mTouchDownX));
                    } else {
                        setTargetView(ev.getY() > mTouchDownY ? mCurrentIndex - 1 : mCurrentIndex + 1);
                        moveToOffset((int)(ev.getY() - mTouchDownY));
                    }
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(ev);
                    }
                    return true;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // No neighbour at release, as after an edge stretch: undo the stretch and go
                    // idle.
                    if (mTargetView == null) {
                        restoreStretch();
                        mSwipeDirection = DIRECTION_NONE;
                        mActivePointerId = -1;
                    } else {
                        // Without tracked velocity the pages snap back at the minimum fling speed.
                        if (mVelocityTracker == null) {
                            mActivePointerId = -1;
                            slideBackward(mMinFlingVelocity);
                        } else {
                            // Velocities in pixels per second.
                            mVelocityTracker.computeCurrentVelocity(1000); // pixels per second
                            final int touchDownPos = (int) ((mOrientation == HORIZONTAL) ?
                                    ev.getX() - mTouchDownX : ev.getY() - mTouchDownY);
                            // Distance counts only when the drag went toward the target: NEXT (+1)
                            // needs a negative offset, so an offset whose sign matches the
                            // direction counts as 0.
                            int distance = mSwipeDirection * touchDownPos > 0 ? 0 : touchDownPos;
                            // The sign is flipped so a positive velocity means moving toward the
                            // target. Example: NEXT with the finger going left at -900 px/s gives
                            // 900.
                            final float velocity = -mSwipeDirection *
                                    ((mOrientation == HORIZONTAL) ?
                                            mVelocityTracker.getXVelocity(mActivePointerId) :
                                            mVelocityTracker.getYVelocity(mActivePointerId));

                            // Cleared before sliding because the slide end handlers do nothing
                            // while a pointer is held.
                            mActivePointerId = -1;

                            // Go forward on a fast fling toward the target, or when dragged over
                            // half the axis without a hard fling back. Example: width 400, minimum
                            // 300: a drag of -250 at velocity -100 goes forward since 250 > 200
                            // and -100 > -300; the same drag at -500 goes back.
                            if (velocity >= mMinFlingVelocity ||
                                (Math.abs(distance) > getMovingWidth() / 2 && velocity > -mMinFlingVelocity)) {
                                slideForward(velocity);
                            } else {
                                slideBackward(velocity);
                            }
                        }
                    }
                    break;
            }
            return false;
        }
    }

    private void moveToOffset(int offset) {
        // The current page moves to offset and the target sits one step away on the uncovered
        // side, with the divider centred in the gap. Example: step 400, offset 120 puts the target
        // at -280; offset -120 puts it at 280; the reported ratio is 120 / 400 = 0.3.
        if (mTargetView != null) {
            // process the movement
            int movingWidth = getMovingWidth();
            int movingDistance = movingWidth + mPageSpacing * 2;

            mCurrentView.setVisibility(View.VISIBLE);
            setStartMargin(mCurrentView, offset);
            // At offset 0 the target is hidden but stays the target.
            if (offset == 0) {
                mTargetView.setVisibility(View.GONE);
                if (mDivider != null) {
                    mDivider.setVisibility(View.GONE);
                }
            } else if (offset > 0) {
                mTargetView.setVisibility(View.VISIBLE);
                // A positive offset uncovers the space before the current page, so the target sits
                // one step before it.
                setStartMargin(mTargetView, offset - movingDistance);
                if (mDivider != null) {
                    int dividerWidth = getDividerWidth();
                    // Same centring as m4 in the slides, measured from the target's start.
                    setStartMargin(mDivider, (-mPageSpacing - dividerWidth / 2) + offset);
                    mDivider.setVisibility(View.VISIBLE);
                }
            } else {
                mTargetView.setVisibility(View.VISIBLE);
                setStartMargin(mTargetView, offset + movingDistance);
                if (mDivider != null) {
                    int dividerWidth = getDividerWidth();
                    setStartMargin(mDivider, (-mPageSpacing - dividerWidth / 2) + (offset + movingDistance));
                    mDivider.setVisibility(View.VISIBLE);
                }
            }

            // Reports the current page with the fraction of one step it has moved; the sign gives
            // the direction.
            dispatchOnPagerMoving(mCurrentIndex, (float)offset / movingDistance);
        } else {
            if (mDivider != null) {
                mDivider.setVisibility(View.GONE);
            }
            // Without a neighbour, and unless stretching is on, the current page snaps back to
            // rest and reports ratio 0.
            if (!mStretchAtEdge || offset == 0) {
                mCurrentView.setVisibility(View.VISIBLE);
                setStartMargin(mCurrentView, 0);
                dispatchOnPagerMoving(mCurrentIndex, 0);
            } else {
                // stretch the current view at the edge
                if (mOrientation == HORIZONTAL) {
                    // Drag distance is clamped to half the axis and turned into progress between 0
                    // and 1.
                    float maxOffset = getWidth() * 0.5f;
                    float progress = Math.min(Math.abs(offset), maxOffset) / maxOffset;
                    // 2p - p² eases out, so the stretch grows fast at first and then flattens.
                    // Example: width 400, offset 100: maxOffset 200, p = 0.5, 0.75 * 200 = 150,
                    // halved to 75.
                    int margin = (int)((2 * progress - progress * progress) * maxOffset) / 2;
                    // The cross-axis margin is scaled by the aspect ratio and halved, in integer
                    // arithmetic. Example: height 600 with margin 75 gives 600 * 75 / 400 / 2 =
                    // 56.
                    int vMargin = getHeight() * margin / getWidth() / 2;
                    if (offset > 0) {
                        // Negative margins enlarge the page in onMeasure and onLayout: this grows
                        // it past the right edge and both vertical edges while its left edge stays
                        // put.
                        ViewUtils.setMargins(mCurrentView, 0, -vMargin, -margin, -vMargin);
                    } else {
                        // A negative offset grows the page past both horizontal edges by the same
                        // margin.
                        ViewUtils.setMargins(mCurrentView, -margin, -vMargin, -margin, -vMargin);
                    }
                } else {
                    float maxOffset = getHeight() * 0.5f;
                    float progress = Math.min(Math.abs(offset), maxOffset) / maxOffset;
                    int margin = (int)((2 * progress - progress * progress) * maxOffset) / 2;
                    int vMargin = getWidth() * margin / getHeight() / 2;
                    if (offset > 0) {
                        ViewUtils.setMargins(mCurrentView, -vMargin, -margin, -vMargin, -margin);
                    } else {
                        ViewUtils.setMargins(mCurrentView, -vMargin, -margin, -vMargin, -margin);
                    }
                }
                dispatchOnPagerMoving(mCurrentIndex, 0);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in XML become the pages; the first VISIBLE one becomes the displayed
        // page, shown without animation, and if none is visible no page is shown.
        int count = getChildCount();
        if (count > 0) {
            int firstVisible = -1;
            View[] views = new View[count];
            for (int i = 0; i < count; ++i) {
                View v = getChildAt(i);
                if (firstVisible < 0 && v.getVisibility() == View.VISIBLE) {
                    firstVisible = i;
                }
                views[i] = v;
            }
            // The children are removed so setPageViewAdapter can add them back with fresh
            // zero-margin params.
            removeAllViews();
            setPageViews(views, mIsRecycling);
            if (firstVisible >= 0) {
                setDisplayedPage(firstVisible, false);
            }
        }
    }

    public void setPageViews(View[] views) {
        setPageViews(views, false);
    }

    public void setPageViews(final View[] views, boolean isRecycling) {
        // The flag passed here replaces the attribute value and decides which adapter is built.
        mIsRecycling = isRecycling;
        if (mIsRecycling) {
            setPageViewAdapter(new RecyclingPageAdapter(views));
        } else {
            // The plain adapter indexes straight into the given array, returning null outside its
            // bounds.
            setPageViewAdapter(new PageViewAdapter() {

                @Override
                public View[] getAllViews() {
                    return views;
                }

                @Override
                public View getView(int index) {
                    if (index < 0 || index >= views.length) {
                        return null;
                    }
                    return views[index];
                }
            });
        }
    }

    public void setDividerType(int dividerType) {
        mDividerType = dividerType;
        // Padded line: 16 dp of spacing on each side and a 1 px line starting one spacing before
        // the first page. Index 0 puts it first among the children, so pages draw over it.
        if (dividerType == DIVIDER_LINE_WIDH_PADDING) {
            mPageSpacing = toPixel(16);
            mDivider = new View(getContext());
            mDivider.setBackgroundColor(0xFFBFC1C2);
            MarginLayoutParams params = new MarginLayoutParams(1, LayoutParams.MATCH_PARENT);
            if (mOrientation == HORIZONTAL) {
                params.leftMargin = -mPageSpacing - 0;
            } else {
                params.topMargin = -mPageSpacing - 0;
            }
            // Added hidden; moveToOffset shows it only while the pages are apart.
            addView(mDivider, 0, params);
            mDivider.setVisibility(View.GONE);
        } else if (dividerType == DIVIDER_LINE) {
            // Plain line: spacing of 1 px with the divider exactly that thick, drawn with its own
            // background color.
            mPageSpacing = 1;
            mDivider = new View(getContext());
            mDivider.setBackgroundColor(0x00000000);
            MarginLayoutParams params = new MarginLayoutParams(mPageSpacing, LayoutParams.MATCH_PARENT);
            addView(mDivider, 0, params);
            mDivider.setVisibility(View.GONE);
        } else {
            mPageSpacing = 0;
            mDivider = null;
        }
    }

    public void setOrientation(int orientation) {
        // Re-installing the same adapter moves every page and the divider onto the new axis, but
        // also clears the current page, so a page must be displayed again.
        if (mOrientation != orientation) {
            mOrientation = orientation;
            setPageViewAdapter(mViewAdapter);
            requestLayout();
        }
    }

    public void setPageViewAdapter(PageViewAdapter adapter) {
        // This also drops the divider, so a divider that existed is rebuilt from mDividerType and
        // added back at index 0.
        removeAllViews();
        if (mDivider != null) {
            mDivider = null;
            setDividerType(mDividerType);
        }

        mViewAdapter = adapter;
        if (mViewAdapter == null) { return; }

        View[] views = mViewAdapter.getAllViews();
        // Each page gets fresh MarginLayoutParams filling the pager with zero margins and starts
        // hidden.
        for (View v : views) {
            if (v != null) {
                MarginLayoutParams params = new MarginLayoutParams(
                        MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT);
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.topMargin = 0;
                params.bottomMargin = 0;
                v.setVisibility(View.GONE);
                addView(v, params);
            }
        }

        // Current and target are forgotten without firing onHide for the page that was shown.
        mCurrentIndex = PAGE_INDEX_NULL;
        mCurrentView = null;
        mTargetIndex = PAGE_INDEX_NULL;
        mTargetView = null;
    }

    public void setTouchEventConsumer(View touchEventConsumer) {
        // A WeakReference compares by identity, so registering the same view twice adds two
        // entries.
        mTouchEventConsumers.add(new WeakReference<View>(touchEventConsumer));
    }

    public View getView(int index) {
        // The current page is returned directly without touching the pool.
        if (index == mCurrentIndex) {
            return mCurrentView;
        } else if (mIsRecycling && mViewAdapter instanceof RecyclingPageAdapter) {
            // In recycling mode a page is looked up without leaving a pool view reserved for it:
            // it counts as found only if it was bound and not free.
            RecyclingPageAdapter adapter = (RecyclingPageAdapter)mViewAdapter;
            boolean found = false;
            View existingView = adapter.viewsByPage.get(index);
            if (existingView != null) {
                found = !adapter.recycledViews.contains(existingView);
            }
            // This lookup binds a pool view to index and takes it out of the free queue.
            View currentView = mViewAdapter.getView(index);
            // When the page was not in use beforehand, the view just bound is returned to the
            // queue. Example: page 3 unbound polls A and binds 3 to A; found is false, so A goes
            // back to the queue, and canScrollHorizontally's probe of the next page reserves
            // nothing.
            if (!found) {
                // give the view back to the recycler
                View oldView = adapter.viewsByPage.get(index);
                if (oldView != null) {
                    adapter.recycledViews.add(oldView);
                }
            }
            return currentView;
        } else {
            return mViewAdapter.getView(index);
        }
    }

    public View[] getAllViews() {
        if (mViewAdapter == null) {
            return null;
        }
        return mViewAdapter.getAllViews();
    }

    public void setStretchAtEdge(boolean stretchAtEdge) {
        mStretchAtEdge = stretchAtEdge;
    }

    public void setIgnoreOrthogonalMove(boolean ignoreOrthogonalMove) {
        mIgnoreOrthogonalMove = ignoreOrthogonalMove;
    }

    public void setSwipeEnabled(boolean enabled) {
        mEnableSwiping = enabled;
        mAllowSwiping = enabled;
    }

    public void setRecyclingViewAdapter(PageRecyclingAdapter adapter) {
        mRecyclingAdapter = adapter;
    }

    public void onAdapterUpdated() {
        if (mViewAdapter == null) { return; }
        setPageViewAdapter(mViewAdapter);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Vertical pagers never report horizontal scrolling. Horizontally, going back is possible
        // with a page before the current index or a displaced current page; going forward with a
        // view for the next page or a displaced current page.
        if (mOrientation == HORIZONTAL) {
            if (direction < 0) {
                if (mCurrentIndex > 0) {
                    return true;
                }
                if (getStartMargin(mCurrentView) != 0) {
                    return true;
                }
            } else {
                if (getView(mCurrentIndex + 1) != null) {
                    return true;
                }
                if (getStartMargin(mCurrentView) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec's size is used whatever its mode; the height is exact or whatever
        // FrameLayout measures.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            height = getMeasuredHeight();
        }
        if (mOrientation == HORIZONTAL) {
            int size = getChildCount();
            for (int i = 0; i < size; ++i) {
                View subView = getChildAt(i);
                MarginLayoutParams params = (MarginLayoutParams)subView.getLayoutParams();
                // The start margin is not subtracted, so a shifted page keeps its full size;
                // negative margins enlarge it. Example: width 400 with a right margin of -75
                // measures 475.
                int w = width - params.rightMargin;
                int h = height - params.topMargin - params.bottomMargin;
                subView.measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
            if (mDivider != null) {
                MarginLayoutParams params = (MarginLayoutParams)mDivider.getLayoutParams();
                // The divider is measured from its own params on the paging axis and across the
                // full pager on the other.
                int w = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
                int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                mDivider.measure(w, h);
            }
        } else {
            int size = getChildCount();
            for (int i = 0; i < size; ++i) {
                View subView = getChildAt(i);
                MarginLayoutParams params = (MarginLayoutParams)subView.getLayoutParams();
                int w = width - params.leftMargin - params.rightMargin;
                int h = height - params.bottomMargin;
                subView.measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
            if (mDivider != null) {
                MarginLayoutParams params = (MarginLayoutParams)mDivider.getLayoutParams();
                int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                int h = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
                mDivider.measure(w, h);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mOrientation == HORIZONTAL) {
            for (int i = 0; i < getChildCount(); ++i) {
                View subView = getChildAt(i);
                MarginLayoutParams params = (MarginLayoutParams)subView.getLayoutParams();
                // Each child is placed at its margins in pager coordinates, so the start margin
                // only shifts it. Example: width 400, left margin -280 spans -280 to 120.
                subView.layout(params.leftMargin, params.topMargin,
                    params.leftMargin + right - left - params.rightMargin,
                    bottom - top - params.bottomMargin);
            }
            if (mDivider != null) {
                MarginLayoutParams params = (MarginLayoutParams)mDivider.getLayoutParams();
                // The divider spans the full cross-axis length, offset by its own start margin.
                mDivider.layout(params.leftMargin, 0, params.leftMargin + params.width, bottom - top);
            }
        } else {
            for (int i = 0; i < getChildCount(); ++i) {
                View subView = getChildAt(i);
                MarginLayoutParams params = (MarginLayoutParams)subView.getLayoutParams();
                subView.layout(params.leftMargin, params.topMargin,
                    right - left - params.rightMargin,
                    params.topMargin + bottom - top - params.bottomMargin);
            }
            if (mDivider != null) {
                MarginLayoutParams params = (MarginLayoutParams)mDivider.getLayoutParams();
                mDivider.layout(0, params.topMargin, right - left, params.topMargin + params.height);
            }
        }
    }

    /**
     * Finishes a snap-back posted by SlideBackwardListener, repeating its checks since state may
     * change before it runs; it reports ratio 0, drops the target and then calls onFinished, or
     * else dispatches onPagerFinishMoving.
     */
    private static class SlideBackwardEndRunnable implements Runnable
    {
        private final SlideBackwardListener listener;

        public SlideBackwardEndRunnable(SlideBackwardListener listener)
        {
            this.listener = listener;
        }
        @Override
        public void run() {
            // check if touched
            if (listener.pager.mActivePointerId != -1) { return; }
            // A changed target or current index means another gesture or call took over the pages.
            if (listener.targetIndex != listener.pager.mTargetIndex) { return; }
            if (listener.currentIndex != listener.pager.mCurrentIndex) { return; }

            listener.pager.dispatchOnPagerMoving(listener.pager.mCurrentIndex, 0.f);
            // Hides the target with onHide and sets the direction to none, since the index differs
            // from the current one.
            listener.pager.setTargetView(PAGE_INDEX_NULL);

            listener.pager.mCurrentView.invalidate();
            if (listener.onFinished != null) {
                listener.onFinished.run();
            } else {
                listener.pager.dispatchOnPagerFinishMoving();
            }
        }
    }

    /**
     * Holds the pager, indices and finish callback captured when the snap-back started.
     */
    private static class SlideBackwardListener implements Animation.AnimationListener
    {
        private final FancyViewPager pager;
        private final int targetIndex;
        private final int currentIndex;
        private final Runnable onFinished;

        public SlideBackwardListener(FancyViewPager pager, int targetIndex, int currentIndex, Runnable onFinished)
        {
            this.pager = pager;
            this.targetIndex = targetIndex;
            this.currentIndex = currentIndex;
            this.onFinished = onFinished;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // check if touched
            if (pager.mActivePointerId != -1) { return; }
            if (targetIndex != pager.mTargetIndex) { return; }
            if (currentIndex != pager.mCurrentIndex) { return; }

            // The finish runs on a later turn of the message loop, where SlideBackwardEndRunnable
            // checks again.
            pager.post(new SlideBackwardEndRunnable(this));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }
    
    /**
     * Posted from the first frame; delivers the first progress report and enables reporting from
     * later frames.
     */
    private static class SlideBackwardProgressRunnable implements Runnable
    {
        private final SlideBackwardAnimation animation;
        private final int index;
        private final int offset;
        
        public SlideBackwardProgressRunnable(SlideBackwardAnimation animation, int index, int offset)
        {
            this.animation = animation;
            this.index = index;
            this.offset = offset;
        }
        @Override
        public void run() {
            // check if touched
            if (index != animation.pager.mCurrentIndex) { return; }

            // If the current index changed first, progressDispatched stays false and this
            // animation reports no progress at all.
            animation.pager.dispatchOnPagerMoving(animation.pager.mCurrentIndex, (float)offset / animation.distance);
            animation.progressDispatched = true;
        }
    }
    
    /**
     * Moves the current page from m1 to 0 with the target at offset + m3 and the divider at offset
     * + m4. Example: m1 = -150, m3 = 400 at interpolatedTime 0.5 gives offset -75 and the target
     * at 325.
     */
    private static class SlideBackwardAnimation extends Animation
    {
        private final int m1;
        private final FancyViewPager pager;
        private final View currentView;
        private final View targetView;
        private final int m3;
        private final int m4;
        private boolean progressDispatched = false;
        private final int distance;
        
        public SlideBackwardAnimation(FancyViewPager pager, int m1,
                View currentView, View targetView, int m3, int m4, int distance)
        {
            this.pager = pager;
            this.m1 = m1;
            this.currentView = currentView;
            this.targetView = targetView;
            this.m3 = m3;
            this.m4 = m4;
            this.distance = distance;
        }
        
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            int m2 = 0;
            // interpolatedTime runs from 0 to 1, so the offset runs from m1 to 0.
            int offset = (int)((m2 - m1) * interpolatedTime + m1);

            int index = pager.mCurrentIndex;
            pager.setStartMargin(currentView, offset);
            pager.setStartMargin(targetView, offset + m3);
            if (pager.mDivider != null) {
                pager.setStartMargin(pager.mDivider, offset + m4);
            }

            // The first frame posts its report instead of dispatching inline; frames before that
            // report has run dispatch nothing.
            if (interpolatedTime == 0) {
                pager.post(new SlideBackwardProgressRunnable(this, index, offset));
            } else {
                if (progressDispatched) {
                    pager.dispatchOnPagerMoving(pager.mCurrentIndex, (float)offset / distance);
                }
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
    
    /**
     * Finishes a forward slide after rechecking: setCurrentView promotes the target, hiding the
     * old page with onHide and firing onShow only if showPage is set, then the callback or
     * onPagerFinishMoving runs.
     */
    private static class SlideForwardEndRunnable implements Runnable
    {
        private final SlideForwardListener listener;
        
        public SlideForwardEndRunnable(SlideForwardListener listener)
        {
            this.listener = listener;
        }
        @Override
        public void run() {
            // check if touched
            if (listener.pager.mActivePointerId != -1) { return; }
            if (listener.targetIndex != listener.pager.mTargetIndex) { return; }
            if (listener.currentIndex != listener.pager.mCurrentIndex) { return; }

            // The target index is read from the pager, which the checks above show still matches
            // the snapshot.
            listener.pager.setCurrentView(listener.pager.mTargetIndex, listener.showPage);

            if (listener.pager.mCurrentView != null) {
                listener.pager.mCurrentView.invalidate();
            }
            
            if (listener.onFinished != null) {
                listener.onFinished.run();
            } else {
                listener.pager.dispatchOnPagerFinishMoving();
            }
        }
    }
    
    /**
     * Holds the pager, indices, showPage flag and finish callback captured when the forward slide
     * started.
     */
    private static class SlideForwardListener implements Animation.AnimationListener
    {
        private final FancyViewPager pager;
        private final int targetIndex;
        private final int currentIndex;
        private final boolean showPage;
        private final Runnable onFinished;
        
        public SlideForwardListener(FancyViewPager pager, int targetIndex,
                int currentIndex, boolean showPage, Runnable onFinished)
        {
            this.pager = pager;
            this.targetIndex = targetIndex;
            this.currentIndex = currentIndex;
            this.showPage = showPage;
            this.onFinished = onFinished;
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
            // check if touched
            if (pager.mActivePointerId != -1) { return; }
            // A changed target or current index means a touch or another call took over, so this
            // slide does not promote anything.
            if (targetIndex != pager.mTargetIndex) { return; }
            if (currentIndex != pager.mCurrentIndex) { return; }
            
            // Deferred to a later message-loop turn, where SlideForwardEndRunnable repeats these
            // checks.
            pager.post(new SlideForwardEndRunnable(this));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }
    
    /**
     * Posted from the first frame of a forward slide; reports the first progress and lets later
     * frames report directly, unless the current index changed first.
     */
    private static class SlideForwardProgressRunnable implements Runnable
    {
        private final SlideForwardAnimation animation;
        private final int index;
        private final int offset;
        
        public SlideForwardProgressRunnable(SlideForwardAnimation animation, int index, int offset)
        {
            this.animation = animation;
            this.index = index;
            this.offset = offset;
        }
        @Override
        public void run()
        {
            // check if touched
            if (index != animation.pager.mCurrentIndex) { return; }
            
            animation.pager.dispatchOnPagerMoving(animation.pager.mCurrentIndex, (float)offset / animation.distance);
            animation.progressDispatched = true;
        }
    }
    
    /**
     * Moves the current page from m1 to m2 with the target and divider at fixed distances m3 and
     * m4 from it. Example: m1 = -150, m2 = -400 at 0.4 gives -250 with the target at 150.
     */
    private static class SlideForwardAnimation extends Animation
    {
        private final int m1;
        private final int m2;
        private final FancyViewPager pager;
        private final View currentView;
        private final View targetView;
        private final int m3;
        private final int m4;
        private boolean progressDispatched = false;
        private final int distance;
        
        public SlideForwardAnimation(FancyViewPager pager, int m1, int m2,
                View currentView, View targetView, int m3, int m4, int distance)
        {
            this.pager = pager;
            this.m1 = m1;
            this.m2 = m2;
            this.currentView = currentView;
            this.targetView = targetView;
            this.m3 = m3;
            this.m4 = m4;
            this.distance = distance;
        }
        
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear blend from m1 to m2 truncated to whole pixels; the ratio reported each frame
            // is this offset over one step.
            int offset = (int)((m2 - m1) * interpolatedTime + m1);

            int index = pager.mCurrentIndex;
            pager.setStartMargin(currentView, offset);
            pager.setStartMargin(targetView, offset + m3);
            if (pager.mDivider != null) {
                pager.setStartMargin(pager.mDivider, offset + m4);
            }

            // As in the snap-back, only the first frame posts its report, and later frames
            // dispatch only after that report has run.
            if (interpolatedTime == 0) {
                pager.post(new SlideForwardProgressRunnable(this, index, offset));
            } else {
                if (progressDispatched) {
                    pager.dispatchOnPagerMoving(pager.mCurrentIndex, (float)offset / distance);
                }
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
