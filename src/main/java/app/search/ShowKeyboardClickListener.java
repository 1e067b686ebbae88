/*
 * Makes the create-new layer visible, focuses its edit text and asks for the soft keyboard, then
 * requests focus again 200 ms later through a runnable posted on the edit text. The dialog
 * argument is not kept.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zallavia.app.widgets.FancyEditText;

public class ShowKeyboardClickListener implements View.OnClickListener {
    public final View layer;
    public final FancyEditText editText;
    public final Activity activity;

    public ShowKeyboardClickListener(AddToListDialog addToListDialog, View layer, FancyEditText editText, Activity activity) {
        this.layer = layer;
        this.editText = editText;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        layer.setVisibility(View.VISIBLE);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
            }
        };
        editText.postDelayed(run, 200);
    }
}
