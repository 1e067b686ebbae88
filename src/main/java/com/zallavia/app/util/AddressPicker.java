/*
 * Fetches the user's address list through FancyApi while a progress dialog shows, then offers the
 * formatted addresses in a list dialog. Each outcome ends at the listener: tapping a row gives
 * that address's "id", while backing out of the dialog, a failed load (after a toast of its
 * message) or a cancelled load calls onCancelled. The progress dialog is dismissed before any of
 * these, and this picker passes null as the dialog.
 */
package com.zallavia.app.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import app.api.request.FancyApi;
import app.api.request.FancyApi.PageCursors;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.data.AddressHelper;
import com.zallavia.app.widgets.NicerProgressDialog;

import org.holoeverywhere.app.AlertDialog;

/**
 * Loads the signed-in user's shipping addresses and lets the user pick one.
 */
public class AddressPicker {

	/**
	 * Receives the outcome of show(); exactly one of the two methods is called for each dialog the
	 * user completes or backs out of.
	 */
	public interface OnAddressSelectedListener {
		/** dialog is a progress dialog still showing, or null. */
		void onAddressSelected(int addressId, NicerProgressDialog dialog);

		void onCancelled();
	}

	final Activity activity;
	final OnAddressSelectedListener listener;

	public AddressPicker(Activity activity, OnAddressSelectedListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public static String formatAddress(ResponseMap address, boolean includePhone) {
		return AddressHelper.formatAddress(address, includePhone);
	}

	public void show() {
		// Shown at once and dismissed first in every FancyApi callback below, so it never outlives
		// the request.
		final NicerProgressDialog progress = NicerProgressDialog.show(activity);
		new FancyApi.AddressList(activity).start(new FancyApi.PagedListener<Long>() {
			@Override
			public void onResult(final ResultList addresses, PageCursors<Long> cursors) {
				progress.dismiss();
				// items is filled by index from addresses, so the dialog's row index "which" also
				// indexes the address list.
				String[] items = new String[addresses.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = formatAddress(addresses.get(i), false);
				}
				new AlertDialog.Builder(activity)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The picked address is read back from the same list by the row
								// index, and only its "id" is handed on.
								listener.onAddressSelected(addresses.get(which).getInt("id"), null);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								listener.onCancelled();
							}
						})
						.show();
			}

			@Override
			public void onError(String message) {
				// A failed load is shown to the user and then treated as a cancel, so the caller
				// is not left waiting.
				progress.dismiss();
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				listener.onCancelled();
			}

			@Override
			public void onCancel() {
				progress.dismiss();
				listener.onCancelled();
			}
		});
	}
}
