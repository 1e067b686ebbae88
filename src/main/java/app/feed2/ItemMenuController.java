/*
 * Turns item actions from a feed view into likes, list and board dialogs, purchase flows and
 * navigation. Each handler fetches the item at the view's index from the FeedSource and returns
 * quietly when the view, item or activity state rules the action out. onMenuAction dispatches
 * numeric action codes and debounces most of them to one per second through lastActionTime; code 8
 * opens a long-tap menu whose MenuClickListener calls back into the public handlers. The menu and
 * share dialogs are created on first use and reused.
 */
package app.feed2;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.data.UserParser;
import app.data.StoreItemHelper;
import app.feed.ProfileFragment;
import app.home.GiftCardFragment;
import app.parser.ActivityParser;
import app.search.AddToCartDialog;
import app.search.AddToListDialog;
import app.search.ShareMenu;
import app.ui.util.DeviceUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Window;
import android.widget.ImageView;

import com.zallavia.app.R;
import com.zallavia.app.activities.dialog.LongTapMenuDialog;
import com.zallavia.app.activities.thingfeed.ThingFeedView;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.common.Main;
import com.zallavia.app.network.NetworkData;
import com.zallavia.app.widgets.HudDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemMenuController {
	
	public Activity activity;
	public boolean interactive;
	public boolean allowNavigation;
	public LongTapMenuDialog menuDialog = null;
	public ShareMenu listDialog = null;
	/**
	 * Time of the last debounced action; codes 0, 1 and 8 neither check nor update it.
	 */
	public long lastActionTime = 0;
	
	public ItemMenuController(Activity activity, boolean interactive, boolean allowNavigation) {
		this.activity = activity;
		this.interactive = interactive;
		this.allowNavigation = allowNavigation;
	}
	
	public void onMenuAction(final FeedSource sourceFeed, final ThingFeedView itemView, int type) {
		long now = System.currentTimeMillis();
		switch (type) {
		// Code 0 toggles with the HUD shown, code 1 toggles silently.
		case 0:
			toggleLike(sourceFeed, itemView, true);
			break;
		case 1:
			toggleLike(sourceFeed, itemView, false);
			break;
		case 2:
			// An action within 1000 ms of the previous debounced one is dropped, so a second tap
			// 400 ms later does nothing.
			if (now - lastActionTime < 1000) { return; }
			lastActionTime = now;
			showBoardPicker(sourceFeed, itemView);
			break;
		case 3:
			if (now - lastActionTime < 1000) { return; }
			lastActionTime = now;
			openSale(sourceFeed, itemView);
			break;
		case 5:
			if (now - lastActionTime < 1000) { return; }
			lastActionTime = now;
			if (itemView == null) {
				return;
			}
			ResponseMap item = sourceFeed.getItem2(itemView.getItemIndex());
			if (item == null) {
				return;
			}
			Intent profileIntent = FancyWrapperActivity.newIntent(activity, ProfileFragment.class);
			profileIntent.putExtra("user_id", item.getInt("user_id"));
			activity.startActivity(profileIntent);
			break;
		case 8:
			if (interactive) {
				ResponseMap menuItem = sourceFeed.getItem2(itemView.getItemIndex());
				if (menuItem == null) {
					return;
				}
				ResultList sales = (ResultList) menuItem.get("sales");
				ResultList related = (ResultList) menuItem.get("related_sale_items");
				ResponseMap expedia = (ResponseMap) menuItem.get("expedia");
				boolean isVanity = menuItem.getBoolean("vanity_number");
				// Hidden for vanity items, otherwise shown when the item has any sales, related
				// sales, an expedia map or the gift-card flag; && binds tighter than ||, so a
				// non-vanity item whose only offer is one related sale gets true.
				boolean showAddToCart = !(isVanity || (sales == null || sales.size() <= 0) && expedia == null && (related == null || related.size() <= 0) && !menuItem.getBoolean("fancy_gift_card"));
				boolean isFancyd = menuItem.getBoolean("fancyd");
				// Created once and reused; MenuClickListener dismisses it through this field.
				if (menuDialog == null) {
					menuDialog = new LongTapMenuDialog(activity);
				}
				menuDialog.show(isFancyd, showAddToCart, new MenuClickListener(this, sourceFeed, itemView));
			}
			break;
		case 10:
			if (now - lastActionTime < 1000) { return; }
			lastActionTime = now;
			openAddToList(sourceFeed, itemView);
			break;
		default:
			// Any other code opens the item's detail screen, only when navigation is allowed and
			// the activity passes ActivityParser's check; request code 1000 tags the returning
			// result.
			if (now - lastActionTime < 1000) { return; }
			lastActionTime = now;
			if (itemView == null) {
				return;
			}
			if (allowNavigation) {
				if (ActivityParser.isInvalid(activity)) {
					return;
				}
				ResponseMap openItem = sourceFeed.getItem2(itemView.getItemIndex());
				if (openItem != null) {
					Intent i = ActivityParser.newThingIntent(activity, openItem, itemView.getItemIndex(), sourceFeed);
					activity.startActivityForResult(i, 1000);
				}
			}
			break;
		}
	}
	
	public final void showBoardPicker(final FeedSource sourceFeed, final ThingFeedView itemView) {
		if (itemView == null) {
			return;
		}
		if (ActivityParser.isInvalid(activity)) {
			return;
		}
		final int index = itemView.getItemIndex();
		final ResponseMap item = sourceFeed.getItem2(index);
		if (item == null) {
			return;
		}
		final boolean isLiked = item.getBoolean("fancyd");
		final long thingId = item.getLong("thing_id");
		AddToListDialog dialog = new AddToListDialog(activity);
		// Runs after the user picks lists and rebinds counts from the same item map captured here.
		dialog.setTarget(thingId, isLiked, new AddToListDialog.OnListsSelectedListener() {
			@Override
			public void onListsSelected(ArrayList<String> lists) {
				UserParser.createUpdateListsRequest(sourceFeed, thingId, lists);
				itemView.bindCounts(item);
			}
		});
		dialog.show(activity.getWindow());
	}
	
	public final void openAddToList(FeedSource sourceFeed, final ThingFeedView itemView) {
		if (!interactive) { return; }
		// ShareMenu needs a FancyActivity, so other activities get no list dialog.
		if (!(activity instanceof FancyActivity)) { return; }
		ResponseMap item = sourceFeed.getItem2(itemView.getItemIndex());
		if (item == null) {
			return;
		}
		if (listDialog == null) {
			listDialog = new ShareMenu((FancyActivity) activity);
		}
		listDialog.shareThing(item, "Thing List");
	}

	public final void toggleLike(final FeedSource source, final ThingFeedView itemView, boolean showHud) {
		if (itemView == null) {
			return;
		}
		if (ActivityParser.isInvalid(activity)) {
			return;
		}
		final int index = itemView.getItemIndex();
		final ResponseMap item = source.getItem2(index);
		if (item == null) {
			return;
		}
		final boolean isLiked = item.getBoolean("fancyd");
		// The new state inverts the current fancyd flag; the request is sent and the item written
		// back at the same index before the view rebinds.
		final boolean newFlag = !isLiked;
		UserParser.createFancyToggleRequest(source, itemView.getItemIndex(), item.getLong("thing_id"), newFlag);
		source.setItem(index, item);
		itemView.bindCounts(item);
		if (showHud) {
			HudDialog hud = new HudDialog(activity, newFlag ? R.drawable.button_fancy_hud : R.drawable.button_fancy_hud_off);
			// On tablets the HUD is centred on the main image: x is its window x plus half its
			// width, y its window y minus the visible frame top plus half its height. Example:
			// image at (100, 300), 400 by 200, frame top 50 gives (300, 350).
			if (DeviceUtils.isTablet()) {
				int[] buttonViewLocation = new int[2];
				ImageView mainView = itemView.getMainImageView();
				mainView.getLocationInWindow(buttonViewLocation);
				int absX = buttonViewLocation[0];
				int width = mainView.getWidth();
				absX += width/2;
				int absY = buttonViewLocation[1];
				
				Window w = activity.getWindow();
				Rect r = new Rect();
				w.getDecorView().getWindowVisibleDisplayFrame(r);
				absY -= r.top;
				
				absY += mainView.getHeight() / 2;
				hud.showAnimated(absX, absY);
			} else {
				hud.showAnimated();
			}
		}
	}
	
	public final void openSale(final FeedSource sourceFeed, final ThingFeedView itemView) {
		if (itemView == null) {
			return;
		}
		
		if (ActivityParser.isInvalid(activity)) {
			return;
		}
		
		final ResponseMap menuItem = sourceFeed.getItem2(itemView.getItemIndex());
		if (menuItem == null) {
			return;
		}
		
		Activity context = activity;
		ArrayList<ResponseMap> sales = menuItem.getList("sales");
		ArrayList<ResponseMap> relatedSales = menuItem.getList("related_sale_items");
		menuItem.getMap("expedia");
		HashMap app = menuItem.getMap("app");
		// Only the first matching case acts, in this order: vanity number, direct sales, app
		// download, related sales, gift card; an item with none of these does nothing.
		if (menuItem.getBoolean("vanity_number")) {
			context.startActivity(ActivityParser.createVanityIntent(context));
		} else if (sales != null && sales.size() > 0) {
			// The first sale goes with this view's index and feed, whereas the related-sale branch
			// passes index 0 and no feed.
			AddToCartDialog.addToCart(context, menuItem, sales.get(0), itemView.getItemIndex(), sourceFeed, "Timeline");
		} else if (app != null) {
			// The download is tracked as an event before the app URL is opened.
			NetworkData.trackEvent(context, "Download App",
					"thing id", String.valueOf(StoreItemHelper.getThingId(menuItem)),
					"url", (String) app.get("app_url"),
					"via", "fab");
			Main.openUrl(context, (String) app.get("app_url"));
		} else if (relatedSales != null && relatedSales.size() > 0) {
			AddToCartDialog.addToCart(context, menuItem, relatedSales.get(0), 0, null, "Timeline");
		} else if (menuItem.getBoolean("fancy_gift_card")) {
			context.startActivity(FancyWrapperActivity.newIntent(context, GiftCardFragment.class));
		}
	}

}
