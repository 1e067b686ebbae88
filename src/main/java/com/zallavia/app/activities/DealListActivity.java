/*
 * Shows a list of deals. The activity builds a vertical container holding a tinted logo, then
 * requests the deal list through FancyApi. When results arrive it sorts them by title and replaces
 * the logo with a list laid out by a phone or tablet ListHelper. The same helper also receives the
 * container's measured size on each measure pass and adds the menu items. A failed request shows
 * its message as a toast and closes the screen.
 */
package com.zallavia.app.activities;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.activities.deals.ListHelper;
import com.zallavia.app.activities.deals.PhoneListHelper;
import com.zallavia.app.activities.deals.TabletListHelper;
import com.zallavia.app.data.Analytics;
import app.api.request.FancyApi;
import com.zallavia.app.common.FancyActivity;
import app.ui.util.DeviceUtils;
import com.zallavia.app.util.ImageEffects;
import app.ui.util.ViewUtils;

import java.util.Collections;
import java.util.Comparator;

public class DealListActivity extends FancyActivity {
  private LinearLayout layout;
  private ListView listView;
  ListHelper layoutHelper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle(R.string.menu_browse_deals);

    // The helper picked here serves the rest of the activity's life: sizing, layout setup, adapter
    // creation and menu items.
    layoutHelper = DeviceUtils.isTablet() ? new TabletListHelper() : new PhoneListHelper();

    // create base UI for list
    layout = new LinearLayout(this) {
      @Override
      protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After each measure pass, the helper gets the container's newly measured size.
        layoutHelper.setSize(getMeasuredWidth(), getMeasuredHeight());
      }
    };
    layout.setOrientation(LinearLayout.VERTICAL);

    View logoView = ImageEffects.createTintedLogo(this);
    ViewUtils.setFill(logoView, true, true);
    layout.addView(logoView);

    // The list is configured here but not added to the container, so only the logo shows until
    // results arrive.
    listView = new ListView(this);
    listView.setDividerHeight(0);
    ViewUtils.setPaddingDp(listView, 12.0F, 12.0F, 12.0F, 12.0F);
    ViewUtils.setFill(listView, true, true);

    setContentView(layout);

    // load the products for listing
    new FancyApi.DealList(this).start(new FancyApi.PagedListener<Long>() {
      @Override
      public void onResult(FancyApi.ResultList things, FancyApi.PageCursors<Long> cursors) {
        // Titles compare case-insensitively and items without a title go last; e.g. titles "b",
        // null, "A" sort to "A", "b", null.
        Collections.sort(things, new Comparator<FancyApi.ResponseMap>() {
          @Override
          public int compare(final FancyApi.ResponseMap o1, final FancyApi.ResponseMap o2) {
            String name1 = o1.getString("title");
            String name2 = o2.getString("title");
            return name1 == null && name2 == null ? 0 : name1 == null ? 1 : name2 == null ? -1 : name1.compareToIgnoreCase(name2);
          }
        });

        // Clearing removes the logo and any earlier children before the helper arranges the
        // container around the list.
        layout.removeAllViews();
        layoutHelper.setup(layout, listView);

        listView.setAdapter(layoutHelper.createAdapter(listView, things));
      }

      @Override
      public void onError(String errorMessage) {
        // The toast uses the activity as context, not the anonymous listener, and the screen then
        // closes because there is nothing to list.
        Toast.makeText(DealListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
        finish();
      }

      @Override
      public void onCancel() {
      }
    });

    // track analytics
    Analytics.trackScreen("/deals/", this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The helper runs first, so its items are in the menu before super sees it; the menu is shown
    // if either side returns true.
    boolean isHandled = layoutHelper.addMenuItems(this, menu);
    return super.onCreateOptionsMenu(menu) || isHandled;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow enabled in onCreate simply closes this screen.
      case android.R.id.home:
        finish();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(final Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }
}
