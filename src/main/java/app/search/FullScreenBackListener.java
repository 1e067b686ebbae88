/*
 * Handles the back key on the user search field. It clears the field's focus, then after 100 ms
 * switches the owner's overlay dialog out of full-screen mode. It returns false from onBack.
 */
package app.search;

import com.zallavia.app.widgets.FancyEditText;

public class FullScreenBackListener implements FancyEditText.OnBackKeyListener {
    public final UserSearchHolder owner;

    public FullScreenBackListener(UserSearchHolder owner) {
        this.owner = owner;
    }

    @Override
    public boolean onBack() {
        owner.searchField.clearFocus();
        // The full-screen change is posted 100 ms after the focus is cleared instead of being
        // applied immediately.
        owner.searchField.postDelayed(new Runnable() {
            public void run() {
                owner.overlayDialog.setFullScreen(false);
            }
        }, 100);

        return false;
    }
}
