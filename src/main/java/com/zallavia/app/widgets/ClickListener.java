/*
 * Forwards a click to the listener of the SearchListAdapter held in adapter, and kind picks the
 * call. Kinds 0 and 1 pass value as a String to onSearch, and kind 2 casts it to ResponseMap for
 * onTrendClick. The listener is fetched on each click, so one set later is used, and a null
 * listener makes the click do nothing.
 */
package com.zallavia.app.widgets;

import app.api.request.FancyApi.ResponseMap;

import android.view.View;

public final class ClickListener implements View.OnClickListener {

	public final Object adapter;
	public final Object value;
	public final int kind;

	public ClickListener(int kind, Object adapter, Object value) {
		this.kind = kind;
		this.adapter = adapter;
		this.value = value;
	}
	
	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0: {
		    	SearchListAdapter.OnSearchAdapterListener listener = ((SearchListAdapter)adapter).getListener();
		        if (listener != null)
		            listener.onSearch((String)value);
		        break;
			}
			case 1: {
		    	SearchListAdapter.OnSearchAdapterListener listener = ((SearchListAdapter)adapter).getListener();
		        if (listener != null)
		            listener.onSearch((String)value);
		        break;
			}
			case 2: {
		    	SearchListAdapter.OnSearchAdapterListener listener = ((SearchListAdapter)adapter).getListener();
		        if (listener != null) {
		        	ResponseMap trending = (ResponseMap)value;
		            listener.onTrendClick(trending);
		        }
		        break;
			}
			default:
				// throw null raises a NullPointerException, so an unknown kind fails when clicked,
				// not when constructed.
				throw null;
		}
	}
}
