/*
 * Shows a full-screen, see-through dialog that darkens the screen and fans a column of round icon
 * buttons with labels upward from the view that opened it. addMenu builds each label and button
 * pair and stores them in two parallel lists. show(title, sender) hides every control, waits for
 * the window to appear, centers the close button over the sender, and then animates the items in.
 * The custom layout code stacks the buttons upward from the close button and puts each label to
 * its left. dismiss() and a button click both run hideButtons, which closes the real dialog once
 * the background fade ends; a click then reports the button's id.
 */
package com.zallavia.app.widgets;

import app.ui.util.DeviceUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.styled.StyledProperty;

import java.util.ArrayList;

public class PopupButtonMenuDialog extends Dialog implements View.OnClickListener {
    /**
     * Root view whose layout code positions every child by hand; it also turns taps on empty space
     * into a dismiss.
     */
    public CodeLayout mRoot;
    public FancyTextView mTitleView;
    public FancyImageView mCloseBtn;
    /**
     * Index i in mButtons and index i in mLabels form one menu item; layout and both animation
     * loops read the two lists with the same index.
     */
    public ArrayList<FancyImageView> mButtons;
    public ArrayList<FancyTextView> mLabels;
    /**
     * View whose on-screen center becomes the close button's center when the dialog is shown.
     */
    public View mSender;
    public View mBackground;
    public OnMenuClickListener mListener;
    /**
     * Set when the hide animation starts so that dismiss() does not start it again; show() clears
     * it.
     */
    public boolean mHiding = false;

    public PopupButtonMenuDialog(Context context) {
        super(context, R.style.Theme_Bubbled_NoTitleBar_AnimateScale);

        Window wnd = getWindow();
        // A fresh params object sized to match the parent makes the window fill the screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        wnd.setAttributes(params);

        wnd.setWindowAnimations(R.style.Animation_FancyWindow);
        // The window itself stays clear and undimmed; the darkening comes from mBackground so that
        // it can fade in and out.
        wnd.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        wnd.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // The translucent status flag is only added from API 19 up.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            wnd.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Outside touches are not left to the dialog; a touch on the root's empty area starts the
        // animated dismiss instead.
        setCanceledOnTouchOutside(false);
        buildLayout();
    }

