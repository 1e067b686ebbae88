/*
 * Handles a tap on one of the picker's option rows, dismissing the dialog first. The gallery
 * option goes to the storage permission request. Any other option opens the camera once the camera
 * permission is granted, and requests that permission first when needed.
 */
package app.ui.util;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.styled.StyledDialog;

public class OptionClickListener implements AdapterView.OnItemClickListener {
    public final StyledDialog dialog;
    public final ImagePicker owner;

    public OptionClickListener(ImagePicker owner, StyledDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        dialog.dismiss();
        final OptionItem item = (OptionItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        // The ic_collections icon marks the gallery option; every other item opens the camera.
        if (item.iconRes == R.drawable.ic_collections) {
            owner.requestStoragePermission();
        } else {
            final ImagePicker picker = owner;
            if (picker.activity instanceof FancyActivity) {
                ((FancyActivity)picker.activity).permissionCallback = new CameraPermissionHandler(picker);
            }
            // Runtime permission checks exist only from API 23. Earlier versions, or a permission
            // already granted, launch the camera directly. 101 is the request code carried back
            // with the result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && picker.activity.checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                picker.activity.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 101);
            } else {
                picker.launchCamera();
            }
        }
    }
}
