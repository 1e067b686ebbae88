/*
 * Shows a confirmation dialog for applying a coupon on the checkout screen, with the coupon's
 * "code" value as its message. Confirming builds a JSON update with apply_coupon true and the
 * code, and passes it to the activity's putCheckoutUpdate. The cancel button only closes the
 * dialog.
 */
package app.cart;

import android.view.View;

import app.api.request.FancyApi.ResponseMap;

import com.zallavia.app.R;
import com.zallavia.app.activities.payment.UnifiedCheckoutActivity;
import com.zallavia.app.widgets.styled.StyledDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyCouponClickListener implements View.OnClickListener {
    public final UnifiedCheckoutActivity checkoutActivity;
    public final ResponseMap couponParams;
    public ApplyCouponClickListener(UnifiedCheckoutActivity host, ResponseMap couponParams) {
        checkoutActivity = host;
        this.couponParams = couponParams;
    }

    @Override
    public void onClick(View view) {
        final StyledDialog dialog = new StyledDialog(checkoutActivity);
        dialog.setTitle(R.string.apply_coupon);
        String codeStr = (String) couponParams.get("code");
        if (codeStr != null && codeStr.length() > 0) {
            dialog.setMessage(codeStr);
        } else {
            dialog.setMessage((String) couponParams.get("code"));
        }
        // The code is read from couponParams again when the button is pressed, not taken from
        // codeStr.
        dialog.setPositiveButton(R.string.button_add, new StyledDialog.OnClickListener() {
            @Override
            public void onClick(StyledDialog d, int which) {
                JSONObject json = new JSONObject();
                try {
                    json.put("apply_coupon", true);
                    json.put("coupon_code", couponParams.get("code"));
                    checkoutActivity.putCheckoutUpdate(json, null);
                }
                catch (JSONException e){
                    e.printStackTrace();
                }

                d.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.button_cancel);
        dialog.show();
    }
}
