/*
 * Forwards a click on any view to the item view's fireActionEvent, with action code 2 and the item
 * captured at construction.
 */
package app.feed;

import android.view.View;

import app.api.request.FancyApi.ResponseMap;

public class SelectClickListener implements View.OnClickListener {
   public final ActivityFeedItemView fragment;
   public final ResponseMap item;

   public SelectClickListener(ActivityFeedItemView itemView, ResponseMap item) {
      this.fragment = itemView;
      this.item = item;
   }

   @Override
   public void onClick(View view) {
      this.fragment.fireActionEvent(2, this.item);
   }
}
