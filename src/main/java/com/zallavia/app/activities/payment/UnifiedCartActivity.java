/*
 * Shows the shopping cart through a UnifiedCartFragment. loadCart requests the cart behind a
 * progress dialog and passes the result to openCart. openCart updates the fragment directly when
 * the caller is already this activity; otherwise it starts the activity with the cart serialized
 * into the "cart" extra. onNewIntent decodes that extra when an existing instance is reused, and
 * the enter and exit animations are applied in onCreate and onPause.
 */
package com.zallavia.app.activities.payment;

import app.cart.UnifiedCartFragment;
import app.main.core.api.RestApi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zallavia.app.R;
import com.zallavia.app.common.PlusActivity;
import com.zallavia.app.widgets.FullScreenProgressDialog;

import androidx.fragment.app.FragmentTransaction;

public class UnifiedCartActivity extends PlusActivity {
    public static String logTag = "UnifiedCartActivity";
    public static CartHolder cartHolder;

    /**
     * Stays null until onCreate adds it, which is why onNewIntent and openCart both check it
     * before use.
     */
    public UnifiedCartFragment cartFragment = null;

    public static interface CartHolder {
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(com.zallavia.app.R.anim.fancy_enter_animation, com.zallavia.app.R.anim.fancy_exit_animation);
        setContentView(com.zallavia.app.R.layout.fragment_frame);

        Toolbar toolbar = getToolbar();
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_clear_material);
        getSupportActionBar().setTitle(com.zallavia.app.R.string.ad_cart);

        cartFragment = new UnifiedCartFragment();
        // The whole extras bundle, including any "cart" bytes put there by openCart, becomes the
        // fragment's arguments.
        cartFragment.setArguments(getIntent().getExtras());

        androidx.fragment.app.FragmentManager supFragManager = getSupportFragmentManager();
        FragmentTransaction trans = supFragManager.beginTransaction();
        trans.add(com.zallavia.app.R.id.content_frame, cartFragment);
        // Commits even if the activity state has already been saved, at the cost of the
        // transaction being lost on a later restore.
        trans.commitAllowingStateLoss();

    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so later getIntent calls return this one rather than the
        // launch intent.
        setIntent(intent);

        RestApi.ResponseMap map = null;
        byte[] byteData = intent.getByteArrayExtra("cart");
        if ( byteData != null ) {
            try {
                // Any decode failure is swallowed and leaves map null, which the check below
                // treats like a missing extra.
                map = RestApi.ResponseMap.fromBytes(byteData);
            } catch ( Throwable e ) {
            }
        }

        if ( map == null ) {
            Toast.makeText(this, "Failed to read the cart", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if ( cartFragment != null ) {
            cartFragment.setCart(map);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The exit animation is used only when the activity is really closing, not when it is
        // merely paused.
        if ( isFinishing() ) {
            overridePendingTransition(com.zallavia.app.R.anim.fancy_exit_animation, com.zallavia.app.R.anim.fancy_seq_exit_animation);
        }
    }

    @Override
    public boolean hasCustomToolbarLayout() {
        return false;
    }

    public void onResume() {
        super.onResume();
    }

    public static void openCart(Activity activity, RestApi.ResponseMap map) {
        if ( activity instanceof UnifiedCartActivity ) {
            UnifiedCartFragment fragment = ((UnifiedCartActivity)activity).cartFragment;
            if ( fragment != null ) {
                fragment.setCart(map);
            }
        } else {
            Intent intent = new Intent(activity, UnifiedCartActivity.class);
            // The cart travels as serialized bytes under "cart", the key onNewIntent reads back
            // with ResponseMap.fromBytes.
            intent.putExtra("cart", map.toBytes());
            activity.startActivity(intent);
        }
    }

    public static void loadCart(final Activity activity) {
        RestApi.CartItemRequest req = new RestApi.CartItemRequest(activity);
        final FullScreenProgressDialog dialog = FullScreenProgressDialog.show(activity, null);
        // Linking the request to the dialog lets cancelling the dialog cancel the request.
        dialog.setTaskToCancel(req);
        req.start(new RestApi.ApiListener() {
            @Override
            public void onResult(RestApi.ResponseMap response) {
                String tag = logTag;
                dialog.dismiss();
                // The dialog is dismissed before openCart runs, and on error only a toast is
                // shown, so the caller stays on its current screen.
                openCart(activity, response);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
    }
}
