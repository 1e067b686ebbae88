/*
 * Shows a featured feed as a list of typed cards: each item's object type maps to one of seven
 * view types, whose views are built, sized and image-preloaded here, and taps on a card become
 * intents, API requests and immediate local updates. onCreate wires a scroll listener and a banner
 * manager before calling the superclass. onCreateView then adds the banner container as a list
 * header, which getHeaderViewCount counts. The feed style comes from the "feedstyle" argument or
 * from screen orientation, and is resolved again on configuration change. Type 5 video views
 * register as lifecycle listeners to receive onStart and onStop until the view is destroyed, while
 * the paused flag, kept by onPause and onResume, makes onFeedAction drop input.
 */
package app.feed.profile;

import app.activity.feed.NotificationsFragment;
import app.api.request.ExposureLogger;
import app.api.request.FancyApi;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.ImageLoader;
import app.data.UserParser;
import app.data.ObjectJsonParser;
import app.data.ObjectType;
import app.data.SaleHelper;
import app.data.StoreItemHelper;
import app.feed.VideoArticleCardView;
import app.feed.VideoFeedView;
import app.feed2.FeaturedFeed;
import app.feed2.FeedSource;
import app.feed2.ItemMenuController;
import app.feed2.PagedFeed;
import app.home.CollectionCardView;
import app.home.GiftCardFragment;
import app.search.AddToCartDialog;
import app.search.LoadingDialog;
import app.search.ShareMenu;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;
import app.parser.ActivityParser;
import app.util.StringUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.zallavia.app.R;
import com.zallavia.app.activities.thingfeed.NoticeTopBarView;
import com.zallavia.app.activities.thingfeed.ThingFeedView;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.widgets.extscroll.ExtendedScrollEventListView;
import com.zallavia.app.widgets.extscroll.ToolbarScrollTopAttachable;
import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.FeedFragment;
import com.zallavia.app.widgets.feed.FeedRow;
import com.zallavia.app.widgets.feed.ItemFeedFragment;

import java.util.ArrayList;
import java.util.List;

public class TimelineFragment extends ItemFeedFragment {
  /**
   * Callback pair relayed from the fragment's onStart and onStop to each registered listener, in
   * registration order.
   */
  public interface FeedLifecycleListener {
    void onStarted();

    void onStopped();
  }

  public BannerManager bannerManager;

  /**
   * Created in onCreate, filled by getFeedView with each type 5 video view, walked in onStart and
   * onStop, and cleared in onDestroyView.
   */
  public List<FeedLifecycleListener> lifecycleListeners;
  /**
   * -1 means no style came in the arguments; any value of 0 or more overrides the
   * orientation-based choice in resolveFeedStyle.
   */
  public int mSavedFeedStyle = -1;

  public View inboxDot;
  /**
   * Set by getFeedProvider; onFeedAction and getFeedView write to or hand out this field, so they
   * rely on the feed having been requested first.
   */
  public FeaturedFeed feedProvider;
  public ItemMenuController cardHelper;
  /**
   * Created on the first thing share (action 904) and reused for later ones.
   */
  public ShareMenu thingDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // On each scroll the current feed index, cast to int, and the rows just above and below it get
    // onScrolled, so rows around the viewport can react; only views returned as FeedRow instances
    // are called.
    setFeedEventListener(new FeedFragment.FeedEventListener() {
      @Override
      public void onListScrolled() {
        int firstVisible = (int) getCurrentFeedIndex();
        final ExtendedScrollEventListView listView = getListView();
        if (listView == null) {
          return;
        }
        View view = listView.getRowView(firstVisible);
        if (view != null && view instanceof FeedRow) {
          ((FeedRow) view).onScrolled();
        }
        view = listView.getRowView(firstVisible - 1);
        if (view != null && view instanceof FeedRow) {
          ((FeedRow) view).onScrolled();
        }
        view = listView.getRowView(firstVisible + 1);
        if (view != null && view instanceof FeedRow) {
          ((FeedRow) view).onScrolled();
        }
      }
    });
    bannerManager = new BannerManager(getActivity());
    // Shows the new-items notice unless the list is at row 0 with the banner showing, the same
    // rule as canNoticePopupVisible; at row 3 the notice shows even with the banner up.
    bannerManager.listener = new BannerManager.BannerVisibilityListener() {
      @Override
      public void onVisibilityChanged(boolean bannerVisible) {
        if (mListView.getFirstVisibleRow() != 0 || !bannerManager.isShowing()) {
          mNoticePopup.show();
        } else {
          mNoticePopup.dismiss();
        }
      }
    };

