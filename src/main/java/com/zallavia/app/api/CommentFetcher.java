/*
 * Holds a context plus the thing id and page size set by setParams. Each fetch builds and starts a
 * new paged request for that thing's comments using those values. Results, errors and cancels go
 * to the given callback, and a successful page arrives with the current time in milliseconds.
 * fetch returns the started request to the caller.
 */
package com.zallavia.app.api;

import android.content.Context;

import app.api.request.FancyApi;
import app.api.request.FancyApi.PageCursors;
import app.api.request.FancyApi.ResultList;

/** Fetches a thing's comments, oldest first, count at a time. */
public class CommentFetcher {
    public final Context context;
    public long thingId;
    public int count;

    public CommentFetcher(Context context) {
        this.context = context;
    }

    public void setParams(long thingId, int count) {
        this.thingId = thingId;
        this.count = count;
    }

    /**
     * setParams must come first, or thingId and count stay 0; callback must not be null, since
     * every listener path calls it.
     */
    public FancyApi.PagedRequest<Long> fetch(final OrderCallback callback) {
        FancyApi.PagedRequest<Long> request = new FancyApi.PagedRequest<Long>(context);
        request.url = "https://api.shop.example/v1/things/comments";
        request.query = "&thing_id=" + thingId;
        request.limit = count;
        request.jsonKey = "comments";
        request.allowEmpty = true;
        request.start(new FancyApi.PagedListener<Long>() {
            @Override
            public void onResult(ResultList result, PageCursors<Long> cursors) {
                callback.onSuccess(result, System.currentTimeMillis());
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
        return request;
    }
}
