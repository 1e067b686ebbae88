/*
 * Treats any editor action from the search field, whatever its action id or key event, as a
 * request to submit the field's current text. Returning true marks the action as handled.
 */
package app.search;

import android.view.KeyEvent;
import android.widget.TextView;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {
  public final SearchDialog2 search;

  public SearchEditorActionListener(SearchDialog2 search) {
    this.search = search;
  }

  @Override
  public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    SearchDialog2.submitSearch(search, textView.getText().toString());
    return true;
  }
}
