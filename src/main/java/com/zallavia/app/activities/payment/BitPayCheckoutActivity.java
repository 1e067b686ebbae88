/*
 * Runs a bitcoin checkout in a WebView and then polls the backend until the invoice is paid.
 * onCreate loads the "url" extra, and webViewClient handles the page's navigation: bitcoin: links
 * go to a wallet app or the clipboard, a path ending in "/success" switches to the waiting view,
 * and one ending in "/cancel" finishes with RESULT_CANCELED. showWaitingView sets
 * waitingForPayment and starts fetchInvoiceStatus, which reschedules itself through handler every
 * 500 ms until the invoice reports a paid status, then submitPaymentId sends the invoice id to the
 * checkout. waitingForPayment is written into the saved state so a recreated activity resumes
 * polling instead of reloading the page.
 */
package com.zallavia.app.activities.payment;

import app.cart.BitPayCancelListener;
import app.cart.BitPayResultCallback;
import app.main.core.api.RestApi;
import app.ui.util.DialogChromeClient;
import app.data.UserParser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.CustomWebView;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.widgets.styled.StyledDialog;

import java.util.HashMap;

public class BitPayCheckoutActivity extends FancyActivity {
    public WebView webView;
    /**
     * Read from the "checkout_id" extra, 0 when absent, and used both in the invoice status URL
     * and in the payment submission.
     */
    public int checkoutId;
    public FrameLayout contentFrame2;
    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity, and the
     * delayed retries run there.
     */
    public Handler handler = new Handler();

    /**
     * Non-null only while the first page loads; onPageFinished nulls it after dismissing, so later
     * page loads and redirects skip the dismissal.
     */
    public FullScreenProgressDialog progressDialog = null;
    /**
     * While this stays null the copy-invoice menu item is hidden, and both menu callbacks check
     * it.
     */
    public String shareUrl = null;

