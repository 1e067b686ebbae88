/*
 * Merges a fetched item into a feed cache. With syncEnabled the response wraps the item under
 * thing, and its recommends, users and collections lists are stored in ItemListCache under the
 * timestamp, while the first sale goes to ItemCache with the response's shop attached as store.
 * The item then replaces the cached entry at the index found for the timestamp, keeping the cached
 * fancy state when that state was recorded after this request. On error each list cache gets an
 * empty list for the timestamp and the message is passed to setParam.
 */
package app.api.request;

import app.feed2.FeedSource;
import app.feed2.ItemCache;
import app.feed2.ItemListCache;

public final class ThingSyncCallback implements FancyApi.ApiListener
{
    public final FeedSource cache;
    public final int pageSize;
    public final boolean syncEnabled;
    public final long requestTime;
    public final long timestamp;

    public ThingSyncCallback(boolean syncEnabled, long timestamp, FeedSource cache, int pageSize, long requestTime) {
        super();
        this.syncEnabled = syncEnabled;
        this.timestamp = timestamp;
        this.cache = cache;
        this.pageSize = pageSize;
        this.requestTime = requestTime;
    }

    @Override
    public void onResult(FancyApi.ResponseMap response)
    {
        FancyApi.ResponseMap thing;
        FancyApi.ResponseMap thingClone;
        FancyApi.ResultList sales;
        FancyApi.ResponseMap sale;
        int itemIndex;
        FancyApi.ResponseMap oldItem;
        ItemListCache listCache;

        thing = response;

        if(this.syncEnabled)
        {   // move related lists to the list cache and the sale to the item cache

            // The item is removed from the response so the remaining map holds only the lists and
            // shop.
            thing = (FancyApi.ResponseMap) response.get("thing");
            response.remove("thing");

            listCache = ItemListCache.instance;
            listCache.putList(listCache.relatedCache, this.timestamp, response.getList("recommends"));
            listCache.putList(listCache.userLists, this.timestamp, response.getList("users"));
            listCache.putList(listCache.collectionLists, this.timestamp, response.getList("collections"));

            sales = (FancyApi.ResultList) thing.get("sales");

            // Only the first sale is cached, and only if the sales list exists and is non-empty.
            if (sales != null && sales.size() > 0)
            {
                sale = sales.get(0);
                thingClone = response.getMap("shop");
                if (thingClone != null)
                {
                    response.remove("shop");
                    sale.put("store", thingClone);
                }
                ItemCache.instance.add(sale);
            }
        }

        // copy fancy state from cached entry
        itemIndex = this.cache.indexOfId(this.timestamp, this.pageSize);
        if ((oldItem = this.cache.findItem(this.timestamp, itemIndex)) != null)
        {
            // A cached _fancyreqtime later than requestTime wins: with 2000 cached and 1500
            // requested, fancyd, fancys and 2000 are copied over; with requestTime 2500 the
            // response's state stays and _fancyreqtime becomes 2500.
            if (oldItem.getLong("_fancyreqtime") > this.requestTime)
            {
                thing.put("fancyd", oldItem.get("fancyd"));
                thing.put("fancys", oldItem.get("fancys"));
                thing.put("_fancyreqtime", oldItem.get("_fancyreqtime"));
            }
            else
                thing.put("_fancyreqtime", Long.valueOf(this.requestTime));
            // keep it
            if (oldItem.getBoolean("sponsored"))
                thing.put("sponsored", Boolean.TRUE);
        }
        // Runs whether or not a cached entry was found, with the index from indexOfId.
        this.cache.setItem(itemIndex, thing);
    }

    @Override
    public void onError(String message)
    {
        if (this.syncEnabled)
        {
            ItemListCache listCache = ItemListCache.instance;
            // Each of the three list caches still gets an entry for the timestamp, an empty one.
            listCache.putList(listCache.relatedCache, this.timestamp, new FancyApi.ResultList());
            listCache.putList(listCache.userLists, this.timestamp, new FancyApi.ResultList());
            listCache.putList(listCache.collectionLists, this.timestamp, new FancyApi.ResultList());
        }
        this.cache.setParam(message);
    }

    @Override
    public void onCancel()
    {
        ;
    }
}
