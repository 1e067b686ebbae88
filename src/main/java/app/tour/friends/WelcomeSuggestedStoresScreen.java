/*
 * A tour step that lists suggested sellers and gathers the user's follow choices without sending
 * them right away. Row taps arrive through `FollowingSetUpdater` and bulk changes through
 * `setAllFollowing`; both fill four id sets, split by store or user and by follow or unfollow.
 * `stop()` then sends one request per collected id and empties the sets. `showContent` attaches an
 * adapter only when `sellers` already holds rows.
 */
package app.tour.friends;

import app.api.request.Api;
import app.api.request.FancyApi;
import app.data.StoreItemHelper;
import app.data.UserParser;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavia.app.R;
import com.zallavia.app.activities.entrance.FancyTourActivity;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class WelcomeSuggestedStoresScreen implements FancyTourActivity.TourStep {

    public RecyclerView recyclerView;
    public View storesSpinner;

    /**
     * Rows are shared by reference with the adapter, so flag changes made here show up on rebind.
     */
    public Api.ResultList sellers = new Api.ResultList();
    /**
     * Insertion-ordered, so requests in `stop()` go out in the order the choices were made; each
     * id sits in at most one set of its followed/unfollowed pair.
     */
    public Set<Integer> followedStoreIds = new LinkedHashSet<>();
    public Set<Integer> unfollowedStoreIds = new LinkedHashSet<>();

    public Set<Integer> followedUserIds = new LinkedHashSet<>();
    public Set<Integer> unfollowedUserIds = new LinkedHashSet<>();

    public WelcomeSuggestedStoresScreen() {
    }

    @Override
    public void showContent(FancyTourActivity activity, FrameLayout screen, TextView title, TextView description) {
        if (activity == null) {
            Intrinsics.checkNotNullParameter(null, "activity");
            throw null;
        }
        if (screen == null) {
            Intrinsics.checkNotNullParameter(null, "screen");
            throw null;
        }
        if (title == null) {
            Intrinsics.checkNotNullParameter(null, "title");
            throw null;
        }
        if (description == null) {
            Intrinsics.checkNotNullParameter(null, "description");
            throw null;
        }
        // suggested stores layout
        View storesView = activity.getLayoutInflater().inflate(2131493190, null);
        this.recyclerView = (RecyclerView) storesView.findViewById(R.id.suggested_stores_recycler_view);
        if (this.recyclerView != null) {
            // Orientation 1 is vertical.
            this.recyclerView.setLayoutManager(new LinearLayoutManager(activity, 1, false));
        }
        this.storesSpinner = storesView.findViewById(R.id.stores_spinner);
        // Sellers already loaded (the answer came before this step showed, or the step shows again) fill the new list.
        if (this.recyclerView != null && !sellers.isEmpty()) {
            this.recyclerView.setAdapter(new WelcomeSellerAdapter(sellers, new FollowingSetUpdater(this)));
            this.storesSpinner.setVisibility(View.GONE);
        }
        title.setText(R.string.str_suggested_stores);
        description.setText(R.string.str_follow_suggested_stores);
        // -1 for width and height means `MATCH_PARENT`.
        screen.addView(storesView, -1, -1);
    }

    /**
     * Sets every row's flag and records its id on the chosen side, then clears the opposite sets.
     * For example, with `following` true, a store 3 previously unfollowed ends up in
     * `followedStoreIds` with `unfollowedStoreIds` empty. The adapter is then told to rebind, so
     * the buttons reflect the new flags.
     */
    public final void setAllFollowing(boolean following) {
        for (Api.ResponseMap seller : sellers) {
            String sellerType = (String) seller.get("type");
            boolean isStore = Intrinsics.areEqual(sellerType, "store");
            if (isStore) {
                StoreItemHelper.setFollowStore(seller, following);
            } else {
                UserParser.setFollowing(seller, following);
            }
            if (following) {
                if (isStore) {
                    followedStoreIds.add(StoreItemHelper.getUserId(seller));
                } else {
                    followedUserIds.add(UserParser.getUserId(seller));
                }
            } else if (isStore) {
                unfollowedStoreIds.add(StoreItemHelper.getUserId(seller));
            } else {
                unfollowedUserIds.add(UserParser.getUserId(seller));
            }
        }
        if (following) {
            unfollowedStoreIds.clear();
            unfollowedUserIds.clear();
        } else {
            followedUserIds.clear();
            followedStoreIds.clear();
        }
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clearScreen(FrameLayout screen) {
        if (screen == null) {
            Intrinsics.checkNotNullParameter(null, "screen");
            throw null;
        }
        screen.removeAllViews();
    }

    @Override
    public void start() {
    }

    /** Leaving the step sends the follow choices gathered since it last did. */
    @Override
    public void stop() {
        // If the step was never shown, the sets are left untouched.
        if (recyclerView == null) return;
        Context context = recyclerView.getContext();
        // One request per id; the sets are cleared afterwards so a later `stop()` does not send
        // the same choices twice.
        for (int id : followedStoreIds) new FancyApi.FollowSeller(context, id, true).start(null);
        for (int id : unfollowedStoreIds) new FancyApi.FollowSeller(context, id, false).start(null);
        for (int id : followedUserIds) new FancyApi.FollowUser(context, id, true).start(null);
        for (int id : unfollowedUserIds) new FancyApi.FollowUser(context, id, false).start(null);
        followedStoreIds.clear();
        unfollowedStoreIds.clear();
        followedUserIds.clear();
        unfollowedUserIds.clear();
    }

}
