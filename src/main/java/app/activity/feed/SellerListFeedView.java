/*
 * Renders an activity feed card: a header with the actor's picture and a formatted title, above a
 * horizontal strip of up to 30 product cards built from the activity's target list. setItem binds
 * the header. It refreshes the nested SellerCardAdapter only when the target list changed, a
 * status updater returned true, or images were paused. resetImages and reloadImages flip the
 * adapter's imagesPaused flag, and that flag makes getView either release each visible card's
 * images or rebind the card. Card actions come back through onAction, which opens a profile or
 * starts a store follow or unfollow.
 */
package app.activity.feed;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.api.request.ImageLoader;
import app.data.UserParser;
import app.data.StoreItemHelper;
import app.feed.FeedHost;
import app.feed.ProductCardView;
import app.feed2.FlagUpdater;
import app.ui.util.ClickableColorSpan;
import app.ui.util.ImageViewLoader;
import app.ui.util.ViewUtils;
import app.parser.ActivityParser;

import android.app.Activity;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.HorizontalListView;
import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.FeedCardWrapperView;
import com.zallavia.app.widgets.feed.FeedView;

public class SellerListFeedView extends FeedCardBaseView {

    public FancyImageView titleImage;
    public FancyTextView titleText;
    public HorizontalListView cardList;
    
    /**
     * Created once in the constructor and reused for every bound activity. setItem replaces its
     * items.
     */
    public SellerCardAdapter cardAdapter;

    public SellerListFeedView(Activity activity, int feedType, LayoutInflater inflater) {
        super(activity, feedType, inflater, 2131492898);
        View v = getContentView();
        
        titleImage = (FancyImageView) v.findViewById(R.id.activity_feed_title_image);
        
        titleText = (FancyTextView) v.findViewById(R.id.activity_feed_title_text);
        // Lets the clickable actor names that setItem inserts into the title respond to taps.
        titleText.setMovementMethod(new ClickableColorSpan.SpanLinkMovementMethod());
        
        cardList = (HorizontalListView) v.findViewById(R.id.activity_feed_card_listview);
        cardAdapter = new SellerCardAdapter(activity, inflater);
        cardList.setAdapter(cardAdapter);
    }

    /**
     * Queues the actor picture and passes every target item, not only the first 30 shown, to
     * ProductCardView.trackItemView.
     */
    public static void preloadSellerImages(ResponseMap activity) {
        ImageLoader.queueDownload(UserParser.getImageUrlOrOriginal(ActivityParser.getActor(activity)));
        for (ResponseMap item: ActivityParser.getTargetList(activity)) {
            ProductCardView.trackItemView(item);
        }
    }
    
