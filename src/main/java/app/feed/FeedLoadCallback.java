/*
 * Receives category list results from LocalCache for a FilterMenu. Only a cached result changes
 * anything: each item becomes a Category, and the new list replaces the menu's selections. onError
 * and onLoaded only reject null arguments, which makes Intrinsics.checkNotNullParameter throw.
 */
package app.feed;

import java.util.ArrayList;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.data.Category;
import app.data.UserParser;
import app.feed2.LocalCache;
import kotlin.jvm.internal.Intrinsics;

public final class FeedLoadCallback implements LocalCache.ItemListCallback {
   public final FilterMenu fragment;

   public FeedLoadCallback(FilterMenu filterMenu) {
      this.fragment = filterMenu;
   }

   @Override
   public void onError(String message) {
      if (message == null) {
         Intrinsics.checkNotNullParameter(null, "message");
         throw null;
      }
   }

   @Override
   public void onLoaded(ResultList list) {
      if (list == null) {
         Intrinsics.checkNotNullParameter(null, "list");
         throw null;
      }
   }

   @Override
   public void onLoadedFromCache(ResultList list, boolean flag) {
      if (list == null) {
         Intrinsics.checkNotNullParameter(null, "list");
         throw null;
      } else {
         FilterMenu filterMenu = this.fragment;
         // The capacity only presizes the list. The loop adds one Category per item in list order,
         // so an empty result sets selections to an empty list.
         int capacity = UserParser.collectionSizeOrDefault(list, 10);
         ArrayList<Category> categories = new ArrayList<>(capacity);

         for (ResponseMap item : list) {
            Intrinsics.checkNotNullExpressionValue(item, "it");
            categories.add(new Category(item));
         }

         filterMenu.selections = categories;
      }
   }

   @Override
   public void onStart() {
   }
}
