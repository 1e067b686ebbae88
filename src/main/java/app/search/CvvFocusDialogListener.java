package app.search;

import android.view.View;

import com.zallavia.app.R;
import com.zallavia.app.widgets.styled.StyledDialog;

/**
 * Closes the dialog, focuses the CVV field of the add-card overlay and shows the keyboard for it.
 */
public class CvvFocusDialogListener implements StyledDialog.OnClickListener {
    public final CardForm owner;
    public CvvFocusDialogListener(CardForm owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(StyledDialog dialog, int which) {
        dialog.dismiss();
        final View cvvView = this.owner.dialog.getOverlayView().findViewById(R.id.addcard_card_cvv);
        cvvView.requestFocus();
        // Posting defers showSoftInput until the view's queue has handled the focus change.
        cvvView.post(new Runnable() {
            public void run() {
                owner.inputMethodManager.showSoftInput(cvvView, 0);
            }
        });
    }
}
