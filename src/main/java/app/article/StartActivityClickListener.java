/*
 * Click handler that opens the seller's profile for the presenter's sale item. It does nothing
 * when there is no saleThing or SaleHelper finds no seller; otherwise it builds a user intent from
 * the seller's id and display name and starts it from the presenter's parent fragment.
 */
package app.article;

import app.parser.ActivityParser;

import app.api.request.FancyApi;
import app.data.UserParser;
import app.data.SaleHelper;

import android.view.View;

import androidx.fragment.app.Fragment;


public final class StartActivityClickListener implements View.OnClickListener {

    public final ThingDetailView presenter;

    @Override
    public final void onClick(View it) {
        FancyApi.ResponseMap responseMap = presenter.saleThing;
        if (responseMap == null) {
            return;
        }
        responseMap = SaleHelper.getSeller(responseMap);
        if (responseMap != null) {
            Fragment fancyActivity = presenter.parent;
            fancyActivity.startActivity(ActivityParser.newUserIntent(fancyActivity.getActivity(), UserParser.getUserId(responseMap), UserParser.getDisplayName(responseMap)));
        }
    }

    public StartActivityClickListener(ThingDetailView presenter) {
        this.presenter = presenter;
    }
}
