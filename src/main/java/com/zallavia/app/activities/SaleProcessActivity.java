/*
 * Runs the checkout screen of the store app. It loads the cart from the server according to the
 * launching intent's extras, then shows either a hosted payment web page or a native payment form,
 * and takes the payment through one of several request chains. The loaded cartData and the fields
 * derived from it in showPaymentPage (giftCardCartIds, isFancybox, the WePay or Balanced endpoint,
 * isSandbox) are shared state that every pay method reads to choose its request variant. Every
 * successful payment path resets the cart, returns RESULT_OK with an "order_id" extra and
 * finishes, while the default result stays RESULT_CANCELED. AddressChooser is handed this activity
 * as its CheckoutListener, and reloadCart and finishIfNoCart are the hooks it can call back.
 */
package com.zallavia.app.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.zallavia.app.R;
import com.zallavia.app.api.BalancedPaymentRequest;
import com.zallavia.app.api.CardPaymentRequest;
import com.zallavia.app.api.CartLoadRequest;
import com.zallavia.app.api.CartResetRequest;
import com.zallavia.app.api.OrderCallback;
import com.zallavia.app.api.PoundPayRequest;
import com.zallavia.app.api.WePayCardRequest;
import com.zallavia.app.api.WePayChargeRequest;
import com.zallavia.app.common.PlusActivity;
import com.zallavia.app.util.AddressChooser;
import com.zallavia.app.util.CheckoutListener;
import com.zallavia.app.util.ViewEffects;
import com.zallavia.app.widgets.CustomWebView;
import com.zallavia.app.widgets.NicerProgressDialog;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.ui.util.CountryAdapter;
import app.ui.util.DeviceUtils;

import java.util.Date;

import android.view.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.Spinner;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CheckoutListener so that an AddressChooser created here can report back through
 * reloadCart and finishIfNoCart.
 */
public class SaleProcessActivity extends PlusActivity implements CheckoutListener {

	/**
	 * Alias for the activity, used inside anonymous listeners where a bare this would refer to the
	 * listener instead.
	 */
	final Activity hostActivity = this;
	/**
	 * Stays null until the first cart load succeeds; finishIfNoCart relies on that null to decide
	 * whether the screen has anything to show.
	 */
	ResponseMap cartData = null;
	/**
	 * Non-null only when the cart reports a non-empty "gift_card_cart_ids" value; a non-null value
	 * switches every pay method to the request variant that passes the total price and these ids.
	 */
	String giftCardCartIds = null;
	/**
	 * Read from the cart; every pay method checks it before giftCardCartIds, and
	 * showShippingAddress hides the shipping section when it is set.
	 */
	boolean isFancybox = false;

	boolean isTablet;
	LinearLayout contentLayout;
	CountryAdapter countryList;
	Spinner countrySpinner;
	/**
	 * When non-null, selects the WePay flow (tokenize the card, then charge it); otherwise the
	 * form pays through the Balanced marketplace URI.
	 */
	String wepayEndpointUri = null;
	String wepayClientId = null;
	String balancedMarketplaceUri = null;
	WebView webView;
	/**
	 * Derived per payment backend in showPaymentPage: from the hosted URL prefix, from the WePay
	 * endpoint containing "stage", or from the Balanced marketplace prefix; passed to several
	 * requests and shown in the title.
	 */
	boolean isSandbox;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Calls the base class first so that the action bar and content view are available before
		// they are configured below.
		super.onCreate(savedInstanceState);

