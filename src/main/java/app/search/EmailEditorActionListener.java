package app.search;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EmailEditorActionListener implements TextView.OnEditorActionListener {

    public final SearchDialog dialog;

    public EmailEditorActionListener(SearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action searches the current text, whatever actionId is; a key event searches
        // only on its down action. Returning true consumes it.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        String text = v.getText().toString();

        dialog.openSearch(text);
        return true;
    }

}
