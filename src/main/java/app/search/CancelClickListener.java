package app.search;

import android.view.View;

/**
 * A click cancels the owning SearchDialog2.
 */
public class CancelClickListener implements View.OnClickListener {
    public final SearchDialog2 dialog;

    public CancelClickListener(SearchDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
