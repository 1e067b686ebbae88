/*
 * Lists navigation entries from a result list, each row showing an image and a title, and opens
 * the entry through BrowseFragment.openItem when tapped. Binding stores the entry both on the
 * holder and as the row's tag, and the shared click listener reads it back from the tag. Every
 * row's title background is built from two drawables that the adapter owns, so all rows share
 * those instances.
 */
package app.home;

import app.api.request.FancyApi;
import app.ui.util.ResizeUrl;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;

import unnamed.ViewUtils;

public final class NavigationAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public static final class ItemHolder extends RecyclerView.ViewHolder {
        public final FancyImageView imageView;
        /**
         * Full pixel width of the system display, read once per holder and used as the requested
         * image width.
         */
        public final int imageWidth;
        public FancyApi.ResponseMap item;
        public final FancyTextView titleView;

        public ItemHolder(View view) {
            super(view);
            this.imageView = (FancyImageView) view.findViewById(R.id.image);
            this.titleView = (FancyTextView) view.findViewById(androidx.core.R.id.title);
            Resources system = Resources.getSystem();
            this.imageWidth = system.getDisplayMetrics().widthPixels;
        }
    }

    public final GradientDrawable gradientBackground;
    public final ColorDrawable highlightDrawable;
    public final FancyApi.ResultList navigation;

    public NavigationAdapter(FancyApi.ResultList resultList) {
        this.navigation = resultList;
        this.gradientBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{273567310, 273567310, 1850625614, 1850625614});
        this.highlightDrawable = new ColorDrawable(-1605480882);
    }

    @Override
    public int getItemCount() {
        return this.navigation.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // Every element must be a ResponseMap, or the cast fails.
        Object value = this.navigation.get(position);
        FancyApi.ResponseMap item = (FancyApi.ResponseMap) value;
        itemHolder.item = item;
        String imageUrl = (String) item.get("image_url");
        if (imageUrl != null) {
            // With a positive width the URL is rewritten through ResizeUrl with "max" set to that
            // width, for example 1080 on a 1080-pixel-wide display; otherwise the raw URL is used.
            if (itemHolder.imageWidth > 0) {
                imageUrl = new ResizeUrl(imageUrl).buildUrl("max", itemHolder.imageWidth);
            }
            FancyImageView fancyImageView = itemHolder.imageView;
            fancyImageView.setImageUrl(imageUrl);
        } else {
            // Without a URL the image is reset, so a recycled holder does not keep the previous
            // entry's picture.
            itemHolder.imageView.reset();
        }
        FancyTextView fancyTextView = itemHolder.titleView;
        fancyTextView.setText(itemHolder.item != null ? (String) itemHolder.item.get("title") : null);
        View view = itemHolder.itemView;
        view.setTag(item);
    }

    @Override
    public void onClick(View view) {
        Object tag;
        // Resolves to null for a null view, a missing tag or a tag of another type, so such clicks
        // do nothing.
        FancyApi.ResponseMap item = (FancyApi.ResponseMap) ((view == null || (tag = view.getTag()) == null) ? null : tag instanceof FancyApi.ResponseMap ? tag : null);
        if (item != null) {
            Context context = view.getContext();
            BrowseFragment.openItem(context, item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewUtils.inflate(parent, 2131493146, false);
        ItemHolder itemHolder = new ItemHolder(view);
        // Pressed and focused states show the highlight colour. The empty state set matches any
        // state, so it is added last as the fallback to the gradient.
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable background = stateListDrawable;
        stateListDrawable.addState(new int[]{16842919}, this.highlightDrawable);
        stateListDrawable.addState(new int[]{16842908}, this.highlightDrawable);
        stateListDrawable.addState(new int[0], this.gradientBackground);
        // On API 21 and later the state list is wrapped in a ripple whose single colour applies to
        // every state; earlier versions use the state list alone.
        if (Build.VERSION.SDK_INT >= 21) {
            background = new RippleDrawable(new ColorStateList(new int[][]{StateSet.WILD_CARD}, new int[]{-1873916338}), background, null);
        }
        itemHolder.titleView.setBackgroundDrawable(background);
        view.setOnClickListener(this);
        return itemHolder;
    }
}
