/*
 * Rotates the picker's image a further 90 degrees in the background, wrapping at 360 (for example,
 * 270 becomes 0), then refreshes the preview dialog's buttons on the UI thread.
 */
package app.ui.util;

import android.os.AsyncTask;

public class RotateImageTask extends AsyncTask<Void, Void, Boolean> {
	public final ImagePicker host;
	
	public RotateImageTask(ImagePicker host) {
		this.host = host;
	}
	
	@Override
	public Boolean doInBackground(Void... params) {
		return ImagePicker.prepareImage(host, (host.rotation + 90.0f) % 360.0f);
	}
	
	@Override
	public void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		
		if (host.previewDialog != null) {
			host.previewDialog.updateButtons();
		}
	}
}
