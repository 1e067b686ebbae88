/*
 * Runnable that calls animateCardStack on its deck, so the card stack can be re-laid out from a
 * posted message.
 */
package app.picks.animation;

import com.zallavia.app.activities.picks.PicksDeckView;

public class DeckSyncTask implements Runnable {

    public final PicksDeckView deck;

    public DeckSyncTask(PicksDeckView deck) {
        this.deck = deck;
    }

    @Override
    public void run() {
        PicksDeckView.animateCardStack(deck);
    }
}
