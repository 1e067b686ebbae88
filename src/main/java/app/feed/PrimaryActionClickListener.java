/*
 * Click listener that forwards a click to the given ActivityFeedItemView as action event 0 with
 * its bound item; its siblings differ only in the code passed.
 */
package app.feed;

import android.view.View;

import app.api.request.FancyApi.ResponseMap;

public class PrimaryActionClickListener implements View.OnClickListener {
    public final ActivityFeedItemView handler;
    public final ResponseMap item;

    public PrimaryActionClickListener(ActivityFeedItemView view, ResponseMap responseMap) {
        this.handler = view;
        this.item = responseMap;
    }

    @Override  // android.view.View$OnClickListener
    public void onClick(View view) {
        this.handler.fireActionEvent(0, this.item);
    }
}
