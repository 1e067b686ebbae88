/*
 * Keeps the overlay dialog full screen only while the watched view has focus, turning full screen
 * off again when focus leaves.
 */
package app.search;

import android.view.View;

public class FullScreenFocusListener implements View.OnFocusChangeListener {
  public final UserSearchHolder host;

  public FullScreenFocusListener(UserSearchHolder host) {
    this.host = host;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    host.overlayDialog.setFullScreen(hasFocus);
  }
}
