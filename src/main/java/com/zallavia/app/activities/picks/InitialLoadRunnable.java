package com.zallavia.app.activities.picks;

/** Starts the picks fragment's first load, posted from onStart. */
final class InitialLoadRunnable implements Runnable {
    final PicksFragment fragment;

    InitialLoadRunnable(PicksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            PicksFragment.startLoading(fragment);
        }
    }
}
