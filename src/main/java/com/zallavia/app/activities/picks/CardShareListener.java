package com.zallavia.app.activities.picks;

import app.api.request.FancyApi;
import app.search.ShareMenu;

import com.zallavia.app.activities.dialog.ActionDialog;

/**
 * A card's share button: the share menu for the card's thing. A long tap on the top card: the
 * fragment's action menu, whose like, buy and share do what the like, buy and share buttons do.
 */
final class CardShareListener implements PicksCardView.CardListener {
    final PicksFragment fragment;

    CardShareListener(PicksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShare(PicksCardView card) {
        new ShareMenu(fragment.getFancyActivity()).shareThing(card.getThing(), "Picks");
    }

    @Override
    public void onLongTap(final PicksCardView card) {
        FancyApi.ResultList sales = card.getThing().getList("sales");
        fragment.dialog.show(sales != null && sales.size() > 0, new ActionDialog.ActionListener() {
            @Override
            public void onAction(int action) {
                if (action == ActionDialog.ACTION_FANCY) {
                    LikeClickListener.sendTopCard(fragment.deckView, true);
                } else if (action == ActionDialog.ACTION_CART) {
                    PicksFragment.openThingAction(fragment, card.getThing());
                } else {
                    onShare(card);
                }
            }
        });
    }
}
