/*
 * Builds row layouts for a two-column feed list. The constructor captures the fragment's item list
 * and the list view's current size, and derives minimum and maximum row heights from them. nextRow
 * describes one row starting at a given item position, with equal column weights and columns past
 * the last item disabled.
 */
package com.zallavia.app.widgets.feed;

import android.widget.ListView;

import com.zallavia.app.activities.feed.FeedFragment;
import com.zallavia.app.data.FeedItemLoaders;
import app.ui.util.DeviceUtils;

public class ProfileListFeedColumnGenerator {
    private final FeedFragment mFragment;

    FeedItemLoaders.FeedItemList mItems;

    // screen
    int mScreenWidth;
    int mScreenHeight;

    // min and max row height
    int mMinRowHeight;
    int mMaxRowHeight;

    RowViewTypeInfo mRowViewTypeInfo;

    private final class RowViewTypeInfo {
        int columnCount;
        int firstColumn;
    }

    public ProfileListFeedColumnGenerator(final FeedFragment fragment) {
        mFragment = fragment;

        mItems = fragment.getFeedItemList();

        final ListView view = fragment.getListView();
        mScreenWidth = view.getWidth();
        mScreenHeight = view.getHeight();

        // calculate min and max row height
        int temp;
        // The base size is half the width when the view is wider than twice its height, otherwise
        // the height; e.g. 1080x400 gives 540, so min 162 (unless 40dp is larger) and max
        // min(1944, 486) = 486.
        if (mScreenHeight < mScreenWidth / 2) {
            temp = mScreenWidth / 2;
        } else {
            temp = mScreenHeight;
        }
        mMinRowHeight = (int)(temp * 0.3f);
        mMinRowHeight = Math.max(DeviceUtils.dpToPx(40.0f), mMinRowHeight);
        mMaxRowHeight = Math.min((int)(mScreenWidth*1.8f), (int)(temp * 0.9f));
        // If the 40dp floor pushes the minimum above the computed maximum, the maximum is raised
        // to match.
        mMaxRowHeight = Math.max(mMinRowHeight, mMaxRowHeight);

        // rows have two columns, starting at the first column
        mRowViewTypeInfo = new RowViewTypeInfo();
        mRowViewTypeInfo.columnCount = 2;
        mRowViewTypeInfo.firstColumn = 0;
    }

    public FeedFragment.FeedRowLayout nextRow(final int itemPosition) {
        // create layout for the row using view type info
        final int remainingCount = mItems.size() - itemPosition;
        final int columnCount = mRowViewTypeInfo.columnCount;
        final int viewCount = Math.min(remainingCount, columnCount);
        final int firstColumn = mRowViewTypeInfo.firstColumn;
        final float[] weights = new float[columnCount];
        final boolean[] enableViewMask = new boolean[columnCount];
        final int[] viewTypes = new int[columnCount];

        for (int i = 0; i < columnCount; i++) {
            weights[i] = 1;
            enableViewMask[i] = i < viewCount;
            // View types are requested for every column, including disabled ones past the last
            // item.
            viewTypes[i] = mFragment.getFeedViewType(itemPosition + i);
        }

        FeedFragment.FeedRowLayout row = new FeedFragment.FeedRowLayout(itemPosition, columnCount, firstColumn, weights, enableViewMask, viewTypes);
        return row;
    }
}
