/*
 * Shows Twitter's authorization page in a full-screen WebView dialog and watches its navigation
 * for the callback URL. A page start shows a spinner, and the first rendered picture or finished
 * page reveals the page and close button and removes the spinner. A matching callback URL goes to
 * listener.onSuccess and the dialog is dismissed; load errors go to onError. Cancelling the dialog
 * by back key, close button or spinner reaches listener.onCancel through CancelListener.
 */
package twitter.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.widgets.CustomWebView;
import com.zallavia.app.widgets.FullScreenProgressDialog;

/**
 * OAuth dialog to authorize the application.
 */
public class AuthDialog extends Dialog {

    /**
     * The dialog's own spinner for page loads, separate from the client's spinner; null whenever
     * none is showing.
     */
    public FullScreenProgressDialog progressDialog;
    public String url;
    public TwitterClient.AuthListener listener;
    public FrameLayout rootLayout;
    public WebView webView;
    /**
     * Matched with startsWith against every URL the WebView is about to load.
     */
    public final String callbackUrlPrefix;
    public ImageView closeButton;

    /**
     * Create Authorization Dialog that waits for the "fancyapp://connect" callback.
     *
     * @param context
     * @param url
     * @param listener
     */
    public AuthDialog(Context context, String url, TwitterClient.AuthListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.callbackUrlPrefix = "fancyapp://connect";
        this.url = url;
        this.listener = listener;
        setOnCancelListener(new CancelListener(this));
    }

    /**
     * Create Authorization Dialog that waits for the given callback url prefix.
     *
     * @param context
     * @param url
     * @param listener
     * @param callbackUrlPrefix
     */
    public AuthDialog(Context context, String url, TwitterClient.AuthListener listener, String callbackUrlPrefix) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.callbackUrlPrefix = callbackUrlPrefix;
        this.url = url;
        this.listener = listener;
        setOnCancelListener(new CancelListener(this));
    }

    @Override
    public void show() {
        // If the window cannot be shown, the user gets a toast and the listener an error, so the
        // login flow still ends with a callback.
        try {
            super.show();
        } catch (Throwable e1) {
            try {
                Toast.makeText(getContext(), "Failed to open the auth dialog", Toast.LENGTH_SHORT).show();
            } catch (Throwable e2) {
            }
            listener.onError("Failed to open the auth dialog");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootLayout = new FrameLayout(getContext());

        closeButton = new ImageView(getContext());
        closeButton.setOnClickListener(new CloseClickListener(this));
        Drawable crossImage = getContext().getResources().getDrawable(R.drawable.dialog_close_button_normal);
        closeButton.setImageDrawable(crossImage);
        closeButton.setVisibility(View.INVISIBLE);
        // Half the close image's width is used as padding around the web view, leaving room for
        // the button that sits in the frame's top corner.
        int margin = closeButton.getDrawable().getIntrinsicWidth() / 2;

        LinearLayout webViewLayout = new LinearLayout(getContext());

        webView = new CustomWebView(getContext());
        webView.setWebViewClient(new AuthWebViewClient());
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on for the login page to work, while caching is
        // off and SSL choices, history and cache are cleared so no earlier load is reused.
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(new StringBuilder("/data/data/").append(getContext().getPackageName()).append("/databases/").toString());
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setPictureListener(new AuthPictureListener());
        webView.clearSslPreferences();
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl(url);
        webView.setLayoutParams(MATCH_PARENT);
        webViewLayout.setPadding(margin, margin, margin, margin);
        webViewLayout.addView(webView);
        rootLayout.addView(webViewLayout);

        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // Deleting all WebView cookies drops any earlier session, so the user has to sign in
        // again.
        cookieManager.removeAllCookie();

        rootLayout.addView(closeButton, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(rootLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

    }
    
    /**
     * Fires on each new rendering; the first one reveals the page and removes the spinner, and
     * later ones find progressDialog already null.
     */
    public class AuthPictureListener implements WebView.PictureListener {
        @Override
        public void onNewPicture(WebView view, Picture picture) {
            try {
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
                webView.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            } catch (Throwable e1) {
            }
            if (progressDialog != null) {
                try {
                    // An IllegalArgumentException from dismiss is ignored, and the field is still
                    // cleared so the next page start can show a new spinner.
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
                progressDialog = null;
            }            
        }
    }

    public class AuthWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // At most one spinner at a time; making it cancelable lets the user back out of a slow
            // load, which cancels the whole dialog.
            if (progressDialog == null) {
                progressDialog = FullScreenProgressDialog.show(getContext());
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override                
                    public void onCancel(DialogInterface dialog) {
                        cancel();
                    }
                });
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the app's own scheme, and dismiss,
            // unlike cancel, does not fire the cancel listener, so only onSuccess is reported.
            if (url.startsWith(callbackUrlPrefix)) {
                // the callback url carries the oauth_token and oauth_verifier query parameters
                listener.onSuccess(url);
                try {
                    dismiss();
                } catch (Throwable e1) {
                }
                return true;
            } else if (url.startsWith("authorize")) {
                return false;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            webView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
                progressDialog = null;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error ends the flow: the listener gets the WebView's description and the
            // dialog closes.
            listener.onError(description);
            try {
                dismiss();
            } catch (Throwable e1) {
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Toast.makeText(getContext(), new StringBuilder("SSL Error: ").append(error.toString()).toString(), Toast.LENGTH_LONG).show();
            // The base implementation cancels the load, so the toast only explains why the page
            // stopped.
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Shared fill-both layout params, used for the web view.
     */
    public static final FrameLayout.LayoutParams MATCH_PARENT = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

}
