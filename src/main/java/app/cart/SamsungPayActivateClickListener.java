/*
 * Dialog button handler that opens Samsung Pay's activation flow with the partner info shared
 * through SamsungPayManager, then closes the dialog.
 */
package app.cart;

import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.zallavia.app.widgets.styled.StyledDialog;

public class SamsungPayActivateClickListener implements StyledDialog.OnClickListener {
    public final UnifiedCartFragment fragment;
    public SamsungPayActivateClickListener(final UnifiedCartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(StyledDialog dialog, int which) {
        SamsungPay samsungPay = new SamsungPay(fragment.getActivity(), SamsungPayManager.createPartnerInfo());
        samsungPay.activateSamsungPay();

        dialog.dismiss();
    }
}
