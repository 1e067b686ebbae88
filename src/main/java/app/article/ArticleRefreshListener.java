package app.article;

import app.data.FancyUtils;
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
        FancyUtils.createUpdateListsRequest(detail.provider, detail.getThingId(), saleListIdsArrayList);
        detail.updateFavorite(false);
    }
}
