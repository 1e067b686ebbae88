package app.settings;

import com.google.android.gms.common.api.Status;

/**
 * The fragment argument is not kept; the result is cast to Status.
 */
public class StatusResultCallback implements a.g.a.b.d.h.i_2 {
    public StatusResultCallback(EditProfileFragment fragment) {
        // EMPTY
    }

    @Override
    public void a(a.g.a.b.d.h.h result) {
        ((Status) result).B();
    }
}
