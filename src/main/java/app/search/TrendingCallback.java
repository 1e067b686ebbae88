/*
 * Loads trending searches into a SearchDialog's adapter. Null or empty results, errors and
 * cancellation leave the adapter unchanged, and the page cursors are ignored.
 */
package app.search;

import com.zallavia.app.widgets.SearchListAdapter;

import app.api.request.FancyApi;

public final class TrendingCallback implements FancyApi.PagedListener<Long> {

    public final SearchDialog owner;

    public TrendingCallback(SearchDialog searchDialog) {
        owner = searchDialog;
    }

    @Override
    public void onResult(FancyApi.ResultList trends, FancyApi.PageCursors<Long> pageInfo) {
        if (trends == null || trends.size() == 0) {
            return;
        }
        // If the adapter is still null, the trends are dropped.
        SearchListAdapter adapter = owner.adapter;
        if (adapter != null)
            adapter.setTrendings(trends);
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onCancel() {
    }

}