		isTablet = DeviceUtils.isTablet();

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.sale_payment_title));

		// Tablets and phones get different step layouts; both must contain the ids used throughout
		// this class.
		setContentView(isTablet ? R.layout.sale_process_steps : R.layout.sale_process_steps_mobile);
		((TextView)findViewById(R.id.sale_step2)).setTextColor(0xff666666);

		contentLayout = (LinearLayout) findViewById(R.id.content);
		// Preset so that leaving by back, home or any error path reports a cancel; only a
		// completed payment overrides it with RESULT_OK.
		setResult(RESULT_CANCELED);

		final Intent intent = getIntent();
		// For a wallet checkout, onCreate starts no cart load, so cartData stays null here.
		if ( !intent.getBooleanExtra("wallet", false) ) {
			int addrId = intent.getIntExtra("address_id", 0);
			// A cart can load at once when an address id came in, or for gift-card and box orders;
			// otherwise the user must pick an address first.
			if ( addrId != 0 || intent.getBooleanExtra("gift_card", false) || intent.getBooleanExtra("fancybox", false) ) {
				loadCart(addrId, null);
			} else {
				// no address chosen yet - let the user pick one
				AddressChooser chooser = new AddressChooser(this, this);
				chooser.start();
			}
		}
	}

	@Override
	public final void reloadCart(int address, final NicerProgressDialog progressDialog) {
		loadCart(address, progressDialog);
	}

	/**
	 * Builds one CartLoadRequest from the intent extras, checking fancybox first, then gift_card,
	 * then falling back to a regular seller cart. On success it stores the result in cartData and
	 * renders the payment page; on failure it either offers another address or closes the screen.
	 */
	private void loadCart(int address, final NicerProgressDialog progressDialog) {
		// The dialog is dismissed in both onResult and onError, so whichever dialog is chosen here
		// always gets closed once.
		final NicerProgressDialog dialog;
		if ( progressDialog == null )
			dialog = NicerProgressDialog.show(this);
		else
			dialog = progressDialog;

		Bundle args = getIntent().getExtras();

		final CartLoadRequest loader = new CartLoadRequest(this);
		if ( args.getBoolean("fancybox") ) {
			// The box details travel as parallel arrays read from the extras; the sandbox flag
			// defaults to false when absent.
			loader.loadBoxes(args.getIntArray("box_ids"), args.getIntArray("box_addresses"), args.getStringArray("box_notes"), args.getBooleanArray("box_isgifts"), args.getBoolean("box_sandbox", false));
		} else if ( args.getBoolean("gift_card") ) {
			loader.loadGiftCards();
		} else {
			int cartId = args.getInt("cart_id");
			int sellerId = args.getInt("seller_id");
			// if the user chose a different address other than the one passed in intent extra...
			if ( address == 0 ) {
				 // An address of 0 means the chooser supplied none, so the address id from the
				 // launching intent is used. For example, reloadCart(0, d) with an "address_id"
				 // extra of 7 loads the cart for address 7.
				 address = args.getInt("address_id");
			}
			loader.loadCart(cartId, sellerId, address, args.getString("note"), args.getBoolean("is_gift"), (sellerId == 12));
		}

		loader.execute(new ApiListener() {
			@Override
			public void onResult(ResponseMap result) {
				dialog.dismiss();

				// cartData must be set before showPaymentPage, because every branch there reads
				// it.
				cartData = result;
				showPaymentPage();
			}

			@Override
			public void onError(String errorMessage) {
				dialog.dismiss();

				// Only this error code gets a recovery dialog; any other error shows a toast and
				// closes the screen with the preset cancel result.
				if ( "no_international_shipping".equals(loader.getErrorCode()) ) {
					// invalid address for the cart contents - ask user for another address
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(SaleProcessActivity.this);
					alertDialog.setMessage(errorMessage);

					// Box orders get no "choose another address" button, and their single button
					// reads okay instead of cancel; in both cases that button finishes the
					// activity.
					boolean forBox = getIntent().getBooleanExtra("fancybox", false);
					if ( !forBox ) {
						alertDialog.setPositiveButton(R.string.sale_choose_another_address, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AddressChooser chooser = new AddressChooser(SaleProcessActivity.this, SaleProcessActivity.this);
								// showChooser is used here rather than start, as in onCreate,
								// because the cart has already been attempted once.
								chooser.showChooser();
							}
						});
					}

					alertDialog.setNegativeButton(forBox ? R.string.button_okay : R.string.button_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					alertDialog.show();
				} else {
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
					finish();
				}
			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * Chooses between two presentations. When the cart carries "mobile_payment_url", it loads that
	 * page in a WebView and waits for a redirect to the callback URL. Otherwise it fills the
	 * native form: price rows, then one of zero-total, wallet, WePay saved or new card,
	 * stored-card summary, or new card form. This method may run more than once, after each
	 * address reload.
	 */
	private void showPaymentPage() {

		if ( cartData != null && cartData.containsKey("mobile_payment_url") ) {
			webView = new CustomWebView(SaleProcessActivity.this);
			// A height of 0 with weight 1 makes the WebView take all the space left in the
			// vertical content layout.
			LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			lparam.weight = 1;
			contentLayout.removeAllViews();
			contentLayout.addView(webView, lparam);

			String url = (String) cartData.get("mobile_payment_url");
			// The callback URL, encoded, is appended with "&", which assumes the server URL
			// already has a query string. It is skipped when the server supplied its own
			// redirect_uri.
			if ( !url.contains("redirect_uri") )
				url += "&redirect_uri="+Uri.encode("http://callback.store.example/payment/");
			isSandbox = (url != null) && url.startsWith("https://www-sandbox");
			getSupportActionBar().setTitle(isSandbox ? "Payment (SANDBOX)" : getString(R.string.sale_payment_title));

			WebSettings settings = webView.getSettings();
			// JavaScript is enabled and caching is turned off, so each checkout fetches the hosted
			// page fresh.
			settings.setJavaScriptEnabled(true);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setAppCacheEnabled(false);
			settings.setSupportZoom(true);
			settings.setUseWideViewPort(true);

			// The client below intercepts navigation to the callback URL; without it, the payment
			// result would never reach handlePaymentCallback.
			webView.setWebViewClient(webViewClient);
			webView.loadUrl(url);

		} else { // Fall back to the card payment form

			// The form is inflated only when it is not already on screen, so a reload after an
			// address change reuses the existing views rather than duplicating them.
			if ( findViewById(R.id.sale_shipping) == null ) {
				contentLayout.removeAllViews();
				LayoutInflater.from(this).inflate(isTablet ? R.layout.sale_payment_form : R.layout.sale_payment_form_mobile,
						contentLayout);
			}

			// When the ids are non-empty, subtotal is overwritten with the total so the price rows
			// show the gift-card amount. An empty string is normalized to null, so later code only
			// needs a null check.
			giftCardCartIds = cartData.getString("gift_card_cart_ids");
			if ( giftCardCartIds != null && giftCardCartIds.length() > 0 ) {
				cartData.put("subtotal_price", cartData.get("total_price"));
			} else {
				giftCardCartIds = null;
			}
			isFancybox = cartData.getBoolean("is_fancybox");

			// Only one backend is configured per cart; the presence of the WePay key decides which
			// fields are filled and how isSandbox is derived.
			if ( cartData.containsKey("wepay_endpoint_uri") ) {
				wepayEndpointUri = cartData.getString("wepay_endpoint_uri");
				wepayClientId = cartData.getString("wepay_client_id");
				isSandbox = wepayEndpointUri.contains("stage");
			} else {
				balancedMarketplaceUri = (String) cartData.get("balanced_marketplace_uri");
				isSandbox = balancedMarketplaceUri.startsWith("/v1/marketplaces/TEST");
			}
			getSupportActionBar().setTitle(isSandbox ? "Payment (SANDBOX)" : getString(R.string.sale_payment_title));

			LinearLayout priceLayout = (LinearLayout) findViewById(R.id.cart_price_layout);
			// Keeps the first child and removes the rest, so repeated loads do not stack price
			// rows before CartPriceRows.populate adds fresh ones.
			if ( priceLayout.getChildCount() > 1 ) {
				priceLayout.removeViews(1, priceLayout.getChildCount()-1);
			}
			CartPriceRows.populate(priceLayout, cartData);

			// An exact string match on the total: "0.00" takes the no-card path that calls
			// createGiftCardOrder, while "0" or "0.0" would fall through to card payment.
			if ( cartData.getString("total_price").equals("0.00") ) {
				showShippingAddress();
				if ( findViewById(R.id.sale_card_payment_divider) != null )
					findViewById(R.id.sale_card_payment_divider).setVisibility(View.GONE);
				findViewById(R.id.sale_card_easy).setVisibility(View.GONE);
				findViewById(R.id.sale_card_info).setVisibility(View.GONE);
				findViewById(R.id.sale_card_billing).setVisibility(View.GONE);
				findViewById(R.id.sale_payment_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						createGiftCardOrder();
					}
				});
			} else {

				// A wallet checkout hides all card sections and the shipping section and shows
				// only the wallet view.
				if ( getIntent().getBooleanExtra("wallet", false) ) {
					findViewById(R.id.sale_card_easy).setVisibility(View.GONE);
					findViewById(R.id.sale_card_info).setVisibility(View.GONE);
					findViewById(R.id.sale_card_billing).setVisibility(View.GONE);
					findViewById(R.id.sale_shipping).setVisibility(View.GONE);
					findViewById(R.id.google_wallet).setVisibility(View.VISIBLE);
				} else if ( wepayEndpointUri != null ) {
					showShippingAddress();
					findViewById(R.id.google_wallet).setVisibility(View.GONE);
					final ResultList cards = cartData.getList("wepay_cards");
					// Only the first saved WePay card is offered; with none saved, the
					// back-to-saved button is hidden and the new card form is shown.
					if ( cards != null && cards.size() > 0 ) {
						ResponseMap card = cards.get(0);
						findViewById(R.id.sale_payment_backeasy).setVisibility(View.VISIBLE);
						showSavedCard(card);
					} else {
						findViewById(R.id.sale_payment_backeasy).setVisibility(View.GONE);
						showNewCardForm();
					}
				} else if ( cartData.containsKey("card_last_digits") ) {
					showShippingAddress();
					findViewById(R.id.google_wallet).setVisibility(View.GONE);
					findViewById(R.id.sale_payment_backeasy).setVisibility(View.VISIBLE);
					showCardSummary();
				} else {
					showShippingAddress();
					findViewById(R.id.google_wallet).setVisibility(View.GONE);
					findViewById(R.id.sale_payment_backeasy).setVisibility(View.GONE);
					showNewCardForm();
				}
			}
		}
	}

	/**
	 * Hides the whole shipping section for gift-card and box orders, which have no shipping
	 * address. Otherwise it shows the formatted "shipping_addr", or a prompt when it is missing.
	 * The change button opens the address chooser in either case. A null cartData also leads to
	 * the prompt.
	 */
	final void showShippingAddress() {

		ResponseMap addr = null;
		if ( cartData != null ) {
			if ( giftCardCartIds != null || isFancybox ) {
				findViewById(R.id.sale_shipping).setVisibility(View.GONE);
				return;
			} else {
				addr = (ResponseMap) cartData.get("shipping_addr");
			}
		}

		TextView shipping = (TextView) findViewById(R.id.sale_shipping_addr);
		if (addr == null) {
			shipping.setText(R.string.sale_cart_choose_shipping);
		} else {
			shipping.setText(AddressChooser.format(addr, true));
		}

		findViewById(R.id.sale_shipping_change).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressChooser chooser = new AddressChooser(SaleProcessActivity.this, SaleProcessActivity.this);
				chooser.showChooser();
			}
		});
	}

	/**
	 * Watches hosted-payment navigation. It hands any load of the callback URL to
	 * handlePaymentCallback and shows a cancelable progress dialog while other pages load.
	 */
	WebViewClient webViewClient = new WebViewClient() {
		// Holds at most one dialog: it is created on the first page start and cleared in
		// onPageFinished, so redirects between pages do not stack dialogs.
		private NicerProgressDialog progressDialog = null;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView that the app handled the URL, so the callback page
			// itself is never loaded.
			boolean ok = false;
			if ( url.startsWith("http://callback.store.example/payment/") ) {
				webView.setVisibility(View.INVISIBLE);
				handlePaymentCallback(url, 0);
				ok = true;
			}
			return ok;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if ( url.startsWith("http://callback.store.example/payment/") ) {
				// The same check runs at page start too, and stops the WebView from fetching the
				// callback page before it hands the URL over.
				webView.stopLoading();
				webView.setVisibility(View.INVISIBLE);
				handlePaymentCallback(url, 0);
			} else {
				if ( progressDialog == null ) {
					progressDialog = NicerProgressDialog.show(SaleProcessActivity.this);
					progressDialog.setCancelable(true);
					// Cancelling the dialog abandons the whole checkout: loading stops and the
					// activity finishes with the preset cancel result.
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							webView.stopLoading();
							finish();
						}
					});
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if ( progressDialog != null ) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	};

	/**
	 * Reads the callback query. If "error" equals "1", it reports the reason, or a default message
	 * when the reason is empty, and cancels. Otherwise it confirms the transaction with the server
	 * using the seller id and "poundpay_sid" from cartData. A confirmation failing with exactly
	 * "Network Error" is retried once. For example, retryCount 0 fails, so the method is called
	 * with 1; a second failure shows the error and finishes.
	 */
	private void handlePaymentCallback(final String url, final int retryCount) {
		webView.setVisibility(View.INVISIBLE);
		Uri uri = Uri.parse(url);
		String error = uri.getQueryParameter("error");
		if ( error != null && error.equals("1") ) {
			String reason = uri.getQueryParameter("reason");
			if ( reason == null || reason.length() == 0 )
				reason = getString(R.string.sale_payment_poundpay_fail);

			Toast.makeText(SaleProcessActivity.this,
					getString(R.string.sale_payment_error) + ": "+ reason, Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();

		} else {
			// Requires cartData to hold a "seller" map whose "id" is an Integer; the cast chain
			// throws if either is missing.
			int seller_id = ((Integer)((ResponseMap)cartData.get("seller")).get("id")).intValue();
			String transaction_id = (String) cartData.get("poundpay_sid");
			final NicerProgressDialog dlg = NicerProgressDialog.show(SaleProcessActivity.this);
			PoundPayRequest request = new PoundPayRequest(this);
			request.confirm(seller_id, transaction_id, isSandbox);
			request.execute(new ApiListener() {
				@Override
				public void onResult(ResponseMap result) {
					dlg.dismiss();

					Toast.makeText(SaleProcessActivity.this, R.string.sale_payment_complete, Toast.LENGTH_LONG).show();

					int orderId = (Integer) result.get("order_id");
					// The cart reset runs with a null callback and is not awaited; the result and
					// finish follow straight after.
					new CartResetRequest(SaleProcessActivity.this).execute((OrderCallback)null);

					Intent intent = new Intent();
					intent.putExtra("order_id", orderId);
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void onCancel() {

				}

				@Override
				public void onError(String errorMessage) {
					dlg.dismiss();

					if ( errorMessage != null && errorMessage.equals("Network Error") && retryCount == 0 ) {
						handlePaymentCallback(url, retryCount+1);
					} else {
						Toast.makeText(SaleProcessActivity.this,
								getString(R.string.sale_payment_error) + ": "+ errorMessage, Toast.LENGTH_LONG).show();
						setResult(RESULT_CANCELED);
						finish();
					}
				}
			});
		}
	}

	/**
	 * Used only when the cart total is "0.00". It submits the cart's "fancy_gift_card" value as
	 * the payment. On error the screen stays open so the user can press pay again.
	 */
	private void createGiftCardOrder() {

		final NicerProgressDialog dlg = NicerProgressDialog.show(SaleProcessActivity.this);
		String fancyGiftCard = (String) cartData.get("fancy_gift_card");
		CardPaymentRequest request = new CardPaymentRequest(this);
		request.payWithGiftCard(fancyGiftCard);
		request.execute(new ApiListener() {
			@Override
			public void onResult(ResponseMap result) {
				dlg.dismiss();

				Toast.makeText(hostActivity, R.string.sale_payment_complete, Toast.LENGTH_LONG).show();
				new CartResetRequest(hostActivity).execute((OrderCallback)null);

				int orderId = (Integer) result.get("order_id");
				Intent intent = new Intent();
				intent.putExtra("order_id", orderId);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(String errorMessage) {
				dlg.dismiss();
				Toast.makeText(hostActivity, errorMessage, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Shows the stored card's type, masked number, holder and expiry in place of the card entry
	 * fields. Its pay button calls payWithNewCard, which charges those stored card fields. The
	 * "different" button switches to the entry form, and the back button re-runs this method to
	 * return.
	 */
	final void showCardSummary() {
		findViewById(R.id.sale_card_easy).setVisibility(View.VISIBLE);
		findViewById(R.id.sale_card_info).setVisibility(View.GONE);
		findViewById(R.id.sale_card_billing).setVisibility(View.GONE);

		final SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append((String) cartData.get("card_type")).append("\n");
		// Only the last digits come from the server; the masked prefix is a fixed string.
		sb.append("XXXX-XXXX-XXXX-").append((String) cartData.get("card_last_digits")).append('\n');
		sb.append(getString(R.string.sale_payment_card_holder)).append(": ").append((String) cartData.get("card_holder_name")).append('\n');
		sb.append(getString(R.string.hotel_form_card_expire)).append(": ").append((String) cartData.get("card_expiration"));
		setTextById(R.id.sale_payment_detail, sb);

		View payDifferent = findViewById(R.id.sale_payment_different);
		ViewEffects.applyEffect(payDifferent, "darken");
		payDifferent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNewCardForm();
			}
		});
		View backEasy = findViewById(R.id.sale_payment_backeasy);
		backEasy.setVisibility(View.VISIBLE);
		ViewEffects.applyEffect(backEasy, "darken");
		backEasy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCardSummary();
			}
		});
		findViewById(R.id.sale_payment_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payWithNewCard();
			}
		});
	}

	/**
	 * Picks the stored-card request variant in priority order. Box orders pass the total price;
	 * plain carts pass the sandbox flag; gift-card carts pass the total and the cart ids. A box
	 * order that also has gift-card ids therefore takes the box variant.
	 */
	private void payWithNewCard() {
		final NicerProgressDialog dlg = NicerProgressDialog.show(this);

		CardPaymentRequest request = new CardPaymentRequest(this);
		if ( isFancybox ) {
			request.payWithStoredCard((String) cartData.get("card_last_digits"),
					(String) cartData.get("card_type"),
					(String) cartData.get("card_expiration"),
					cartData.getString("total_price"));
		} else {
			if ( giftCardCartIds == null ) {
				request.payWithStoredCard((String) cartData.get("card_last_digits"),
						 (String) cartData.get("card_type"),
						 (String) cartData.get("card_expiration"),
						 isSandbox);
			} else {
				request.payWithStoredCard((String) cartData.get("card_last_digits"),
						(String) cartData.get("card_type"),
						(String) cartData.get("card_expiration"),
						cartData.getString("total_price"),
						giftCardCartIds);
			}
		}
		request.execute(new ApiListener() {
			@Override
			public void onResult(ResponseMap result) {
				dlg.dismiss();

				Toast.makeText(hostActivity, R.string.sale_payment_complete, Toast.LENGTH_LONG).show();
				new CartResetRequest(hostActivity).execute((OrderCallback)null);

				int orderId = (Integer) result.get("order_id");
				Intent intent = new Intent();
				intent.putExtra("order_id", orderId);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(String errorMessage) {
				dlg.dismiss();
				Toast.makeText(hostActivity, errorMessage, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Switches to the card entry and billing sections and rebuilds both expiry spinners and the
	 * country spinner each time it is shown. It binds the pay button to the WePay or Balanced
	 * form, and the "same as shipping" checkbox to copy or clear the billing fields.
	 */
	final void showNewCardForm() {
		findViewById(R.id.sale_card_easy).setVisibility(View.GONE);
		findViewById(R.id.sale_card_info).setVisibility(View.VISIBLE);
		findViewById(R.id.sale_card_billing).setVisibility(View.VISIBLE);

		// Date.getYear counts from 1900, so adding 1900 gives the calendar year; the spinner then
		// lists that year and the next 19.
		populateSpinner(R.id.hotel_form_card_expire_year, (new Date().getYear()) + 1900, 20);
		populateSpinner(R.id.hotel_form_card_expire_month, 1, 12);

		countrySpinner = (Spinner) findViewById(R.id.hotel_form_country);
		countryList = new CountryAdapter(this);
		countrySpinner.setAdapter(countryList);
		// The state field is synced with the default country before the listener is attached, so
		// the first layout is already correct.
		countrySpinner.setSelection(countryList.selectedIndex);
		updateStateFieldVisibility(countryList.selectedIndex);
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int selectPosition) {
				updateStateFieldVisibility(selectPosition);
			}

			@Override
			public void onNothingSelected() {
				// do nothing
			}
		});

		findViewById(R.id.sale_payment_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resolved at click time, so it follows whichever backend the latest cart load
				// set.
				if ( wepayEndpointUri != null )
					payWithWePayForm();
				else
					payWithBalancedForm();
			}
		});

		findViewById(R.id.sale_payment_address_same).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View checkBoxView) {
				CheckBox cb = (CheckBox) checkBoxView;
				Spinner stateSpinner = (Spinner) findViewById(R.id.sale_shipping_state);
				if ( cb.isChecked() ) {
					ResponseMap address = (ResponseMap) cartData.get("shipping_addr");
					// Without a shipping address there is nothing to copy, so the checkbox is
					// unticked again.
					if ( address == null ) {
						cb.setChecked(false);
						return;
					}

					setTextById(R.id.hotel_form_address1, (String) address.get("address1"));
					setTextById(R.id.hotel_form_address2, (String) address.get("address2"));
					setTextById(R.id.hotel_form_city, (String) address.get("city"));
					setTextById(R.id.hotel_form_zipcode, (String) address.get("zip"));

					String countryCode = (String) address.get("country_code");
					String countryName = (String) address.get("country");
					// try to find the desired country by its 3- or 2-letter code
					int position = -1;
					// Codes of length 3 are looked up as ISO3, codes of length 2 as two-letter
					// codes, and anything else leaves position at -1. The name "US" is then tried
					// as a fallback, and the adapter's default index is used last.
					if ( countryCode != null ) {
						if ( countryCode.length() == 3 )
							position = countryList.indexOfIso3Country(countryCode);
						else if ( countryCode.length() == 2 )
							position = countryList.indexOfCountryCode(countryCode);
					}
					if ( position < 0 && countryName.equalsIgnoreCase("US") )
						position = countryList.indexOfCountryCode("US");
					if ( position >= 0 ) {
						countrySpinner.setSelection(position);
						updateStateFieldVisibility(position);
					} else {
						countrySpinner.setSelection(countryList.selectedIndex);
						updateStateFieldVisibility(countryList.selectedIndex);
					}

					String state = (String) address.get("state");
					setTextById(R.id.sale_shipping_state_text, state);
				    String[] statesList = hostActivity.getResources().getStringArray(R.array.states_short_list);
				    // Spinner position 0 is taken to be a placeholder, so a match at list index i
				    // selects position i+1; for example, a match at index 4 selects position 5.
				    // The loop does not break, so the last match wins.
				    for ( int i = 0; i < statesList.length; i++ ) {
				    	if ( statesList[i].equalsIgnoreCase(state) ) {
				    		stateSpinner.setSelection(i+1);
				    	}
				    }
				} else {
					// Unticking clears every copied field and returns both spinners to their
					// defaults, position 0 being the state placeholder.
					setTextById(R.id.hotel_form_address1, "");
					setTextById(R.id.hotel_form_address2, "");
					setTextById(R.id.hotel_form_city, "");
					setTextById(R.id.sale_shipping_state_text, "");
					setTextById(R.id.hotel_form_zipcode, "");
					countrySpinner.setSelection(countryList.selectedIndex);
					updateStateFieldVisibility(countryList.selectedIndex);
					stateSpinner.setSelection(0);
				}
			}
		});
	}

	/**
	 * A US country shows the state spinner; any other country shows the free-text state field.
	 * payWithWePayForm reads whichever of the two matches the selected country.
	 */
	private void updateStateFieldVisibility(int position) {
		String countryCode = countryList.getCountryCode(position);
		if ( "US".equalsIgnoreCase(countryCode) ) {
			findViewById(R.id.sale_shipping_state).setVisibility(View.VISIBLE);
			findViewById(R.id.sale_shipping_state_text).setVisibility(View.GONE);
		} else {
			findViewById(R.id.sale_shipping_state).setVisibility(View.GONE);
			findViewById(R.id.sale_shipping_state_text).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Charges a saved WePay card by its saved id. Like the other pay methods, it checks the box
	 * flag first, then the gift-card ids. Success resets the cart and returns the order id; an
	 * error keeps the screen open.
	 */
	private void payWithSavedCard(final ResponseMap card) {
		final NicerProgressDialog dlg = NicerProgressDialog.show(this);
		WePayChargeRequest request = new WePayChargeRequest(this, isSandbox);
		if ( isFancybox ) {
			request.chargeSavedCard(card.getString("card_last_digits"), card.getLong("card_saved_id"),
					cartData.getString("total_price"));
		} else {
			if ( giftCardCartIds == null ) {
				request.chargeSavedCard(card.getString("card_last_digits"), card.getLong("card_saved_id"));
			} else {
				request.chargeSavedCard(card.getString("card_last_digits"), card.getLong("card_saved_id"),
						cartData.getString("total_price"),
						giftCardCartIds);
			}
		}
		request.execute(new ApiListener() {
			@Override
			public void onResult(ResponseMap result) {
				dlg.dismiss();

				Toast.makeText(hostActivity, R.string.sale_payment_complete, Toast.LENGTH_LONG).show();
				new CartResetRequest(hostActivity).execute((OrderCallback)null);

				int orderId = (Integer) result.get("order_id");
				Intent intent = new Intent();
				intent.putExtra("order_id", orderId);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(String errorMessage) {
				dlg.dismiss();
				Toast.makeText(hostActivity, errorMessage, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Shows the saved card's name and holder, then binds the back button to this same card and the
	 * pay button to payWithSavedCard, so every re-entry charges the card that was first shown.
	 */
	private void showSavedCard(final ResponseMap card) {
		findViewById(R.id.sale_card_easy).setVisibility(View.VISIBLE);
		findViewById(R.id.sale_card_info).setVisibility(View.GONE);
		findViewById(R.id.sale_card_billing).setVisibility(View.GONE);

		final SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(card.getString("card_name")).append("\n");
		sb.append(card.getString("card_holder_name"));
		setTextById(R.id.sale_payment_detail, sb);

		View payDifferent = findViewById(R.id.sale_payment_different);
		ViewEffects.applyEffect(payDifferent, "darken");
		payDifferent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNewCardForm();
			}
		});

		View backEasy = findViewById(R.id.sale_payment_backeasy);
		backEasy.setVisibility(View.VISIBLE);
		ViewEffects.applyEffect(backEasy, "darken");
		backEasy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSavedCard(card);
			}
		});

		findViewById(R.id.sale_payment_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payWithSavedCard(card);
			}
		});
	}

	/**
	 * Fills a spinner with range consecutive numbers starting at offset; for example, offset 1 and
	 * range 12 give "1" through "12". Only the closed view's text colour is overridden; the
	 * drop-down rows keep the default style.
	 */
	private void populateSpinner(int spinner, int offset, int range) {
		String[] array = new String[range];
		for ( int i = 0; i < range; i++ ) {
			array[i] = String.valueOf(offset + i);
		}
		Spinner view = (Spinner) findViewById(spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, array) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if ( view instanceof TextView ) {
					TextView text = (TextView)view;
					text.setTextColor(0xff333333);
				}
				return view;
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		view.setAdapter(adapter);
	}

	/**
	 * Builds the WePay card JSON from the form, validating each required field and returning
	 * before any request if one is empty. The card is then tokenized at wepayEndpointUri, and the
	 * returned "credit_card_id" is charged through WePayChargeRequest. One progress dialog spans
	 * both requests and is dismissed on the final result or on either error.
	 */
	private void payWithWePayForm() {
		JSONObject data = new JSONObject();
		try {
			data.put("client_id", this.wepayClientId);
			data.put("email", cartData.getString("user_email"));

			TextView fullName = (TextView) findViewById(R.id.hotel_form_card_fullname);
			if ( !requireNonEmpty(fullName, getString(R.string.sale_payment_card_holder_name)) )
				return;
			data.put("user_name", fullName.getText().toString());

			TextView cardNumber = (TextView) findViewById(R.id.hotel_form_card_number);
			if ( !requireNonEmpty(cardNumber, getString(R.string.hotel_form_card_number)) )
				return;
			data.put("cc_number", cardNumber.getText().toString());

			TextView secCode = (TextView) findViewById(R.id.hotel_form_card_security);
			if ( !requireNonEmpty(secCode, getString(R.string.hotel_form_card_security)) )
				return;
			data.put("cvv", secCode.getText().toString());

			Spinner expireMonth = (Spinner) findViewById(R.id.hotel_form_card_expire_month);
			data.put("expiration_month", expireMonth.getSelectedItem().toString());

			Spinner expireYear = (Spinner) findViewById(R.id.hotel_form_card_expire_year);
			data.put("expiration_year", expireYear.getSelectedItem().toString());

			JSONObject billingAddr = new JSONObject();

			TextView address1 = (TextView) findViewById(R.id.hotel_form_address1);
			if ( !requireNonEmpty(address1, getString(R.string.sale_shipping_address1_hint)) )
				return;
			billingAddr.put("address1", address1.getText().toString());

			TextView address2 = (TextView) findViewById(R.id.hotel_form_address2);
			if ( address2.getText().length() > 0 ) {
				billingAddr.put("address2", address2.getText().toString());
			}

			TextView city = (TextView) findViewById(R.id.hotel_form_city);
			if ( !requireNonEmpty(city, getString(R.string.hotel_form_city)) )
				return;
			billingAddr.put("city", city.getText().toString());

			int position = countrySpinner.getSelectedItemPosition();
			// A negative position means no country is selected; the user gets a toast and no
			// request is sent.
			if ( position < 0 ) {
				Toast.makeText(this, getString(R.string.sale_shipping_missing, getString(R.string.sale_shipping_country_hint).toLowerCase()), Toast.LENGTH_SHORT).show();
				countrySpinner.requestLayout();
				return;
			}
			String country = countryList.getCountryCode(position);
			billingAddr.put("country", country);

			if ( country.equalsIgnoreCase("US") ) {
				Spinner stateSpinner = (Spinner) findViewById(R.id.sale_shipping_state);
				int spos = stateSpinner.getSelectedItemPosition();
				// Position 0 is the placeholder, so 0 or less means no state was chosen.
				if ( spos <= 0 ) {
					Toast.makeText(hostActivity, R.string.sale_shipping_error_state, Toast.LENGTH_SHORT).show();
					stateSpinner.requestLayout();
					return;
				}
				String[] states = hostActivity.getResources().getStringArray(R.array.states_short_list);
				// The spinner position is offset by the placeholder; for example, position 3
				// selects states[2].
				String state = states[spos-1];
				billingAddr.put("state", city.getText().toString());
				billingAddr.put("state", state);
				TextView zipCode = (TextView) findViewById(R.id.hotel_form_zipcode);
				if ( !requireNonEmpty(zipCode, getString(R.string.hotel_form_zipcode)) )
					return;
				String zip = zipCode.getText().toString();
				billingAddr.put("zip", zip);
			} else {
				// Outside the US, the free-text state goes under "region" and the zip under
				// "postcode" instead of "state" and "zip".
				TextView state = (TextView) findViewById(R.id.sale_shipping_state_text);
				if ( !requireNonEmpty(state, getString(R.string.hotel_form_state)) )
					return;
				billingAddr.put("region", state.getText().toString());
				TextView zipCode = (TextView) findViewById(R.id.hotel_form_zipcode);
				if ( !requireNonEmpty(zipCode, getString(R.string.hotel_form_zipcode)) )
					return;
				String zip = zipCode.getText().toString();
				billingAddr.put("postcode", zip);
			}

			data.put("address", billingAddr);

		} catch (JSONException e) {
			// ignore
		}

		final NicerProgressDialog dlg = NicerProgressDialog.show(this);
		// The dialog shown here is dismissed by the nested callbacks below, not by this method.
		WePayCardRequest request = new WePayCardRequest(wepayEndpointUri, data.toString());
		request.execute(new ApiListener() {
			@Override
			public void onResult(ResponseMap result) {
				String cardId = (String) result.get("credit_card_id");
				WePayChargeRequest request = new WePayChargeRequest(SaleProcessActivity.this, isSandbox);
				// The same priority as the other pay methods: box orders first, then plain carts,
				// then gift-card carts with the total and ids.
				if ( isFancybox ) {
					request.chargeCard(cardId, cartData.getString("total_price"));
				} else {
					if ( giftCardCartIds == null ) {
						request.chargeCard(cardId);
					} else {
						request.chargeCard(cardId, cartData.getString("total_price"), giftCardCartIds);
					}
				}
				request.execute(new ApiListener() {
					@Override
					public void onResult(ResponseMap result) {
						dlg.dismiss();

						Toast.makeText(SaleProcessActivity.this, R.string.sale_payment_complete, Toast.LENGTH_LONG).show();
						new CartResetRequest(SaleProcessActivity.this).execute((OrderCallback)null);

						int orderId = (Integer) result.get("order_id");
						Intent intent = new Intent();
						intent.putExtra("order_id", orderId);
						setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(String errorMessage) {
						dlg.dismiss();

						Toast.makeText(SaleProcessActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(String errorMessage) {
				dlg.dismiss();

				Toast.makeText(SaleProcessActivity.this, errorMessage, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Builds a URL-encoded form body for the Balanced marketplace, validating required fields in
	 * order and returning at the first empty one. The returned card "uri" is then paid through
	 * CardPaymentRequest. The dialog spans both requests, as in payWithWePayForm.
	 */
	private void payWithBalancedForm() {
		StringBuffer params = new StringBuffer();

		TextView fullName = (TextView) findViewById(R.id.hotel_form_card_fullname);
		if ( !requireNonEmpty(fullName, getString(R.string.sale_payment_card_holder_name)) )
			return;
		// Uri.encode turns spaces into %20, so each value stays within its own key=value pair.
		params.append("name=").append(Uri.encode(fullName.getText().toString()));

		TextView cardNumber = (TextView) findViewById(R.id.hotel_form_card_number);
		if ( !requireNonEmpty(cardNumber, getString(R.string.hotel_form_card_number)) )
			return;
		params.append("&card_number=").append(Uri.encode(cardNumber.getText().toString()));

		TextView secCode = (TextView) findViewById(R.id.hotel_form_card_security);
		if ( !requireNonEmpty(secCode, getString(R.string.hotel_form_card_security)) )
			return;
		params.append("&security_code=").append(Uri.encode(secCode.getText().toString()));

		Spinner expireMonth = (Spinner) findViewById(R.id.hotel_form_card_expire_month);
		String expireMon = expireMonth.getSelectedItem().toString();
		params.append("&expiration_month=").append(Uri.encode(expireMon));

		Spinner expireYear = (Spinner) findViewById(R.id.hotel_form_card_expire_year);
		String expireYr = expireYear.getSelectedItem().toString();
		params.append("&expiration_year=").append(Uri.encode(expireYr));

		TextView address1 = (TextView) findViewById(R.id.hotel_form_address1);
		if ( !requireNonEmpty(address1, getString(R.string.sale_shipping_address1_hint)) )
			return;
		params.append("&street_address=").append(Uri.encode(address1.getText().toString()));

		TextView address2 = (TextView) findViewById(R.id.hotel_form_address2);
		if ( address2.getText().length() > 0 ) {
			// address2 is joined onto street_address with an encoded space rather than sent as its
			// own key; for example, "A B" and "C" become "A%20B%20C".
			params.append("%20").append(Uri.encode(address2.getText().toString()));
		}

		TextView city = (TextView) findViewById(R.id.hotel_form_city);
		if ( !requireNonEmpty(city, getString(R.string.hotel_form_city)) )
			return;

		TextView zipCode = (TextView) findViewById(R.id.hotel_form_zipcode);
		if ( !requireNonEmpty(zipCode, getString(R.string.hotel_form_zipcode)) )
			return;
		params.append("&postal_code=").append(Uri.encode(zipCode.getText().toString()));

		int position = countrySpinner.getSelectedItemPosition();
		if ( position < 0 ) {
			Toast.makeText(this, getString(R.string.sale_shipping_missing, getString(R.string.sale_shipping_country_hint).toLowerCase()), Toast.LENGTH_SHORT).show();
			countrySpinner.requestLayout();
			return;
		}
		// Balanced receives the three-letter ISO code, whereas the WePay form sends the adapter's
		// country code.
		params.append("&country_code=").append(Uri.encode(countryList.countries.get(position).iso3Code));

		final NicerProgressDialog dlg = NicerProgressDialog.show(this);
		BalancedPaymentRequest request = new BalancedPaymentRequest(balancedMarketplaceUri, params.toString());
		request.execute(new ApiListener() {
			@Override
			public void onResult(ResponseMap result) {
				String cardUri = (String) result.get("uri");
				CardPaymentRequest request = new CardPaymentRequest(SaleProcessActivity.this);
				// The same priority as the other pay methods: box orders pass the total, plain
				// carts pass the sandbox flag, and gift-card carts pass the total and ids.
				if ( isFancybox ) {
					request.payWithCardUri(cardUri, cartData.getString("total_price"));
				} else {
					if ( giftCardCartIds == null ) {
						request.payWithCardUri(cardUri, isSandbox);
					} else {
						request.payWithCardUri(cardUri, cartData.getString("total_price"), giftCardCartIds);
					}
				}
				request.execute(new ApiListener() {
					@Override
					public void onResult(ResponseMap result) {
						dlg.dismiss();

						Toast.makeText(SaleProcessActivity.this, R.string.sale_payment_complete, Toast.LENGTH_LONG).show();
						new CartResetRequest(SaleProcessActivity.this).execute((OrderCallback)null);

						int orderId = (Integer) result.get("order_id");
						Intent intent = new Intent();
						intent.putExtra("order_id", orderId);
						setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(String errorMessage) {
						dlg.dismiss();

						Toast.makeText(SaleProcessActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(String errorMessage) {
				dlg.dismiss();

				Toast.makeText(SaleProcessActivity.this, errorMessage, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Trims the field and writes the trimmed text back, so stray spaces are removed from the form
	 * itself. An empty result shows the lowercased field name in a toast, moves focus to the field
	 * and returns false; for example, "  " becomes "" and fails.
	 */
	private boolean requireNonEmpty(TextView view, String field) {
		String text = view.getText().toString().trim();
		view.setText(text);
		if ( text.length() == 0 ) {
			Toast.makeText(this, getString(R.string.sale_shipping_missing, field.toLowerCase()), Toast.LENGTH_SHORT).show();
			view.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Silently skips ids that are missing from the current layout or are not TextViews, so the
	 * tablet and phone layouts can differ.
	 */
	private void setTextById(int id, CharSequence sb) {
		View v = findViewById(id);
		if ( v != null && v instanceof TextView )
			((TextView)v).setText(sb);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Finishing here keeps whatever result was last set, which is the preset cancel unless
			// a payment completed.
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public final void finishIfNoCart() {
		if ( cartData == null ) {
			finish();
		}
	}

}
