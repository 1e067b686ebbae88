/*
 * When the paged feed loads, keeps its whole item list as the fragment's pendingThings and refills
 * the deck if any item lies beyond cardPosition.
 */
package com.zallavia.app.activities.picks;

import app.feed2.PagedFeed;

/** Takes each page of random things into the deck. */
final class PicksFeedListener extends PagedFeed.FeedListener {
    final PicksFragment fragment;

    PicksFeedListener(PicksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(PagedFeed<?> self, int oldCount, int newCount, boolean refresh, Object extra) {
        if (!fragment.isAdded() || fragment.deckView == null) return;
        fragment.pendingThings = self.items;
        // The empty view shows only when no item lies past cardPosition and the deck holds no
        // cards. For example, 5 items with cardPosition 5 and 0 cards show it.
        fragment.emptyView.setVisibility(fragment.pendingThings.size() <= fragment.cardPosition && fragment.deckView.getCardCount() == 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        if (fragment.pendingThings.size() > fragment.cardPosition) {
            PicksFragment.fillDeck(fragment);
        }
    }
}
