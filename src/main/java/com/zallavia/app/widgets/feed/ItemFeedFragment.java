/*
 * Shows a feed of items loaded through a PagedFeed provider and rebuilds its rows each time a load
 * finishes. doLoadFeed swaps in a new provider and registers the shared mCallback on it. Provider
 * events pass through mCallback into onFeedLoaded, which copies the provider's items into mLists,
 * rebuilds rows, restores or resets the scroll position and then reports through
 * dispatchFeedLoadFinish. Subclasses supply item keys and page requests, which getFeedProvider
 * wires into an anonymous PagedFeed. The scroll position is kept in the provider's range through
 * updateLastFeed.
 */
package com.zallavia.app.widgets.feed;

import app.feed2.PagedFeed;
import app.feed2.PersistentItemList;
import app.core.base.api.Api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zallavia.app.widgets.extscroll.ExtendedScrollEventListView;

public abstract class ItemFeedFragment<KEY_TYPE> extends FeedFragment {

    public static final String TAG = "ItemFeedFragment";
    
    public ExtendedScrollEventListView mListView;
    public FrameLayout mContentRootView;
    /**
     * Points at mProvider.items once onFeedLoaded has run. It is null before the first load and
     * after clearFeed.
     */
    public Api.ResultList mLists = null;
    
    public PagedFeed mProvider = null;
    /**
     * Holds the "feedtype" argument, read in onCreateView, and is passed to each new PagedFeed.
     */
    public int mFeedType;
    
    public OnLoadListener mOnLoadListener;
    
    /**
     * Called after every load finish with the current item count and whether more pages remain.
     */
    public static interface OnLoadListener {
        public void onLoad(int itemsCount, boolean hasMore);
    }
    
    /**
     * One listener instance is registered on every provider this fragment creates. Each handler
     * drops the event when the fragment is detached or the sender is no longer mProvider, so a
     * replaced provider's late callbacks change nothing.
     */
    public PagedFeed.FeedListener mCallback = new PagedFeed.FeedListener() {
        
        @Override
        public void onLoaded(PagedFeed provider, int offset, int count, boolean success, Object loadToken) {
            if (isAdded() == false || provider != mProvider) {
                return; // ignore events from a stale provider
            }
            onFeedLoaded(offset, count, success);
        }
        
        @Override
        public void onReset(PagedFeed provider) {
            if (isAdded() == false || provider != mProvider) {
                return; // ignore events from a stale provider
            }
            // A reset counts as a successful load at offset 0 with count 1. onFeedLoaded then
            // takes its success path, which clears the rows and rebuilds them scrolled to the top.
            onFeedLoaded(0, 1, true);
        }
        
        @Override
        public void onError(PagedFeed provider, String error) {
            if (isAdded() == false || provider != mProvider) {
                return; // ignore events from a stale provider
            }
            onFeedLoadError(error);
        }
        
        @Override
        public void onItemAdded(PagedFeed provider, final Api.ResponseMap item, final int position) {
            if (isAdded() == false || provider != mProvider) {
                return; // ignore events from a stale provider
            }
            if (mListView != null) {
                // Finds the visible feed view bound to the added position and rebinds it to the
                // item now at that index. Returning false stops the enumeration at the first
                // match.
                enumerateVisibleFeeds(new FeedEnumerator() {
                    @Override
                    public boolean nextFeed(BaseFeedView feedView) {
                        if (feedView.getItemIndex() == position) {
                            dispatchFeedShow(feedView, mLists.get(position));
                            return false;
                        }
                        return true;
                    }
                });
            }
        }
        
        @Override
        public void onItemChanged(PagedFeed provider, int what) {
            if (isAdded() == false || provider != mProvider) {
                return; // ignore events from a stale provider
            }
            // Only a positive change count brings up the new-items popup.
            if (what > 0) {
                showNewItemsPopup();
            }
        }
    };
    
    @Override
    public void doLoadFeed(int start, String query, boolean isRetry) {
        if (mProvider != null) {
            // Detaches the old provider before replacing it, so it no longer calls mCallback.
            mProvider.clearListeners();
        }
        mProvider = getFeedProvider(start, query);
        showSpinner(0);
        // A PersistentItemList gets its listener through addListener, and rows are refreshed
        // only after its items load and only if it is still the current provider. Other providers
        // are refreshed at once.
        if (mProvider instanceof PersistentItemList) {
            PersistentItemList pipl = (PersistentItemList) mProvider;
            pipl.addListener(mCallback);
            pipl.loadItems(isRetry, null, null, new PersistentItemList.LoadCallback() {

                @Override
                public void onItemsLoaded(PersistentItemList page, Object loadToken) {
                    if (isAdded() && page == mProvider) {
                        refreshFeed(0);
                    }
                }
            });
        } else {
            mProvider.addListener(mCallback);
            refreshFeed(0);
        }
    }
    
