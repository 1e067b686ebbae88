/*
 * Renders a feed card whose header names an actor and the items involved, above a horizontally
 * scrolling strip of up to 30 item cards. setItem builds the header from a string template with
 * numbered placeholders, wires taps on the avatar and on the panel, and hands the cards to the
 * nested adapter. The adapter rebuilds its FeedAdapter only when the card list changed.
 * resetImages and reloadImages flip the adapter's shared imagesPaused flag, so on the next bind
 * every visible card either recycles or reloads its main image.
 */
package app.activity.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import app.feed.FeedHost;
import app.api.request.ImageLoader;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.data.UserParser;
import app.data.StoreItemHelper;
import app.feed2.FeedAdapter;
import app.feed2.ItemMenuController;
import app.parser.ActivityParser;
import app.ui.util.ClickableColorSpan;
import app.ui.util.ImageViewLoader;
import app.ui.util.ViewUtils;

import com.zallavia.app.R;
import com.zallavia.app.activities.thingfeed.ThingFeedView;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.HorizontalListView;
import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.FeedCardWrapperView;
import com.zallavia.app.widgets.feed.FeedView;

public class CardListActivityView extends FeedCardBaseView
{
	public FancyImageView titleImage;
	public FancyTextView titleText;
	public HorizontalListView cardList;
	/**
	 * Created once in the constructor and kept for every item bound to this view; setItem swaps
	 * the adapter's data instead of replacing the adapter.
	 */
	public CardListAdapter adapter;
	public final RelativeLayout panel;

	public CardListActivityView(Activity activity, int listIndex, LayoutInflater inflater, ItemMenuController listener)
	{
		super(activity, listIndex, inflater, R.layout.activity_feed_card_list);
		
		View contentView = getContentView();
		titleImage = (FancyImageView)contentView.findViewById(R.id.activity_feed_title_image);
		titleText = (FancyTextView)contentView.findViewById(R.id.activity_feed_title_text);
		// Installed so the clickable spans that setItem puts into the title text respond to taps.
		titleText.setMovementMethod(new ClickableColorSpan.SpanLinkMovementMethod());
		panel = (RelativeLayout)contentView.findViewById(R.id.activity_panel);
		
		cardList = (HorizontalListView)contentView.findViewById(R.id.activity_feed_card_listview);
		adapter = new CardListAdapter(activity, listener);
		cardList.setAdapter(adapter);
	}
	
	/**
	 * Static and touches no view: it only queues downloads of the actor avatar URL and each card's
	 * image URL. It covers every card, not just the first 30 that the adapter shows.
	 */
	public static void trackCards(ResponseMap item)
	{
		ResponseMap actor = ActivityParser.getActor(item);
		ImageLoader.queueDownload(UserParser.getImageUrlOrOriginal(actor));
		ResultList cards = ActivityParser.getCards(item);
		for (ResponseMap card : cards)
		{
			ImageLoader.queueDownload(StoreItemHelper.getImageUrl(card));
		}
	}
	
	public HorizontalListView getListView()
	{
		return cardList;
	}

