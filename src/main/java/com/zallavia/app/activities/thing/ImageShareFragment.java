package com.zallavia.app.activities.thing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import app.api.request.FancyApi;

import com.zallavia.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adds a thing from a picture shared to the app (EXTRA_STREAM): its name, and the picture itself,
 * copied out of the sharing app's content and uploaded with the form.
 */
public class ImageShareFragment extends TextShareFragment {
    @Override
    public FancyApi.ApiRequest newRequest() {
        Bundle args = getArguments();
        Uri image = args == null ? null : (Uri) args.getParcelable(Intent.EXTRA_STREAM);
        File file = new File(getActivity().getCacheDir(), "shared_image.jpg");
        try (InputStream in = getActivity().getContentResolver().openInputStream(image); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.share_image_failed, Toast.LENGTH_LONG).show();
            return null;
        }
        return new FancyApi.ImageUpload(getActivity(), file.getPath());
    }
}