    @Override
    public boolean doLoadNextPage() {
        // Needs a provider from an earlier doLoadFeed, because mProvider is used here without a
        // null check.
        return mProvider.load(false, null, getActivity());
    }
    
    @Override
    public void doRefreshFeed() {
        if (mProvider != null) {    
            mProvider.refresh(getActivity());
        }
    }
    
    public final FrameLayout getContentRootView() {
        return mContentRootView;
    }
    
    @Override
    public Api.ResultList getFeedItemList() {
        return mLists;
    }
    
    public abstract KEY_TYPE getItemId(Api.ResponseMap itemOrKeyMap);
    
    /**
     * Builds a provider whose loader creation goes to getListTask, whose item keys come from
     * getItemId, and whose loaded pages go to onFeedsAdded.
     */
    public PagedFeed<KEY_TYPE> getFeedProvider(int start, String query) {
        return new PagedFeed<KEY_TYPE>(getActivity(), mFeedType, start, query) {

            @Override
            public Api.PagedRequest<KEY_TYPE> createLoader(Context context, int loadType, int offset, String feedQuery, KEY_TYPE loadToken) {
                return ItemFeedFragment.this.getListTask(context, loadType, offset, feedQuery, loadToken);
            }

            @Override
            public KEY_TYPE keyOf(Api.ResponseMap item) {
                return ItemFeedFragment.this.getItemId(item);
            }

            @Override
            public void onItemsLoaded(Api.ResultList items) {
                ItemFeedFragment.this.onFeedsAdded(items);
            }
        };
    }
    
    public abstract Api.PagedRequest<KEY_TYPE> getListTask(Context context, int loadType, int start, String query, KEY_TYPE loadToken);
    
    @Override
    public int getHeaderViewCount() {
        return 0;
    }
    
    public String getFeedQuery() {
        return mProvider == null ? "" : mProvider.feedParam;
    }

    public int getFeedType() {
        return mFeedType;
    }
    
    @Override
    public long getLastFeedIndex() {
        // Returns the rangeStart saved by updateLastFeed, or -1 when no provider exists yet.
        return mProvider == null ? -1 : mProvider.rangeStart;
    }
    
    @Override
    public int getLastFeedTop() {
        // rangeEnd holds the saved top offset and is narrowed to int here. It is -1 without a
        // provider.
        return mProvider == null ? -1 : (int)mProvider.rangeEnd;
    }

    @Override
    public String getMessageForSwipeToRefresh() {
        return getString(2131756167);
    }
    
    public String getNewItemsNoticePopupText() {
        return getString(2131755445);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        setFeedId(getArguments());
        mContentRootView = (FrameLayout) inflater.inflate(2131493063, null);
        mListView = initComponents(container, mContentRootView);
        Bundle args = getArguments();
        if (args != null) {
            // Keeps the current field value when the argument is absent.
            mFeedType = args.getInt("feedtype", mFeedType);
        }
        return mContentRootView;
    }
    
    public void onFeedLoadError(String error) {
        dispatchFeedLoadFinish(error);
    }
    
    public void onFeedsAdded(Api.ResultList feeds) {
        
    }
    
