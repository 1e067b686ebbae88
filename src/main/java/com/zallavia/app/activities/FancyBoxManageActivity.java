/*
 * Loads one subscription box by the id passed in the intent and lets the user view and edit it.
 * onCreate requests the box with FancyboxSubscription, and bindFancybox fills the layout from the
 * returned ResponseMap. When a later address change or save succeeds, its response replaces the
 * fancybox field and the screen is rebound. Category choices live in categorySelected, which runs
 * parallel to categories: showCategoryPicker edits it, refreshCategoryLabel displays it, and
 * saveChanges sends it along with the spinner choices and the note. Cancelling the box goes
 * through CancelFancybox, and the card can only be changed on a web page.
 */
package com.zallavia.app.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.zallavia.app.R;
import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.CancelFancybox;
import app.api.request.FancyApi.FancyboxSubscription;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.feed2.FeedLoader;
import com.zallavia.app.activities.thing.ThingPagerActivity;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.common.Main;
import com.zallavia.app.util.AddressPicker;
import app.ui.util.DeviceUtils;
import app.ui.util.ViewUtils;
import com.zallavia.app.widgets.NicerProgressDialog;

import java.util.Vector;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.Toast;

public class FancyBoxManageActivity extends FancyActivity implements View.OnClickListener {

	/**
	 * Set once from the screen size. It chooses compact padding and whether the price line uses "
	 * - " or a line break.
	 */
	boolean compactLayout;
	private float density;
	/**
	 * The latest server response for the box. It stays null until the first request returns, and
	 * click listeners are only registered in bindFancybox, so handlers can rely on it.
	 */
	ResponseMap fancybox = null;
	/**
	 * Available categories from options, kept index-aligned with categorySelected. Both stay null
	 * when the box offers no categories.
	 */
	ResultList categories = null;
	boolean[] categorySelected = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An id of 0 means the extra is missing, so the activity closes without making a request.
		int fbId = getIntent().getIntExtra("id", 0);
		if (fbId == 0) {
			finish();
			return;
		}
		
		compactLayout = DeviceUtils.isSmallScreen();
		density = getResources().getDisplayMetrics().density;
		// A spinner layout is shown while the request runs; bindFancybox swaps in the real layout
		// once data arrives.
		setContentView(R.layout.spinner_center);
		
