package com.zallavia.app.activities.picks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Once a button is back at rest, the background shows the top card's picture again. */
final class ButtonRestoreListener extends AnimatorListenerAdapter {
    final PicksFragment fragment;

    ButtonRestoreListener(PicksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (fragment.isAdded()) {
            PicksFragment.updateBackgroundAlpha(fragment, 1f);
        }
    }
}
