/*
 * Renders an activity feed card: a header with the actor's picture and a formatted title, above a
 * horizontal strip of up to 30 profile cards built from the activity's target list. setItem binds
 * the header. It also sets a panel click that opens a user feed screen with the serialized
 * activity. It refreshes the nested CardListAdapter only when the target list changed, an updater
 * returned true, or images were paused. resetImages and reloadImages flip the adapter's
 * imagesPaused flag, and that flag makes getView either release or rebind each visible card. Card
 * actions come back through onAction, which opens profiles or starts follow toggles.
 */
package app.activity.feed;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.api.request.ImageLoader;
import app.data.UserParser;
import app.feed.FeedHost;
import app.feed2.FlagUpdater;
import app.ui.util.ClickableColorSpan;
import app.ui.util.ImageViewLoader;
import app.ui.util.ViewUtils;
import app.parser.ActivityParser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.HorizontalListView;
import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.FeedCardWrapperView;
import com.zallavia.app.widgets.feed.FeedView;

public class ActivityListFeedView extends FeedCardBaseView {

    public FancyImageView titleImage;
    public FancyTextView titleText;
    public HorizontalListView cardList;
    
    public CardListAdapter cardAdapter;
    /**
     * Tapping anywhere on this panel opens the activity's user feed. Its listener is replaced on
     * each setItem so that it captures the item currently bound.
     */
    public final RelativeLayout panel;

    public ActivityListFeedView(Activity activity, int feedType, LayoutInflater inflater) {
        // The views below are looked up in getContentView(), so they can only be found after the
        // base constructor has run.
        super(activity, feedType, inflater, 2131492898);
        View v = getContentView();
        
        titleImage = (FancyImageView) v.findViewById(R.id.activity_feed_title_image);
        
        titleText = (FancyTextView) v.findViewById(R.id.activity_feed_title_text);
        // Lets the clickable spans that setItem inserts into the title respond to taps.
        titleText.setMovementMethod(new ClickableColorSpan.SpanLinkMovementMethod());
        
        cardList = (HorizontalListView) v.findViewById(R.id.activity_feed_card_listview);
        // One adapter lives as long as this view and serves every bound activity. setItem swaps
        // its items rather than creating a new adapter.
        cardAdapter = new CardListAdapter(activity, inflater);
        cardList.setAdapter(cardAdapter);
        
        panel = (RelativeLayout) v.findViewById(R.id.activity_panel); 
    }

    /**
     * Queues the actor's picture, then prefetches images for each target item. Unlike getCount, it
     * walks the whole target list, not only the first 30.
     */
    public static void preloadActivityImages(ResponseMap activity) {
        ImageLoader.queueDownload(UserParser.getImageUrlOrOriginal(ActivityParser.getActor(activity)));
        for (ResponseMap item: ActivityParser.getTargetList(activity)) {
            app.feed.ProfileFeedView.prefetchImages(item);
        }
    }
    
