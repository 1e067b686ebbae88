/*
 * Lets the user drag horizontally between the children of a ViewAnimator. The displayed child
 * follows the finger through its left margin, with the neighbouring child placed flush beside it,
 * and on release both are animated either onto the neighbour or back. While no drag is under way,
 * events reach the children normally until horizontal movement passes the touch slop; the children
 * then get a cancel and the drag takes over. mCurrentView, mTargetView and mSwipeDirection are
 * shared by the touch handling, offsetScreens and the slide animations' end callbacks, which
 * switch the displayed child and notify the OnSwipeListener. At the first or last page, with
 * stretching enabled, a drag instead enlarges the current view through negative margins, and
 * restoreStretch animates it back.
 */
package com.zallavia.app.widgets;

import app.data.UserParser;
import app.ui.util.AnimationCallbacks;
import app.ui.util.ViewUtils;
import app.util.StringUtils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

/**
 * 横滑动的动画逻辑，其他和其父类完全一样。
 */
public class SwipableViewAnimator extends ViewAnimator {

    public static final String TAG = "SwipableViewAnimator";
    
    /**
     * Called with the new displayed-child index whenever setNextView or setPreviousView actually
     * changes page.
     */
    static public interface OnSwipeListener {
        
        void onSwiped(int index);
    }
    
    public OnSwipeListener mListener;
    
    /**
     * The neighbour that slides in beside mCurrentView; it is null when there is none in the drag
     * direction, which makes the drag stretch instead. It stays set after release, and the next
     * ACTION_DOWN uses that to catch a page still mid-slide.
     */
    public View mTargetView;
    public View mCurrentView;
    /**
     * Non-zero only while a drag owns the touch stream; dispatchTouchEventImpl picks its branch on
     * this value.
     */
    public int mSwipeDirection = 0;    // -1，向右滑，即滑出上一页；0，不滑动；1，向左滑，即滑出下一页。
    
    /**
     * True from ACTION_DOWN until vertical movement, up or cancel; a drag can start only while it
     * is true.
     */
    public boolean mTouchDown = false;
    /**
     * Reference x for the drag offset; ACTION_DOWN shifts it during a slide so the offset resumes
     * from the view's current margin.
     */
    public float mTouchDownX;
    public float mTouchDownY;
    /**
     * Obtained on the first drag and cleared at the start of each later one.
     */
    public VelocityTracker mVelocityTracker = null;
    
    public final int mTouchSlop;
    public final int mMinFlingVelocity;
    
    public boolean mAllowSwiping = true;
    public boolean mStretchAtEdge = false;

    public SwipableViewAnimator(Context context) {
        super(context);
        
        final float density = context.getResources().getDisplayMetrics().density;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // 150 dp expressed in pixels per second and rounded: at density 2 this is (int) 300.5 =
        // 300.
        mMinFlingVelocity = (int) (150 * density + 0.5f);
        
        mStretchAtEdge = false;
    }
    
