/*
 * Forwards a click on its view to the static SignupController.submit, passing the controller it
 * was built with.
 */
package app.search;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {
    public final SignupController owner;
    public ActionClickListener(SignupController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        SignupController.submit(owner);
    }
}
