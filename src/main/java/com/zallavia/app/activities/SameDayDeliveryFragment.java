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
}
