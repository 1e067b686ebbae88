/*
 * Shows the things of a feed one per page in a horizontal pager, using either a single detail view
 * or three detail views that rotate as a ring around the current page. onStart picks the feed from
 * the arguments (a typed feed from FeedLoader or the featured feed), registers feedListener and
 * loads the list, optionally seeded with a preview thing passed as bytes. The load callbacks call
 * showPager, which builds the slots and the page adapter. Each page change goes from the pager's
 * move listener into showIndex, which moves slotIndex, thingIndex and thingId together, refills
 * the neighbour slots and calls updateNavigation to prefetch images and load more items. The
 * options menu acts on whichever slot is current, and the toolbar colour, alpha and offset are
 * blended between slots during a swipe.
 */
package app.article;

import app.search.ShareMenu;
import app.search.ShowSomeoneDialog;
import app.ui.util.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import app.api.request.ImageLoader;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.data.UserParser;
import app.data.StoreItemHelper;
import app.feed2.FeaturedFeed;
import app.feed2.FeedLoader;
import app.feed2.FeedLoader.FeedType;
import app.feed2.FeedSource;
import app.feed2.ItemCache;
import app.feed2.PagedFeed;
import app.feed2.PersistentItemList;
import app.feed2.ItemListCache;
import app.ui.base.FancyFragment;
import app.ui.util.AnimationCallbacks;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;
import app.ui.util.ImageViewLoader;

import com.zallavia.app.R;
import com.zallavia.app.activities.entrance.EntranceActivity;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.common.Main;
import com.zallavia.app.widgets.FancyViewPager;
import com.zallavia.app.widgets.styled.StyledDialog;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.DeleteThing;
import java.util.ArrayList;

public class ThingPagerFragment extends FancyFragment
{
	/**
	 * Kept from onCreateView so that showPager can build the detail views later.
	 */
	public LayoutInflater inflater;
	public FrameLayout container;
	/**
	 * Null until showPager runs; three entries when startAtIndex was true at that moment,
	 * otherwise one.
	 */
	public ThingDetailView[] slots;
	/**
	 * Position of the current slot in slots; with three slots it wraps 0, 1, 2, 0, and its
	 * neighbours are found the same way.
	 */
	public int slotIndex;
	public FancyViewPager pager;
	/**
	 * Chooses the three-slot ring in showPager; onLoaded sets it only when the thing at thingIndex
	 * carries thingId, and the load callback sets it in shuffle mode.
	 */
	public boolean startAtIndex = false;
	/**
	 * Feed index of the current thing; -1 means no index was chosen, and updateNavigation does
	 * nothing then.
	 */
	public int thingIndex;
	/**
	 * Id of the current thing; 0 never counts as current in isCurrentThing.
	 */
	public long thingId;
	/**
	 * Lowercased copy of the "action" argument, kept only when non-empty.
	 */
	public String action = null;
	public FeedSource feed;
	/**
	 * While true, showIndex also refills the current slot and some neighbours that it would
	 * otherwise leave as they are; showIndex clears it on each path that reaches the slots.
	 */
	public boolean pendingScroll;
	/**
	 * Pager page currently shown; the move listener compares the new page with it to tell the
	 * swipe direction.
	 */
	public int pageIndex;
	public AppPreferences prefs;
	public boolean startVideo = false;
	/**
	 * Run at most once, then cleared, by the shuffle branch of onLoaded or by onError.
	 */
	public Runnable pendingAction;
	/**
	 * False only when the "item_type" argument is "featured".
	 */
	public boolean timelineMode;
	/**
	 * The same object as feed, held under its list type for listeners, loading and paging.
	 */
	public PersistentItemList itemList;
	/**
	 * True when the typed feed is SHUFFLE; it changes how loads are handled and stops loadMore.
	 */
	public boolean shuffle;

	public ImageViewLoader imageLoader = new ImageViewLoader();

	/**
	 * The title is empty, and onCreateView also turns title display off.
	 */
	@Override
	public String getActionBarTitle(Resources resources, Bundle args)
	{
		return "";
	}

	@Override
	public boolean useBlendedTitleTextColor() { return true; }

	@Override
	public boolean useTranslucentActionBar() { return true; }

	@Override
	public boolean useFullHeight() { return true; }

	@Override
	public boolean useGoogleClient() { return true; }

