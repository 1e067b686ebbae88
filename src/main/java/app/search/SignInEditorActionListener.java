/*
 * Lets the keyboard submit the sign-in form: the Send IME action, or an Enter key-down, calls
 * SignInDialog.submit.
 */
package app.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class SignInEditorActionListener implements TextView.OnEditorActionListener {
    public final SignInDialog signIn;

    public SignInEditorActionListener(SignInDialog signInDialog) {
        this.signIn = signInDialog;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // keyEvent can be null, hence the check. Matching only ACTION_DOWN means one Enter press
        // submits once rather than on both down and up.
        if (actionId == EditorInfo.IME_ACTION_SEND || (keyEvent != null
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            signIn.submit();
            // Returning true consumes the action; false leaves it to the default handling.
            return true;
        }
        return false;
    }
}
