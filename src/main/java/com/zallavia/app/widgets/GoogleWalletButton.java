/*
 * Draws a two-part button: a light panel holding a bitmap icon on the left and a blue panel behind
 * the text, each with a darker pressed variant. init widens the left padding so the text starts
 * after the icon panel and builds the four backgrounds. onSizeChanged gives those backgrounds
 * bounds of the same icon-panel width. onDraw paints the backgrounds for the current pressed
 * state, then the text through super, then the icon on top. dispatchSetPressed forces a redraw
 * whenever the pressed state changes.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zallavia.app.R;

import java.util.HashMap;

public class GoogleWalletButton extends FancyTextView {
    private Paint mPaint;
    private HashMap<Integer, Integer> mEntity;

    private Bitmap mWalletIconBitmap;
    private float mDensity;

    private float mIconPaddingLeft;
    private float mIconPaddingRight;

    private Drawable mBgIcon, mBgText;
    private Drawable mBgIconPressed, mBgTextPressed;

    public GoogleWalletButton(Context context) {
        super(context);
        init(context, null);
    }

    public GoogleWalletButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public boolean init(Context activity, AttributeSet attrs) {
        setFocusable(true);
        setClickable(true);

        Resources r = activity.getResources();
        mDensity = r.getDisplayMetrics().density;
        // 3dp rounded to the nearest pixel, e.g. density 2.0 gives (int)(6 + 0.5) = 6; used as the
        // corner radius.
        final int paddingInPixel = (int) ((3 * mDensity) + 0.5);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        mWalletIconBitmap = BitmapFactory.decodeResource(r, R.drawable.radix_creditcard_logo_img, opts);

        mIconPaddingLeft = r.getDimensionPixelSize(R.dimen.social_wallet_button_padding_horizontal);
        mIconPaddingRight = r.getDimensionPixelSize(R.dimen.social_wallet_button_padding_horizontal);

        // The added left padding equals the icon panel width used in onSizeChanged (both icon
        // paddings + icon width + 1), so the text begins at the blue panel.
        setPadding((int) (getPaddingLeft() + mIconPaddingLeft + mIconPaddingRight + mWalletIconBitmap.getWidth() + 1),
                getPaddingTop(), getPaddingRight(), getPaddingBottom());

        // Radii come in x/y pairs for top-left, top-right, bottom-right, bottom-left, so the icon
        // panel rounds its left corners and the text panel its right corners.
        float[] iconRadius = new float[] { paddingInPixel, paddingInPixel, 0, 0, 0, 0, paddingInPixel, paddingInPixel };
        float[] textRadius = new float[] { 0, 0, paddingInPixel, paddingInPixel, paddingInPixel, paddingInPixel, 0, 0 };

        GradientDrawable shape_icon = new GradientDrawable();
        shape_icon.setColor(0xfff4f4f5);
        shape_icon.setCornerRadii(iconRadius);
        mBgIcon = shape_icon;

        GradientDrawable shape_txt = new GradientDrawable();
        shape_txt.setColor(0xff4685d9);
        shape_txt.setCornerRadii(textRadius);
        mBgText = shape_txt;

        GradientDrawable shape_icon_pressed = new GradientDrawable();
        shape_icon_pressed.setColor(0xffe6e6e8);
        shape_icon_pressed.setCornerRadii(iconRadius);
        mBgIconPressed = shape_icon_pressed;

        GradientDrawable shape_txt_pressed = new GradientDrawable();
        shape_txt_pressed.setColor(0xff3e73c2);
        shape_txt_pressed.setCornerRadii(textRadius);
        mBgTextPressed = shape_txt_pressed;

        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Bounds are only recomputed when the size actually differs.
        if ((w != oldw) || (h != oldh)) {
            int widthList = (int) (mIconPaddingLeft + mIconPaddingRight + mWalletIconBitmap.getWidth() + 1);

            mBgIcon.setBounds(0, 0, widthList, h);
            mBgIconPressed.setBounds(0, 0, widthList, h);
            // The text panel starts one pixel inside the icon panel, so the two overlap and no gap
            // shows between them.
            mBgText.setBounds(widthList - 1, 0, w, h);
            mBgTextPressed.setBounds(widthList - 1, 0, w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final boolean pressed = isPressed();
        if (mPaint == null) {
            mPaint = new Paint();
        }

        if (pressed) {
            // draw drawables
            mBgIconPressed.draw(canvas);
            mBgTextPressed.draw(canvas);
        } else {
            // draw drawables
            mBgIcon.draw(canvas);
            mBgText.draw(canvas);
        }

        // The text is drawn over the backgrounds, and the icon last so it sits above both.
        super.onDraw(canvas);

        // Integer centring: a height of 48 and an icon 32 tall put the icon's top at 8.
        canvas.drawBitmap(mWalletIconBitmap, mIconPaddingLeft, (getHeight() - mWalletIconBitmap.getHeight()) / 2, null);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // The backgrounds depend on isPressed(), so a redraw is needed to swap the pressed and
        // normal colours.
        postInvalidate();
    }
}
