/*
 * Animator listener that removes the given card from the given deck when the card's animation
 * ends.
 */
package fancy.app.core.ui.picks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.zallavia.app.activities.picks.PicksCardView;
import com.zallavia.app.activities.picks.PicksDeckView;

/** Takes a swiped card off the deck once its fling has ended. */
public class SwipeEndListener extends AnimatorListenerAdapter {
    public final PicksDeckView deck;
    public final PicksCardView card;

    public SwipeEndListener(PicksDeckView deck, PicksCardView card) {
        this.deck = deck;
        this.card = card;
    }

    /**
     * onAnimationEnd also runs after a cancel, so the card leaves the deck either way.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        deck.removeView(card);
    }
}
