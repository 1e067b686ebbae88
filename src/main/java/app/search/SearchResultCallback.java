/*
 * Receives the result of one user-name search started by SearchTextWatcher. A result is used only
 * if its request is still the owner's selectedItem; otherwise the text has changed since, and the
 * result is dropped without touching any state. An accepted result is cached in selectedUsers
 * under the trimmed query, shown in the adapter, and then selectedItem is cleared. Errors and
 * cancels clear selectedItem unconditionally, and errors also show a long toast.
 */
package app.search;

import android.widget.Toast;

import app.api.request.FancyApi.PageCursors;
import app.api.request.FancyApi.PagedListener;
import app.api.request.FancyApi.ResultList;
import app.api.request.FancyApi.UserSearch;

public class SearchResultCallback implements PagedListener<Long> {
    public final UserSearchHolder owner;
    public final UserSearch request;
    public final String query;

    public SearchResultCallback(UserSearchHolder userSearchHolder, UserSearch userSearch, String currentSearch) {
        this.owner = userSearchHolder;
        this.request = userSearch;
        this.query = currentSearch;
    }

    @Override
    public void onResult(final ResultList result, PageCursors<Long> cursors) {
        if(this.owner.selectedItem != this.request) {

        }
        else
        {
            ResultList finalResult = result;
            // A null result is stored as an empty list, so retyping the same query shows the empty
            // list from the cache instead of searching again.
            if(finalResult == null)
                finalResult = new ResultList();
            this.owner.selectedUsers.put(this.query, finalResult);
            this.owner.adapter.setList(finalResult);
            this.owner.selectedItem = null;
        }
    }

    @Override
    public void onError(String msg) {
        Toast.makeText(this.owner.activity, msg, Toast.LENGTH_LONG).show();
        this.owner.selectedItem = null;
    }

    @Override
    public void onCancel() {
        this.owner.selectedItem = null;
    }
}
