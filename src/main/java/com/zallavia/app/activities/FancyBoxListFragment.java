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

    /**
     * Whether the feed is fetched again from the server as the fragment starts, or first shows what
     * it holds (the feed's "refresh" argument, which onCreate reads).
     */
    public void setAutoLoad(boolean autoLoad) {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        getArguments().putBoolean("refresh", autoLoad);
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
