/*
 * Lets the user enter a gift card code, checks it, submits it with RedeemGiftCard behind a
 * full-screen progress dialog, and on success swaps the step-one form for a step-two panel that
 * shows the redeemed value. Three flags tie this to the lifecycle. A code passed in the fragment
 * arguments sets hasPendingCode, so the first onStart redeems it automatically. needsReset makes
 * onStart clear the form, and redeemed controls whether the retry menu item is visible. A
 * successful redemption sets RESULT_OK on the hosting activity.
 */
package app.account.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.RedeemGiftCard;
import app.api.request.FancyApi.ResponseMap;
import app.data.UserParser;
import app.ui.base.FancyFragment;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.FullScreenProgressDialog;

public class GiftCardRedeemFragment extends FancyFragment implements View.OnClickListener {
	public View rootView;
	public TextView errorText;
	public FancyEditText codeInput;
	
	/**
	 * Set at creation and after every redemption attempt, so the next onStart clears the form once
	 * and then drops the flag, unless a pending code takes precedence.
	 */
	public boolean needsReset;
	/**
	 * True only while the step-two result panel is showing; onPrepareOptionsMenu reads it to show
	 * or hide the retry item.
	 */
	public boolean redeemed;
	/**
	 * Set by onCreateView only when the arguments carry a code of five or more characters; the
	 * first onStart consumes it.
	 */
	public boolean hasPendingCode;

	@Override
	public void onClick(View v) {
		// Both buy buttons, on the form and on the result panel, open the same gift card purchase
		// screen; clicks from any other view fall through with no effect.
		switch (v.getId()) {
		case R.id.giftcard_redeem_button:
			redeemCode();
			break;
		case R.id.giftcard_result_buy_button:
		case R.id.giftcard_buy_button:
			Intent i = a.g.a.b.d.l.u.NavigationHelper.newGiftCardIntent((Context) getActivity());
			startActivity(i);
			break;
		case R.id.giftcard_shop_now_button:
			startActivity(a.g.a.b.d.l.u.NavigationHelper.newTabIntent((Context) getActivity(), R.id.drawer_menu_shop));
			break;
		}		
	}

	/**
	 * Returns to step one: shows the form, hides the result panel, clears any error state and
	 * empties the field; clearing redeemed also hides the retry item the next time the menu is
	 * prepared.
	 */
	public final void resetForm() {
		redeemed = false;
		rootView.findViewById(R.id.giftcard_layout_step1).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.giftcard_layout_step2).setVisibility(View.GONE);
		
		UserParser.resetFieldError(errorText, codeInput);
		
