package app.search;

import app.api.request.FancyApi;

/**
 * Suggestions for one typed word in SearchDialog2: cached by the word, and shown only while the
 * input still holds it. Answers after the dialog closed are dropped.
 */
public class SearchResultsListener implements FancyApi.ApiListener {
    public final SearchDialog2 dialog;
    public final String keyword;

    public SearchResultsListener(SearchDialog2 dialog, String keyword) {
        this.dialog = dialog;
        this.keyword = keyword;
    }

    @Override
    public void onResult(FancyApi.ResponseMap data) {
        if (!dialog.isShowing()) return;
        dialog.resultCache.put(keyword, data);
        if (keyword.equals(SearchDialog2.getTrimmedSearchText(dialog))) dialog.showSuggestions(data);
    }

    @Override
    public void onError(String message) {
        if (dialog.isShowing() && keyword.equals(SearchDialog2.getTrimmedSearchText(dialog))) dialog.showSuggestions(null);
    }

    @Override
    public void onCancel() {
    }
}
