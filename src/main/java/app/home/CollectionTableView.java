/*
 * Shows one list as a table row: a title, up to five thumbnails taken from the list's things, and
 * a follow button. For a collection, that button opens the list; for any other list, it follows or
 * unfollows it. setItem records the list's user id and id in listId and listType and then calls
 * accept, and accept acts only on a map carrying that same pair. A follow tap sends a FollowList
 * request whose FollowListener is given this view. setFollowButtonVisible decides whether
 * setRoundedCorner rounds the bottom of the follow button or of the image container.
 */
package app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyFollowButton;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyLinearLayout;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.feed.TableFeedView;
import com.zallavia.app.widgets.styled.StyledProperty;

import app.api.request.FancyApi.FollowList;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.api.request.ImageLoader;
import app.data.FollowListener;
import app.data.ObjectJsonParser;
import app.data.StoreItemHelper;
import app.feed.FeedHost;
import app.feed2.FlagUpdater;
import app.feed2.ItemCallback;
import app.ui.util.ImageViewLoader;

import java.util.ArrayList;

public class CollectionTableView extends TableFeedView implements ItemCallback {

    /**
     * User id of the bound list, set in setItem; accept compares it with the incoming map.
     */
    public int listId = 0;
    /**
     * Id of the bound list from ObjectJsonParser.getId; paired with listId to identify the item in
     * accept.
     */
    public int listType = 0;
    public FancyTextView titleText;
    public FancyLinearLayout imageContainer;
    public ArrayList<FancyImageView> imageViews;
    public View followDivider;
    public FancyFollowButton followButton;
    /**
     * Holds the last value passed to setFollowButtonVisible. setRoundedCorner reads it, so
     * visibility must be set before corners are styled.
     */
    public boolean followButtonVisible;

    /**
     * Queues the image_url of every entry in things, not only the five that setItem shows. A map
     * without things is skipped.
     */
    public static void preloadThumbnails(ResponseMap flist) {
        ResultList things = (ResultList) flist.get("things");
        if (things == null) {
            return;
        }
        for (int i = 0; i < things.size(); i++) {
            ImageLoader.queueDownload((String) things.get(i).get("image_url"));
        }
    }

    public CollectionTableView(Context context, LayoutInflater inflater) {
        super(context, null, inflater, R.layout.listitem_feed_collection);
        // -1 is opaque white as an ARGB int; setOnClickListener goes back to this color when the
        // listener is cleared.
        getContentView().setBackgroundColor(-1);
        titleText = (FancyTextView) findViewById(R.id.flist_collection_title);
        imageContainer = (FancyLinearLayout) findViewById(R.id.flist_collection_image_container);
        // The order of these five ids defines slot index i, which setItem fills from the list's
        // i-th thing.
        imageViews = new ArrayList<>(5);
        imageViews.add((FancyImageView) findViewById(R.id.flist_collection_image0));
        imageViews.add((FancyImageView) findViewById(R.id.flist_collection_image1));
        imageViews.add((FancyImageView) findViewById(R.id.flist_collection_image2));
        imageViews.add((FancyImageView) findViewById(R.id.flist_collection_image3));
        imageViews.add((FancyImageView) findViewById(R.id.flist_collection_image4));
        followDivider = findViewById(R.id.flist_collection_follow_btn_divider);
        followButton = (FancyFollowButton) findViewById(R.id.flist_collection_follow_btn);
    }

    public void setFollowButtonVisible(boolean visible) {
        followButtonVisible = visible;
        // 0 and 8 are View.VISIBLE and View.GONE, so the divider and the button always share one
        // visibility.
        followDivider.setVisibility(visible ? 0 : 8);
        followButton.setVisibility(!visible ? 8 : 0);
    }

    @Override
    public void setRoundedCorner(int radius) {
        // The top corners are rounded on the first thumbnail only.
        StyledProperty imageContainerStyle = new StyledProperty();
        StyledProperty.BorderProperty border = imageContainerStyle.border;
        border.cornerRadiusTopLeft = radius;
        border.cornerRadiusTopRight = radius;
        imageViews.get(0).setStyle(imageContainerStyle);
        // With the button shown, the button gets the rounded bottom corners and the container gets
        // a fresh style. Otherwise the button gets a fresh style and the container's bottom
        // corners are rounded.
        if (followButtonVisible) {
            StyledProperty followButtonStyle = new StyledProperty();
            StyledProperty.BorderProperty followBorder = followButtonStyle.border;
            followBorder.cornerRadiusBottomLeft = radius;
            followBorder.cornerRadiusBottomRight = radius;
            followButton.setStyle(followButtonStyle);
            new StyledProperty().applyStyle(imageContainer);
        } else {
            StyledProperty followButtonStyle2 = new StyledProperty();
            followButton.setStyle(followButtonStyle2);
            StyledProperty imageContainerStyle2 = new StyledProperty();
            StyledProperty.BorderProperty containerBorder = imageContainerStyle2.border;
            containerBorder.cornerRadiusBottomLeft = radius;
            containerBorder.cornerRadiusBottomRight = radius;
            imageContainerStyle2.applyStyle(imageContainer);
        }
    }