		codeInput.setText(null);
	}
	
	
	/**
	 * Validation runs on the trimmed text, so "  abcd " counts as four characters and fails the
	 * length check; an empty code only marks and focuses the field and sets no message text.
	 */
	public final void redeemCode() {
		UserParser.resetFieldError(errorText, codeInput);
		boolean valid = true;
		String code = codeInput.getText().toString().trim();

		if (code.length() == 0) {
			UserParser.bindEditText(codeInput);
			codeInput.requestFocus();
			valid = false;
		}
		else if (code.length() < 5) {
			// The message is validate_min_length_message formatted with the lowercased field name
			// from validate_code.
			String message = getString(R.string.validate_min_length_message, getString(R.string.validate_code).toLowerCase());
			errorText.setVisibility(View.VISIBLE);
			errorText.setTextColor(Color.RED);
			errorText.setText(message);
			UserParser.bindEditText(codeInput);
			codeInput.requestFocus();
			valid = false;
		}
		// No request is sent unless both checks pass.
		if (!valid) return;
		
		final String giftCode = codeInput.getText().toString().trim();
		final FullScreenProgressDialog progressDialog = FullScreenProgressDialog.show(getActivity());
		RedeemGiftCard redeem = new RedeemGiftCard(getActivity(), giftCode);
		redeem.start(new ApiListener() {
			
			@Override
			public void onResult(ResponseMap result) {
				progressDialog.dismiss();
				// Either field may be missing; without payable the panel shows the fixed label
				// GIFT CARD instead of an amount.
				String payable = (String)result.get("payable");
				String currency_code = (String)result.get("currency_code");
				redeemed = true;
				
				rootView.findViewById(R.id.giftcard_layout_step1).setVisibility(View.GONE);
				rootView.findViewById(R.id.giftcard_layout_step2).setVisibility(View.VISIBLE);
				TextView currencyText = (TextView) rootView.findViewById(R.id.giftcard_value_currency);
				TextView amountText = (TextView) rootView.findViewById(R.id.giftcard_value_text);
				if (payable != null) {
					// For USD the separate currency view is shown and the amount stands alone; for
					// any other code the view is hidden and the code is appended, e.g. payable
					// "25.00" with "EUR" shows "25.00 EUR".
					if ("USD".equalsIgnoreCase(currency_code)) {
						currencyText.setVisibility(View.VISIBLE);
						amountText.setText(payable);
					}
					else {
						currencyText.setVisibility(View.GONE);
						amountText.setText(payable + " " + currency_code);
					}
				} else {
					currencyText.setVisibility(View.GONE);
					amountText.setText("GIFT CARD");
				}
				// Leaving and returning to the screen then brings back a fresh, empty form.
				needsReset = true;
				GiftCardRedeemFragment.this.getActivity().setResult(Activity.RESULT_OK);
			}
			
			@Override
			public void onError(String message) {
				progressDialog.dismiss();
				errorText.setText(message);
				errorText.setVisibility(View.VISIBLE);
				// The error text stays visible until the next redeem attempt or the reset in the
				// next onStart.
				needsReset = true;
			}
			
			@Override
			public void onCancel() {					
			}
		});
	}

	@Override
	public String getActionBarTitle(Resources res, Bundle savedInstanceState) {
		return res.getString(R.string.page_title_giftcard);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needed for onCreateOptionsMenu to be called, which adds the gift card list and retry
		// items.
		setHasOptionsMenu(true);
		
		View root = inflater.inflate(R.layout.page_giftcard, null);
		rootView = root;
		if (root == null) return null;
		rootView.findViewById(R.id.giftcard_redeem_button).setOnClickListener(this);
		rootView.findViewById(R.id.giftcard_buy_button).setOnClickListener(this);
		rootView.findViewById(R.id.giftcard_shop_now_button).setOnClickListener(this);
		rootView.findViewById(R.id.giftcard_result_buy_button).setOnClickListener(this);
		errorText = (TextView) rootView.findViewById(R.id.giftcard_error_msg);
		codeInput = (FancyEditText) rootView.findViewById(R.id.giftcard_redeem_code);
		codeInput.setOnEditorActionListener(new GiftCardCodeEditorListener(this));
		// resetForm uses errorText and codeInput, so it can only run after both are looked up.
		resetForm();
		
		hasPendingCode = false;
		needsReset = true;
		redeemed = false;
		
		Bundle args = getArguments();
		if (args != null) {
			String code = args.getString("code");
			// Codes shorter than five characters are ignored, the same minimum redeemCode
			// enforces, so an automatic redemption never starts with a code that would fail
			// validation.
			if (code != null && code.length() >= 5) {
				codeInput.setText(code);
				hasPendingCode = true;
				needsReset = false;
			}
		}
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The string resource ids double as the menu item ids, which onPrepareOptionsMenu and
		// onOptionsItemSelected match on.
		MenuItem mi = menu.add(Menu.NONE, R.string.menu_giftcards, Menu.NONE, R.string.menu_giftcards);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		mi = menu.add(Menu.NONE, R.string.menu_retry, Menu.NONE, R.string.menu_retry);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem mi = menu.findItem(R.string.menu_retry);
		mi.setVisible(redeemed);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.string.menu_giftcards:
			intent = FancyWrapperActivity.newIntent(getActivity(), GiftCardsFragment.class);
			startActivity(intent);
			return true;
		case R.string.menu_retry:
			resetForm();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A pending code is checked first, so the prefilled code is submitted instead of being
		// cleared by a reset.
		if (hasPendingCode) {
			hasPendingCode = false;
			redeemCode();
		}
		else if (needsReset) {
			resetForm();
			needsReset = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
}
