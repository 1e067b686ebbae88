/*
 * Handles the answer to an unsubscribe request. Success clears the fragment's subscribed flag and
 * refreshes its notify button, and an error is shown as a long toast starting with "error : ".
 */
package app.livechat;

import android.widget.Toast;

import app.api.request.FancyApi;

public class SubscribeCallback implements FancyApi.ApiListener {
    public final LiveChatCountdownFragment fragment;

    public SubscribeCallback(LiveChatCountdownFragment fragment){
        this.fragment = fragment;
    }


    @Override
    public void onError(String message) {
        String errorMsg = "error : " + message;
        Toast.makeText(fragment.getContext(), errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onResult(FancyApi.ResponseMap map) {
        fragment.subscribed = false;
        fragment.updateNotifyButton();
    }
}