    private String code(Object o) {
        return o == null ? "null" : StringUtils.newBuilder("").append(o.hashCode()).toString();
    }
    /**
     * Splits on mSwipeDirection: once a drag is active it consumes every event itself, and
     * otherwise it tracks the gesture and forwards events to the children.
     */
    private boolean dispatchTouchEventImpl(MotionEvent ev) {
        
        if (mSwipeDirection != 0) {

            // A drag has begun
            
            final int action = ev.getActionMasked();
            switch (action) {
            case MotionEvent.ACTION_MOVE:
                // A finger right of the start point means -1 (previous page), left of it means 1
                // (next page); an equal x counts as 1.
                final int newDirection = ev.getX() > mTouchDownX ? -1 : 1;
                // Crossing back over the start point changes which neighbour applies, so the old
                // one is hidden and the new one fetched; the new one may be null at an edge.
                if (mSwipeDirection != newDirection) {
                    
                    // hide previous target
                    View nextView = getTargetView(newDirection);
                    if (mTargetView != null && nextView != mTargetView) 
                        mTargetView.setVisibility(View.GONE);
                    mTargetView = nextView;
                    mSwipeDirection = newDirection;
                }
                offsetScreens(ev.getX() - mTouchDownX);
                mVelocityTracker.addMovement(ev);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                
                // With no neighbour the drag could only stretch the edge page, so its margins are
                // animated back to zero.
                if (mTargetView == null) {
                    
                    // snap back
                    restoreStretch();
                } else {
                
                    // compute velocity in pixels per second
                    mVelocityTracker.computeCurrentVelocity(1000);

                    // check velocity
                    int offset = (int) (ev.getX() - mTouchDownX);
                    // If the finger ends up on the far side of the start point from the swipe
                    // direction, the offset is treated as 0: with direction 1, an offset of +20
                    // becomes 0.
                    if (mSwipeDirection * offset > 0) {
                        offset = 0;
                    }
                    
                    // The sign flip makes positive mean motion toward the target: with direction
                    // 1, an x velocity of -400 gives 400.
                    float velocity = -mSwipeDirection * mVelocityTracker.getXVelocity();
                    // With width 1000 and a minimum of 300: offset -600 at velocity -100 still
                    // slides to the target, but the same offset at velocity -350 slides back.
                    if ( velocity >= mMinFlingVelocity ||
                         (Math.abs(offset) > getWidth() / 2 && velocity > -mMinFlingVelocity)) {
                        
                        // dragging past half the width slides to the target page unless flung back
                        slideTo(offset, mSwipeDirection, velocity);
                    } else {
                       
                        slideBack(offset, mSwipeDirection, velocity);
                    }
                }
                
                // The slideTo callbacks test this reset; if a new drag starts before they fire,
                // the field is non-zero again and their page switch is skipped.
                mSwipeDirection = 0;
                return true;
            default:
                return true;
            }
        } else {

            final int action = ev.getActionMasked();
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTouchDown = true;
                mTouchDownX = ev.getX();
                mTouchDownY = ev.getY();
                
                // Both views being set means the previous drag left a target behind, possibly
                // still animating. The left margin of mCurrentView then decides between three
                // cases: the page is at rest, the touch landed on the neighbour, or the touch
                // landed on the current view.
                if (mCurrentView != null && mTargetView != null)
                {
                    mCurrentView.clearAnimation();
                    mTargetView.clearAnimation();
                    
                    int width = getWidth();
                    int offsetX = ViewUtils.getLeftMargin(mCurrentView); 
                    // A zero margin means nothing is displaced, so the state is rebuilt from the
                    // displayed child.
                    if (offsetX == 0) {
                        
                        // reset pending status
                        mCurrentView = getCurrentView();
                        mTargetView = null;
                        mSwipeDirection = 0;
                    } else if ( (offsetX < 0 && mTouchDownX > width + offsetX) ||
                                (offsetX > 0 && mTouchDownX < offsetX) ) {
                    
                        // Swap page
                        View cur = mCurrentView;
                        // The touch hit the strip of neighbour showing beside the shifted view:
                        // with offsetX -300 and width 1000, a touch past x 700 qualifies. The two
                        // views swap roles, the neighbour becomes the displayed child, and the
                        // drag runs in the reverse direction so the old page can be pulled back.
                        mCurrentView = mTargetView;
                        mTargetView = cur;
                        // The new current view's margin is subtracted so that ev.getX() -
                        // mTouchDownX equals that margin: a margin of 700 and a touch at 800 give
                        // mTouchDownX 100 and an offset of 700.
                        mTouchDownX -= ViewUtils.getLeftMargin(mCurrentView);
                        if (offsetX > 0) {
                            setPreviousView();
                            mSwipeDirection = 1;
                        } else {
                            setNextView();
                            mSwipeDirection = -1;
                        }
                    } else {
                        // The touch hit the current view mid-slide; the same rebasing applies, and
                        // the direction follows the margin's sign so the drag continues toward the
                        // neighbour already showing.
                        mTouchDownX -= ViewUtils.getLeftMargin(mCurrentView);
                        mSwipeDirection = offsetX > 0 ? -1 : 1;
                    }
                    // At this moment the offset equals the current margin, so the views are
                    // re-placed where the stopped animations left them.
                    offsetScreens(ev.getX() - mTouchDownX);
                } else {
                    mCurrentView = getCurrentView();
                    mTargetView = null;
                }
                
                // ACTION_DOWN always reaches the children so taps still work, but true is returned
                // whatever they do with it.
                super.dispatchTouchEvent(ev);
                return true;
                
            case MotionEvent.ACTION_MOVE:
                if (mTouchDown) {
                    try {
                        // Vertical movement past the slop rules out a swipe for the rest of the
                        // gesture. Because it is tested first, a diagonal move past the slop on
                        // both axes counts as vertical.
                        if (Math.abs(ev.getY() - mTouchDownY) >= mTouchSlop) {
                            mTouchDown = false;
                            break;
                        }
                        if (Math.abs(ev.getX() - mTouchDownX) >= mTouchSlop) {
                            int newDirection = ev.getX() > mTouchDownX ? -1 : 1;
                            View nextView = getTargetView(newDirection);
                            if (mTargetView != null && nextView != mTargetView)
                                mTargetView.setVisibility(View.GONE);
                            
                            mTargetView = nextView;
                            mSwipeDirection = newDirection;
                            
                            offsetScreens(ev.getX() - mTouchDownX);
                            
                            if (mVelocityTracker == null) {
                                mVelocityTracker = VelocityTracker.obtain();
                            }
                            mVelocityTracker.clear();
                            mVelocityTracker.addMovement(ev);

                            // The children receive a copy turned into ACTION_CANCEL so they drop
                            // any press they were tracking; the copy is recycled once dispatched.
                            MotionEvent me = MotionEvent.obtain(ev);
                            me.setAction(MotionEvent.ACTION_CANCEL);
                            
                            super.dispatchTouchEvent(me);
                            me.recycle();
                            return true;
                        }
                    } catch (Throwable e) {

                        e.printStackTrace();
                        
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchDown = false;
                break;
            case MotionEvent.ACTION_UP:
                mTouchDown = false;
                break;
            }
            // Outside a drag, every event except ACTION_DOWN and the drag-starting move falls
            // through to the children here.
            return super.dispatchTouchEvent(ev);
        }
    }
    
    /**
     * Matches by identity and returns -1 for a view that is not a child; slideTo compares two of
     * these indices to pick the page direction.
     */
    private int findView(View child) {
        for (int i = getChildCount() - 1; i >= 0; --i) {
            if (child == getChildAt(i))
                return i;
        }
        return -1;
    }
    
    /**
     * -1 maps to the previous child and 1 to the next; both are null past the ends.
     */
    private View getTargetView(int direction) {
        if (direction == 0)
            return null;
        else if (direction < 0)
            return getPreviousView();
        else
            return getNextView();
    }
    
    /**
     * Sets the current view's margin to offsetX and puts the target flush beside it: with width
     * 1000 and offset -300, the current margin is -300 and the target margin is 700. Without a
     * target it stretches the current view instead. mCurrentView must be non-null.
     */
    private void offsetScreens(float offsetX)
    {
        if (mTargetView != null) {
            final int width = getWidth();
            mCurrentView.setVisibility(View.VISIBLE);
            ViewUtils.setLeftMargin(mCurrentView, (int)offsetX);
            if (offsetX == 0) {
                mTargetView.setVisibility(View.GONE);
            } else if (offsetX > 0) {
                mTargetView.setVisibility(View.VISIBLE);
                ViewUtils.setLeftMargin(mTargetView, (int)offsetX - width);
            } else {
                mTargetView.setVisibility(View.VISIBLE);
                ViewUtils.setLeftMargin(mTargetView, width + (int)offsetX);
            }
        } else {
        
            // Without stretching, or at zero offset, the edge page is pinned at margin 0 so it
            // does not move.
            if (!mStretchAtEdge || offsetX == 0) {
                mCurrentView.setVisibility(View.VISIBLE);
                ViewUtils.setLeftMargin(mCurrentView, 0);
                return;
            }
            // At most move half screen size
    
            float half = getWidth() * 0.5f;
            float distance = Math.min(Math.abs(offsetX), half);
    
            // Ease the stretch so that it grows more slowly the further it is dragged
            distance /= half;
            // The ease-out curve half*(2d - d*d) reaches half at full distance. With width 1000,
            // height 1600 and a drag of 250: d = 0.5, stretch = 375, stretchX = 187, stretchY =
            // 1600*187/1000/2 = 149.
            float stretch = half * (-distance * distance + 2.0f * distance);
            int stretchXValue = (int) (stretch) / 2;
            int stretchYValue = (getHeight() * stretchXValue / getWidth()) / 2;
            
            // onMeasure subtracts only the right, top and bottom margins from the child size, so
            // these negative margins enlarge the view. A right drag grows it past the right edge,
            // a left drag grows it past the left edge through the matching left margin, and in
            // both cases it grows equally up and down.
            if (offsetX > 0) {
                ViewUtils.setMargins(mCurrentView, 0, -stretchYValue, -stretchXValue, -stretchYValue );                    
            } else {
                ViewUtils.setMargins(mCurrentView, -stretchXValue, -stretchYValue, -stretchXValue, -stretchYValue );
            }
        }
    }
    /**
     * Animates all four margins linearly to zero over 200 ms with deceleration. It does nothing
     * when the left and right margins are both already zero.
     */
    private void restoreStretch() {
    	if (mCurrentView == null)
    		return;
    	
        FrameLayout.LayoutParams currentParams = (FrameLayout.LayoutParams) mCurrentView.getLayoutParams();
        
        final int leftMargin = currentParams.leftMargin;
        final int rightMargin = currentParams.rightMargin;
        final int topMargin = currentParams.topMargin;
        final int bottomMargin = currentParams.bottomMargin;
        if (leftMargin == 0 && rightMargin == 0)
            return;
        
        Animation margin = new Animation() {
            
            @Override
            public boolean willChangeBounds() {
                return true;
            }
            
            @Override
            public void initialize(int width, int height, int parentWidth, int parentHeight) {
                super.initialize(width, height, parentWidth, parentHeight);
            }
            
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // The params are fetched again on each frame, and requestLayout makes onMeasure
                // apply the shrinking margins.
                FrameLayout.LayoutParams currentParams = (FrameLayout.LayoutParams) mCurrentView.getLayoutParams();
                currentParams.leftMargin = (int)(leftMargin + (-leftMargin) * interpolatedTime);
                currentParams.rightMargin = (int)(rightMargin + (-rightMargin) * interpolatedTime);
                currentParams.topMargin = (int)(topMargin + (-topMargin) * interpolatedTime);
                currentParams.bottomMargin = (int)(bottomMargin + (-bottomMargin) * interpolatedTime);
                mCurrentView.requestLayout();
            }
        };
        margin.setDuration(200);
        margin.setInterpolator(new DecelerateInterpolator());
        mCurrentView.startAnimation(margin);
    }
    
