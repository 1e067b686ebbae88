/*
 * Turns the authorization dialog's events into the next login step: a callback URL starts the
 * token exchange behind a progress spinner, while errors and cancels go straight to the client's
 * listener.
 */
package twitter.auth;

import com.zallavia.app.widgets.FullScreenProgressDialog;

public class AuthCallbackAdapter implements TwitterClient.AuthListener {
    public final TwitterClient client;

    public AuthCallbackAdapter(TwitterClient client) {
        this.client = client;
    }

    @Override
    public void onError(String errorMsg) {
        // The dialog's own error text is replaced by one fixed message.
        client.listener.onError("Failed opening authorization page");
    }

    @Override
    public void onSuccess(String callbackUrl) {

        if (client.progressDialog == null) {
            // The spinner is dismissed by the client's handler when AccessTokenTask posts its
            // result.
            client.progressDialog = FullScreenProgressDialog.show(client.context, "Initializing ...");
        }

        new AccessTokenTask(client, callbackUrl).start();
    }

    @Override
    public void onCancel() {
        client.listener.onCancel();
    }
}
