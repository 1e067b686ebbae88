/*
 * Click handler that forwards every click to ChangeEmailDialog.submitEmailChange for the dialog it
 * holds, always passing false.
 */
package app.search;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {
    public final ChangeEmailDialog viewer;

    public CloseClickListener(ChangeEmailDialog viewer) {
        this.viewer = viewer;
    }

    @Override
    public void onClick(View v) {
        ChangeEmailDialog.submitEmailChange(viewer, false);
    }
}
