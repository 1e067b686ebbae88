/*
 * Tracks one card animation in a deck. Start records the animator on the card, and cancel returns
 * an undragged card to its start pose. End clears that record, sets the card's enabled state and
 * counts down the deck's pending animations. When the last one ends while a layout is pending, the
 * stack is re-laid out in a posted task.
 */
package app.picks.animation;

import android.animation.Animator;

import com.zallavia.app.activities.picks.PicksCardView;
import com.zallavia.app.activities.picks.PicksDeckView;

public class CardAnimatorListener implements Animator.AnimatorListener {

    public final PicksDeckView deck;
    public final PicksCardView card;
    public final boolean enabledAfter;
    public final float startY;
    public final float startScale;
    public final float overlayAlpha;

    public CardAnimatorListener(PicksDeckView deck, PicksCardView card, boolean enabledAfter, float startY, float startScale, float overlayAlpha) {
        this.deck = deck;
        this.card = card;
        this.enabledAfter = enabledAfter;
        this.startY = startY;
        this.startScale = startScale;
        this.overlayAlpha = overlayAlpha;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A card being dragged keeps its current position instead of snapping back.
        if (!card.dragging) {
            card.setTranslationX(0.0f);
            card.setTranslationY(startY);
            card.setScaleX(startScale);
            card.setScaleY(startScale);
            card.setAlpha(1.0f);
            card.setOverlayAlpha(overlayAlpha);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Cleared only if no newer animator has replaced this one on the card.
        if (card.animator == animation) {
            card.animator = null;
        }
        card.setEnabled(enabledAfter);
        deck.pendingAnimations -= 1;
        if (deck.pendingAnimations <= 0) {
            // Clamped at zero so extra end calls cannot leave the count negative.
            deck.pendingAnimations = 0;
            if (deck.layoutPending) {
                deck.post(new Runnable() {
                    @Override
                    public void run() {
                        PicksDeckView.animateCardStack(deck);
                    }
                });
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
        card.animator = animation;
    }
}
