package com.zallavia.app.activities.picks;

import android.view.View;

import app.api.request.FancyApi;

/** The buy button: opens what the top card's thing offers (a sale, an app, a gift card...). */
final class ImageFourClickListener implements View.OnClickListener {
    final PicksFragment fragment;

    ImageFourClickListener(PicksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FancyApi.ResponseMap thing = fragment.deckView.getCurrentThing();
        if (thing != null) {
            PicksFragment.openThingAction(fragment, thing);
        }
    }
}
