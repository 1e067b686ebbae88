/*
 * Maps a feed view action onto the listener of the SearchListAdapter in adapter. Kind 0 reports
 * item as a user click and kind 1 as a seller click, both casting it to ResponseMap. The view,
 * type, offsets and value given to onAction are ignored, so only the item fixed at construction is
 * sent, and nothing happens while the listener is null.
 */
package com.zallavia.app.widgets;

import app.api.request.FancyApi.ResponseMap;

import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.FeedView;

public final class FeedActionListener implements FeedView.OnActionListener {
	
	public final Object adapter;
	public final Object item;
	public final int kind;

	public FeedActionListener(int kind, Object adapter, Object item) {
		this.kind = kind;
		this.adapter = adapter;
		this.item = item;
	}
	
    @Override
    public final void onAction(BaseFeedView view, int type, float dx, float dy, Object value) {
    	switch (kind) {
    		case 0: {
    	        SearchListAdapter.OnSearchAdapterListener listener = ((SearchListAdapter)adapter).getListener();
    	        if (listener != null) {
    	        	ResponseMap user = (ResponseMap) item;
    	            listener.onUserClick(user);
    	        }
    			break;
    		}
    		case 1: {
    	        SearchListAdapter.OnSearchAdapterListener listener = ((SearchListAdapter)adapter).getListener();
    	        if (listener != null) {
    	        	ResponseMap user = (ResponseMap) item;
    	            listener.onSellerClick(user);
    	        }
    			break;
    		}
    		default:
    			// Other kinds throw a NullPointerException when an action arrives.
    			throw null;
    	}
    }
}
