/*
 * Drives a three-step checkout screen: choose a shipping address (step 0), choose a payment card
 * (step 1), then review and submit (step 2). The server checkout map arrives as bytes in the
 * intent or saved state. sortSaleItems derives the per-seller list from it, and refreshStepView
 * rebuilds the visible step from both. Every user change is sent as a JSON PUT through
 * putCheckoutUpdate, and the CheckoutCallback it creates receives the reply. Submission builds
 * "key:value" parameter arrays for the selected method: a saved card, a Google Pay token, a
 * Samsung Pay bundle, an invoice for card id -100, or a gift-card purchase. minStep and
 * stepNavigable control how far back the top bar and the back key may go.
 */
package com.zallavia.app.activities.payment;

import app.api.request.FancyApi.CartItemRequest;
import app.api.request.FancyApi.CheckoutCreate;
import app.api.request.FancyApi.CheckoutPayment;
import app.api.request.FancyApi.GatewayPayment;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.api.request.FancyApi.StripeConfirmation;
import app.data.AddressHelper;
import app.data.UserParser;
import app.cart.AddressSelectedCallback;
import app.cart.ApplyCouponClickListener;
import app.cart.BitPayCallback;
import app.cart.CheckoutCallback;
import app.cart.CheckoutResultCallback;
import app.cart.GiftCardResultCallback;
import app.cart.SamsungPayManager;
import app.cart.UnifiedCartFragment;
import app.search.AddCardDialog;
import app.search.AddressDialog;
import app.search.ResultCallback;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;
import app.ui.util.FontSpan;
import app.ui.util.ViewUtils;
import app.ui.base.GoogleWalletHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.PaymentData;
import com.stripe.android.model.Token;
import com.zallavia.app.R;
import com.zallavia.app.common.PlusActivity;
import com.zallavia.app.network.NetworkData;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.widgets.styled.StyledDialog;
import com.zallavia.app.widgets.styled.StyledPageLayout;
import com.zallavia.app.widgets.styled.StyledScrollView;
import com.zallavia.app.widgets.styled.StyledTable;
import com.zallavia.app.widgets.styled.StyledTableFrameLayoutRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity instance holds all checkout state in public fields, so helper classes given this
 * activity, such as the callbacks and the coupon listener, can read and change that state
 * directly.
 */
public class UnifiedCheckoutActivity extends PlusActivity implements View.OnClickListener {

	/**
	 * Empty marker type that putCheckoutUpdate passes on to CheckoutCallback unchanged; null is
	 * also accepted wherever it is taken.
	 */
	public interface SubmitCallback {
	}

	// The form CheckoutCallback calls: the updated checkout, or a failure.
	public interface StepSubmitCallback extends SubmitCallback {
		/**
		 * In the address step, call moves on to step 1 and fail does nothing, so the user stays on
		 * the address list.
		 */
		void call(ResponseMap result);
		void fail();
	}

	/**
	 * Parsed server checkout map that every step reads; null only before onCreate, which finishes
	 * the activity if it stays null.
	 */
	public ResponseMap checkoutData = null;
	/**
	 * Derived from checkoutData by sortSaleItems and rebuilt whenever checkoutData is replaced;
	 * many reads use get(0), which assumes at least one entry.
	 */
	public ResultList saleItems = null;
    /**
     * Step index: 0 is address, 1 is payment method, 2 is review; refreshStepView only draws these
     * three values.
     */
    public int currentStep = 0;
    /**
     * Lowest step the user may go back to; top-bar tabs below it are hidden.
     */
    public int minStep = 0;
    /**
     * Chosen payment card id; 0 means none, and -100 selects the invoice path in getPaymentMethod
     * and on submit.
     */
    public int selectedCardId = 0;
    /**
     * Tag of the row currently highlighted by selectRadioRow; it is only copied into
     * selectedCardId on Next or Back, so a highlight alone does not change the payment card.
     */
    public int selectedRowId;

