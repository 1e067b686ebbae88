/*
 * Shows an image briefly as a transparent, full-screen overlay that lets touches and focus pass to
 * the windows behind it, then dismisses itself. The constructors configure the window and call
 * buildUI, which places a centred FancyImageView below a top padding equal to the toolbar height.
 * setHudImageResource loads the image and records its measured size. showAnimated needs that size:
 * it positions the view at 1.2 times that size and shows the dialog. It then shrinks the image to
 * full size and, after a pause, fades and shrinks it further before dismissing.
 */
package com.zallavia.app.widgets;

import app.ui.util.DeviceUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class HudDialog extends Dialog {
    public FancyImageView mImageView;
    /**
     * Natural size of the image as measured in setHudImageResource. It is 0 until then, and
     * showAnimated does nothing while either value is 0.
     */
    public float mOriginalWidth = 0.0f;
    public float mOriginalHeight = 0.0f;
    public int mActionBarHeight;

    public HudDialog(Context context, int style) {
        super(context, 2131820990);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(2131820769);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        // No dimming, not touch-modal, not focusable and not touchable: the HUD only displays, and
        // input goes to whatever is underneath.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        buildUI();
        setHudImageResource(style);
    }

    /**
     * Leaves no image set, so setHudImageResource must be called before showAnimated will display
     * anything.
     */
    public HudDialog(Context context) {
        super(context, 2131820990);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(2131820769);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        buildUI();
    }

    private void buildUI() {
        Context context = getContext();
        mActionBarHeight = DeviceUtils.getToolbarHeight(context, getOwnerActivity());

        FrameLayout rootLayout = new FrameLayout(context);
        // The top padding equals the toolbar height, which showAnimated subtracts again when
        // turning screen coordinates into margins.
        rootLayout.setPadding(0, mActionBarHeight, 0, 0);
        mImageView = new FancyImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        rootLayout.addView(mImageView, layoutParams);

        setContentView(rootLayout);
    }

    public void setHudImageResource(int resId) {
        mImageView.setImageResource(resId);
        // Measuring with spec 0, which is UNSPECIFIED, yields the image's natural size rather than
        // a size limited by a parent.
        mImageView.measure(0, 0);
        mOriginalWidth = mImageView.getMeasuredWidth();
        mOriginalHeight = mImageView.getMeasuredHeight();
        Window dialogWindow = getWindow();
        // The window fills the screen so the image can be placed anywhere by margins in
        // showAnimated.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogWindow.setGravity(Gravity.CENTER);
    }

    public void showAnimated() {
        // -99999 on both axes means no position, so the image is centred.
        showAnimated(-99999, -99999);
    }

    public void showAnimated(int x, int y) {
        if (mOriginalWidth == 0.0f || mOriginalHeight == 0.0f)
            return;

        // A transparent status bar colour needs API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            if (w != null)
                w.setStatusBarColor(Color.TRANSPARENT);
        }

        // The view is laid out 20% larger than the image; for a 50 by 50 image that is 60 by 60.
        int scaledWidth = (int)(mOriginalWidth * 1.2f);
        int scaledHeight = (int)(mOriginalHeight * 1.2f);


        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mImageView.getLayoutParams();
        // -99999 on an axis means that axis is centred; a given coordinate marks the image's
        // centre. Example: x 300, y 500, toolbar 56 and a 60 by 60 view give leftMargin 300 - 30 =
        // 270 and topMargin 500 - 30 - 56 = 414.
        if (x == -99999 && y == -99999) {
            lp.gravity = Gravity.CENTER;
            lp.leftMargin = 0;
            lp.topMargin = 0;
        } else if (x == -99999) {
            lp.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
            lp.leftMargin = 0;
            lp.topMargin = y - scaledHeight / 2 - mActionBarHeight;
        } else if (y == -99999) {
            lp.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
            lp.leftMargin = x - scaledWidth / 2;
            lp.topMargin = 0;
        } else {
            lp.gravity = Gravity.TOP|Gravity.LEFT;
            lp.leftMargin = x - scaledWidth / 2;
            lp.topMargin = y - scaledHeight / 2 - mActionBarHeight;
        }
        lp.width = scaledWidth;
        lp.height = scaledHeight;
        mImageView.requestLayout();

        // Kept invisible until the shrink animation starts, so the enlarged view is not seen in
        // its resting state first.
        mImageView.setVisibility(View.INVISIBLE);
        show();

        Animation shrinkAnimation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // The scale runs from 1.2 at the start to 1.0 at the end, over 250 ms with an
                // accelerating curve.
                float scaleFactor = 1.2f + (1.0f - 1.2f) * interpolatedTime;
                mImageView.setScaleFactor(scaleFactor);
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

        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Second stage: after a 600 ms offset, the view fades from opaque to transparent
                // while the scale goes from 1.0 to 0.8, both over 250 ms.
                AnimationSet set1 = new AnimationSet(false);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setInterpolator(new LinearInterpolator());
                alphaAnimation.setDuration(250);
                Animation enlargeAnimation = new Animation() {
                    @Override
                    public void applyTransformation(float interpolatedTime, Transformation t) {
                        float scaleFactor = 1.0f + (0.8f - 1.0f) * interpolatedTime;
                        mImageView.setScaleFactor(scaleFactor);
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
                enlargeAnimation.setDuration(250);
                enlargeAnimation.setInterpolator(new AccelerateInterpolator());
                set1.setStartOffset(600);
                set1.addAnimation(alphaAnimation);
                set1.addAnimation(enlargeAnimation);
                set1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Without fillAfter, the view's alpha returns to 1 when the set ends, so
                        // the view is hidden before the dialog is dismissed.
                        mImageView.setVisibility(View.INVISIBLE);
                        dismiss();
                    }
                });
                mImageView.startAnimation(set1);
            }
        });
        shrinkAnimation.setDuration(250);
        shrinkAnimation.setInterpolator(new AccelerateInterpolator());
        // The whole sequence lasts about 1.1 s: a 250 ms shrink, a 600 ms hold, then a 250 ms
        // fade.
        mImageView.startAnimation(shrinkAnimation);
    }

}
