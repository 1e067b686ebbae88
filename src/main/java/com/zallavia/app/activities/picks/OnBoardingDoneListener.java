/*
 * Finishes the picks onboarding: stores a preference flag to record it as done, empties and hides
 * the onboarding container, drops the fragment's controller, then makes the info panel visible
 * before showInfoPanel runs.
 */
package com.zallavia.app.activities.picks;

import android.view.View;

import app.ui.util.AppPreferences;

/** Ends the picks onboarding for good: records it, takes the overlay away, shows the info panel. */
final class OnBoardingDoneListener implements Runnable {
    final PicksFragment fragment;
    final AppPreferences preferences;

    OnBoardingDoneListener(PicksFragment fragment, AppPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override
    public void run() {
        // apply writes the flag to disk in the background, while the in-memory preferences see it
        // at once.
        preferences.prefs.edit().putBoolean("picks_onboarding_done", true).apply();
        fragment.onBoardingContainer.removeAllViews();
        fragment.onBoardingContainer.setVisibility(View.GONE);
        PicksFragment.clearOnBoardingController(fragment);
        fragment.infoPanel.setVisibility(View.VISIBLE);
        fragment.showInfoPanel();
    }
}
