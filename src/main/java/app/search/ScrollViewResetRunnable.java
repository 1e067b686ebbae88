/*
 * Smoothly scrolls the owner dialog's dialog_scrollview back to the top and then gives focus to
 * the stored view.
 */
package app.search;

import android.view.View;
import android.widget.ScrollView;

import com.zallavia.app.R;

public class ScrollViewResetRunnable implements Runnable {
    public final SignupController owner;
    public final View scrollView;
    public ScrollViewResetRunnable(SignupController owner, View scrollView) {
        this.owner = owner;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        ScrollView scrollView = (ScrollView) owner.dialog.findViewById(R.id.dialog_scrollview);
        scrollView.smoothScrollTo(0, 0);
        // The this. prefix picks the field, which the local variable of the same name shadows.
        this.scrollView.requestFocus();
    }
}
