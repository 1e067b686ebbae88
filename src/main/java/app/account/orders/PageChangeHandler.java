/*
 * Pager callbacks that keep two reusable order pages, currentPage and adjacentPage, in step with
 * the order feed as the user swipes. onPrepare fills the adjacent page with the upcoming order.
 * onShow either fills the current page or swaps the two pages when the adjacent one came into
 * view, then records the selected order id and index. onHide resets the scroll of whichever page
 * leaves view. When setOrder returns false, the order is fetched with its index through
 * OrderDetailActivity.loadPage so the navigator can route the result back.
 */
package app.account.orders;

import android.view.View;

import app.api.request.FancyApi;
import app.data.OrderHelper;

import com.zallavia.app.widgets.FancyViewPager;

import java.util.ArrayList;

public class PageChangeHandler implements FancyViewPager.OnPageChangeListener {
    public final OrderDetailActivity fragment;

    public PageChangeHandler(OrderDetailActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onHide(View contentView, int pageIndex) {
        ArrayList<FancyApi.ResponseMap> items = fragment.orderFeed.items;
        // Indices outside the feed are ignored here and in the other callbacks.
        if(pageIndex >= 0 && pageIndex < items.size()) {
            if(fragment.currentPage.scrollView == contentView) {
                fragment.currentPage.resetScroll();
            } else if(fragment.adjacentPage != null && fragment.adjacentPage.scrollView == contentView) {
                fragment.adjacentPage.resetScroll();
            }
        }
    }

    @Override
    public void onPrepare(View contentView, int pageIndex) {
        // With a single page there is no spare page to fill ahead of time.
        if(fragment.adjacentPage == null) {
            return;
        }
        fragment.currentPage.toString();
        fragment.adjacentPage.toString();
        ArrayList<FancyApi.ResponseMap> items = fragment.orderFeed.items;
        if(pageIndex >= 0 && pageIndex < items.size()) {
            FancyApi.ResponseMap nextOrder = items.get(pageIndex);
            // lastPage marks the final feed entry, e.g. index 9 of 10 items.
            boolean lastPage = pageIndex + 1 >= items.size() ? true : false;
            if(!fragment.adjacentPage.setOrder(pageIndex, lastPage, nextOrder, false)) {
                int orderId = OrderHelper.getOrderId(nextOrder);
                OrderDetailActivity.loadPage(fragment, pageIndex, orderId);
            }
        }
    }

    @Override
    public void onShow(View contentView, int pageIndex) {
        if(!fragment.hasInitialOrder) {
            // Before an initial order exists, index -1 is passed and the order is fetched by the
            // activity's orderId.
            OrderDetailActivity.loadPage(fragment, -1, fragment.orderId);
            return;
        }
        ArrayList<FancyApi.ResponseMap> items = fragment.orderFeed.items;
        if(pageIndex >= 0 && pageIndex < items.size()) {
            FancyApi.ResponseMap nextOrder = items.get(pageIndex);
            if(fragment.currentPage.scrollView == contentView) {
                int position = fragment.selectedIndex;
                boolean lastPage = position + 1 >= items.size() ? true : false;
                if(!fragment.currentPage.setOrder(position, lastPage, nextOrder, false)) {
                    int orderId = OrderHelper.getOrderId(nextOrder);
                    OrderDetailActivity.loadPage(fragment, pageIndex, orderId);
                }
                fragment.pager.setVisibility(View.VISIBLE);
                fragment.progressView.setVisibility(View.GONE);
            } else if(fragment.adjacentPage != null) {
                OrderDetailView cp = fragment.currentPage;
                fragment.currentPage = fragment.adjacentPage;
                fragment.adjacentPage = cp;
            }
            // These are updated in both branches, so later onShow and getView calls see the newly
            // shown index.
            fragment.orderId = OrderHelper.getOrderId(nextOrder);
            fragment.selectedIndex = pageIndex;
            // More items are requested once the shown index is within the last five, e.g. index 15
            // of 20 triggers it because 15 >= 15.
            if(pageIndex >= items.size() - 5)
                fragment.orderFeed.loadMore();
        }
    }
}
