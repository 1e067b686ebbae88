package app.search;

import android.app.Activity;

import app.api.request.FancyApi.ResponseMap;
import app.data.Store;
import app.parser.ActivityParser;

import com.zallavia.app.widgets.SearchListAdapter;

import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards search-list events to the dialog it was built with. Every handler does nothing once
 * that dialog is no longer showing, so a tap that lands after dismissal starts no search and opens
 * no screen.
 */
public final class SearchAdapterListener implements SearchListAdapter.OnSearchAdapterListener {
    public final SearchDialog searchDialog;

    public SearchAdapterListener(SearchDialog searchDialog) {
        this.searchDialog = searchDialog;
    }

    @Override
    public void onSearch(String searchKey) {
        // A null keyword ends in a thrown exception before the showing check, so it throws even
        // while the dialog is hidden.
        if (searchKey == null) {
            Intrinsics.checkNotNullParameter(null, "keyword");
            throw null;
        }
        if (!searchDialog.isShowing()) {
            return;
        }
        searchDialog.openSearch(searchKey);
    }

    @Override
    public void onDeleteHistory(String searchKey) {
        if (searchKey == null) {
            Intrinsics.checkNotNullParameter(null, "keyword");
            throw null;
        }
        if (!searchDialog.isShowing()) {
            return;
        }
        // Deleting one history entry passes that keyword to submitSearch. onClearHistory passes
        // null to the same method.
        searchDialog.submitSearch(searchKey);
    }

    @Override
    public void onClearHistory() {
        if (!searchDialog.isShowing()) {
            return;
        }
        searchDialog.submitSearch((String) null);
    }

    @Override
    public void onUserClick(ResponseMap user) {
        if (user == null) {
            Intrinsics.checkNotNullParameter(null, "user");
            throw null;
        }
        if (!searchDialog.isShowing()) {
            return;
        }
        SearchDialog searchDialog = this.searchDialog;
        Activity activity = searchDialog.activity;
        // Each branch that navigates starts the new screen first and then calls dismissDelayed.
        activity.startActivity(ActivityParser.getUserIntent(activity, user));
        searchDialog.dismissDelayed();
    }

    @Override
    public void onSellerClick(ResponseMap seller) {
        if (seller == null) {
            Intrinsics.checkNotNullParameter(null, "seller");
            throw null;
        }
        if (!searchDialog.isShowing()) {
            return;
        }
        SearchDialog searchDialog = this.searchDialog;
        Activity activity = searchDialog.activity;
        activity.startActivity(ActivityParser.getUserIntent(activity, seller));
        searchDialog.dismissDelayed();
    }

    @Override
    public void onTrendClick(ResponseMap trend) {
        if (trend == null) {
            Intrinsics.checkNotNullParameter(null, "trend");
            throw null;
        }
        if (!searchDialog.isShowing()) {
            return;
        }
        // A trend with no "type", or with an unknown type, is ignored. For "search", "object" is
        // read as a keyword string. For "article" and "thing" it is read as a map. For "store" it
        // must be a Store instance.
        String type = (String) trend.get("type");
        if (type != null) {
            switch (type) {
                case "search":
                    // A "search" trend reruns openSearch the way a typed keyword does, and does
                    // not dismiss the dialog.
                    searchDialog.openSearch((String) trend.get("object"));
                    return;
                case "article": {
                    SearchDialog searchDialog2 = searchDialog;
                    ResponseMap object = trend.getMap("object");
                    Intrinsics.checkNotNullExpressionValue(object, "trend.getItem(\"object\")");
                    Activity activity2 = searchDialog2.activity;
                    activity2.startActivity(ActivityParser.newArticleIntent(activity2, ActivityParser.getArticleId(object)));
                    searchDialog2.dismissDelayed();
                    return;
                }
                case "thing": {
                    SearchDialog searchDialog3 = searchDialog;
                    ResponseMap object2 = trend.getMap("object");
                    Intrinsics.checkNotNullExpressionValue(object2, "trend.getItem(\"object\")");
                    Activity activity3 = searchDialog3.activity;
                    activity3.startActivity(ActivityParser.newThingIntent(activity3, object2, -1, null));
                    searchDialog3.dismissDelayed();
                    return;
                }
                case "store": {
                    SearchDialog searchDialog4 = searchDialog;
                    Object storeObject = trend.get("object");
                    // A non-Store object becomes null, and the branch then returns without opening
                    // anything or dismissing the dialog.
                    if (!(storeObject instanceof Store)) {
                        storeObject = null;
                    }
                    Store store = (Store) storeObject;
                    if (searchDialog4 == null) {
                        throw null;
                    } else if (store != null) {
                        int id = store.getSeller().getUserId();
                        String brandName = store.getBrand_name();
                        Activity activity4 = searchDialog4.activity;
                        activity4.startActivity(ActivityParser.newUserIntent(activity4, id, brandName));
                        searchDialog4.dismissDelayed();
                        return;
                    } else {
                        return;
                    }
                }
                default:
                    return;
            }
        }
    }
}