		FancyboxSubscription task = new FancyboxSubscription(this);
		task.setFancyboxId(fbId);
		task.execute(new ApiListener() {
			
			@Override
			public void onResult(ResponseMap thing) {
				fancybox = thing;
				bindFancybox();
			}
			
			@Override
			public void onError(String error) {
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				finish();
			}
			
			@Override
			public void onCancel() {
			}
		});
	}
	
	private void bindFancybox() {
		// Setting the layout again rebuilds every view, so each rebind resets the widgets from
		// server data and must re-register all listeners below.
		setContentView(R.layout.fancybox_manage_mobile);
		if (compactLayout) {
			ViewUtils.setCompactPadding(findViewById(R.id.fancybox_content));
		}
		
		int prepaidMonth = fancybox.getInt("prepaid_month");
		ResponseMap saleItem = fancybox.getMap("sale_item");
		// A one-month plan uses the monthly price string. Otherwise the price and label are
		// joined; for example, deal_price "49" with label "L" gives "$49 - L" on small screens and
		// "$49" then "L" on two lines elsewhere.
		if (prepaidMonth == 1) {			
			((TextView)findViewById(R.id.fancybox_price)).setText(getString(R.string.fancybox_monthly_price, "$" + saleItem.getString("deal_price")));
			
		} else {
			StringBuilder price = new StringBuilder();
			price.append('$').append(saleItem.getString("deal_price"));
			
			if (compactLayout) {
				price.append(" - ");
			} else {
				price.append("\n");
			}
			
			price.append(fancybox.getString("label"));
			((TextView)findViewById(R.id.fancybox_price)).setText(price.toString());
		}

		TextView tv = (TextView)findViewById(R.id.fancybox_name);
		tv.setText(saleItem.getString("title"));
		tv.setOnClickListener(this);
		
		String gateway = fancybox.getString("payment_gateway");
		ResponseMap card = fancybox.getMap("card");
		SpannableStringBuilder pay = new SpannableStringBuilder();
		// The wepay gateway shows only card name and holder. Other gateways show card type, a
		// masked number ending in the last digits, holder and expiration, each on its own line.
		if (gateway.equals("wepay")) {
			pay.append(card.getString("card_name")).append("\n");
			pay.append(card.getString("card_holder_name"));
		} else {
			pay.append(card.getString("card_type")).append("\n");
			pay.append("XXXX-XXXX-XXXX-").append(card.getString("card_last_digits")).append('\n');
			pay.append(getString(R.string.sale_payment_card_holder)).append(": ").append(card.getString("card_holder_name")).append('\n');
			pay.append(getString(R.string.hotel_form_card_expire)).append(": ").append(card.getString("card_expiration"));
		}
		((TextView)findViewById(R.id.fancybox_card_value)).setText(pay);
		
		((TextView)findViewById(R.id.fancybox_shipping_value)).setText(AddressPicker.formatAddress(fancybox.getMap("address"), true));
		((TextView)findViewById(R.id.fancybox_note_value)).setText(fancybox.getString("note"));
		
		ResponseMap options = fancybox.getMap("options");
		// options.categories lists what can be chosen, and fancybox.categories lists what is
		// chosen; the two are matched by "key". For example, available keys [a, b, c] with
		// selected [c] give categorySelected [false, false, true].
		if (options.containsKey("categories")) {
			categories = options.getList("categories");
			categorySelected = new boolean[categories.size()];
			
			ResultList selected = fancybox.getList("categories");
			for(int c = 0; c < categories.size(); c++) {
				for(int s = 0; s < selected.size(); s++) {
					if (selected.get(s).getString("key").equals(categories.get(c).getString("key"))) {
						categorySelected[c] = true;
						break;
					}
				}
			}
			findViewById(R.id.fancybox_categories).setOnClickListener(this);
			
			refreshCategoryLabel();
			
		} else {
			// Hiding this row also tells saveChanges to skip categories, because it checks
			// visibility.
			findViewById(R.id.fancybox_categories).setVisibility(View.GONE);
			findViewById(R.id.fancybox_categories_divider).setVisibility(View.GONE);
		}
		
		if (options.containsKey("gender")) {
			ResultList data = options.getList("gender");
			// Slot 0 holds the placeholder, so option i is shown at i+1. Ids are compared
			// case-insensitively, and selectedPos stays 0 when the saved value matches no option.
			String[] list = new String[data.size() + 1];
			list[0] = getString(R.string.fancybox_select);
			String select = fancybox.getString("gender");
			int selectedPos = 0;
			for(int i = 0; i < data.size(); i++) {
				ResponseMap option = data.get(i);
				list[i+1] = option.getString("value");
				if (select != null && select.toString().equalsIgnoreCase(option.get("id").toString())) {
					selectedPos = i + 1;
				}	
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, list);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			Spinner sp = (Spinner)findViewById(R.id.fancybox_gender);
			// The tag keeps the raw option list so selectedSpinnerValue can turn a position back
			// into an id.
			sp.setTag(data);
			sp.setAdapter(adapter);
			sp.setSelection(selectedPos);
		} else {
			findViewById(R.id.fancybox_gender_layout).setVisibility(View.GONE);
		}
		
		// T-shirt size uses the same placeholder and tag scheme as gender.
		if (options.containsKey("size_of_tshirt")) {
			ResultList data = options.getList("size_of_tshirt");
			String[] list = new String[data.size() + 1];
			list[0] = getString(R.string.fancybox_select);
			String select = fancybox.getString("size_of_tshirt");
			int selectedPos = 0;
			for(int i = 0; i < data.size(); i++) {
				ResponseMap option = data.get(i);
				list[i+1] = option.getString("value");
				if (select != null && select.toString().equalsIgnoreCase(option.get("id").toString())) {
					selectedPos = i + 1;
				}	
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, list);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			Spinner sp = (Spinner)findViewById(R.id.fancybox_tshirt);
			sp.setTag(data);
			sp.setAdapter(adapter);
			sp.setSelection(selectedPos);
		} else {
			findViewById(R.id.fancybox_tshirt_layout).setVisibility(View.GONE);
		}
		
		findViewById(R.id.fancybox_subscribe_button).setOnClickListener(this);
		findViewById(R.id.fancybox_shipping).setOnClickListener(this);
		findViewById(R.id.fancybox_card).setOnClickListener(this);
		findViewById(R.id.fancybox_cancel_button).setOnClickListener(this);
		
		// A multi-month prepaid box that is not refundable has no cancel button; monthly boxes
		// always keep it.
		if (prepaidMonth > 1 && !fancybox.getBoolean("refundable")) {
			findViewById(R.id.fancybox_cancel_button).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.fancybox_subscribe_button:
			saveChanges();
			break;
			
		case R.id.fancybox_name: {
			Intent intent = new Intent(this, ThingPagerActivity.class);
			intent.putExtra("feedtype", FeedLoader.FeedType.SINGLE.code);
			// Opens the box's sale item on its own in the pager, in single feed mode.
			intent.putExtra("thing_id", fancybox.getMap("sale_item").getLong("thing_id"));
			startActivity(intent);
			}
			break;
			
		case R.id.fancybox_categories:
			showCategoryPicker();
			break;
			
		case R.id.fancybox_shipping: {
			AddressPicker.OnAddressSelectedListener listener = new AddressPicker.OnAddressSelectedListener() {
				
				@Override
				public void onAddressSelected(final int addressId, NicerProgressDialog dialog) {
					// The picker may pass its own progress dialog; otherwise one is created, so
					// both paths share the same dismissal handling.
					if (dialog == null) {
						dialog = NicerProgressDialog.show(FancyBoxManageActivity.this);
					}
					
					final NicerProgressDialog progress = dialog;
					FancyboxSubscription task = new FancyboxSubscription(FancyBoxManageActivity.this);
					// Sends the box id with the chosen address id. A success rebinds with the
					// response, an error keeps the screen, and cancelling the progress closes the
					// activity.
					task.setFancyboxAndAddress(fancybox.getInt("id"), addressId);
					progress.setTaskToCancel(task);
					
					task.execute(new ApiListener() {
						
						@Override
						public void onResult(ResponseMap thing) {
							progress.dismiss();
							fancybox = thing;
							bindFancybox();
						}
						
						@Override
						public void onError(String error) {
							Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
							progress.dismiss();
						}
						
						@Override
						public void onCancel() {
							progress.dismiss();
							finish();
						}
					});
				}
				
				@Override
				public void onCancelled() {
				}
			};
			
			AddressPicker picker = new AddressPicker(FancyBoxManageActivity.this, listener);
			picker.show();
			}
			break;
			
		case R.id.fancybox_card: {
			new AlertDialog.Builder(this)
			.setMessage(R.string.fancybox_update_card_web)
			.setPositiveButton(R.string.button_okay, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The card cannot be changed in the app. This opens the box's web management
					// page, keyed by its id, and closes this screen.
					String url = "https://m.store.example/subscription/manage/" + fancybox.getInt("id");
					Main.openUrl(FancyBoxManageActivity.this, url);
					
					finish();
				}
			})
			.setNegativeButton(R.string.button_cancel, null)
			.show();
			}
			break;
			
		case R.id.fancybox_cancel_button: {
			boolean refundable = fancybox.getBoolean("refundable");
			StringBuilder message = new StringBuilder();
			// Picks the refund or no-refund explanation, then adds the confirmation question after
			// a blank line.
			message.append(getString(refundable ? R.string.fancybox_cancel_refund : R.string.fancybox_cancel_norefund));
			message.append("\n\n").append(getString(R.string.fancybox_cancel_confirm));
			new AlertDialog.Builder(this)
			.setMessage(message.toString())
			.setPositiveButton(R.string.setting_autopost_button_yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CancelFancybox task = new CancelFancybox(FancyBoxManageActivity.this, fancybox.getInt("id"));
					final NicerProgressDialog progress = NicerProgressDialog.show(FancyBoxManageActivity.this);
					task.execute(new ApiListener() {
						
						@Override
						public void onResult(ResponseMap thing) {
							progress.dismiss();
							Toast.makeText(getApplicationContext(), R.string.fancybox_cancelled, Toast.LENGTH_LONG).show();
							// RESULT_OK tells the caller the box was cancelled. An error or cancel
							// leaves this screen open.
							setResult(RESULT_OK);
							finish();
						}
						
						@Override
						public void onError(String error) {
							progress.dismiss();
							Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
						}
						
						@Override
						public void onCancel() {
							progress.dismiss();
						}
					});	
				}
			})
			.setNegativeButton(R.string.setting_autopost_button_no, null)
			.show();			
			}
			break;
		}
	}
	
	private void saveChanges() {
		// Each entry is a "name:value" string handed to setParams, and the box id always comes
		// first.
		Vector<String> changes = new Vector<String>();
		changes.add("fancybox_id:" + fancybox.getInt("id"));
		
		// Visibility doubles as the flag for whether the box has this option, tying this check to
		// the hiding done in bindFancybox.
		if (findViewById(R.id.fancybox_categories).getVisibility() == View.VISIBLE) {
			StringBuilder csv = new StringBuilder();
			// Joins the ids of the checked categories; for example, checked indexes 0 and 2 with
			// ids 4 and 9 give "categories:4,9". If none is checked, a toast is shown and nothing
			// is sent.
			for(int i = 0; i < categorySelected.length; i++) {
				if (categorySelected[i]) {
					if (csv.length() > 0) {
						csv.append(",");
					}
					csv.append(categories.get(i).getString("id"));
				}
			}
			if (csv.length() == 0) {
				Toast.makeText(this, R.string.fancybox_select_categories_message, Toast.LENGTH_SHORT).show();
				return;
			}
			
			csv.insert(0, "categories:");
			changes.add(csv.toString());
		}
		
		if (findViewById(R.id.fancybox_gender_layout).getVisibility() == View.VISIBLE) {
			String gender = selectedSpinnerValue((Spinner)findViewById(R.id.fancybox_gender));
			// Null means the placeholder is selected or the lookup failed, so the field is left
			// out rather than sent empty.
			if (gender != null) {
				changes.add("gender:" + gender);
			}
		}
		
		if (findViewById(R.id.fancybox_tshirt_layout).getVisibility() == View.VISIBLE) {
			String tshirt = selectedSpinnerValue((Spinner)findViewById(R.id.fancybox_tshirt));
			if (tshirt != null) {
				changes.add("size_of_tshirt:" + tshirt);
			}
		}
		
		// The trimmed note is always sent, even when empty, so clearing the note is saved too.
		String note = ((TextView)findViewById(R.id.fancybox_note_value)).getText().toString().trim();
		changes.add("note:" + note);
		
		final NicerProgressDialog progress = NicerProgressDialog.show(this);
		FancyboxSubscription task = new FancyboxSubscription(this);
		task.setParams(changes.toArray(new String[changes.size()]));
		progress.setTaskToCancel(task);
		
		// Success rebinds from the returned box, an error keeps the user's edits on screen, and
		// cancelling the progress closes the activity.
		task.execute(new ApiListener() {
			
			@Override
			public void onResult(ResponseMap thing) {
				progress.dismiss();
				fancybox = thing;
				bindFancybox();
			}
			
			@Override
			public void onError(String error) {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel() {
				progress.dismiss();
				FancyBoxManageActivity.this.finish();
			}
		});
		
	}
	
	/**
	 * Maps a spinner position to the id of its option; for example, position 3 reads index 2 of
	 * the tagged list. Any exception, such as a missing tag, yields null.
	 */
	private static String selectedSpinnerValue(Spinner sp) {
		try {
			int index = sp.getSelectedItemPosition();
			// position 0 is the "select" placeholder, the options follow it
			if (index > 0) {
				ResultList list = (ResultList)sp.getTag();
				index--;
				return list.get(index).getString("id");
			}
		} catch (Throwable t) {}
		
		return null;
	}

	private void showCategoryPicker() {
		AlertDialog.Builder picker = new AlertDialog.Builder(this);
		picker.setTitle(R.string.fancybox_select_categories);
		
		// Labels come from "name" in the same order as categorySelected, so the dialog's indexes
		// line up with the array.
		String[] checkboxes = new String[categories.size()];
		for(int c = 0; c < categories.size(); c++) {
			checkboxes[c] = categories.get(c).getString("name");
		}
		
		// Each toggle is written straight into categorySelected, so choices stick even when the
		// dialog is dismissed; that is why both Apply and cancel refresh the label.
		picker.setMultiChoiceItems(checkboxes, categorySelected, new DialogInterface.OnMultiChoiceClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				categorySelected[which] = isChecked;
			}
		});
		
		picker.setPositiveButton(R.string.button_apply, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				refreshCategoryLabel();
			}
		});
		
		picker.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				refreshCategoryLabel();
			}
		});
		
		picker.show();
	}
	
	/**
	 * Does nothing for boxes without categories. Otherwise it joins the checked names with ", ",
	 * or shows the selection prompt when none is checked.
	 */
	final void refreshCategoryLabel() {
		if (categorySelected != null) {
			TextView cat = (TextView)findViewById(R.id.fancybox_categories_value);
			
			StringBuilder csv = new StringBuilder();
			for(int i = 0; i < categorySelected.length; i++) {
				if (categorySelected[i]) {
					if (csv.length() > 0) {
						csv.append(", ");
					}
					csv.append(categories.get(i).getString("name"));
				}
			}
			
			if (csv.length() == 0) {
				cat.setText(R.string.fancybox_select_categories_message);
			} else {
				cat.setText(csv.toString());
			}
		}
	}
}
