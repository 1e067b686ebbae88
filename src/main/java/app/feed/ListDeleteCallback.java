/*
 * Receives the answer to a list deletion. Success hides the spinner, sets result code 2 on the
 * activity and finishes it, an error shows its message, and cancel only hides the spinner.
 */
package app.feed;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;

public class ListDeleteCallback implements ApiListener {
    public final ListEditFragment fragment;

    public ListDeleteCallback(ListEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ResponseMap jsonMap) {
        this.fragment.hideSpinner();
        this.fragment.getActivity().setResult(2);
        this.fragment.getFancyActivity().finish();
    }

    @Override
    public void onError(String message) {
        this.fragment.hideSpinner();
        this.fragment.showToast(message);
    }

    @Override
    public void onCancel() {
        this.fragment.hideSpinner();
    }
}
