/*
 * After a permission request, downloads a picture for the stored activity, URL and tag.
 */
package app.api.request;

import android.app.Activity;

import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.network.NetworkData;

public final class PermissionCallback implements FancyActivity.PermissionCallback
{
    public final Activity activity;
    public final String requestUrl;
    public final String requestTag;

    public PermissionCallback(Activity activity, String requestUrl, String requestTag) {
        super();
        this.activity = activity;
        this.requestUrl = requestUrl;
        this.requestTag = requestTag;
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Acts only for request code 103 when the first permission is granted; 0 equals
        // PackageManager.PERMISSION_GRANTED.
        if (requestCode == 103 && grantResults.length > 0 && grantResults[0] == 0)
            NetworkData.downloadPicture(this.activity, this.requestUrl, this.requestTag);
    }
}