    @Override
    public void onBackPressed() {
        // Confirming finishes without calling setResult, so the caller gets the activity default
        // of RESULT_CANCELED unless a result was set earlier.
        new StyledDialog(this)
        .setDialogTitle(R.string.hold_up)
        .setMessage(R.string.do_you_want_to_cancel_order_q)
        .setPositiveButton(R.string.confirm_cancel, new StyledDialog.OnClickListener() {
            @Override
            public void onClick(StyledDialog dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setNegativeButton(R.string.no, new StyledDialog.OnClickListener() {
            @Override
            public void onClick(StyledDialog dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_frame);

        Toolbar toolbar = getToolbar();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.bitcoin_payment);

        checkoutId = getIntent().getIntExtra("checkout_id", 0);
        contentFrame2 = (FrameLayout)findViewById(R.id.content_frame);
        // After recreation with is_waiting set, no WebView is built. Polling resumes directly.
        // Both onSaveInstanceState variants write this flag, and a missing key reads as
        // false.
        if ( savedInstanceState != null && savedInstanceState.getBoolean("is_waiting") ) {
            showWaitingView();
        } else {
            webView = new CustomWebView(this);
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(new DialogChromeClient(getString(R.string.bitcoin_payment)));
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            // Points WebView database storage at the app's private databases directory under its
            // package name.
            webSettings.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            // Caching is turned off and the cache, history and stored SSL choices are cleared
            // below, so every checkout page is fetched fresh.
            webSettings.setAppCacheEnabled(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            webView.clearSslPreferences();
            webView.clearHistory();
            webView.clearCache(true);

            String url = getIntent().getStringExtra("url");
            // Without a URL there is nothing to load; finishing here also means the progress
            // dialog is never shown.
            if ( url == null ) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            webView.loadUrl(url);

            // Clears the frame before the WebView is added so it is the only child and fills the
            // whole frame.
            contentFrame2.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            );
            contentFrame2.addView(webView, params);

            progressDialog = FullScreenProgressDialog.show(this);
            progressDialog.setCancelable(true);
            // The dialog can be dismissed with back, and the cancellation is handed to
            // BitPayCancelListener with this activity.
            progressDialog.setOnCancelListener(new BitPayCancelListener(this));
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The string resource id doubles as the item id, and the lookup keeps a second item from
        // being added when the menu is rebuilt.
        if ( menu.findItem(R.string.copy_invoice_address) == null ) {
            MenuItem item = menu.add(0, R.string.copy_invoice_address, 0, R.string.copy_invoice_address).setIcon(R.drawable.ic_menu_add_ingest_wishlist);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            item.setVisible(shareUrl != null);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if ( item.getItemId() == R.string.copy_invoice_address ) {
            UserParser.copyToClipboard(this, shareUrl);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Visibility is checked again on every menu preparation because shareUrl can change after the
     * menu was first created.
     */
    public boolean onPrepareOptionsMenu (Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.string.copy_invoice_address);
        if ( item != null ) {
            item.setVisible(shareUrl != null);
        }
        return true;
    }

    public void onSaveInstanceState(Bundle instanceState, PersistableBundle persistentState) {
        super.onSaveInstanceState(instanceState, persistentState);
        // Both save variants write the same flag so either restore path sees whether polling had
        // started.
        instanceState.putBoolean("is_waiting", waitingForPayment);
    }

    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);
        instanceState.putBoolean("is_waiting", waitingForPayment);
    }

    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if ( progressDialog != null ) {
                progressDialog.dismiss();
                progressDialog = null;
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            String message = "onReceivedSslError " + error;

            // Shows the error to the user, then hands the decision about the load to the default
            // WebViewClient handling.
            Toast.makeText(getApplicationContext(), "SSL Error: " + error.toString(), Toast.LENGTH_LONG).show();

            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if ( uri == null ) {
                return false;
            }

            String scheme = uri.getScheme();
            String host = uri.getHost();

            // Returning true for bitcoin: links keeps the WebView from loading them; with a wallet
            // app installed a chooser is started in a new task, otherwise the extracted address is
            // copied.
            if ( uri.getScheme().equals("bitcoin") ) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(uri);
                if ( i.resolveActivity(getPackageManager()) != null ) {
                    Intent choose = Intent.createChooser(i, getString(R.string.bitcoin_payment));
                    choose.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(choose);
                } else {
                    String invoiceUrl = extractBitcoinAddress(BitPayCheckoutActivity.this, url);
                    UserParser.copyToClipboard(BitPayCheckoutActivity.this, invoiceUrl);
                }

                return true;
            }

            String path = uri.getPath();
            if ( path == null ) {
                return false;
            }

            // Only the path suffix is compared, so any host works; for example
            // ".../checkout/7/success" starts polling, and URLs matching neither suffix load
            // normally because false is returned.
            if ( path.endsWith("/success") ) {
                onSuccessRedirect(BitPayCheckoutActivity.this);
                return true;
            } else if ( path.endsWith("/cancel") ) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
            return false;
        }

    };

    /**
     * Only ever set to true in this class; it decides, through the saved state, whether onCreate
     * rebuilds the WebView or goes straight to polling.
     */
    public boolean waitingForPayment = false;
    public final void showWaitingView() {
        waitingForPayment = true;
        // Replaces the WebView, or the empty frame after recreation, with the loading layout
        // before polling starts.
        contentFrame2.removeAllViews();
        getLayoutInflater().inflate(R.layout.bitpay_loading, contentFrame2);

        fetchInvoiceStatus();
    }

    // Polls the invoice until it is paid, retrying every 500 ms otherwise
    public final void fetchInvoiceStatus() {
        // Retries are already posted on handler when the activity goes away, so this check ends
        // the loop; below API 17 isDestroyed is unavailable and the check is skipped.
        if ( Build.VERSION.SDK_INT >= 17 && isDestroyed() ) {
            return;
        }

        RestApi.GatewayPayment request = new RestApi.GatewayPayment(this);
        // The checkout id is placed in the path, so checkoutId 42 requests
        // ".../checkout/42/bitpay/invoice".
        request.url = "https://api.shop.example/rest-api/v1/checkout/" + checkoutId + "/bitpay/invoice";
        request.method = "GET";
        request.start(new RestApi.ApiListener() {
            @Override
            public void onResult(RestApi.ResponseMap response) {
                HashMap invoice = response.getMap("invoice");
                if ( invoice != null ) {
                    String status = (String)invoice.get("status");
                    String invoiceId = (String)invoice.get("invoice_id");
                    // Any one of three statuses counts as paid; a missing status fails all three
                    // equals calls and falls through to the retry.
                    if ( "paid".equals(status) || "complete".equals(status) || "confirmed".equals(status) ) {
                        submitPaymentId(BitPayCheckoutActivity.this, invoiceId);
                        return;
                    }
                }

                // A missing invoice or an unpaid status schedules the next check 500 ms later,
                // with no limit on attempts.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryStatusCheck(BitPayCheckoutActivity.this);
                    }
                }, 500);
            }

            @Override
            public void onError(String error) {
                // Request errors retry on the same 500 ms delay instead of stopping the loop.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryStatusCheck(BitPayCheckoutActivity.this);
                    }
                }, 500);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    // Strips the "bitcoin:" scheme and the query part, leaving the address
    public static String extractBitcoinAddress(BitPayCheckoutActivity activity, String url) {
        // For example, "bitcoin:ABC?amount=1" becomes "ABC". With no '?', only the scheme is
        // stripped, so "bitcoin:ABC" also becomes "ABC".
        return url.replaceAll("bitcoin:([^?]*)(\\?.*)?","$1");
    }

    /**
     * Parameters are sent as "name:value" strings, and BitPayResultCallback receives the outcome
     * with this activity.
     */
    public static void submitPaymentId(BitPayCheckoutActivity activity, String paymentId) {
        RestApi.CheckoutPayment apiCall = new RestApi.CheckoutPayment(activity, activity.checkoutId);
        apiCall.params = new String[]{
                "payment_gateway:" + 21,
                "payment_id:" + paymentId,
                "show_order_items:true",
                "riskified_token:" + apiCall.getPrefsParam(),
                apiCall.getOrderedVia()
        };
        apiCall.start(new BitPayResultCallback(activity));
    }

    /**
     * Runs on handler after the delay and re-enters the polling loop through the activity
     * instance.
     */
    public static void retryStatusCheck(BitPayCheckoutActivity activity) {
        activity.fetchInvoiceStatus();
    }

    /**
     * Called from the WebView client when the success path is reached and switches to the waiting
     * view.
     */
    public static void onSuccessRedirect(BitPayCheckoutActivity activity) {
        activity.showWaitingView();
    }

}
