package app.social;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

/**
 * Runs the token exchange off the UI thread and reports back only through owner.handler.
 */
public class OAuthVerifierThread extends Thread {
    public final TumblrShare owner;
    public final String callbackUrl;

    public OAuthVerifierThread(TumblrShare owner, String callbackUrl) {
        super();
        this.owner = owner;
        this.callbackUrl = callbackUrl;
    }
    @Override
    public void run() {
        try {
            /* Grab the verifier from the callback url */
            Uri uri = Uri.parse(callbackUrl);
            String v = uri.getQueryParameter("oauth_verifier");

            /* This time we exchange our request token for an access token */
            owner.accessToken = owner.oauthService.getAccessToken(owner.requestToken, v);

            /* Notify the handler (what = 2) that the access token is ready */
            owner.handler.sendMessage(Message.obtain(owner.handler, 2));
        } catch (Throwable ex) {
            // Any failure, including a bad callback URL, is sent as what = -1 with the exception
            // text as obj.
            ex.printStackTrace();
            Handler handler = owner.handler;
            handler.sendMessage(Message.obtain(handler, -1, ex.toString()));
        }
    }
}
