/*
 * Shows a feed card about a single thing: a header naming who acted and the items involved, above
 * a ThingFeedView for the thing itself. The activity subtype decides the avatar. Subtype 1 loads a
 * user image and passes the avatar view when opening the actor; other subtypes load the actor's
 * logo image and open the actor without it. setItem picks the header template from the activity
 * type, binds the feed view, and routes its menu actions to the ItemMenuController through a
 * one-item FeedAdapter.
 */
package app.activity.feed;

import android.app.Activity;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;

import app.feed.FeedHost;
import app.api.request.ImageLoader;
import app.api.request.FancyApi.ResponseMap;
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
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.FeedView;

public class ThingActivityView extends FeedCardBaseView
{
	public FancyImageView titleImage;
	public FancyTextView titleText;
	
	public ThingFeedView feedView;
	public ItemMenuController listener;

	public ThingActivityView(Activity activity, int listIndex, LayoutInflater inflater, ItemMenuController listener)
	{
		super(activity, listIndex, inflater, R.layout.activity_feed_card_thing);
		
		View contentView = getContentView();
		titleImage = (FancyImageView)contentView.findViewById(R.id.activity_feed_title_image);
		titleText = (FancyTextView)contentView.findViewById(R.id.activity_feed_title_text);
		titleText.setMovementMethod(new ClickableColorSpan.SpanLinkMovementMethod());
		feedView = (ThingFeedView)contentView.findViewById(R.id.activity_feed_thing_feed_view);
		this.listener = listener;
	}
	
	public static void trackThing(ResponseMap item)
	{
		ResponseMap actor = ActivityParser.getActor(item);
		// For subtype 1 the user avatar URL is queued, otherwise the actor's logo image; setItem
		// makes the same choice for titleImage.
		boolean likes = ActivityParser.getSubType(item) == 1;
		ResponseMap target = ActivityParser.getTarget(item);
		ImageLoader.queueDownload(StoreItemHelper.getImageUrl(target));
		if (likes)
		{
			ImageLoader.queueDownload(UserParser.getImageUrlOrOriginal(actor));
		}
		else
		{
			ImageLoader.queueDownload(StoreItemHelper.getLogoImage(actor));
		}
	}

	@Override
	public void reloadImages(ImageViewLoader loader)
	{
		loader.load(titleImage);
		feedView.reloadImages(loader);
	}

	@Override
	public void resetImages(ImageViewLoader loader)
	{
		loader.recycle(titleImage);
		feedView.resetImages(loader);
	}

	@Override
	public void setItem(final FeedHost host, final ResponseMap item, ImageViewLoader loader)
	{
		Resources resources = getResources();
		final ResponseMap user = ActivityParser.getActor(item);
		final boolean isUser = ActivityParser.getSubType(item) == 1;
		final ResponseMap thing = ActivityParser.getTarget(item);
		View.OnClickListener openUserListener =
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only when the subtype is 1 is titleImage passed along to openActor.
					if (isUser)
					{
						ActivityParser.openActor(host.getActivity(), user, titleImage);
					}
					else
					{
						ActivityParser.openActor(host.getActivity(), user);
					}
				}
			};

		if (isUser)
		{
			loader.loadImage(titleImage, UserParser.getImageUrlOrOriginal(user));
			ImageLoader.queueDownload(UserParser.getOriginalOrImageUrl(user));
		}
		else
		{
			loader.loadImage(titleImage, StoreItemHelper.getLogoImage(user));
		}
		titleImage.setOnClickListener(openUserListener);

		// Types 2 and 6 share a template, and any unmapped type clears the title. Every mapped
		// template here gets both placeholders filled.
		int text, type = ActivityParser.getActivityType(item);
		switch (type)
		{
		case 1:
			text = 2131755102;
			break;
		case 2:
		case 6:
			text = 2131755095;
			break;
		case 7:
			text = 2131755096;
			break;
		case 8:
			text = 2131755097;
			break;
		case 9:
			text = 2131755098;
			break;
		case 11:
			text = 2131755099;
			break;
		default:
			text = 0;
			break;
		}

		if (text == 0)
		{
			titleText.setText(null);
		}
		else
		{
			String template = resources.getString(text);
			CharSequence primary = buildItemsText(ActivityParser.getPrimaryItems(item), true, openUserListener);
			SpannableStringBuilder title = ViewUtils.replaceNumberedPlaceholder(template, 1, primary);
			CharSequence secondary = buildItemsText(ActivityParser.getSecondaryItems(item), false, null);
			ViewUtils.replaceNumberedPlaceholder(title, 2, secondary);
			titleText.setText(title);
		}
		
		// setItem binds the thing's content; its main image is loaded by the separate
		// loadMainImage call that follows.
		feedView.setItem(host, thing, loader);
		feedView.loadMainImage(thing, loader);
		
		// A new listener is created on each bind, so the one-item FeedAdapter it builds always
		// wraps the thing currently shown. The controller gets that adapter and the position the
		// feed view reports.
		feedView.setOnActionListener(
			new FeedView.OnActionListener()
			{
				public Activity activity = host.getActivity();
				public final FeedAdapter feedAdapter = new FeedAdapter(activity, thing);
				
				@Override
				public void onAction(BaseFeedView view, int listIndex, float x, float y, Object data)
				{
					listener.onMenuAction(feedAdapter, ((ThingFeedView)view), listIndex);
				}
			});
	}
}
