/*
 * Handles the reply to a request that removes an item: on success the item is dropped from the
 * source feed and from the user's added and collection feeds, then the listener gets true. On
 * error the message is shown as a toast and the listener gets false.
 */
package app.api.request;

import android.content.Context;
import android.widget.Toast;

import app.feed2.BooleanCallback;
import app.feed2.FeedLoader;
import app.feed2.FeedSource;
import app.ui.util.AppPreferences;

public final class ResultToastCallback implements FancyApi.ApiListener
{
    public final Context context;
    public final BooleanCallback listener;
    public final FeedSource cache;
    public final int position;
    public final long timestamp;

    public ResultToastCallback(Context context, BooleanCallback listener, FeedSource cache, int position, long timestamp) {
        super();
        this.context = context;
        this.listener = listener;
        this.cache = cache;
        this.position = position;
        this.timestamp = timestamp;
    }

    @Override
    public void onResult(FancyApi.ResponseMap result)
    {
        FeedLoader feed;
        AppPreferences prefs;
        int userId;

        this.cache.removeItem(this.position, this.timestamp);

        // prune any feeds that track collection state
        prefs = AppPreferences.getInstance(this.context);
        // A missing preferences object or user id 0 skips the user's added feed.
        userId = prefs == null ? 0 : prefs.getUserId();
        feed = userId == 0 ? null : FeedLoader.getInstance(this.context, FeedLoader.FeedType.USER_ADDED, userId, "");
        // Feeds that are the same object as cache are skipped, since the first removeItem already
        // handled them.
        if (feed != null && feed != this.cache)
            feed.removeItem(-1, this.timestamp);

        if ((feed = FeedLoader.getUserCollectionFeed(this.context)) != null && feed != this.cache)
            feed.removeItem(-1, this.timestamp);

        // The listener is optional; a null one is skipped.
        if (null != this.listener)
            this.listener.onResult(true);
    }

    @Override
    public void onError(String message)
    {
        Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
        if (null != this.listener)
            this.listener.onResult(false);
    }

    @Override
    public void onCancel()
    {
        ;
    }
}
