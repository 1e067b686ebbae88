/*
 * Reacts to a cover image upload in the profile editor. Progress moves the bar. Success stores the
 * returned cover_image_url in the fragment's profile, stamps AppPreferences.lastUpdate and pushes
 * the profile to the ItemLoader shortly after. Errors toast the message and show the stored cover
 * again. Success and error both hide the bar and re-enable the submit button and status text, and
 * cancel does nothing.
 */
package app.settings;

import app.api.request.FancyApi;
import app.feed2.ItemLoader;
import app.ui.util.AppPreferences;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;

public class CoverImageCallback implements FancyApi.ObjectListener {
    public final EditProfileFragment fragment;
    public final Handler handler;
    public final ProgressBar progressBar;
    public final View submitButton;
    public final TextView statusText;
    public final FancyImageView imageView;

    public CoverImageCallback(EditProfileFragment fragment, Handler handler, ProgressBar progressBar, View submitButton, TextView statusText, FancyImageView imageView) {
        this.fragment = fragment;
        this.handler = handler;
        this.progressBar = progressBar;
        this.submitButton = submitButton;
        this.statusText = statusText;
        this.imageView = imageView;
    }

    @Override
    public void onResult(FancyApi.ResponseMap returnedData) {
        // Returns early when the fragment is detached or its avatarView is null, leaving the bar
        // and buttons as they are.
        if (fragment.avatarView == null || !fragment.isAdded()) return;

        String url = (String) returnedData.get("cover_image_url");
        if (url != null) {
            fragment.profile.put("cover_image_url", url);
        }

        AppPreferences.lastUpdate = System.currentTimeMillis();

        // update static data later
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 50 ms after the result, so the ItemLoader receives the profile with the new
                // URL already put.
                ItemLoader.getInstance(fragment.getActivity()).setData(fragment.profile);
            }
        }, 50);

        progressBar.setVisibility(View.GONE);
        submitButton.setEnabled(true);
        statusText.setText(R.string.text_upload_image_cover);
        statusText.setEnabled(true);
    }

    @Override
    public void onError(String errMsg) {
        if (fragment.getActivity() == null || !fragment.isAdded()) {
            return;
        }
        Toast.makeText(fragment.getActivity(), errMsg, Toast.LENGTH_LONG).show();

        progressBar.setVisibility(View.GONE);
        submitButton.setEnabled(true);
        statusText.setText(R.string.text_upload_image_cover);
        statusText.setEnabled(true);

        // restore old value
        imageView.setImageUrl((String) fragment.profile.get("cover_image_url"));
    }

    @Override
    public void onProgress(final double currentPercentCompleted) {
        // Posted through the handler so the bar is changed on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The value is scaled by 1000, so 0.25 becomes 250. The int cast truncates, so
                // 0.0019 becomes 1.
                progressBar.setProgress((int) (currentPercentCompleted * 1000));
            }
        });
    }

    @Override
    public void onCancel() {
        // nop
    }
}
