/*
 * Shows a feed card about a seller: a header naming the actor and the seller, the seller's cover,
 * logo, name and product count, and a follow button. setItem records the seller's user id in
 * itemType, binds everything, and finishes by calling accept with the seller so the follow button
 * matches its state. accept is also the ItemCallback handed to followStore. It ignores any item
 * whose user id differs from itemType, so results for a seller this view no longer shows are
 * dropped. trackSeller queues the avatar, cover and logo URLs for download without touching any
 * view.
 */
package app.activity.feed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import app.feed.FeedHost;
import app.api.request.ImageLoader;
import app.api.request.FancyApi.ResponseMap;
import app.data.UserParser;
import app.data.StoreItemHelper;
import app.feed2.FlagUpdater;
import app.feed2.ItemCallback;
import app.parser.ActivityParser;
import app.ui.util.ClickableColorSpan;
import app.ui.util.ImageViewLoader;
import app.ui.util.ViewUtils;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyFollowButton;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;

public class SellerActivityView extends FeedCardBaseView implements ItemCallback
{
	public FancyImageView titleImage;
	public FancyTextView titleText;
	
	public FancyImageView sellerCoverImage;
	public FancyImageView sellerImage;
	public FancyTextView sellerName;
	public FancyTextView productCountText;
	public FancyFollowButton followButton;
	/**
	 * User id of the seller last bound by setItem; accept compares incoming items against it.
	 */
	public int itemType;

	public SellerActivityView(Activity activity, int listIndex, LayoutInflater inflater)
	{
		super(activity, listIndex, inflater, R.layout.activity_feed_card_seller);
		
		View contentView = getContentView();
		titleImage = (FancyImageView)contentView.findViewById(R.id.activity_feed_title_image);
		titleText = (FancyTextView)contentView.findViewById(R.id.activity_feed_title_text);
		titleText.setMovementMethod(new ClickableColorSpan.SpanLinkMovementMethod());
		sellerCoverImage = (FancyImageView)contentView.findViewById(R.id.activity_feed_seller_cover_image);
		sellerImage = (FancyImageView)contentView.findViewById(R.id.activity_feed_seller_image);
		sellerName = (FancyTextView)contentView.findViewById(R.id.activity_feed_seller_name);
		productCountText = (FancyTextView)contentView.findViewById(R.id.activity_feed_seller_product_count_text);
		followButton = (FancyFollowButton)contentView.findViewById(R.id.activity_feed_seller_follow_btn);
	}
	
	public static void trackSeller(final ResponseMap item)
	{
		ResponseMap actor = ActivityParser.getActor(item);
		ResponseMap target = ActivityParser.getTarget(item);
		ImageLoader.queueDownload(UserParser.getImageUrlOrOriginal(actor));
		ImageLoader.queueDownload(StoreItemHelper.getCoverImage(target));
		String url = StoreItemHelper.getLogoImage(target);
		// Only a non-blank logo URL is queued. This matches setItem, which shows a default
		// drawable instead of loading a blank logo.
		if (!UserParser.isBlank(url))
		{
			ImageLoader.queueDownload(url);
		}
	}

