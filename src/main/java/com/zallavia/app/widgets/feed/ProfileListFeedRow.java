/*
 * Lays out FeedView children side by side in one row, with column spacing at both edges and
 * between children. Row height is either fixed from setRowImageHeight or, in wrap mode, the
 * tallest child plus line spacing. Widths are split by weight, and getAdjustedWeights moves weight
 * toward children whose share falls below their minimum width. Top and only-one rows get an extra
 * top margin, applied the same way in onMeasure and onLayout.
 */
package com.zallavia.app.widgets.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zallavia.app.R;
import app.ui.util.DeviceUtils;

import java.util.ArrayList;

public class ProfileListFeedRow extends ViewGroup {
    public static final int ROW_POSITION_BOTTOM = 2;
    public static final int ROW_POSITION_MIDDLE = 1;
    public static final int ROW_POSITION_ONLY_ONE = 3;
    public static final int ROW_POSITION_TOP = 0;

    private ArrayList<FeedView> mFeedViews;
    private int mHeight;

    private float[] mWeights;
    public static class Metrics {
        public int TOP_MARGIN, COLUMN_SPACING, LINE_SPACING, style;
    }

    private boolean mIsFirstRow = false;
    private boolean mWrapHeight = false;
    protected int mRowPosition = -1;
    protected final Metrics mMetric = new Metrics();

    public ProfileListFeedRow(final Context context, final boolean wrapContent, final boolean firstRow) {
        super(context);

        mMetric.TOP_MARGIN = context.getResources().getDimensionPixelSize(R.dimen.profile_feed_row_margin_top);

        // Landscape uses equal column and line spacing; portrait uses slightly smaller, unequal
        // values.
        if(DeviceUtils.isLandscape()) {
            mMetric.COLUMN_SPACING = DeviceUtils.dpToPx(10.66f);
            mMetric.LINE_SPACING = DeviceUtils.dpToPx(10.66f);
        }else {
            mMetric.COLUMN_SPACING = DeviceUtils.dpToPx(9.0f);
            mMetric.LINE_SPACING = DeviceUtils.dpToPx(9.33f);
        }
        mMetric.style = 2;
        mWrapHeight = wrapContent;
        mIsFirstRow = firstRow;
    }

    public boolean isFirstRow() {
        return this.mIsFirstRow;
    }

    /**
     * Weights are indexed by child position and must cover every child before the next measure.
     */
    public void setWeights(final float[] weights) {
        mWeights = weights;
        requestLayout();
    }

    /**
     * Ignored in wrap mode. The stored height includes LINE_SPACING, which onMeasure subtracts for
     * the child: image 300, spacing 28 and a first child with 60 of non-image height give mHeight
     * 388 and a child height of 360.
     */
    public void setRowImageHeight(final int imageHeight) {
        if (!mWrapHeight) {
            final int rowHeight = imageHeight
                    + mMetric.LINE_SPACING;

            // The first child's non-image height only counts if it was added before this call.
            if (getChildCount() > 0) {
                final View child = getChildAt(0);
                if (child instanceof FeedView) {
                    final FeedView imageView = (FeedView)child;
                    mHeight = rowHeight + imageView.getHeightExcludingImage();
                } else {
                    mHeight = rowHeight;
                }
            } else {
                mHeight = rowHeight;
            }
        }
    }

    public void setRowPosition(final int position) {
        mRowPosition  = position;
    }

    public void addFeedView(final FeedView v) {
        super.addView((View) v);
        // The list is created on first add, so getFeedViews returns null for a row with no feed
        // views.
        if (mFeedViews == null) {
            mFeedViews = new ArrayList<FeedView>();
        }
        mFeedViews.add(v);
    }

    public ArrayList<FeedView> getFeedViews() {
        return mFeedViews;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int topMargin = 0;
        if (mRowPosition == ProfileListFeedRow.ROW_POSITION_TOP
                || mRowPosition == ProfileListFeedRow.ROW_POSITION_ONLY_ONE) {
            topMargin = mMetric.TOP_MARGIN;
        }

        final int padding = mMetric.COLUMN_SPACING;
        final int LINE_SPACING = mMetric.LINE_SPACING;
        int xOffset = padding;

        int childCount = getChildCount();

        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The sum of adjusted weights equals the sum of the original weights for the children, so
        // the shares still split availableWidth.
        float[] weights = getAdjustedWeights();
        float finalWeight = 0;
        for (int i = 0; i < childCount; i++) {
            finalWeight += weights[i];
        }

        // Edge padding on both sides plus one gap between each pair: width 1000, spacing 20 and
        // two children give 940, or 470 each at equal weights.
        float availableWidth = width - (padding + padding) - (getChildCount() - 1) * padding;
        for (int i = 0; i < childCount; i++) {
            int perUnitWidth = (int) (weights[i] / finalWeight * availableWidth);
            View child = getChildAt(i);
            if (child != null) {
                if (child instanceof FeedView) {
                    final int preferredWidth = ((FeedView)child).getMinWidth();
                    // A child is never narrower than its own minimum, unless the clamp below cuts
                    // it.
                    if (preferredWidth >= 0 && perUnitWidth < preferredWidth) {
                        perUnitWidth = preferredWidth;
                    }
                    // A child that would overflow the right edge is cut to the space left, but
                    // never below 100 px.
                    if (xOffset + perUnitWidth + padding > width) {
                        perUnitWidth = Math.max(width - xOffset - padding, 100);
                    }
                }
                child.measure(MeasureSpec.makeMeasureSpec(perUnitWidth, MeasureSpec.EXACTLY),
                        mWrapHeight ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : MeasureSpec.makeMeasureSpec(mHeight - LINE_SPACING, MeasureSpec.EXACTLY));
                xOffset += padding + perUnitWidth;
            }
        }

        if (mWrapHeight) {
            int rowHeight = 0;
            for (int i = 0; i < childCount; i++) {
                rowHeight = Math.max(rowHeight, getChildAt(i).getMeasuredHeight());
            }
            // The row is the tallest child plus line spacing plus any top margin.
            setMeasuredDimension(width, rowHeight + LINE_SPACING + topMargin);
        } else {
            setMeasuredDimension(width, mHeight + topMargin);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final int padding = mMetric.COLUMN_SPACING;
        int topMargin = 0;
        if (mRowPosition == ProfileListFeedRow.ROW_POSITION_TOP
                || mRowPosition == ProfileListFeedRow.ROW_POSITION_ONLY_ONE) {
            topMargin = mMetric.TOP_MARGIN;
        }

        // Placement mirrors onMeasure: left edge padding, then each child's width plus one gap,
        // with children top-aligned below the margin.
        int left = padding;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final int childWidth = child.getMeasuredWidth();
            child.layout(left, topMargin, left + childWidth, topMargin + child.getMeasuredHeight());
            left += childWidth + padding;
        }
    }

