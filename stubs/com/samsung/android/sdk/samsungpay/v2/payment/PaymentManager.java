// Stand-in for the Samsung Pay SDK's payment sheet: there is no Samsung Pay here, so every payment fails unpaid.
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

public final class PaymentManager {
    public interface CustomSheetTransactionInfoListener {
        void onCardInfoUpdated(CardInfo cardInfo, CustomSheet sheet);

        void onSuccess(CustomSheetPaymentInfo info, String paymentCredential, Bundle extra);

        void onFailure(int errorCode, Bundle extra);
    }

    public PaymentManager(Context context, PartnerInfo partnerInfo) {
    }

    public void getFastCheckoutStatus(StatusListener listener) {
        listener.onFail(SamsungPay.ERROR_NOT_SUPPORTED, new Bundle());
    }

    public void startInAppPayWithCustomSheet(CustomSheetPaymentInfo info, CustomSheetTransactionInfoListener listener) {
        listener.onFailure(SamsungPay.ERROR_NOT_SUPPORTED, new Bundle());
    }

    /** No sheet is ever open, so there is none to update. */
    public void updateSheet(CustomSheet sheet) {
        throw new IllegalStateException("No payment sheet is open");
    }

    public void updateSheet(CustomSheet sheet, int errorCode, String message) {
        throw new IllegalStateException("No payment sheet is open");
    }
}
