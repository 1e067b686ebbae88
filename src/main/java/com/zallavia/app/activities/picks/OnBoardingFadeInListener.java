/*
 * An animator listener that makes the controller's message text visible when the animation it
 * listens to ends, so the text appears only after the overlay is in.
 */
package com.zallavia.app.activities.picks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Shows the onboarding message once its overlay has faded in. */
final class OnBoardingFadeInListener extends AnimatorListenerAdapter {
    final PicksOnBoardingController controller;

    OnBoardingFadeInListener(PicksOnBoardingController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        controller.messageText.setVisibility(View.VISIBLE);
    }
}
