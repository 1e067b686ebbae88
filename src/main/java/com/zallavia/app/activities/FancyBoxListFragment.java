package com.zallavia.app.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.feed.filter.ThingFeedFragment;

/**
 * A thing feed hosted on its own screen; its header (search feeds have one) can be left out.
 */
public class FancyBoxListFragment extends ThingFeedFragment {
    public boolean showHeader = true;

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /** Whether the feed loads by itself when the fragment starts. */
    public void setAutoLoad(boolean autoLoad) {
        mLoadAtStart = autoLoad;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (!showHeader && headerView != null) {
            feedList.removeHeaderView(headerView);
            headerView = null;
        }
        return view;
    }
}
