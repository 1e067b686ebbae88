/*
 * Shows a menu view in a full-window dialog, where it slides up from the bottom over a black
 * backdrop that darkens as the panel rises. show() places the panel below the screen and slides it
 * up to an initial offset. Touches on the panel are tracked to drag its top margin, and on release
 * it snaps to the top, snaps back to the initial offset, or dismisses. dismiss() first slides the
 * panel off the bottom and only then runs Dialog's dismissal. The show and dismiss listeners are
 * kept here and called after those animations, and mAnimating blocks touch handling while any
 * slide runs.
 */
package com.zallavia.app.widgets;

import app.data.UserParser;
import app.ui.util.AnimationCallbacks;
import app.ui.util.ViewUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class SlideUpMenuDialog extends Dialog {
    public Window mWindow;
    public FrameLayout mRootView;
    public FrameLayout mMenuRootView;

    public View mBackground;

    /**
     * Visible panel height in pixels when first shown; 0 means half the root height.
     */
    public int mInitialHeight = 0;

    /**
     * Gesture state reset on each ACTION_DOWN; the sign of mPrevYDiff (last move delta) picks the
     * snap direction on release, and mDragStartMargin is the top margin where tracking began.
     */
    public boolean mDragging = false;
    public boolean mTouchDown = false;
    public float mPrevY;
    public float mTouchDownX;
    public float mTouchDownY;
    public int mDragStartMargin;
    public float mPrevYDiff;

    public View mMenuView;

    /**
     * True while a slide runs; touches on the panel are swallowed and a down outside it does not
     * dismiss.
     */
    public boolean mAnimating = false;
    public DragEventAdapter mDragAdapter;
    public DialogInterface.OnDismissListener mOnDismissListener;
    public DialogInterface.OnShowListener mOnShowListener;

    public int mTouchSlop;

    public boolean mMovedOverSlop = false;

    /**
     * Coordinates are relative to the menu root. canDrag gates every drag, and canDragDown is
     * asked only when the panel is fully open and the move is downward. The adapter must be set
     * before a move passes the slop.
     */
    public static interface DragEventAdapter {
        boolean canDragDown(float x, float y);

        boolean canDragUp(float x, float y);

        boolean canDrag();
    }

    public SlideUpMenuDialog(Context context) {
        super(context, 2131820990);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Minimum travel before a move counts as a drag, so taps still reach the menu's children.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setInitialHeight(int initialHeight) {
        mInitialHeight = initialHeight;
    }

    @Override
    public void setOnShowListener(OnShowListener onShowListener) {
        mOnShowListener = onShowListener;
    }

    /**
     * Inflating with a null parent drops the XML root's layout params; setMenuView supplies
     * MATCH_PARENT ones.
     */
    public void setMenuView(int resourceId, DragEventAdapter dragAdapter) {
        View view = getLayoutInflater().inflate(resourceId, null);
        setMenuView(view, dragAdapter);
    }

    /**
     * Before onCreate the root does not exist yet, so the view is only stored; onCreate attaches
     * it later.
     */
    public void setMenuView(View v, DragEventAdapter dragAdapter) {

        if (mRootView!=null) {
            mMenuRootView.removeAllViews();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.TOP;
            mMenuRootView.addView(v, lp);
        }
        mMenuView = v;
        mDragAdapter = dragAdapter;
    }

    public View getMenuView() {
        return mMenuView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWindow = getWindow();
        // The window fills the screen with a transparent background and no system dim, because
        // mBackground does the dimming.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(lp);
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mWindow.setWindowAnimations(2131820769);

        // Touches above the panel's top margin reach the root: a down there dismisses, unless a
        // slide is running.
        mRootView = new FrameLayout(getContext()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (!mAnimating) {
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_DOWN) {
                        dismiss();
                    }
                }
                return true;
            }
        };
        mBackground = new View(getContext());
        mBackground.setBackgroundColor(Color.BLACK);
        mRootView.addView(mBackground, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // The drag handler sees each event first. Children get it only when the handler returns
        // false, and returning true keeps the whole gesture on this view.
        mMenuRootView = new FrameLayout(getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {

                if (!dispatchTouchEventForMenuView(ev)) {
                    super.dispatchTouchEvent(ev);
                }
                return true;
            }
        };
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp2.gravity = Gravity.TOP;
        mRootView.addView(mMenuRootView, lp2);

        lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mRootView.setLayoutParams(lp2);

        setContentView(mRootView);

        if (mMenuView!=null) {
            setMenuView(mMenuView, mDragAdapter);
        }
    }

    /**
     * Returns true when the event is consumed as a drag or during a slide, and false to pass it to
     * the children. Before a drag starts it tracks a down and later moves; once dragging it moves
     * the panel and handles the release.
     */
    private boolean dispatchTouchEventForMenuView(MotionEvent ev) {
        if (mAnimating) {
            return true;
        }
        int top = ((ViewGroup.MarginLayoutParams)mMenuRootView.getLayoutParams()).topMargin;
        boolean fullscreen = top==0;
        int action = ev.getActionMasked();
        // Adding the panel's top gives root coordinates, which stay stable while the panel moves
        // under the finger.
        float currentY = ev.getY()+mMenuRootView.getTop();

        if (!mDragging) {

            if (action == ev.ACTION_DOWN) {
                mTouchDown = true;
                mMovedOverSlop = false;
                mTouchDownX = ev.getX();
                mTouchDownY = mPrevY = ev.getY()+mMenuRootView.getTop();
                mPrevYDiff = 0;
                mDragStartMargin = top;

            } else if (mTouchDown) {

                if (action == MotionEvent.ACTION_MOVE) {
                    float diff = (currentY - mTouchDownY);
                    // After the slop is crossed, mMovedOverSlop lets later small moves keep
                    // counting.
                    if (mMovedOverSlop || Math.abs(diff)>=mTouchSlop) {
                        mMovedOverSlop = true;
                        // Re-anchoring here means a later permitted drag starts from the current
                        // point instead of jumping by the accumulated distance.
                        if (fullscreen && (!(diff>0) || !mDragAdapter.canDragDown(mTouchDownX, mTouchDownY-mMenuRootView.getTop()))) {
                            // fully open and not draggable downwards: restart tracking from here
                            mTouchDownX = ev.getX();
                            mTouchDownY = mPrevY = ev.getY()+mMenuRootView.getTop();
                            mPrevYDiff = 0;
                            mDragStartMargin = top;
                        } else if (mDragAdapter.canDrag()) {
                            // Example: a start margin of 500 plus a 120-pixel move gives 620,
                            // clamped to the range from 0 to root height.
                            int margin = (int)(mDragStartMargin + (diff));
                            margin = Math.max(margin, 0);
                            margin = Math.min(margin, mRootView.getHeight());
                            ViewUtils.setTopMargin(mMenuRootView, margin);
                            mDragging = true;
                            mPrevYDiff = currentY-mPrevY;
                            mPrevY = currentY;
                            return true;
                        }

                    }

                } else {
                    // Any non-move action such as up or cancel ends tracking without a drag.
                    mTouchDown = false;
                    mMovedOverSlop = false;
                }
            }
            return false;

        } else {

            if (action == MotionEvent.ACTION_MOVE) {

                // The unclamped margin is kept separately because the range test below uses it.
                int margin = (int)(mDragStartMargin + (currentY - mTouchDownY));
                int clampedMargin = Math.min(Math.max(margin, 0), mRootView.getHeight());
                ViewUtils.setTopMargin(mMenuRootView, clampedMargin);
                adjustBgAlpha();
                mPrevYDiff = currentY-mPrevY;
                mPrevY = currentY;

                // Once the unclamped margin leaves that range the drag ends. Above the top, later
                // events go to the children; at the bottom edge the dialog is dismissed.
                if (margin>=0 && margin<mRootView.getHeight()) {
                    return true;
                } else {
                    mDragging = false;
                    if (margin>=mRootView.getHeight()) {
                        mTouchDown = false;
                        mMovedOverSlop = false;
                        dismiss();
                        return true;
                    }
                }

            } else {
                // end
                final int h = mRootView.getHeight();
                // Example: h=1000 and mInitialHeight=400 give an offset of 600. Moving upward
                // snaps to 0 from above the offset, or back to 600 from below it. Moving downward
                // snaps to 600 from above and dismisses from below. Sitting exactly at the offset,
                // nothing slides.
                final int initialOffset;
                if (mInitialHeight==0) {
                    initialOffset = h/2;
                } else {
                    initialOffset = h-mInitialHeight;
                }
                boolean upwards = mPrevYDiff<0;
                if (upwards) {
                    if (top<initialOffset) {
                        // slide to top
                        slide(0, 200);
                    } else if (top>initialOffset) {
                        // slide to initial offset
                        slide(initialOffset, 200);
                    }
                } else {
                    if (top<initialOffset) {
                        // slide to initial offset
                        slide(initialOffset, 200);
                    } else if (top>initialOffset) {
                        // dismiss
                        dismiss();
                    }
                }
                mDragging = false;
                mTouchDown = false;
                mMovedOverSlop = false;
                // Turning the release into a cancel for the children keeps them from treating the
                // drag's end as a click.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                return false;

            }
        }
        return false;
    }

    /**
     * Alpha is (h-top)*255/h with top clamped to the range from 0 to h: h=1000 and top=600 give
     * 102. On Lollipop and later the status bar gets the same black with that alpha.
     */
    private void adjustBgAlpha() {
        final int h = mRootView.getHeight();
        int top = ((ViewGroup.MarginLayoutParams)mMenuRootView.getLayoutParams()).topMargin;
        if (top<0) {
            top = 0;
        }
        if (top>h) {
            top = h;
        }
        int alpha = (h-top)*0xff / h;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            mWindow.setStatusBarColor(alpha<<24);
        }
        mBackground.getBackground().setAlpha(alpha);
    }

    @Override
    public void show() {
        // Does nothing if already showing or no menu view was set.
        if (!isShowing() && mMenuView!=null) {
            // super is used here because the override only stores the caller's listener. The panel
            // starts with margin h, fully below, and slides to h-initialOffset, the same top the
            // release code uses. The caller's listener runs after the slide ends.
            super.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    final int h = mRootView.getHeight();
                    int initialOffset;
                    if (mInitialHeight==0) {
                        initialOffset = h/2;
                    } else {
                        initialOffset = mInitialHeight;
                    }
                    ViewUtils.setTopMargin(mMenuRootView, h);
                    mMenuRootView.setVisibility(View.VISIBLE);
                    slide(h-initialOffset, 200, new Runnable() {
                        @Override
                        public void run() {
                            if (mOnShowListener!=null) {
                                mOnShowListener.onShow(SlideUpMenuDialog.this);
                            }
                        }
                    });
                }
            });
            super.show();
        }
    }

    private void slide(int toTop, long animDuration) {
        slide(toTop, animDuration, null);
    }

    /**
     * mAnimating is set before the animation starts and cleared in onEnd after endAction runs.
     * Each alpha callback recomputes the backdrop from the panel's current margin.
     */
    private void slide(int toTop, long animDuration, final Runnable endAction) {
        mAnimating = true;
        AnimationCallbacks callbacks = new AnimationCallbacks() {
            @Override
            public void onAlphaChanged(int alpha) {
                adjustBgAlpha();
            }

            @Override
            public void onEnd() {
                if (endAction!=null) {
                    endAction.run();
                }
                mAnimating = false;
            }
        };
        UserParser.slideMarginAnimation(mMenuRootView, toTop, new DecelerateInterpolator(), animDuration, callbacks);
    }

    /**
     * Slides the panel off the bottom, taking 300 ms from fully open and 200 ms otherwise. Then it
     * hides the panel, notifies the stored listener and runs Dialog's own dismissal.
     */
    @Override
    public void dismiss() {

        int top = ((ViewGroup.MarginLayoutParams)mMenuRootView.getLayoutParams()).topMargin;
        boolean fullscreen = top==0;
        long duration = fullscreen?300l:200l;
        slide(mRootView.getHeight(), duration, new Runnable() {
            @Override
            public void run() {
                mMenuRootView.setVisibility(View.GONE);
                if (mOnDismissListener!=null) {
                    mOnDismissListener.onDismiss(SlideUpMenuDialog.this);
                }
                SlideUpMenuDialog.super.dismiss();
            }
        });

    }

    /**
     * Only stored; the listener is called from dismiss's end action, after the slide-out.
     */
    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }
}
