package com.zallavia.app.activities.picks;

import android.view.View;

/** Brings a card back from the side it left by, then lays the deck out again. */
final class UndoCardRunnable implements Runnable {
    final PicksDeckView deck;
    final boolean fancied;
    final PicksCardView card;

    UndoCardRunnable(PicksDeckView deck, boolean fancied, PicksCardView card) {
        this.deck = deck;
        this.fancied = fancied;
        this.card = card;
    }

    @Override
    public void run() {
        float distance = deck.getWidth() + card.getWidth();
        card.setTranslationX(fancied ? distance : -distance);
        card.setVisibility(View.VISIBLE);
        PicksDeckView.animateCardStack(deck);
    }
}
