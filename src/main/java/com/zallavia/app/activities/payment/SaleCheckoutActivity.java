/*
 * Starts a checkout by choosing a payment handler from the launching intent's extras, starting it
 * and logging a "Begin Payment" analytics event. Saved instance state is merged over the extras,
 * so a recreated activity rebuilds its handler from the original values plus the handler's own
 * saved state. Activity results are forwarded to that handler before the superclass sees them.
 */
package com.zallavia.app.activities.payment;

import android.content.Intent;
import android.os.Bundle;

import com.zallavia.app.common.PlusActivity;
import com.zallavia.app.data.Analytics;
import app.ui.util.DeviceUtils;

public class SaleCheckoutActivity extends PlusActivity {
 
	PaymentHandler paymentHandler = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extra = intent.getExtras();		
		
		boolean wallet = false;
		// Merging here means keys written by onSaveInstanceState override the intent's values of
		// the same name when the activity is recreated.
		if (savedInstanceState != null) {
			extra.putAll(savedInstanceState);
		}
		if (extra == null) {
			finish();
		} else {		
			// A missing "wallet" key counts as false, so StandardPaymentHandler is the default
			// path.
			wallet = extra.getBoolean("wallet", false);			
			if (wallet)
				paymentHandler = new PaymentConfig(this, extra);
			else   
				paymentHandler = new StandardPaymentHandler(this, extra, null);

			if (paymentHandler == null)
				finish();
			else {
				paymentHandler.start();
			
				// The "type" value prefers gift_card over fancybox and falls back to "saleitem";
				// "seller id" is sent only when that key is present.
				Analytics.track(this, "Begin Payment",
						"payment method", extra.getBoolean("wallet", false) ? "google wallet" : "regular",
						"type", extra.getBoolean("gift_card", false) ? "giftcard" : (extra.getBoolean("fancybox", false) ? "fancybox" : "saleitem"),
						"seller id", extra.containsKey("seller_id") ? String.valueOf(extra.getInt("seller_id")) : null,
						"androidpay displayed", DeviceUtils.isAndroidPayAvailable(this),
						"samsungpay displayed", DeviceUtils.isSamsungPayAvailable(this),
						"google instant buy", extra.getBoolean("instantbuy", false));
			}
		}
	 
	}

	@Override
	protected final boolean isPaymentFlow() {
		return true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies the handler's state bundle so onCreate can hand it back to the new handler
		// through the merged extras.
		outState.putAll(paymentHandler.state);
	}	
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (paymentHandler != null)
			paymentHandler.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
   
}
