/*
 * Binds the suggested sellers, stores or users, into rows, each with a logo, a name, an optional
 * tagline, follow/following buttons and a horizontal strip of the seller's things. A tap on either
 * button flips the follow flag inside the row's own map, swaps the visible button and reports
 * (row, newState) to the callback given at construction. Because the flag is written back into the
 * shared row, a later rebind, or the screen's `notifyDataSetChanged`, shows the same state.
 */
package app.tour.friends;

import app.api.request.Api;
import app.data.StoreItemHelper;
import app.data.UserParser;
import app.data.Store;
import app.data.UserProfile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import unnamed.ViewUtils;

public final class WelcomeSellerAdapter extends RecyclerView.Adapter {
    /**
     * Row maps shared with the screen; `toggleFollow` and the screen's `setAllFollowing` mutate
     * them in place.
     */
    public final Api.ResultList sellers;
    /**
     * Handed to every holder; the screen passes a `FollowingSetUpdater` here.
     */
    public final Function2<Api.ResponseMap, Boolean, Unit> updateFollowingSet;

    public WelcomeSellerAdapter(Api.ResultList sellers, Function2<? super Api.ResponseMap, ? super Boolean, Unit> updateFollowingSet) {
        super();
        if (sellers == null) {
            Intrinsics.checkNotNullParameter(null, "sellers");
            throw null;
        }
        if (updateFollowingSet == null) {
            Intrinsics.checkNotNullParameter(null, "updateFollowingSet");
            throw null;
        }
        this.sellers = sellers;
        this.updateFollowingSet = (Function2<Api.ResponseMap, Boolean, Unit>) updateFollowingSet;
    }

