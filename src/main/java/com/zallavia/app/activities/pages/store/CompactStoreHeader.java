/*
 * Lays out a name label and a follow button in one row, the name taking the spare width. setStore
 * fills both from the store, and setFollowing keeps the following flag and the button's label in
 * step. A press of the button goes to onFollowClicked, which does nothing here, so a subclass
 * supplies the follow action; the label changes only through setFollowing.
 */
package com.zallavia.app.activities.pages.store;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.common.User;

/** A store's name and its follow button, above (or beside) the store's tabs. */
public class CompactStoreHeader extends LinearLayout {
    protected final TextView nameView;
    protected final Button followButton;
    private User store;
    private boolean following;

    public CompactStoreHeader(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        nameView = new TextView(context);
        // Width 0 with weight 1 lets the name fill the room the button leaves.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        followButton = new Button(context);
        addView(followButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press before setStore does nothing.
                if (store != null) {
                    // Passes the flag as it stood before this press; the label stays as it is
                    // until setFollowing is called.
                    onFollowClicked(store.getId(), following);
                }
            }
        });
        // Shows the follow label until a store is set.
        setFollowing(false);
    }

    /** Compact: one line, smaller type. */
    public void setCompactMode(boolean compact) {
        nameView.setTextSize(compact ? 17 : 22);
        setOrientation(compact ? HORIZONTAL : VERTICAL);
        // Vertical mode drops the weight, so the name sits at its natural width on its own line
        // above the button.
        nameView.setLayoutParams(compact
                ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setStore(User store) {
        this.store = store;
        // The store must not be null here, since its name and follow state are read at once.
        nameView.setText(store.getName());
        setFollowing(store.isFollowing());
    }

    public void setFollowing(boolean following) {
        this.following = following;
        followButton.setText(following ? R.string.following_seller_button : R.string.follow_seller_button);
    }

    /** The follow button was pressed; isFollow is whether the user follows the store now. */
    protected void onFollowClicked(int storeId, boolean isFollow) {
    }
}
