package com.zallavia.app.activities.picks;

import app.feed2.PersistentItemList;

/** Once the random things feed is ready, asks the server for its first page. */
final class InitialLoadCallback implements PersistentItemList.LoadCallback {
    final PicksFragment fragment;

    InitialLoadCallback(PicksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemsLoaded(PersistentItemList<?> items, Object token) {
        if (fragment.isAdded()) {
            items.refresh(fragment.getActivity());
        }
    }
}