    // The argument is read before it is overwritten, so a passed style reaches mSavedFeedStyle
    // first and resolveFeedStyle returns it; writing the resolved style back lets a recreated
    // fragment read the same style.
    Bundle bundle = getArguments();
    if (bundle != null) {
      if (bundle.containsKey("feedstyle")) {
        mSavedFeedStyle = bundle.getInt("feedstyle");
      }
      bundle.putInt("feedstyle", resolveFeedStyle());
    }

    // Must exist before onStart runs, since onStart and onStop iterate it without a null check.
    lifecycleListeners = new ArrayList<FeedLifecycleListener>();
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    // An empty FrameLayout becomes a list header and is stored in bannerManager.bannerContainer;
    // getHeaderViewCount adds one for it whenever bannerManager is set.
    if (bannerManager != null) {
      mListView.addHeaderView(bannerManager.bannerContainer = new FrameLayout(bannerManager.activity));
    }

    // The top bar starts hidden and is handed to the scroll attachable, which is only installed
    // when the list has none, and padding is adjusted only in that case.
    NoticeTopBarView topBar = (NoticeTopBarView) view.findViewById(R.id.notice_top_bar);
    topBar.setVisibility(View.GONE);

    if (mListView.getTopAttachable() == null) {
      mListView.setTopAttachable(new ToolbarScrollTopAttachable(getFancyActivity(), topBar)
          .setSlideDownOnlyOnTop(false)
          .setOverlayHeight(DeviceUtils.dpToPx(2))
          .setOverlappedMoving(true)
          .setRepositionEnabled(true)
          .setToolbarMoving(false));
      adjustPaddingTop();
    }

