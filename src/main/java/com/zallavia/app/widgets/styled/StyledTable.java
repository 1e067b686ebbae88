/*
 * Arranges registered row views into a vertical table, inserting divider views between visible
 * rows and optionally a title on top, styled by one of five table styles. Rows live in mRowViews,
 * with per-row-id flags in two SparseBooleanArrays. Each mutator only records state and calls
 * requestRebuild. The next onMeasure then removes every child and re-adds the title, rows and
 * fresh dividers in list order. On API 21 and later the bordered style wraps everything in a
 * CardView whose inner LinearLayout is tagged "container", so the next rebuild can find and empty
 * it.
 */
package com.zallavia.app.widgets.styled;

import app.ui.util.DeviceUtils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.BorderedLinearLayout;
import com.zallavia.app.widgets.FancyTextView;

import java.util.ArrayList;
import java.util.Collection;

public class StyledTable extends BorderedLinearLayout {

    /**
     * Style codes stored in mTableStyle and read from the XML style attribute.
     * TABLE_STYLE_FULL_WIDTH_BORDERLESS and any unknown value fall into the final else branch of
     * setTableStyle.
     */
    public static final int TABLE_STYLE_BORDERED = 0;
    public static final int TABLE_STYLE_BORDERLESS = 1;
    public static final int TABLE_STYLE_FULL_WIDTH_BORDERLESS = 2;
    public static final int TABLE_STYLE_FULL_WIDTH_ON_TOP = 3;
    public static final int TABLE_STYLE_FULL_WIDTH_WITH_BORDER = 4;

    /**
     * Lets a row view supply its own divider and separation flags to addRow(View), and decide
     * whether insertRow may apply the table's horizontal padding to it.
     */
    public interface RowAdapter {
        boolean needDivider();
        boolean isSeparatedRow();
        boolean useDefaultPadding();
    }

    /** A row layout that reports its highlight, divider and stretch attributes. */
    public interface Row {
        boolean isHighlighted();
        boolean isShowDivider();
        boolean isStretchable();
    }

    public int mTableStyle;
    public View mTitleView;
    public ArrayList<View> mRowViews;
    /**
     * Keyed by row id: when true, the divider drawn before or after that row spans the full width
     * instead of being inset; rebuildRows defaults to false for ids not present.
     */
    public SparseBooleanArray mIsSeparatedValues;
    /**
     * Keyed by row id: whether that row wants a divider next to its visible neighbours;
     * rebuildRows defaults to true for ids not present.
     */
    public SparseBooleanArray mNeedDividerValues;
    /**
     * -1 means not set; setTableStyle replaces -1 with a style-dependent resource value.
     */
    public int mRowHorizontalPadding;
    /**
     * Half of this value becomes the left margin of inset dividers; -1 means it follows
     * mRowHorizontalPadding.
     */
    public int mRowDividerPaddingLeft;
    /**
     * Negative means the style's default top margin is used by setTableStyle.
     */
    public int mTableMarginTop;
    public int mDividerHeight;
    public int mDividerColor;
    public int mCardElevation;
    public int mCardCornerRadius;

    /**
     * Set by requestRebuild and cleared at the end of rebuildRows, so any number of changes
     * between layout passes cost one rebuild.
     */
    public boolean mNeedRebuild = false;
    public Paint mDisabledPaint = null;

