package com.zallavia.app.wearable;

import app.feed2.PersistentItemList;

/**
 * The watch's feed once its cache is read and found empty: the first page is asked of the server
 * for the session (the load's extra), which ThingFeedListener hands on. A feed that a later
 * request replaced is left alone.
 */
final class ThingFeedCacheCallback implements PersistentItemList.LoadCallback {
    private final WearableServer server;

    ThingFeedCacheCallback(WearableServer server) {
        this.server = server;
    }

    @Override
    public void onItemsLoaded(PersistentItemList<?> items, Object session) {
        if (items == server.mThingProvider) {
            items.load(true, session, null);
        }
    }
}