    view.setBackgroundColor(0xffffffff);
    return view;
  }

  @Override
  public void onFeedAction(BaseFeedView feedView, int action, float x, float y, Object row) {
    // Actions arriving between onPause and onResume are dropped.
    if (paused)
      return;

    ResponseMap object;

    // Codes 900 to 906 act on thing cards and 101 to 104 on article cards; any other code does
    // nothing.
    switch (action) {
      // Opens the thing detail with the card's index and its feed source, so the detail screen
      // knows the item's place in the feed.
      case 900:
        object = (ResponseMap) row;
        FeedSource src = ((VideoFeedView) feedView).getProvider();
        int pos = feedView.getItemIndex();
        getActivity().startActivity(ActivityParser.newThingIntent(getActivity(), object, pos, src));
        break;
      case 901:
        Intent videoIntent = ActivityParser.newThingIntent(getActivity(), (ResponseMap) row, feedView.getItemIndex(),
            ((VideoFeedView) feedView).getProvider());
        // Same detail intent as 900, with an extra asking it to start the video.
        videoIntent.putExtra("start_video", true);
        getActivity().startActivity(videoIntent);
        break;
      case 902:
        object = (ResponseMap) row;
        long thingId = StoreItemHelper.getThingId(object);
        sendAnalytics("Fancy", "thing_id", String.valueOf(thingId));
        // The request is sent, then the row is changed at once without waiting for FancyListener:
        // fancyd becomes true and fancys goes up, e.g. 12 to 13, and the item is written back to
        // the provider at the view's index.
        FancyApi.FancyThing fancyThing = new FancyApi.FancyThing(getContext());
        fancyThing.fancyThing(thingId);
        fancyThing.start(new FancyListener(this));
        object.put("fancyd", true);
        object.put("fancys", object.getInt("fancys") + 1);

        feedProvider.updateItem(feedView.getItemIndex(), object);
        break;
      case 903:
        object = (ResponseMap) row;
        thingId = StoreItemHelper.getThingId(object);
        sendAnalytics("Unfancy", "thing_id", String.valueOf(thingId));
        // Mirror of 902: fancyd becomes false and fancys goes down, e.g. 13 to 12, with no lower
        // bound applied.
        fancyThing = new FancyApi.FancyThing(getContext());
        fancyThing.unfancyThing(thingId);
        fancyThing.start(new UnfancyListener(this));
        object.put("fancyd", false);
        object.put("fancys", object.getInt("fancys") - 1);
        feedProvider.updateItem(feedView.getItemIndex(), object);
        break;
      case 906:
        // Opens the profile of the seller of the item's first sale.
        ResponseMap firstSale = StoreItemHelper.getFirstSale((ResponseMap) row);
        ResponseMap seller = SaleHelper.getSeller(firstSale);
        getActivity().startActivity(ActivityParser.newUserIntent(getActivity(), UserParser.getUserId(seller),
            UserParser.getDisplayName(seller)));
        break;
      case 904:
        object = (ResponseMap) row;
        if (thingDialog == null) {
          thingDialog = new ShareMenu((FancyActivity) getContext());
        }
        thingDialog.shareThing(object, "Thing List");
        break;
      case 905:
        object = (ResponseMap) row;
        Activity activity = getActivity();
        // Checked in order: a vanity number opens its own screen, else a non-empty sales list adds
        // the first sale to the cart, else a gift card opens the gift card screen; an item with
        // none of these does nothing.
        ArrayList sales = object.getList("sales");
        if (object.getBoolean("vanity_number")) {
          activity.startActivity(ActivityParser.newVanityNumberIntent(activity));
        } else if ((sales != null && sales.size() > 0)) {
          AddToCartDialog.addToCart(activity, object, (ResponseMap) sales.get(0), 0, null,
              "Timeline");
        } else if (object.getBoolean("fancy_gift_card")) {
          activity.startActivity(FancyWrapperActivity.newIntent(activity, GiftCardFragment.class));
        }
        break;

      case 101:
        object = (ResponseMap) row;
        // Unlike the thing share, a new ShareMenu is built for every article share.
        ShareMenu shareMenu = new ShareMenu((FancyActivity) getContext());
        shareMenu.shareArticle(object);
        break;

      case 102:
        object = (ResponseMap) row;

        long articleId = ActivityParser.getArticleId(object);
        Intent detailIntent = ActivityParser.newArticleIntent(getContext(), articleId);
        getActivity().startActivity(detailIntent);
        break;

      case 103:
        ResponseMap article = (ResponseMap) row;
        articleId = ActivityParser.getArticleId(article);
        FancyApi.SaveArticle saveArticle = new FancyApi.SaveArticle(getContext());
        // The single parameter reads "article_id:42" for article 42; the unsave case adds
        // "action:unsave" as a second parameter.
        saveArticle.params = new String[]{StringUtils.concat("article_id:", articleId)};
        sendAnalytics("Fancy", "article_id", String.valueOf(articleId));
        saveArticle.start(new SaveListener(this));
        // Updated immediately like the fancy case: saved becomes true and save_count rises by one
        // before SaveListener is called.
        article.put("saved", true);
        article.put("save_count", article.getInt("save_count") + 1);

        feedProvider.updateItem(feedView.getItemIndex(), article);
        break;

      case 104:
        article = (ResponseMap) row;
        articleId = ActivityParser.getArticleId(article);
        saveArticle = new FancyApi.SaveArticle(getContext());
        saveArticle.params = new String[]{StringUtils.concat("article_id:", articleId), "action:unsave"};
        sendAnalytics("Unfancy", "article_id", String.valueOf(articleId));
        saveArticle.start(new UnsaveListener(this));
        // saved becomes false and save_count drops by one, e.g. 5 to 4, before UnsaveListener is
        // called.
        article.put("saved", false);
        article.put("save_count", article.getInt("save_count") - 1);

        feedProvider.updateItem(feedView.getItemIndex(), article);
        break;

      default:
        break;
    }

  }

  @Override
  public void onClickFancyLogoView() {
    mListView.smoothScrollToPosition(0);
  }

  @Override
  public int getHeaderViewCount() {
    // The banner header adds one to the base count, e.g. 1 becomes 2, matching the header added in
    // onCreateView.
    int headerCount = super.getHeaderViewCount();
    if (bannerManager != null) {
      headerCount++;
    }
    return headerCount;
  }

  @Override
  public boolean canNoticePopupVisible() {
    // Reads bannerManager without a null check, so it relies on onCreate having run.
    return mListView.getFirstVisibleRow() != 0 || !bannerManager.isShowing();
  }

  @Override
  public boolean isNoticePopupVisible(int newItemsCount) {
    // The count of new items plays no part; only a hidden banner allows the popup.
    return !bannerManager.isShowing();
  }

  @Override
  public String getNewItemsNoticePopupText() {
    return getString(R.string.timeline_load_notice);
  }

  @Override
  public boolean useFancyLogoTitle()
  {
    return true;
  }

  @Override
  public boolean useTranslucentActionBar() {
    return false;
  }

  /**
   * A saved style wins; otherwise tablets get 0, and phones get 3 in portrait and 0 in landscape
   * or square, e.g. 1080 by 1920 gives 3. Needs an attached activity for the display.
   */
  public final int resolveFeedStyle() {
    if (mSavedFeedStyle >= 0) {
      return mSavedFeedStyle;
    }
    Activity activity = getActivity();
    Display display = activity.getWindowManager().getDefaultDisplay();

    int width = DeviceUtils.getDisplayWidth(display);
    int height = DeviceUtils.getDisplayHeight(display);

    int feedStyle = 0;

    if (!DeviceUtils.isTablet()) {
      feedStyle = width < height ? 3 : 0;
    }

    return feedStyle;
  }

  @Override
  public void onFeedLoad(int feedSize, String loadType, boolean isFirst) {
    // Analytics are only sent while the fragment is attached.
    if (!isAdded()) {
      return;
    }
    sendAnalytics("Timeline", "type", "featured_multi");
  }

  @Override
  public boolean useFullHeight() {
    return true;
  }

  @Override
  public PagedFeed<String> getFeedProvider(int feedTypeId, String featurePath) {
    // Both arguments are ignored; the shared FeaturedFeed instance for the activity is returned
    // and also kept in feedProvider.
    feedProvider = FeaturedFeed.getInstance(getActivity());
    return feedProvider;
  }

  @Override
  public void onFeedLoaded(int loadtype, int start, boolean isFeedEnd) {
    super.onFeedLoaded(loadtype, start, isFeedEnd);
    LoadingDialog.dismissActive(getActivity());
  }

  @Override
  public int getFeedImageWidth(int feedTypeId, ResponseMap item) {
    // Only type 0 reads a width, from the unwrapped object's "image_url_width"; every other type
    // gives 0.
    switch (feedTypeId) {
      case 0:
        item = ObjectJsonParser.getObject(item);
        return (Integer) item.get("image_url_width");

      case 1:
        return 0;
    }
    return 0;
  }

  @Override
  public int getFeedImageHeight(int feedTypeId, ResponseMap item) {
    // Same rule as the width: type 0 reads "image_url_height" from the unwrapped object, others
    // give 0.
    switch (feedTypeId) {
      case 0:
        item = ObjectJsonParser.getObject(item);
        return (Integer) item.get("image_url_height");
      case 1:
        return 0;
    }

    return 0;
  }

  @Override
  public boolean isFeedViewTypeFullWidth(int feedViewType) {
    // Only type 0 cards are laid out at less than full width.
    return feedViewType != 0;
  }

  @Override
  public boolean isFeedViewTypeWrapHeight(int feedViewType) {
    return true;
  }

  @Override
  public BaseFeedView getFeedView(int feedViewType) {
    if (cardHelper == null) {
      cardHelper = new ItemMenuController(getActivity(), true, true);
    }
    FragmentActivity activity = getActivity();
    int feedStyle = getFeedStyle();
    LayoutInflater inflater = LayoutInflater.from(activity);
    // Types 0 and 5 both build a VideoFeedView, differing in the boolean flag and in that only
    // type 5 is registered; types 3 and 6 share the collection card, and any other type gets null.
    switch (feedViewType) {
      case 0:
        VideoFeedView videoView = new VideoFeedView(activity, inflater, false);
        videoView.setProvider(feedProvider);
        return videoView;

      case 1:
        return new FeaturedProfileFeedView(activity, feedStyle, inflater);
      case 2:
        return new FeaturedSellerFeedView(activity, feedStyle, inflater);
      case 5: // video rows get the fragment's start/stop callbacks
        VideoFeedView videoView1 = new VideoFeedView(activity, inflater, true);
        videoView1.setProvider(feedProvider);
        // Every type 5 view created is kept until the fragment's view is destroyed, so each gets the
        // fragment's start and stop calls.
        lifecycleListeners.add(videoView1);
        return videoView1;
      case 3:
      case 6:
        return new CollectionCardView(activity, inflater);
      case 4:
        return new VideoArticleCardView(activity, inflater);

      default:
        return null;
    }
  }

  @Override
  public FancyApi.PagedRequest getListTask(Context context, int startIndex, int endIndex, String sort, Object params) {
    return null;
  }

  @Override
  public boolean useToolbarShadow() {
    return true;
  }

  @Override
  public void showEmptyMessage(boolean visible, String message) {
  }

  @Override
  public int getFeedViewTypeCount() {
    // Seven types, 0 to 6, covering every value getViewTypeForItem and getFeedView use.
    return 7;
  }

  @Override
  public void preloadFeedImages(ResponseMap item) {
    // Type 4 has no case here, so its images are not preloaded; type 1 binds stats instead of
    // queueing images.
    int feedViewType = getViewTypeForItem(item);
    ResponseMap object = ObjectJsonParser.getObject(item);
    switch (feedViewType) {
      case 0: {
        ThingFeedView.preloadImage(object);
        break;
      }

      case 2: {
        // Queues the seller's image, the cover only when it is not blank, and then thing images,
        // e.g. a seller with 10 things queues 4.
        ImageLoader.queueDownload(UserParser.getOriginalOrImageUrl(object));
        String coverUrl = UserParser.getCoverImageUrl(object);
        if (!UserParser.isBlank(coverUrl)) {
          ImageLoader.queueDownload(coverUrl);
        }
        // at most the first four things of the seller
        int thingCount = StoreItemHelper.getThingCount(object);
        for (int i = 0; i < thingCount && i < 4; i++) {
          ImageLoader.queueDownload(StoreItemHelper.getImageUrl(UserParser.getThingAt(object, i)));
        }
        break;
      }

      case 5:
        ThingFeedView.preloadImage(object);
        break;

      case 1:
        FeaturedProfileFeedView.bindFeedStats(object);
        break;
      case 3:
      case 6:
        CollectionCardView.preloadCoverImage(object);
        break;
    }

  }

  @Override
  public ResponseMap translateFeedItem(ResponseMap item) {
    return ObjectJsonParser.getObject(item);
  }

  @Override
  public Object getItemId(ResponseMap object) {
    // Items are identified by "featured_id"; a null object gives a null id.
    return object == null ? null : (String) object.get("featured_id");
  }

  public final int getViewTypeForItem(ResponseMap item) {
    // The mapping follows the declaration order of ObjectType constants, so reordering that enum
    // changes which view each item gets; ordinals 0 to 4 keep their number, 5 maps to 6, and
    // others give 0.
    ObjectType itemType = item == null ? null : ObjectType.fromValue((String) item.get("type"));
    int feedViewType;
    // view type by the ordinal of the item's ObjectType
    switch (itemType.ordinal()) {
      case 0: {
        feedViewType = 0;
        break;
      }
      case 1: {
        feedViewType = 1;
        break;
      }
      case 2: {
        feedViewType = 2;
        break;
      }
      case 3: {
        feedViewType = 3;
        break;
      }
      case 4: {
        feedViewType = 4;
        break;
      }
      case 5: {
        feedViewType = 6;
        break;
      }
      default: {
        return 0;
      }
    }

    // A thing with a video is upgraded to type 5 on Jelly Bean or later, when it has a "video_url"
    // or its video cover is marked featured; otherwise it stays 0.
    if (feedViewType == 0) {
      final ResponseMap thing = ObjectJsonParser.getObject(item);

      if (StoreItemHelper.hasVideo(thing)) {
        if (DeviceUtils.supportsJellyBean()) {
          if (thing.get("video_url") != null) {
            feedViewType = 5;
          } else if (StoreItemHelper.getVideoCover(thing).getBoolean("featured")) {
            feedViewType = 5;
          }
        }
      }
    }

    return feedViewType;
  }

  @Override
  public int getFeedViewType(int position) {
    // With no item list every position gets type 0; otherwise the position indexes the item list
    // directly.
    ArrayList feedItems = getFeedItemList();
    int feedViewType;
    if (feedItems == null) {
      feedViewType = 0;
    } else {
      int numItems = feedItems.size();
      ResponseMap item = (ResponseMap) feedItems.get(position);
      feedViewType = getViewTypeForItem(item);
    }

    return feedViewType;
  }


  @Override
  public void onTabShown(boolean shown) {
    super.onTabShown(shown);

    // Hiding the tab pauses the same three rows that the scroll listener notifies.
    if (!shown) {
      int firstVisible = (int) getCurrentFeedIndex();
      final ExtendedScrollEventListView listView = getListView();
      if (listView == null) {
        return;
      }
      View view = listView.getRowView(firstVisible);
      if (view != null && view instanceof FeedRow) {
        ((FeedRow) view).onPauseByPaging();
      }
      view = listView.getRowView(firstVisible - 1);
      if (view != null && view instanceof FeedRow) {
        ((FeedRow) view).onPauseByPaging();
      }
      view = listView.getRowView(firstVisible + 1);
      if (view != null && view instanceof FeedRow) {
        ((FeedRow) view).onPauseByPaging();
      }
    }
  }

  @Override
  public void onFeedShow(BaseFeedView row, ResponseMap item) {
    // Exposure is logged by thing id for items that unwrap to a thing; other items are skipped.
    item = ObjectJsonParser.getThingObject(item);
    if (item != null) {
      long thingId = StoreItemHelper.getThingId(item);
      String name = StoreItemHelper.getName(item);
      ExposureLogger.getInstance().recordExposure("timeline", StoreItemHelper.getThingId(item));
    }
  }

  @Override
  public void onFeedRebuildRows() {
    // The banner is hidden both when rows are rebuilt and when a build finishes.
    bannerManager.showBanner(false);
  }

  @Override
  public void onFeedBuildFinished() {
    bannerManager.showBanner(false);
  }

  @Override
  public FeedRow createFeedRow(boolean fullWidth) {
    return new FeedRow(getActivity(), getFeedStyle(), fullWidth);
  }

  /**
   * Before the options menu is created inboxDot is null and this does nothing.
   */
  public void setInboxDotVisible(boolean visible) {
    if (inboxDot != null) {
      inboxDot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.timeline_menu, menu);

    // The inbox action view opens notifications; its dot shows when the stored notification count
    // is above 0, so a count of 0 hides it.
    View itemView = menu.findItem(R.id.action_inbox).getActionView();
    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = FancyWrapperActivity.newIntent(getActivity(), NotificationsFragment.class);
        startActivity(intent);
      }
    });
    inboxDot = itemView.findViewById(R.id.action_inbox_dot);

    int userNotifications = AppPreferences.getInstance(getActivity()).getNotificationCount();
    if (userNotifications > 0)
      setInboxDotVisible(true);
    else setInboxDotVisible(false);
  }

  public boolean paused = false;

  @Override
  public void onHiddenChanged(boolean hidden) {
    // Card images are released while the fragment is hidden, and restored, along with the toolbar
    // layout, when it is shown again.
    super.onHiddenChanged(hidden);
    if (hidden) {
      if (mAdapter != null) {
        mAdapter.resetImages();
      }
    } else {
      ((FancyActivity) getActivity()).applyToolbarLayout(true, false, true, false);
      if (mAdapter != null) {
        mAdapter.restoreImages();
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // The style is resolved before the superclass handles the change; with a saved style it stays
    // the same across rotations, e.g. a saved 0 stays 0.
    super.setFeedStyle(resolveFeedStyle(), false);
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onResume() {
    super.onResume();
    paused = false;
  }

  @Override
  public void onPause() {
    super.onPause();
    paused = true;
  }

  @Override
  public void onStart() {
    // Listeners hear of the start before the superclass, and in onStop before the superclass
    // stops.
    for (FeedLifecycleListener l : lifecycleListeners) {
      l.onStarted();
    }
    super.onStart();
  }

  @Override
  public void onStop() {
    for (FeedLifecycleListener l : lifecycleListeners) {
      l.onStopped();
    }
    super.onStop();
  }

  @Override
  public void onDestroyView() {
    // Cleared before the view goes away so start and stop calls never reach video views of a
    // destroyed layout; the next getFeedView calls register new ones.
    lifecycleListeners.clear();
    super.onDestroyView();
  }
}
