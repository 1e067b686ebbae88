/*
 * Hosts a paged table feed whose content depends on the feed type. Type 0 pairs OrderRowView with
 * OrdersList, 3 pairs CreditItemView with CreditsList, 4 pairs ReferralItemView with
 * ReferralInvitesList, 5 pairs GiftCardItemView with GiftCardsList, and 6 pairs PurchaseDetailView
 * with PurchasesList. getListTask builds each page request, getFeedView builds the rows, getItemId
 * picks each item's id field, and getActionBarTitle and showEmptyMessage pick string resources. A
 * type outside these five yields no row view, no request and no title.
 */
package app.account.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api.request.FancyApi.CreditsList;
import app.api.request.FancyApi.GiftCardsList;
import app.api.request.FancyApi.OrdersList;
import app.api.request.FancyApi.PagedRequest;
import app.api.request.FancyApi.PurchasesList;
import app.api.request.FancyApi.ReferralInvitesList;
import app.api.request.FancyApi.ResponseMap;

import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.TableFeedFragment;

public class FeedListFragment extends TableFeedFragment {

    @Override
    public BaseFeedView getFeedView(int style) {
        switch (getFeedType()) {
            case 0:
                return new OrderRowView(getActivity(), getActivity().getLayoutInflater());
            case 3:
                return new CreditItemView(getActivity(), getActivity().getLayoutInflater());
            case 4:
                return new ReferralItemView(getActivity(), getActivity().getLayoutInflater());
            case 5:
                return new GiftCardItemView(getActivity(), getActivity().getLayoutInflater());
            case 6:
                return new PurchaseDetailView(getActivity(), getActivity().getLayoutInflater());
            default:
                return null;
        }
    }

    @Override
    public String getActionBarTitle(Resources resources, Bundle arguments) {
        // The type comes from the arguments, with mFeedType as the fallback, so arguments must be
        // non-null here. Types 0 and 6 share one title.
        switch (arguments.getInt("feedtype", mFeedType)) {
            case 0:
            case 6:
                return resources.getString(2131755064);
            case 3:
                return resources.getString(2131755061);
            case 4:
                return resources.getString(2131755065);
            case 5:
                return resources.getString(2131755489);
            default:
                return null;
        }
    }

    @Override
    public int getDefaultTableType() {
        // Orders use table type 3, and every other feed uses 1.
        return getFeedType() == 0 ? 3 : 1;
    }

    @Override
    public Object getItemId(ResponseMap responseMap) {
        // The id key depends on the type: order_id for 0, checkout_id for 6, and id for the rest.
        // The int is returned boxed as a Long.
        switch (getFeedType()) {
            case 0:
                return Long.valueOf(responseMap.getInt("order_id"));
            case 6:
                return Long.valueOf(responseMap.getInt("checkout_id"));
            default:
                return Long.valueOf(responseMap.getInt("id"));
        }
    }

    @Override
    public PagedRequest getListTask(Context context, int limit, int page, String params, Object pagingId) {
        PagedRequest orderAction;
        // pagingId must be a Long or null, or this cast throws ClassCastException. Each request
        // gets a fixed page size (20, or 10 for purchases) and the paging id. Only the orders
        // request also receives params.
        Long pageId = (Long) pagingId;
        switch (getFeedType()) {
            case 0:
                orderAction = new OrdersList(context, params, 20, pageId);
                break;
            case 3:
                orderAction = new CreditsList(context, 20, pageId);
                break;
            case 4:
                orderAction = new ReferralInvitesList(context, 20, pageId);
                break;
            case 5:
                orderAction = new GiftCardsList(context, 20, pageId);
                break;
            case 6:
                orderAction = new PurchasesList(context, 10, pageId);
                break;
            default:
                orderAction = null;
                break;
        }
        return orderAction;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Defaults are added only when the key is absent, so values passed by the caller win. They
        // are written before super.onCreate so they are already in place when it runs. Null
        // arguments are left untouched.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (!arguments.containsKey("need_refresh_menu")) {
                arguments.putBoolean("need_refresh_menu", false);
            }
            if (!arguments.containsKey("swipe_to_refresh_enabled")) {
                arguments.putBoolean("swipe_to_refresh_enabled", true);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        Context appContext;
        switch (getFeedType()) {
            case 0:
            case 6:
                appContext = getActivity().getApplicationContext();
                break;
            case 3:
                appContext = getActivity().getApplicationContext();
                break;
            case 4:
                appContext = getActivity().getApplicationContext();
                break;
            case 5:
                appContext = getActivity().getApplicationContext();
                break;
        }
        return result;
    }

    @Override
    public void onFeedAction(BaseFeedView feed, int action, float x, float y, Object data) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void preloadFeedImages(ResponseMap responseMap) {
        // Only order rows prefetch thumbnails, through OrderRowView.prefetchThumbnail.
        if (getFeedType() == 0) {
            OrderRowView.prefetchThumbnail(responseMap);
        }
    }

    @Override
    public void showEmptyMessage(boolean paramBoolean, String paramString) {
        // The message is chosen by feed type alone. Types 0 and 6 share one message, and a type
        // with no case shows none.
        switch (this.getFeedType()) {
            case 0:
            case 6:
                this.showMessages(-1, 2131755887);
                break;
            case 3:
                this.showMessages(-1, 2131755049);
                break;
            case 4:
                this.showMessages(-1, 2131755082);
                break;
            case 5:
                this.showMessages(-1, 2131755057);
        }
    }

    @Override
    public boolean useToolbarShadow() {
        return true;
    }
}
