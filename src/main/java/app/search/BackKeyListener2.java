/*
 * Makes Back in an AddCardDialog during the billing step return to the card form instead of
 * closing the dialog. Other keys, and Back outside that step, are left to default handling.
 */
package app.search;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class BackKeyListener2 implements DialogInterface.OnKeyListener {

	public final AddCardDialog form;

	public BackKeyListener2(AddCardDialog form) {
		this.form = form;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && form.billingStep) {
			form.showCardForm();
			return true;
		}
		return false;
	}

}