    public StyledTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledTable(Context context) {
        super(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Inflated children with an id are registered as rows in child order; children without an
        // id are not registered, so the removeAllViews in the first rebuild drops them.
        final int count = getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child.getId() != View.NO_ID) {
                    addRow(child);
                }
            }
        }
        requestRebuild();
    }

    @Override
    public void onInit(Context context, AttributeSet attrs) {
        super.onInit(context, attrs);
        mDividerHeight = context.getResources().getDimensionPixelSize(2131165567);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mRowViews = new ArrayList<View>();
        mIsSeparatedValues = new SparseBooleanArray();
        mNeedDividerValues = new SparseBooleanArray();
        mRowHorizontalPadding = -1;
        mRowDividerPaddingLeft = -1;
        mTableMarginTop = -1;
        mDividerColor = 0xffe6e8ea;
        mCardElevation = DeviceUtils.dpToPx(1.33f);
        mCardCornerRadius = DeviceUtils.dpToPx(2);
        String title = null;
        int tableStyle = TABLE_STYLE_BORDERED;
        TypedArray a;
        // Reads from the Fancy styleable by fixed index; each read falls back to the value already
        // set above, so a missing attribute keeps the -1 sentinel or default.
        if (attrs != null && (a = context.obtainStyledAttributes(attrs, R.styleable.Fancy, 0, 0)) != null) {
            title = a.getString(44);
            tableStyle = a.getInt(43, TABLE_STYLE_BORDERED);
            mRowHorizontalPadding = a.getDimensionPixelSize(33, mRowHorizontalPadding);
            mRowDividerPaddingLeft = a.getDimensionPixelSize(32, mRowDividerPaddingLeft);
            mTableMarginTop = a.getDimensionPixelSize(40, mTableMarginTop);
            mDividerColor = a.getColor(25, mDividerColor);
            mDividerHeight = a.getDimensionPixelSize(26, mDividerHeight);
            // The elevation attribute is honoured only on API 21 and later, matching the CardView
            // path in rebuildRows.
            if (Build.VERSION.SDK_INT >= 21) {
                mCardElevation = a.getDimensionPixelSize(20, mCardElevation);
            }
            a.recycle();
        }
        // A padding set by attribute also becomes the divider inset. For example, padding 48 with
        // no divider attribute gives divider inset 48, so dividers start 24 px in.
        if (mRowDividerPaddingLeft == -1 && mRowHorizontalPadding >= 0) {
            mRowDividerPaddingLeft = mRowHorizontalPadding;
        }
        // Must run before setTitle because the title view's font size and padding depend on
        // mTableStyle at the moment it is built.
        setTableStyle(tableStyle);
        if (title != null) {
            setTitle(title);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A disabled table intercepts every touch, so no row receives it.
        if (!isEnabled()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public int getCustomTopMargin() {
        return mTableMarginTop;
    }

    public int getTableStyle() {
        return mTableStyle;
    }

    public void setTitle(int stringId) {
        String title = null;
        // An id of 0 yields a null title, but a title view is still created and shown, just
        // without text.
        if (stringId != 0) {
            title = getResources().getString(stringId);
        }
        setTitle(title);
    }

    public void setTitle(CharSequence titleText) {
        FancyTextView titleView = new FancyTextView(getContext());
        // The text styling is chosen when the title is built. Changing the table style later does
        // not restyle an existing title.
        if (mTableStyle == TABLE_STYLE_FULL_WIDTH_WITH_BORDER) {
            titleView.setFontName("medium");
            titleView.setTextColor(0xff2f333b);
            titleView.setText(titleText);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(2131165787));
            titleView.setPadding(getDimensionPixelSize(2131165208),
                    getDimensionPixelSize(2131165222),
                    getDimensionPixelSize(2131165208),
                    getDimensionPixelSize(2131165222));
        } else {
            titleView.setFontName("medium");
            titleView.setTextColor(0xff585d66);
            titleView.setText(titleText);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(2131165785));
            titleView.setPadding(getDimensionPixelSize(2131165205),
                    getDimensionPixelSize(2131165214),
                    getDimensionPixelSize(2131165205),
                    getDimensionPixelSize(2131165210));
        }
        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Stores the view and schedules a rebuild; the view is added only during the next measure
        // pass.
        setTitle(titleView);
    }

    public void setTitle(View titleView) {
        mTitleView = titleView;
        requestRebuild();
    }

    public View getRowViewOfId(int rowId) {
        for (int _i = 0; _i < mRowViews.size(); _i++) {
            View rowView = mRowViews.get(_i);
            if (rowView.getId() == rowId) {
                return rowView;
            }
        }
        return null;
    }

    public int getRowVisibility(int rowId) {
        for (View rowView : mRowViews) {
            if (rowView.getId() == rowId) {
                return rowView.getVisibility();
            }
        }
        // Unknown ids report GONE, the same as a hidden row.
        return View.GONE;
    }

    public Collection<View> rows() {
        return mRowViews;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forces a redraw so dispatchDraw adds or removes the disabled overlay.
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Draws a translucent white layer (alpha 150 of 255) over all children while disabled. The
        // Paint is created once and reused.
        if (!this.isEnabled()) {
            if (mDisabledPaint == null) {
                mDisabledPaint = new Paint();
                mDisabledPaint.setColor(Color.argb(150, 255, 255, 255));
            }
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mDisabledPaint);
        }
    }

    public void setRowHorizontalPadding(int rowHorizontalPadding) {
        mRowHorizontalPadding = rowHorizontalPadding;
        // Only fills an unset divider inset; an inset set earlier is kept even if the padding
        // changes.
        if (mRowDividerPaddingLeft == -1) {
            mRowDividerPaddingLeft = rowHorizontalPadding;
        }
        requestRebuild();
    }

    public void setRowEnabled(int rowId, boolean enabled) {
        for (View rowView : mRowViews) {
            if (rowView.getId() == rowId && rowView.isEnabled() != enabled) {
                rowView.setEnabled(enabled);
            }
        }
    }

    public void setRowVisibility(int rowId, int visibility) {
        for (View rowView : mRowViews) {
            // Rebuilds only on a real change, because GONE rows lose their dividers and the
            // divider layout must be recomputed.
            if (rowView.getId() == rowId && rowView.getVisibility() != visibility) {
                rowView.setVisibility(visibility);
                requestRebuild();
            }
        }
    }

    public void setOnClickListener(int rowId, OnClickListener clickListener) {
        View rowView = getRowViewOfId(rowId);
        if (rowView == null) {
            return;
        }
        rowView.setOnClickListener(clickListener);
    }

    public void fadeInRow(int rowId) {
        for (final View rowView : mRowViews) {
            // Only a GONE row is faded in; visible or INVISIBLE rows are left alone.
            if (rowView.getId() == rowId && rowView.getVisibility() == View.GONE) {
                // INVISIBLE reserves the row's space and gets its dividers in the rebuild, so the
                // row does not jump in when it becomes VISIBLE.
                rowView.setVisibility(View.INVISIBLE);
                requestRebuild();
                // Posted so the animation starts after the rebuild has laid the row out; the
                // animator starts at alpha 0 before VISIBLE is set.
                post(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator rowAlpha = ObjectAnimator.ofFloat(rowView, "alpha", 0f, 1f);
                        rowAlpha.setDuration(400);
                        rowAlpha.start();
                        rowView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /***
     * Adding : ******************************************************************
     **/

    public void addToView(LinearLayout container) {
        // Adds the table full width with a fixed 9.3 dp top margin.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams.topMargin = DeviceUtils.dpToPx(9.3f);
        container.addView(this, lparams);
    }

    public void addRow(View rowView) {
        boolean needDivider = true;
        boolean isSeparatedRow = true;
        // Row views that are not RowAdapter get a divider and a full-width separation by default.
        if (rowView instanceof RowAdapter) {
            RowAdapter rowAdapter = (RowAdapter) rowView;
            needDivider = rowAdapter.needDivider();
            isSeparatedRow = rowAdapter.isSeparatedRow();
        }
        addRow(rowView, isSeparatedRow, needDivider);
    }

    public void addRow(View rowView, boolean isSeparatedRow) {
        addRow(rowView, isSeparatedRow, true);
    }

    public void addRow(View rowView, boolean isSeparatedRow, boolean needDivider) {
        int rowId = rowView.getId();
        addRow(rowId, rowView, isSeparatedRow, needDivider);
    }

    public void addRow(int rowId, View rowView, boolean isSeparatedRow) {
        addRow(rowId, rowView, isSeparatedRow, true);
    }

    public void addRow(int rowId, View rowView, boolean isSeparatedRow, boolean needDivider) {
        // Appending is insertion at the end of the current list.
        insertRow(rowId, rowView, mRowViews.size(), isSeparatedRow, needDivider);
    }

    public void insertRow(int rowId, View rowView, int insertingIndex) {
        // This overload defaults to a non-separated row with a divider, unlike addRow(View), which
        // defaults to separated.
        insertRow(rowId, rowView, insertingIndex, false);
    }

    public void insertRow(int rowId, View rowView, int insertingIndex, boolean isSeparatedRow) {
        insertRow(rowId, rowView, insertingIndex, isSeparatedRow, true);
    }

    public void insertRow(int rowId, View rowView, int insertingIndex, boolean isSeparatedRow, boolean needDivider) {
        // Rows need an id because dividers and flags are keyed by it. Calls with NO_ID or an index
        // outside 0..size are ignored without error.
        if (rowId == View.NO_ID) {
            return;
        }
        if (insertingIndex < 0 || insertingIndex > mRowViews.size()) {
            return;
        }
        rowView.setId(rowId);
        // Any row already holding this id is removed first, so ids stay unique. For example, with
        // [A,B,C] and B reinserted at 3, B is removed from 1, the target becomes 2 and the list is
        // [A,C,B].
        int foundIndex = removeRowWithId(rowId);
        // Removing an existing row before the target position shifts that position down by one
        if (foundIndex >= 0 && foundIndex < insertingIndex) {
            insertingIndex = insertingIndex - 1;
        }
        mRowViews.add(insertingIndex, rowView);
        mIsSeparatedValues.put(rowId, isSeparatedRow);
        mNeedDividerValues.put(rowId, needDivider);
        // A RowAdapter row gets the table padding only if it asks for it and has no horizontal
        // padding of its own.
        if (rowView instanceof RowAdapter) {
            if (((RowAdapter) rowView).useDefaultPadding() &&
                    rowView.getPaddingLeft() == 0 && rowView.getPaddingRight() == 0) {
                rowView.setPadding(mRowHorizontalPadding, rowView.getPaddingTop(),
                        mRowHorizontalPadding, rowView.getPaddingBottom());
            }
        } else {
            // Plain views get the table padding only when both left and right padding are 0, so an
            // explicit padding on either side is kept.
            if (rowView.getPaddingLeft() == 0 && rowView.getPaddingRight() == 0) {
                rowView.setPadding(mRowHorizontalPadding, rowView.getPaddingTop(),
                        mRowHorizontalPadding, rowView.getPaddingBottom());
            }
        }
        requestRebuild();
    }

    /***
     * Removing : ******************************************************************
     **/

    public void removeAllRows() {
        mRowViews.clear();
        requestRebuild();
    }

    public int removeRowWithId(int rowId) {
        int index = getIndexOfId(rowId);
        // Returns the removed index or -1 when the id is not registered; insertRow relies on this
        // to shift its target.
        return removeRowAtIndex(index);
    }

    public int removeRowAtIndex(int index) {
        if (index < 0 || index >= mRowViews.size()) {
            return -1;
        }
        mRowViews.remove(index);
        requestRebuild();
        return index;
    }

    private int getIndexOfId(int needingId) {
        for (int _i = 0; _i < mRowViews.size(); _i++) {
            int _rid = mRowViews.get(_i).getId();
            if (_rid == needingId) {
                return _i;
            }
        }
        return -1;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rebuilding here, before measuring, means the child list is current for this layout pass.
        if (mNeedRebuild) {
            rebuildRows();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTableStyle(int tableStyle) {
        Resources res = getResources();
        ViewParent parent = getParent();
        LinearLayout.LayoutParams tablelp = null;
        // Margins are adjusted only when the parent is one of these two types. The cast assumes
        // their layout params are LinearLayout.LayoutParams.
        if (parent != null && (parent instanceof StyledPageLayout || parent instanceof StyledFrameTable)) {
            tablelp = (LinearLayout.LayoutParams) getLayoutParams();
        }
        mTableStyle = tableStyle;
        if (mTableStyle == TABLE_STYLE_BORDERED) {
            // On API 21 and later the background and border stay empty because rebuildRows wraps
            // the rows in a white CardView instead.
            if (Build.VERSION.SDK_INT >= 21) {
                setBackgroundColor(0);
                setBorderDrawable(null);
            } else {
                setBackgroundColor(0xffffffff);
                setBorderDrawable(res.getDrawable(2131231549));
            }
            if (mRowHorizontalPadding == -1) {
                mRowHorizontalPadding = res.getDimensionPixelSize(2131165204);
            }
            if (mRowDividerPaddingLeft == -1) {
                mRowDividerPaddingLeft = mRowHorizontalPadding;
            }
            setMaxWidth(DeviceUtils.dpToPx(586));
            if (tablelp != null) {
                tablelp.leftMargin = res.getDimensionPixelSize(2131165200);
                tablelp.rightMargin = res.getDimensionPixelSize(2131165200);
                // A custom top margin of 0 or more wins; otherwise the style's resource default is
                // used.
                tablelp.topMargin = (mTableMarginTop < 0 ? res.getDimensionPixelSize(2131165381) : mTableMarginTop);
            }
        } else if (mTableStyle == TABLE_STYLE_BORDERLESS) {
            setBackgroundColor(0);
            setBorderDrawable(null);
            if (mRowHorizontalPadding == -1) {
                mRowHorizontalPadding = res.getDimensionPixelSize(2131165204);
            }
            if (mRowDividerPaddingLeft == -1) {
                mRowDividerPaddingLeft = mRowHorizontalPadding;
            }
            if (tablelp != null) {
                tablelp.leftMargin = res.getDimensionPixelSize(2131165200);
                tablelp.rightMargin = res.getDimensionPixelSize(2131165200);
                tablelp.topMargin = (mTableMarginTop < 0 ? res.getDimensionPixelSize(2131165381) : mTableMarginTop);
            }
        } else if (mTableStyle == TABLE_STYLE_FULL_WIDTH_WITH_BORDER) {
            setBackgroundColor(0xffffffff);
            setBorderDrawable(res.getDrawable(2131231558));
            if (mRowHorizontalPadding == -1) {
                mRowHorizontalPadding = res.getDimensionPixelSize(2131165208);
            }
            if (mRowDividerPaddingLeft == -1) {
                mRowDividerPaddingLeft = mRowHorizontalPadding;
            }
            setMaxWidth(0);
            if (tablelp != null) {
                tablelp.leftMargin = 0;
                tablelp.rightMargin = 0;
                tablelp.topMargin = (mTableMarginTop < 0 ? res.getDimensionPixelSize(2131165381) : mTableMarginTop);
            }
        } else if (mTableStyle == TABLE_STYLE_FULL_WIDTH_ON_TOP) {
            setBackgroundColor(0xffffffff);
            setBorderDrawable(null);
            if (mRowHorizontalPadding == -1) {
                mRowHorizontalPadding = res.getDimensionPixelSize(2131165208);
            }
            if (mRowDividerPaddingLeft == -1) {
                mRowDividerPaddingLeft = mRowHorizontalPadding;
            }
            setMaxWidth(0);
            if (tablelp != null) {
                tablelp.leftMargin = 0;
                tablelp.rightMargin = 0;
                // This style sits flush at the top, so without a custom margin its top margin is
                // 0.
                tablelp.topMargin = (mTableMarginTop < 0 ? 0 : mTableMarginTop);
            }
        } else {
            // Reached for TABLE_STYLE_FULL_WIDTH_BORDERLESS and any value not handled above.
            setBackgroundColor(0xffffffff);
            setBorderDrawable(null);
            if (mRowHorizontalPadding == -1) {
                mRowHorizontalPadding = res.getDimensionPixelSize(2131165208);
            }
            if (mRowDividerPaddingLeft == -1) {
                mRowDividerPaddingLeft = mRowHorizontalPadding;
            }
            setMaxWidth(0);
            if (tablelp != null) {
                tablelp.leftMargin = 0;
                tablelp.rightMargin = 0;
                tablelp.topMargin = (mTableMarginTop < 0 ? res.getDimensionPixelSize(2131165381) : mTableMarginTop);
            }
        }
        // Reassigning the modified params makes the parent apply the new margins.
        if (tablelp != null) {
            setLayoutParams(tablelp);
        }
        requestRebuild();
    }

    public void requestRebuild() {
        mNeedRebuild = true;
        requestLayout();
    }

    private void rebuildRows() {
        if (Build.VERSION.SDK_INT >= 21) {
            // The previous card's inner container still holds the rows; emptying it detaches them
            // so they can be added to a parent again without an IllegalStateException.
            View container = findViewWithTag("container");
            if (container != null && container instanceof ViewGroup) {
                ((ViewGroup) container).removeAllViews();
            }
        }
        // Removes the title, rows, dividers and any old card. Everything is re-added below from
        // mRowViews and mTitleView.
        removeAllViews();
        ViewGroup container = this;
        // Only the bordered style on API 21 and later uses a card; rows then go into its inner
        // LinearLayout rather than into the table itself.
        if (Build.VERSION.SDK_INT >= 21 && mTableStyle == TABLE_STYLE_BORDERED) {
            CardView card = new CardView(getContext());
            card.setUseCompatPadding(true);
            card.setCardElevation(mCardElevation);
            card.setMaxCardElevation(mCardElevation);
            card.setRadius(mCardCornerRadius);
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(getOrientation());
            content.setBackgroundColor(0xffffffff);
            // This tag is how the next rebuild finds the container to empty.
            content.setTag("container");
            card.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(card, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container = content;
        }
        View rowCell;
        LinearLayout.LayoutParams lp;
        LinearLayout.LayoutParams olp;
        if (mTitleView != null) {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The title always sits first and is followed by a full-width divider.
            container.addView(mTitleView, 0, lp);
            addDivider(true, container);
        }
        boolean needMoreDivider = false;
        boolean isMoreSeparated = false;
        boolean findOne = false;
        for (int _i = 0; _i < mRowViews.size(); _i++) {
            View rowView = mRowViews.get(_i);
            rowCell = rowView;
            // GONE rows stay children so they can be shown later, but they get no divider and do
            // not affect the divider state of their neighbours.
            if (rowView.getVisibility() == View.GONE) {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                olp = (LinearLayout.LayoutParams) rowCell.getLayoutParams();
                if (olp != null) {
                    lp.topMargin = olp.topMargin;
                    lp.bottomMargin = olp.bottomMargin;
                    lp.height = olp.height;
                    lp.weight = olp.weight;
                }
                container.addView(rowCell, lp);
            } else {
                int rowId = rowCell.getId();
                // These lookups rely on the row id matching the key used by insertRow, which sets
                // that id on the view.
                boolean isSeparatedRow = mIsSeparatedValues.get(rowId, false);
                boolean needDivider = mNeedDividerValues.get(rowId, true);
                // A divider goes between two visible rows if either of them wants one, and spans
                // the full width if either is separated. For example, previous row without a
                // divider and non-separated, then a row with a divider and non-separated, gives
                // one inset divider; no divider is added before the first visible row.
                if (findOne && (needMoreDivider || needDivider)) {
                    addDivider((isMoreSeparated || isSeparatedRow), container);
                }
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                olp = (LinearLayout.LayoutParams) rowCell.getLayoutParams();
                if (olp != null) {
                    lp.topMargin = olp.topMargin;
                    lp.bottomMargin = olp.bottomMargin;
                    lp.height = olp.height;
                    lp.weight = olp.weight;
                }
                container.addView(rowCell, lp);
                // Remember this row's flags for the divider decision before the next visible row.
                findOne = true;
                isMoreSeparated = isSeparatedRow;
                needMoreDivider = needDivider;
            }
        }
        mNeedRebuild = false;
    }

    private View addDivider(boolean isToWholeWidth, ViewGroup container) {
        View divider = new View(getContext());
        divider.setBackgroundColor(mDividerColor);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mDividerHeight);
        if (!isToWholeWidth) {
            // Inset dividers use half the configured inset. For example, an inset of 32 gives a
            // left margin of 16 px and no right margin.
            lparams.leftMargin = mRowDividerPaddingLeft / 2;
            lparams.rightMargin = 0;
        }
        container.addView(divider, lparams);
        return divider;
    }

    private int getDimensionPixelSize(int dimenId) {
        return getResources().getDimensionPixelSize(dimenId);
    }
}
