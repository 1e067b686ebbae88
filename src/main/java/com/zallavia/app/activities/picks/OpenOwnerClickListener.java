/*
 * Click handler that opens a user screen for the owner map it was built with, using its user id
 * and display name. A null owner, or a fragment with no activity, makes the tap do nothing.
 */
package com.zallavia.app.activities.picks;

import android.view.View;

import app.api.request.FancyApi;
import app.data.UserParser;
import app.parser.ActivityParser;

/** Opens the profile of the user who added the top card's thing. */
final class OpenOwnerClickListener implements View.OnClickListener {
    final PicksFragment fragment;
    final FancyApi.ResponseMap owner;

    OpenOwnerClickListener(PicksFragment fragment, FancyApi.ResponseMap owner) {
        this.fragment = fragment;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner != null && fragment.getActivity() != null) {
            fragment.startActivity(ActivityParser.newUserIntent(fragment.getActivity(), UserParser.getUserId(owner), UserParser.getDisplayName(owner)));
        }
    }
}
