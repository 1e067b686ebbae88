/*
 * Opens the share menu for the first item of the first order on the confirmation screen. It builds
 * a small ResponseMap with the item's thing id, its first image URL and a thing URL made from the
 * id. It then shows that map through ShareMenu with argument 2.
 */
package app.cart;

import android.view.View;

import app.api.request.FancyApi.ResponseMap;
import app.data.OrderHelper;
import app.data.SaleHelper;
import app.search.ShareMenu;

import com.zallavia.app.activities.payment.UnifiedConfirmationActivity;
import com.zallavia.app.common.FancyActivity;

public class ShareThingClickListener implements View.OnClickListener {
    public final UnifiedConfirmationActivity confirmationActivity;
    public final FancyActivity fancyActivity;
    public ShareThingClickListener(UnifiedConfirmationActivity activity, FancyActivity fancyActivity) {
        this.confirmationActivity = activity;
        this.fancyActivity = fancyActivity;
    }

    @Override
    public void onClick(View view) {
        ShareMenu shareMenu = new ShareMenu(fancyActivity);
        ResponseMap followSale = OrderHelper.getSaleItem(confirmationActivity.orders.get(0), 0);
        // With no first sale item the thing id is 0, so the URL ends in /thing/0, and
        // getFirstImageUrl receives null.
        long thingId = followSale == null ? 0 : followSale.getLong("thing_id");
        String imageUrl = SaleHelper.getFirstImageUrl(followSale);

        ResponseMap item = new ResponseMap();
        item.put("thing_id", thingId);
        item.put("image_url", imageUrl);
        item.put("url", "http://storefront.example/thing/" + thingId);
        shareMenu.showShareMenu(item, 2);
    }
}