    @Override
    public void reloadImages(ImageViewLoader imageLoader) {
        imageLoader.load(titleImage);
        
        SellerCardAdapter adapter = cardAdapter;
        if (adapter != null) {
            // Clearing the flag and notifying makes getView bind the visible cards with setItem
            // again. An adapter that is not paused is left alone.
            if (adapter.imagesPaused) {
                adapter.imagesPaused = false;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void resetImages(ImageViewLoader imageLoader) {
        imageLoader.recycle(titleImage);
        
        SellerCardAdapter adapter = cardAdapter;
        if (adapter != null) {
            // Because of the guard, only the first of repeated resets notifies the strip and asks
            // for garbage collection. After that, getView recycles each visible card's images
            // instead of binding the card.
            if (!adapter.imagesPaused) {
                adapter.imagesPaused = true;
                adapter.notifyDataSetChanged();
                System.gc();
            }
        }
    }

    @Override
    public void setItem(final FeedHost host, final ResponseMap item, ImageViewLoader imageLoader) {
        final Resources res = getResources();
        final ResponseMap actor = ActivityParser.getActor(item);
        
        // Shared by the title picture and the actor names in the title, so both open the actor's
        // profile.
        View.OnClickListener onTitleClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                ActivityParser.openProfile(host.getActivity(), actor, titleImage);
            }
        };
        
        imageLoader.loadImage(titleImage, UserParser.getImageUrlOrOriginal(actor));
        titleImage.setOnClickListener(onTitleClickListener);
        ImageLoader.queueDownload(UserParser.getOriginalOrImageUrl(actor));
        
        final int type = ActivityParser.getType(item);
        String titleFormat = null;
        // Only type 5 has a format here. Any other type clears the title text.
        switch (type) {
        case 5:
            titleFormat = res.getString(2131755104);
            break;
        }
        if (titleFormat == null) {
            titleText.setText(null);
        } else {
            // Placeholder 1 takes clickable actor names, and placeholder 2 takes target names with
            // no listener. The second call's return value is dropped, and title is what is shown.
            SpannableStringBuilder title = ViewUtils.replaceNumberedPlaceholder(
                    titleFormat, 1, 
                    buildItemsText(ActivityParser.getActorItems(item), true, onTitleClickListener));
            ViewUtils.replaceNumberedPlaceholder(
                    title, 2, 
                    buildItemsText(ActivityParser.getTargetItems(item), false, null));
            titleText.setText(title);
        }
        
        SellerCardAdapter adapter = cardAdapter;
        // Starts true, so the first bind, with no stored items, always refreshes the strip and
        // scrolls it.
        boolean listChanged = true;
        ResultList newItems = ActivityParser.getTargetList(item);
        if (adapter.items != null) {
            listChanged = !adapter.items.equals(newItems);
        }
        if (adapter.items != null) {
            // a changed follow flag also forces the cards to be redrawn
            for (ResponseMap oldItem: newItems) {
                // update is evaluated before the ||, so it runs for every target even after a
                // change was found. Example: with equal lists and update returning true for one
                // item, listChanged becomes true, and the strip is rebound and scrolled to the
                // start.
                listChanged = FlagUpdater.statusUpdater.update(oldItem) || listChanged;
            }
        }
        // A paused adapter is rebound even when nothing changed, which restores its images. The
        // host and loader must be stored here because getView reads them for every card.
        if (listChanged || adapter.imagesPaused) {
            adapter.itemContext = host;
            adapter.imageLoader = imageLoader;
            adapter.items = newItems;
            adapter.imagesPaused = false;
            adapter.notifyDataSetChanged();
        }
        // Scrolls back to the first card only on a real change, not when images resume.
        if (listChanged) {
            cardList.scrollTo(0);
        }
    }
    
    /**
     * Backs the product strip and handles actions from the cards it creates. The outer view writes
     * its public fields: items, host and loader in setItem, and imagesPaused in setItem and the
     * two image methods.
     */
    public class SellerCardAdapter extends BaseAdapter implements FeedView.OnActionListener {
        public FeedHost itemContext;
        public Activity activity;
        public boolean imagesPaused = false;
        public ImageViewLoader imageLoader;
        public ResultList items;
        public int cardWidth;
        public int cardHeight;
        public LayoutInflater inflater;
        
        public SellerCardAdapter(Activity activity, LayoutInflater inflater) {
            super();
            this.activity = activity;
            this.inflater = inflater;
            // Card width is read in pixels from a dimension resource, and the height fills the
            // strip.
            this.cardWidth = activity.getResources().getDimensionPixelOffset(2131165224);
            this.cardHeight = ViewGroup.LayoutParams.FILL_PARENT;
        }
        
        @Override
        public int getCount() {
            // At most 30 cards: 12 targets give 12, 50 give 30, and null items give 0. Because of
            // that, getView never runs before setItem has set the host and loader.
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
            Resources res = activity.getResources();
            ProductCardView cardView;
            // On first use a row builds its card, registers this adapter as the card's listener,
            // wraps it to card size and stores it in a tag holder. A recycled row reads its card
            // back from that tag.
            if (v == null) {
                cardView = new ProductCardView(activity, 2, this.inflater);
                cardView.setOnActionListener(this);
                v = FeedCardWrapperView.cardView(activity, cardView, cardWidth, cardHeight);
                CardViewHolder cardHolder = new CardViewHolder();
                cardHolder.card = cardView;
                v.setTag(cardHolder);
            } else {
                CardViewHolder cardHolder = (CardViewHolder) v.getTag();
                cardView = cardHolder.card;
            }
            
            ResponseMap item = items.get(position);
            // While paused, the card only recycles its images, and the item at this position is
            // not bound.
            if (imagesPaused) {
                cardView.resetImages(imageLoader);
            } else {
                cardView.setItem(itemContext, item, imageLoader);
            }
            cardView.setItemIndex(position);
            return v;
        }

        @Override
        public void onAction(BaseFeedView cardView, int action, float x, float y, Object tag) {
            // The cast holds because only cards built in getView report to this adapter.
            ProductCardView feedView = (ProductCardView) cardView;
            // Action 0 opens the profile in the tag map, using the card's seller image view.
            // Actions 1 and 2 disable the follow button and call followStore with true or false,
            // passing the card. Any other action does nothing.
            if (action == 0) {
                ResponseMap item = (ResponseMap) tag;
                ActivityParser.openProfile(itemContext.getActivity(), item, feedView.getSellerImageView());
            } else if (action == 1) {
                ResponseMap store = (ResponseMap) tag;
                feedView.setFollowingButtonEnabled(false);
                StoreItemHelper.followStore(activity, store, true, feedView);
            } else if (action == 2) {
                ResponseMap store = (ResponseMap) tag;
                feedView.setFollowingButtonEnabled(false);
                StoreItemHelper.followStore(activity, store, false, feedView);
            }
        }
        
        /**
         * Kept as the row view's tag, so a recycled row reaches its card directly.
         */
        public class CardViewHolder {
            public ProductCardView card;
        }
    }
}
