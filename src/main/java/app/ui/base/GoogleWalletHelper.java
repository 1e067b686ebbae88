package app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentsClient;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.FullScreenProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity's Google client: signs in with a Google account (the sign-in screen, or silently
 * for a saved account). FancyActivity connects it while started.
 */
public class GoogleWalletHelper implements FancyActivity.ActivityResultListener {
    public static final int REQUEST_SIGN_IN = 9001;

    public final FancyActivity activity;
    public final String[] scopes;
    public GoogleApiClient apiClient;
    public GoogleSignInAccount signInAccount;
    public FullScreenProgressDialog progressDialog;
    /** Runs once when the sign-in screen returns, or when its progress dialog is cancelled. */
    public Runnable pendingAction;

    public GoogleWalletHelper(FancyActivity activity, String defaultAccountName, String[] scopes) {
        this.activity = activity;
        this.scopes = scopes;
        this.apiClient = buildClient(defaultAccountName);
        activity.addActivityResultListener(this);
    }

    public final GoogleApiClient buildClient(String accountName) {
        GoogleSignInOptions.Builder options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail();
        if (accountName != null) {
            options.setAccountName(accountName);
        }
        if (scopes != null) {
            for (String scope : scopes) {
                options.requestScopes(new Scope(scope));
            }
        }
        return new GoogleApiClient.Builder(activity).addApi(Auth.GOOGLE_SIGN_IN_API, options.build()).build();
    }

    /** Google Pay's client for this activity. */
    public PaymentsClient getPaymentsClient() {
        return new PaymentsClient();
    }

    public Context getContext() {
        return activity;
    }

    /** Replaces the client with one for the given account, connected. */
    public void connectWithAccount(String accountName, String[] unused) {
        if (apiClient != null) {
            apiClient.disconnect();
        }
        apiClient = buildClient(accountName);
        apiClient.connect();
    }

    /** Opens Google's account chooser; onSignedIn runs when it returns, signed in or not. */
    public void startSignInIntent(Runnable onSignedIn) {
        pendingAction = onSignedIn;
        activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(apiClient), REQUEST_SIGN_IN);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SIGN_IN) {
            GoogleSignInResult result = data == null ? null : Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                signInAccount = result.getSignInAccount();
            }
            Runnable action = pendingAction;
            pendingAction = null;
            if (action != null) {
                action.run();
            }
        }
        return false;
    }

    /** Hears how a Google Pay request ended. */
    public interface PaymentCallback {
        void onPaymentData(PaymentData paymentData);

        void onPaymentCancelled();
    }

    /** Pays amount for a cart ("saleitem") or an express purchase through Google Pay. */
    public static void startPaymentFlow(FancyActivity activity, PaymentCallback callback, String amount, String type, boolean needsShipping) {
        requestPayment(activity, callback, amount, type, needsShipping);
    }

    /**
     * Asks Google Pay whether it can pay, then for the payment sheet. The payment sheet comes only
     * with the wallet library, which this build lacks, so a request always ends cancelled.
     */
    public static void requestPayment(Activity activity, final PaymentCallback callback, String amount, String type, boolean needsShipping) {
        new PaymentsClient().isReadyToPay(new IsReadyToPayRequest()).addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                callback.onPaymentCancelled();
            }
        });
    }

    /** The payment data in a bundle, under "data", as the checkout screen reads it back. */
    public static Bundle wrapPaymentData(PaymentData paymentData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", paymentData);
        return bundle;
    }

    /** The payment's shipping address in the fields the server's address takes; null without one. */
    public static JSONObject getShippingAddressJson(PaymentData paymentData) {
        UserAddress address = paymentData == null ? null : paymentData.getShippingAddress();
        if (address == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("full_name", address.getName());
            json.put("address1", address.getAddress1());
            json.put("address2", address.getAddress2());
            json.put("city", address.getLocality());
            json.put("state", address.getAdministrativeArea());
            json.put("zip", address.getPostalCode());
            json.put("country", address.getCountryCode());
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Starts a share intent from the activity. */
    public void launch(Intent intent) {
        activity.startActivity(intent);
    }
}
