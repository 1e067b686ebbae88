/*
 * Receives the cached list of recently viewed items for SearchDialog and passes it to the search
 * list adapter, showing history when the search box is empty. Cached data, an empty cache and an
 * error each end by calling loadRecentSearches, so the recent-search load always follows this one
 * on those paths.
 */
package app.search;

import app.api.request.FancyApi;
import app.feed2.LocalCache;

import com.zallavia.app.widgets.SearchListAdapter;

/**
 * Callback for recently viewed things in the search dialog.
 */
public final class RecentlyViewedCallback implements LocalCache.ItemListCallback {

    public final SearchDialog searchDialog;

    public RecentlyViewedCallback(SearchDialog searchDialog) {
        this.searchDialog = searchDialog;
    }

    @Override
    public void onStart() {
        // pass
    }

    /**
     * Network results are ignored here; only the cached list updates the adapter.
     */
    @Override
    public void onLoaded(FancyApi.ResultList list)  {
        // pass
    }

    @Override
    public void onLoadedFromCache(FancyApi.ResultList cachedRecentSearches, boolean dataIsTooOld) {
        // A null or empty list leaves the adapter untouched.
        if (cachedRecentSearches != null && cachedRecentSearches.size() != 0) {

            SearchListAdapter adapter = searchDialog.adapter;
            if (adapter != null) {
                adapter.setRecentlyViewedThings(cachedRecentSearches);
            }

            // The text is trimmed, so a box holding only spaces counts as empty and history is
            // shown.
            boolean equals = searchDialog.getTrimmedSearchText().length() == 0;
            if (equals) {
                SearchListAdapter adapter2 = searchDialog.adapter;
                if (adapter2 != null) {
                    adapter2.showHistory();
                }
            }

            // Load Recent Searches
            searchDialog.loadRecentSearches();

        } else {
            // Load Recent Searches
            searchDialog.loadRecentSearches();
        }
    }

    @Override
    public void onError(String message) {
        // Load Recent Searches
        searchDialog.loadRecentSearches();
    }

}
