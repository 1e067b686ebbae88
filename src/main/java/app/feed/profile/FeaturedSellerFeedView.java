/*
 * Feed card for a featured seller. setItem binds a seller response map to the card: cover image,
 * logo or placeholder, brand name, product count and up to four product thumbnails, each with a
 * click handler. Tapping the cover, logo or name opens the seller's profile. Tapping a thumbnail
 * opens that item's screen, with a shared-element image transition on API 21 and above. Every view
 * lookup goes through findViewCached, which remembers views by id so rebinding a recycled card
 * avoids repeated findViewById searches.
 */
package app.feed.profile;

import app.parser.ActivityParser;
import app.api.request.FancyApi.ResponseMap;
import app.data.UserParser;
import app.data.Store;
import app.data.StoreItemHelper;
import app.feed.FeedHost;
import app.feed2.ItemCallback;
import app.feed2.SellerRegistry;
import app.ui.util.ImageViewLoader;


import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.feed.CardFeedView;
import com.zallavia.app.widgets.styled.StyledProperty;

import java.util.HashMap;
import java.util.List;

public final class FeaturedSellerFeedView extends CardFeedView implements ItemCallback {
    /**
     * Rebuilt from the response map on each setItem and read for the product count.
     */
    public Store store;
    public HashMap viewCache;

    /* Click handler shared by the thing images (type 0) and the seller header views (type 1). */
    public final class ItemClickListener implements View.OnClickListener {
        /**
         * The meaning of these fields depends on type. For 0 they are the activity, the thing map
         * and the tapped image view; for 1 they are this card, the feed host and the seller map.
         */
        public final Object first;
        public final Object second;
        public final Object third;
        public final int type;

        public ItemClickListener(int type, Object first, Object second, Object third) {
            this.type = type;
            this.first = first;
            this.second = second;
            this.third = third;
        }

