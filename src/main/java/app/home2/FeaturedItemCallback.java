/*
 * Handles the result of a featured-item request. Both outcomes dismiss the progress dialog first.
 * An error shows the message as a short toast. A success wraps the response in a featured entry
 * and inserts it at the top of the shared featured feed, then notifies the feed's adapter and
 * listeners.
 */
package app.home2;

import android.widget.Toast;

import app.api.request.FancyApi;
import app.data.ObjectType;
import app.feed2.FeaturedFeed;

import com.zallavia.app.activities.home.TabHomeActivity;
import com.zallavia.app.widgets.FullScreenProgressDialog;

public class FeaturedItemCallback implements FancyApi.ApiListener {
    public final TabHomeActivity activity;
    public final FullScreenProgressDialog dialog;
    public final ObjectType featuredConfig;

    public FeaturedItemCallback(TabHomeActivity activity, FullScreenProgressDialog dialog, ObjectType featuredConfig) {
        this.activity = activity;
        this.dialog = dialog;
        this.featuredConfig = featuredConfig;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(String message) {
        dialog.dismiss();
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(FancyApi.ResponseMap response) {
        dialog.dismiss();

        // edit featured feed
        FancyApi.ResponseMap featured = new FancyApi.ResponseMap();
        // The id joins the config value and the current time in milliseconds, so value V at time T
        // gives "V_T". This keeps repeated inserts of the same type distinct.
        featured.put("featured_id", featuredConfig.value + "_" + System.currentTimeMillis());
        featured.put("type", featuredConfig.value);
        featured.put("object", response);

        FeaturedFeed featuredFeed = FeaturedFeed.getInstance(activity);

        // If the feed's item list has not been created yet, the new entry is dropped. Insertion at
        // index 0 must be followed by notifyInserted(0) so the displayed list stays in step with
        // the data.
        if(featuredFeed.items != null) {
            featuredFeed.items.add(0, featured);
            featuredFeed.notifyInserted(0);
            featuredFeed.notifyListeners();
        }
    }
}
