/*
 * Runs an in-app Samsung Pay custom payment sheet for a checkout. startPayment builds a sheet with
 * a shipping address control and an amount box, then starts it through the PaymentManager with
 * this object as listener. Each address change in the sheet becomes a JSON address sent to the
 * server: the first creates the checkout and later ones update it with a PUT. SamsungSheetCallback
 * stores the reply in checkoutParams and calls refreshAmounts to redraw the prices. On completion
 * onSuccess packs the payment token and card details into a Bundle for the SamsungPayCallback.
 */
package app.cart;

import app.api.request.FancyApi;
import app.api.request.FancyApi.ResponseMap;
import app.ui.util.AppPreferences;

import android.os.Bundle;
import android.widget.Toast;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AddressControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountBoxControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.SheetItemType;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.SheetUpdatedListener;
import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for managing the dialog view of Samsung Pay checkout.
 */

public class SamsungPayManager implements PaymentManager.CustomSheetTransactionInfoListener, SheetUpdatedListener {

    public FancyActivity activity;
    public SamsungPayCallback callback;
    /**
     * Base price parsed in the constructor; the sheet shows it until the server returns checkout
     * totals.
     */
    public double amount = 0;

    /**
     * shippingAddressJson holds the last address built in onResult and is used for the server
     * request and in the success Bundle. orderNumber is fixed for the life of the instance.
     */
    public String shippingAddressJson, orderNumber;
    /**
     * Server checkout reply, shared with SamsungSheetCallback. It stays null until the first
     * address update succeeds; while null, an address change creates a checkout and refreshAmounts
     * shows only the base amount.
     */
    public ResponseMap checkoutParams;
    public PaymentManager paymentManager;
    public AppPreferences preferences;

    public boolean enforcePaymentSheet;

    public SamsungPayManager(FancyActivity activity, String priceText, boolean enforcePaymentSheet) {
        this.enforcePaymentSheet = false;
        checkoutParams = null;
        this.callback = null;

        shippingAddressJson = null;
        this.activity = activity;

        preferences = AppPreferences.getInstance(activity);

        // The order number is the user id, a dash and twelve digits from year to second. For user
        // 42 it is "42-" followed by those digits, so two managers made in the same second share
        // it.
        SimpleDateFormat date_generator = new SimpleDateFormat("yyMMddHHmmss");
        orderNumber = preferences.getUserId() + "-" + date_generator.format(new Date());

        paymentManager = new PaymentManager(this.activity, createPartnerInfo());

        // Text that does not parse as a double leaves the amount at 0 instead of failing: "19.99"
        // gives 19.99, while "$19.99" gives 0.
        try {
            this.amount = Double.valueOf(priceText);
        } catch (NumberFormatException e) {
            this.amount = 0;
        }
        this.enforcePaymentSheet = enforcePaymentSheet;
    }

