/*
 * Lists user rows, each with an icon, full name, username and follow/following buttons. Unlike the
 * seller list, a tap here sends the change at once through `UserProfile.toggleFollow` rather than
 * collecting ids for later. The flag is also written into the row map, so rebinding shows the new
 * state.
 */
package app.tour.friends;

import app.api.request.Api;
import app.data.UserParser;
import app.data.UserProfile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;

import kotlin.jvm.internal.Intrinsics;

import unnamed.ViewUtils;

public final class WelcomeUserAdapter extends RecyclerView.Adapter {
    public final Api.ResultList users;

    public WelcomeUserAdapter(Api.ResultList users) {
        super();
        if (users == null) {
            Intrinsics.checkNotNullParameter(null, "users");
            throw null;
        }
        this.users = users;
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            Intrinsics.checkNotNullParameter(null, "parent");
            throw null;
        }
        // user row layout
        return new UserViewHolder(ViewUtils.inflate(parent, 2131493212, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserViewHolder uh = (UserViewHolder) holder;
        if (uh == null) {
            Intrinsics.checkNotNullParameter(null, "holder");
            throw null;
        }
        Object item = this.users.get(position);
        Intrinsics.checkExpressionValueIsNotNull(item, "users[position]");
        Api.ResponseMap user = (Api.ResponseMap) item;
        // Stored on each bind so the click handlers act on the row currently shown by this
        // recycled holder.
        uh.user = user;
        UserProfile us = new UserProfile(user);
        ((LinearLayout) uh.holderView.findViewById(R.id.user_following)).setOnClickListener(clicked -> UserViewHolder.toggleFollow(uh));
        ((LinearLayout) uh.holderView.findViewById(R.id.user_follow)).setOnClickListener(clicked -> UserViewHolder.toggleFollow(uh));
        FancyImageView fancyImageView = (FancyImageView) uh.holderView.findViewById(R.id.user_item_icon);
        Intrinsics.checkExpressionValueIsNotNull(fancyImageView, "view.user_item_icon");
        fancyImageView.setImageUrl((String) us.imageUrl.getValue(us, UserProfile.properties[16]));
        FancyTextView v = (FancyTextView) uh.holderView.findViewById(R.id.fullname_text);
        // The name views are null-checked here, so a layout without them still binds.
        if (v != null) {
            v.setText(us.getFullname());
        }
        v = (FancyTextView) uh.holderView.findViewById(R.id.username_text);
        if (v != null) {
            v.setText(us.getUsername());
        }
        // A null following flag counts as not following.
        uh.setFollowState(Intrinsics.areEqual(us.getFollowing(), Boolean.valueOf(true)));
    }

    public static final class UserViewHolder extends RecyclerView.ViewHolder {
        public Api.ResponseMap user;
        public View holderView;

        public UserViewHolder(View v) {
            super(v);
            if (v == null) {
                Intrinsics.checkNotNullParameter(null, "v");
                throw null;
            }
            this.holderView = v;
        }

        /**
         * Does nothing before the holder is bound. The buttons are flipped first, then the flag is
         * written into the map and the request is started. For example, a row with following false
         * becomes true: Follow is hidden, Following is shown, and `toggleFollow(context, true,
         * null)` is called.
         */
        public static final void toggleFollow(UserViewHolder holder) {
            Api.ResponseMap data = holder.user;
            if (data != null) {
                boolean isFollowing = !UserParser.isFollowing(data);
                holder.setFollowState(isFollowing);
                UserParser.setFollowing(data, isFollowing);
                UserProfile profile = new UserProfile(data);
                Context context = holder.holderView.getContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "view.context");
                profile.toggleFollow(context, isFollowing, null);
            }
        }

        /**
         * Leaves exactly one button visible: Following when true, Follow when false.
         */
        public final void setFollowState(boolean following) {
            if (following) {
                LinearLayout followButton = (LinearLayout) this.holderView.findViewById(R.id.user_follow);
                Intrinsics.checkExpressionValueIsNotNull(followButton, "view.user_follow");
                followButton.setVisibility(View.GONE);
                LinearLayout followingButton = (LinearLayout) this.holderView.findViewById(R.id.user_following);
                Intrinsics.checkExpressionValueIsNotNull(followingButton, "view.user_following");
                followingButton.setVisibility(View.VISIBLE);
            } else {
                LinearLayout followButton = (LinearLayout) this.holderView.findViewById(R.id.user_follow);
                Intrinsics.checkExpressionValueIsNotNull(followButton, "view.user_follow");
                followButton.setVisibility(View.VISIBLE);
                LinearLayout followingButton = (LinearLayout) this.holderView.findViewById(R.id.user_following);
                Intrinsics.checkExpressionValueIsNotNull(followingButton, "view.user_following");
                followingButton.setVisibility(View.GONE);
            }
        }
    }
}
