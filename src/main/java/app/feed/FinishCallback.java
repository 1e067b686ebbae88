/*
 * Handles the result of a list edit request for ListEditFragment. Every outcome hides the spinner
 * first; success then sets the activity result to RESULT_OK and finishes the activity, an error
 * shows its message as a toast, and a cancel does nothing more.
 */
package app.feed;

import android.app.Activity;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;

public class FinishCallback implements ApiListener {
    public final ListEditFragment fragment;

    public FinishCallback(ListEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ResponseMap result) {
        this.fragment.hideSpinner();
        this.fragment.getActivity().setResult(Activity.RESULT_OK);
        this.fragment.getFancyActivity().finish();
    }

    @Override
    public void onError(String errorMessage) {
        this.fragment.hideSpinner();
        this.fragment.showToast(errorMessage);
    }

    @Override
    public void onCancel() {
        this.fragment.hideSpinner();
    }
}
