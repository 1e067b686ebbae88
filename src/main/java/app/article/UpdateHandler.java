/*
 * Throttled callback that reloads a thing's detail when given its id. It first cancels any request
 * still in flight. It returns early unless the fragment is added, the shown thing has that id and
 * a provider exists, and it also returns when the sale and similar data are already loaded.
 * Otherwise it shows the loading spinner for things that are not buyable, and it stores a new
 * thing request in pendingRequest so the next call can cancel it.
 */
package app.article;

import app.api.request.FancyApi.ResponseMap;
import app.data.UserParser;
import app.ui.util.ThrottledDispatcher;

import android.view.View;
import android.widget.LinearLayout;

import com.zallavia.app.R;

public final class UpdateHandler<T> implements ThrottledDispatcher.ValueCallback {

    public final ThingDetailView articleHolder;

    @Override
    public void accept(Object data) {
        // The dispatched value must be a Long, or this cast throws.
        Long thingId = (Long) data;
        String logMessage = "updateHandler " + thingId;

        // Cancelling comes first, so even a call that returns early drops the earlier request.
        if (this.articleHolder.pendingRequest != null) {
            this.articleHolder.pendingRequest.cancelAndNotify();
            this.articleHolder.pendingRequest = null;
        }
        if (!this.articleHolder.parent.isAdded()) {
            return;
        }
        ResponseMap responseMap = this.articleHolder.thing;
        if (responseMap == null || !Long.valueOf(responseMap.getLong("thing_id")).equals(thingId) || this.articleHolder.provider == null) {
            return;
        }

        if ((this.articleHolder.getSaleId() == -1 || this.articleHolder.saleThing != null) && this.articleHolder.similarThings != null) {
            return;
        }
        if (!this.articleHolder.isBuyable()) {
            // For things that are not buyable, the spinner replaces the sales, store and similar
            // sections until the new request completes.
            View spinner = this.articleHolder.rootLayout.findViewById(R.id.spinner_ext_info);
            spinner.setVisibility(View.VISIBLE);
            LinearLayout salesContainer = this.articleHolder.salesContainer;
            if (salesContainer != null) {
                salesContainer.setVisibility(View.GONE);
            }
            View storeView = this.articleHolder.storeView;
            if (storeView != null) {
                storeView.setVisibility(View.GONE);
            }
            View similarView = this.articleHolder.similarView;
            if (similarView != null) {
                similarView.setVisibility(View.GONE);
            }
        }
        String updateMessage = "updateHandler updateThing " + thingId;
        ThingDetailView thingDetailView = this.articleHolder;
        thingDetailView.pendingRequest = UserParser.createThingRequest(thingDetailView.provider, thingDetailView.thingPosition, thingId, true);
    }

    public UpdateHandler(ThingDetailView articleHolder) {
        this.articleHolder = articleHolder;
    }
}
