/*
 * Shows one collection as a feed card. setItem fills in the title, a tagline with fallbacks and
 * the cover image, and makes both the cover and the whole card open the collection. Child views
 * are found through findCachedView, which stores the results in viewCache so later binds skip the
 * view search. openCollection does nothing for a null map or one with zero num_collection.
 */
package app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.feed.CardFeedView;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.ImageLoader;
import app.data.ObjectJsonParser;
import app.feed.FeedHost;
import app.feed2.ItemCallback;
import app.ui.util.ImageViewLoader;

import java.util.HashMap;

public final class CollectionCardView extends CardFeedView implements ItemCallback {

    /**
     * Maps a boxed view id to the child View found for it; created lazily on the first lookup.
     */
    public HashMap viewCache;

    /**
     * Queues the same cover_image_url key that getMainImageUrl returns, so a feed can start the
     * download before the card is bound.
     */
    public static final void preloadCoverImage(ResponseMap item) {
        ImageLoader.queueDownload((String) item.get("cover_image_url"));
    }

    public CollectionCardView(Context context, LayoutInflater inflater) {
        super(context, 3, inflater, R.layout.listitem_collection);

        // Must follow the super call, because findCachedView searches the children that the
        // superclass inflated.
        setMainImageView((FancyImageView) findCachedView(R.id.collection_image));
    }

    @Override
    public String getMainImageUrl(ResponseMap flist) {
        if (flist != null) {
            return (String) flist.get("cover_image_url");
        }
        return null;
    }

    @Override
    public void setItem(final FeedHost parent, final ResponseMap flist, ImageViewLoader bitmapCache) {
        ObjectJsonParser.getUserId(flist);
        ObjectJsonParser.getId(flist);
        FancyTextView titleView = (FancyTextView) findCachedView(R.id.collection_title_text);
        titleView.setText((String) flist.get((Object) "title"));
        String tagline = (String) flist.get((Object) "tagline");
        // Fallback order is tagline, then description, then a plural string for num_collection,
        // and an empty string counts as missing at each step. Example: tagline "" and description
        // null with num_collection 4 gives the quantity string for 4.
        if (tagline == null || tagline.length() == 0) {
            tagline = (String) flist.get((Object) "description");
            if (tagline == null || tagline.length() == 0) {
                int collectionCount = flist.getInt("num_collection");
                tagline = getResources().getQuantityString(R.plurals.alm_compact_collectionitem_tagline, collectionCount, Integer.valueOf(collectionCount));
            }
        }
        FancyTextView taglineView = (FancyTextView) findCachedView(R.id.collection_tagline_text);
        taglineView.setText(tagline);
        loadMainImage(flist);
        ((FancyImageView) findCachedView(R.id.collection_image)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CollectionCardView.openCollection(CollectionCardView.this, parent, flist);
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CollectionCardView.openCollection(CollectionCardView.this, parent, flist);
            }
        });
    }

    /**
     * An is_collection item opens a list built from the owner's user id and the item id with a
     * true flag. Any other item uses a fixed first argument and a null string.
     */
    public static final void openCollection(CollectionCardView collectionCardView, FeedHost parent, ResponseMap flist) {
        if (flist == null || flist.getInt("num_collection") == 0) {
            return;
        }
        int id = flist.getInt("id");
        Boolean is_collection = flist.getBoolean("is_collection");
        if (is_collection.booleanValue()) {
            parent.startActivity(a.g.a.b.d.l.u.NavigationHelper.newListIntent(parent.getActivity(), ObjectJsonParser.getUserId(flist), id, true));
            return;
        }
        parent.startActivity(a.g.a.b.d.l.u.NavigationHelper.newListIntent(parent.getActivity(), 3462155, id, (String) null));
    }

    // Looks up a child view by id, caching the result
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A stored null counts as a miss, so an id absent from the layout is searched again on
        // every call.
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void accept(ResponseMap item) {
    }
}
