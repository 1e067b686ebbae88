// Stand-in for HoloEverywhere's AlertDialog: the platform AlertDialog and its Builder under the library's name.
package org.holoeverywhere.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
