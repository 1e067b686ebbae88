/*
 * Completes a language change requested from PreferencesFragment. On success it writes the new
 * language into ItemLoader's fresh data, refreshes and re-enables the language row, closes the
 * progress dialog and goes to the home tab activity. An error skips the data update but still
 * re-enables the row, closes the dialog and goes home; cancel does nothing.
 */
package app.settings;

import android.content.Intent;

import app.api.request.FancyApi;
import app.feed2.ItemLoader;

import com.zallavia.app.activities.home.TabHomeActivity;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.widgets.styled.StyledTableTextInfoRow;

public class LanguageSwitchCallback implements FancyApi.ApiListener {
  public final PreferencesFragment host;
  public final FancyActivity activity;
  public final String language;
  public final StyledTableTextInfoRow row;
  public final FullScreenProgressDialog dialog;

  public LanguageSwitchCallback(PreferencesFragment host,
                                FancyActivity activity,
                                String language,
                                StyledTableTextInfoRow row,
                                FullScreenProgressDialog dialog) {
    this.host = host;
    this.activity = activity;
    this.language = language;
    this.row = row;
    this.dialog = dialog;
  }

  @Override
  public void onResult(final FancyApi.ResponseMap data) {
    // All result work, including the view updates, is posted to the UI thread.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ItemLoader loader = ItemLoader.getInstance(activity);
        FancyApi.ResponseMap prevData = loader.getFreshData();
        // With no cached data there is nothing to patch, so the new language is not stored here.
        if (prevData != null) {
          prevData.put("language", language);
          loader.setData(prevData);
        }
        PreferencesFragment.refreshLanguageRow(host);
        row.setEnabled(true);
        dialog.dismiss();
        Intent home = new Intent(activity, TabHomeActivity.class);
        // CLEAR_TOP brings an existing home activity forward and finishes the activities above it
        // in the task.
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        host.startActivity(home);
      }
    });
  }

  @Override
  public void onError(String message) {
    row.setEnabled(true);
    dialog.dismiss();
    Intent home = new Intent(activity, TabHomeActivity.class);
    home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    host.startActivity(home);
  }

  @Override
  public void onCancel() {

  }
}
