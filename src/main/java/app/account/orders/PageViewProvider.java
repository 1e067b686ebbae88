/*
 * Supplies the pager with at most two views, the scroll views of the activity's current and
 * adjacent pages, and reuses them for every order index.
 */
package app.account.orders;

import android.view.View;

import app.api.request.FancyApi;

import com.zallavia.app.widgets.FancyViewPager;

import java.util.ArrayList;

public class PageViewProvider implements FancyViewPager.PageViewAdapter {
    public final OrderDetailActivity fragment;

    public PageViewProvider(OrderDetailActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public View[] getAllViews() {
        return fragment.adjacentPage == null ?
                new View[] { fragment.currentPage.scrollView } :
                new View[] { fragment.currentPage.scrollView, fragment.adjacentPage.scrollView };
    }

    @Override
    public View getView(int pageIndex) {
        if(fragment.adjacentPage == null) {
            // With only the current page, index 0 is the only index that gets a view.
            return pageIndex == 0 ? fragment.currentPage.scrollView : null;
        }
        ArrayList<FancyApi.ResponseMap> items = fragment.orderFeed.items;
        if(pageIndex >= 0 && pageIndex < items.size()) {
            // The selected index maps to the current page and every other valid index to the
            // adjacent page, e.g. index 3 with selectedIndex 2 gets the adjacent view.
            // Out-of-range indices get null.
            return pageIndex == fragment.selectedIndex ?
                    fragment.currentPage.scrollView :
                    fragment.adjacentPage.scrollView;
        }
        return null;
    }
}
