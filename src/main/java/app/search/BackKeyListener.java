/*
 * Handles the back key on the dialog's create field by resetting that field, and returns true so
 * the key counts as handled.
 */
package app.search;

import com.zallavia.app.widgets.FancyEditText;

public class BackKeyListener implements FancyEditText.OnBackKeyListener {
    public final AddToListDialog owner;

    public BackKeyListener(AddToListDialog owner) {
        this.owner = owner;
    }
    
    public boolean onBack() {
        AddToListDialog.resetCreateField(owner);
        return true;
    }
}
