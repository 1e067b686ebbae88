/*
 * Stacks StyledTable children in a frame and gives those whose getTableStyle returns 0 side
 * margins from a shared dimension. The addView overload does this for tables added in code.
 * onFinishInflate does it for tables declared in XML and also centers those horizontally. onInit
 * records the XML layout_marginTop, or −1 if it is absent, and getCustomTopMargin returns that
 * value.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zallavia.app.R;

/**
 * Stacked list table.
 *
 */
public class StyledFrameTable extends FrameLayout {
    /**
     * Holds −1 when the attribute was not given, including for instances built in code; a negative
     * value means no top margin was set.
     */
    public int mTableMarginTop;

    public StyledFrameTable(Context context) {
        super(context);
        onInit(context, null);
    }

    public StyledFrameTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context, attrs);
    }

    public int getCustomTopMargin() {
        return mTableMarginTop;
    }

    /**
     * Add a child table.
     */

    public void addView(StyledTable table) {
        // Only style 0 gets side margins; other styles fill the full width. No gravity is set
        // here, so tables added in code keep the default gravity, unlike inflated ones.
        int tableStyle = table.getTableStyle();

        Resources resources = getResources();
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (tableStyle == 0) {
            layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.styled_table_margin);
            layoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.styled_table_margin);
        }
        // This resolves to ViewGroup's addView(View, LayoutParams), not back to this overload.
        addView(table, layoutParams);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Resources resources = getResources();
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; ++i) {
                View child = getChildAt(i);
                // Children that are not StyledTable keep their layout as inflated.
                if (child instanceof StyledTable) {
                    StyledTable table = (StyledTable) child;
                    int tableStyle = table.getTableStyle();

                    // The cast relies on children inflated into this FrameLayout carrying
                    // FrameLayout params.
                    LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();

                    if (tableStyle == 0) {
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.styled_table_margin);
                        layoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.styled_table_margin);
                    }
                    // The edited params are set back on the child, and the single requestLayout
                    // after the loop applies all the changes.
                    child.setLayoutParams(layoutParams);
                }
            }
        }
        requestLayout();
    }

    public void onInit(Context context, AttributeSet attrs) {
        mTableMarginTop = -1;

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Fancy, 0, 0);
            if (ta != null) {
                // Reads the top margin from this view's own attributes through the Fancy styleable
                // and keeps −1 when the attribute is missing.
                mTableMarginTop = ta.getDimensionPixelSize(R.styleable.Fancy_android_layout_marginTop, mTableMarginTop);
                ta.recycle();
            }
        }
    }
}
