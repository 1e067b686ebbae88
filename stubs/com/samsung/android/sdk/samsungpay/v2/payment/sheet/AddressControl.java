// Stand-in for the Samsung Pay SDK's address row.
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;

public final class AddressControl extends SheetControl {
    public final SheetItemType type;
    public int displayOption;
    public SheetUpdatedListener listener;
    public CustomSheetPaymentInfo.Address address;

    public AddressControl(String id, SheetItemType type) {
        super(id);
        this.type = type;
    }

    public void setDisplayOption(int option) {
        displayOption = option;
    }

    public void setSheetUpdatedListener(SheetUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Null unless set directly; the real control gets it from the sheet.
     */
    public CustomSheetPaymentInfo.Address getAddress() {
        return address;
    }
}