    /**
     * Uses getWidth(), the width from the last layout, rather than the width being measured, so it
     * returns an empty array when no weights are set.
     */
    private float[] getAdjustedWeights() {
        if (mWeights == null) {
            return new float[0];
        } else {
            float[] adjustedWeights = new float[mWeights.length];

            //if only one child in the row, so no need to adjust weights, keep the origin mWeights
            int childCount = getChildCount();
            if(childCount == 1) {
                return mWeights;
            }

            int padding = mMetric.COLUMN_SPACING;
            int width = getWidth();
            final float availableWidth = width - padding - padding - (getChildCount() - 1) * padding;

            float finalWeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                adjustedWeights[i] = mWeights[i];
                finalWeight += adjustedWeights[i];
            }

            childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                final int adjustedUnitWidth = (int) (adjustedWeights[i] / finalWeight * availableWidth);
                final View child = getChildAt(i);
                if (child instanceof FeedView) {
                    final int preferredWidth = ((FeedView)child).getMinWidth();
                    if (preferredWidth >= 0 && adjustedUnitWidth < preferredWidth) {
                        // bump this view up to its minimum width and take
                        // the extra weight from the other views
                        final float bumpWidth = preferredWidth;
                        // remainingWidth is a weight, not pixels: the extra weight child i needs
                        // beyond its own. With weights 1,1, availableWidth 940 and a minimum of
                        // 600 for child 1, bumpWeight is about 1.2766 and remainingWidth about
                        // 0.2766.
                        float remainingWidth = (bumpWidth * finalWeight / availableWidth) - adjustedWeights[i];
                        float bumpWeight = bumpWidth * finalWeight / availableWidth;
                        int increaseViews = childCount - 1;

                        // Earlier views already at or below their own minimum width are not
                        // counted as donors.
                        for (int bi = 0; bi < i; bi++) {
                            if (getChildAt(bi) instanceof FeedView) {
                                final int adjustingUnitWidth = (int) (adjustedWeights[bi] / finalWeight * availableWidth);
                                final int adjustingPreferredWidth = ((FeedView)getChildAt(bi)).getMinWidth();
                                if (adjustingPreferredWidth >= 0 && (adjustingUnitWidth <= adjustingPreferredWidth)) {
                                    increaseViews--;
                                }
                            }
                        }

                        // spread the extra weight evenly over the other views
                        for (int si = 0; si < childCount; si++) {
                            if (i == si || remainingWidth <= 0 || increaseViews == 0) {
                                continue;
                            }
                            final float originalWeight = adjustedWeights[si];
                            float decreaseWeight = originalWeight - remainingWidth / increaseViews;
                            final int adjustingUnitWidth = (int) (adjustedWeights[si] / finalWeight * availableWidth);
                            final View adjustingChild = getChildAt(si);
                            // An earlier donor already below its own minimum is set to the weight
                            // of that minimum instead of losing an even share.
                            if (si < i && adjustingChild instanceof FeedView) {
                                final int adjustingPreferredWidth = ((FeedView)adjustingChild).getMinWidth();
                                if (adjustingPreferredWidth >= 0 && adjustingUnitWidth < adjustingPreferredWidth) {
                                    decreaseWeight = adjustingPreferredWidth * finalWeight / availableWidth;
                                }
                            }
                            // Continuing the example, child 0 drops to about 0.7234 and
                            // remainingWidth reaches 0, so widths become 340 and 600.
                            remainingWidth -= originalWeight - decreaseWeight;
                            adjustedWeights[si] = decreaseWeight;
                            increaseViews--;
                        }

                        // Weight not recovered from donors is taken back from the bumped view, so
                        // the total weight stays unchanged.
                        adjustedWeights[i] = bumpWeight - remainingWidth;
                    }
                }
            }
            return adjustedWeights;
        }
    }
}
