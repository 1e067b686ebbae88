/*
 * Runnable that adds its stored query to the owning SearchDialog's history list when run, and does
 * nothing if that dialog has no adapter yet.
 */
package app.search;

import com.zallavia.app.widgets.SearchListAdapter;

public final class AddHistoryTask implements Runnable {

    public final SearchDialog owner;

    public final String query;

    @Override
    public final void run() {
        SearchListAdapter adapter = owner.adapter;
        if (adapter != null)
            adapter.addHistory(query);
    }

    public AddHistoryTask(SearchDialog searchDialog, String searchQuery) {
        owner = searchDialog;
        query = searchQuery;
    }

}