	/**
	 * Builds the slots and adapter on the first call only, then shows the start page: thingIndex
	 * in ring mode, page 0 with one slot.
	 */
	public void showPager()
	{
		if (slots == null)
		{
			slots = new ThingDetailView[startAtIndex ? 3 : 1];
			for (int i = 0; i < slots.length; i++)
			{
				// Every slot gets this fragment as its parent, which the menu and pager code read
				// back through slot.parent.
				slots[i] = new ThingDetailView(this, this.inflater);
			}

			slotIndex = 0;
			pager.setPageViewAdapter(new FancyViewPager.PageViewAdapter(){

				@Override
				public View[] getAllViews()
				{
					// Lists every slot's root view in slots order, not in page order.
					int length = slots.length;
					View[] result = new View[length];
					for (int i = 0; i < length; i++)
					{
						result[i] = slots[i].rootLayout;
					}
					return result;
				}

				@Override
				public View getView(int index)
				{
					// A single slot can show only page 0, so the pager has no neighbour to swipe
					// to.
					if (slots.length != 3)
					{
						if (index == 0) return slots[0].rootLayout;
						else return null;
					}

					// Pages map onto the ring around pageIndex, e.g. with slotIndex 2 the page
					// after pageIndex uses slot 0 and the page before uses slot 1.
					if (index == pageIndex) return slots[slotIndex].rootLayout;
					else if (index == pageIndex + 1)
					{
						// No next item in the feed means no page, so the pager cannot move forward
						// past the last thing; the same holds backward below.
						if (feed.getItem2(feed.nextIndex(thingIndex)) == null) return null;
						return slots[slotIndex < 2 ? slotIndex + 1 : 0].rootLayout;
					}
					else if (index == pageIndex - 1)
					{
						if (feed.getItem2(feed.previousIndex(thingIndex)) == null) return null;
						return slots[slotIndex > 0 ? slotIndex - 1 : 2].rootLayout;
					}

					return null;
				}
			});
		}

		// Marks the slots as needing to be filled, so the next showIndex fills them fully.
		pendingScroll = true;
		// The local shadows the field and is copied into it before the pager moves.
		int pageIndex = startAtIndex ? this.thingIndex : 0;
		this.pageIndex = pageIndex;
		pager.setDisplayedPage(pageIndex, false);
	}