    /**
     * Builds partner info with the in-app payment service type. The activate and update click
     * listeners call it as well, so each Samsung Pay entry point uses the same settings.
     */
    public static PartnerInfo createPartnerInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());

        PartnerInfo partnerInfo = new PartnerInfo("YOUR_SAMSUNG_PAY_SERVICE_ID", bundle);
        return partnerInfo;
    }

    @Override
    public void onCardInfoUpdated(CardInfo cardInfo, CustomSheet customSheet) {
        // called when the user selects a new payment card within the Samsung Pay sheet
        new StringBuilder("onCardInfoUpdated ").append(cardInfo.getBrand()).toString();
        // A card change does not alter any price, so the sheet is just redrawn with the current
        // amounts.
        refreshAmounts(customSheet);
    }

    @Override
    public void onFailure(int i, Bundle bundle) {
        // A failure is reported only for code -7 and only when a callback is set, as onCancelled;
        // other codes reach no caller.
        if (i == -7 && callback != null) {
            callback.onCancelled();
        }
    }

    /**
     * The SDK passes the control id in s; the sheet from startPayment has only one control with an
     * update listener, the address control.
     */
    @Override
    public void onResult(String s, CustomSheet customSheet) {
        // called when the user updates the shipping address within the sheet
        AddressControl addressControl = (AddressControl) customSheet.getSheetControl(s);
        CustomSheetPaymentInfo.Address address = addressControl.getAddress();
        // With no address the server is not contacted; the sheet is redrawn with the amounts it
        // already has.
        if (address == null) {
            refreshAmounts(customSheet);
            return;
        }
        String line1 = address.getAddressLine1();
        String country = address.getCountryCode();

        // convert display country into ISO code
        String countryCode = address.getCountryCode();
        // The SDK value may be a country display name. If it matches a locale's display country in
        // the default language, such as "United States", it becomes that locale's ISO code, "US".
        // With no match the value is left as it was.
        Locale listLocale[] = Locale.getAvailableLocales();

        for (int i = 0; i < listLocale.length; i++) {
            String name = listLocale[i].getDisplayCountry();
            if (countryCode.equalsIgnoreCase(name)) {
                countryCode = listLocale[i].getCountry();
                break;
            }
        }

        try {
            JSONObject shippingAddressData = new JSONObject();
            String addressee = address.getAddressee();
            if (addressee != null && addressee.length() > 0) {
                shippingAddressData.put("full_name", address.getAddressee());
            } else {
                shippingAddressData.put("full_name", preferences.prefs.getString("fullname", null));
            }
            shippingAddressData.put("address1", address.getAddressLine1());
            shippingAddressData.put("address2", address.getAddressLine2());
            shippingAddressData.put("city", address.getCity());
            shippingAddressData.put("state", address.getState());
            shippingAddressData.put("country", countryCode);
            shippingAddressData.put("zip", address.getPostalCode());
            shippingAddressData.put("phone", address.getPhoneNumber());
            // org.json's put with a null value removes the key. If there is neither an addressee
            // nor a saved full name, getString throws here, and the catch redraws the sheet
            // without contacting the server.
            shippingAddressData.put("alias", shippingAddressData.getString("full_name"));
            shippingAddressData.put("is_default", 0);

            this.shippingAddressJson = shippingAddressData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            refreshAmounts(customSheet);
            return;
        }

        FancyApi.CheckoutCreate task = new FancyApi.CheckoutCreate(activity);

        // The first address creates the checkout. Once a reply exists, later addresses update it
        // with a PUT whose body holds shipping_addr.
        if (checkoutParams == null) {
            task.setShippingAddress(shippingAddressJson, false);
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("shipping_addr", shippingAddressJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            task.method = "PUT";
            task.body = params;
        }

        // The reply goes to SamsungSheetCallback, which stores it and redraws the amounts, or
        // shows the error on the sheet.
        task.start(new SamsungSheetCallback(this, customSheet));
    }

    @Override
    public void onSuccess(CustomSheetPaymentInfo customSheetPaymentInfo, String response, Bundle bundle) {
        // called when the transaction completes
        try {
            // A fast checkout saves the card brand, last four digits, recipient and first address
            // line to preferences. Any other payment removes those keys, so details from an
            // earlier fast checkout are cleared.
            if (customSheetPaymentInfo.isFastCheckout()) {
                preferences.prefs.edit().putBoolean("spay_fco_enabled", true)
                        .putString("spay_fco_brand", customSheetPaymentInfo.getPaymentCardBrand().toString())
                    .putString("spay_fco_last4", customSheetPaymentInfo.getPaymentCardLast4FPAN())
                    .putString("spay_fco_recipient", customSheetPaymentInfo.getPaymentShippingAddress().getAddressee())
                    .putString("spay_fco_address", customSheetPaymentInfo.getPaymentShippingAddress().getAddressLine1())
                        .commit();
            } else {
                preferences.prefs.edit().remove("spay_fco_enabled").remove("spay_fco_brand")
                    .remove("spay_fco_last4")
                    .remove("spay_fco_recipient")
                    .remove("spay_fco_address")
                    .commit();
            }

            Bundle bundleNew = new Bundle();
            // The SDK response must be JSON with a reference field, which becomes the token. If it
            // is missing or malformed, the catch below shows a toast and the callback is not
            // called.
            final JSONObject json = new JSONObject(response);
            final String reference = json.getString("reference");
            bundleNew.putString("token", reference);
            bundleNew.putString("order_number", orderNumber);
            bundleNew.putString("spay_version", customSheetPaymentInfo.getVersion());

            String card_brand;
            // Ordinals 0 to 3 get fixed display names; any other brand uses its enum string.
            switch (customSheetPaymentInfo.getPaymentCardBrand().ordinal()) {
                case 0: card_brand = "Amex"; break;
                case 1: card_brand = "Mastercard"; break;
                case 2: card_brand = "Visa"; break;
                case 3: card_brand = "Discover"; break;
                default: card_brand = customSheetPaymentInfo.getPaymentCardBrand().toString();
            }

            bundleNew.putString("card_brand", card_brand);
            bundleNew.putString("card_last4", customSheetPaymentInfo.getPaymentCardLast4FPAN());
            bundleNew.putString("address_json", shippingAddressJson);

            // checkoutParams can still be null here if no address update reached the server.
            callback.onPaymentSuccess(checkoutParams, bundleNew);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, "Failed to retrieve payment information from Samsung Pay", Toast.LENGTH_SHORT).show();
        }
    }  // onSuccess

    /**
     * Starts the flow and must come first: it stores the callback that onFailure and onSuccess
     * use.
     */
    public void startPayment(SamsungPayCallback callback) {
        this.callback = callback;

        ArrayList<SpaySdk.Brand> allowedBrands = new ArrayList<SpaySdk.Brand>(4);
        allowedBrands.add(SpaySdk.Brand.VISA);
        allowedBrands.add(SpaySdk.Brand.MASTERCARD);
        allowedBrands.add(SpaySdk.Brand.AMERICANEXPRESS);
        allowedBrands.add(SpaySdk.Brand.DISCOVER);

        // The ids "address" and "amount" are the keys used later to find these controls in the
        // sheet.
        AddressControl addressControl = new AddressControl("address", SheetItemType.SHIPPING_ADDRESS);
        addressControl.setDisplayOption(7);
        addressControl.setSheetUpdatedListener(this);

        AmountBoxControl amountBoxControl = new AmountBoxControl("amount", "USD");

        // Tax and shipping start at zero and the total equals the base amount until a server reply
        // arrives.
        amountBoxControl.addItem("item", "Items", this.amount, "");
        amountBoxControl.addItem("tax", "Tax", 0.0, "");
        amountBoxControl.addItem("shipping", "Shipping", 0.0, "");
        amountBoxControl.setAmountTotal(this.amount, "Total (Estimated amount)");

        CustomSheet sheet = new CustomSheet();
        sheet.addControl(addressControl);
        sheet.addControl(amountBoxControl);

        CustomSheetPaymentInfo.Builder customSheetBuilder = new CustomSheetPaymentInfo.Builder()
                .setMerchantId("YOUR_SAMSUNG_PAY_MERCHANT_ID")
                .setMerchantName("Storefront")
                .setPaymentProtocol(null).setAddressInPaymentSheet(CustomSheetPaymentInfo.AddressInPaymentSheet.NEED_SHIPPING_SPAY)
                .setOrderNumber(orderNumber).setCardHolderNameEnabled(true)
                .setAllowedCardBrands(allowedBrands).setCustomSheet(sheet);
        if (enforcePaymentSheet) {
            customSheetBuilder = customSheetBuilder.enableEnforcePaymentSheet();
        }
        CustomSheetPaymentInfo customSheetPaymentInfo = customSheetBuilder.build();

        paymentManager.startInAppPayWithCustomSheet(customSheetPaymentInfo, this);
    }

    /**
     * With no checkout reply, it restores the base amount, sets tax and shipping to zero and
     * removes every discount row. Otherwise it reads subtotal, tax, shipping, discounts and total
     * from the strings in checkoutParams. It then pushes the updated amount control to the sheet.
     */
    public final void refreshAmounts(final CustomSheet sheet) {
        AmountBoxControl amountBoxControl = (AmountBoxControl)sheet.getSheetControl("amount");
        String discountFields[] = { "coupon_amount", "credit_amount", "fancy_money_amount" };
        int discountLabelTexts[] = { R.string.discount_coupon_code, R.string.discount_referral_credit, R.string.discount_fancy_money };
        boolean discountEnabled[] = { false, false, false };
        if (this.checkoutParams == null) {
            amountBoxControl.updateValue( "item", this.amount );
            amountBoxControl.updateValue("tax", 0.0);
            amountBoxControl.updateValue("shipping", 0.0);
            for (int i = 0; i < discountFields.length; ++i) {
                if (amountBoxControl.existItem(discountFields[i])) {
                    amountBoxControl.removeItem(discountFields[i]);
                }
            }
            amountBoxControl.setAmountTotal(this.amount, "Total (Estimated amount)");
        } else {
            double d = 0;

            d = Double.valueOf((String)this.checkoutParams.get("subtotal_prices"));
            amountBoxControl.updateValue("item", d);

            d = Double.valueOf((String)this.checkoutParams.get("sales_taxes"));
            amountBoxControl.updateValue("tax", d);

            d = Double.valueOf((String)this.checkoutParams.get("shipping_costs"));
            amountBoxControl.updateValue("shipping", d);

            for (int i = 0; i < discountEnabled.length; ++i) {
                String discountStr = this.checkoutParams.getString(discountFields[i]);
                // A discount is shown only if its string is non-empty, not "0" or "0.00", and
                // parses. For example, coupon_amount "5.00" adds or updates a row of -5.0 under
                // the coupon label, while "0.00" removes any existing row.
                discountEnabled[i] = (discountStr != null && discountStr.length() > 0 && !"0.00".equals(discountStr) && !"0".equals(discountStr));
                d = 0;
                if (discountEnabled[i]) {
                    try {
                        d = Double.valueOf(discountStr);
                    }
                    catch (NumberFormatException e) {
                        discountEnabled[i] = false;
                    }
                }

                String disKey = discountFields[i];
                if (discountEnabled[i]) {
                    if (!amountBoxControl.existItem(discountFields[i])) {
                        amountBoxControl.addItem(discountFields[i], activity.getString(discountLabelTexts[i]), -d, "");
                    } else {
                        amountBoxControl.updateValue(discountFields[i], -d);
                    }
                } else if (amountBoxControl.existItem(discountFields[i])) {
                    amountBoxControl.removeItem(discountFields[i]);
                }
            }

            String total = (String)this.checkoutParams.get("total_prices");
            amountBoxControl.setAmountTotal(Double.valueOf(total), "_price_only_");
        }

        sheet.updateControl(amountBoxControl);

        // Update the sheet with the updated CustomSheet.
        try {
            // An IllegalStateException or NullPointerException from the update is printed and not
            // passed on.
            paymentManager.updateSheet(sheet);
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Result channel for startPayment. onPaymentSuccess receives checkoutParams as its first
     * argument and the Bundle built in onSuccess; onCancelled is called only for failure code -7.
     */
    public interface SamsungPayCallback {
        // called when we have a user address and payment method
        void onPaymentSuccess(ResponseMap address, Bundle data);
        void onCancelled();
    }
}
