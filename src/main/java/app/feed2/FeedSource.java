/*
 * Defines what a feed offers to views and menu code: stepping through indexes, finding items by id
 * with a position hint, editing and removing them, saving state to a Bundle, and supplying a
 * Context.
 */
package app.feed2;

import android.content.Context;
import android.os.Bundle;

import app.api.request.FancyApi.ResponseMap;

public interface FeedSource {
	
	public void setParam(String search);
	public void saveToBundle(final Bundle bundle);
	public boolean canLoadMore();
	public int nextIndex(int index);
	public int previousIndex(int index);
	public int indexOfId(long id, int index);
	public ResponseMap getItem2(int index);
	public boolean isEmpty();
	public void setItem(int index, ResponseMap item);
	public ResponseMap findItem(long id, int index);
	public void insertItem(int index, ResponseMap item, boolean animated);
	public void removeItem(int index, long searchId);
	public Context getContext();

}
