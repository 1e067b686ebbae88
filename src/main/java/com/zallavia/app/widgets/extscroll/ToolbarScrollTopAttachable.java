/*
 * Moves a header view at the top of a scrolling list together with the activity's toolbar as the
 * list scrolls, and animates both to folded, expanded or snapped positions. A scroller calls
 * moveBy for each scroll step, and reposition, fold and expand for settled states. All positions
 * are held as top margins on the attachable (header) view, an optional fixed view and an optional
 * moving view, while the toolbar offset goes through the activity's applyScrollOffset. The toolbar
 * style read at construction decides which of these move and where they rest. Weakly held
 * listeners learn the header's bottom each time its top margin changes.
 */
package com.zallavia.app.widgets.extscroll;

import app.data.UserParser;
import app.ui.util.ViewUtils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import androidx.fragment.app.Fragment;

import com.zallavia.app.activities.home.TabHomeActivity;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.SizeChangeObservable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Setters return this so they can be chained after construction; moveBy, fold, expand and
 * reposition read the flags and views afresh on each call, so a change applies from the next call
 * on.
 */
public class ToolbarScrollTopAttachable implements ScrollTopAttachable, SizeChangeObservable {

    /**
     * Receives the header's bottom, computed as its height plus its current top margin.
     */
    public interface OnBottomChangedListener {
        void onBottomChanged(int bottom);
    }

    /**
     * When set, moveBy ignores scroll steps unless the referenced fragment is the top fragment of
     * a TabHomeActivity; null or a cleared reference lets every step through.
     */
    public WeakReference<Fragment> mAttachedFragment;

    public View mAttachableView;
    /**
     * Added to the visible top space in getVisibleTopSpace and subtracted from the moving view's
     * upper bound; set through setOverlayHeight, 0 by default.
     */
    public int mOverlapHeight;
    /**
     * Pixels of the header that stay visible when folded; -1 means read it lazily from
     * mMinVisibleView.
     */
    public int mMinVisibleHeight;
    public View mMinVisibleView;
    public FancyActivity mActivity;

    public ToolbarStyle mToolbarStyle;
    /**
     * True until the first reposition call made while the action bar inset is nonzero; that call
     * resets everything to the resting layout instead of snapping.
     */
    public boolean mNeedToOriginalPosition;
    /**
     * When true, a downward step pulls the header down only while the list's first row sits fully
     * at the top.
     */
    public boolean mSlideDownOnlyOnTop;
    /**
     * When true the toolbar offset is worked out on its own in moveBy; when false the toolbar's
     * bottom is tied to the header's top.
     */
    public boolean mOverlappedMoving;
    public boolean mToolbarMoving;

    public boolean mRepositionEnabled;
    public boolean mUpdateToolbarBgEnabled;

    /**
     * The fixed view's top follows the toolbar's bottom plus the margin captured in setFixedView;
     * the moving view follows the list's first row plus the margin captured in setMovingView.
     */
    public View mFixedView;
    public int mFixedTopMargin;
    public View mMovingView;
    public int mMovingTopMargin;

    /**
     * When set, its height is added to the header top in moveBy's toolbar auto-scroll test and in
     * the translucent background checks.
     */
    public ExtendedScrollEffector.VerticalParallaxable mToolbarBarrierView;

    /**
     * Weak references, so registering does not keep a listener alive; cleared entries are pruned
     * while iterating.
     */
    public ArrayList<WeakReference<OnBottomChangedListener>> mBottomChangedListeners;


    public ToolbarScrollTopAttachable(FancyActivity activity) {
        this(activity, null);
    }

