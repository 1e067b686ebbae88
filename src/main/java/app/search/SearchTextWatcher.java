/*
 * On every edit, cancels any user search still running, then shows the cached results for the
 * trimmed text or starts a new UserSearch from cursor 0. The search's SearchResultCallback later
 * fills the cache and the adapter. Blank text clears the list. Nothing happens until the owner's
 * adapter exists.
 */
package app.search;

import android.text.Editable;
import android.text.TextWatcher;

import app.api.request.FancyApi.ResultList;
import app.api.request.FancyApi.UserSearch;

public class SearchTextWatcher implements TextWatcher {
    public final UserSearchHolder owner;

    public SearchTextWatcher(UserSearchHolder userSearchHolder) {
        this.owner = userSearchHolder;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        if(owner.adapter != null){
            if(owner.selectedItem != null){
                owner.selectedItem.cancelAndNotify();
                owner.selectedItem = null;
            }
            String search = owner.searchField.getText().toString();
            if(search != null && search.trim().length() != 0){
                search = search.trim();

                final String searching = search;
                // The cache is keyed by trimmed text, so "anna " and "anna" share one entry.
                ResultList lastResult = owner.selectedUsers.get(search);
                if(lastResult != null){
                    owner.adapter.setList(lastResult);
                    owner.listView.scrollTo(0, 0);
                }
                else
                {
                    // The adapter shows a loading state until the callback delivers a list.
                    owner.adapter.setLoading();
                    final UserSearch userSearch = new UserSearch(owner.activity);
                    // Set before start, so that the callback's identity check against selectedItem
                    // can match.
                    owner.selectedItem = userSearch;
                    userSearch.searchByName(search, (Long) 0L);
                    userSearch.start(new SearchResultCallback(owner, userSearch, searching));
                }
            }
            else
            {
                owner.adapter.setList(null);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }
}
