package com.zallavia.app.activities.picks;

import app.ui.util.ThrottledDispatcher;

import com.zallavia.app.data.Analytics;

/** Receives the last of a burst of picks events: the event's name and its value. */
final class DebounceListener implements ThrottledDispatcher.ValueCallback<PicksFragment.StringPair> {
    final PicksFragment fragment;

    DebounceListener(PicksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(PicksFragment.StringPair pair) {
        if (fragment.getActivity() != null) {
            Analytics.track(fragment.getActivity(), pair.key, "value", pair.value, "via", "Picks");
        }
    }
}
