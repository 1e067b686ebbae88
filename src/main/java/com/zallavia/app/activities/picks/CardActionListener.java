package com.zallavia.app.activities.picks;

import android.view.View;

import app.api.request.FancyApi;
import app.data.StoreItemHelper;

/**
 * The deck's events for the picks fragment: a card taken to the right fancies its thing, one
 * taken to the left skips it; a drag scales the button on its side and fades the rest.
 */
final class CardActionListener implements PicksDeckView.OnCardActionListener {
    final PicksFragment fragment;

    CardActionListener(PicksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCardSwiped(int thingIndex, FancyApi.ResponseMap thing, boolean swiped) {
        PicksFragment.onThingFancied(fragment, thingIndex, thing, swiped);
        PicksFragment.fillDeck(fragment);
    }

    @Override
    public void onCardDismissed(int thingIndex, FancyApi.ResponseMap thing, boolean swiped) {
        PicksFragment.onThingDisliked(fragment, thing, swiped);
        PicksFragment.fillDeck(fragment);
    }

    @Override
    public void onTopCardChanged(int thingIndex, FancyApi.ResponseMap thing) {
        if (!fragment.isAdded()) return;
        // An empty deck shows the waiting text while more things are asked for.
        fragment.emptyView.setVisibility(thing == null ? android.view.View.VISIBLE : android.view.View.GONE);
        if (thing == null) {
            fragment.infoPanel.setAlpha(0f);
            return;
        }
        // The view that showed the card behind now shows the top card; the other one takes the
        // next card's picture.
        fragment.activeSide = fragment.activeSide == 1 ? -1 : 1;
        (fragment.activeSide == 1 ? fragment.backLoader : fragment.frontLoader).loadImage(StoreItemHelper.getImageUrl(thing));
        PicksCardView next = fragment.deckView.getCardCount() > 1 ? fragment.deckView.cardViews.get(1) : null;
        (fragment.activeSide == 1 ? fragment.frontLoader : fragment.backLoader)
                .loadImage(next == null ? null : StoreItemHelper.getImageUrl(next.getThing()));
        PicksFragment.showThingOwner(fragment, thing);
        // The buttons that a drag faded come back for the new top card.
        PicksFragment.restoreButtons(fragment);
        PicksFragment.startOnBoardingIfNeeded(fragment);
    }

    @Override
    public void onDragProgress(float progressRatio) {
        float progress = Math.abs(progressRatio);
        PicksFragment.updateBackgroundAlpha(fragment, 1f - progress);
        fragment.likeButton.setScale(1f + 0.2f * Math.max(0f, progressRatio));
        fragment.dislikeButton.setScale(1f + 0.2f * Math.max(0f, -progressRatio));
        fragment.likeButton.setAlpha(progressRatio < 0 ? 1f - progress : 1f);
        fragment.dislikeButton.setAlpha(progressRatio > 0 ? 1f - progress : 1f);
        fragment.imageOne.setAlpha(1f - progress);
        fragment.imageFour.setAlpha(1f - progress);
        fragment.infoPanel.setAlpha(1f - progress);
    }

    @Override
    public void onSettled() {
        PicksFragment.restoreButtons(fragment);
    }
}