    @Override
    public void reloadImages(ImageViewLoader bitmapCache) {
        // Image views with no URL are skipped.
        for (FancyImageView imageView : imageViews) {
            String url = imageView.getImageUrl();
            if (url != null) {
                bitmapCache.loadImage(imageView, url);
            }
        }
    }

    @Override
    public void resetImages(ImageViewLoader bitmapCache) {
        // Recycles all five views, including slots setItem made invisible.
        for (FancyImageView imageView : imageViews) {
            bitmapCache.recycle(imageView);
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        getContentView().setOnClickListener(listener);
        // A clickable row uses the card background drawable; clearing the listener restores plain
        // white.
        if (listener != null) {
            getContentView().setBackgroundResource(R.drawable.light_card_bg);
        } else {
            getContentView().setBackgroundColor(-1);
        }
    }

    @Override
    public void accept(final ResponseMap item) {
        // Returns unless the map's user id and id both equal the bound list's, so maps for other
        // lists are ignored.
        if (listId != ObjectJsonParser.getUserId(item) || listType != ObjectJsonParser.getId(item)) {
            return;
        }
        // The code uses button state 10 when following is true and 9 otherwise.
        final boolean wasFollowing = item == null ? false : item.getBoolean("following");
        if (wasFollowing) {
            followButton.setButtonState(10, true);
        } else {
            followButton.setButtonState(9, true);
        }

        // The captured wasFollowing fixes the direction of the request. A tap on a list shown as
        // following sends follow=false, so accept must run again with a fresh map before a tap can
        // go the other way.
        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copy local vars to final, handle button state
                final CollectionTableView parent = CollectionTableView.this;
                final ResponseMap fList = item;
                final boolean follow = !wasFollowing;
                parent.followButton.setEnabled(false);

                // Begin action
                new FollowList(parent.getContext(),
                        ObjectJsonParser.getUserId(fList),
                        ObjectJsonParser.getId(fList), follow)
                .start(new FollowListener(fList, parent));
            }
        });
    }

    @Override
    public void setItem(final FeedHost parent, final ResponseMap flist, ImageViewLoader bitmapCache) {
        // Stored before accept is called at the end, so accept recognises flist as the bound item.
        listId = ObjectJsonParser.getUserId(flist);
        listType = ObjectJsonParser.getId(flist);
        // Runs the shared fancyd updater on flist before accept reads its following value.
        FlagUpdater.fancydUpdater.update(flist);
        final OnClickListener openListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                openCollection(CollectionTableView.this, parent, flist);
            }
        };
        titleText.setText((String) flist.get("title"));
        int thingCount = ObjectJsonParser.getThingCount(flist);
        int i = 0;
        // Fills slots up to min(thingCount, 5). Example: with 3 things, slots 0–2 get images and
        // slots 3–4 are left for the loop below.
        while (i < thingCount && i < imageViews.size()) {
            ResponseMap thing = ObjectJsonParser.getThingAt(flist, i);
            FancyImageView thumb = imageViews.get(i);
            thumb.setVisibility(View.VISIBLE);
            loadImage(thumb, StoreItemHelper.getImageUrl(thing), 0, bitmapCache);
            thumb.setOnClickListener(openListener);
            i++;
        }
        // Unused slots become INVISIBLE, keeping their space, and their bitmaps are recycled, so a
        // reused row shows no thumbnail from an earlier item.
        while (i < imageViews.size()) {
            FancyImageView thumb = imageViews.get(i);
            thumb.setVisibility(View.INVISIBLE);
            bitmapCache.recycle(thumb);
            i++;
        }
        Boolean isCollection = flist.getBoolean("is_collection");
        // Collections reuse the follow button as an open button and return before accept, so no
        // follow state or follow listener is set for them.
        if (isCollection) {
            followButton.setText(R.string.alm_btn_collection_open_list);
            followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCollection(CollectionTableView.this, parent, flist);
                }
            });
            return;
        }
        accept(flist);
    }

    /**
     * Follows the same rules as CollectionCardView.openCollection: nothing happens for a null map
     * or zero num_collection, and is_collection chooses between the two list intents.
     */
    public static void openCollection(CollectionTableView table, FeedHost fh, ResponseMap flist) {
        if (flist == null || flist.getInt("num_collection") == 0) {
            return;
        }
        int listType = flist.getInt("id");
        Boolean isCollection = flist.getBoolean("is_collection");
        if (isCollection) {
            fh.startActivity(a.g.a.b.d.l.u.NavigationHelper.newListIntent(fh.getActivity(), ObjectJsonParser.getUserId(flist), listType, true));
        } else {
            fh.startActivity(a.g.a.b.d.l.u.NavigationHelper.newListIntent(fh.getActivity(), 3462155, listType, (String) null));
        }
    }
}