        @Override
        public final void onClick(View view) {
            int i = this.type;
            if (i == 0) {
                Activity activity = (Activity) this.first;
                ResponseMap responseMap = (ResponseMap) this.second;
                Intent intent = ActivityParser.newThingIntent(activity, responseMap, -1, null);
                // Scene transition animations need API 21, so older devices start the activity
                // without one.
                if (Build.VERSION.SDK_INT < 21) {
                    activity.startActivity(intent);
                    return;
                }
                // Including the thing id gives each thumbnail a distinct name. The same string is
                // set on the view and passed to the options.
                String transitionName = "thing_image_transition_" + StoreItemHelper.getThingId(responseMap);
                ImageView imageView = (FancyImageView) this.third;
                imageView.setTransitionName(transitionName);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, (FancyImageView) this.third, transitionName);
                ContextCompat.startActivity(activity, intent, options.toBundle());
            } else if (i == 1) {
                // The activity is taken from the host at click time, and the logo view is passed
                // to openProfile.
                Activity activity = ((FeedHost) this.second).getActivity();
                FancyImageView logoImage = (FancyImageView) ((FeaturedSellerFeedView) this.first).findViewCached(R.id.featured_seller_feed_logo_image);
                ActivityParser.openProfile(activity, (ResponseMap) this.third, logoImage);
                return;
            } else {
                throw null;
            }
        }
    }

    /**
     * Hands the card's layout resource and view type to CardFeedView.
     */
    public FeaturedSellerFeedView(Context context, int viewType, LayoutInflater layoutInflater) {
        super(context, viewType, layoutInflater, R.layout.feed_featured_seller_view);
    }

    @Override
    public void accept(ResponseMap responseMap) {
    }

    @Override
    public void reloadImages(ImageViewLoader imageViewLoader) {
        // Only the cover and logo load through the loader here; thumbnails get their images
        // through setImageUrl in setItem.
        imageViewLoader.load((FancyImageView) findViewCached(R.id.featured_seller_feed_cover_image));
        imageViewLoader.load((FancyImageView) findViewCached(R.id.featured_seller_feed_logo_image));
    }

    @Override
    public void resetImages(ImageViewLoader imageViewLoader) {
        // Releases the same two images that reloadImages loads.
        imageViewLoader.recycle((FancyImageView) findViewCached(R.id.featured_seller_feed_cover_image));
        imageViewLoader.recycle((FancyImageView) findViewCached(R.id.featured_seller_feed_logo_image));
    }

    /**
     * A card can be bound to a different seller each time, so each view is overwritten or reset
     * here. When getNumProducts is null, the products label is cleared.
     */
    @Override
    public void setItem(FeedHost feedHost, ResponseMap responseMap, ImageViewLoader imageViewLoader) {
        Activity activity = feedHost.getActivity();
        this.store = new Store(responseMap);
        StoreItemHelper.getUserId(responseMap);
        // Registers the seller map with SellerRegistry on every bind.
        SellerRegistry.instance.register(responseMap);
        // One handler is shared by the cover, logo and name, so all three open the same profile.
        ItemClickListener clickListener = new ItemClickListener(1, this, feedHost, responseMap);
        imageViewLoader.loadImage((FancyImageView) findViewCached(R.id.featured_seller_feed_cover_image), StoreItemHelper.getCoverImage(responseMap));
        ((FancyImageView) findViewCached(R.id.featured_seller_feed_cover_image)).setOnClickListener(clickListener);
        String logoImage = StoreItemHelper.getLogoImage(responseMap);
        // A blank logo URL first recycles the view, dropping what an earlier binding loaded, and
        // then shows the placeholder drawable.
        if (UserParser.isBlank(logoImage)) {
            imageViewLoader.recycle((FancyImageView) findViewCached(R.id.featured_seller_feed_logo_image));
            ((FancyImageView) findViewCached(R.id.featured_seller_feed_logo_image)).setImageResource(R.drawable.fancy_placeholder_50);
        } else {
            imageViewLoader.loadImage((FancyImageView) findViewCached(R.id.featured_seller_feed_logo_image), logoImage);
        }
        ((FancyImageView) findViewCached(R.id.featured_seller_feed_logo_image)).setOnClickListener(clickListener);
        TextView textView = (FancyTextView) findViewCached(R.id.featured_seller_feed_name);
        textView.setText(StoreItemHelper.getBrandName(responseMap));
        ((FancyTextView) findViewCached(R.id.featured_seller_feed_name)).setOnClickListener(clickListener);
        Store store = this.store;
        if (store != null) {
            Integer num = store.getNum_products();
            // Example: a count of 12 becomes the label 12 PRODUCTS.
            if (num != null) {
                int intValue = num.intValue();
                TextView textView2 = (FancyTextView) findViewCached(R.id.featured_seller_feed_products);
                StringBuilder sb = new StringBuilder();
                sb.append(String.valueOf(intValue));
                sb.append(" PRODUCTS");
                textView2.setText(sb.toString());
            } else {
                ((FancyTextView) findViewCached(R.id.featured_seller_feed_products)).setText("");
            }
        }
        // Slots past thingCount are reset and made INVISIBLE, which keeps their space in the
        // layout, unlike GONE. Example: a thingCount of 2 fills slots 0 and 1 and blanks 2 and 3.
        // A count above 4 still fills only the four slots.
        int thingCount = StoreItemHelper.getThingCount(responseMap);
        List imageViews = kotlin.collections.CollectionsKt.listOf(new FancyImageView[]{(FancyImageView) findViewCached(R.id.featured_seller_feed_image0), (FancyImageView) findViewCached(R.id.featured_seller_feed_image1), (FancyImageView) findViewCached(R.id.featured_seller_feed_image2), (FancyImageView) findViewCached(R.id.featured_seller_feed_image3)});
        int size = imageViews.size();
        for (int index = 0; index < size; index++) {
            FancyImageView imageView = (FancyImageView) imageViews.get(index);
            if (index < thingCount) {
                ResponseMap thing = StoreItemHelper.getThing(responseMap, index);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageUrl(StoreItemHelper.getImageUrl(thing));
                // Each thumbnail gets its own type-0 handler that holds its thing and its view for
                // the transition.
                imageView.setOnClickListener(new ItemClickListener(0, activity, thing, imageView));
            } else {
                imageView.reset();
                imageView.setVisibility(View.INVISIBLE);
            }
        }
        accept(responseMap);
    }

    /**
     * Rounds only the top two corners of the cover image with the given radius.
     */
    @Override
    public void setRoundedCorner(int radius) {
        StyledProperty styledProperty = new StyledProperty();
        StyledProperty.BorderProperty borderProperty = styledProperty.border;
        borderProperty.cornerRadiusTopLeft = radius;
        borderProperty.cornerRadiusTopRight = radius;
        ((FancyImageView) findViewCached(R.id.featured_seller_feed_cover_image)).setStyle(styledProperty);
        StyledProperty.BorderProperty borderProperty2 = new StyledProperty().border;
        borderProperty2.cornerRadiusBottomLeft = radius;
        borderProperty2.cornerRadiusBottomRight = radius;
    }

    /**
     * Looks a view up by id once and keeps it in viewCache, creating the map on first use.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
