package com.zallavia.app.wearable;

import app.feed2.PagedFeed;

/** Sends each page the feed loads to the watch session that asked for it (the load's extra). */
final class ThingFeedListener extends PagedFeed.FeedListener {
    private final WearableServer server;

    ThingFeedListener(WearableServer server) {
        this.server = server;
    }

    @Override
    public void onLoaded(PagedFeed<?> self, int oldCount, int newCount, boolean refresh, Object extra) {
        if (extra instanceof WearableServer.Session) {
            server.sendThingFeed((WearableServer.Session) extra, self.items);
        }
    }
}
