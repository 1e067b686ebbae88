/*
 * Applies a saved setting on the UI thread: it writes the new value into the ItemLoader's fresh
 * data, if there is any, then refreshes the category row and re-enables the edited row.
 */
package app.settings;

import app.feed2.ItemLoader;
import app.api.request.FancyApi.ResponseMap;

public class SettingSavedRunnable implements Runnable {

    public final SettingSaveCallback callback;

    public SettingSavedRunnable(SettingSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ItemLoader loader = ItemLoader.getInstance(callback.activity);

        ResponseMap data = loader.getFreshData();
        // With no fresh data nothing is written, but the rows are still refreshed and re-enabled.
        if (data != null) {
            data.put(callback.key, callback.value);
            loader.setData(data);
        }

        PreferencesFragment.reloadCategoryRow(callback.fragment);

        callback.row.setEnabled(true);
    }
}
