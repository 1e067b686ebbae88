package com.zallavia.app.activities.thing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Adds a thing from a picture shared to the app (EXTRA_STREAM): its name, and the picture's address. */
public class ImageShareFragment extends TextShareFragment {
    @Override
    public String getImageUrl() {
        Bundle args = getArguments();
        Uri image = args == null ? null : (Uri) args.getParcelable(Intent.EXTRA_STREAM);
        return image == null ? null : image.toString();
    }
}
