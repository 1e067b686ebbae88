package com.zallavia.app.activities.picks;

import app.search.ShareMenu;

/** A card's share button: the share menu for the card's thing. */
final class CardShareListener implements PicksCardView.CardListener {
    final PicksFragment fragment;

    CardShareListener(PicksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShare(PicksCardView card) {
        new ShareMenu(fragment.getFancyActivity()).shareThing(card.getThing(), "Picks");
    }
}
