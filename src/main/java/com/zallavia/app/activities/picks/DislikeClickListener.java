package com.zallavia.app.activities.picks;

import android.view.View;

/** The dislike button: sends the top card off to the left, as a swipe would. */
final class DislikeClickListener implements View.OnClickListener {
    final PicksFragment fragment;

    DislikeClickListener(PicksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        LikeClickListener.sendTopCard(fragment.deckView, false);
    }
}
