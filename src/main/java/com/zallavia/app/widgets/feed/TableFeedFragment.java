package com.zallavia.app.widgets.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out feed rows as TableFeedRow instances and treats every view type as wrap-height. The
 * table type is taken from the "table_type" argument, or from the subclass default when that
 * argument is absent. It is resolved in onCreate and then drives both divider setup and the feed
 * style.
 */
public abstract class TableFeedFragment<KEY_TYPE> extends ItemFeedFragment<KEY_TYPE> {
    
    public int mTableType;
    
    @Override
    public FeedRow createFeedRow(boolean mainRow) {
        int dividerHeight = getDividerHeight();
        TableFeedRow row = new TableFeedRow(getActivity(), mTableType, mainRow);
        // Only table types 0 and 1 get divider height, color and left margin. Other types keep the
        // row's own defaults.
        if (mTableType == 0 || mTableType == 1) {
            row.setDividerHeight(dividerHeight);
            row.setDividerColor(getDividerColor());
            row.setDividerLeftMargin(getDividerLeftMargin());
        }
        return row;
    }
    
    public abstract int getDefaultTableType();
    
    public int getDividerColor() {
        return 0xffe7e9ea;
    }
    
    public int getDividerHeight() {
        return this.getResources().getDimensionPixelSize(2131165567);
    }
    
    public int getDividerLeftMargin() {
        return 0;
    }
    
    @Override
    public boolean isFeedViewTypeWrapHeight(int viewType) {
        return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Resolved before super.onCreate, so mTableType is already set during base setup and later
        // in createFeedRow.
        mTableType = getDefaultTableType();
        if (args != null) {
            mTableType = args.getInt("table_type", mTableType);
        }
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        // Table type 3 uses feed style 2 and every other type uses style 3. The style is applied
        // after the base view exists.
        setFeedStyle(mTableType == 3 ? 2 : 3, false);
        return ret;
    }
}
