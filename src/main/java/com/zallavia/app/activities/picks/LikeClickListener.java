package com.zallavia.app.activities.picks;

import android.animation.ObjectAnimator;
import android.view.View;

import app.picks.animation.CardSwipeTask;
import fancy.app.core.ui.picks.SwipeEndListener;

/** The like button: sends the top card off to the right, as a swipe would, and fancies it. */
final class LikeClickListener implements View.OnClickListener {
    final PicksFragment fragment;

    LikeClickListener(PicksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        sendTopCard(fragment.deckView, true);
    }

    /** Takes the top card off the deck toward the side of accepted and reports it as a tap. */
    static void sendTopCard(PicksDeckView deck, boolean accepted) {
        PicksCardView card = deck.getCurrentCardView();
        if (card == null) return;
        card.cancelAnimator();
        float distance = deck.getWidth() + card.getWidth();
        ObjectAnimator fling = ObjectAnimator.ofFloat(card, View.TRANSLATION_X, card.getTranslationX(), accepted ? distance : -distance);
        fling.setDuration(250);
        fling.addListener(new SwipeEndListener(deck, card));
        fling.start();
        deck.postDelayed(new CardSwipeTask(deck, card, accepted, false), 250L);
        deck.cardViews.remove(0);
    }
}
