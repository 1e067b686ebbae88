/*
 * Receives the result of an order fetch and hands it to whichever of the activity's two pages is
 * waiting for that order id. The current page gets it when either the activity's orderId or the
 * current page's order matches. Otherwise only the adjacent page gets it, and only if its order id
 * matches; if neither page matches, the result is ignored.
 */
package app.account.orders;

import android.view.View;

import app.api.request.FancyApi;

import java.util.ArrayList;

public class OrderPageNavigator implements FancyApi.ApiListener {
    public final OrderDetailActivity fragment;
    public final int position;
    public final int orderId;

    public OrderPageNavigator(OrderDetailActivity fragment, int position, int orderId) {
        this.fragment = fragment;
        this.position = position;
        this.orderId = orderId;
    }

    @Override
    public void onResult(FancyApi.ResponseMap result) {
        // lastPage is true when position is the final feed index, e.g. position 4 in a feed of 5
        // items. With no initial order it stays true and the spinner is hidden instead.
        boolean lastPage = true;
        if(fragment.hasInitialOrder) {
            ArrayList<FancyApi.ResponseMap> items = fragment.orderFeed.items;
            lastPage = position + 1 < items.size() ? false : true;
        } else {
            fragment.progressView.setVisibility(View.GONE);
        }
        // Hand the loaded order to the page that is waiting for it
        if(fragment.orderId != orderId
                && (fragment.currentPage.order == null ? 0 : fragment.currentPage.order.getInt("order_id")) != orderId) {
            // A page with no order counts as id 0, so it matches only a fetch for order 0.
            if(fragment.adjacentPage != null
                    && (fragment.adjacentPage.order != null ? fragment.adjacentPage.order.getInt("order_id") : 0) == orderId) {
                fragment.adjacentPage.setOrder(position, lastPage, result, true);
            }
        } else {
            // Showing the current page also reveals the pager and hides the progress view.
            fragment.currentPage.setOrder(position, lastPage, result, true);
            fragment.pager.setVisibility(View.VISIBLE);
            fragment.progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String message) {
        // Errors only hide the spinner, and no page receives an order.
        fragment.progressView.setVisibility(View.GONE);
    }

    @Override
    public void onCancel() {
    }
}
