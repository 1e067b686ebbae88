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
        // Every editor action searches the current text, whatever actionId or event is. Returning
        // true consumes it.
        String text = v.getText().toString();

        dialog.openSearch(text);
        return true;
    }

}
