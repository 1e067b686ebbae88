/*
 * Handles the outcome of a list cover upload started by ListEditFragment.updateCover. It hides the
 * fragment's progress dialog, then either shows the returned cover and marks the activity result
 * as OK, or shows the error as a toast.
 */
package app.feed;

import android.app.Activity;

import app.api.request.FancyApi.ObjectListener;
import app.api.request.FancyApi.ResponseMap;
import app.ui.util.AppPreferences;

public class CoverUpdateCallback implements ObjectListener {
    public final ListEditFragment fragment;

    public CoverUpdateCallback(ListEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgress(double progress) {
    }

    @Override
    public void onResult(ResponseMap jsonMap) {
        AppPreferences prefs = AppPreferences.getInstance(this.fragment.getActivity());
        // Responses that arrive after the fragment is detached are dropped.
        if (prefs == null || !this.fragment.isAdded()) {
            return;
        }
        this.fragment.hideSpinner();
        // The cover view keeps its old image when the response has no cover_image_url.
        String coverUrl = (String) jsonMap.get("cover_image_url");
        if (coverUrl != null) {
            this.fragment.coverImage.setImageUrl(coverUrl);
        }
        this.fragment.getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    public void onError(String message) {
        if (this.fragment.getActivity() == null || !this.fragment.isAdded()) {
            return;
        }
        this.fragment.hideSpinner();
        this.fragment.showToast(message);
    }

    @Override
    public void onCancel() {
        this.fragment.hideSpinner();
    }
}
