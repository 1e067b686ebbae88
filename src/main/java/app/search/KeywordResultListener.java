/*
 * Receives the suggestion response for one keyword typed into a SearchDialog. It caches the
 * response and shows it only if the search box still holds that keyword.
 */
package app.search;

import java.util.ArrayList;

import app.api.request.FancyApi;
import kotlin.jvm.internal.Intrinsics;

public final class KeywordResultListener implements FancyApi.ApiListener {
    public final String keyword;
    public final SearchDialog dialog;

    public KeywordResultListener(SearchDialog searchDialog, String query) {
        dialog = searchDialog;
        keyword = query;
    }

    @Override
    public void onResult(FancyApi.ResponseMap data) {
        if (!dialog.isShowing()) {
            return;
        }
        ArrayList<String> stringList = data.getStringList("keywords");
        // When the keyword list is empty, the typed keyword is added, so the list still offers the
        // query itself.
        if (stringList != null && stringList.size() == 0) {
            ArrayList<String> stringList2 = data.getStringList("keywords");
            if (stringList2 != null) {
                stringList2.add(keyword);
            }
        }
        // The response is cached under the keyword even when the box text has changed since.
        dialog.suggestionCache.put(keyword, data);
        if (Intrinsics.areEqual(keyword, dialog.getTrimmedSearchText())) {
            dialog.showSuggestions(keyword, data);
        }
    }

    @Override
    public void onError(String message) {
        if (!dialog.isShowing()) {
            return;
        }
        // On error, null is passed so showSuggestions has nothing to show, but only for the
        // current text.
        if (Intrinsics.areEqual(keyword, dialog.getTrimmedSearchText())) {
            dialog.showSuggestions(keyword, null);
        }
    }

    @Override
    public void onCancel() {
    }
}