    @Override
    public int getItemCount() {
        return this.sellers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Reused as the check label for each tagline lookup below.
        String str = "view.welcome_store_tagline";
        SellerViewHolder holder = (SellerViewHolder) viewHolder;
        if (holder == null) {
            Intrinsics.checkNotNullParameter(null, "holder");
            throw null;
        }
        Object item = this.sellers.get(position);
        Intrinsics.checkExpressionValueIsNotNull(item, "sellers[position]");
        Api.ResponseMap row = (Api.ResponseMap) item;
        // Holders are recycled, so the current row is stored on every bind; the click handlers
        // read it at tap time.
        holder.seller = row;
        if (Intrinsics.areEqual((String) row.get("type"), "store")) {
            Store store = new Store(row);
            ((FancyImageView) holder.holderView.findViewById(R.id.welcome_store_logo_image)).setCornerRadius(15);
            FancyImageView fancyImageView = (FancyImageView) holder.holderView.findViewById(R.id.welcome_store_logo_image);
            Intrinsics.checkExpressionValueIsNotNull(fancyImageView, "view.welcome_store_logo_image");
            fancyImageView.setImageUrl(store.getLogo_image());
            TextView textView = (FancyTextView) holder.holderView.findViewById(R.id.welcome_store_name);
            Intrinsics.checkExpressionValueIsNotNull(textView, "view.welcome_store_name");
            textView.setText(store.getBrand_name());
            FancyTextView fancyTextView = (FancyTextView) holder.holderView.findViewById(R.id.welcome_store_tagline);
            Intrinsics.checkExpressionValueIsNotNull(fancyTextView, str);
            fancyTextView.setText(store.getTagline());
            fancyTextView = (FancyTextView) holder.holderView.findViewById(R.id.welcome_store_tagline);
            Intrinsics.checkExpressionValueIsNotNull(fancyTextView, str);
            fancyTextView.setVisibility(View.VISIBLE);
            // A null or missing follow flag counts as not followed.
            holder.setFollowState(Intrinsics.areEqual(store.getFollow_store(), Boolean.valueOf(true)));
        } else {
            UserProfile us = new UserProfile(row);
            ((FancyImageView) holder.holderView.findViewById(R.id.welcome_store_logo_image)).setCornerRadius(70);
            FancyImageView nameview = (FancyImageView) holder.holderView.findViewById(R.id.welcome_store_logo_image);
            Intrinsics.checkExpressionValueIsNotNull(nameview, "view.welcome_store_logo_image");
            nameview.setImageUrl(us.getDisplayImageUrl());
            FancyTextView fancyTextView2 = (FancyTextView) holder.holderView.findViewById(R.id.welcome_store_name);
            Intrinsics.checkExpressionValueIsNotNull(fancyTextView2, "view.welcome_store_name");
            fancyTextView2.setText(us.getFullname());
            fancyTextView2 = (FancyTextView) holder.holderView.findViewById(R.id.welcome_store_tagline);
            Intrinsics.checkExpressionValueIsNotNull(fancyTextView2, str);
            // Users have no tagline, so it is emptied as well as hidden.
            fancyTextView2.setText("");
            fancyTextView2 = (FancyTextView) holder.holderView.findViewById(R.id.welcome_store_tagline);
            Intrinsics.checkExpressionValueIsNotNull(fancyTextView2, str);
            fancyTextView2.setVisibility(View.GONE);
            holder.setFollowState(Intrinsics.areEqual(us.getFollowing(), Boolean.valueOf(true)));
        }
        str = "things";
        // Rows without a "things" list get no strip adapter; see the else branch below.
        Api.ResultList results = row.getList(str);
        if (results != null) {
            String thingsViewLabel = "view.welcome_things_recycler_view";
            RecyclerView thingsrv = (RecyclerView) holder.holderView.findViewById(R.id.welcome_things_recycler_view);
            Intrinsics.checkExpressionValueIsNotNull(thingsrv, thingsViewLabel);
            // The layout manager is created only once per holder view; orientation 0 makes the
            // strip horizontal.
            if (thingsrv.getLayoutManager() == null) {
                RecyclerView recyclerView = (RecyclerView) holder.holderView.findViewById(R.id.welcome_things_recycler_view);
                Intrinsics.checkExpressionValueIsNotNull(recyclerView, thingsViewLabel);
                recyclerView.setLayoutManager(new LinearLayoutManager(holder.holderView.getContext(), 0, false));
            }
            RecyclerView thingsStrip = (RecyclerView) holder.holderView.findViewById(R.id.welcome_things_recycler_view);
            Intrinsics.checkExpressionValueIsNotNull(thingsStrip, thingsViewLabel);
            // A fresh adapter is set on each bind, so the strip always shows the current row's
            // things.
            thingsStrip.setAdapter(new WelcomeThingAdapter(results));
        } else {
            ((RecyclerView) holder.holderView.findViewById(R.id.welcome_things_recycler_view)).setAdapter(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            Intrinsics.checkNotNullParameter(null, "parent");
            throw null;
        }
        // seller row layout
        return new SellerViewHolder(ViewUtils.inflate(parent, 2131493225, false), this.updateFollowingSet);
    }

    /**
     * Holds one seller row's root view and its current row map; the click listeners are wired once
     * here and reused across binds.
     */
    public static final class SellerViewHolder extends RecyclerView.ViewHolder {
        public Api.ResponseMap seller;
        public final Function2<Api.ResponseMap, Boolean, Unit> updateFollowing;
        public View holderView;

        public SellerViewHolder(View v, Function2<? super Api.ResponseMap, ? super Boolean, Unit> updateFollowingSet) {
            super(v);
            if (v == null) {
                Intrinsics.checkNotNullParameter(null, "v");
                throw null;
            }
            if (updateFollowingSet == null) {
                Intrinsics.checkNotNullParameter(null, "updateFollowingSet");
                throw null;
            }
            this.updateFollowing = (Function2<Api.ResponseMap, Boolean, Unit>) updateFollowingSet;
            this.holderView = v;
            ((LinearLayout) v.findViewById(R.id.welcome_store_action_follow)).setOnClickListener(clicked -> toggleFollow(this));
            ((LinearLayout) this.holderView.findViewById(R.id.welcome_store_action_following)).setOnClickListener(clicked -> toggleFollow(this));
        }

        /**
         * Does nothing until a row has been bound. For a store row whose flag is false: `tostate`
         * becomes true, the map is updated, Follow is hidden and Following shown, then the
         * callback puts the store id into the screen's followed set.
         */
        public static final void toggleFollow(SellerViewHolder holder) {
            Api.ResponseMap data = holder.seller;
            if (data != null) {
                boolean tostate;
                if (Intrinsics.areEqual((String) data.get("type"), "store")) {
                    tostate = !StoreItemHelper.isFollowing(data);
                    StoreItemHelper.setFollowStore(data, tostate);
                } else {
                    tostate = !UserParser.isFollowing(data);
                    UserParser.setFollowing(data, tostate);
                }
                holder.setFollowState(tostate);
                holder.updateFollowing.invoke(data, tostate);
            }
        }

        /**
         * Exactly one of the two buttons is visible afterwards: Following when true, Follow when
         * false.
         */
        public final void setFollowState(boolean following) {
            if (following) {
                LinearLayout followButton = (LinearLayout) this.holderView.findViewById(R.id.welcome_store_action_follow);
                Intrinsics.checkExpressionValueIsNotNull(followButton, "view.welcome_store_action_follow");
                followButton.setVisibility(View.GONE);
                LinearLayout followingButton = (LinearLayout) this.holderView.findViewById(R.id.welcome_store_action_following);
                Intrinsics.checkExpressionValueIsNotNull(followingButton, "view.welcome_store_action_following");
                followingButton.setVisibility(View.VISIBLE);
            } else {
                LinearLayout followButton = (LinearLayout) this.holderView.findViewById(R.id.welcome_store_action_follow);
                Intrinsics.checkExpressionValueIsNotNull(followButton, "view.welcome_store_action_follow");
                followButton.setVisibility(View.VISIBLE);
                LinearLayout followingButton = (LinearLayout) this.holderView.findViewById(R.id.welcome_store_action_following);
                Intrinsics.checkExpressionValueIsNotNull(followingButton, "view.welcome_store_action_following");
                followingButton.setVisibility(View.GONE);
            }
        }
    }
}