    private void buildLayout() {
        mLabels = new ArrayList<>();
        mButtons = new ArrayList<>();
        final Context ctx = getContext();
        final Resources res = ctx.getResources();

        // A clickable child consumes its own touches, so only presses on bare root reach this
        // handler; returning true keeps the rest of the gesture here.
        mRoot = new CodeLayout(ctx) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return true;
            }
        };
        mRoot.setBackgroundColor(Color.TRANSPARENT);
        mRoot.setClipChildren(false);

        // These sizes are read once and captured by the layout code below.
        final int labelOffset = res.getDimensionPixelSize(R.dimen.menu_dialog_label_offset);
        final int buttonMargin = res.getDimensionPixelSize(R.dimen.menu_dialog_button_margin);
        final int firstButtonMargin = res.getDimensionPixelSize(R.dimen.menu_dialog_first_button_margin);

        mRoot.setLayoutCode(new CodeLayout.LayoutCode() {
            // Places the measured view centered on (x, y); for example, a 48x48 view at (100, 200)
            // gets bounds 76, 176, 124, 224.
            private void alignCenter(View v, int x, int y) {
                int w = v.getMeasuredWidth();
                int h = v.getMeasuredHeight();

                x -= w/2;
                y -= h/2;

                v.layout(x, y, x + w, y + h);
            }

            // Places the measured view with its right edge at x and its vertical center on y.
            private void alignRight(View v, int x, int y) {
                int w = v.getMeasuredWidth();
                int h = v.getMeasuredHeight();

                x -= w;
                y -= h/2;

                v.layout(x, y, x + w, y + h);
            }

            @Override
            public boolean onLayout(boolean changed, int l, int t, int r, int b) {
                mBackground.layout(0, 0, r - l, b - t);

                // The close button's center comes from the margins that onShow sets, so every
                // other child is placed relative to the sender's position.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCloseBtn.getLayoutParams();
                int x = params.leftMargin + mCloseBtn.getMeasuredWidth()/2;
                int y = params.topMargin + mCloseBtn.getMeasuredHeight()/2;

                alignCenter(mCloseBtn, x, y);
                alignRight(mTitleView, x - labelOffset, y);
                // Moves y up to the close button's top edge and then by the extra gap before the
                // first item.
                y -= (mCloseBtn.getMeasuredHeight() / 2 + firstButtonMargin);

                for (int i=0; i<mButtons.size(); ++i) {
                    View label = mLabels.get(i);
                    View v = mButtons.get(i);

                    // Steps up half a button so y is the button's center, and after placing it
                    // steps up the other half plus the margin. For example, close center 1000,
                    // close height 56, gap 16, button height 48, margin 12 gives y = 956, first
                    // center 932, then y = 896 and second center 872.
                    y -= v.getMeasuredHeight()/2;

                    alignRight(label, x - labelOffset, y);
                    alignCenter(v, x, y);

                    y -= ( v.getMeasuredHeight()/2 + buttonMargin);
                }
                return true;
            }
        });

        // The background is added first so it draws under every other child.
        mBackground = new View(ctx);
        mBackground.setBackgroundColor(0xd9000000);
        mRoot.addView(mBackground, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mTitleView = new FancyTextView(ctx);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.menu_dialog_title_text_size));
        mTitleView.setMediumFont();
        int offset = DeviceUtils.dpToPx(10.0F);
        mTitleView.setPadding(0, 0, offset, 0);
        mRoot.addView(mTitleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mCloseBtn = new FancyImageView(ctx);
        mCloseBtn.setImageResource(R.drawable.ic_menu_close_clear_cancel);
        mCloseBtn.setScaleType(ImageView.ScaleType.CENTER);

        StyledProperty style = new StyledProperty();
        style.color.ripple = 0xff3e85cd;
        style.border.shapeStyle = 1;
        mCloseBtn.setStyle(style);

        mCloseBtn.setBackgroundResource(R.drawable.card_header_btn_bg);
        mCloseBtn.setClickable(true);
        mCloseBtn.setFocusable(true);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The variable is reused here for the close button's square size in pixels.
        offset = res.getDimensionPixelSize(R.dimen.menu_dialog_close_menu_size);
        mRoot.addView(mCloseBtn, offset, offset);


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mRoot.setLayoutParams(params);
        setContentView(mRoot);
    }

    /**
     * Fades the view out, slides it down by its own height and shrinks it to half size about its
     * top center over 160 ms. Fill-after holds the hidden end state until resetControls clears it.
     */
    private Animation getHideAnimation() {
        AnimationSet aset = new AnimationSet(true);
        aset.addAnimation(new AlphaAnimation(1, 0));
        aset.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1));
        aset.addAnimation(new ScaleAnimation(1, 0.5f, 1, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f));
        aset.setDuration(160);
        aset.setInterpolator(new AccelerateInterpolator());
        aset.setFillAfter(true);
        return aset;
    }

    /**
     * Reverses the hide motion over 200 ms; there is no fill-after because the end state is the
     * view's normal look.
     */
    private Animation getShowAnimation() {
        AnimationSet aset = new AnimationSet(true);
        aset.addAnimation(new AlphaAnimation(0, 1));
        aset.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
        aset.addAnimation(new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f));
        aset.setDuration(200);
        aset.setInterpolator(new DecelerateInterpolator());

        return aset;
    }

    private void hideButtons() {
        hideButtons(null);
    }

    /**
     * The background and title fade in over 350 ms while the close button turns from -135 degrees
     * back to 0. Each item pair starts 50 ms after the one before, beginning with index 0, which
     * sits nearest the close button; with three items the delays are 0, 50 and 100 ms.
     */
    private void showButtons() {
        Animation a = new AlphaAnimation(0, 1);
        a.setDuration(350);
        mBackground.startAnimation(a);
        // Visibility is set after the animation starts because resetControls left every control
        // invisible.
        mBackground.setVisibility(View.VISIBLE);

        RotateAnimation ra = new RotateAnimation(-135, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(300);
        ra.setInterpolator(new DecelerateInterpolator());
        mCloseBtn.startAnimation(ra);
        mCloseBtn.setVisibility(View.VISIBLE);

        a = new AlphaAnimation(0, 1);
        a.setDuration(350);
        mTitleView.startAnimation(a);
        mTitleView.setVisibility(View.VISIBLE);

        int offset = 0;
        for (int i=0; i< mButtons.size(); ++i) {
            a = getShowAnimation();
            a.setStartOffset(offset);
            View v = mButtons.get(i);
            v.startAnimation(a);
            v.setVisibility(View.VISIBLE);

            a = getShowAnimation();
            a.setStartOffset(offset);
            v = mLabels.get(i);
            v.startAnimation(a);
            v.setVisibility(View.VISIBLE);
            offset += 50;
        }
    }

    /**
     * Resolves the string resource and passes the text to the CharSequence overload.
     */
    public void addMenu(int id, int icon, int text) {
        Context ctx = getContext();
        String title = ctx.getResources().getString(text);
        addMenu(id, icon, title);
    }

    /**
     * Runs only once per showing: the first call starts the hide animation, and the window closes
     * at the end of that animation through super.dismiss().
     */
    public void dismiss() {
        if (!mHiding && isShowing()) {
            mHiding = true;
            hideButtons();
        }
    }

    /**
     * Receives clicks from every menu button registered in addMenu. The listener gets the button's
     * id only after the hide animation has finished and the dialog has closed.
     */
    public void onClick(View v) {
        final int id = v.getId();
        mHiding = true;
        hideButtons(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onMenuClick(id);
                }
            }
        });
    }

    /**
     * Returns every control to an invisible, unanimated state so the show animations can reveal
     * them. It also clears the fill-after states left over from the last hide.
     */
    public void resetControls() {
        if (mCloseBtn != null) {
            mCloseBtn.clearAnimation();
            mCloseBtn.setVisibility(View.INVISIBLE);
        }
        if (mTitleView != null) {
            mTitleView.clearAnimation();
            mTitleView.setVisibility(View.INVISIBLE);
        }
        for (View v : mButtons) {
            v.clearAnimation();
            v.setVisibility(View.INVISIBLE);
        }
        for (View v : mLabels) {
            v.clearAnimation();
            v.setVisibility(View.INVISIBLE);
        }
        if (mBackground != null) {
            // A zero-length animation replaces the background's held fade-out from the last hide.
            AlphaAnimation a = new AlphaAnimation(0, 0);
            a.setDuration(0);
            mBackground.startAnimation(a);
        }
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing while the dialog is already showing; each call replaces the previous show
     * listener.
     */
    public void show(CharSequence title, View v) {
        if (isShowing()) {
            return;
        }
        mHiding = false;
        mTitleView.setText(title);
        mSender = v;
        resetControls();

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Subtracting the root's screen position from the sender's converts the sender
                // into root coordinates. For example, a sender at (300, 1500) sized 120x120, a
                // root at (0, 0) and a 56 px close button give margins 332 and 1532, which puts
                // the button's center at (360, 1560).
                int[] pos = new int[2];
                mRoot.getLocationOnScreen(pos);

                int[] tpos = new int[2];
                mSender.getLocationOnScreen(tpos);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCloseBtn.getLayoutParams();
                params.leftMargin = tpos[0] - pos[0] + mSender.getWidth()/2 - mCloseBtn.getMeasuredWidth() / 2;
                params.topMargin = tpos[1] - pos[1] + mSender.getHeight()/2 - mCloseBtn.getMeasuredHeight() / 2;
                mCloseBtn.setLayoutParams(params);

                // A new layout pass is needed so the layout code reads the new margins.
                mRoot.requestLayout();
                showButtons();
            }
        });
        show();
    }

    /**
     * Items hide from the top down, starting 40 ms apart. The background fade lasts 200 ms longer
     * than the last item's delay, so it ends after the items. For example, three items have delays
     * 0, 40 and 80 ms; the last item ends at 240 ms and the background at 320 ms.
     */
    private void hideButtons(final Runnable r) {
        RotateAnimation ra = new RotateAnimation(0, -135, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(250);
        ra.setInterpolator(new DecelerateInterpolator());
        ra.setFillAfter(true);
        mCloseBtn.startAnimation(ra);
        mCloseBtn.setVisibility(View.VISIBLE);

        Animation a = new AlphaAnimation(1, 0);
        a.setDuration(300);
        a.setFillAfter(true);
        mTitleView.startAnimation(a);
        mTitleView.setVisibility(View.VISIBLE);

        int offset = 0;
        for (int i=mButtons.size()-1; i>=0; --i) {
            a = getHideAnimation();
            a.setStartOffset(offset);
            View v = mButtons.get(i);
            v.startAnimation(a);
            v.setVisibility(View.VISIBLE);

            a = getHideAnimation();
            a.setStartOffset(offset);
            v = mLabels.get(i);
            v.startAnimation(a);
            v.setVisibility(View.VISIBLE);

            offset += 40;
        }

        offset += 200;
        a = new AlphaAnimation(1, 0);
        a.setDuration(offset);
        a.setFillAfter(true);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls Dialog.dismiss directly, because the overridden dismiss() returns early
                // once mHiding is set; the follow-up action runs after the window closes.
                PopupButtonMenuDialog.super.dismiss();
                if (r != null) {
                    r.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mBackground.startAnimation(a);
    }

    /**
     * Builds one label and one round button, adds both to the root and appends them to the
     * parallel lists. The first item added sits lowest, just above the close button.
     */
    public void addMenu(int id, int icon, CharSequence name) {
        Context ctx = getContext();
        Resources res = ctx.getResources();

        FancyTextView textView = new FancyTextView(ctx);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.menu_dialog_label_text_size));
        textView.setText(name);
        textView.setMediumFont();
        textView.setPadding(res.getDimensionPixelSize(R.dimen.tag_icon_padding_x),
                res.getDimensionPixelSize(R.dimen.tag_icon_padding_y),
                res.getDimensionPixelSize(2131165382),
                res.getDimensionPixelSize(R.dimen.tag_icon_padding_y));
        StyledProperty style = new StyledProperty();
        style.color.bg.normal = 0xff434648;
        style.border.setCornerRadius(res.getDimensionPixelSize(R.dimen.content_card_padding));
        textView.setStyle(style);
        mRoot.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLabels.add(textView);

        int offset = res.getDimensionPixelSize(R.dimen.menu_dialog_item_size);
        FancyImageView v = new FancyImageView(ctx);
        v.setImageResource(icon);
        v.setScaleType(ImageView.ScaleType.CENTER);
        v.setClickable(true);
        v.setFocusable(true);

        StyledProperty prop = new StyledProperty();
        prop.color.bg.normal = 0xffe6e6e6;
        prop.color.ripple = 0x80a0a0a0;
        prop.border.shapeStyle = 1;
        v.setStyle(prop, false);

        // The caller's id is stored on the view, and onClick reads it back from there.
        v.setId(id);
        v.setOnClickListener(this);
        mRoot.addView(v, offset, offset);
        mButtons.add(v);
    }

    /**
     * Receives the id given to addMenu for the button that was tapped.
     */
    public interface OnMenuClickListener {
        public void onMenuClick(int resId);
    }
}
