/*
 * Routes taps from the search list adapter to the search dialog. Keywords reopen a search, history
 * actions go on to submitSearch, and user, seller and trend taps start a new activity and close
 * the dialog after a delay. Each handler first rejects a null argument with an exception from
 * Kotlin's Intrinsics. It then does nothing unless the dialog is still showing, which drops taps
 * that arrive once it is no longer on screen.
 */
package app.search;

import android.app.Activity;

import app.api.request.FancyApi.ResponseMap;
import app.data.Store;
import app.parser.ActivityParser;

import com.zallavia.app.widgets.SearchListAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class SearchAdapterListener implements SearchListAdapter.OnSearchAdapterListener {
    /**
     * The one dialog that every handler checks and acts on.
     */
    public final SearchDialog searchDialog;

    public SearchAdapterListener(SearchDialog searchDialog) {
        this.searchDialog = searchDialog;
    }

    @Override
    public void onSearch(String searchKey) {
        if (searchKey == null) {
            // checkNotNullParameter given null throws at once, so a null keyword ends here and the
            // throw null after it is not reached.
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
        // Passes the keyword to submitSearch, the same call onClearHistory makes with null.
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
        // ActivityParser builds the user intent from the map, and dismissDelayed then closes the
        // search dialog behind the new screen.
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
        // Sellers open through the same user intent as users.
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
        // The trend's type selects the action, and "object" holds a different kind of value in
        // each case: a keyword string, an article or thing map, or a Store. A null or unknown type
        // does nothing.
        String type = (String) trend.get("type");
        if (type != null) {
            switch (type) {
                case "search":
                    searchDialog.openSearch((String) trend.get("object"));
                    return;
                case "article": {
                    SearchDialog dialog = searchDialog;
                    ResponseMap article = trend.getMap("object");
                    // checkNotNullExpressionValue throws if getMap returned null, so a trend
                    // without an object map fails here.
                    Intrinsics.checkNotNullExpressionValue(article, "trend.getItem(\"object\")");
                    Activity activity = dialog.activity;
                    activity.startActivity(ActivityParser.newArticleIntent(activity, ActivityParser.getArticleId(article)));
                    dialog.dismissDelayed();
                    return;
                }
                case "thing": {
                    SearchDialog dialog = searchDialog;
                    ResponseMap thing = trend.getMap("object");
                    Intrinsics.checkNotNullExpressionValue(thing, "trend.getItem(\"object\")");
                    Activity activity = dialog.activity;
                    activity.startActivity(ActivityParser.newThingIntent(activity, thing, -1, null));
                    dialog.dismissDelayed();
                    return;
                }
                case "store": {
                    SearchDialog dialog = searchDialog;
                    Object storeObject = trend.get("object");
                    // Any object that is not a Store, null included, leaves store null, so the tap
                    // does nothing.
                    if (!(storeObject instanceof Store)) {
                        storeObject = null;
                    }
                    Store store = (Store) storeObject;
                    if (dialog == null) {
                        throw null;
                    } else if (store != null) {
                        // The store opens through its seller's user id, with the brand name passed
                        // along.
                        int id = store.getSeller().getUserId();
                        String brandName = store.getBrand_name();
                        Activity activity = dialog.activity;
                        activity.startActivity(ActivityParser.newUserIntent(activity, id, brandName));
                        dialog.dismissDelayed();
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
