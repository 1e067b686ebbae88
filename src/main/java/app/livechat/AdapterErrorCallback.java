/*
 * Listens to an API call for a comment adapter and acts only on failure, showing the error message
 * as a toast through CommentAdapter.showToast.
 */
package app.livechat;

import app.api.request.FancyApi;

public class AdapterErrorCallback implements FancyApi.ApiListener {
    public final CommentAdapter adapter;

    public AdapterErrorCallback(CommentAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onError(String message) {
        CommentAdapter.showToast(adapter, message);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onResult(FancyApi.ResponseMap result) {

    }
}
