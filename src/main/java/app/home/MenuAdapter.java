/*
 * Shows a fixed four-row menu in which each row takes its icon and label from the same index of
 * two parallel arrays, and opens a different screen when a row is tapped. Every row uses this one
 * adapter as its click listener. The label value bound to a row is also stored as that row's tag.
 * onClick switches on the tag to open a web page, a wrapped feed fragment, the orders fragment or
 * the intent from ActivityParser.newIntent.
 */
package app.home;

import app.account.orders.OrdersFragment;
import app.feed.filter.ThingFeedFragment;
import app.feed2.FeedLoader;
import app.parser.ActivityParser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;

import unnamed.ViewUtils;

public final class MenuAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Entries pair by index, and the row count comes from menuLabels, so menuIcons must be at
     * least as long.
     */
    public static final int[] menuIcons = {2131231258, 2131231256, 2131231251, 2131231257};
    public static final int[] menuLabels = {2131755953, 2131755810, 2131755644, 2131755952};

    @Override
    public int getItemCount() {
        return menuLabels.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuHolder h = (MenuHolder) holder;
        h.label.setText(menuLabels[position]);
        h.icon.setImageResource(menuIcons[position]);
        View itemView = h.itemView;
        // The boxed label value is the only link between a row and its action in onClick, so
        // changing a label also changes which case it reaches.
        itemView.setTag(Integer.valueOf(menuLabels[position]));
    }

    @Override
    public void onClick(View v) {
        Object tag;
        if (v != null) {
            tag = v.getTag();
        } else {
            tag = null;
        }
        // A null view or a tag that is not an Integer ends the click with no action, and an
        // Integer that matches no case falls through the switch with no action.
        if (!(tag instanceof Integer)) {
            return;
        }
        Context context;
        switch ((Integer) tag) {
            case 2131755952:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://marketplace.example/about/merchants"));
                context = v.getContext();
                context.startActivity(intent);
                break;
            case 2131755644:
                // These arguments set up ThingFeedFragment inside FancyWrapperActivity as a
                // new-products feed titled "Added".
                Bundle args = new Bundle();
                args.putInt("feedtype", FeedLoader.FeedType.NEW_PRODUCTS.code);
                args.putInt("feedstyle", 4);
                args.putInt("background_color", 1);
                args.putString("title", "Added");

                intent = FancyWrapperActivity.newIntent(v.getContext(), ThingFeedFragment.class);
                intent.putExtras(args);
                v.getContext().startActivity(intent);
                break;
            case 2131755810:
                context = v.getContext();
                context.startActivity(FancyWrapperActivity.newIntent(context, OrdersFragment.class));
                break;
            case 2131755953:
                context = v.getContext();
                context.startActivity(ActivityParser.newIntent(context));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One listener serves every row, and the tag set in onBindViewHolder tells the rows apart.
        View view = ViewUtils.inflate(parent, 2131493144, false);
        view.setOnClickListener(this);
        return new MenuHolder(view);
    }

    public static final class MenuHolder extends RecyclerView.ViewHolder {
        public final FancyImageView icon;
        public final FancyTextView label;

        public MenuHolder(View view) {
            super(view);
            this.label = (FancyTextView) view.findViewById(androidx.core.R.id.title);
            this.icon = (FancyImageView) view.findViewById(androidx.core.R.id.icon);
        }
    }
}
