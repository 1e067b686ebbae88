/*
 * Builds a centred, clickable text button that works as a StyledTable row and supplies its own
 * divider and separation flags. During init, each text attribute the XML leaves out is filled from
 * a resource default. It also asks its StyledTable or multi-column parent to rebuild whenever its
 * visibility changes.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewParent;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyTextView;

public class StyledTableButtonRow extends FancyTextView implements StyledTable.RowAdapter {

    public boolean mNeedDivider;
    public boolean mIsSeparatedRow;

    public StyledTableButtonRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledTableButtonRow(Context context) {
        super(context);
    }

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The caller's style arguments are ignored and replaced by this row's own pair.
        super.onInit(context, attrs, 6, 2);
        setClickable(true);
        setFocusable(true);
        mIsSeparatedRow = true;
        mNeedDivider = true;
        TypedArray a;
        boolean setTS, setG,
                setPL, setPT, setPR, setPB,
                setFF;
        // Records which attributes the XML set explicitly, so only missing ones get the defaults
        // applied below.
        setTS = setG = setPL = setPT = setPR = setPB = setFF = false;
        if (attrs != null && (a = context.obtainStyledAttributes(attrs,
                R.styleable.Fancy)) != null) {
            setTS = a.hasValue(0);
            setG = a.hasValue(2);
            setPL = a.hasValue(5);
            setPT = a.hasValue(6);
            setPR = a.hasValue(7);
            setPB = a.hasValue(8);
            setFF = a.hasValue(28);

            mIsSeparatedRow = a.getBoolean(34, mIsSeparatedRow);
            mNeedDivider = a.getBoolean(30, mNeedDivider);
            a.recycle();
        }

        Resources res = context.getResources();

        // Explicit XML padding is kept per side; each missing side uses its resource dimension.
        int pl = (setPL ? getPaddingLeft() : res.getDimensionPixelSize(2131165208));
        int pt = (setPT ? getPaddingTop() : res.getDimensionPixelSize(2131165227));
        int pr = (setPR ? getPaddingRight() : res.getDimensionPixelSize(2131165208));
        int pb = (setPB ? getPaddingBottom() : res.getDimensionPixelSize(2131165220));
        setPadding(pl, pt, pr, pb);

        // Font name, text size and gravity each get a default only when not given in XML.
        if (!setFF) {
            setFontName("medium");
        }
        if (!setTS) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(2131165791));
        }
        if (!setG) {
            setGravity(Gravity.CENTER);
        }
    }

    @Override
    public boolean useDefaultPadding() {
        // The row already sets its own padding in onInit, so insertRow never overwrites it with
        // the table padding.
        return false;
    }

    @Override
    public boolean needDivider() {
        return mNeedDivider;
    }

    @Override
    public boolean isSeparatedRow() {
        return mIsSeparatedRow;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Covers visibility changes made directly on the view rather than through
        // StyledTable.setRowVisibility, so dividers stay correct.
        ViewParent parent = getParent();
        if (parent instanceof StyledTable) {
            ((StyledTable) parent).requestRebuild();
        } else if (parent instanceof StyledTableMultiColumnRow) {
            ((StyledTableMultiColumnRow) parent).requestRebuild();
        }
    }
}
