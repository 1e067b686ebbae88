// Stand-in for the Samsung Pay SDK's payment request and, after paying, its result.
package com.samsung.android.sdk.samsungpay.v2.payment;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import java.util.List;

public final class CustomSheetPaymentInfo {
    public String merchantId;
    public String merchantName;
    public String orderNumber;
    public AddressInPaymentSheet addressInPaymentSheet;
    public boolean cardHolderNameEnabled;
    public boolean enforcePaymentSheet;
    public List<SpaySdk.Brand> allowedCardBrands;
    public CustomSheet customSheet;
    /** Filled by a completed payment (never, here). */
    public SpaySdk.Brand paymentCardBrand;
    public String paymentCardLast4;
    public Address paymentShippingAddress;
    public boolean fastCheckout;

    public enum AddressInPaymentSheet {
        NEED_SHIPPING_SPAY
    }

    public boolean isFastCheckout() { return fastCheckout; }
    public SpaySdk.Brand getPaymentCardBrand() { return paymentCardBrand; }
    public String getPaymentCardLast4FPAN() { return paymentCardLast4; }
    public Address getPaymentShippingAddress() { return paymentShippingAddress; }
    /**
     * A fixed string here rather than the SDK's real version.
     */
    public String getVersion() { return "stand-in"; }

    public static final class Address {
        public String addressee, addressLine1, addressLine2, city, state, countryCode, postalCode, phoneNumber;

        public String getAddressee() { return addressee; }
        public String getAddressLine1() { return addressLine1; }
        public String getAddressLine2() { return addressLine2; }
        public String getCity() { return city; }
        public String getState() { return state; }
        public String getCountryCode() { return countryCode; }
        public String getPostalCode() { return postalCode; }
        public String getPhoneNumber() { return phoneNumber; }
    }

    public static final class Builder {
        private final CustomSheetPaymentInfo info = new CustomSheetPaymentInfo();

        public Builder setMerchantId(String id) { info.merchantId = id; return this; }
        public Builder setMerchantName(String name) { info.merchantName = name; return this; }
        /**
         * The protocol is dropped here; the real builder keeps it in the payment info.
         */
        public Builder setPaymentProtocol(Object protocol) { return this; }
        public Builder setAddressInPaymentSheet(AddressInPaymentSheet a) { info.addressInPaymentSheet = a; return this; }
        public Builder setOrderNumber(String number) { info.orderNumber = number; return this; }
        public Builder setCardHolderNameEnabled(boolean enabled) { info.cardHolderNameEnabled = enabled; return this; }
        public Builder setAllowedCardBrands(List<SpaySdk.Brand> brands) { info.allowedCardBrands = brands; return this; }
        public Builder setCustomSheet(CustomSheet sheet) { info.customSheet = sheet; return this; }
        public Builder enableEnforcePaymentSheet() { info.enforcePaymentSheet = true; return this; }
        public CustomSheetPaymentInfo build() { return info; }
    }
}
