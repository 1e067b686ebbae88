/*
 * Clears the given search dialog's input on every click and does nothing else.
 */
package app.search;

import android.view.View;

public class ConfirmClickListener implements View.OnClickListener {
    public final SearchDialog2 dialog;

    public ConfirmClickListener(SearchDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.clearInput();
    }
}
