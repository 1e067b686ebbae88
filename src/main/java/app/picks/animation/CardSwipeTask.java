/*
 * Reports a finished card gesture to the deck's listener with the card's index, data and animated
 * flag. accepted chooses onCardSwiped, and false chooses onCardDismissed. It then posts a
 * DeckRefreshTask to re-lay out the stack.
 */
package app.picks.animation;

import app.api.request.FancyApi;

import com.zallavia.app.activities.picks.PicksCardView;
import com.zallavia.app.activities.picks.PicksDeckView;

public class CardSwipeTask implements Runnable {

    public final PicksDeckView deck;
    public final PicksCardView card;
    public final boolean accepted;
    public final boolean animated;

    public CardSwipeTask(PicksDeckView deck, PicksCardView card, boolean accepted, boolean animated) {
        this.deck = deck;
        this.card = card;
        this.accepted = accepted;
        this.animated = animated;
    }

    @Override
    public void run() {
        int thingIndex = card.getThingIndex();
        FancyApi.ResponseMap thing = card.getThing();
        boolean swiped = accepted;
        boolean animate = animated;
        // With no listener set, nothing is reported, but the stack still refreshes.
        if (deck.cardActionListener != null) {
            if (swiped) {
                deck.cardActionListener.onCardSwiped(thingIndex, thing, animate);
            } else {
                deck.cardActionListener.onCardDismissed(thingIndex, thing, animate);
            }
        }
        deck.post(new DeckRefreshTask(deck));
    }
}
