/*
 * Turns each edit of the search field into suggestions for the search dialog. Empty text shows the
 * history. Other text is trimmed and looked up in the dialog's suggestion cache: cached
 * suggestions show at once, and otherwise a loading state shows while the keyword goes to the
 * throttled dispatcher.
 */
package app.search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import app.api.request.FancyApi.ResponseMap;
import app.ui.util.ThrottledDispatcher;

import com.zallavia.app.widgets.SearchListAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class SearchTextWatcher2 implements TextWatcher {

    public final SearchDialog searchDialog;

    public SearchTextWatcher2(SearchDialog searchDialog) {
        this.searchDialog = searchDialog;
    }

    @Override public void afterTextChanged(Editable s) {
        // afterTextChanged and beforeTextChanged only reject a null argument; all the work happens
        // in onTextChanged.
        if (s == null) {
            Intrinsics.checkNotNullParameter(null, "s");
            throw null;
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (s == null) {
            Intrinsics.checkNotNullParameter(null, "s");
            throw null;
        }
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        SearchListAdapter searchListAdapter;
        // Null and empty text both fall back to the history, and with no adapter nothing happens.
        if (s == null || TextUtils.isEmpty(s)) {
            searchListAdapter = searchDialog.adapter;
            if (searchListAdapter != null) {
                searchListAdapter.showHistory();
                return;
            }
            return;
        }
        SearchDialog searchDialog = this.searchDialog;
        String text = s.toString();
        if (searchDialog == null) {
            throw null;
        } else if (text != null) {
            // trim characters up to ' ' from both ends
            int end = text.length() - 1;
            boolean startFound = false;
            int begin = 0;
            // The loop first moves begin past leading characters at or below ' ', then moves end
            // back past trailing ones. For example, "  ab " ends with begin 2 and end 3 and gives
            // "ab". Text made only of such characters stops with begin past end and yields an
            // empty keyword.
            while (begin <= end) {
                boolean isSpace = text.charAt(!startFound ? begin : end) <= ' ';
                if (!startFound) {
                    if (!isSpace) {
                        startFound = true;
                    } else {
                        begin++;
                    }
                } else if (!isSpace) {
                    break;
                } else {
                    end--;
                }
            }
            String keyword = text.subSequence(begin, end + 1).toString();
            // The trimmed keyword is the cache key, so text that differs only in outer whitespace
            // reuses one entry.
            ResponseMap map = searchDialog.suggestionCache.get(keyword);
            if (map != null) {
                searchDialog.showSuggestions(keyword, map);
                return;
            }
            SearchListAdapter searchListAdapter2 = searchDialog.adapter;
            if (searchListAdapter2 != null) {
                // Loading is shown before dispatch so the list does not keep old results while the
                // throttled lookup is pending.
                searchListAdapter2.showLoading();
            }
            ThrottledDispatcher<String> throttledDispatcher = searchDialog.searchDebouncer;
            if (throttledDispatcher != null) {
                throttledDispatcher.dispatch(keyword);
            }
        } else {
            SearchListAdapter searchListAdapter3 = searchDialog.adapter;
            if (searchListAdapter3 != null) {
                searchListAdapter3.showHistory();
            }
        }
    }
}
