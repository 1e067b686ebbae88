/*
 * Handles the video size reported by a VideoDialog's player: it hides the spinner, stores the size
 * and fits the video view to the screen.
 */
package app.search;

import android.widget.Toast;
import android.view.View;

import app.article.VideoPlayer;

public class PlayerSizeListener implements VideoPlayer.SizeListener
{

    public final VideoDialog dialog;

    public PlayerSizeListener(VideoDialog videoDialog) {
        dialog = videoDialog;
    }

    @Override
    public void onVideoSize(int width, int height) {
        dialog.loadingSpinner.setVisibility(android.view.View.GONE);
        dialog.videoWidth = width;
        dialog.videoHeight = height;
        // A zero dimension shows an error toast and closes the dialog. resizeVideo divides by
        // these values, so it must not receive zero.
        if (width == 0 || height == 0) {
            Toast.makeText(dialog.getContext(), dialog.getContext().getResources().getString(2131756255), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }
        dialog.resizeVideo(width, height, dialog.screenWidth, dialog.screenHeight);
    }

}
