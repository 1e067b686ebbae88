/*
 * Applies the answer to a subscribe or unsubscribe request made by SubscribeClickListener. An
 * answer counts only if its request is still the owner's pendingRequest, so a response to a
 * request replaced by a later tap is ignored. On success the flag is flipped on the sale or on the
 * matching option; on error it is left as it was. In both cases pendingRequest is cleared and the
 * panel is refreshed.
 */
package app.cart;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.UrlActionRequest;

import java.util.ArrayList;

public class SubscribeCallback implements ApiListener {
    public final SubscribeClickListener clickListener;
    public final UrlActionRequest request;
    public final int optionId;

    public SubscribeCallback(SubscribeClickListener listener, UrlActionRequest request, int optionId) {
        clickListener = listener;
        this.request = request;
        this.optionId = optionId;
    }

    @Override
    public void onResult(ResponseMap result) {
        if (clickListener.owner.pendingRequest == null || clickListener.owner.pendingRequest != request) {
            return;
        }
        clickListener.owner.pendingRequest = null;
        ResponseMap sale = clickListener.owner.sale;
        int optionId = this.optionId;
        boolean subscribed = !clickListener.subscribed;
        if (sale != null) {
            // An option id of 0 or less means the sale itself was the target. Otherwise only the
            // first option with that id is updated, and an id that matches no option changes
            // nothing.
            if (optionId <= 0) {
                sale.put("subscribed", subscribed);
            } else {
                ArrayList<ResponseMap> options = sale.getList("options");
                if (options != null) {
                    for (ResponseMap option : options) {
                        if (optionId == ((option == null) ? -1 : option.getInt("id"))) {
                            if (option != null) {
                                option.put("subscribed", subscribed);
                            }
                            break;
                        }
                    }
                }
            }
        }
        clickListener.owner.refreshState();
    }

    @Override
    public void onError(String error) {
        if (clickListener.owner.pendingRequest == null || clickListener.owner.pendingRequest != request) {
            return;
        }
        clickListener.owner.pendingRequest = null;
        clickListener.owner.refreshState();
    }

    @Override
    public void onCancel() {
    }
}
