/*
 * Hosts a UnifiedCartFragment in a full-screen FrameLayout and gives it the intent's extras as
 * arguments. When the extras carry a serialized "carts" list but no "cart", the first cart of that
 * list is serialized into "cart" before the hand-off. The home button finishes the activity.
 */
package com.zallavia.app.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import app.api.request.FancyApi;
import app.cart.UnifiedCartFragment;

import com.zallavia.app.R;
import com.zallavia.app.common.PlusActivity;

/**
 * Hosts the cart fragment, passing it this intent's extras unchanged.
 */
public class SaleCartActivity extends PlusActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.menu_item_cart);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        FrameLayout layout = new FrameLayout(this);
        // The container_profile_lists id is reused as the fragment container here.
        layout.setId(R.id.container_profile_lists);
        setContentView(layout);
        UnifiedCartFragment cart = new UnifiedCartFragment();
        Bundle args = intent.getExtras();
        // A purchase hands on its carts, one a seller, as a list: the fragment shows the first.
        if (args != null && args.getByteArray("carts") != null && !args.containsKey("cart")) {
            try {
                // Any exception, such as bytes that fail to deserialize, is printed, and the
                // fragment still gets the extras but without "cart".
                args.putByteArray("cart", FancyApi.ResultList.deserialize(args.getByteArray("carts")).get(0).toBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cart.setArguments(args);
        // Added only on first creation; after recreation the fragment manager restores the earlier
        // cart, and adding again would stack a second one.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.container_profile_lists, cart, "cart").commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean ret;
        switch (menuItem.getItemId()) {
        // Home closes this screen instead of navigating up.
        case android.R.id.home:
            finish();
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(menuItem);
        }
        return ret;
    }
}
