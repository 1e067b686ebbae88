/*
 * Adapts a server ApiListener to the ResultCallback that the Twitter and Google handlers pass when
 * linking an account. A success refreshes the item loader of the owner's activity before
 * reporting, and an error shows its message first.
 */
package app.social;

import android.widget.Toast;

import app.api.request.FancyApi;
import app.feed2.ItemLoader;

/** Finishes a network's invite or link request: every outcome calls onDone once, with true only on success. */
public class ShareResultCallback implements FancyApi.ApiListener {
    public final SocialHandler owner;
    public final SocialHandler.ResultCallback callback;

    public ShareResultCallback(SocialHandler owner, SocialHandler.ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResult(FancyApi.ResponseMap result) {
        ItemLoader.getInstance(owner.activity).refresh();
        callback.onDone(true);
    }

    @Override
    public void onError(String errorMessage) {
        // A cancel stays silent; only an error is shown to the user.
        Toast.makeText(owner.activity, errorMessage, Toast.LENGTH_LONG).show();
        callback.onDone(false);
    }

    @Override
    public void onCancel() {
        callback.onDone(false);
    }
}