    /**
     * A failed load takes the restore path when it was for offset 0, or when it brought items into
     * a list that was empty before. That path rebuilds the rows and puts the saved scroll position
     * back. Otherwise a success clears the rows and the popup, and rows are rebuilt only when
     * items exist, jumping to the top only on success. For example, a failed load at offset 20
     * with 10 items, when 20 were already shown, just rebuilds the rows and keeps the position.
     */
    public void onFeedLoaded(int offset, int count, boolean success) {
        // Read before mLists is replaced, so it reflects the list as it was before this load.
        boolean didNotHaveItens = mLists == null || mLists.size() == 0;
        mLists = mProvider.items;
        
        if (success == false && (offset == 0 || (count != 0 && didNotHaveItens))) {
            final long rangeStart = mProvider.rangeStart;
            final long rangeEnd = mProvider.rangeEnd;
            
            buildRows(new Runnable() {
                
                @Override
                public void run() {
                    // Reads the provider range when the rows are ready rather than when they were
                    // requested. A negative index means no position was saved, and the list takes
                    // focus instead.
                    long lastIndex = mProvider.rangeStart;
                    if (lastIndex >= 0) {
                        int row = getRowFromFeedIndex(lastIndex);
                        setSyncPosition(row, (int) mProvider.rangeEnd, 0);
                    } else {
                        mListView.requestFocus();
                    }
                }
            });
        } else {
            if (success) {
                clearRows(mLists.size() == 0);
                mNoticePopup.dismissAndClear();
            }
            
            int size = mLists.size();
            if (mLists.size() > 0) {
                if (success) {
                    buildRows(new Runnable() {
                        
                        @Override
                        public void run() {
                            setSyncPosition(0, 0, 0);
                        }
                    });
                } else {
                    buildRows();
                }
            }
        }

        // Runs on every path, including when no rows were built.
        dispatchFeedLoadFinish(null);
    }
    
    @Override
    public void onFeedShow(BaseFeedView feedView, Api.ResponseMap item) {
        
    }
    
    @Override
    public void onFeedRefresh(int deltaY) {
        mNoticePopup.dismissAndClear();
    }
    
    @Override
    public void dispatchFeedLoadFinish(String error) {
        super.dispatchFeedLoadFinish(error);
        if (mOnLoadListener != null) {
            int itemsCount = mLists == null ? 0 : mLists.size();
            // Reports more pages whenever no provider exists. Otherwise it reports the inverse of
            // reachedEnd.
            mOnLoadListener.onLoad(itemsCount, mProvider == null ? true : mProvider.reachedEnd == false);
        }
    }
    
    @Override
    public void dispatchFeedShow(FeedView feedView, Api.ResponseMap item) {
        // The view is bound to the translated item, while the superclass still receives the
        // original item.
        Api.ResponseMap translated = translateFeedItem(item);
        feedView.loadMainImage(translated, mBitmapCache);
        feedView.setItem(this, translated, mBitmapCache);
        
        super.dispatchFeedShow(feedView, item);
    }
    
    @Override
    public void onFeedAction(BaseFeedView view, int itemViewType, float touchX, float touchY, Object tag) {
        
    }

    @Override
    public abstract void preloadFeedImages(Api.ResponseMap item);

    /**
     * A hook for subclasses. By default it returns the item unchanged.
     */
    public Api.ResponseMap translateFeedItem(Api.ResponseMap item) {
        return item;
    }
    
    @Override
    public void onFeedRebuildRows() {
        
    }
    
    @Override
    public void onFeedLoad(int start, String query, boolean isRetry) {
        
    }
    
    @Override
    public void onFeedLoadFinish() {
        
    }
    
    @Override
    public int getFeedImageWidth(int viewType, Api.ResponseMap item) {
        return 0;
    }

    @Override
    public int getFeedImageHeight(int viewType, Api.ResponseMap item) {
        return 0;
    }
    
    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }
    
    /**
     * Drops the items and rows but keeps the provider, so the next onFeedLoaded fills mLists
     * again.
     */
    public void clearFeed() {
        mLists = null;
        clearRows(true);
    }

    public void showNewItemsPopup() {
        if (isAdded() == false) return;
        // The popup is suppressed while the provider is refreshing with a nonzero loadToken.
        // Clicking it dismisses the popup and calls refreshFeed(1).
        boolean isRefreshing = mProvider.refreshing && mProvider.loadToken != 0;
        if (!isRefreshing) {
            final Drawable icon = getResources().getDrawable(2131231267);
            mNoticePopup.show(getNewItemsNoticePopupText(), icon, canNoticePopupVisible(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mNoticePopup.dismissAndClear();
                    refreshFeed(1);
                }
            });
        }
    }
    
    public boolean canNoticePopupVisible() {
        return true;
    }
    
    @Override
    public String toString() {
        return super.toString() + " " + (mLists == null ? "null" : mLists.size());
    }
    
    @Override
    public void updateLastFeed(long firstListViewItem, int _top) {
        if (mProvider == null) return;
        // Stores the scroll position in the provider, where getLastFeedIndex, getLastFeedTop and
        // the restore in onFeedLoaded read it back.
        mProvider.setRange(firstListViewItem, _top);
    }
    
    @Override
    public ExtendedScrollEventListView getListView() {
        return mListView;
    }
}
