/*
 * Click listener that forwards a click to the given ActivityFeedItemView as action event 1 with
 * its bound item; its siblings differ only in the code passed.
 */
package app.feed;

import android.view.View;

import app.api.request.FancyApi.ResponseMap;

public class SecondaryActionClickListener implements View.OnClickListener {
    public final ActivityFeedItemView handler;
    public final ResponseMap item;

    public SecondaryActionClickListener(ActivityFeedItemView view, ResponseMap responseMap) {
        this.handler = view;
        this.item = responseMap;
    }

    @Override  // android.view.View$OnClickListener
    public void onClick(View view) {
        this.handler.fireActionEvent(1, this.item);
    }
}
