/*
 * Shows a full-screen, untitled dialog with a transparent background that holds the sale info
 * layout, closed by its close button through DialogDismissClick. show hides the content and fades
 * it in. dismiss tells the optional PreDismissListener first, then fades the content out and
 * closes the window only when the fade ends.
 */
package app.search;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;

import app.data.UserParser;
import app.ui.util.AnimationCallbacks;

public class SaleInfoDialog extends Dialog {
    public FancyActivity activity;
    public View contentView;
    public PreDismissListener dismissListener;

    public SaleInfoDialog(FancyActivity activity) {
        super(activity);
        this.activity = activity;
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        // Back closes the dialog; touches outside do not.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setWindowAnimations(2131820769);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.clearFlags(2);
        contentView = getLayoutInflater().inflate(2131493114, null);
        setContentView(contentView);
        ScrollView scrollView = (ScrollView)contentView.findViewById(R.id.sale_info_scrollview);
        View closeButton = contentView.findViewById(R.id.sale_info_close);
        closeButton.setOnClickListener(new DialogDismissClick(this));
        // Copies the current window attributes, then forces origin 0,0 and MATCH_PARENT size so
        // the dialog fills the screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.gravity = 51;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    @Override
    public void dismiss() {
        if (dismissListener != null)
            dismissListener.onPreDismiss();
        // The real dismiss runs only in the fade-end callback, so the window stays up for the 250
        // ms fade.
        UserParser.fadeOut(contentView, 250L, new AnimationCallbacks() {
            public void onEnd() {
                SaleInfoDialog.super.dismiss();
            }
        });
    }

    public void show() {
        // A second call while visible returns early instead of showing twice.
        if (isShowing())
            return;
        setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                UserParser.fadeIn(contentView, 250L, (AnimationCallbacks) null);
            }
        });
        super.show();
        // Dialog delivers onShow through a posted message, so the listener runs after this hide
        // and fades the content in from hidden.
        contentView.setVisibility(View.GONE);
    }

    public static interface PreDismissListener {
        public abstract void onPreDismiss();
    }

}
