/*
 * Turns Google Pay payment data into a checkout-create request for the sale shown on an
 * ExpressCheckoutView. It reads the shipping address from the payment data and builds an "express"
 * object with seller, sale, option, quantity and affiliate ref. It then posts that object inside a
 * body that also carries the address and gateway settings. A progress dialog covers the request
 * and can cancel it, and GooglePayResultCallback receives the response. The panel's listener is
 * dismissed after every call, even when data is null or the address is missing.
 */
package app.cart;

import android.widget.Toast;

import app.api.request.FancyApi.CheckoutCreate;
import app.api.request.FancyApi.ResponseMap;
import app.data.SaleHelper;
import app.ui.base.GoogleWalletHelper;
import app.ui.util.AppPreferences;

import com.google.android.gms.wallet.PaymentData;
import com.zallavia.app.widgets.FullScreenProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayCallback implements GoogleWalletHelper.PaymentCallback {
    public final ExpressCheckoutView owner;

    public GooglePayCallback(ExpressCheckoutView view) {
        owner = view;
    }

    @Override
    public void onPaymentData(PaymentData data) {
        if (data != null) {
            String json = "Google Payment Data = " + data;
            JSONObject address = GoogleWalletHelper.getShippingAddressJson(data);
            if (address == null) {
                Toast.makeText(owner.activity, "Failed to retrieve the address from Google", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject express = new JSONObject();
                try {
                    int optionId = owner.getSelectedOptionId();
                    express.put("seller_id", ((ResponseMap) owner.sale.get("seller")).getInt("id"));
                    express.put("sale_item_id", SaleHelper.getSaleId(owner.sale));
                    // An option id of 0 or less, as when nothing is selected, is left out of the
                    // request.
                    if (optionId > 0) {
                        express.put("option_id", optionId);
                    }
                    express.put("quantity", owner.getSelectedQuantity());
                } catch (JSONException e) {
                }
                FullScreenProgressDialog dialog = FullScreenProgressDialog.show(owner.activity);
                CheckoutCreate request = new CheckoutCreate(owner.activity);
                request.method = "POST";
                request.body = new JSONObject();
                try {
                    AppPreferences settings = AppPreferences.getInstance(request.context);
                    String campaignId = settings.getAffiliateId();
                    if (campaignId != null) {
                        // The ref goes into the express object, so it reaches both the request
                        // body and GooglePayResultCallback.
                        express.put("ref", campaignId);
                    }
                    request.body.put("payment_gateway", 6);
                    request.body.put("reset_shipping_option", "true");
                    request.body.put("save_address", "false");
                    request.body.put("shipping_addr", address);
                    request.body.put("express", express);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Registering the request lets the progress dialog cancel it.
                dialog.setTaskToCancel(request);
                request.start(new GooglePayResultCallback(owner, dialog, data, express));
            }
        }
        owner.listener.dismiss();
    }

    @Override
    public void onPaymentCancelled() {
    }
}
