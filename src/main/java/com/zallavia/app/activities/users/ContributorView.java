/*
 * A horizontal row built in code: a square picture of 40dp and the contributor's name filling the
 * remaining width. setItem can rebind the row to another contributor. The row is its own click
 * listener, and taps open a profile screen only after setPopupMenuEnabled(true).
 */
package com.zallavia.app.activities.users;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.widgets.FancyImageView;

import app.feed.ProfileFragment;

/** One contributor's row: picture and name; with its menu enabled, a tap opens their profile. */
public class ContributorView extends LinearLayout implements View.OnClickListener {
    private final FancyImageView image;
    private final TextView name;
    private Contributor item;
    private boolean popupMenuEnabled;

    public ContributorView(Context context, Contributor item) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 40dp to pixels, rounding to nearest: at density 2.0, 40*2+0.5 = 80.5 truncates
        // to 80; at 1.5, 60.5 truncates to 60.
        int size = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
        image = new FancyImageView(context);
        addView(image, new LayoutParams(size, size));
        name = new TextView(context);
        // Leaves a quarter of the picture's size as the gap before the name, e.g. 20px when size
        // is 80.
        name.setPadding(size / 4, 0, 0, 0);
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setOnClickListener(this);
        setItem(item);
    }

    public void setItem(Contributor item) {
        this.item = item;
        name.setText(item.fullname != null ? item.fullname : item.username);
        image.setImageUrl(item.imageUrl);
    }

    public void setPopupMenuEnabled(boolean enabled) {
        popupMenuEnabled = enabled;
    }

    @Override
    public void onClick(View view) {
        if (!popupMenuEnabled) return;
        getContext().startActivity(FancyWrapperActivity.newIntent(getContext(), ProfileFragment.class)
                .putExtra("user_id", item.id).putExtra("username", item.username));
    }
}