    public StyledScrollView scroller;
    public View checkoutTopbar;
    /**
     * Stays false until setStep is first called, so a screen that opened straight on review
     * because onCreate preset currentStep closes on back instead of stepping back.
     */
    public boolean stepNavigable = false;
    public boolean payWithGoogle = false;
    public boolean samsungPay = false;
    /**
     * True for a gift-card purchase, which reads cards and prices from top-level checkout keys
     * instead of the first sale item.
     */
    public boolean giftCardOnly = false;
    public boolean isVanity = false;
    public PaymentData paymentData = null;
    public Bundle samsungPayBundle = null;
    /**
     * When present, putCheckoutUpdate adds "express":"true" to every update.
     */
    public JSONObject expressData = null;
    /**
     * Chooses, after a successful result for request 8032, between starting
     * UnifiedConfirmationActivity and returning the confirmation to the caller.
     */
    public boolean launchConfirmation = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493202);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Saved state takes priority over the intent for checkout bytes, the Samsung Pay bundle
		// and the Google payment data, so changes made on this screen survive re-creation.
		boolean hasSavedState = savedInstanceState != null;
		scroller = (StyledScrollView) findViewById(R.id.scroller);
		checkoutTopbar = findViewById(R.id.checkout_step_topbar);

		Intent intent = getIntent();
		byte[] data = null;
		if (hasSavedState && savedInstanceState.containsKey("checkout")) {
			data = savedInstanceState.getByteArray("checkout");
		} else {
			data = intent.getByteArrayExtra("checkout");
		}
		// A missing or unparseable payload leaves checkoutData null; the screen then closes at
		// once, because every step needs it.
		if (data != null) {
			try {
				checkoutData = ResponseMap.fromBytes(data);
			} catch (Throwable e) {
				e.printStackTrace();
				checkoutData = null;
			}
		}
		if (checkoutData == null) {
			finish();
			return;
		}
		// The express payload must be valid JSON; a parse error finishes the activity.
		if (intent.hasExtra("express")) {
			try {
				String json = intent.getStringExtra("express");
				expressData = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
				finish();
			}
		}
		launchConfirmation = intent.getBooleanExtra("launch_confirmation", false);

		giftCardOnly = intent.getBooleanExtra("giftcard", false);
		// is_vanity is read only for sale-item checkouts; if extra_info is absent or malformed,
		// the flag stays false.
		if (!giftCardOnly) {
			try {
				isVanity = checkoutData.getMap("extra_info").getBoolean("is_vanity");
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		payWithGoogle = intent.getBooleanExtra("pay_with_google", false);

		if (hasSavedState && savedInstanceState.containsKey("samsungpay")) {
			samsungPayBundle = savedInstanceState.getBundle("samsungpay");
		} else {
			samsungPayBundle = intent.getBundleExtra("samsungpay");
		}
		// Samsung Pay mode is defined only by a bundle being present, whether it was restored or
		// passed in.
		samsungPay = samsungPayBundle != null;
		// In Google Pay mode the PaymentData is read back from the "data" entry of the bundle,
		// which onSaveInstanceState writes through GoogleWalletHelper.wrapPaymentData.
		if (payWithGoogle) {
			if (hasSavedState && savedInstanceState.containsKey("payment_data")) {
				Bundle bundle = savedInstanceState.getBundle("payment_data");
				paymentData = bundle.getParcelable("data");
			} else {
				Bundle bundle = intent.getBundleExtra("payment_data");
				paymentData = bundle.getParcelable("data");
			}
		}
		// Must run before card preselection and getShippingAddress, since both read
		// saleItems.get(0).
		sortSaleItems();

		// restore selected card
		if (hasSavedState && savedInstanceState.containsKey("selected_card")) {
			selectedCardId = savedInstanceState.getInt("selected_card", 0);
		}

		// set current step & gift card flag
        if (payWithGoogle || samsungPay) {
			// Wallet flows already carry address and payment, so they open on review with steps 0
			// and 1 locked, hide the step bar and pull the scroller up to the top.
			currentStep = minStep = 2;
			// hide top bar
			checkoutTopbar.setVisibility(View.GONE);
			LayoutParams rlp = (LayoutParams) scroller.getLayoutParams();
			rlp.topMargin = 0;
			scroller.setLayoutParams(rlp);
        } else {
			if (giftCardOnly) {
				// gift card: set to payment method step
                currentStep = minStep = 1;
            } else {
				// regular shipping address freeze
                currentStep = minStep = 0;

                // With a known shipping address, the screen tries to skip straight to review by
                // finding a usable card.
                if (!isVanity && getShippingAddress() != null) {
					// select primary card
                    ResultList cards = getCardList();
                    // A card restored from saved state wins if it is still in the list; otherwise
                    // the first primary card is taken. A restored id with no matching card stays
                    // unchanged.
                    for (ResponseMap card : cards) {
                        if (selectedCardId != 0 && getCardId(card) == selectedCardId) {
                            break;
                        }
                        if (selectedCardId == 0) {
                            if (card.getBoolean("is_primary")) {
                                selectedCardId = getCardId(card);
                                break;
                            }
                        }
                    }
                    // Review is shown directly when nothing is owed or a card is known; minStep
                    // stays 0, so the user can still tap back to earlier steps.
                    if (isTotalZero() || selectedCardId != 0) {
                        currentStep = 2;
                    }
                }
            }
        }

        // This activity handles every click in one onClick switch keyed by view id.
        findViewById(R.id.checkout_button_next).setOnClickListener(this);
        findViewById(R.id.checkout_button_submit).setOnClickListener(this);
        findViewById(R.id.checkout_step_topbar_step1).setOnClickListener(this);
        findViewById(R.id.checkout_step_topbar_step2).setOnClickListener(this);

		if (this.isVanity) {
			FancyTextView ftv = (FancyTextView) findViewById(R.id.checkout_step_topbar_step1);
			ftv.setText(2131756250);
		}

        // Draws the chosen step directly; setStep is not used here, so stepNavigable stays false.
        refreshStepView();

		// evt tracking
		if (!payWithGoogle && !samsungPay) {
			// Only the card flow logs this event; the checkout event below is logged in every
			// flow, with the method taken from getPaymentMethod.
			NetworkData.trackEvent(
					this, "Begin Payment",
					"payment method", "stripe",
					"type", (giftCardOnly ? "giftcard" : "saleitem"),
					"paywithgoogle displayed", Boolean.valueOf(DeviceUtils.isGooglePayOnly(this)),
					"samsungpay displayed", Boolean.valueOf(DeviceUtils.isSamsungPayAvailable(this)),
					"express", Boolean.valueOf(expressData != null));
		}

		NetworkData.trackEvent(
				this, "Begin Checkout",
				"payment method", getPaymentMethod(),
				"type", (!giftCardOnly ? "saleitem" : "giftcard"),
				"paywithgoogle displayed", Boolean.valueOf(DeviceUtils.isGooglePayOnly(this)),
				"samsungpay displayed", Boolean.valueOf(DeviceUtils.isSamsungPayAvailable(this)),
				"express", Boolean.valueOf(expressData != null));

    }

    @Override
    public boolean hasCustomToolbarLayout() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The coupon menu item is added only when the inflated menu does not already contain it,
        // and it is always shown in the action bar.
        MenuItem mi = menu.findItem(2131755836);
        if (mi == null) {
            mi = menu.add(Menu.NONE, 2131755836, Menu.NONE, 2131755836);
            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		// Written under the same keys onCreate reads, so a re-created screen keeps the current
		// checkout, card and wallet data.
		outState.putByteArray("checkout", checkoutData.toBytes());
		outState.putInt("selected_card", selectedCardId);
		if (paymentData != null) {
			outState.putBundle("payment_data", GoogleWalletHelper.wrapPaymentData(paymentData));
		}
		if (samsungPayBundle != null) {
			outState.putBundle("samsungpay", samsungPayBundle);
		}
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem mi = menu.findItem(2131755836);
        if (mi != null) {
            // Coupon entry is offered only on the review step of a sale-item checkout;
            // refreshStepView calls invalidateOptionsMenu so this is re-evaluated on each step
            // change.
            mi.setVisible(currentStep == 2 && !giftCardOnly);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case 2131755836:
                // Opens a text dialog whose positive button sends the code as a checkout update.
                final StyledDialog couponDialog = new StyledDialog(this, false, true);
                couponDialog.setTitle(2131755265);
                couponDialog.setEditText("", getString(2131755838), 1);
				couponDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface p1) {
						View edit = couponDialog.getEditText();
						// Focuses the field and asks for the soft keyboard once the dialog is
						// visible, because the view is not attached before then.
						edit.requestFocus();
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
					}
				});
                couponDialog.setNegativeButton(2131755241);
                couponDialog.setPositiveButton(2131755763, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
						String code = couponDialog.getEditText().getText().toString().trim();
						// A blank or whitespace-only code is ignored and the dialog stays open.
						if (code.length() == 0) {
							return;
						}
						JSONObject updates = new JSONObject();
						try {
							updates.put("apply_coupon", true);
							updates.put("coupon_code", code);
							// No callback is passed, so the outcome is left to CheckoutCallback.
							putCheckoutUpdate(updates, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						couponDialog.dismiss();
                    }
                });
				couponDialog.show();				
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request code the screen always finishes, on success and on cancel alike.
        if (requestCode == 8032) {
			if (resultCode == RESULT_OK) {
				// Fired before the extras are built, and its result is not waited for.
				new CartItemRequest(this).execute(null);

				Bundle extras = new Bundle();
				// Forwards the received confirmation bytes with the current checkout and a method
				// name such as "stripe" or "paywithgoogle".
				extras.putByteArray("confirmation", data.getByteArrayExtra("confirmation"));
				extras.putByteArray("checkout", checkoutData.toBytes());
				extras.putString("payment_method", getPaymentMethod());
				if (launchConfirmation) {
					Intent intent = new Intent(this, UnifiedConfirmationActivity.class);
					intent.putExtras(extras);
					startActivity(intent);
				} else {
					Intent result = new Intent();
					result.putExtras(extras);
					setResult(RESULT_OK, result);
				}
			}
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Steps back one level only when above minStep and setStep has been used before; leaving
        // step 1 this way keeps the highlighted card, as long as one is highlighted.
        if (currentStep != minStep && stepNavigable) {
			if (currentStep == 1) {
				if (selectedRowId != 0) {
					selectedCardId = selectedRowId;
				}
			}
            setStep(currentStep - 1);
        } else {
            super.onBackPressed();
        }
    }

	@Override
	public void onClick(View view) {

		// Ignores taps that come too quickly after the previous one, so double taps do not send
		// duplicate requests.
		if (ViewUtils.isRapidClick()) {
			return;
		}

        switch (view.getId()) {

			case R.id.checkout_button_next:
                if (currentStep == 0) {
                    // An address row must be highlighted before step 0 can be left.
                    if (selectedRowId == 0) {
                        Toast.makeText(this, 2131755878, Toast.LENGTH_SHORT).show();
                        return;
                    }
					// All sale items are assumed to share the first item's shipping address, so
					// only that one is compared.
					int selectedAddressId = saleItems.get(0).getInt("shipping_addr_id");
					// A changed address is sent to the server first, and step 1 opens only from
					// the success callback, so the card list shown there comes from the updated
					// checkout.
					if (selectedAddressId != selectedRowId) {
						// submit the newly selected address
						submitFieldWithCallback("address_id", selectedRowId, new StepSubmitCallback() {
								@Override
								public void call(ResponseMap result) {
									setStep(1);
								}

								@Override
								public void fail() {
								}
							});
						return;
					}
					// else address not changed, can move to next step
					setStep(1);
                } else if (currentStep == 1) {
					// A card is required unless the total is exactly "0.00"; in that case
					// selectedRowId is 0 and the card id is cleared below.
					if (selectedRowId == 0 && !isTotalZero()) {
						Toast.makeText(this, 2131755853, Toast.LENGTH_SHORT).show();
						return;
					}
					this.selectedCardId = selectedRowId;
                    setStep(2);
                }
				break;

			case R.id.checkout_step_topbar_step1:
                // Top-bar tabs only move backwards, and never below minStep; for example, from
                // step 2 with minStep 1, step 1 is allowed and step 0 is not.
                if (currentStep > 0 && minStep <= 0) {
                    setStep(0);
                }
				break;

			case R.id.checkout_step_topbar_step2:
                if (currentStep > 1 && minStep <= 1) {
                    setStep(1);
                }
				break;

            case R.id.checkout_selector_button:
                if (currentStep == 0) {
					// A picked address is sent without a callback, so the step does not change
					// here.
					new AddressDialog(this, isVanity).show(null, new ResultCallback() {
						@Override
						public void onItemSelected(ResponseMap item) {
							submitFieldWithCallback("address_id", item.getInt("address_id"), null);
						}

						@Override
						public void onComplete() {
						}
					});
				} else if (currentStep == 1) {
					openCardSelector();
                }
				break;

            case R.id.checkout_button_submit:
                // The submit button is visible only on review, and this check repeats that rule.
                if (currentStep != 2) {
                    return;
                }

				// Gift-card purchases skip the availability check and wallet options and always
				// pay with a saved card.
				if (giftCardOnly) {
					// validate gift card selection
					ResponseMap card = getSelectedCard();
					if (card == null) {
						Toast.makeText(this, 2131755853, Toast.LENGTH_SHORT).show();
						return;
					}
					StripeConfirmation api = new StripeConfirmation(this);
					String totalPrice = (String)checkoutData.get("total_price");
					String cardIds = (String)checkoutData.get("gift_card_cart_ids");
					String paymentId = String.valueOf(card.getInt("card_id"));
					String ccLastDigits = (String)card.get("card_last_digits");
					String ccType = (String)card.get("card_type");
					String ccExpiration = (String)card.get("card_expiration");

					// Each parameter is one "name:value" string; for example, card id 42 becomes
					// "card_id:42".
					ArrayList<String> params = new ArrayList<String>();
					params.add("is_gift_card_payment:true");
					params.add("total_price:" + totalPrice);
					params.add("gift_card_cart_ids:" + cardIds);
					params.add("card_id:" + paymentId);
					params.add("card_last_digits:" + ccLastDigits);
					params.add("card_type:" + ccType);
					params.add("card_expiration:" + ccExpiration);

					// The session token comes from app preferences, reached through the request's
					// context.
					AppPreferences pref = AppPreferences.getInstance(api.context);
					params.add("riskified_token:" + pref.getRiskifiedSession(false));
					params.add(null);
					if (DeviceUtils.isTablet()) {
						params.add("via:Android Tablet");
					} else {
						params.add("via:Android Phone");
					}
					api.params = params.toArray(new String[params.size()]);
					FullScreenProgressDialog dialog = FullScreenProgressDialog.show(this);
					api.execute(new GiftCardResultCallback(this, dialog));
					break;
                }

				boolean allAvailable = true;
				// Every sale item must report checkout_available; one false value blocks the whole
				// order.
				for (ResponseMap rm : saleItems) {
					allAvailable &= rm.getBoolean("checkout_available");
				}
				if (!allAvailable) {
					Toast.makeText(this, 2131755877, Toast.LENGTH_SHORT).show();
					break;
				}

				// A card is required only for the saved-card flow when money is owed.
				if (selectedCardId == 0 && !payWithGoogle && !samsungPay && !isTotalZero()) {
					Toast.makeText(this, 2131755853, Toast.LENGTH_SHORT).show();
					break;
				}

				// Card id -100 does not charge a card; it POSTs to the checkout's invoice endpoint
				// and passes the checkout id to BitPayCallback.
				if (selectedCardId == -100) {
					int checkoutId = checkoutData.getInt("id");
					GatewayPayment api = new GatewayPayment(this);
					api.url = "https://api.shop.example/rest-api/v1/checkout/" + checkoutId + "/bitpay/invoice";
					api.method = "POST";
					FullScreenProgressDialog dialog = FullScreenProgressDialog.show(this);
					api.execute(new BitPayCallback(this, dialog, checkoutId));
					break;
				}

				FullScreenProgressDialog dialog = FullScreenProgressDialog.show(this);

				// From here on a progress dialog is already showing, and the result callback
				// receives it.
				CheckoutPayment api = new CheckoutPayment(this, checkoutData.getInt("id"));
				ArrayList<String> params = new ArrayList<String>();

				if (payWithGoogle) {
					// The Google payment token string is turned into a Token so that only its id
					// is sent as card_token.
					Token token = Token.fromString(paymentData.getPaymentMethodToken().getToken());
					JSONObject baJson = null;
					try {
						UserAddress ba = paymentData.getCardInfo().getBillingAddress();
						if (ba != null) {
							baJson = new JSONObject();
							baJson.put("full_name", ba.getName());
							baJson.put("address1", ba.getAddress1());
							String stb = ba.getAddress2() + ' ' + ba.getAddress3() + ' ' +
								ba.getAddress4() + ' ' + ba.getAddress5();
							baJson.put("address2", stb.trim());
							baJson.put("city", ba.getLocality());
							baJson.put("state", ba.getAdministrativeArea());
							baJson.put("country_code", ba.getCountryCode());
							baJson.put("postal_code", ba.getPostalCode());
						}
					} catch (Throwable t) {
						t.printStackTrace();
						// Any failure while reading the billing address drops it, and a null entry
						// is added in its place below.
						baJson = null;
					}
					params.add("payment_gateway:6");
					params.add("show_order_items:true");
					params.add("pay_with_google:true");
					params.add("card_token:" + token.getId());
					params.add("card_description:" + paymentData.getCardInfo().getDescription());
					params.add("google_email:" + paymentData.getEmail());
					// The billing address is sent as one JSON string after the "billing_addr:"
					// prefix.
					params.add(baJson != null ? "billing_addr:" + baJson.toString() : null);
					params.add("app_version:" + api.getAppVersion());
					params.add("riskified_token:" + api.getPrefsParam());
					params.add(api.getOrderedVia());
					params.add(null);
				} else if (samsungPay) {
					// card token is within bundle
					params.add("payment_gateway:6");
					// Every card token and card detail for this flow comes from the bundle
					// returned by SamsungPayManager, not from the checkout.
					params.add("show_order_items:true");
					params.add("samsungpay:true");
					params.add("card_token:" + samsungPayBundle.getString("token"));
					params.add("order_number:" + samsungPayBundle.getString("order_number"));
					params.add("spay_version:" + samsungPayBundle.getString("spay_version"));
					params.add("app_version:" + api.getAppVersion());
					params.add("card_brand:" + samsungPayBundle.getString("card_brand"));
					params.add("card_last4:" + samsungPayBundle.getString("card_last4"));
					params.add("riskified_token:" + api.getPrefsParam());
					params.add(api.getOrderedVia());
					params.add(null);
				} else {
					// Saved-card flow: only the card id is sent, as payment_id.
					params.add("payment_gateway:6");
					params.add("payment_id:" + selectedCardId);
					params.add("show_order_items:true");
					params.add("riskified_token:" + api.getPrefsParam());
					params.add(api.getOrderedVia());
					params.add(null);
				}
				// The list becomes an array in insertion order, null entries included.
				api.params = params.toArray(new String[params.size()]);
				api.execute(new CheckoutResultCallback(this, dialog));
				break;

			case R.id.checkout_review_gift_row:
				// show gift dialog
				String block1key = (String)(saleItems.get(0)).get("key");
				// The dialog is filled from the first sale item's gift entry only.
				ResponseMap sb = checkoutData.getMap("gift_info");
				final ResponseMap giftItemInfo = sb.getMap(block1key);
				final StyledDialog giftDialog = new StyledDialog(this, false, true);
				giftDialog.setTitle(2131755842);
				giftDialog.setDialogContentView(2131492940, false, true);
				View dv = giftDialog.getOverlayView();
				final EditText messageField = (EditText)dv.findViewById(R.id.dialog_gift_message);
				if (giftItemInfo != null) {
					messageField.setText((String)giftItemInfo.get("gift_message"));
				}
				final CheckBox giftCheckBox = (CheckBox)dv.findViewById(R.id.dialog_gift_mark);
				if (giftItemInfo != null) {
					// When a gift entry exists, the message field is enabled only while the gift
					// box is ticked and is greyed out otherwise; the listener below keeps the two
					// in step.
					boolean wasGift = giftItemInfo.getBoolean("is_gift");
					giftCheckBox.setChecked(wasGift);
					messageField.setEnabled(wasGift);
					messageField.setTextColor(wasGift ? -10986138 : -2141692570);
				}
				giftCheckBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							boolean checked = giftCheckBox.isChecked();
							if (checked) {
								messageField.setEnabled(true);
								messageField.setTextColor(-10986138);
							} else {
								messageField.setEnabled(false);
								messageField.setTextColor(-2141692570);
							}
						}
					});
				giftDialog.setNegativeButton(2131755241);
				giftDialog.setPositiveButton(2131755763, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							boolean checked = giftCheckBox.isChecked();
							String newMessage = messageField.getText().toString().trim();

							try {
								JSONObject updates = new JSONObject();
								JSONObject giftInfo = new JSONObject();
								JSONObject ii = new JSONObject();
								// One shared object is stored under every sale item's key, so all
								// sellers get the same gift flag and message; unticking also
								// clears the message.
								ii.put("is_gift", checked);
								ii.put("gift_message", checked ? newMessage : "");
								for (ResponseMap rm : saleItems) {
									String key = (String)rm.get("key");
									giftInfo.put(key, ii);
								}
								updates.put("gift_info", giftInfo);
								String uu = updates.toString();
								putCheckoutUpdate(updates, null);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							giftDialog.dismiss();
						}
					});
				giftDialog.show();
				break;

			case R.id.checkout_review_note_row:
				// show note dialog
				block1key = (String)(saleItems.get(0)).get("key");
				// Notes are also read from the first sale item but written to every sale item.
				sb = checkoutData.getMap("note_info");
				String orderNote = sb.getString(block1key);
				final StyledDialog noteDialog = new StyledDialog(this, false, true);
				noteDialog.setTitle(2131755761);
				noteDialog.setNegativeButton(2131755241);
				noteDialog.setEditText(orderNote, getString(2131755832), 3);
				noteDialog.setPositiveButton(2131755763, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							String newNote = noteDialog.getEditText().getText().toString().trim();
							try {
								JSONObject updates = new JSONObject();
								JSONObject noteInfo = new JSONObject();
								for (ResponseMap rm : saleItems) {
									String key = (String)rm.get("key");
									// A blank note is stored as an empty string, so sending it
									// clears the note on every item.
									if (newNote == null || newNote.length() <= 0) {
										newNote = "";
									}
									noteInfo.put(key, newNote);
								}
								updates.put("note_info", noteInfo);
								putCheckoutUpdate(updates, null);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							noteDialog.dismiss();
						}
					});
				noteDialog.show();
				break;

			case R.id.checkout_review_payment_row:
				// In wallet flows, tapping payment or shipping opens the wallet again, because
				// both values come from the wallet.
				if (payWithGoogle) {
					requestGooglePay();
				} else if (samsungPay) {
					openSamsungPay();
				} else {
					setStep(1);
				}
				break;

			case R.id.checkout_review_shipping:
				if (payWithGoogle) {
					requestGooglePay();
				} else if (samsungPay) {
					openSamsungPay();
				} else {
					// Sets the step directly instead of calling setStep, so stepNavigable keeps
					// its current value.
					currentStep = 0;
					refreshStepView();
				}
				break;

            default:
                // Radio rows carry their id as a tag on the text view; -200 marks the "add card"
                // row shown when the card list is empty.
                View radioText = view.findViewById(R.id.radio_item_text);
				if (radioText != null) {
                    int rowId = (Integer) radioText.getTag(R.id.radio_item_text);
					if (rowId == -200) {
						openCardSelector();
					} else {
						selectRadioRow(rowId);
					}
                }
                break;
        }
    }

	/**
	 * The only place that turns on stepNavigable, which enables back-stepping in onBackPressed.
	 */
	public final void setStep(int step) {
		currentStep = step;
		stepNavigable = true;
		refreshStepView();
	}

	/**
	 * Rebuilds the whole step from checkoutData and saleItems on each call, so any change to those
	 * fields appears only after this runs.
	 */
	public final void refreshStepView() {

        int step = this.currentStep;
		ViewGroup topBar = (ViewGroup)findViewById(R.id.checkout_step_topbar);

		// Tab i stands for step i: tabs below minStep are hidden, earlier tabs get the completed
		// style, the current tab is highlighted, and later tabs are dimmed.
		for (int i = 0; i < topBar.getChildCount(); i++) {
			FancyTextView stepTV = (FancyTextView)topBar.getChildAt(i);
			stepTV.setVisibility(i >= minStep ? View.VISIBLE : View.GONE);
			if (i < step) {
				stepTV.setBackgroundResource(2131230916);
				stepTV.setTextColor(-13683909);
			} else if (i == step) {
				stepTV.setBackgroundResource(2131230915);
				stepTV.setTextColor(-13006891);
			} else {
				stepTV.setBackgroundResource(2131230917);
				stepTV.setTextColor(-7300698);
			}
		}

        // Next is shown on steps 0 and 1, and Submit only on step 2.
        findViewById(R.id.checkout_button_next).setVisibility(step != 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.checkout_button_submit).setVisibility(step == 2 ? View.VISIBLE : View.GONE);

        invalidateOptionsMenu();

		switch (currentStep) {
			case 0: // shipping address step
				{
					getSupportActionBar().setTitle(2131755292);
					StyledScrollView scroller = (StyledScrollView)findViewById(R.id.scroller);
					scroller.removeAllViews();

					// Any failure reading shipping_info counts as no addresses.
					ArrayList<ResponseMap> addresses = null;
					try {
						ResponseMap shippingInfo = checkoutData.getMap("shipping_info");
						addresses = shippingInfo.getList("addresses");
					} catch (Throwable t) {
					}
					// With no saved address, the add-address dialog opens and the step stays empty
					// until AddressSelectedCallback handles the result.
					if (addresses == null || addresses.size() == 0) {
						new AddressDialog(this, isVanity).show(null, new AddressSelectedCallback(this));
						break;
					}

					View sv = getLayoutInflater().inflate(2131493207, null);
					scroller.addView(sv);

					// Table row ids count up from 20000, while each row's tag holds the address
					// id; selection uses the tag.
					int selectedAddressId = saleItems.get(0).getInt("shipping_addr_id");
					int rowId = 20000;
					if (isVanity) {
						getSupportActionBar().setTitle(2131756251);
						FancyTextView ftv = (FancyTextView)sv.findViewById(R.id.checkout_selector_header_text);
						ftv.setText(2131756251);
					} else {
						FancyTextView ftv = (FancyTextView)sv.findViewById(R.id.checkout_selector_header_text);
						ftv.setText(2131755962);
					}
					FancyTextView ftv = (FancyTextView)sv.findViewById(R.id.checkout_selector_button);
					ftv.setText(2131755957);
					ftv = (FancyTextView)findViewById(R.id.checkout_button_next);
					ftv.setText(2131755273);
					StyledTable styledTable = (StyledTable)sv.findViewById(R.id.checkout_selector);
					for (ResponseMap r : addresses) {
						View ro = getLayoutInflater().inflate(2131493204, null);
						FancyTextView rowText = (FancyTextView)ro.findViewById(R.id.radio_item_text);

						SpannableStringBuilder sb2 = new SpannableStringBuilder();
						// First line is "alias - full_name". The rest is greyed out in a regular
						// font, starting at pos1.
						sb2.append(r == null ? "" : (String)r.get("alias"));
						sb2.append(" - ");
						sb2.append(r == null ? "" : (String)r.get("full_name"));
						sb2.append('\n');

						int pos1 = sb2.length();
						// Missing or empty parts are skipped with their separators; for example,
						// with no state the line reads "1 Main St, Springfield, 12345".
						UserParser.appendIfNotEmpty(sb2, (String)r.get("address1"), " ");
						UserParser.appendIfNotEmpty(sb2, (String)r.get("address2"), "");
						sb2.append(", ");
						UserParser.appendIfNotEmpty(sb2, (String)r.get("city"), ", ");
						UserParser.appendIfNotEmpty(sb2, (String)r.get("state"), ", ");
						UserParser.appendIfNotEmpty(sb2, (String)r.get("zip"), "");
						sb2.append('\n');
						sb2.append((String)r.get("country_name"));
						sb2.setSpan(new ForegroundColorSpan(-7300698), pos1, sb2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sb2.setSpan(new FontSpan(this, "Roboto-Regular"), pos1, sb2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						rowText.setText(sb2);
						rowText.setTag(R.id.radio_item_text, r.getInt("id"));

						styledTable.addRow(rowId, ro, false, true);
						ro.setOnClickListener(this);
						rowId++;
					}

					// Highlights the address already stored on the first sale item; if no row has
					// that id, nothing is highlighted.
					selectRadioRow(selectedAddressId);
					sv.findViewById(R.id.checkout_selector_button).setOnClickListener(this);

				}
				break;

			case 1: // payment method selection step
				{
					getSupportActionBar().setTitle(2131755290);
					StyledScrollView scroller = (StyledScrollView)findViewById(R.id.scroller);
					scroller.removeAllViews();

	                // When nothing is owed, a fixed layout replaces the card list and any card
	                // choice is cleared, so the submit call sends payment_id 0.
	                if (isTotalZero()) {
	                    View sv = getLayoutInflater().inflate(2131493203, null);
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						lp.gravity = Gravity.CENTER;
	                    scroller.addView(sv, lp);

						this.selectedCardId = 0;
						selectedRowId = 0;
					} else {
						ResultList cards = getCardList();
						View sv = getLayoutInflater().inflate(2131493207, null);
						scroller.addView(sv);

						FancyTextView ftv = (FancyTextView)sv.findViewById(R.id.checkout_selector_header_text);
						ftv.setText(2131756015);
						ftv = (FancyTextView)sv.findViewById(R.id.checkout_selector_button);
						ftv.setText(2131756013);
						ftv = (FancyTextView)findViewById(R.id.checkout_button_next);
						ftv.setText(2131755274);
						StyledTable styledTable = (StyledTable)sv.findViewById(R.id.checkout_selector);

						// Each card row is tagged with its id from getCardId; if no card is chosen
						// yet, the last card marked primary is chosen.
						if (cards != null && cards.size() > 0) {
							int rowId = 20000;
							for (ResponseMap r : cards) {
								int cardId = getCardId(r);
								View ro = createCardRow(cardId, (String)r.get("card_type"),
									(String)r.get("card_type"),
									getString(2131755852,
										(String)r.get("card_last_digits")),
									(String)r.get("card_holder_name"));
								styledTable.addRow(rowId++, ro, false, true);

								// Select primary card
								if (selectedCardId == 0) {
									if (r.getBoolean("is_primary")) {
										selectedCardId = cardId;
									}
								}
							}
							selectRadioRow(selectedCardId);
						} else {
							// The list holds only the -200 "add card" row, which cannot count as a
							// selection.
							selectedRowId = 0; // Can't select empty row
							View ro = createCardRow(-200, null, getString(2131755850),
								null, getString(2131755271));
							styledTable.addRow(20000, ro, false, true);
						}
						sv.findViewById(R.id.checkout_selector_button).setOnClickListener(this);
					}
				}
				break;

			case 2: // review step
				// The gift-card review shows the first gift card, the total and the chosen card;
				// there is no address, coupon or item list.
				if (giftCardOnly) {
					getSupportActionBar().setTitle(2131755291);
					StyledScrollView scroller = (StyledScrollView)findViewById(R.id.scroller);
					scroller.removeAllViews();

					View sv = getLayoutInflater().inflate(2131493201, null);
					scroller.addView(sv);

					LinearLayout lm = (LinearLayout)sv.findViewById(R.id.checkout_review_giftcard);
					ResponseMap cardInfo = checkoutData.getList("gift_cards").get(0);

					String amount = (String) cardInfo.get("amount");
					// A whole amount loses its cents, so "25.00" becomes "25" and "25.50" stays as
					// it is.
					if (amount.endsWith(".00")) {
						amount = amount.substring(0, amount.length() - 3);
					}

					FancyTextView tv3 = new FancyTextView(this);
					tv3.setTextColor(-13683909);
					tv3.setIncludeFontPadding(false);
					tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(2131165793));
					tv3.setMediumFont();
					tv3.setGravity(Gravity.LEFT);
					tv3.setText(getString(2131755277, amount));

					LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lp2.bottomMargin = getResources().getDimensionPixelSize(2131165383);
					lm.addView(tv3, lp2);

					String[] tags = new String[]{"recipient_name", "recipient_email", "recipient_username"};
					int stringId[] = new int[]{2131755480, 2131755479, 2131755481};
					String value = null;
					// Recipient rows appear only for non-empty values, while the personal message
					// row is always added.
					for (int i = 0; i < tags.length; i++) {
						value = cardInfo.getString(tags[i]);
						if (value != null && value.length() > 0) {
							addDetailRow(this, lm, stringId[i], value, false, false, null);
						}
					}

					String message = (String)cardInfo.get("personal_message");
					addDetailRow(this, lm, 2131755881, message, false, false, null);

					// price breakdown
					LinearLayout breakdown = (LinearLayout)sv.findViewById(R.id.checkout_review_breakdown);
					// Gift-card checkouts keep their total under total_price, while sale checkouts
					// use total_prices.
					String val = (String)checkoutData.get("total_price");
					String print2 = UserParser.formatAmount(val);
					String subText = UserParser.formatCurrencyPrice(AppPreferences.getInstance(this), val);
					addDetailRow(this, breakdown, 2131755261, print2, false, true, subText);

					// payment info
					ResponseMap selectedCard = getSelectedCard();
					if (selectedCard != null) {
						FancyTextView ft = (FancyTextView)sv.findViewById(R.id.checkout_review_payment_value);
						String cType = (String)selectedCard.get("card_type");
						String cNumber = getString(2131755281,
							(String)selectedCard.get("card_last_digits"));
						ft.setText(cType + ' ' + cNumber);
					}

					sv.findViewById(R.id.checkout_review_payment_row).setOnClickListener(this);

                } else if (selectedCardId == 0 && minStep <= 1 && !payWithGoogle && !samsungPay && !isTotalZero()) {
                    // Review cannot be shown without a card when one is needed and step 1 is
                    // reachable, so the screen goes back to card choice; setStep runs this method
                    // again.
                    setStep(1);
                } else {
					getSupportActionBar().setTitle(2131755291);
					StyledScrollView scroller = (StyledScrollView)findViewById(R.id.scroller);
					scroller.removeAllViews();

					View sv = getLayoutInflater().inflate(2131493205, null);
					scroller.addView(sv);

					ResponseMap shippingAddress = null;
					// Populate fields in review page
					if (payWithGoogle) {
						// The Google address supplies name, first line, city and state, and the
						// country code is turned into a name where AddressHelper knows it;
						// otherwise the raw code is shown.
						UserAddress addr = paymentData.getShippingAddress();
						shippingAddress = new ResponseMap();
						shippingAddress.put("full_name", addr.getName());
						shippingAddress.put("address1", addr.getAddress1());
						shippingAddress.put("city", addr.getLocality());
						shippingAddress.put("state", addr.getAdministrativeArea());
						String cc = addr.getCountryCode();
						AddressHelper.Country c2 = AddressHelper.findCountry(this, cc);
						shippingAddress.put("country_name", c2 != null ? c2.name: cc);
					} else if (samsungPay) {
						// If the Samsung address JSON cannot be parsed, the map stays empty rather
						// than null, so the fatal-error dialog below is not shown.
						shippingAddress = new ResponseMap();
						try {
							JSONObject jo = new JSONObject(samsungPayBundle.getString("address_json"));
							shippingAddress.put("full_name", jo.optString("full_name"));
							shippingAddress.put("address1", jo.optString("address1"));
							shippingAddress.put("city", jo.optString("city"));
							shippingAddress.put("state", jo.optString("state"));
							String cc = jo.optString("country");
							AddressHelper.Country c2 = AddressHelper.findCountry(this, cc);
							shippingAddress.put("country_name", c2 != null ? c2.name: cc);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						shippingAddress = this.getShippingAddress();
					}
					// Closes the screen through a dialog that cannot be cancelled when the
					// saved-card flow has no matching address.
					if (shippingAddress == null) {
						// must have address
						showFatalErrorDialog("Address not set. Please try again.");
						break;
					}

					// Shows the same fields on one line joined by ", ", with the country name
					// last.
					SpannableStringBuilder sb = new SpannableStringBuilder();
					UserParser.appendIfNotEmpty(sb, (String)shippingAddress.get("full_name"), ", ");
					UserParser.appendIfNotEmpty(sb, (String)shippingAddress.get("address1"), ", ");
					UserParser.appendIfNotEmpty(sb, (String)shippingAddress.get("city"), ", ");
					UserParser.appendIfNotEmpty(sb, (String)shippingAddress.get("state"), ", ");
					sb.append((String)shippingAddress.get("country_name"));
					FancyTextView ft = (FancyTextView)sv.findViewById(R.id.checkout_review_shipping_value);
					ft.setText(sb);
					sv.findViewById(R.id.checkout_review_shipping).setOnClickListener(this);

                    if (isVanity) {
						ft = (FancyTextView)sv.findViewById(R.id.checkout_review_shipping_name);
						ft.setText(2131756249);
                    }

					LinearLayout breakdown = (LinearLayout)sv.findViewById(R.id.checkout_review_breakdown);
					// Coupon, credit and the last row are treated as discounts and shown with a
					// minus sign; subtotal, shipping and tax always appear.
					String[] tags = new String[]{"subtotal_prices", "shipping_costs", "sales_taxes", "coupon_amount", "credit_amount", "fancy_money_amount"};
					int stringId[] = new int[]{2131755264, 2131755898, 2131755899, 2131755893, 2131755897, 2131755894};
					boolean discount;
					for (int i = 0; i < tags.length; i++) {
						discount = stringId[i] == 2131755893 || 
							stringId[i] == 2131755894 ||
							stringId[i] == 2131755897;
						String val = checkoutData.getString(tags[i]);
						if (discount) {
							// A discount row is skipped when its key is missing or its value is
							// "0.00" or "0"; for example, a coupon_amount of "5.00" appears as "-"
							// followed by the formatted amount.
							if (!checkoutData.containsKey(tags[i]) || val.equals("0.00") || val.equals("0")) {
								continue;
							}
						}
						String print2 = UserParser.formatAmount(val);
						addDetailRow(this, breakdown, stringId[i], print2, discount, false, null);
					}
					// A one-pixel divider separates the breakdown from the total row.
					View splitView = new View(this);
					splitView.setBackgroundColor(-1776153);
					LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
					lp2.topMargin = lp2.bottomMargin = getResources().getDimensionPixelOffset(2131165376);
					breakdown.addView(splitView, lp2);

					String val = (String)checkoutData.get("total_prices");
					String print2 = UserParser.formatAmount(val);
					String subText = UserParser.formatCurrencyPrice(AppPreferences.getInstance(this), val);
					addDetailRow(this, breakdown, 2131755261, print2, false, true, subText);
					// Which payment row appears follows the same order as getPaymentMethod, except
					// that a zero total hides the row completely.
					if (isTotalZero()) {
						sv.findViewById(R.id.checkout_review_payment_row).setVisibility(View.GONE);
					} else if (payWithGoogle) {
						ImageView iv = (ImageView)sv.findViewById(R.id.checkout_review_payment_icon);
						iv.setVisibility(View.VISIBLE);
						iv.setImageResource(2131231265);
						ft = (FancyTextView)sv.findViewById(R.id.checkout_review_payment_value);
						ft.setText(paymentData.getCardInfo().getDescription());
						sv.findViewById(R.id.checkout_review_payment_row).setOnClickListener(this);
					} else if (samsungPay) {
						String brand = samsungPayBundle.getString("card_brand");
						String last4 = samsungPayBundle.getString("card_last4");
						ft = (FancyTextView)sv.findViewById(R.id.checkout_review_payment_name);
						ft.setText("Pay with Samsung Pay");
						ft = (FancyTextView)sv.findViewById(R.id.checkout_review_payment_value);
						ft.setText(brand + " \u2022\u2022\u2022\u2022 " + last4);
						sv.findViewById(R.id.checkout_review_payment_row).setOnClickListener(this);
					} else if (selectedCardId == -100) {
						// bitcoin
						ft = (FancyTextView)sv.findViewById(R.id.checkout_review_payment_value);
						ft.setText(2131755829);
						sv.findViewById(R.id.checkout_review_payment_row).setOnClickListener(this);
					} else {
						ResponseMap selectedCard = getSelectedCard();
						if (selectedCard != null) {
							ft = (FancyTextView)sv.findViewById(R.id.checkout_review_payment_value);
							String cType = (String)selectedCard.get("card_type");
							String cNumber = getString(2131755281,
								(String)selectedCard.get("card_last_digits"));
							ft.setText(cType + " - " + cNumber);
						}
						sv.findViewById(R.id.checkout_review_payment_row).setOnClickListener(this);
					}

					// coupons
					HashSet<Integer> ids = new HashSet<Integer>();
					StyledTable styledTable = (StyledTable)sv.findViewById(R.id.checkout_review_payment);
					int rowId = 40000;

					// Coupons repeated across sale items are shown once; HashSet.add returns false
					// for an id already seen, so two items both holding coupon 7 give one row.
					ResultList couponList = new ResultList();
					for (ResponseMap rm : saleItems) {
						ArrayList<ResponseMap> cs = rm.getList("coupons");
						if (null == cs || cs.size() == 0) {
							continue;
						}

						for (ResponseMap coupon : cs) {
							Integer couponId = coupon.getInt("id");
							if (ids.add(couponId)) {
								couponList.add(coupon);
							}
						}
					}
					for (ResponseMap rm : couponList) {
						View ro = getLayoutInflater().inflate(2131493200, null);
						sb = new SpannableStringBuilder();
						sb.append((String)rm.get("code"));
						String desc = (String)rm.get("description");
						if (desc != null && desc.length() > 0) {
							int st = sb.length();
							sb.append("\n").append(desc);
							sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ro.getContext(), 2131099797)), st, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							sb.setSpan(new RelativeSizeSpan(0.9f), st, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						ft = (FancyTextView)ro.findViewById(R.id.checkout_review_coupon_value);
						ft.setText(sb);
						styledTable.addRow(rowId++, ro, false, true);
						ro.setOnClickListener(new ApplyCouponClickListener(this, rm));
					}
					// The coupon table stays visible while money is owed, even with no coupons.
					if (ids.isEmpty() && this.isTotalZero()) {
						styledTable.setVisibility(View.GONE);
					}

					StyledPageLayout pageLayout = (StyledPageLayout)findViewById(R.id.checkout_page_layout);
					// The item table is added to the page layout rather than to the scroller that
					// is cleared above.
					StyledTable itemsTable = (StyledTable) getLayoutInflater().inflate(2131493206, null);
					pageLayout.addView(itemsTable);

					int itemPos = 0;
					for (ResponseMap rm : saleItems) {
						boolean available = rm.getBoolean("checkout_available");
						String block1key = (String) rm.get("key");
						ArrayList<ResponseMap> items = rm.getList("items");
						String shippingLabel = null;
						// The first shipping option's detail becomes the label passed to every
						// item of that seller; vanity orders and missing options pass null.
						if (!this.isVanity) {
							try {
								ResultList options = rm.getList("shipping_options");
								shippingLabel = (String)options.get(0).get("detail");
							} catch (Throwable t) {
							}
						}
						for (int i = 0; i < items.size(); i++) {
							ResponseMap ii = items.get(i);
							View itemV = getLayoutInflater().inflate(2131493197, null);
							// The counter is increased before use, so the first item gets row id
							// 2001 and position 1, and itemPos ends at the total item count.
							itemsTable.insertRow(2000 + ++itemPos, itemV, itemPos, false, true);
							UnifiedCartFragment.bindCartItem(itemV, ii, null, true, shippingLabel);
						}
					}

					// gift message & note
					String block1key = (String)(saleItems.get(0)).get("key");
					// The note and gift rows are inside the item table layout and reflect the
					// first sale item's entries.
					View itemV = itemsTable.findViewById(R.id.checkout_review_note_row);
					itemV.setOnClickListener(this);
					itemV = itemsTable.findViewById(R.id.checkout_review_gift_row);
					itemV.setOnClickListener(this);

					ResponseMap sb2 = checkoutData.getMap("note_info");
					String orderNote = sb2.getString(block1key);
					sb2 = checkoutData.getMap("gift_info");
					ResponseMap giftItemInfo = sb2.getMap(block1key);

					FancyTextView tv2 = (FancyTextView)itemsTable.findViewById(R.id.checkout_review_note);
					if (orderNote != null && orderNote.length() > 0) {
						tv2.setCompoundDrawablesWithIntrinsicBounds(2131230912, 0, 0, 0);
						tv2.setText(orderNote);
					} else {
						tv2.setCompoundDrawablesWithIntrinsicBounds(2131230913, 0, 0, 0);
						tv2.setText(null);
					}

					tv2 = (FancyTextView)itemsTable.findViewById(R.id.checkout_review_gift);
					boolean isGift = false;
					// Without a gift entry the item counts as not a gift; a gift with no message
					// shows a hint in place of text.
					if (giftItemInfo != null) {
						isGift = giftItemInfo.getBoolean("is_gift");
					}
					if (isGift) {
						tv2.setCompoundDrawablesWithIntrinsicBounds(2131230910, 0, 0, 0);
						String gifttext = (String)giftItemInfo.get("gift_message");
						if (gifttext != null && gifttext.length() > 0) {
							tv2.setText(gifttext);
						} else {
							tv2.setHint(2131755283);
						}
					} else {
						tv2.setCompoundDrawablesWithIntrinsicBounds(2131230911, 0, 0, 0);
						tv2.setHint(2131755843);
						tv2.setText(null);
					}

					FancyTextView head = (FancyTextView)itemsTable.findViewById(R.id.checkout_review_items_header_text);
					// itemPos is both the plural selector and the format argument, so the header
					// matches the number of rows inserted.
					head.setText(UserParser.capitalizeWords(getResources().getQuantityString(2131623942, itemPos, itemPos)));
				}
				break;
        }
    }

	/**
	 * Never returns null; a missing path or a failure while reading gives an empty list.
	 */
	public final ResultList getCardList() {
		ResultList cards = null;

		try {
			if (this.giftCardOnly) {
				cards = checkoutData.getList("cards");
			} else {
				ResponseMap sb = saleItems.get(0).getMap("credit_cards");
				cards = sb.getList("cards");
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
		if (cards == null) {
			cards = new ResultList(); // If null, give an empty list
		}
		return cards;
	}

	/**
	 * The checks run in a fixed order: wallet flags first, then card id -100, and "stripe" for
	 * everything else.
	 */
	public final String getPaymentMethod() {
		if (this.payWithGoogle) {
			return "paywithgoogle";
		}
		if (this.samsungPay) {
			return "samsungpay";
		}
		if (this.selectedCardId == -100) {
			return "bitpay";
		}
		return "stripe";
	}

	/**
	 * Finds the entry in shipping_info.addresses whose id equals the first sale item's
	 * shipping_addr_id; null for gift cards or when nothing matches.
	 */
	public final ResponseMap getShippingAddress() {
		if (this.giftCardOnly) {
			return null;
		}
		int addressid = saleItems.get(0).getInt("shipping_addr_id");
		ResponseMap shippingInfo = checkoutData.getMap("shipping_info");
		ArrayList<ResponseMap> addresses = shippingInfo.getList("addresses");
		for (ResponseMap rm : addresses) {
			if (rm.getInt("id") == addressid) {
				return rm;
			}
		}
		return null;
	}

    /**
     * Linear search with getCardId, so cards keyed either way are found; null when no card has
     * selectedCardId.
     */
    public final ResponseMap getSelectedCard() {
        ResultList cards = getCardList();
        for (ResponseMap card : cards) {
            int cardId = getCardId(card);
            if (cardId == selectedCardId) {
                return card;
            }
        }
        return null;
    }

    /**
     * Always replaces saleItems with a new list, left empty when the checkout or its
     * sale_items_freeze map is missing.
     */
    public final void sortSaleItems() {
		saleItems = new ResultList();

        if (this.checkoutData == null) {
            return;
		}

        ResponseMap sellerItems = checkoutData.getMap("sale_items_freeze");
		if (sellerItems == null) {
            return;
		}

        Set<String> keys = sellerItems.keySet();
        for (String key: keys) {
            ResponseMap saleItem = sellerItems.getMap(key);
			if (saleItem == null) {
                continue;
            }
			// Each seller entry is stamped with its map key so that gift_info and note_info can be
			// looked up and written per sale item.
			saleItem.put("key", key);
            saleItems.add(saleItem);
        }

        // Orders sale items by the id of their first item, highest first; for example, first-item
        // ids 9 and 5 give 9 - 5 = 4, so the 9 entry comes first. Entries that cannot be read
        // compare as equal.
        Collections.sort(saleItems, new Comparator<ResponseMap>() {

            @Override
            public int compare(ResponseMap lhs, ResponseMap rhs) {
                int result = 0;
                try {
                    result = rhs.getList("items").get(0).getInt("id")
                            - lhs.getList("items").get(0).getInt("id");
                } catch (Throwable t) {
					t.printStackTrace();
                }
                return result;
            }
        });
    }

    /**
     * Reads the checkout_selector table of the currently inflated step, so it only affects the
     * step drawn last.
     */
    public final void selectRadioRow(int rowId) {
        final StyledTable styledTable = (StyledTable) findViewById(R.id.checkout_selector);
        // Cleared first, so it stays 0 when no row tag equals rowId.
        selectedRowId = 0;
        for (View row : styledTable.rows()) {
            FancyTextView ftv = (FancyTextView) row.findViewById(R.id.radio_item_text);
			if (ftv == null) {
				continue;
			}
            Integer ftvRowId = (Integer) ftv.getTag(R.id.radio_item_text);
			if (ftvRowId == null) {
				continue;
			}
            // Unboxes the tag and compares it by value with the int argument; the matching row
            // gets the selected icon and background, every other row is reset.
            if (ftvRowId == rowId) {
				ftv.setCompoundDrawablesWithIntrinsicBounds(2131231506, 0, 0, 0);
                ftv.setBackgroundResource(2131231500);
                selectedRowId = rowId;
            } else {
				ftv.setCompoundDrawablesWithIntrinsicBounds(2131231502, 0, 0, 0);
                ftv.setBackgroundResource(0);
            }
			int pad = getResources().getDimensionPixelSize(2131165210);
			ftv.setPadding(pad, pad, pad, pad);
        }
    }

    /**
     * Only the exact string "0.00" in total_prices counts as zero; "0" or "0.0" do not.
     */
    public final boolean isTotalZero() {
        return this.checkoutData != null &&
            "0.00".equals((String)checkoutData.get("total_prices"));
    }

    /**
     * Cards carry their id under "id" or, if that key is absent, under "card_id".
     */
    public final int getCardId(ResponseMap card) {
        String k = "id";
		if (!card.containsKey(k)) {
            k = "card_id";
		}
        return card.getInt(k);
    }

    /**
     * Text lines, each written only when non-null, are expMonth, expYearText and holderName; from
     * expYearText on the text uses a regular font, and holderName is also greyed out.
     */
    public final View createCardRow(int rowId, String cardBrand, String expMonth, String expYearText, String holderName) {
        StyledTableFrameLayoutRow row = (StyledTableFrameLayoutRow) getLayoutInflater().inflate(2131493204, null);
        FancyTextView ftv = (FancyTextView) row.findViewById(R.id.radio_item_text);

        SpannableStringBuilder sb = new SpannableStringBuilder();
		if (expMonth != null) {
            sb.append(expMonth).append('\n');
        }

        int pos1 = sb.length();

		if (expYearText != null) {
            sb.append(expYearText).append('\n');
        }

        int pos2 = sb.length();

		if (holderName != null) {
            sb.append(holderName);
        }

        // pos1 and pos2 are taken after the optional parts are appended, so a skipped part gives
        // an empty span range instead of shifting the styles.
        sb.setSpan(new FontSpan(this, "Roboto-Regular"), pos1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(-7300698), pos2, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		ftv.setText(sb);

		// The tag is what onClick and selectRadioRow read to identify the row.
		ftv.setTag(R.id.radio_item_text, Integer.valueOf(rowId));
        row.setOnClickListener(this);

        ImageView edit = new ImageView(this);
        // The right-hand icon is picked by a case-insensitive brand match; null or unknown brands
        // get the default icon.
        if ("bitcoin".equalsIgnoreCase(cardBrand)) {
			edit.setImageResource(2131230900);
		} else if ("visa".equalsIgnoreCase(cardBrand)) {
            edit.setImageResource(2131230907);
        } else if ("mastercard".equalsIgnoreCase(cardBrand)) {
            edit.setImageResource(2131230905);
        } else if ("amex".equalsIgnoreCase(cardBrand)) {
            edit.setImageResource(2131230899);
        } else if ("google".equalsIgnoreCase(cardBrand)) {
            edit.setImageResource(2131231123);
        } else {
            edit.setImageResource(2131230906);
        }

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		lp.rightMargin = getResources().getDimensionPixelSize(2131165210);
        row.addView(edit, lp);

        return row;
    }

    /**
     * The publishable key lives at the top level for gift cards and under the first sale item's
     * credit_cards, in upper case, for sale checkouts.
     */
    public final void openCardSelector() {
		String spk = null;
		if (this.giftCardOnly) {
			spk = (String)checkoutData.get("stripe_publishable_key");
		} else {
			ResponseMap sb = saleItems.get(0).getMap("credit_cards");
			spk = (String)sb.get("STRIPE_PUBLISHABLE_KEY");
		}

        AddCardDialog.AddCardListener cardListener = new AddCardDialog.AddCardListener() {

			@Override
			public void onCardResult(ResultList resultList, int newCardId) {
				// The new list is stored where getCardList reads it, and the new card is selected,
				// before the step is redrawn with it.
				selectedCardId = newCardId;
				if (giftCardOnly) {
                    checkoutData.put("cards", resultList);
                } else {
					ResponseMap sb = saleItems.get(0).getMap("credit_cards");
					sb.put("cards", resultList);
				}
				refreshStepView();
            }

			@Override
			public void onDismiss() {
			}
        };
			
        AddCardDialog dialog = new AddCardDialog(this);
		dialog.show(spk, false, getShippingAddress(), cardListener);
    }

    /**
     * The wallet is charged with total_prices; the returned data replaces paymentData, and its
     * shipping address is sent as a checkout update.
     */
    public final void requestGooglePay() {
        GoogleWalletHelper.requestPayment(this, new GoogleWalletHelper.PaymentCallback() {
            @Override
            public void onPaymentData(PaymentData data) {
                paymentData = data;
                JSONObject address = GoogleWalletHelper.getShippingAddressJson(data);
                // Without a usable address, the wallet result cannot be used, so the screen
                // closes.
                if (address == null) {
                    Toast.makeText(UnifiedCheckoutActivity.this, "Failed to retrieve the address from Google", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                submitFieldWithCallback("shipping_addr", address, null);
            }

            @Override
            public void onPaymentCancelled() {
            }
        }, (String) checkoutData.get("total_prices"), "saleitem", false);
    }

    /**
     * Samsung Pay is started with subtotal_prices and the whole checkout map, and on success it
     * returns a new checkout and a result bundle.
     */
    public final void openSamsungPay() {
        SamsungPayManager manager = new SamsungPayManager(this, (String) checkoutData.get("subtotal_prices"), true);
        manager.checkoutParams = checkoutData;
        manager.startPayment(new SamsungPayManager.SamsungPayCallback() {
            @Override
            public void onPaymentSuccess(ResponseMap updatedCheckout, Bundle result) {
                // Replacing checkoutData requires rebuilding saleItems before redrawing, since
                // review reads both.
                checkoutData = updatedCheckout;
                samsungPayBundle = result;
                sortSaleItems();
                refreshStepView();
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * Wraps one field in a JSON object; any failure is shown as a toast with the exception text
     * and no request is sent.
     */
    public final void submitFieldWithCallback(String field, Object value, final SubmitCallback cb) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(field, value);
            putCheckoutUpdate(jsonObject, cb);
        } catch (Throwable t) {
            t.printStackTrace();
            Toast.makeText(this, t.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every change goes through here as a PUT with a progress dialog; CheckoutCallback receives
     * the activity, the dialog and the optional callback.
     */
    public final void putCheckoutUpdate(JSONObject jsonObject, final SubmitCallback cb) {
        jsonObject.toString();
        CheckoutCreate checkerCreate = new CheckoutCreate(this);
		// Express checkouts tag each update, and a JSON failure here finishes the activity.
		if (expressData != null) {
			try {
				jsonObject.put("express", "true");
			} catch (JSONException e) {
				e.printStackTrace();
				finish();
			}
		}
        checkerCreate.method = "PUT";
        checkerCreate.body = jsonObject;

		FullScreenProgressDialog dialog = FullScreenProgressDialog.show(this, 2131756236);
        checkerCreate.execute(new CheckoutCallback(this, dialog, cb));
    }

	/**
	 * The dialog cannot be cancelled and has only one button, which closes the checkout.
	 */
	public final void showFatalErrorDialog(String msg) {
		final StyledDialog dialog = new StyledDialog(this);
		dialog.setDialogTitle(2131755854);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setNegativeButton(2131755240, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
		dialog.removePositiveButton();
		dialog.show();
	}

	/**
	 * Appends a horizontal label-and-value row to lm; total rows use a larger medium font and may
	 * add a right-aligned subtext line below.
	 */
	public static void addDetailRow(Context context, LinearLayout lm, int labelRes, String value, boolean minus, boolean isTotal, String subText2) {
        Resources res = context.getResources();
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        FancyTextView tv = new FancyTextView(context);
        tv.setTextColor(-13683909);
        tv.setIncludeFontPadding(false);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(isTotal ? 2131165791 : 2131165787));
		if (isTotal) {
			tv.setMediumFont();
		}
        tv.setText(labelRes);
        // The label resource id doubles as the view id, so a row can later be found by its label.
        tv.setId(labelRes);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = res.getDimensionPixelSize(2131165228);
        ll.addView(tv, lp);

        tv = new FancyTextView(context);
        tv.setIncludeFontPadding(false);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(isTotal ? 2131165791 : 2131165787));
		tv.setGravity(Gravity.RIGHT);
		if (isTotal) {
			tv.setMediumFont();
		}
        // Discount values are highlighted and prefixed with "-", so "5.00" is shown as "-5.00".
        if (minus) {
			tv.setTextColor(-13006891);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append('-');
            sb.append(value);
            tv.setText(sb);
		} else {
			tv.setTextColor(-13683909);
            tv.setText(value);
        }
        // Zero width with weight 1 lets the value fill the space left of the label, where it is
        // right-aligned.
        lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.weight = 1F;
        ll.addView(tv, lp);
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = lp.bottomMargin = res.getDimensionPixelOffset(2131165322);
        lm.addView(ll, lp);

		// The subtext line appears only for totals with subtext, as an upper-cased label followed
		// by the styled amount.
		if (isTotal && subText2 != null) {
			tv = new FancyTextView(context);
			tv.setIncludeFontPadding(false);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(2131165787));
			tv.setTextColor(-7300698);
			tv.setGravity(Gravity.RIGHT);
			SpannableStringBuilder sb = new SpannableStringBuilder();
			String l2 = context.getString(2131755786).toUpperCase();
			sb.append(l2).append(" ");
			ViewUtils.appendWithSpans(sb, subText2, new FontSpan(context, "Roboto-Medium"), new ForegroundColorSpan(-10442674));
			tv.setText(sb);

			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.RIGHT;
			lp.topMargin = lp.bottomMargin = res.getDimensionPixelOffset(2131165322);
			lm.addView(tv, lp);
        }
    }
}
