/*
 * Called with the list ids picked in the add-to-list dialog. It sends them in a list-update
 * request for the detail view's current thing, then redraws that view's buttons with
 * updateButtons(false).
 */
package app.article;

import app.data.UserParser;
import app.search.AddToListDialog;

import java.util.ArrayList;

/**
 * Saves the lists chosen for the thing, then refreshes its favorite state.
 */
public final class ArticleRefreshListener implements AddToListDialog.OnListsSelectedListener {
    public final ThingDetailView detail;


    public ArticleRefreshListener(ThingDetailView detail) {
        this.detail = detail;
    }

    @Override
    public void onListsSelected(ArrayList<String> saleListIdsArrayList) {
        UserParser.createUpdateListsRequest(detail.provider, detail.getThingId(), saleListIdsArrayList);
        detail.updateButtons(false);
    }
}
