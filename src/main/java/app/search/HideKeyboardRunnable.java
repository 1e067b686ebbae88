package app.search;

import android.view.View;

import com.zallavia.app.R;

/**
 * Hides the soft keyboard for view's window, parks focus on scroll_dummy and scrolls the dialog to
 * the top.
 */
public class HideKeyboardRunnable implements Runnable {
    public final CardForm owner;
    public final View view;
    public HideKeyboardRunnable(CardForm owner, View view) {
        this.owner = owner;
        this.view = view;
    }
    @Override
    public void run() {
        owner.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.findViewById(R.id.scroll_dummy).requestFocus();
        owner.dialog.scrollToTop();
    }
}
