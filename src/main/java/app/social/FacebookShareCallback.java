/*
 * Finishes linking a Facebook account after the server request. Every outcome dismisses the
 * progress dialog and reports to the session callback, passing true only on success. Success also
 * shows a connected toast and refreshes the item loader, so feed content reloads with the account
 * linked. Errors show the server's message.
 */
package app.social;

import android.widget.Toast;

import app.api.request.Api;
import app.feed2.ItemLoader;
import com.zallavia.app.R;
import com.zallavia.app.widgets.FullScreenProgressDialog;

public class FacebookShareCallback implements Api.ApiListener {
    public final FacebookShare owner;
    public final FullScreenProgressDialog dialog;
    public final SocialHandler.ResultCallback sessionState;

    public FacebookShareCallback(FacebookShare owner, FullScreenProgressDialog dialog, SocialHandler.ResultCallback sessionState) {
        this.owner = owner;
        this.dialog = dialog;
        this.sessionState = sessionState;
    }

    @Override
    public void onResult(Api.ResponseMap result) {
        dialog.dismiss();
        Toast.makeText(owner.activity, R.string.connected_facebook, Toast.LENGTH_LONG).show();

        ItemLoader.getInstance(owner.activity).refresh();
        sessionState.onDone(true);
    }

    @Override
    public void onError(String errorMessage) {
        dialog.dismiss();
        Toast.makeText(owner.activity, errorMessage, Toast.LENGTH_LONG).show();
        sessionState.onDone(false);
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
        sessionState.onDone(false);
    }
}
