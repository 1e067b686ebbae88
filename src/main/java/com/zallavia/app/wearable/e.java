package com.zallavia.app.wearable;

import app.feed2.PagedFeed;

/** Sends each page the feed loads to the watch session that asked for it (the load's extra). */
final class e extends PagedFeed.FeedListener {
    private final WearableServer server;

    e(WearableServer server) {
        this.server = server;
    }

    @Override
    public void onLoaded(PagedFeed<?> self, int oldCount, int newCount, boolean refresh, Object extra) {
        if (extra instanceof WearableServer.Session) {
            server.sendThingFeed((WearableServer.Session) extra, self.items);
        }
    }
}