	@Override
	public void onStop()
	{
		// Every slot is reset and loses its progress indicator and share popup when the fragment
		// stops; onStart restores and resumes them.
		super.onStop();

		if (slots != null)
		{
			for (ThingDetailView slot: slots)
			{
				slot.reset();
				slot.scrollView.hideSwipeProgressIndicator();
				if (slot.sharePopup != null)
				{
					slot.sharePopup.onStop();
				}
			}
		}

		System.gc();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		// Before showPager there is no current slot, so the default menu handling applies.
		if (slots == null)
		{
			super.onPrepareOptionsMenu(menu);
			return;
		}

		ThingDetailView slot = slots[slotIndex];
		if (menu != null)
		{
			// The extra link item is shown only when a thing has both a buy_url and a
			// more_info_url.
			boolean hasBuyUrl = slot.thing != null && slot.thing.get("buy_url") != null;
			boolean hasMoreInfoUrl = slot.thing != null && slot.thing.get("more_info_url") != null;
			menu.findItem(R.string.thing_menu_more_url).setVisible(hasBuyUrl && hasMoreInfoUrl);

			boolean canDelete = false;
			if (slot.thing != null)
			{
				int thingOwner = slot.thing.getInt("user_id");
				// saleIndex caches the signed-in user's id, or -1 when logged out, and is looked
				// up again while it is 0 or below.
				if (slot.saleIndex <= 0)
				{
					slot.saleIndex = slot.parent.isLoggedIn() ? slot.settings.getUserId() : -1;
				}

				// Delete is offered only when the thing's user_id equals that cached id.
				canDelete = (thingOwner == slot.saleIndex);
			}

			menu.findItem(R.string.comment_dialog_button_delete).setVisible(canDelete);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	public final void updateNavigation(boolean scrolling)
	{
		// With no chosen index there is nothing to prefetch around or page from.
		if (thingIndex < 0) return;
		if (ImageLoader.queues != null)
		{
			// Empties the last image download queue before the new prefetches are queued.
			ImageLoader.queues[ImageLoader.queues.length - 1].clear();
		}

		// prefetch the images of the next few things
		int navIndex = feed.nextIndex(thingIndex);
		// Prefetch stops after four things or at the first index with no loaded item, e.g. with
		// two items ahead only two images are queued.
		for (int i = 0; i < 4; i++)
		{
			ResponseMap thing = feed.getItem2(navIndex);
			if (thing == null)
			{
				break;
			}

			ImageLoader.queueDownload(StoreItemHelper.getImageUrl(thing));
			navIndex = feed.nextIndex(navIndex);
		}

		if (scrolling)
		{
			// Only page changes move the list range and flag the activity's content as changed.
			if (itemList != null)
			{
				itemList.setRange(thingIndex, 0);
			}

			Activity activity = getActivity();
			if (activity instanceof FancyActivity)
			{
				((FancyActivity) activity).contentChanged = true;
			}
		}

		// Loads more once the current index is within five of the end, e.g. 20 items and
		// thingIndex 15 gives 15 >= 15; shuffle feeds never load more here.
		if (itemList != null && !shuffle)
		{
			if (thingIndex >= itemList.items.size() - 5)
			{
				itemList.loadMore();
			}
		}
	}

	/**
	 * Does nothing for a null thing; a logged-out user is sent to EntranceActivity, and sharing
	 * needs a FancyActivity host.
	 */
	public void shareThing(ResponseMap thing)
	{
		if (thing == null)
		{
			return;
		}

		if (! isLoggedIn()) {
			startActivity(new Intent(getActivity(), EntranceActivity.class));
			return;
		}

		Activity activity = getActivity();
		if (! (activity instanceof FancyActivity))
		{
			return;
		}

		ShareMenu share = new ShareMenu((FancyActivity) activity);
		share.shareThing(thing, "Thing Detail");
	}

	public boolean isLoggedIn()
	{
		// Preferences are fetched lazily because this can run before onStart has set them.
		if (prefs == null)
		{
			prefs = AppPreferences.getInstance(getActivity());
		}
		return prefs.isLoggedIn();
	}

	/**
	 * Every branch acts on the current slot; with no slots, no activity or an unmatched id,
	 * handling falls back to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (slots != null)
		{
			ThingDetailView slot = slots[slotIndex];
			boolean handled = false;
			Activity activity = slot.parent.getActivity();
			if (activity != null)
			{
				switch (item.getItemId())
				{
				case R.string.comment_dialog_button_delete:
					// Deletion waits for the dialog; DeleteThingListener does the delete only on
					// the confirm button.
					if (slot.thing != null)
					{
						long id = slot.thing.getLong("thing_id");
						new StyledDialog(slot.parent.getActivity())
							.setDialogTitle(R.string.comment_dialog_button_delete)
							.setMessage(2131755375)
							.setPositiveButton(R.string.comment_dialog_button_delete, new DeleteThingListener(slot, id))
							.setNegativeButton(2131755241)
							.show();
					}
					handled = true;
					break;
				case R.string.thing_menu_refresh:
					if (slot.thing != null)
					{
						// Refresh clears the slot's thing and every cache entry for it, puts the
						// feed item back into the slot, shows a progress label if the action bar
						// is visible, then requests the thing again.
						int cacheKey = slot.getSaleId();
						if (slot.provider != null)
						{
							try
							{
								slot.thing = null;
								slot.saleThing = null;
								// -1 means the slot has no sale id, so there is no item cache
								// entry to drop.
								if (cacheKey != -1)
								{
									ItemCache.instance.items.remove(cacheKey);
								}
								if (slot.thingPosition >= 0)
								{
									ResponseMap thing = slot.provider != null ? slot.provider.getItem2(slot.thingPosition) : null;
									FeedSource slotFeed = slot.provider;
									if (thing != null && slotFeed != null)
									{
										// drop everything cached for this thing before reloading it
										ItemListCache cache = ItemListCache.instance;
										long id = slot.getThingId();
										cache.saleCache.remove(id);
										cache.expediaCache.remove(id);
										cache.relatedCache.remove(id);
										cache.appCache.remove(id);
										slot.setThing(slotFeed, slot.thingPosition, 0);
									}
								}
							}
							catch (Throwable e)
							{
								e.printStackTrace();
							}

							if (slot.parent.getSupportActionBar() != null)
							{
								ActionBar actionbar = slot.parent.getSupportActionBar();
								if (actionbar.isShowing())
								{
									slot.scrollView.showSwipeProgressIndicator(slot.parent.getString(2131756167));
								}
							}
							UserParser.createThingRequest(slot.provider, slot.thingPosition, slot.getThingId(), true);
						}
					}
					handled = true;
					break;
				// Opens buy_url, or more_info_url when the thing has no buy_url.
				case 2131756156:
					if (slot.thing != null)
					{
						String url = (String) slot.thing.get("buy_url");
						if (url == null)
						{
							url = (String) slot.thing.get("more_info_url");
						}
						Main.openUrl(activity, url);
					}
					handled = true;
					break;
				case R.string.thing_menu_more_url:
					if (slot.thing != null)
					{
						Main.openUrl(activity, (String) slot.thing.get("more_info_url"));
					}
					handled = true;
					break;
				// Both item ids run the same share path, including the login check in shareThing.
				case R.string.tooltip_share_modern:
				case 2131756163:
					if (slot.thing != null)
					{
						slot.parent.shareThing(slot.thing);
					}
					handled = true;
					break;
				case R.string.thing_menu_recipient:
					// Picking a recipient needs a login; logged-out users go to EntranceActivity
					// instead.
					if (!slot.parent.isLoggedIn())
					{
						slot.parent.startActivity(new Intent(activity, EntranceActivity.class));
						handled = true;
						break;
					}
					if (slot.thing != null)
					{
						// The dialog gets only the thing id and is shown over the activity's
						// window.
						ShowSomeoneDialog dialog = new ShowSomeoneDialog(activity);
						dialog.thingId = slot.getThingId();
						dialog.show(activity.getWindow());
					}
					handled = true;
					break;
				default:
					break;
				}
			}

			if (handled)
			{
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Reads the arguments afresh; missing arguments leave thingIndex at -1, thingId at 0 and
		// timelineMode true.
		this.inflater = inflater;

		final FragmentActivity activity = getActivity();
		setHasOptionsMenu(true);

		Bundle args = getArguments();
		String action = null;
		thingIndex = -1;
		thingId = 0;
		timelineMode = true;
		if (args != null)
		{
			action = args.getString("action");
			thingIndex = args.getInt("index", -1);
			thingId = args.getLong("thing_id");
			// e.g. item_type "featured" gives false, while a missing or other value gives true.
			timelineMode = !"featured".equals(args.getString("item_type"));
			startVideo = args.getBoolean("start_video", false);
		}

		if (action != null && action.length() > 0)
		{
			this.action = action.toLowerCase();
		}

		// The feed is chosen in onStart, which loads it only while this is null.
		feed = null;

		ActionBar actionbar = this.getSupportActionBar();
		if (actionbar != null)
		{
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setHomeButtonEnabled(true);
			actionbar.setDisplayShowTitleEnabled(false);
		}

		this.container = new FrameLayout(activity);
		this.container.setBackgroundColor(getResources().getColor(R.color.transparent));

		pager = new FancyViewPager(activity);
		pager.setDividerType(1);
		pager.addOnPageMoveListener(new FancyViewPager.OnPageMoveListener() {

			// Saves the toolbar state into the current slot before fading the toolbar out: title
			// colour in maxImages, 255 minus the toolbar alpha in scrollX, and the top margin in
			// scrollY.
			@Override
			public void onPagerBeginMoving()
			{
				if (! isAdded()) return;
				ThingDetailView slot = slots[slotIndex];
				FancyActivity activity = slot.parent.getFancyActivity();
				View actionBar = activity.toolbarContainer;
				slot.maxImages = activity.getTitleColor();
				slot.scrollX = 255 - activity.toolbarAlpha;
				slot.scrollY = activity.getToolbarTopMargin();

				UserParser.fadeOut(actionBar, 250, null);
			}

			@Override
			public void onPagerMoving(int page, float position)
			{
				// Blending needs the two neighbours, so it runs only in ring mode with a feed.
				if (feed == null || slots == null || slots.length != 3)
				{
					return;
				}

				int left = slotIndex > 0 ? slotIndex - 1 : 2;
				int right = slotIndex < 2 ? slotIndex + 1 : 0;
				ThingDetailView leftSlot = slots[left];
				ThingDetailView rightSlot = slots[right];
				ThingDetailView slot = slots[slotIndex];
				// A positive position blends toward the left neighbour and a negative one toward
				// the right; the magnitude is the blend amount.
				ThingDetailView otherSlot = position > 0 ? leftSlot : rightSlot;
				if (position != 0)
				{
					// blend the action bar between the current and the incoming slot
					position = Math.abs(position);
					FancyActivity activity = getFancyActivity();
					if (slot.maxImages != otherSlot.maxImages)
					{
						activity.setTitleColor(UserParser.lerpInt(slot.maxImages, otherSlot.maxImages, position));
					}

					int y = UserParser.lerpInt(slot.scrollY, otherSlot.scrollY, position);
					// The alpha is rebuilt from the stored 255-minus values, e.g. stored 55 and
					// 255 give alphas 200 and 0 to blend between.
					int alpha = UserParser.lerpInt(255 - slot.scrollX, 255 - otherSlot.scrollX, position);
					ViewUtils.setTopMargin(activity.toolbarBackground, y);
					activity.toolbarBackground.getBackground().setAlpha(alpha);
					// At zero alpha the background and shadow are hidden, not just made
					// transparent.
					int visibility = (alpha == 0 ? View.GONE : View.VISIBLE);
					activity.toolbarShadow.setVisibility(visibility);
					activity.toolbarBackground.setVisibility(visibility);
				}
			}

			@Override
			public void onPagerChanged(int newPage)
			{
				// The direction comes from comparing pages, and the thing moves by one feed step,
				// e.g. pageIndex 4 and newPage 5 take nextIndex(thingIndex).
				int oldPage = pageIndex;

				int index = oldPage > newPage ? feed.previousIndex(thingIndex) :
					oldPage < newPage ? feed.nextIndex(thingIndex) : thingIndex;

				// pageIndex must be updated before showIndex, because the adapter maps pages
				// relative to it.
				pageIndex = newPage;

				showIndex(ThingPagerFragment.this, index);
			}

			@Override
			public void onPagerFinishMoving()
			{
				// Restores the toolbar from the slot that is current now, which may have changed
				// in onPagerChanged, then fades it back in.
				if (! isAdded()) return;
				ThingDetailView slot = slots[slotIndex];
				FancyActivity activity = slot.parent.getFancyActivity();
				View actionBar = activity.toolbarContainer;
				activity.applyScrollOffset(slot.scrollY);
				activity.setToolbarAlpha(255 - slot.scrollX, false);
				activity.setTitleColor(slot.maxImages);
				UserParser.fadeIn(actionBar, 250, (AnimationCallbacks) null);
			}
		});

		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		this.container.addView(this.pager, param);

		return this.container;
	}

	public PagedFeed.FeedListener feedListener = new PagedFeed.FeedListener(){

		@Override
		public void onLoaded(PagedFeed list, int totalItemCount, int visibleItemCount, boolean hasMore, Object tag)
		{
			if (! isAdded()) return;
			// Once slots exist, later non-empty loads are ignored unless in shuffle mode.
			if (slots != null && totalItemCount != 0 && !shuffle)
			{
				return;
			}

			if (shuffle)
			{
				ArrayList<ResponseMap> things = itemList.items;
				// An empty shuffle result closes the activity.
				if (things == null || things.size() == 0)
				{
					getActivity().finish();
					return;
				}

				totalItemCount = things.size();
				// A single shuffled thing is shown in the current slot at index 0, with no page
				// move.
				if (things.size() == 1)
				{
					ResponseMap thing = things.get(0);
					thingId = thing.getLong("thing_id");
					thingIndex = 0;
					slots[slotIndex].setThing(feed, 0, 0);
				}
				else
				{
					// The next slot gets the following item, capped at the last one, e.g.
					// thingIndex 0 and 5 items give 1; the pager then moves to it after 500 ms if
					// still added.
					int nextIndex = Math.min(thingIndex + 1, totalItemCount - 1);
					int otherSlot = slotIndex < 2 ? slotIndex + 1 : 0;
					slots[otherSlot].setThing(feed, nextIndex, 0);
					if (pendingAction != null) {
						pendingAction.run();
						pendingAction = null;
					}
					pager.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (! isAdded()) return;
							pager.setDisplayedPage(pageIndex + 1, 0.8f);
						}
					}, 500);
				}

				return;
			}

			ResponseMap thing;
			// No chosen index (a thing opened on its own) or an empty feed starts at index 0 with
			// a single slot.
			if (thingIndex < 0 || feed.isEmpty())
			{
				thingIndex = 0;
				thing = feed.getItem2(0);
				startAtIndex = false;
			}
			else
			{
				thing = feed.getItem2(thingIndex);
				// Ring mode is used only when the item at the chosen index is the thing that was
				// asked for.
				startAtIndex = thing != null && thingId == thing.getLong("thing_id");
			}

			// The first load builds the pager; later loads that get this far redisplay thingIndex.
			if (slots == null)
			{
				showPager();
			}
			else
			{
				showIndex(ThingPagerFragment.this, thingIndex);
			}

			// The item at thingIndex is not loaded, so it is requested for that index and id.
			if (thing == null)
			{
				UserParser.createThingRequest(feed, thingIndex, thingId, true);
				getActivity().getApplicationContext();
			}
		}

		@Override
		public void onError(final PagedFeed list, final String errorMessage)
		{
			final Activity activity = getActivity();
			// The pending action runs even when no error is shown.
			if (pendingAction != null) {
				pendingAction.run();
				pendingAction = null;
			}

			// The error is shown, and the activity closed, only while its window has focus.
			if (activity != null && activity.hasWindowFocus()) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
				activity.finish();
			}
		}

		@Override
		public void onItemAdded(PagedFeed list, ResponseMap responseMap, int index) {
			if (slots == null || !isAdded()) return;
			// Looks up the added item's id, then updates every slot showing it, plus the current
			// slot when that id is the fragment's thingId.
			long thingId = StoreItemHelper.getThingId(feed.getItem2(index));
			for (int i = 0; i < slots.length; i++)
			{
				ThingDetailView slot = slots[i];
				if (slot.getThingId() == thingId || (thingId == ThingPagerFragment.this.thingId && slotIndex == i))
				{
					slot.setThing(feed, index, (long) 0);
					// A "buy" or "book" action is cleared when the current slot receives its item
					// outside ring mode.
					if (slotIndex == i && !startAtIndex)
					{
						if (action != null)
						{
							if ("buy".equals(action) || "book".equals(action))
							{
								action = null;
							}
						}
					}
				}
			}
		}

		@Override
		public void onReset(PagedFeed list) {
			if (!isAdded())
			{
				return;
			}

			// Finds the current thing in the reset feed by id; if it is gone, the previous index
			// and then the next index stand in.
			int index = feed.indexOfId(thingId, -1);
			if (index < 0) {
				index = feed.previousIndex(thingIndex);
				if (index < 0) index = feed.nextIndex(thingIndex);
			}

			if (index >= 0 && feed.getItem2(index) != null)
			{
				pendingScroll = true;
				// Moves one page toward the new position with animation, or redisplays in place
				// when the index is unchanged.
				if (index < thingIndex)
				{
					pager.setDisplayedPage(pageIndex - 1, true);
				}
				else if (index > thingIndex)
				{
					pager.setDisplayedPage(pageIndex + 1, true);
				}
				else
				{
					showIndex(ThingPagerFragment.this, thingIndex);
				}
			}
			else { // we could not find the thing
				// No usable item remains, so the screen is left through the back action.
				getFancyActivity().onBackPressed();
			}
		}

	};

	// with three slots they rotate as a ring: current, previous and next thing
	public static void showIndex(ThingPagerFragment fragment, int index)
	{
		// The old index is read before any of the fragment's fields change.
		int oldIndex = fragment.thingIndex;
		FeedSource feed = fragment.feed;
		if (feed == null || fragment.slots == null)
		{
			return;
		}

		ResponseMap thing;

		// A single slot is refilled with the fragment's thingIndex and resumed; the index argument
		// is not used here.
		if (fragment.slots.length != 3)
		{
			ThingDetailView slot = fragment.slots[fragment.slotIndex];

			slot.setThing(feed, oldIndex, (long) 10);
			slot.onResume();

			fragment.pendingScroll = false;

			return;
		}

		// Same index: all three slots are refilled with the current, previous and next things;
		// only the current one is resumed.
		if (oldIndex == index)
		{
			int leftSlot = fragment.slotIndex > 0 ? fragment.slotIndex - 1 : 2;
			int rightSlot = fragment.slotIndex < 2 ? fragment.slotIndex + 1 : 0;
			ThingDetailView slot = fragment.slots[fragment.slotIndex];
			ThingDetailView left = fragment.slots[leftSlot];
			ThingDetailView right = fragment.slots[rightSlot];

			slot.setThing(fragment.feed, fragment.thingIndex, (long) 10);
			slot.onResume();

			left.setThing(feed, feed.previousIndex(fragment.thingIndex), 1500);
			left.onStop();

			right.setThing(feed, feed.nextIndex(fragment.thingIndex), (long) 1000);
			right.onStop();

			fragment.updateNavigation(false);

			// Video autoplay happens at most once, and only when the argument asked for it, the
			// setting allows it and the device can play video.
			if (fragment.startVideo && fragment.prefs.isVideoAutoplayTimeline())
			{
				thing = slot.thing;
				if (thing != null && StoreItemHelper.hasVideo(thing) && DeviceUtils.supportsVideoPlayback())
				{
					slot.showPopup();
				}
				fragment.startVideo = false;
			}

			fragment.pendingScroll = false;

			return;
		}

		// An index with no loaded item leaves every field and slot unchanged.
		thing = feed.getItem2(index);
		if (thing == null)
		{
			return;
		}

		// Moving forward turns the ring one step, e.g. slotIndex 2 becomes 0; the old current slot
		// becomes the left neighbour and the freed slot receives the next thing.
		boolean increment = fragment.thingIndex < index;
		fragment.thingIndex = index;
		fragment.thingId = thing.getLong("thing_id");

		if (increment)
		{
			fragment.slotIndex += 1;
			if (fragment.slotIndex > 2) fragment.slotIndex = 0;
			ThingDetailView slot = fragment.slots[fragment.slotIndex];
			if (fragment.pendingScroll)
			{
				slot.setThing(fragment.feed, fragment.thingIndex,
					0);
			}
			slot.onResume();
			ThingDetailView left = fragment.slots[fragment.slotIndex > 0 ? fragment.slotIndex - 1 : 2];
			if (fragment.pendingScroll) left.setThing(feed, feed.previousIndex(fragment.thingIndex), 500);
			left.onStop();
			ThingDetailView right = fragment.slots[fragment.slotIndex < 2 ? fragment.slotIndex + 1 : 0];
			right.setThing(feed, feed.nextIndex(fragment.thingIndex),
				0);
			if (fragment.pendingScroll) right.onStop();
		}
		else
		{
			// Moving backward turns the ring the other way, e.g. slotIndex 0 becomes 2, and the
			// previous thing is loaded into the freed left slot.
			fragment.slotIndex -= 1;
			if (fragment.slotIndex < 0) fragment.slotIndex = 2;
			ThingDetailView slot = fragment.slots[fragment.slotIndex];
			if (fragment.pendingScroll)
			{
				slot.setThing(fragment.feed, fragment.thingIndex,
					0);
			}
			slot.onResume();
			ThingDetailView left = fragment.slots[fragment.slotIndex > 0 ? fragment.slotIndex - 1 : 2];
			left.setThing(feed, feed.previousIndex(fragment.thingIndex), 0);
			if (fragment.pendingScroll) left.onStop();
			ThingDetailView right = fragment.slots[fragment.slotIndex < 2 ? fragment.slotIndex + 1 : 0];
			if (fragment.pendingScroll) right.setThing(feed, feed.nextIndex(fragment.thingIndex), 500);
			right.onStop();
		}

		// Page changes always go through updateNavigation with scrolling true, so the list range
		// follows the pager.
		fragment.updateNavigation(true);
		fragment.pendingScroll = false;
	}

	public boolean isCurrentThing(long thingId)
	{
		// 0 stands for no current thing, so it never matches.
		return this.thingId != 0 && this.thingId == thingId;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (slots != null)
		{
			for (ThingDetailView slot : slots)
			{
				slot.scrollView.setOnSwipeToActionListener(null, null);
				slot.reset();
				System.gc();
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		// Channel keys step one page, just as a swipe does.
		case KeyEvent.KEYCODE_CHANNEL_DOWN:
			pager.setDisplayedPage(pageIndex + 1);
			return true;
		case KeyEvent.KEYCODE_CHANNEL_UP:
			pager.setDisplayedPage(pageIndex - 1);
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Preferences are read on every start; the feed is chosen and loaded only while there is
		// none.
		prefs = AppPreferences.getInstance(getActivity());
		if (feed == null)
		{
			if (timelineMode)
			{
				final FragmentActivity activity = getActivity();

				Bundle args = getArguments();
				FeedType feedType = FeedType.TIMELINE;
				int feedId = 0;
				String feedParam = null;

				if (args != null)
				{
					try
					{
						// An unreadable feed type code leaves TIMELINE in place.
						feedType = FeedType.fromCode(args.getInt("feedtype"));
					}
					catch (Throwable ignore) {}
					feedId = args.getInt("feedid");
					feedParam = args.getString("feedparam");
				}

				// A missing parameter becomes an empty string before the feed is looked up.
				if (feedParam == null) feedParam = "";

				feed = FeedLoader.getInstance(activity, feedType, feedId, feedParam);
				itemList = (FeedLoader) feed;
				shuffle = ((FeedLoader)feed).feedType2 == FeedType.SHUFFLE;
			}
			else
			{
				feed = FeaturedFeed.getInstance((Context) getActivity());
				itemList = (FeaturedFeed) feed;
				shuffle = false;
			}

			itemList.addListener(feedListener);

			// An empty feed or a shuffle feed starts with no chosen index.
			if (feed.isEmpty() || shuffle)
			{
				thingIndex = -1;
			}

			// a preview thing passed in the arguments is loaded into the list first
			ResponseMap previewThing = null;
			// Runs after loadItems: in shuffle mode it starts ring mode at index 0 and refreshes
			// the list; otherwise it builds the pager for an empty feed and requests the current
			// thing.
			PersistentItemList.LoadCallback loadCallback = new PersistentItemList.LoadCallback(){

				@Override
				public void onItemsLoaded(PersistentItemList list, Object tag)
				{
					if (! isAdded()) return;
					startAtIndex = false;
					if (shuffle)
					{
						startAtIndex = true;
						thingIndex = 0;
						showPager();
						itemList.refresh(null);
					}
					else {
						if (feed.isEmpty()) {
							showPager();
						}
						UserParser.createThingRequest(feed, thingIndex, thingId, true);
						getActivity().getApplicationContext();
					}
				}
			};

			if (getArguments() != null)
			{
				// The preview is decoded from bytes and kept only when its thing_id matches
				// thingId, or when reading that id fails.
				byte[] thingp = getArguments().getByteArray("thing");
				if (thingp != null)
				{
					ResponseMap p = null;
					try {
						p = ResponseMap.fromBytes(thingp);
					} catch (Throwable e) {}

					if (p != null)
					{
						try {
							if (thingId == p.getLong("thing_id"))
							{
								previewThing = p;
							}
						} catch (Throwable e) {
							previewThing = p;
						}
					}
				}
			}

			if (previewThing != null)
			{
				// The preview is the only item loaded, so the current index becomes 0.
				if (thingIndex != 0) thingIndex = 0;
				ResultList list = new ResultList();
				list.add(previewThing);
				if (itemList!= null) {
					itemList.loadItems(false, list, null, loadCallback);
				}
			}
			else if (itemList != null) {
				itemList.loadItems(false, null, null, loadCallback);
			}

		}

		if (slots != null)
		{
			// Slots that survived a stop are restored and resumed on each start.
			for (ThingDetailView slot : slots)
			{
				slot.onRestore();
				slot.onResume();
			}
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		if (! isAdded()) return;

		// String resource ids double as menu item ids, which onOptionsItemSelected switches on.
		menu.add(Menu.NONE, R.string.tooltip_share_modern, 0, R.string.tooltip_share_modern)
			.setIcon(R.drawable.social_share)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE, R.string.button_buy, 0, R.string.button_buy)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE, R.string.thing_menu_more_url, 0, R.string.thing_menu_more_url)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE, R.string.thing_menu_recipient, 0, R.string.thing_menu_recipient)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE, R.string.thing_menu_refresh, 0, R.string.thing_menu_refresh)
			.setIcon(R.drawable.av_refresh)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		// Delete starts hidden; onPrepareOptionsMenu shows it only for the owner's things.
		menu.add(Menu.NONE, R.string.comment_dialog_button_delete, 0, R.string.comment_dialog_button_delete)
			.setVisible(false)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	}

	/**
	 * The delete dialog's confirm button: deletes the slot's thing and closes the pager once the
	 * server has done so; an error is shown and the pager stays.
	 */
	public static class DeleteThingListener implements StyledDialog.OnClickListener {
		public final ThingDetailView slot;
		public final long thingId;

		public DeleteThingListener(ThingDetailView slot, long thingId) {
			this.slot = slot;
			this.thingId = thingId;
		}

		@Override
		public void onClick(StyledDialog dialog, int which) {
			// The activity is closed on success only while the fragment is still added; a cancel
			// does nothing.
			new DeleteThing(slot.parent.getActivity(), thingId).start(new ApiListener() {
				@Override
				public void onResult(ResponseMap result) {
					if (slot.parent.isAdded()) {
						slot.parent.getActivity().finish();
					}
				}

				@Override
				public void onError(String message) {
					if (slot.parent.isAdded()) {
						Toast.makeText(slot.parent.getActivity(), message, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}
}
