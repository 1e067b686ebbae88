/*
 * Click handler that cancels the SearchDialog it was constructed with, on every click of any view
 * it is attached to.
 */
package app.search;

import android.view.View;

public final class CancelClickListener2 implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        this.dialog.cancel();
    }

    public CancelClickListener2(SearchDialog dialogbuilder) {
        this.dialog = dialogbuilder;
    }

    public final SearchDialog dialog;

}
