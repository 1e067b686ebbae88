/*
 * Applies a fetched fancy state to a cached feed item, but only if the item's _fancyreqtime is not
 * after cutoffTime. When the result's fancyd differs from expectedFlag, the user's collection feed
 * is updated, and whenever the result has fancyd the state is copied into the timeline feed too.
 */
package app.api.request;

import android.content.Context;

import app.data.UserParser;
import app.feed2.FeedLoader;
import app.feed2.FeedSource;

public final class TimelineCallback implements FancyApi.ApiListener
{
    public final FeedSource cache;
    public final long entryId;
    public final int position;
    public final long cutoffTime;
    public final boolean expectedFlag;
    public final Context context;

    public TimelineCallback(FeedSource cache, long entryId, int position, long cutoffTime, boolean expectedFlag, Context context) {
        super();
        this.cache = cache;
        this.entryId = entryId;
        this.position = position;
        this.cutoffTime = cutoffTime;
        this.expectedFlag = expectedFlag;
        this.context = context;
    }

    @Override
    public void onResult(FancyApi.ResponseMap result)
    {
        FancyApi.ResponseMap item;
        FeedLoader feed;

        item = this.cache.findItem(this.entryId, this.position);
        // A missing item or a later _fancyreqtime leaves every feed untouched.
        if(item != null && item.getLong("_fancyreqtime") <= this.cutoffTime)
        {
            UserParser.copyFancyState(this.cache, this.position, result);
            if (result.containsKey("fancyd"))
            {
                boolean isFancyd = result.getBoolean("fancyd");
                // For example, expectedFlag false and fancyd true inserts the item at the top of
                // the collection feed.
                if (this.expectedFlag != isFancyd)
                {
                    FeedLoader userCollectionFeed = FeedLoader.getUserCollectionFeed(this.context);
                    if (null != userCollectionFeed)
                    {
                        // Inserts only when the collection's items are loaded and fewer than 256;
                        // otherwise a newly fancyd item only sets refreshRequested.
                        if (isFancyd && userCollectionFeed.items != null && userCollectionFeed.items.size() < 256)
                        {
                            userCollectionFeed.items.add(0, item);
                            userCollectionFeed.notifyInserted(0);
                            userCollectionFeed.notifyListeners();
                        }
                        else if(!isFancyd)
                            userCollectionFeed.removeItem(-1, this.entryId);
                        else
                            userCollectionFeed.refreshRequested = true;
                    }
                }
                feed = FeedLoader.getInstance(this.context, FeedLoader.FeedType.TIMELINE, 0, "");
                // Skipped when the timeline feed is the same object as cache, which already has
                // the state.
                if (null != feed && feed != this.cache)
                    UserParser.copyFancyState(feed, -1, result);
            }
        }
    }

    @Override
    public void onError(String message)
    {
        ;
    }

    @Override
    public void onCancel()
    {
        ;
    }
}