	@Override
	public void accept(final ResponseMap item)
	{
		// Without this check, a follow result that arrives after the view was rebound to another
		// seller would set this button from the wrong seller's state.
		if (itemType != StoreItemHelper.getUserId(item))
			return;
		
		// When following, the button shows state 1 and a tap unfollows; otherwise it shows state 0
		// and a tap follows. Each tap disables the button before calling followStore with this
		// view as the callback.
		if (StoreItemHelper.isFollowing(item))
		{
			followButton.setVisibility(View.VISIBLE);
			followButton.setButtonState(1, true, 
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						followButton.setEnabled(false);
						StoreItemHelper.followStore(getContext(), item, false, SellerActivityView.this);
					}
				});
		}
		else
		{
			followButton.setVisibility(View.VISIBLE);
			followButton.setButtonState(0, true, 
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						followButton.setEnabled(false);
						StoreItemHelper.followStore(getContext(), item, true, SellerActivityView.this);
					}
				});
		}
	}

	@Override
	public void reloadImages(ImageViewLoader loader)
	{
		loader.load(titleImage);
		loader.load(sellerCoverImage);
		loader.load(sellerImage);
	}

	@Override
	public void resetImages(ImageViewLoader loader)
	{
		loader.recycle(titleImage);
		loader.recycle(sellerCoverImage);
		loader.recycle(sellerImage);
	}

	@Override
	public void setItem(final FeedHost host, final ResponseMap item, ImageViewLoader loader)
	{
		Resources resources = getResources();
		
		final ResponseMap user = ActivityParser.getActor(item);
		final ResponseMap target = ActivityParser.getTarget(item);
		// Recorded before anything else is bound, so the accept call at the end, and any later
		// callback, compare against this seller.
		itemType = StoreItemHelper.getUserId(target);
		FlagUpdater.statusUpdater.update(target);
		
		final View.OnClickListener openUserListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityParser.openActor(host.getActivity(), user, titleImage);
			}			
		};
		
		final View.OnClickListener openSellerListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = ActivityParser.getUserIntent(getContext(), target);
				Activity activity = host.getActivity();
				// Shared-element transitions need API 21. The logo view gets a transition name
				// keyed by the seller's user id, for example seller_image_transition_42 for id 42.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					String key = "seller_image_transition_" + StoreItemHelper.getUserId(target);
					sellerImage.setTransitionName(key);
					ContextCompat.startActivity(activity, intent, 
						ActivityOptionsCompat.makeSceneTransitionAnimation(activity, new Pair<View,String>(sellerImage, key)).toBundle());
				}
				else
				{
					activity.startActivity(intent);
				}
			}			
		};
				
		loader.loadImage(titleImage, UserParser.getImageUrlOrOriginal(user));
		titleImage.setOnClickListener(openUserListener);
		ImageLoader.queueDownload(UserParser.getOriginalOrImageUrl(user));
		
		// Seller cards always use one two-placeholder template. Unlike the other cards, the
		// secondary text here is clickable and opens the seller.
		String template = resources.getString(R.string.activity_seller_liked_by_one);
		CharSequence primary = buildItemsText(ActivityParser.getPrimaryItems(item), true, openUserListener);
		SpannableStringBuilder title = ViewUtils.replaceNumberedPlaceholder(template, 1, primary);
		CharSequence secondary = buildItemsText(ActivityParser.getSecondaryItems(item), false, openSellerListener);
		ViewUtils.replaceNumberedPlaceholder(title, 2, secondary);
		titleText.setText(title);
		loader.loadImage(sellerCoverImage, StoreItemHelper.getCoverImage(target));
		sellerCoverImage.setOnClickListener(openSellerListener);
		String logoUrl = StoreItemHelper.getLogoImage(target);
		boolean noLogo = UserParser.isBlank(logoUrl);
		// A blank logo URL recycles any image the view held from an earlier bind and shows the
		// default drawable instead of requesting a blank URL.
		if (noLogo)
		{
			loader.recycle(sellerImage);
			sellerImage.setImageResource(R.drawable.brand_profile_default);
		}
		else
		{
			loader.loadImage(sellerImage, logoUrl);
		}
		sellerImage.setOnClickListener(openSellerListener);
		
		sellerName.setText(StoreItemHelper.getBrandName(target));
		sellerName.setOnClickListener(openSellerListener);

		// A null target counts as zero products. The count selects the plural form and is also
		// passed as the first two format arguments.
		int count = target == null ? 0 : target.getInt("num_products");
		productCountText.setText(resources.getQuantityString(R.plurals.activity_seller_product_count, count, count, count));

		// itemType was just set from this same target, so the guard in accept passes and the
		// follow button is set.
		accept(target);
	}
}
