/*
 * Renders one tree node as a single-line, left-aligned text row whose background and text colours
 * follow two flags, selected and leaf, with an optional one-pixel divider along its bottom edge.
 * onInit sets the layout attributes and creates the StyledProperty before the first colour update.
 * After that, each setter changes its flag and reapplies the colours only when the value actually
 * differs.
 */
package com.zallavia.app.widgets.tree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.styled.StyledProperty;

public class TreeItemView extends FancyTextView {
    public TreeItemView(Context context) {
        super(context);
    }

    public TreeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyle, int resId) {

        mIsLeaf = false;
        mSelected = false;
        mDividerVisible = true;
        setMediumFont();

        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The padding is left-only, and the divider also starts at getPaddingLeft, so the line
        // stays aligned with the text.
        setPadding(getResources().getDimensionPixelSize(R.dimen.padding_layout_margin), 0, 0, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_normal_larger));
        setSingleLine(true);
        setClickable(true);
        setFocusable(true);

        // mStyle has to exist before updateColors, which writes into it.
        mStyle = new StyledProperty();
        updateColors();
    }

    public void setDividerVisible(boolean visible)
    {
        mDividerVisible = visible;
        invalidate();
    }

    public void setLeaf(boolean isLeaf)
    {
        if (mIsLeaf!=isLeaf) {
            mIsLeaf = isLeaf;
            updateColors();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if (mSelected!=selected) {
            mSelected = selected;
            updateColors();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The divider is drawn after the content so it sits on top, covering the bottom pixel row
        // from the left padding to the right edge; antialiasing is off while the rectangle is
        // drawn and is turned back on afterwards.
        super.dispatchDraw(canvas);
        if (mDividerVisible) {
            paint.setAntiAlias(false);
            paint.setColor(0xFF444A53);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(getPaddingLeft(), getHeight()-1, getWidth(), getHeight(), paint);
            paint.setAntiAlias(true);
        }
    }

    public boolean mSelected, mIsLeaf;
    public boolean mDividerVisible;
    public final Paint paint = new Paint(385);

    private void updateColors()
    {
        // Selected takes precedence over leaf for the text colour, while the pressed colours are
        // the same in every state.
        mStyle.color.bg.normal = mSelected ? 0xFF272B33 : 0xFF323842;
        mStyle.color.bg.pressed = 0xFF171B23;
        mStyle.color.text.normal = mSelected ? 0xFFFFFFFF : mIsLeaf ? 0xFFD8DCE2 : 0xFF8F9397;
        mStyle.color.text.pressed = 0xFFFFFFFF;
        setStyle(mStyle);
    }
    public StyledProperty mStyle;


}