    public ToolbarScrollTopAttachable(FancyActivity activity, View attachableView) {
        mActivity = activity;
        mAttachableView = attachableView;
        mOverlapHeight = 0;
        mMinVisibleHeight = 0;
        mMinVisibleView = null;
        mToolbarStyle = ToolbarStyle.getStyle(activity);
        mNeedToOriginalPosition = true;
        mSlideDownOnlyOnTop = true;
        // Only the translucent style starts with the toolbar moving on its own, and every style
        // but FIXED lets the toolbar move.
        mOverlappedMoving = (mToolbarStyle == ToolbarStyle.TRANSLUCENT);
        mToolbarMoving = (mToolbarStyle != ToolbarStyle.FIXED);
        mRepositionEnabled = false;
        mUpdateToolbarBgEnabled = true;
        mBottomChangedListeners = new ArrayList<>();
        if (mAttachableView != null) {
            // A measure spec of 0 is UNSPECIFIED with size 0, so the view is measured at its
            // wanted size and getMeasuredHeight is usable before the first layout pass.
            mAttachableView.measure(0, 0);
        }
    }

    private void clearAnimation() {
        View view = getAnimationView();
        if (view == null) return;
        view.clearAnimation();
    }

    /**
     * Animations run on the header, else the fixed view, else the toolbar, so startAnimation,
     * clearAnimation and isCurrentAnimation all act on the same view.
     */
    private View getAnimationView() {
        View view = mAttachableView;
        if (view == null) view = mFixedView;
        if (view == null) view = mActivity.getToolbar();
        return view;
    }

    /**
     * Pixels of the list's top space still on screen plus the overlap height, floored at 0; e.g.
     * top space 200, first visible scroll Y 150 and overlap 0 give 50.
     */
    private int getVisibleTopSpace(ExtendedScrollable scroller) {
        int firstVisibleScrollY =  scroller.getFirstVisibleScrollY();
        // -99999 marks an unknown scroll position
        if (firstVisibleScrollY != -99999) {
            int visibleTopSpace = scroller.getTopSpace() - firstVisibleScrollY;
            return Math.max(0, getOverlapHeight() + visibleTopSpace);
        }
        return 0;
    }

    private void invokeBottomChanged(int bottom) {
        // Walks backwards so removing a cleared reference does not shift entries not yet visited.
        for (int i = mBottomChangedListeners.size() - 1; i >= 0; --i) {
            OnBottomChangedListener listener = mBottomChangedListeners.get(i).get();
            if (listener == null) {
                mBottomChangedListeners.remove(i);
                continue;
            }
            listener.onBottomChanged(bottom);
        }
    }

    private boolean isCurrentAnimation(Animation anim) {
        View view = getAnimationView();
        if (view == null) return false;
        return anim == view.getAnimation();
    }

    private void startAnimation(Animation anim) {
        View view = getAnimationView();
        if (view == null) return;
        view.startAnimation(anim);
    }

    public ToolbarScrollTopAttachable addBottomChangedListener(OnBottomChangedListener listener) {
        // Same backward walk as invokeBottomChanged; it prunes cleared entries and returns early
        // if this listener is already registered, so no duplicates are added.
        for (int i = mBottomChangedListeners.size() - 1; i >= 0; --i) {
            OnBottomChangedListener l = mBottomChangedListeners.get(i).get();
            if (l == null) {
                mBottomChangedListeners.remove(i);
                continue;
            }
            if (l == listener) return this;
        }
        final OnBottomChangedListener newListener = listener;
        mBottomChangedListeners.add(new WeakReference<>(listener));
        if (mAttachableView != null) {
            // The first value is posted so it arrives after layout gives the header its real
            // height; the Runnable holds the listener strongly until it runs.
            mAttachableView.post(new Runnable() {
                @Override
                public void run() {
                    newListener.onBottomChanged(mAttachableView.getHeight() +
                            ViewUtils.getTopMargin(mAttachableView));
                }
            });
        }
        return this;
    }

