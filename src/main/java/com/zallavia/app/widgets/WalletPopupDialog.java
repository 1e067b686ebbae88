/*
 * Shows a full-screen, transparent Android Pay coupon popup. showPopup decides whether to show it:
 * a payment config must exist, the device must support Android Pay, a usable flag defaulting to
 * true must be set, and the stored coupon text must be non-empty. It then reads a last-shown
 * timestamp, keyed per coupon, and shows the dialog only when none is recorded or six hours have
 * passed, recording the new time afterwards. The constructor inflates the layout, wires the close
 * and pay buttons, fills in the coupon amount and attaches font-size listeners.
 */
package com.zallavia.app.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.activities.payment.PaymentConfig;
import app.ui.util.DeviceUtils;
import app.ui.util.AppPreferences;

public class WalletPopupDialog extends Dialog {
    private View mView;

    private WalletPopupDialog(final Context context) {
        super(context);

        final AppPreferences session = AppPreferences.getInstance(context);

        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        Window w = getWindow();
        w.setWindowAnimations(R.style.FadeInFadeOut);
        // A transparent window background with dimming cleared leaves only the inflated layout
        // visible over the screen.
        w.setBackgroundDrawable(new ColorDrawable(0x00000000));
        w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        LayoutInflater inflater = getLayoutInflater();
        mView = inflater.inflate(R.layout.popup_wallet_coupon, null);
        setContentView(mView);

        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        setCancelable(true);
        // The back key dismisses the popup, but touches outside the content do not.
        setCanceledOnTouchOutside(false);

        mView.findViewById(R.id.walletPopupCloseBtn).setOnClickListener(new DismissClickListener(WalletPopupDialog.this));
        // setOnClickListener marks the container clickable even with a null listener, so taps
        // inside it are consumed.
        mView.findViewById(R.id.walletPopupDialogContainer).setOnClickListener(null);
        mView.findViewById(R.id.walletPopupPay).setOnClickListener(new PayClickListener(WalletPopupDialog.this, context));

        // The coupon string from preferences is inserted as shown, e.g. "10%" gives "Get 10% off
        // when choosing".
        String main = "Get " + session.getAndroidPayCoupon() + " off when choosing\nAndroid Pay at checkout!";
        ((TextView)mView.findViewById(R.id.walletPopupMainText)).setText(main);

        int minScreenSize = Math.min(DeviceUtils.getDialogWidth(this), DeviceUtils.getDialogHeight(this));
        int popupMax = context.getResources().getDimensionPixelOffset(R.dimen.social_buyit_popup_width);
        int popupWidth = Math.min(popupMax, minScreenSize - (context.getResources().getDimensionPixelSize(R.dimen.common_margin_horizontal_normal) * 2));
        int popupHeight = context.getResources().getDimensionPixelSize(R.dimen.social_buyit_popup_height_minimum);

        // Scale levels 2 and 1 go to FontSizeLayoutListener, which is attached through each view's
        // layout listener.
        adjustFontSize((FancyTextView) mView.findViewById(R.id.walletPopupMainText), 2);
        adjustFontSize((FancyTextView) mView.findViewById(R.id.walletPopupDialogSubText), 1);


    }

    public static void showPopup(final Context context) {
        if (PaymentConfig.androidPayConfig != null && DeviceUtils.supportsAndroidPay()) {
            AppPreferences session = AppPreferences.getInstance(context);
            if (session.prefs.getBoolean("androidpay_coupon_usable_2015", true) && session.getAndroidPayCoupon().length() != 0) {
                final String url = session.getAndroidPayCoupon();

                long state;
                // The default coupon "10%" shares one timestamp key; any other coupon has its own
                // key with the coupon text appended.
                if (url.length() == 0 || url.equals("10%")) {
                    // no coupon or the default coupon: use the shared popup state
                    state = session.prefs.getLong("androidpay_popup_state", 0);
                } else {
                    state = session.prefs.getLong("androidpay_popup_state_" + url, 0);
                }
                new StringBuilder().append("wallet ").append(state).append(" ").append(System.currentTimeMillis());
                // show at most once every six hours
                if (state >= 0 && (state == 0 || (System.currentTimeMillis() - state) >= (1000 * 60 * 60 * 6))) {
                    new WalletPopupDialog(context).show();
                    // The show time is recorded only after the dialog is shown.
                    session.setWalletPopupShownAt(System.currentTimeMillis());
                }
            }
        }

    }

    /**
     * The listener acts when the view next lays out, not immediately.
     */
    public static void adjustFontSize(FancyTextView view, int scaleLevel) {
        FontSizeLayoutListener listener = new FontSizeLayoutListener(scaleLevel);
        view.setOnLayoutListener(listener);
    }
}
