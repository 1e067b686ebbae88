package app.account.orders;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Redeems the typed code when the keyboard's done or enter key is pressed in the code field.
 */
public class GiftCardCodeEditorListener implements TextView.OnEditorActionListener {
    public final GiftCardRedeemFragment fragment;

    public GiftCardCodeEditorListener(GiftCardRedeemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            fragment.redeemCode();
            return true;
        }
        return false;
    }
}