    /**
     * Moves the current view from offset back to 0 and the target back off-screen to direction *
     * width. A velocity of 0 becomes 1 to avoid dividing by zero. Duration is distance over speed
     * in milliseconds, capped at 300: offset -200 at speed 1000 gives 200 ms.
     */
    private void slideBack(final int offset, final int direction, float velocity) {
        
        final int width = getWidth();
        
        if (velocity == 0)
            velocity = 1;
        
        long duration = (long)Math.abs(offset / velocity * 1000);
        if (duration > 300) duration = 300;
        UserParser.slideAnimation(mCurrentView, offset, 0, new DecelerateInterpolator(), duration, new AnimationCallbacks() {
            @Override
            public void onEnd() {
                // With the in and out animations removed, re-selecting the same child hides every
                // other child, the target included, without a transition.
                mCurrentView.invalidate();
                setInAnimation(null);
                setOutAnimation(null);
                setDisplayedChild(getDisplayedChild());
            }
        });
        
        if (mTargetView != null) {
            UserParser.slideAnimation(mTargetView, offset + direction * width, direction * width, new DecelerateInterpolator(), duration, new AnimationCallbacks() {
                @Override
                public void onEnd() {
                }
            });
        }
    }
    /**
     * Moves the current view off to -direction * width and the target from beside it to 0.
     * Duration comes from the remaining distance: width 1000, direction 1, offset -600 and
     * velocity 800 give 400 / 800 = 500 ms, capped to 300.
     */
    private void slideTo(final int offset, final int direction, float velocity) {
        
        final int width = getWidth();
        
        if (velocity == 0)
            velocity = 1;
        
        long duration = (long)Math.abs((width * direction + offset) / velocity * 1000);
        if (duration > 300) duration = 300;
        UserParser.slideAnimation(mCurrentView, offset, -direction * width, new DecelerateInterpolator(), duration, new AnimationCallbacks() {
            @Override
            public void onEnd() {
                mCurrentView.invalidate();
                
                // A newer drag began before this slide ended, and its own release decides the
                // page.
                if (mSwipeDirection != 0)
                    return;
                
                // If the current view has the lower child index, the target comes later and the
                // animator advances; either call updates mCurrentView and notifies the listener.
                if (findView(mCurrentView) < findView(mTargetView)) {
                    setNextView();
                } else {
                    setPreviousView();
                }
            }
        });
        
        if (mTargetView != null) {
            UserParser.slideAnimation(mTargetView, offset + direction * width, 0, new DecelerateInterpolator(), duration, new AnimationCallbacks() {
                @Override
                public void onEnd() {
                    
                    if (mSwipeDirection != 0)
                        return;
                }
            });
        }
    }
    
