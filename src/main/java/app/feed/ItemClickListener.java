/*
 * Click listener that forwards action code 1 and its stored response map to the owning activity
 * feed item view's fireActionEvent.
 */
package app.feed;

import android.view.View;

import app.api.request.FancyApi.ResponseMap;

public class ItemClickListener implements View.OnClickListener {
    public final ActivityFeedItemView owner;
    public final ResponseMap item;

    public ItemClickListener(ActivityFeedItemView owner, ResponseMap item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        this.owner.fireActionEvent(1, this.item);
    }
}
