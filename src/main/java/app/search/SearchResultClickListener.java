/*
 * Handles a tap on a user search result. The result is stored as the user of the picker dialog
 * behind the host's search callback, that dialog redraws its overlay, and the search overlay
 * closes. A tap on a row with no item, or with no callback set, does nothing.
 */
package app.search;

import android.view.View;
import android.widget.AdapterView;

import app.api.request.FancyApi.ResponseMap;

public class SearchResultClickListener implements AdapterView.OnItemClickListener {
  public final UserSearchHolder host;

  public SearchResultClickListener(UserSearchHolder host) {
    this.host = host;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    ResponseMap result = (ResponseMap)host.adapter.getItem(position);
    if (result == null) return;

    UserSearchHolder.SearchCallback callback = this.host.listener;
    ShowSomeoneDialog dialog;
    if(callback != null) {
      // The callback must be a ShowSomeoneDialog.UserPicker.Callback for this cast to succeed; its
      // outer picker supplies the dialog to update.
      dialog = ((ShowSomeoneDialog.UserPicker.Callback) callback).outerPicker.dialog;
      dialog.user = result;
      dialog.layoutOverlay();
      host.overlayDialog.dismiss();
    }
  }
}
