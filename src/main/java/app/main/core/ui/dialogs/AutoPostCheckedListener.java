package app.main.core.ui.dialogs;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.search.SignupController;

/**
 * The sign-up form's auto-post box: whether the new account posts its activity to the network it
 * signed up with.
 */
public class AutoPostCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final SignupController signup;
    public final CheckBox checkBox;

    public AutoPostCheckedListener(SignupController signup, CheckBox checkBox) {
        this.signup = signup;
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        signup.autoPost = checked;
    }
}
