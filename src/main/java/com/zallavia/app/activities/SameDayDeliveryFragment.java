package com.zallavia.app.activities;

import android.os.Bundle;

import app.feed2.FeedLoader;

/** The same-day delivery feed: the things that can be delivered today, with the shop's filter. */
public class SameDayDeliveryFragment extends FancyBoxListFragment {
    public static SameDayDeliveryFragment newInstance(Bundle extras) {
        SameDayDeliveryFragment fragment = new SameDayDeliveryFragment();
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putInt("feedtype", FeedLoader.FeedType.SAMEDAY_DELIVERY.code);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The feed loads by hand (ThingFeedFragment makes same-day delivery a manual-loading feed): its
     * filter panel starts the first load, with the filter's query, as it does on each change.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!mLoadStarted && filterPanel != null) {
            filterPanel.reloadFeed();
        }
    }
}