    /**
     * Animates over 150 ms to the expanded state: toolbar offset to 0, header top to the action
     * bar inset for MOVING or 0 otherwise, and the fixed and moving views to that value plus their
     * saved margins.
     */
    @Override
    public void expand(final Runnable onAnimationEnd) {
        final int toolbarTop = mActivity.getToolbarTopMargin();
        final int viewTop = mAttachableView != null ?
                ViewUtils.getTopMargin(mAttachableView) : 0;
        final int fixedTop = mFixedView != null ?
                ViewUtils.getTopMargin(mFixedView) : 0;
        final int movingTop = mMovingView != null ?
                ViewUtils.getTopMargin(mMovingView) : 0;
        int barrier = mToolbarStyle == ToolbarStyle.MOVING ? mActivity.getActionBarInset() : 0;
        final int vTop = mAttachableView != null ? barrier : 0;
        final int fTop = mFixedView != null ? barrier + mFixedTopMargin : 0;
        final int mTop = mMovingView != null ? barrier + mMovingTopMargin : 0;

        Animation ani = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Stops writing once this animation is no longer the view's current one, as after
                // moveBy clears it or another animation replaces it, so the newer source of
                // positions wins.
                if (!isCurrentAnimation(this)) return;

                // An offset already at 0 is the target, so the activity is left alone; each view
                // below is likewise written only when its start and target differ.
                if (toolbarTop != 0) {
                    int top = UserParser.lerpInt(toolbarTop, 0, interpolatedTime);
                    mActivity.applyScrollOffset(top);
                }
                if (viewTop != vTop) {
                    int top = UserParser.lerpInt(viewTop, vTop, interpolatedTime);
                    ViewUtils.setTopMargin(mAttachableView, top);
                    invokeBottomChanged(mAttachableView.getHeight() + top);
                }
                if (fixedTop != fTop) {
                    int top = UserParser.lerpInt(fixedTop, fTop, interpolatedTime);
                    ViewUtils.setTopMargin(mFixedView, top);
                }
                if (movingTop != mTop) {
                    int top = UserParser.lerpInt(movingTop, mTop, interpolatedTime);
                    ViewUtils.setTopMargin(mMovingView, top);
                }
            }

