package com.zallavia.app.activities.picks;

import android.view.View;

/** The undo button: brings back the last card taken off the deck. */
final class ImageOneClickListener implements View.OnClickListener {
    final PicksFragment fragment;

    ImageOneClickListener(PicksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PicksFragment.undoLastCard(fragment);
    }
}
