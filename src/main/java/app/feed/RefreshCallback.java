/*
 * Handles a list edit request for ListEditFragment, and every outcome hides the spinner. On
 * success the list is reloaded afterwards. On error the message is shown first and the spinner
 * hidden after. A cancel only hides it.
 */
package app.feed;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;

public class RefreshCallback implements ApiListener {
    public final ListEditFragment fragment;

    public RefreshCallback(ListEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ResponseMap result) {
        this.fragment.hideSpinner();
        this.fragment.loadList();
    }

    @Override
    public void onError(String errorMessage) {
        this.fragment.showToast(errorMessage);
        this.fragment.hideSpinner();
    }

    @Override
    public void onCancel() {
        this.fragment.hideSpinner();
    }
}