    @Override
    public void addView(View child) {
        // -1 is MATCH_PARENT for both width and height, so each child fills the animator and gets
        // FrameLayout.LayoutParams, whose margins the swipe code sets.
        super.addView(child, -1, -1);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (!mAllowSwiping)
            return super.dispatchTouchEvent(ev);
        else
        	return dispatchTouchEventImpl(ev);
    }
    
    /**
     * Returns null when the displayed child is the last one.
     */
    public View getNextView() {
        int nextIndex = getDisplayedChild() + 1;
        if (nextIndex >= getChildCount())
            return null;
        return getChildAt(nextIndex);
    }
    
    public OnSwipeListener getOnSwipeListener() {
        return mListener;
    }
    
    /**
     * Returns null when the displayed child is the first one.
     */
    public View getPreviousView() {
        int pre = getDisplayedChild();
        if (pre <= 0)
            return null;
        return getChildAt(pre - 1);
    }
    
	/**
	 * Remeasures every child exactly at the animator's size minus its right, top and bottom
	 * margins. A left-margin shift therefore keeps the full width, while negative margins from
	 * stretching make the child larger.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)v.getLayoutParams();
            v.measure(  View.MeasureSpec.makeMeasureSpec(getMeasuredWidth() - params.rightMargin, View.MeasureSpec.EXACTLY),
			            View.MeasureSpec.makeMeasureSpec(getMeasuredHeight() - params.topMargin - params.bottomMargin, View.MeasureSpec.EXACTLY));
		}
	}
	
    public void setAllowSwiping(boolean allow) {
        mAllowSwiping = allow;
    }
    
    /**
     * Does nothing at the last child; otherwise it switches without a transition, updates
     * mCurrentView and reports the new index.
     */
    public void setNextView() {
        final int next = getDisplayedChild() + 1;
        if (next < getChildCount()) {
            setInAnimation(null);
            setOutAnimation(null);
            setDisplayedChild(next);
            mCurrentView = getChildAt(next);
            if (mListener != null) {
                mListener.onSwiped(next);
            }
        }
    }
    
    public void setOnSwipeListener(OnSwipeListener listener) {
        mListener = listener;
    }
    
    /**
     * Does nothing at the first child; otherwise it behaves like setNextView in the other
     * direction.
     */
    public void setPreviousView() {
        final int pre = getDisplayedChild() - 1;
        if (pre < 0) 
            return;
        setInAnimation(null);
        setOutAnimation(null);
        setDisplayedChild(pre);
        mCurrentView = getChildAt(pre);
        if (mListener != null) {
            mListener.onSwiped(pre);
        }
    }
    
    public void setStretchAtEdge(boolean enable) {
    	mStretchAtEdge = enable;
    }
}
