/*
 * Routes each tap from SearchDialog2's list adapter either back into the dialog (searching,
 * editing history) or out to a new screen, which then closes the dialog. Every handler first
 * checks isShowing(), so taps that arrive after the dialog is gone do nothing.
 */
package app.search;

import app.api.request.FancyApi.ResponseMap;
import app.parser.ActivityParser;

import com.zallavia.app.widgets.SearchListAdapter;

/**
 * SearchDialog2's list events: a keyword searches, a user or seller opens its page, a trend opens
 * what it names; deleting history goes through recordSearch. Nothing happens once the dialog is
 * closed.
 */
public class SearchAdapterListener2 implements SearchListAdapter.OnSearchAdapterListener {
    public final SearchDialog2 dialog;

    public SearchAdapterListener2(SearchDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSearch(String searchKey) {
        if (dialog.isShowing()) SearchDialog2.submitSearch(dialog, searchKey);
    }

    @Override
    public void onDeleteHistory(String searchKey) {
        // One key removes a single entry; onClearHistory passes null instead, and recordSearch
        // tells the two apart.
        if (dialog.isShowing()) dialog.recordSearch(searchKey);
    }

    @Override
    public void onClearHistory() {
        if (dialog.isShowing()) dialog.recordSearch(null);
    }

    @Override
    public void onUserClick(ResponseMap user) {
        if (!dialog.isShowing()) return;
        // The new screen starts before the dialog is dismissed, using the dialog's activity as
        // context.
        dialog.activity.startActivity(ActivityParser.getUserIntent(dialog.activity, user));
        dialog.dismiss();
    }

    @Override
    public void onSellerClick(ResponseMap seller) {
        if (!dialog.isShowing()) return;
        dialog.activity.startActivity(ActivityParser.getUserIntent(dialog.activity, seller));
        dialog.dismiss();
    }

    @Override
    public void onTrendClick(ResponseMap trend) {
        if (!dialog.isShowing()) return;
        Object object = trend.get("object");
        // A string object is searched for as a keyword; a map under type "thing" opens that thing
        // with -1 and null; any other trend is ignored and the dialog stays open.
        if (object instanceof String) {
            SearchDialog2.submitSearch(dialog, (String) object);
        } else if ("thing".equals(trend.get("type")) && object instanceof ResponseMap) {
            dialog.activity.startActivity(ActivityParser.newThingIntent(dialog.activity, (ResponseMap) object, -1, null));
            dialog.dismiss();
        }
    }
}
