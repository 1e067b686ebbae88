/*
 * Handles the answer to permission request 101 for its ImagePicker. A grant opens the camera; a
 * denial shows a camera-unavailable toast on the picker's activity.
 */
package app.ui.util;

import android.content.pm.PackageManager;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;

public class CameraPermissionHandler implements FancyActivity.PermissionCallback {

	public final ImagePicker picker;

	public CameraPermissionHandler(ImagePicker imagePicker) {
		this.picker = imagePicker;
	}

	@Override
	public void onPermissionsResult(int whichRequest, String[] permission, int[] granted) {
		if (whichRequest == 101) {
			// Only the first grant entry is read, so the request is assumed to ask for one
			// permission.
			if (granted[0] == PackageManager.PERMISSION_GRANTED) {
				picker.launchCamera();
			} else {
				Toast.makeText(picker.activity, R.string.err_camera_not_available, Toast.LENGTH_LONG).show();
			}
		}
	}
}
