/*
 * Handles the response to one user search request made by ContributorSearchFragment, tied to the
 * search key it was sent for. A result is used only while this request is still the fragment's
 * pendingRequest. It is then cached under the key and shown, and pendingRequest is cleared.
 */
package app.feed;

import android.widget.Toast;

import app.api.request.FancyApi.PageCursors;
import app.api.request.FancyApi.PagedListener;
import app.api.request.FancyApi.ResultList;
import app.api.request.FancyApi.UserSearch;

public class ToggleRequestCallback implements PagedListener<Long> {
    public final ContributorSearchFragment fragment;
    public final UserSearch request;
    public final String key;

    public ToggleRequestCallback(ContributorSearchFragment fragment, UserSearch request, String key) {
        this.fragment = fragment;
        this.request = request;
        this.key = key;
    }

    @Override
    public void onResult(ResultList results, PageCursors<Long> cursors) {
        // Drop stale responses and results that arrive after the search box was cleared.
        if (this.fragment.pendingRequest == this.request) {
            // Proceeds unless the search field exists and its trimmed text is empty. A null result
            // becomes an empty list, so the cache and the display always get a value.
            if (((this.fragment.searchEdit == null || this.fragment.searchEdit.getText().toString().trim().length() != 0) ? 0 : 1) == 0) {
                if (results == null) {
                    results = new ResultList();
                }
                this.fragment.searchCache.put(this.key, results);
                this.fragment.showSearchResults(results);
                this.fragment.pendingRequest = null;
            }
        }
    }

    @Override
    public void onError(String errorMessage) {
        Toast.makeText(this.fragment.getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        // Errors always show a toast, but they clear pendingRequest only if it still holds this
        // request, so a newer search stays pending.
        if (this.fragment.pendingRequest == this.request) {
            this.fragment.pendingRequest = null;
        }
    }

    @Override
    public void onCancel() {
        // A cancel clears pendingRequest whatever request it holds.
        this.fragment.pendingRequest = null;
    }
}
