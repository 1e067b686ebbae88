/*
 * Handles the list of recent searches for SearchDialog. It stores the list as the adapter's
 * history, shows it when the search box is empty, and then starts a trending request whose result
 * goes to TrendingCallback. On error it only shows the existing history for an empty box and
 * starts no trending request.
 */
package app.search;

import app.api.request.FancyApi;
import app.api.request.TrendingRequest;
import app.ui.util.StringList;

import com.zallavia.app.widgets.SearchListAdapter;

public final class SearchResultsCallback implements FancyApi.StringListListener {

    public final SearchDialog searchDialog;

    public SearchResultsCallback(SearchDialog searchDialog) {
        this.searchDialog = searchDialog;
    }

    @Override
    public void onCancel() {
        // pass
    }

    @Override
    public void onError(String message) {
        // Unlike onResult, this path does not check isShowing.
        boolean equals = searchDialog.getTrimmedSearchText().length() == 0;
        if (equals) {
            SearchListAdapter adapter = searchDialog.adapter;
            if (adapter != null) {
                adapter.showHistory();
            }
        }
    }

    @Override
    public void onResult(StringList list) {
        // The result is dropped if the dialog has closed; in that case no trending request is made
        // either.
        if (!searchDialog.isShowing()) return;

        SearchListAdapter adapter = searchDialog.adapter;
        if (adapter != null) {
            adapter.setHistory(list);
        }

        boolean equals = searchDialog.getTrimmedSearchText().length() == 0;
        if (equals) {
            SearchListAdapter adapter2 = searchDialog.adapter;
            if (adapter2 != null) {
                adapter2.showHistory();
            }
        }

        SearchDialog dialog = searchDialog;

        // Trending is fetched only after the history arrives, so the loads run in order: recently
        // viewed, then recent searches, then trending.
        TrendingRequest makeTrendingRequest = new TrendingRequest(dialog.activity);
        makeTrendingRequest.start(new TrendingCallback(dialog));
    }
}
