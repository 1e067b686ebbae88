/*
 * Receives throttled search-box text from ThrottledDispatcher. While the SearchDialog is still
 * showing, it requests suggestions for that text and sends the results to a KeywordResultListener
 * bound to the same query.
 */
package app.search;

import app.api.request.FancyApi;
import app.ui.util.ThrottledDispatcher;

public final class SearchQueryListener implements ThrottledDispatcher.ValueCallback<String> {

    public final SearchDialog searchDialog;

    public SearchQueryListener(SearchDialog dialog) {
        searchDialog = dialog;
    }

    @Override
    public void accept(String query) {
        // A value that arrives after the dialog has closed starts no request.
        if (searchDialog.isShowing()) {
            SearchDialog dialog = searchDialog;

            FancyApi.SearchSuggestions suggestion = new FancyApi.SearchSuggestions(dialog.activity, query);
            suggestion.start(new KeywordResultListener(dialog, query));
        }
    }

}
