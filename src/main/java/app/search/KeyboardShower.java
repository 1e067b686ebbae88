package app.search;

import android.view.View;

import com.zallavia.app.R;

/** After a card scan has filled the card's fields, moves to the CVC field and opens the keyboard there. */
public class KeyboardShower implements Runnable {
    public final AddCardDialog owner;
    public final View overlay;

    public KeyboardShower(AddCardDialog owner, View overlay) {
        this.owner = owner;
        this.overlay = overlay;
    }

    @Override
    public void run() {
        View cvv = overlay.findViewById(R.id.addcard_card_cvv);
        cvv.requestFocus();
        owner.inputMethodManager.showSoftInput(cvv, 0);
    }
}