	@Override
	public void reloadImages(ImageViewLoader loader)
	{
		loader.load(titleImage);
		CardListAdapter adapter = this.adapter;
		// Works only when images were paused, so repeated reload calls after the first do nothing
		// to the strip.
		if (adapter != null && adapter.imagesPaused)
		{
			adapter.imagesPaused = false;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void resetImages(ImageViewLoader loader)
	{
		loader.recycle(titleImage);
		CardListAdapter adapter = this.adapter;
		// Only the first reset after a load does work. It flags the adapter so getView recycles
		// each card's main image, rebinds to apply that, and then requests a garbage collection.
		if (adapter != null && !adapter.imagesPaused)
		{
			adapter.imagesPaused = true;
			adapter.notifyDataSetChanged();
			System.gc();
		}
	}

	/**
	 * Binds one activity item in this order: the avatar and its tap target, the panel tap, the
	 * header text chosen by activity type, then the card strip.
	 */
	@Override
	public void setItem(final FeedHost host, final ResponseMap item, ImageViewLoader loader)
	{
		Resources resources = getResources();
		final ResponseMap user = ActivityParser.getActor(item);
		View.OnClickListener openUserListener =
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ActivityParser.openActor(host.getActivity(), user, titleImage);
				}
			};
			
		loader.loadImage(titleImage, UserParser.getImageUrlOrOriginal(user));
		titleImage.setOnClickListener(openUserListener);
		
		panel.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Activity activity = host.getActivity();
					Intent intent = FancyWrapperActivity.newIntent(activity, ThingFeedFragment.class);
					// The whole item is passed as bytes under the "activities" key, so the opened
					// screen gets the same data this card shows.
					intent.putExtra("activities", item.toBytes());
					activity.startActivity(intent);
				}
			});
		// Queues the result of the other avatar URL helper, in addition to the one loaded into
		// titleImage above.
		ImageLoader.queueDownload(UserParser.getOriginalOrImageUrl(user));

		// Maps the activity type to a title string resource and records whether that template has
		// a second placeholder. Types 1 and 11 fill both placeholders, 3 and 10 fill only the
		// first, and any other type gets no title.
		int text, type = ActivityParser.getActivityType(item);
		boolean hasSecondary;
		switch (type)
		{
		case 1:
			text = 2131755102;
			hasSecondary = true;
			break;
		case 3:
			text = 2131755100;
			hasSecondary = false;
			break;
		case 10:
			text = 2131755101;
			hasSecondary = false;
			break;
		case 11:
			text = 2131755099;
			hasSecondary = true;
			break;
		default:
			text = 0;
			hasSecondary = true;
			break;
		}

		// A zero resource id marks an unmapped type. The title is cleared rather than left showing
		// the previous item's text.
		if (text == 0)
		{
			titleText.setText(null);
		}
		else
		{
			String template = resources.getString(text);
			// The primary items become clickable text that opens the actor. Replacing placeholder
			// 1 yields the builder into which placeholder 2 is then replaced.
			CharSequence primary = buildItemsText(ActivityParser.getPrimaryItems(item), true, openUserListener);
			SpannableStringBuilder title = ViewUtils.replaceNumberedPlaceholder(template, 1, primary);
			if (hasSecondary)
			{
				// Secondary items get no click listener. The result of the second replacement is
				// not used; title is what gets displayed.
				CharSequence secondary = buildItemsText(ActivityParser.getSecondaryItems(item), false, null);
				ViewUtils.replaceNumberedPlaceholder(title, 2, secondary);
			}
			titleText.setText(title);
		}
		
		CardListAdapter adapter = this.adapter;
		ResultList cards = ActivityParser.getCards(item);
		FeedAdapter current = adapter.items;
		// Compares the new card list with the current one using equals. Binding an equal list
		// again keeps the existing FeedAdapter and the scroll position.
		boolean hasNew = current == null || !current.items.equals(cards);
		if (hasNew)
		{
			adapter.owner = host;
			adapter.items = new FeedAdapter(adapter.context, cards);
		}
		// rebind when the cards changed or images were paused
		if (hasNew || adapter.imagesPaused)
		{
			// Binding with a new loader also unpauses images, so a card bound after resetImages
			// shows its images again without a separate reloadImages call.
			adapter.imageLoader = loader;
			adapter.imagesPaused = false;
			adapter.notifyDataSetChanged();
		}
		// Scrolls back to the start only for a new list, so rebinding the same cards keeps the
		// user's scroll position.
		if (hasNew)
			cardList.scrollTo(0);
	}

	/**
	 * Feeds the horizontal strip. All its fields are public and are written by the enclosing
	 * view's setItem, reloadImages and resetImages; getView reads them on every bind.
	 */
	public static class CardListAdapter extends BaseAdapter
		implements FeedView.OnActionListener
	{
		/**
		 * Caps the strip: for example, an item with 45 cards shows 30.
		 */
		private static final int MAX_COUNT = 30;
		public static class CardViewHolder
		{
			public ThingFeedView feedView;
		}
		
		public FeedAdapter items;
		public FeedHost owner;
		public ImageViewLoader imageLoader;
		/**
		 * When true, getView recycles each card's main image instead of loading it. One flag
		 * covers every card in the strip.
		 */
		public boolean imagesPaused = false;
		public Context context;
		public ItemMenuController actionListener;
		public int cardPadding;
		/**
		 * Set to -1 here and not changed in this class; it is passed through to
		 * FeedCardWrapperView.cardView.
		 */
		public int cardWidth;
		
		public CardListAdapter(Context context, ItemMenuController listener)
		{
			super();
			
			this.context = context;
			this.actionListener = listener;
			Resources resources = context.getResources();
			cardPadding = resources.getDimensionPixelOffset(R.dimen.feed_card_horizontal_padding);
			cardWidth = -1;
		}

		@Override
		public int getCount()
		{
			FeedAdapter items = this.items;
			// Returns 0 until setItem assigns items, and never more than MAX_COUNT.
			return items == null ? 0 : Math.min(MAX_COUNT, items.items.size());
		}

		@Override
		public Object getItem(int position)
		{
			// Always null; getView reads cards from items directly.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			CardViewHolder holder;
			
			// A new row builds a ThingFeedView with this adapter as its action listener and wraps
			// it in a padded card. The feed view is kept in a holder tag, so recycled rows skip
			// the lookup.
			if (view == null)
			{
				ThingFeedView feedView = new ThingFeedView(context, 2, true, 1, false);
				feedView.setOnActionListener(this);
				View cardView = FeedCardWrapperView.cardView(context, feedView, cardPadding, cardWidth);
				holder = new CardViewHolder();
				holder.feedView = feedView;
				cardView.setTag(holder);
				
				view = cardView;
			}
			else
			{
				holder = (CardViewHolder)view.getTag();
			}
			
			// Every bind, new or recycled, resets the item, the index and the main image, because
			// a recycled row still shows its previous card.
			ResponseMap item = items.getItem2(position);
			ThingFeedView feedView = holder.feedView;
			feedView.setItem(owner, item, imageLoader);
			feedView.setItemIndex(position);
			
			// While paused, recycling releases any image a reused row may still hold; otherwise
			// the card's image URL is loaded.
			if (imagesPaused)
			{
				imageLoader.recycle(feedView.getMainImageView());
			}
			else
			{
				imageLoader.loadImage(feedView.getMainImageView(), StoreItemHelper.getImageUrl(item));
			}

			return view;
		}
		
		@Override
		public void onAction(BaseFeedView view, int position, float x, float y, Object data)
		{
			// Forwards a card's action to the menu controller, together with the FeedAdapter
			// holding all cards and the card's position.
			actionListener.onMenuAction(items, ((ThingFeedView)view), position);
		}
	}
}
