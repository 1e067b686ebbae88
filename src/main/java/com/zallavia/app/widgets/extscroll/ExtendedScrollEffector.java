/*
 * Turns the scroll and top-edge drag events of an ExtendedScrollable into visual effects, each
 * optional. The effects are a half-speed parallax shift, a bouncing view resized through a
 * ScrollBouncer, a floating action button that hides and shows, and a toolbar title that mirrors,
 * moves and fades with a title view in the content. Setters store each piece, push it into the
 * current scrollable where relevant, and return this for chaining. setScrollable registers this
 * object as the scrollable's listener, so every onScroll runs update(). update() derives an offset
 * and a cached movement range, then drives the SplitTitleManager and the parallax view. Events are
 * also forwarded to an optional outer OnExtendedScrollListener.
 */
package com.zallavia.app.widgets.extscroll;

import app.ui.util.ViewUtils;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.FloatingActionButton;

/**
 * Utility for adding effects to ExtendedScrollable, any of them can be null
 *
 */
public class ExtendedScrollEffector implements
    OnExtendedScrollListener, OnTopEdgeDragListener {

    /**
     * The minimal contract update() needs from a parallax target: the height caps the shift, GONE
     * visibility makes the movement range 0, and setTranslateY receives half of the capped offset.
     */
    public interface VerticalParallaxable {
        int getHeight();
        int getTranslateY();
        int getVisibility();
        void setTranslateY(int ty);
    }

    /**
     * Copies the text of a title view in the content into a title view on the toolbar, and keeps
     * it in sync as a TextWatcher. It is an inner class because it reads the outer mToolbar,
     * mActivity, mRoot, mUpdateToolbarEnabled and mSplitTitleMove, so those must be set before it
     * is built.
     */
    public class SplitTitleManager implements TextWatcher {

        /**
         * The toolbar copy of the title, found or created by the constructor.
         */
        public FancyTextView mTitleViewOnToolbar;
        /**
         * The watched source view; may be null, and every text copy checks for that.
         */
        public TextView mTitleViewMoving;


        /**
         * Reuses a container already added to the toolbar under the container id, so later
         * managers for the same toolbar share one title view instead of stacking new ones.
         * Otherwise it builds a container holding a single-line, end-ellipsized text view and adds
         * it at the toolbar's left, vertically centred.
         */
        public SplitTitleManager(){
            FrameLayout titleContainer = (FrameLayout) mToolbar.findViewById(R.id.toolbar_extended_title_container);
            if (titleContainer == null) {
                // init
                Resources res = mActivity.getResources();
                titleContainer = new FrameLayout(mActivity);

                FancyTextView txt = new FancyTextView(mActivity);
                txt.setId(R.id.toolbar_extended_title);

                txt.setTextColor(res.getColor(2131099677));

                // COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns pixels;
                // any other unit would scale the size a second time.
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(2131165795));
                txt.setMediumFont();
                txt.setSingleLine(true);
                txt.setEllipsize(TextUtils.TruncateAt.END);

                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                flp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                titleContainer.addView(txt, flp);

                titleContainer.setId(R.id.toolbar_extended_title_container);
                Toolbar.LayoutParams tlp = new Toolbar.LayoutParams(
                        Toolbar.LayoutParams.WRAP_CONTENT,
                        Toolbar.LayoutParams.MATCH_PARENT);
                tlp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

                mToolbar.addView(titleContainer, tlp);
            }
            // toolbarAlpha is divided by 255 to give View alpha in 0..1, e.g. 128 gives about
            // 0.50, so the new title matches the toolbar's current fade.
            titleContainer.setAlpha((float)mActivity.toolbarAlpha / 255.0f);
            mTitleViewOnToolbar = titleContainer.findViewById(R.id.toolbar_extended_title);
        }

        public int getRelativeTop() {
            return ViewUtils.getTopRelativeTo(mRoot, mTitleViewMoving);
        }

        /**
         * Removes the watcher from the previous view first, so edits there stop reaching the
         * toolbar. When the title is allowed to move, the toolbar copy starts GONE until
         * setOffsetY shows it. The text is copied at once rather than waiting for the first edit.
         */
        public void setTextView(TextView textViewMoving) {

            // setup
            if (mTitleViewMoving != null) {
                mTitleViewMoving.removeTextChangedListener(this);
            }
            mTitleViewMoving = textViewMoving;
            if (textViewMoving != null) {
                textViewMoving.addTextChangedListener(this);
            }
            mTitleViewOnToolbar.setVisibility(mSplitTitleMove ? View.GONE : View.VISIBLE);

            if (mUpdateToolbarEnabled && mTitleViewMoving != null) {
                mTitleViewOnToolbar.setText(mTitleViewMoving.getText());
            }
        }

        /**
         * Positions the toolbar title from the moving title's offset and fades it. It does nothing
         * while toolbar updates are disabled, and only makes the view visible when moving is off.
         */
        public void setOffsetY(int offsetY) {
            if (!mUpdateToolbarEnabled) {
                return;
            }
            mTitleViewOnToolbar.setVisibility(View.VISIBLE);
            if (!mSplitTitleMove) {
                return;
            }

            final int statusBarHeight = mActivity.getStatusBarHeight();
            final int toolbarHeight = mToolbar.getHeight();
            final int titleViewHeight = mTitleViewOnToolbar.getHeight();
            // Largest allowed top margin: half of toolbar plus title height, plus 10 px. For
            // example, toolbar 56 and title 20 give 38 + 10 = 48.
            final int fullToolbarTopMargin = (toolbarHeight + titleViewHeight)/2 + 10;
            final int topMargin = mActivity.getToolbarTopMargin();

            // Example with status bar 24, top margin 0, toolbar 56 and title 20: offsetY 0 gives
            // -24 + 56 - 18 = 14, and offsetY 100 gives 114, which is clamped to 48 below.
            int newTopMargin = (offsetY - statusBarHeight) - topMargin + toolbarHeight
                    + (titleViewHeight - toolbarHeight)/2;

            if (newTopMargin < 0) {
                newTopMargin = 0;
            }
            if (newTopMargin > fullToolbarTopMargin) {
                newTopMargin = fullToolbarTopMargin;
            }

            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mTitleViewOnToolbar.getLayoutParams();
            // Returns early when the margin is unchanged, so repeated scroll events with the same
            // offset skip setLayoutParams and the alpha update.
            if (newTopMargin == flp.topMargin) {
                return;
            }

            flp.topMargin = newTopMargin;
            mTitleViewOnToolbar.setLayoutParams(flp);

            // adjust alpha
            float factor = (float)(fullToolbarTopMargin - newTopMargin) / (float)fullToolbarTopMargin;
            factor = Math.max(0.2f, factor);
            mTitleViewOnToolbar.setAlpha(factor);
        }

        /**
         * Uses INVISIBLE rather than GONE, so the hidden title keeps its place in the toolbar's
         * layout.
         */
        public void setVisible(boolean enabled) {
            if (!mUpdateToolbarEnabled) {
                return;
            }
            mTitleViewOnToolbar.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        /**
         * Copies the moving text on every edit. It does not consult useAltTitleText; only update()
         * shows the alternate text.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            if (mUpdateToolbarEnabled &&  mTitleViewMoving != null) {
                mTitleViewOnToolbar.setText(mTitleViewMoving.getText());
            }
        }

        /**
         * Like afterTextChanged, but shows altTitleText instead when useAltTitleText is set;
         * reached through updateSplitTitle().
         */
        public void update() {
            if (mUpdateToolbarEnabled &&  mTitleViewMoving != null) {
                mTitleViewOnToolbar.setText(useAltTitleText ? altTitleText : mTitleViewMoving.getText());
            }
        }
    }

    // extra properties

    public Boolean useAltTitleText = false;
    /**
     * Shown in place of the moving title's text only when useAltTitleText is true, and only on the
     * next update().
     */
    public String altTitleText;

    /**
     * Only stores the text; call setUseAltTitleText or updateSplitTitle for it to appear.
     */
    public void setAltTitleText(String altTitle) {
        this.altTitleText = altTitle;
    }

    /**
     * Refreshes the title at once. The value must not be null, because SplitTitleManager.update()
     * unboxes it in a conditional.
     */
    public void setUseAltTitleText(Boolean useAlt) {
        this.useAltTitleText = useAlt;
        updateSplitTitle();
    }

    /**
     * Passed on to the scrollable. When it is a ToolbarScrollTopAttachable, it also receives the
     * parallax barrier view and the combined toolbar-background flag.
     */
    public ScrollTopAttachable mTopAttachable;

    public ScrollBouncer mBouncer;

    public ExtendedScrollable mScrollable;
    public VerticalParallaxable mParallaxView;
    public View mBouncerView;
    public FloatingActionButton mFloatingActionBtn;
    public OnExtendedScrollListener mScrollListener;
    public FancyActivity mActivity;
    public Toolbar mToolbar;
    /**
     * Starts at -1. update() recomputes it while it is zero or negative and stores only
     * non-negative results, so a positive range stays fixed once found.
     */
    public int mMaxMove;
    public boolean mSplitTitleMove;
    public ToolbarStyle mToolbarStyle;
    public View mRoot;
    public boolean mUpdateToolbarEnabled;
    public boolean mUpdateToolbarBgEnabled;
    public SplitTitleManager mSplitTitleManager;
    public SwipeToActionAdapter mSwipeAdapter;

    /**
     * Same as the two-argument constructor, then registers this effector on the scrollable at
     * once.
     */
    public ExtendedScrollEffector(FancyActivity activity, View hostLayout,
            ExtendedScrollable scrollable) {
        this(activity, hostLayout);
        setScrollable(scrollable);
    }

    /**
     * Reads the toolbar and its style from the activity once. Both toolbar update flags start
     * enabled.
     */
    public ExtendedScrollEffector(FancyActivity activity, View hostLayout) {
        mActivity = activity;
        mRoot = hostLayout;

        mToolbar = activity.getToolbar();
        mToolbarStyle = ToolbarStyle.getStyle(activity);
        mMaxMove = -1;
        mUpdateToolbarEnabled = true;
        mUpdateToolbarBgEnabled = true;
    }

    /**
     * Only a ToolbarScrollTopAttachable accepts the listener; with any other attachable, or none,
     * the call has no effect.
     */
    public void addBottomChangedListener(ToolbarScrollTopAttachable.OnBottomChangedListener l) {
        if (mTopAttachable instanceof ToolbarScrollTopAttachable) {
            ((ToolbarScrollTopAttachable) mTopAttachable).addBottomChangedListener(l);
        }
    }

    /**
     * Detaches the watcher and drops the manager. The toolbar title view stays in the toolbar, and
     * a later setSplitTitleView builds a manager that finds it again by id.
     */
    public void clearSplitTitleView() {
        if (mSplitTitleManager != null && mSplitTitleManager.mTitleViewMoving != null) {
            mSplitTitleManager.mTitleViewMoving.removeTextChangedListener(mSplitTitleManager);
        }
        mSplitTitleManager = null;
    }

    /**
     * 1.0, meaning unscaled, when no bouncer is set.
     */
    public float getBouncerCurrentScaleFactor() {
        return (mBouncer != null) ? mBouncer.getCurrentScaleFactor() : 1.0f;
    }

    /**
     * update() runs before the button and the outer listener react. A scrollY above 10 hides the
     * button, below -10 shows it, and anything in between leaves it as it is.
     */
    @Override
    public void onScroll(int scrollY, boolean userScroll, int scrollState) {
        update();

        if (mFloatingActionBtn != null) {
            if (scrollY > FLOAT_SCROLL_SENSTIVITY) {
                mFloatingActionBtn.hide();
            } else if (scrollY < -FLOAT_SCROLL_SENSTIVITY) {
                mFloatingActionBtn.show();
            }
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(scrollY, userScroll, scrollState);
        }
    }

    @Override
    public void onScrollStateChanged(int orgState, int newState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(orgState, newState);
        }
    }

    /**
     * The bouncer gets the edge pull before the outer listener.
     */
    @Override
    public void onScrollStoppedAtEdge(float pull) {
        if(mBouncer != null) {
            mBouncer.onScrollStoppedAtEdge(pull);
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStoppedAtEdge(pull);
        }
    }

    /**
     * Top-edge drag events go only to the bouncer; the outer listener never sees them.
     */
    @Override
    public void onTopEdgeDragFinished() {
        if(mBouncer != null) {
            mBouncer.onTopEdgeDragFinished();
        }
    }

    @Override
    public void onTopEdgeDragStarted() {
        if(mBouncer != null) {
            mBouncer.onTopEdgeDragStarted();
        }
    }

    @Override
    public void onTopEdgeDragging(float progress) {
        if(mBouncer != null) {
            mBouncer.onTopEdgeDragging(progress);
        }
    }

    @Override
    public void onTopEdgeScrolled(boolean forward) {
        if (mScrollListener != null) {
            mScrollListener.onTopEdgeScrolled(forward);
        }
    }

    @Override
    public void onTouchMovedDown() {
        if (mScrollListener != null) {
            mScrollListener.onTouchMovedDown();
        }
    }

    @Override
    public void onTouchMovedUp() {
        if (mScrollListener != null) {
            mScrollListener.onTouchMovedUp();
        }
    }

    public void resetBouncer() {
        if(mBouncer != null) {
            mBouncer.resetScaleFactor();
        }
    }

    public ExtendedScrollEffector setBouncer(ScrollBouncer bouncer) {
        this.mBouncer = bouncer;
        return this;
    }

    /**
     * Wraps the caller's adapter. The drag limit is always the scrollable's height, whatever the
     * caller's adapter reports, and after each scale the top attachable is repositioned to follow
     * the resized view. mScrollable must be set by the time the bouncer calls back.
     */
    public ExtendedScrollEffector setBouncerAdapter(final ScrollBouncer.ScrollBouncerAdapter adapter) {
        return setBouncer(new ScrollBouncer(new ScrollBouncer.ScrollBouncerAdapter() {
            @Override
            public float getMaxDragHeight() {
                return mScrollable.getHeight();
            }

            @Override
            public void scaleView(float factor) {
                adapter.scaleView(factor);
                mScrollable.repositionTopAttachable(false);
            }

            @Override
            public void startAnimation(Animation anim) {
                adapter.startAnimation(anim);
            }
        }));
    }

    /**
     * Takes the base height from the layout params. When that is 0 or a negative constant such as
     * WRAP_CONTENT or MATCH_PARENT, it measures the view with unspecified specs (a spec of 0 is
     * UNSPECIFIED with size 0) to get its natural height.
     */
    public ExtendedScrollEffector setBouncerView(final View bouncerView) {
        this.mBouncerView = bouncerView;

        int height = bouncerView.getLayoutParams().height;
        if (height <= 0) {
            bouncerView.measure(0,0);
            height = bouncerView.getMeasuredHeight();
        }
        final int baseHeight = height;

        return setBouncerAdapter(new ScrollBouncer.ScrollBouncerAdapter() {

            @Override
            public float getMaxDragHeight() {
                return mScrollable.getHeight();
            }

            @Override
            public void scaleView(float factor) {
                // views that are gone are not scaled
                if (mBouncerView != null && mBouncerView.getVisibility() != View.GONE) {
                    View view = mBouncerView;
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    // Scales from the fixed base height rather than the current height, so factors
                    // do not compound. For example, base 200 and factor 1.25 give 250; the int
                    // cast truncates fractions.
                    lp.height = (int) (baseHeight * factor);
                    view.setLayoutParams(lp);
                    mBouncerView.requestFocus();
                }
            }

            @Override
            public void startAnimation(Animation anim) {
                mBouncerView.startAnimation(anim);
            }

        });
    }

    public ExtendedScrollEffector setFloatingActionButton(FloatingActionButton float_button) {
        this.mFloatingActionBtn = float_button;
        return this;
    }

    public ExtendedScrollEffector setOnExtendedScrollListener(OnExtendedScrollListener scrollListener) {
        this.mScrollListener = scrollListener;
        return this;
    }

    /**
     * With a translucent toolbar, the parallax view becomes the attachable's barrier view.
     * setTopAttachable does the same check, so the two setters work in either order.
     */
    public ExtendedScrollEffector setParallaxView(VerticalParallaxable parallaxView) {
        mParallaxView = parallaxView;

        if (mToolbarStyle == ToolbarStyle.TRANSLUCENT) {
            if (mTopAttachable != null && mTopAttachable instanceof ToolbarScrollTopAttachable) {
                ((ToolbarScrollTopAttachable) mTopAttachable).setToolbarBarrierView(parallaxView);
            }
        }

        return this;
    }

    /**
     * Unhooks the old scrollable so it stops driving this effector, then installs the listeners,
     * top attachable and swipe adapter on the new one. The argument must not be null.
     */
    public ExtendedScrollEffector setScrollable(ExtendedScrollable scrollable) {

        // clear previous
        if (mScrollable != null) {
            mScrollable.setOnExtendedScrollListener(null);
            mScrollable.setOnTopEdgeDragListener(null);
            mScrollable.setTopAttachable(null);
            if (mSwipeAdapter != null) {
                mScrollable.setOnSwipeToActionAdapter(null, false);
            }
        }

        mScrollable = scrollable;

        // apply settings to new scrollable
        scrollable.setOnExtendedScrollListener(this);
        scrollable.setOnTopEdgeDragListener(this);
        scrollable.setTopAttachable(mTopAttachable);
        if (mSwipeAdapter != null) {
            mScrollable.setOnSwipeToActionAdapter(mSwipeAdapter, false);
        }

        return this;
    }

    /**
     * The manager is created once and reused. mSplitTitleMove is assigned before setTextView
     * because setTextView reads it to choose the toolbar title's initial visibility.
     */
    public ExtendedScrollEffector setSplitTitleView(
            TextView titleView, boolean allowTitleViewMove) {
        if (mSplitTitleManager == null) {
            mSplitTitleManager = new SplitTitleManager();
        }
        mSplitTitleMove = allowTitleViewMove;

        mSplitTitleManager.setTextView(titleView);

        return this;
    }

    /**
     * Stored so that setScrollable can reinstall it on a later scrollable.
     */
    public ExtendedScrollEffector setSwipeToActionAdapter(SwipeToActionAdapter adapter) {
        mSwipeAdapter = adapter;

        if (mScrollable != null) {
            mScrollable.setOnSwipeToActionAdapter(adapter, false);
        }
        return this;
    }

    /**
     * Stored, pushed to the current scrollable if there is one, and paired with an already-set
     * parallax view under a translucent toolbar.
     */
    public ExtendedScrollEffector setTopAttachable(ScrollTopAttachable attachable) {
        mTopAttachable = attachable;

        if (mScrollable != null) {
            mScrollable.setTopAttachable(attachable);
        }

        if (mToolbarStyle == ToolbarStyle.TRANSLUCENT) {
            if (mParallaxView != null && mTopAttachable instanceof ToolbarScrollTopAttachable) {
                ((ToolbarScrollTopAttachable) mTopAttachable).setToolbarBarrierView(mParallaxView);
            }
        }

        return this;
    }

    /**
     * The attachable receives the AND of both flags, so turning off either one stops background
     * updates; setUpdateToolbarEnabled applies the same rule.
     */
    public ExtendedScrollEffector setUpdateToolbarBgEnabled(boolean enabled) {
        mUpdateToolbarBgEnabled = enabled;
        if (mTopAttachable != null && mTopAttachable instanceof ToolbarScrollTopAttachable) {
            ((ToolbarScrollTopAttachable)mTopAttachable).setUpdateToolbarBgEnabled(
                    mUpdateToolbarEnabled && mUpdateToolbarBgEnabled);
        }
        return this;
    }

    public ExtendedScrollEffector setUpdateToolbarEnabled(boolean enabled) {
        mUpdateToolbarEnabled = enabled;
        if (mTopAttachable != null && mTopAttachable instanceof ToolbarScrollTopAttachable) {
            ((ToolbarScrollTopAttachable)mTopAttachable).setUpdateToolbarBgEnabled(
                    mUpdateToolbarEnabled && mUpdateToolbarBgEnabled);
        }
        return this;
    }

    public void updateSplitTitle() {
      if(mSplitTitleManager != null) {
        mSplitTitleManager.update();
      }
    }

    /**
     * Requires mScrollable to be set, since its first line reads it. It computes the scroll
     * offset, resolves the movement range, drives the split title, then shifts the parallax view.
     */
    public ExtendedScrollEffector update() {
        int scrollY = mScrollable.getFirstVisibleRowScrollY();

        // With the MOVING style, the top attachable's content height is subtracted: scrollY 300
        // with content 120 gives 180, and results below 0 clamp to 0.
        int offset = (mToolbarStyle == ToolbarStyle.MOVING && mTopAttachable != null)?
                mTopAttachable.getContentHeight() : 0;

        int offsetY = scrollY - offset;
        offsetY = Math.max(0, offsetY);

        int titleMoveRelativeTop = (mSplitTitleManager != null)?
                mSplitTitleManager.getRelativeTop() : 0;

        // True once the first visible row is past row 0.
        boolean scrolled = (mScrollable != null && mScrollable.getFirstVisibleRow() > 0);

        // The range comes from the first present source: parallax height, then the title's
        // relative top, then the bouncer view's height. A GONE parallax view gives 0, and a zero
        // height gives -99999, which marks no usable range. Negative results are not cached, so
        // the next call tries again.
        int maxMove = mMaxMove;
        if (maxMove <= 0) {
            boolean unavailable =
                (mParallaxView  != null && mParallaxView.getVisibility() == View.GONE);

            if (unavailable) {
                maxMove = 0;
            }
            else {
                if (mParallaxView != null) {
                     maxMove = mParallaxView.getHeight();
                     if (maxMove == 0) {
                         maxMove = -99999;
                     }
                }
                else if (mSplitTitleManager != null) {
                     maxMove = (titleMoveRelativeTop == -99999) ?
                        -99999 : titleMoveRelativeTop;
                     if (maxMove == 0) {
                         maxMove = -99999;
                     }
                }
                else if (mBouncerView != null) {
                    maxMove = mBouncerView.getHeight();
                    if (maxMove == 0) {
                        maxMove = -99999;
                    }
                }
                else {
                    maxMove = -99999;
                }
            }
            if (maxMove >= 0) {
                mMaxMove = maxMove;
            }
        }

        // offset for top view
        if (mTopAttachable != null) {
            // With a top attachable, the offset is replaced by its hidden part: content 120 with
            // 40 visible gives 80.
            offsetY = Math.max(0, mTopAttachable.getContentHeight() - mTopAttachable.getVisibleHeight());
        }

        if (mUpdateToolbarEnabled) {
            // Title effects run once the list is past its first row or a valid range is known.
            // Otherwise the toolbar title is hidden, and a translucent toolbar is set to alpha 0.
            if (scrolled || (maxMove >= 0 && maxMove != -99999)) {
                // fading titles
                if (mSplitTitleMove && mSplitTitleManager != null) {
                    int titleMove = titleMoveRelativeTop;
                    if (mToolbarStyle == ToolbarStyle.TRANSLUCENT) {
                        // With a translucent toolbar, the toolbar height is subtracted from the
                        // title's relative top before it becomes the offset.
                        titleMove -= mToolbar.getHeight();
                    }
                    mSplitTitleManager.setOffsetY(titleMove);
                    // show the title view on toolbar if scrolled down any at all
                    mSplitTitleManager.setVisible(scrollY > 0);
                }
            } else {
                if (mSplitTitleMove && mSplitTitleManager != null) {
                    mSplitTitleManager.setVisible(false);
                }
                if (mToolbarStyle == ToolbarStyle.TRANSLUCENT) {
                    mActivity.setToolbarAlpha(0, true);
                }
            }
        }

        // parallax up
        if (mParallaxView != null) {
            // The offset is capped at the view's height and halved, so the view moves at half
            // scroll speed. Height 300 and offset 500 give a shift of 150.
            offsetY = Math.min(mParallaxView.getHeight(), offsetY);
            mParallaxView.setTranslateY(offsetY / 2);
        }

        return this;
    }

    /**
     * Dead zone for the floating action button in onScroll.
     */
    private static final int FLOAT_SCROLL_SENSTIVITY = 10;

}
