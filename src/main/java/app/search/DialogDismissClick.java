/*
 * Dismisses the sale info dialog when the view it is attached to is clicked.
 */
package app.search;

import android.view.View;

public class DialogDismissClick implements View.OnClickListener {
    public final SaleInfoDialog dialog;

    public DialogDismissClick(SaleInfoDialog dialog) {
        this.dialog = dialog;
    }
    
    public void onClick(View v) {
        dialog.dismiss();
    }
}