            @Override
            public boolean willChangeBounds() { return true; }
        };
        // The callback is optional; without it no listener is attached.
        if (onAnimationEnd != null) {
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    onAnimationEnd.run();
                }
            });
        }
        ani.setDuration(150);
        ani.setInterpolator(new AccelerateInterpolator());
        startAnimation(ani);
    }

    /**
     * Animates over 300 ms to the folded state, where only the minimum visible height of the
     * header shows below the toolbar's bottom, and notifies the scroller after each frame's
     * margins are written.
     */
    @Override
    public void fold(final ExtendedScrollable scroller) {
        final int toolbarTop = mActivity.getToolbarTopMargin();
        final int viewTop = mAttachableView != null ?
                ViewUtils.getTopMargin(mAttachableView) : 0;
        final int fixedTop = mFixedView != null ?
                ViewUtils.getTopMargin(mFixedView) : 0;
        final int movingTop = mMovingView != null ?
                ViewUtils.getTopMargin(mMovingView) : 0;

        // Translucent keeps the toolbar where it is; MOVING keeps it when overlapped and otherwise
        // hides it by the action bar inset; FIXED pins it at 0.
        int toolbarStart;
        if (mToolbarStyle == ToolbarStyle.TRANSLUCENT) {
            toolbarStart = toolbarTop;
        } else if (mToolbarStyle == ToolbarStyle.MOVING) {
            toolbarStart = mOverlappedMoving ? toolbarTop : -mActivity.getActionBarInset();
        } else {
            toolbarStart = 0;
        }
        // For styles other than FIXED, this is the toolbar's bottom edge including the status bar
        // at its end offset; e.g. offset -56, inset 56 and status bar 24 give 24.
        int barrier = 0;
        if (mToolbarStyle != ToolbarStyle.FIXED) {
            barrier = toolbarStart + mActivity.getActionBarInset() +
                    mActivity.getStatusBarHeight();
        }
        final int toolbarEnd = toolbarStart;
        // Places the header so its bottom sits minVisibleHeight below the barrier; e.g. barrier
        // 80, measured height 200 and minimum 40 give -80, bottom at 120.
        final int vTop = mAttachableView != null ? barrier - mAttachableView.getMeasuredHeight() +
                getMinVisibleHeight(): 0;
        final int fTop = mFixedView != null ? barrier + mFixedTopMargin : 0;
        final int mTop = mMovingView != null ? barrier + mMovingTopMargin : 0;

        Animation ani = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                if (!isCurrentAnimation(this)) return;

                if (toolbarTop != toolbarEnd) {
                    int top = UserParser.lerpInt(toolbarTop, toolbarEnd, interpolatedTime);
                    mActivity.applyScrollOffset(top);
                }

                if (viewTop != vTop) {
                    int top = UserParser.lerpInt(viewTop, vTop, interpolatedTime);
                    ViewUtils.setTopMargin(mAttachableView, top);
                    invokeBottomChanged(mAttachableView.getHeight() + top);
                }
                if (fixedTop != fTop) {
                    int top = UserParser.lerpInt(fixedTop, fTop, interpolatedTime);
                    ViewUtils.setTopMargin(mFixedView, top);
                }
                if (movingTop != mTop) {
                    int top = UserParser.lerpInt(movingTop, mTop, interpolatedTime);
                    ViewUtils.setTopMargin(mMovingView, top);
                }

                scroller.scrollForTopAttachable();
            }

            @Override
            public boolean willChangeBounds() { return true; }
        };

        ani.setDuration(300);
        ani.setInterpolator(new AccelerateInterpolator());
        startAnimation(ani);
    }

    public View getAttachableView() { return mAttachableView; }

    /**
     * For MOVING, the toolbar inset counts as content, plus the header unless it is GONE; other
     * styles report only the header's measured height, or 0 without a header.
     */
    @Override
    public int getContentHeight() {
        if (mToolbarStyle == ToolbarStyle.MOVING) {
            int contentHeight = mActivity.getActionBarInset();
            if (mAttachableView != null && mAttachableView.getVisibility() != View.GONE) {
                contentHeight += mAttachableView.getMeasuredHeight();
            }
            return contentHeight;
        } else if (mAttachableView != null) {
            return mAttachableView.getMeasuredHeight();
        }
        return 0;
    }

    @Override
    public int getMinVisibleHeight() {
        // Resolved lazily because the view may not be measured yet: while its height is 0 or less,
        // 0 is returned and the -1 marker stays, so a later call tries again.
        if (mMinVisibleView != null && mMinVisibleHeight < 0) {
            int h = mMinVisibleView.getMeasuredHeight();
            if (h <= 0) return 0;
            mMinVisibleHeight = h;
        }
        return mMinVisibleHeight;
    }

    @Override
    public int getOverlapHeight() { return mOverlapHeight; }

    /**
     * Bottom of whatever sits at the top: the header's top plus its height, or, with no visible
     * header, the toolbar offset plus its inset.
     */
    @Override
    public int getVisibleHeight() {
        int height = 0;
        int top = 0;
        if (mAttachableView != null && mAttachableView.getVisibility() != View.GONE) {
            height = mAttachableView.getMeasuredHeight();
            top = ViewUtils.getTopMargin(mAttachableView);
        } else {
            height = mActivity.getActionBarInset();
            top = mActivity.getToolbarTopMargin();
        }
        return top + height;
    }

    /**
     * Applies one scroll step dy, where positive moves the header down, to the header, toolbar,
     * fixed and moving views, then updates the translucent toolbar's alpha.
     */
    @Override
    public void moveBy(ExtendedScrollable scroller, int dy) {
        if (mAttachedFragment != null) {
            Fragment fragment = mAttachedFragment.get();
            if (fragment != null && mActivity instanceof TabHomeActivity) {
                Fragment topFragment = TabHomeActivity.findTopFragment((TabHomeActivity) mActivity);
                if (topFragment != null && fragment != topFragment) return;
            }
        }
        // Stops any running fold, expand or snap animation so it does not overwrite this step's
        // margins on later frames.
        clearAnimation();

        final int statusInset = mActivity.getStatusBarHeight();
        final int actionBarInset = mActivity.getActionBarInset();
        final int attacheableViewHeight = (mAttachableView != null) ?
                mAttachableView.getMeasuredHeight() : 0;
        final int minVisibleHeight = getMinVisibleHeight();
        int attacheableViewTop =
                (mAttachableView != null) ? ViewUtils.getTopMargin(mAttachableView) : 0;
        // Zero when the toolbar moves or is fixed; otherwise the header folds to just under a
        // toolbar that stays put.
        final int expectedBottomY = (mToolbarMoving || mToolbarStyle == ToolbarStyle.FIXED) ?
                0 : actionBarInset;
        // Lowest top the header may reach, leaving minVisibleHeight showing; e.g. height 200,
        // minimum 40 and expectedBottomY 0 give -160. expectedBottomY2 is the highest: just under
        // the toolbar for MOVING, 0 otherwise.
        int expectedTopY = -attacheableViewHeight + minVisibleHeight + expectedBottomY;
        final int expectedBottomY2 = (mToolbarStyle == ToolbarStyle.MOVING) ? actionBarInset : 0;

        int maxTop;
        // The cap is the lower on screen of the current top and the folded position, shifted down
        // one inset when overlapped, so the header comes no further down than that.
        if (dy > 0 && mSlideDownOnlyOnTop &&
                (scroller.getFirstVisibleRow() != 0 || scroller.getFirstVisibleRowTop() < 0)) {
            // not at the top: don't slide further down
            maxTop = Math.max(expectedTopY + (mOverlappedMoving ? actionBarInset : 0), attacheableViewTop);
        } else {
            maxTop = expectedBottomY2;
        }
        // Clamps the moved top into range; e.g. top -100, dy -80, expectedTopY -160 and maxTop 56
        // give -160.
        int nextTop = Math.min(Math.max(attacheableViewTop + dy, expectedTopY), maxTop);

        // Despite its name this holds the new toolbar offset; the overlapped branch clamps it
        // between -actionBarInset (hidden) and 0 (shown).
        int toolbarHeight = -actionBarInset;
        int toolbarTop = mActivity.getToolbarTopMargin();
        if (!mToolbarMoving) toolbarHeight = toolbarTop;
        else if (mOverlappedMoving) {
            if (dy > 0) {
                if (mSlideDownOnlyOnTop &&
                        (scroller.getFirstVisibleRow() != 0 ||
                                scroller.getFirstVisibleRowTop() < 0)) {
                    // Away from the list top, the toolbar comes down only as far as the header
                    // actually moved.
                    toolbarHeight = Math.min(0, (nextTop - attacheableViewTop) + toolbarTop);
                } else {
                    toolbarHeight = Math.min(0, dy + toolbarTop);
                }
            } else {
                // Upward or zero step. With a barrier view, its bottom after the step, clamped
                // between the status bar and its height, is compared with the toolbar's bottom;
                // once the barrier is at or above it, the toolbar scrolls with dy, otherwise it
                // stays.
                boolean autoScroll = false;
                if (mToolbarBarrierView != null) {
                    int height =  mToolbarBarrierView.getHeight();
                    int barrier = Math.min(Math.max(nextTop + height, statusInset), height);
                    if (dy > 0 || barrier <= toolbarTop + statusInset + actionBarInset) autoScroll = true;
                    else toolbarHeight = Math.min(0, toolbarTop);
                } else if (nextTop >= expectedTopY + actionBarInset) {
                    toolbarHeight = Math.min(0, toolbarTop);
                } else if (attacheableViewTop >= expectedTopY + actionBarInset) {
                    toolbarHeight = Math.min(0, toolbarTop - ((expectedTopY + actionBarInset) - nextTop));
                } else autoScroll = true;

                if (autoScroll) {
                    toolbarHeight = Math.min(0, dy + toolbarTop);
                }
            }
            toolbarHeight = Math.max(-actionBarInset, toolbarHeight);
        } else {
            // Not overlapped: the toolbar's bottom is tied to the header's new top.
            toolbarHeight = nextTop - actionBarInset;
        }

        // Written only on change to avoid needless offset updates.
        if (toolbarHeight != toolbarTop) mActivity.applyScrollOffset(toolbarHeight);

        if (mAttachableView != null && nextTop != attacheableViewTop) {
            ViewUtils.setTopMargin(mAttachableView, nextTop);
            invokeBottomChanged(mAttachableView.getHeight() + nextTop);
        }

        // Keeps the fixed view its saved margin below the toolbar's new bottom; with the FIXED
        // style only the saved margin is used.
        if (mFixedView != null) {
            int fixedTop = ViewUtils.getTopMargin(mFixedView);
            int y = (mToolbarStyle != ToolbarStyle.FIXED) ?
                    toolbarHeight + actionBarInset : 0;
            if (fixedTop != mFixedTopMargin + y) {
                ViewUtils.setTopMargin(mFixedView, mFixedTopMargin + y);
            }
        }

        // While the first row is visible the moving view tracks it: top space minus the row's
        // scroll plus its saved margin, clamped between leaving 1 pixel on screen and the header's
        // bottom less the overlap; e.g. top space 300, scroll 120 and margin 8 give 188, capped at
        // 150 if that is the visible height. Otherwise it is parked with 1 pixel showing.
        if (mMovingView != null) {
            int movingTop = ViewUtils.getTopMargin(mMovingView);
            int nextMovingTop = 0;
            if (scroller.getFirstVisibleRow() == 0) {
                final int minMovingTop = -mMovingView.getHeight() + 1;
                final int maxMovingTop = getVisibleHeight() - getOverlapHeight();
                final int rowPlus = -scroller.getFirstVisibleRowScrollY();
                final int topSpace = scroller.getTopSpace();
                nextMovingTop = Math.max(minMovingTop, Math.min(maxMovingTop, topSpace + rowPlus + mMovingTopMargin));
            } else {
                nextMovingTop = -mMovingView.getHeight() + 1;
            }
            if (movingTop != nextMovingTop) {
                ViewUtils.setTopMargin(mMovingView, nextMovingTop);
            }
        }

        // Only for a translucent, overlapped, moving toolbar. b1 and b2 are the barrier's bottom
        // before and after the step.
        if (mUpdateToolbarBgEnabled && mToolbarMoving && mOverlappedMoving &&
                mToolbarStyle == ToolbarStyle.TRANSLUCENT) {
            int barrier = mToolbarBarrierView == null ? 0 : mToolbarBarrierView.getHeight();
            int b1 = attacheableViewTop + barrier;
            int b2 = nextTop + barrier;

            // isOverlappedRegion: after the step the barrier's bottom lies above the toolbar's
            // bottom. isAbsoluteTop: this step moved it from below the status bar to at or above
            // it.
            boolean isOverlappedRegion = b2 < statusInset + toolbarHeight + actionBarInset;
            boolean isAbsoluteTop = b1 > statusInset && b2 <= statusInset;
            // Toolbar starting to hide from fully shown calls animateToolbarAlpha(true); outside
            // the overlapped region, the toolbar becoming fully shown or the barrier crossing down
            // past the toolbar's bottom calls fadeOutToolbar; reaching the top stops any toolbar
            // animation and sets alpha 255.
            if (toolbarTop == 0 && toolbarHeight < 0) {
                mActivity.animateToolbarAlpha(true);
            } else if (!isOverlappedRegion && ((toolbarTop < 0 && toolbarHeight == 0) ||
                    (b1 < statusInset + actionBarInset  && b2 >= statusInset + actionBarInset))) {
                mActivity.fadeOutToolbar();
            } else if (isAbsoluteTop) {
                View v = mActivity.toolbarContainer != null ?
                        mActivity.toolbarContainer : mActivity.getToolbar();
                if (v != null) v.clearAnimation();
                mActivity.setToolbarAlpha(255, true);
            }
        }
    }

    /**
     * Snaps the toolbar and header to whichever of shown or hidden is nearer, animating 150 ms on
     * the header itself, so the header must be non-null.
     */
    public void movingOverlappedReposition(ExtendedScrollable scroller) {
        mAttachableView.clearAnimation();
        int actionBarInset = mActivity.getActionBarInset();
        int height = mAttachableView.getMeasuredHeight();
        int minVisibleHeight = getMinVisibleHeight();
        int toolbarTop = mActivity.getToolbarTopMargin();
        int top = ViewUtils.getTopMargin(mAttachableView);
        int fixedTop = mFixedView != null ? ViewUtils.getTopMargin(mFixedView) : 0;
        int offset = -toolbarTop;
        // Nothing to do when the header sits right under a fully shown toolbar.
        if (actionBarInset - top == 0 && offset == 0) return;

        // Computed once before animating; the scroller is notified on each frame only when some
        // top space was on screen.
        int rowTopSpace = getVisibleTopSpace(scroller);

        // The toolbar counts as shown when less than half its inset is hidden, e.g. with inset 56,
        // offset 20 is shown and 30 is not; the header counts as shown only if the toolbar is and
        // less than half its height is above the inset line.
        boolean toolbarMostlyShown = (offset < actionBarInset / 2);
        boolean viewMostlyShown = toolbarMostlyShown && (actionBarInset - top < height / 2);
        final int toolbarEnd = toolbarMostlyShown ? 0 : -actionBarInset;
        // Header target: under the toolbar, or folded with minVisibleHeight below the inset line,
        // shifted up one inset when the toolbar hides; e.g. inset 56, height 200, minimum 40,
        // toolbar hidden give -160.
        final int ytop = (toolbarMostlyShown ? 0 : -actionBarInset) + (viewMostlyShown ? actionBarInset : actionBarInset - height + minVisibleHeight);
        final int tTop = (mFixedView != null) ? (mToolbarStyle == ToolbarStyle.MOVING ? toolbarEnd + actionBarInset : 0) + mFixedTopMargin : 0;
        Animation ani = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Checks the header's own animation because this one is started on the header
                // rather than through startAnimation.
                if (this != mAttachableView.getAnimation()) return;

                if (toolbarTop != toolbarEnd) {
                    int top = UserParser.lerpInt(toolbarTop, toolbarEnd, interpolatedTime);
                    mActivity.applyScrollOffset(top);
                }
                if (top != ytop) {
                    int top1 = UserParser.lerpInt(top, ytop, interpolatedTime);
                    ViewUtils.setTopMargin(mAttachableView, top1);
                    invokeBottomChanged(mAttachableView.getHeight() + top1);
                }
                if (fixedTop != tTop) {
                    int top2 = UserParser.lerpInt(fixedTop, tTop, interpolatedTime);
                    ViewUtils.setTopMargin(mFixedView, top2);
                }
                if (rowTopSpace > 0) scroller.scrollForTopAttachable();
            }

            @Override
            public boolean willChangeBounds() { return true; }
        };
        ani.setDuration(150);
        ani.setInterpolator(new AccelerateInterpolator());
        mAttachableView.startAnimation(ani);
    }

    /**
     * The first effective call jumps everything to the resting layout without animation; later
     * calls do nothing unless reposition is enabled, then snap an overlapped MOVING toolbar and
     * realign the moving view.
     */
    @Override
    public void reposition(ExtendedScrollable scroller, boolean animated) {
        if (mNeedToOriginalPosition) {
            // Returns before clearing the flag, so the reset is retried on the next call until the
            // action bar inset is nonzero.
            if (mActivity.getActionBarInset() == 0) return;

            mActivity.applyScrollOffset(0);

            int top = mToolbarStyle == ToolbarStyle.MOVING ? mActivity.getActionBarInset() : 0;
            ViewUtils.setTopMargin(mAttachableView, top);
            invokeBottomChanged(mAttachableView.getHeight() + top);

            if (mFixedView != null) {
                ViewUtils.setTopMargin(mFixedView, mFixedTopMargin + top);
            }

            if (mMovingView != null) {
                ViewUtils.setTopMargin(mMovingView, mMovingTopMargin + scroller.getTopSpace());
            }

            mNeedToOriginalPosition = false;
            return;
        }

        if (!mRepositionEnabled) return;

        if (mToolbarStyle == ToolbarStyle.MOVING && mOverlappedMoving) {
            movingOverlappedReposition(scroller);
        }
        // Same clamped target as in moveBy; when animated it slides there over 150 ms with
        // deceleration.
        if (mMovingView != null) {
            int movingTop = ViewUtils.getTopMargin(mMovingView);
            int nextMovingTop = 0;
            if (scroller.getFirstVisibleRow() == 0) {
                final int minMovingTop = -mMovingView.getHeight() + 1;
                final int maxMovingTop = getVisibleHeight() - getOverlapHeight();
                final int rowPlus = -scroller.getFirstVisibleRowScrollY();
                final int topSpace = scroller.getTopSpace();
                nextMovingTop = Math.max(minMovingTop, Math.min(maxMovingTop, topSpace + rowPlus + mMovingTopMargin));
            } else {
                nextMovingTop = -mMovingView.getHeight() + 1;
            }
            if (movingTop != nextMovingTop) {
                if (animated) {
                    UserParser.slideMarginAnimation(mMovingView, nextMovingTop, new DecelerateInterpolator(), 150, null);
                } else ViewUtils.setTopMargin(mMovingView, nextMovingTop);
            }
        }
    }

    public void setAttachedFragment(WeakReference<Fragment> fragment) {
        mAttachedFragment = fragment;
    }

    /**
     * Saves the view's current top margin as its offset under the toolbar; the layout params must
     * be MarginLayoutParams or the cast throws.
     */
    public ToolbarScrollTopAttachable setFixedView(View fixedView) {
        mFixedView = fixedView;
        if (fixedView != null) {
            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) fixedView.getLayoutParams();
            mFixedTopMargin = lp.topMargin;
        }
        return this;
    }

    public ToolbarScrollTopAttachable setMinVisibleHeight(int minVisibleHeight) {
        mMinVisibleHeight = minVisibleHeight;
        return this;
    }

    public ToolbarScrollTopAttachable setMinVisibleView(View view) {
        mMinVisibleView = view;
        // -1 makes getMinVisibleHeight read the height from this view once it is measured.
        mMinVisibleHeight = -1;
        return this;
    }

    public ToolbarScrollTopAttachable setMovingView(View movingView) {
        mMovingView = movingView;
        if (movingView != null) {
            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) movingView.getLayoutParams();
            mMovingTopMargin = lp.topMargin;
        }
        return this;
    }

    @Override
    public void setOnSizeChangeListener(SizeChangeObservable.Listener listener) {
        // Forwarded only when the header itself is observable; otherwise the listener is not
        // stored.
        if (mAttachableView instanceof SizeChangeObservable) {
            ((SizeChangeObservable) mAttachableView).setOnSizeChangeListener(listener);
        }
    }

    public ToolbarScrollTopAttachable setOverlappedMoving(boolean moving) {
        // The FIXED style forces false, matching the constructor's rule.
        mOverlappedMoving = (mToolbarStyle == ToolbarStyle.FIXED) ? false : moving;
        return this;
    }

    /**
     * Sets mOverlapHeight, used by getVisibleTopSpace and the moving view's upper bound.
     */
    public ToolbarScrollTopAttachable setOverlayHeight(int height) {
        mOverlapHeight = height;
        return this;
    }

    public ToolbarScrollTopAttachable setRepositionEnabled(boolean enabled) {
        mRepositionEnabled = enabled;
        return this;
    }

    public ToolbarScrollTopAttachable setSlideDownOnlyOnTop(boolean slide) {
        mSlideDownOnlyOnTop = slide;
        return this;
    }

    public ToolbarScrollTopAttachable setToolbarBarrierView(ExtendedScrollEffector.VerticalParallaxable view) {
        mToolbarBarrierView = view;
        return this;
    }

    public ToolbarScrollTopAttachable setToolbarMoving(boolean moving) {
        // The FIXED style forces false whatever is passed.
        mToolbarMoving = (mToolbarStyle == ToolbarStyle.FIXED) ? false : moving;
        return this;
    }

    public ToolbarScrollTopAttachable setUpdateToolbarBgEnabled(boolean enabled) {
        mUpdateToolbarBgEnabled = enabled;
        return this;
    }
}
