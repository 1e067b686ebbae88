/*
 * Builds a tooltip: a rounded label with white text and a help icon at its end, over a pointer
 * image anchored to the bottom edge. onInit creates both children, and setPosition later moves the
 * pointer so its centre sits a given distance from the left or right side.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zallavia.app.R;

/**
 * 通用帮助卡片。
 *
 */
public class UpperTooltipView extends FancyFrameLayout {

    public FancyTextView mTextView;
    public ImageView mArrowView;

    public UpperTooltipView(Context context) {
        super(context);
    }
    
    public UpperTooltipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInit(Context context, AttributeSet attrs) {
        super.onInit(context, attrs);
        
        mTextView = new FancyTextView(context);
        mTextView.setBackgroundResource(R.drawable.bg_tooltip_rounded);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.small_x_small_text_size));
        mTextView.setTextColor(0xffffffff);
        
        Drawable d = context.getResources().getDrawable(R.drawable.ic_about_help_16dp);
        mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        mTextView.setCompoundDrawablePadding(10);
        
        addView(mTextView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        mArrowView = new ImageView(context);
        mArrowView.setImageResource(R.drawable.bg_tooltip_rounded_pointer);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The pointer starts centred horizontally along the bottom until setPosition moves it.
        params.gravity = Gravity.CENTER | Gravity.BOTTOM;
        addView(mArrowView, params);
    }

    /**
     * For Gravity.LEFT or Gravity.RIGHT, the margin is offset minus half the pointer's measured
     * width: offset 40 with a width of 20 gives 30. Any other side leaves both margins at zero.
     * Before the first measure pass the measured width is 0, so the margin equals offset.
     */
    public void setPosition(int side, int offset) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mArrowView.getLayoutParams();
        params.gravity = side | Gravity.BOTTOM;
        params.leftMargin = 0;
        params.rightMargin = 0;
        if (side == Gravity.LEFT) {
            params.leftMargin = offset - mArrowView.getMeasuredWidth() / 2;
        } else if (side == Gravity.RIGHT) {
            params.rightMargin = offset - mArrowView.getMeasuredWidth() / 2;
        }
        mArrowView.setLayoutParams(params);
    }
    
    public void setText(int textResId) {
        mTextView.setText(textResId);
    }
    
    public void setText(CharSequence text) {
        mTextView.setText(text);
    }
}