    @Override
    public void reloadImages(ImageViewLoader imageLoader) {
        imageLoader.load(titleImage);
        
        CardListAdapter adapter = cardAdapter;
        if (adapter != null) {
            // Clearing imagesPaused and notifying makes getView call setItem again on the visible
            // cards, so their images come back. An adapter that is not paused is left untouched.
            if (adapter.imagesPaused) {
                adapter.imagesPaused = false;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void resetImages(ImageViewLoader imageLoader) {
        imageLoader.recycle(titleImage);
        
        CardListAdapter adapter = cardAdapter;
        if (adapter != null) {
            // Setting imagesPaused and notifying makes getView call resetImages on each visible
            // card instead of binding it. The guard keeps a repeated reset from notifying and
            // collecting twice.
            if (!adapter.imagesPaused) {
                adapter.imagesPaused = true;
                adapter.notifyDataSetChanged();
                // Asks the runtime to run garbage collection right after the cards were told to
                // recycle their images.
                System.gc();
            }
        }
    }

    @Override
    public void setItem(final FeedHost host, final ResponseMap item, ImageViewLoader imageLoader) {
        final Resources res = getResources();
        final ResponseMap actor = ActivityParser.getActor(item);
        
        // One listener is shared by the title picture and the actor names in the title, so both
        // open the same actor profile.
        View.OnClickListener onTitleClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                ActivityParser.openProfile(host.getActivity(), actor, titleImage);
            }
        };
        
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = host.getActivity();
                Intent intent = FancyWrapperActivity.newIntent(activity, UserFeedFragment.class);
                // The whole activity map is serialized into the extra named activities, which the
                // opened fragment receives.
                intent.putExtra("activities", item.toBytes());
                activity.startActivity(intent);
            }
        });
        
        imageLoader.loadImage(titleImage, UserParser.getImageUrlOrOriginal(actor));
        titleImage.setOnClickListener(onTitleClickListener);
        // Also queues the actor picture under the original-first URL, next to the image-URL-first
        // one loaded just above.
        ImageLoader.queueDownload(UserParser.getOriginalOrImageUrl(actor));
        
        final int type = ActivityParser.getType(item);
        String titleFormat = null;
        // Only type 4 has a title format here. Any other type leaves titleFormat null, and the
        // title text is cleared rather than left over from an earlier bind.
        switch (type) {
        case 4:
            titleFormat = res.getString(2131755103);
            break;
        }
        if (titleFormat == null) {
            titleText.setText(null);
        } else {
            // Placeholder 1 gets the actor names, made clickable through onTitleClickListener.
            // Placeholder 2 gets the target names with no listener. The second call's return value
            // is not kept, and title is what gets shown.
            SpannableStringBuilder title = ViewUtils.replaceNumberedPlaceholder(
                    titleFormat, 1, 
                    buildItemsText(ActivityParser.getActorItems(item), true, onTitleClickListener));
            ViewUtils.replaceNumberedPlaceholder(
                    title, 2, 
                    buildItemsText(ActivityParser.getTargetItems(item), false, null));
            titleText.setText(title);
        }
        
        CardListAdapter adapter = cardAdapter;
        // Starts true, so the first bind, when the adapter has no items yet, always refreshes the
        // strip and scrolls it.
        boolean listChanged = true;
        ResultList newItems = ActivityParser.getTargetList(item);
        // When items are already stored, an equal target list counts as unchanged so far.
        if (adapter.items != null) {
            listChanged = !adapter.items.equals(newItems);
        }
        if (adapter.items != null) {
            // a changed follow flag also forces the cards to be redrawn
            for (ResponseMap oldItem: newItems) {
                // update sits before the ||, so it still runs for every item after listChanged is
                // already true; with the operands swapped, short-circuiting would skip it.
                // Example: the lists are equal and update returns true for the third item, so
                // listChanged becomes true and the strip is rebound and scrolled back.
                listChanged = FlagUpdater.followingUpdater.update(oldItem) || listChanged;
            }
        }
        // A paused adapter is rebound even when its list is unchanged, because its cards were last
        // left without images. The host and loader are stored here because getView reads them for
        // every card.
        if (listChanged || adapter.imagesPaused) {
            adapter.itemContext = host;
            adapter.imageLoader = imageLoader;
            adapter.items = newItems;
            adapter.imagesPaused = false;
            adapter.notifyDataSetChanged();
        }
        if (listChanged) {
            // Only a real list change scrolls back to the first card. Resuming images keeps the
            // current position.
            cardList.scrollTo(0);
        }
    }
    
    /**
     * Feeds the horizontal strip and receives actions from the cards it creates. The outer view
     * writes its public fields: items, itemContext and imageLoader in setItem, and imagesPaused in
     * setItem, resetImages and reloadImages.
     */
    public class CardListAdapter extends BaseAdapter implements FeedView.OnActionListener {
        public FeedHost itemContext;
        public Activity activity;
        public boolean imagesPaused = false;
        public ImageViewLoader imageLoader;
        public ResultList items;
        public int cardWidth;
        public int cardHeight;
        public LayoutInflater inflater;
        
        public CardListAdapter(Activity activity, LayoutInflater inflater) {
            super();
            this.activity = activity;
            this.inflater = inflater;
            // Card width is read in pixels from a dimension resource, and the height fills the
            // parent strip.
            this.cardWidth = activity.getResources().getDimensionPixelOffset(2131165224);
            this.cardHeight = ViewGroup.LayoutParams.FILL_PARENT;
        }
        
        @Override
        public int getCount() {
            // Caps the strip at 30 cards: 45 targets show 30, and null items show none. Because of
            // that, getView is never reached before setItem has stored the host and loader.
            return items == null ? 0 : Math.min(30, items.size());
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            app.feed.ProfileFeedView feedView;
            // A new row builds its card once, registers this adapter for the card's actions, wraps
            // it to card size and keeps it in a tag holder. A recycled row gets its card back from
            // that tag.
            if (v == null) {
                feedView = new app.feed.ProfileFeedView(activity, 2, this.inflater);
                feedView.setOnActionListener(this);
                v = FeedCardWrapperView.cardView(activity, feedView, cardWidth, cardHeight);
                CardViewHolder cardHolder = new CardViewHolder();
                cardHolder.card = feedView;
                v.setTag(cardHolder);
            } else {
                CardViewHolder cardHolder = (CardViewHolder) v.getTag();
                feedView = cardHolder.card;
            }
            
            ResponseMap item = items.get(position);
            // While paused, the card only releases its images and is not bound to the item at this
            // position.
            if (imagesPaused) {
                feedView.resetImages(imageLoader);
            } else {
                feedView.setItem(itemContext, item, imageLoader);
            }
            feedView.setItemIndex(position);
            return v;
        }

        @Override
        public void onAction(BaseFeedView cardView, int action, float x, float y, Object tag) {
            // The cast holds because only cards built in getView register this adapter as their
            // listener.
            app.feed.ProfileFeedView feedView = (app.feed.ProfileFeedView) cardView;
            // Action 0 opens the profile in the tag map, using the card's user image view. Actions
            // 1 and 2 disable the follow button and call toggleFollow with true or false, passing
            // the card. Any other action is ignored.
            if (action == 0) {
                ResponseMap item = (ResponseMap) tag;
                ImageView userImage = feedView.getUserImageView();
                ActivityParser.openProfile(itemContext.getActivity(), item, userImage);
            } else if (action == 1) {
                ResponseMap user = (ResponseMap) tag;
                feedView.setFollowingButtonEnabled(false);
                UserParser.toggleFollow(activity, user, true, feedView);
            } else if (action == 2) {
                ResponseMap user = (ResponseMap) tag;
                feedView.setFollowingButtonEnabled(false);
                UserParser.toggleFollow(activity, user, false, feedView);
            }
        }
        
        /**
         * Stored as the row view's tag, so a recycled row reaches its card without another lookup.
         */
        public class CardViewHolder {
            public app.feed.ProfileFeedView card;
        }
    }
}
