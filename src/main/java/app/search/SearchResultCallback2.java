/*
 * Receives a throttled search string and, while the search dialog is still showing, starts a
 * suggestions request whose listener gets both the dialog and the query text.
 */
package app.search;

import app.api.request.FancyApi;
import app.ui.util.ThrottledDispatcher;

public class SearchResultCallback2 implements ThrottledDispatcher.ValueCallback {
    public final SearchDialog2 dialog;
    
    public SearchResultCallback2(SearchDialog2 lookup) {
        this.dialog = lookup;
    }
    
    @Override
    public void accept(Object data) {
        String text = (String) data;
        // Values that arrive after the dialog has closed are dropped, so no request starts for a
        // dismissed dialog.
        if (dialog.isShowing()) {
            new FancyApi.SearchSuggestions(dialog.activity, text).start(new SearchResultsListener(dialog, text));
        }
    }
}
