/*
 * A full-screen, undimmed loading overlay showing a centred icon. A static weak reference tracks
 * the most recently shown instance. showSafely closes that earlier overlay before showing a new
 * one. dismissActive closes the tracked one but keeps it on screen for at least half a second, so
 * it does not just flicker. Tapping the overlay also closes it.
 */
package app.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class LoadingDialog extends Dialog implements View.OnClickListener {
  /**
   * Set by showSafely; being weak, it does not keep a dismissed dialog from being garbage
   * collected.
   */
  public static WeakReference<LoadingDialog> current;

  /**
   * Time in milliseconds when showSafely last displayed this dialog; dismissActive uses it to
   * enforce the minimum display time.
   */
  public long lastShownAt = 0;

  public LoadingDialog(Context context) {
    super(context, 2131820990);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setCancelable(true);
    // The back key cancels the dialog, but touches outside it do not.
    setCanceledOnTouchOutside(false);

    Window window = getWindow();
    window.setWindowAnimations(2131820855);
    window.setBackgroundDrawable(new ColorDrawable(0xFF171A1F));
    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    // Iconographic layout

    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.HORIZONTAL);

    // Left filler
    LinearLayout.LayoutParams fillerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    // Weights 15, 70 and 15 out of 100 give the icon 70% of the width, with equal empty space on
    // each side. The same params object is reused for the right filler.
    fillerParams.weight = 15;
    layout.addView(new View(context), fillerParams);

    ImageView iconView = new ImageView(context);
    iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    iconView.setImageResource(2131231543);
    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    iconParams.weight = 70;
    layout.addView(iconView, iconParams);

    // Right filler
    layout.addView(new View(context), fillerParams);

    // Layout padding
    int padding = context.getResources().getDimensionPixelSize(2131165191);
    layout.setPadding(padding, padding, padding, padding);

    setContentView(layout);

    WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    windowParams.copyFrom(window.getAttributes());
    // The window is pinned to the top-left corner at offset 0,0 and matches the parent in both
    // directions, so it covers the whole screen.
    windowParams.gravity = Gravity.TOP | Gravity.LEFT;
    windowParams.x = 0;
    windowParams.y = 0;
    windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(windowParams);

    // Any tap on the content closes the dialog.
    layout.setOnClickListener(this);
  }

  /**
   * Must be called on a thread with a Looper, since it creates a plain Handler. Nothing happens
   * when no dialog was tracked, the reference was cleared, or the dialog is already hidden.
   */
  public static void dismissActive(final Activity activity) {
    if(current != null) {
      final LoadingDialog dialog = current.get();
      if(dialog != null && dialog.isShowing()) {
        // Prevent dialog from showing and dismissing too quickly
        final long showDiff = System.currentTimeMillis() - dialog.lastShownAt;
        // If the dialog was shown 200 ms ago, the dismiss is posted 300 ms later, so it is visible
        // for 500 ms in total.
        if(showDiff < 500) {
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              // The dialog and activity are checked again when the delayed task runs, because
              // either may have changed during the wait.
              if(dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                dialog.dismiss();
              }
            }
          }, 500 - showDiff);
        } else {
          if(!activity.isFinishing()) {
            dialog.dismiss();
          }
        }
      }
    }
  }

  /**
   * The order matters. Dismissing first clears any earlier overlay. The timestamp is taken before
   * showing. The reference is updated last so the next dismissActive finds this instance.
   */
  public void showSafely(Activity activity) {
    dismissActive(activity);
    LoadingDialog.this.lastShownAt = System.currentTimeMillis();
    super.show();
    current = new WeakReference<LoadingDialog>(this);
  }

  @Override
  public void onClick(View v) {
    dismiss();
  }
}
