/*
 * Handles the user lookup that starts when a seller path matched no category. A seller result
 * switches the fragment to that seller's feed and loads it, while a non-seller result or an error
 * closes the activity with a message.
 */
package app.home;

import app.api.request.FancyApi;
import app.data.UserParser;
import app.feed2.FeedLoader;

import androidx.fragment.app.FragmentActivity;

public class SellerLookupCallback implements FancyApi.ApiListener {
    public final ProductFeedFragment fragment;

    public SellerLookupCallback(ProductFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(FancyApi.ResponseMap data) {
        FragmentActivity activity = fragment.getActivity();
        // The result may arrive after the fragment has detached, and it is dropped in that case.
        if (!fragment.isAdded() || activity == null) return;
        if (UserParser.isSeller(data)) {
            fragment.getSupportActionBar().setTitle("");
            fragment.feedType = FeedLoader.FeedType.SELLER;
            fragment.feedId = UserParser.getUserId(data);
            // Clearing category keeps a category parameter out of the seller feed that loadFeed
            // builds.
            fragment.category = null;
            fragment.loadFeed();
        } else {
            ProductFeedFragment.finishWithMessage(fragment, activity, null);
        }
    }

    @Override
    public void onError(String errorMsg) {
        final FragmentActivity activity = fragment.getActivity();
        if (!fragment.isAdded() || activity == null) return;
        ProductFeedFragment.finishWithMessage(fragment, activity, errorMsg);
    }

    @Override
    public void onCancel() {
    }
}
