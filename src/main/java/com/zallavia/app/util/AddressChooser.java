/*
 * Fetches the user's saved addresses and either reports the default one straight away or lets the
 * user pick one from a dialog. The chosen address id goes to the CheckoutListener's reloadCart.
 * Cancelling the dialog, a failed load or a cancelled load each call finishIfNoCart instead.
 */
package com.zallavia.app.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import org.holoeverywhere.app.AlertDialog;

import app.api.request.FancyApi;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.data.AddressHelper;

/**
 * Picks the shipping address for a checkout from the user's saved addresses: start() takes the
 * default one when there is one, showChooser() always asks.
 */
public class AddressChooser {
    final Activity activity;
    final CheckoutListener listener;

    public AddressChooser(Activity activity, CheckoutListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static String format(ResponseMap address, boolean includePhone) {
        return AddressHelper.formatAddress(address, includePhone);
    }

    public void start() {
        load(true);
    }

    public void showChooser() {
        load(false);
    }

    private void load(final boolean takeDefault) {
        new FancyApi.AddressList(activity).start(new FancyApi.PagedListener<Long>() {
            @Override
            public void onResult(final ResultList addresses, FancyApi.PageCursors<Long> cursors) {
                // Once the activity is closing, nothing happens, so no dialog opens on it.
                if (activity.isFinishing()) return;
                for (ResponseMap address : addresses) {
                    // The first default address wins; without one, start() falls through to the
                    // dialog just as showChooser() does.
                    if (takeDefault && AddressHelper.isDefault(address)) {
                        listener.reloadCart(address.getInt("id"), null);
                        return;
                    }
                }
                String[] items = new String[addresses.size()];
                // Rows are built in list order, so the clicked index picks the same address below;
                // an empty list still shows a dialog with no rows.
                for (int i = 0; i < items.length; i++) items[i] = format(addresses.get(i), false);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.reloadCart(addresses.get(which).getInt("id"), null);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog without a choice is handled the same way as a
                        // failed load.
                        listener.finishIfNoCart();
                    }
                });
                builder.show();
            }

            @Override
            public void onError(String message) {
                // The server's message is shown, and then the chooser leaves the same way as on a
                // cancel.
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                listener.finishIfNoCart();
            }

            @Override
            public void onCancel() {
                listener.finishIfNoCart();
            }
        });
    }
}
