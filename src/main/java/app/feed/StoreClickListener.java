/*
 * Click listener that forwards action code 8 and its stored response map to the owning activity
 * feed item view's fireActionEvent.
 */
package app.feed;

import android.view.View;

import app.api.request.FancyApi.ResponseMap;

public class StoreClickListener implements View.OnClickListener {
    public final ActivityFeedItemView owner;
    public final ResponseMap item;

    public StoreClickListener(ActivityFeedItemView owner, ResponseMap item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        this.owner.fireActionEvent(8, this.item);
    }
}
