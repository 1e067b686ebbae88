/*
 * A vertical page that spaces its children, above all the two table kinds, by fixed rules.
 * Children added in code through the addView overloads get fresh params. Children inflated from
 * XML get their existing params adjusted in onFinishInflate. The spacing comes from mTableSpacing,
 * which onInit sets from a dimension or from an attribute. onInit also sets default padding and
 * background unless they are given as attributes, and puts a zero-size focusable view at index 0.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyLinearLayout;

public class StyledPageLayout extends FancyLinearLayout {

    public View mScrollTopDummy;
    /**
     * The default top gap, in pixels, for any table whose custom top margin is negative.
     */
    public int mTableSpacing;

    public StyledPageLayout(Context context) {
        super(context);
    }

    public StyledPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives the view only the shared top spacing, centred, with no side margins.
     */
    public void addViewWithTopPadding(View v) {
        Resources r = getResources();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        params.topMargin = mTableSpacing;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(v, params);
    }

    /**
     * A StyledTable is cast so that Java picks the table-aware overload below. Other views,
     * including a StyledFrameTable, get side padding and the shared top spacing.
     */
    public void addViewWithDefaultPadding(View v) {
        if( v instanceof StyledTable ) {
            addView((StyledTable)v);
        } else {
            Resources r = getResources();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

            params.leftMargin = r.getDimensionPixelSize(R.dimen.styled_page_padding_hori);
            params.rightMargin = r.getDimensionPixelSize(R.dimen.styled_page_padding_hori);
            params.topMargin = mTableSpacing;
            params.gravity = Gravity.CENTER_HORIZONTAL;
            addView(v, params);
        }
    }

    /**
     * Styles 0 and 1 get page side padding. Style 3 keeps a top margin of 0 from the fresh params.
     * Every other style uses its custom top margin, or mTableSpacing when that value is negative.
     * For example, -1 gives mTableSpacing, while 0 gives no gap.
     */
    public void addView(StyledTable styledTable) {
        int tableStyle = styledTable.getTableStyle();
        Resources r = getResources();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        if( tableStyle == 0 || tableStyle == 1 ) {
            params.leftMargin = r.getDimensionPixelSize(R.dimen.styled_page_padding_hori);
            params.rightMargin = r.getDimensionPixelSize(R.dimen.styled_page_padding_hori);
        }

        if( tableStyle != 3 ) {
            int topMargin = styledTable.getCustomTopMargin();
            if( topMargin < 0 ) {
                topMargin = mTableSpacing;
            }
            params.topMargin = topMargin;
        }

        addView(styledTable, params);
    }

    /**
     * Frame tables never get side margins. Only the top margin follows the custom-or-default rule.
     */
    public void addView(StyledFrameTable styledTable) {
        Resources r = getResources();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        int topMargin = styledTable.getCustomTopMargin();
        if( topMargin < 0 ) {
            topMargin = mTableSpacing;
        }
        params.topMargin = topMargin;

        addView(styledTable, params);
    }

    /**
     * Applies the same margin rules as the addView overloads to children inflated from XML. The
     * difference is that style 3 keeps whatever top margin the XML gave it. The dummy view added
     * in onInit is neither table type, so it is skipped.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        Resources r = getResources();

        int childCount = getChildCount();
        if( childCount > 0 ) {
            for( int i = 0; i < childCount; ++i ) {
                View child = getChildAt(i);
                if( child instanceof StyledTable ) {
                    StyledTable childTable = (StyledTable)child;
                    int tableStyle = childTable.getTableStyle();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();

                    if( tableStyle == 0 || tableStyle == 1 ) {
                        params.leftMargin = r.getDimensionPixelSize(R.dimen.styled_page_padding_hori);
                        params.rightMargin = r.getDimensionPixelSize(R.dimen.styled_page_padding_hori);
                    }

                    if( tableStyle != 3 ) {
                        int topMargin = childTable.getCustomTopMargin();
                        if( topMargin < 0 ) {
                            topMargin = mTableSpacing;
                        }
                        params.topMargin = topMargin;
                    }

                    child.setLayoutParams(params);
                } else if( child instanceof StyledFrameTable ) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();

                    int topMargin = ((StyledFrameTable) child).getCustomTopMargin();
                    if( topMargin < 0 ) {
                        topMargin = mTableSpacing;
                    }
                    params.topMargin = topMargin;

                    child.setLayoutParams(params);
                }
            }
        }

        requestLayout();
    }

    @Override
    public void onInit(Context context, AttributeSet attrs) {
        super.onInit(context, attrs);

        Resources r = context.getResources();
        mTableSpacing = r.getDimensionPixelSize(R.dimen.styled_page_section_mar);

        // These flags record whether the XML set padding or a background, so the defaults below do
        // not overwrite them.
        boolean paddingOverriden = false;
        boolean backgroundOverriden = false;

        if( attrs != null ) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Fancy);
            if( a != null ) {
                // styleable indices: padding, background, page table spacing
                paddingOverriden = a.hasValue(8);
                backgroundOverriden = a.hasValue(4);
                mTableSpacing = a.getDimensionPixelSize(42, mTableSpacing);
                a.recycle();
            }
        }

        setOrientation(VERTICAL);
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // The default padding is bottom-only, so content reaches the sides and top while the page
        // ends with a footer gap.
        if( !paddingOverriden ) {
            int footSpacing = r.getDimensionPixelSize(R.dimen.styled_page_padding_foot);
            setPadding(0, 0, 0, footSpacing);
        }

        if( !backgroundOverriden ) {
            setBackgroundColor(getResources().getColor(R.color.page_bg));
        }

        // The dummy has zero size and is focusable in touch mode too, so
        // requestFocusToScrollTopDummy can pull focus to the very top of the page in either input
        // mode.
        mScrollTopDummy = new View(context);
        mScrollTopDummy.setId(R.id.scroll_dummy);
        mScrollTopDummy.setFocusable(true);
        mScrollTopDummy.setFocusableInTouchMode(true);

        addView(mScrollTopDummy, 0, new LinearLayout.LayoutParams(0, 0));
    }

    public void requestFocusToScrollTopDummy() {
        mScrollTopDummy.requestFocus();
    }
}
