/*
 * Wraps an API listener for a comment post. On success it appends the returned comment to the
 * shared comment-list cache, bumps the parent item's comment count in the feed source, then
 * forwards the result. Errors and cancels pass straight through. The caches are updated before the
 * delegate runs, so the delegate already sees the new count.
 */
package app.api.request;

import app.feed2.FeedSource;
import app.feed2.ItemListCache;

import java.util.ArrayList;

public final class CommentCallback implements Api.ApiListener {
    public final Api.ApiListener delegate;
    public final long thingId;
    public final FeedSource cache;
    public final int index;

    public CommentCallback(Api.ApiListener delegate, long thingId, FeedSource cache, int index) {
        this.delegate = delegate;
        this.thingId = thingId;
        this.cache = cache;
        this.index = index;
    }

    @Override
    public void onResult(Api.ResponseMap result) {
        Api.ResponseMap comment = (Api.ResponseMap) result.get("comment");
        ItemListCache listCache = ItemListCache.instance;
        ArrayList comments = listCache.getList(listCache.commentLists, thingId);
        // A null list means no comment list is cached for this thing, so nothing is appended.
        if (comments != null) {
            comments.add(comment);
        }

        // index is only a hint passed to indexOfId. The item is looked up at the index that call
        // returns and written back there, so a num_comments of 4 becomes 5.
        int idx = cache.indexOfId(thingId, index);
        Api.ResponseMap item = cache.findItem(thingId, idx);
        if(item != null) {
            item.put("num_comments", item.getInt("num_comments") + 1);
            cache.insertItem(idx, item, true);
        }

        // delegate may be null, in which case the cache updates are the only effect.
        if(delegate != null)
            delegate.onResult(result);
    }

    @Override
    public void onError(String errorMessage) {
        if(delegate != null)
            delegate.onError(errorMessage);
    }

    @Override
    public void onCancel() {
        if(delegate != null)
            delegate.onCancel();
    }
}
