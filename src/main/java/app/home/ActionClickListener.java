/*
 * Opens the detail screen for one feed item when its row is tapped, building the intent from the
 * item through ActivityParser.
 */
package app.home;

import app.api.request.FancyApi;
import app.parser.ActivityParser;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ActionClickListener implements View.OnClickListener {
    public final RecyclerView.ViewHolder holder;
    public final FancyApi.ResponseMap item;

    public ActionClickListener(RecyclerView.ViewHolder holder, FancyApi.ResponseMap item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // The context is taken from the holder's row view rather than from the clicked view.
        Context context = this.holder.itemView.getContext();
        Intent intent = ActivityParser.newThingIntent(context, item, -1, null);
        context.startActivity(intent);
    }
}
