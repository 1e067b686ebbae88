/*
 * Wraps a single animateCardStack call on the held deck so it can be posted as a Runnable.
 */
package app.picks.animation;

import com.zallavia.app.activities.picks.PicksDeckView;

public class DeckUpdateTask implements Runnable {

    public final PicksDeckView deck;

    public DeckUpdateTask(PicksDeckView deck) {
        this.deck = deck;
    }

    @Override
    public void run() {
        PicksDeckView.animateCardStack(deck);
    }
}
