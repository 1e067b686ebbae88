/*
 * Shows a title-less dialog as a transparent, undimmed strip pinned to the top left of the screen.
 * It spans the full width and takes the height that DeviceUtils.getToolbarHeight reports for the
 * activity. The constructor sets the window flags, and setContentView then wraps the inflated
 * layout in a CodeLayout whose measure code fixes that height, and positions the window. Touches
 * outside the strip pass to the windows behind it, and the window takes no focus or keyboard input
 * until setFocusable(true) is called.
 */
package com.zallavia.app.widgets;

import app.ui.util.DeviceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ActionBarOverlay extends Dialog {

    public Activity mActivity;

    public ActionBarOverlay(Activity activity) {
        super(activity);
        mActivity = activity;
        // Must run before any content is added to the window, which is why the layout-taking
        // constructor delegates here before calling setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();

        // overlay animation style
        window.setWindowAnimations(2131820769);

        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // important, stop background from dimming
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // allow interaction with outside
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // don't take focus until setFocusable(true)
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public ActionBarOverlay(Activity activity, int layoutResId) {
        this(activity);
        setContentView(layoutResId);
    }

    @Override
    public void setContentView(int layoutResId) {
        CodeLayout overlayLayout = new CodeLayout(getContext());
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null root, so layout_ attributes on the layout's root element are not
        // applied to the child.
        View child = inflater.inflate(layoutResId, null);
        overlayLayout.addView(child);
        overlayLayout.setLayoutCode(new CodeLayout.LayoutCode() {
            @Override
            public boolean onMeasure(int widthMeasureSpec, int heightMeasureSpec, CodeLayout.Dimension dimension) {
                int actionBarHeight = DeviceUtils.getToolbarHeight(ActionBarOverlay.this.getContext(), mActivity);
                // Width comes from the measure spec and height is always the toolbar height, e.g.
                // a 1080 px wide spec and a 168 px toolbar give a 1080 x 168 overlay.
                dimension.set(getSize(widthMeasureSpec), actionBarHeight);
                return false;
            }
        });
        super.setContentView(overlayLayout);

        Window window = getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the dim, touch-modal and focus flags set in the
        // constructor, which a fresh LayoutParams alone would reset.
        params.copyFrom(window.getAttributes());
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
    }

    public void setFocusable(boolean focus) {

        Window window = getWindow();

        if (focus) {
            // allow keyboard input
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

    }
}
