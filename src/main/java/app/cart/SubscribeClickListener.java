/*
 * Sends a subscribe or unsubscribe request for the panel's sale when the subscribe button is
 * tapped, choosing the endpoint from the flag captured when the listener was made. The button is
 * disabled and the request is stored as the owner's pendingRequest before it starts, so
 * SubscribeCallback can match the answer. The refresh that follows that answer can re-enable the
 * button.
 */
package app.cart;

import android.view.View;

import app.api.request.FancyApi.UrlActionRequest;
import app.data.SaleHelper;

public class SubscribeClickListener implements View.OnClickListener {
    public final ExpressCheckoutView owner;
    public final boolean subscribed;

    public SubscribeClickListener(ExpressCheckoutView view, boolean isSubscribed) {
        owner = view;
        subscribed = isSubscribed;
    }

    @Override
    public void onClick(View v) {
        owner.subscribeButton.setEnabled(false);
        int saleId = SaleHelper.getSaleId(owner.sale);
        int option = owner.getSelectedOptionId();

        UrlActionRequest request = new UrlActionRequest(owner.activity);
        owner.pendingRequest = request;

        if (subscribed) {
            request.url = "https://api.store.example/v1/sales/unsubscribe";
            // The option id is sent as an "option_id:" parameter beside "sale_id:" only when it is
            // above 0.
            if (option > 0) {
                request.params = new String[]{"sale_id:" + saleId, "option_id:" + option};
            } else {
                request.params = new String[]{"sale_id:" + saleId};
            }
        } else {
            request.url = "https://api.store.example/v1/sales/subscribe";
            if (option > 0) {
                request.params = new String[]{"sale_id:" + saleId, "option_id:" + option};
            } else {
                request.params = new String[]{"sale_id:" + saleId};
            }
        }

        request.start(new SubscribeCallback(this, request, option));
    }
}
