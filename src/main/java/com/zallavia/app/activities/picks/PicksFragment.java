/*
 * Shows a swipeable deck of items from a random-things feed, with blurred-style background images,
 * like/dislike buttons, an owner info panel and first-run onboarding. onCreateView wires the views
 * and listener objects; onStart schedules startLoading, which attaches a FeedLoader whose results
 * land in pendingThings. fillDeck keeps up to four cards in the deck, advancing cardPosition past
 * each thing it adds and asking the loader for more when few remain. The static helpers are the
 * entry points for the nested listener classes and share fragment state: pendingThings,
 * cardPosition, the deck's cardViews list and activeSide, which picks which of two background
 * ImageViews counts as the front.
 */
package com.zallavia.app.activities.picks;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.common.annotation.KeepName;
import com.zallavia.app.R;
import com.zallavia.app.activities.HotelDetailActivity;
import com.zallavia.app.activities.dialog.ActionDialog;
import com.zallavia.app.activities.dialog.FancyboxDialog;
import com.zallavia.app.activities.vanity.VanityNumberFragment;
import com.zallavia.app.common.FancyActivity;
import app.ui.base.FancyFragment;
import com.zallavia.app.common.FancyWrapperActivity;
import app.parser.ActivityParser;
import com.zallavia.app.common.Main;
import com.zallavia.app.data.Analytics;
import app.data.UserParser;
import app.api.request.FancyApi;
import app.api.request.ImageLoader;
import app.feed2.FeedLoader;
import app.feed2.PagedFeed;
import app.picks.animation.DeckSyncTask;
import app.data.StoreItemHelper;
import app.home.GiftCardFragment;
import app.search.AddToCartDialog;
import app.ui.util.ThrottledDispatcher;
import app.ui.util.DeviceUtils;
import app.ui.util.AppPreferences;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.HudDialog;

public final class PicksFragment extends FancyFragment {
	private View rootView;   
    private FrameLayout cardContainer;
    View emptyView;
    PicksDeckView deckView;       
    FancyImageView imageOne,imageTwo,imageThree,imageFour;    
    ImageView backImage,frontImage;    
    View overlayView;
    View infoPanel;    
    FancyTextView titleText;
    FancyImageView brandImage;
    FrameLayout onBoardingContainer; 
    ScalableButton likeButton, dislikeButton;
    FeedLoader randomThingsLoader;
    
    ActionDialog dialog;    
    /**
     * Things fetched so far; cardPosition indexes the first one not yet turned into a card, so the
     * deck holds the things just before it.
     */
    FancyApi.ResultList pendingThings;
    /**
     * Set by startLoading; stops onStart from scheduling a second initial load.
     */
    boolean loaded = false;    
  
    /**
     * Starts at -1; the helpers treat 1 as "frontImage is the front" and any other value as
     * "backImage is the front".
     */
    int activeSide = -1;    
    Handler handler = new Handler();
    PagedFeed.FeedListener listener = new PicksFeedListener(this);
    
    ThrottledDispatcher<StringPair> debouncer;
    int cardPosition;
    
    /**
     * frontLoader draws into backImage and backLoader into frontImage; undoLastCard picks between
     * them with the same activeSide test.
     */
    ImageLoadCallback frontLoader, backLoader;
    PicksOnBoardingController onBoardingController;
  
    @Override
    public final String getActionBarTitle(Resources res, Bundle args) {
    	return "";
    }
    
    @Override
    public final boolean useTranslucentActionBar() {
    	return true;
    }
    
    @Override
    public final int getBackgroundColor(Resources r) {
    	return Color.BLACK;
    }
 
    @Override
    public final boolean useFullHeight() {
    	return true;
    }
    
    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstanceState) {    	
    	setHasOptionsMenu(true);
    	
        rootView = layoutInflater.inflate(R.layout.picks_fragment, null);
        // Without a root view nothing below can be looked up, so no view is returned.
        if (rootView == null) return null;
        
        cardContainer = (FrameLayout) rootView.findViewById(R.id.photo_container);
        
        emptyView = rootView.findViewById(R.id.picks_empty_view);
        
        deckView = (PicksDeckView) rootView.findViewById(R.id.deck);
        
        imageOne = (FancyImageView) rootView.findViewById(R.id.image_one);
        imageTwo = (FancyImageView) rootView.findViewById(R.id.image_two);
        imageThree = (FancyImageView) rootView.findViewById(R.id.image_three);
        imageFour = (FancyImageView) rootView.findViewById(R.id.image_four);        
                
        backImage = (ImageView) rootView.findViewById(R.id.back);
        frontImage = (ImageView) rootView.findViewById(R.id.front);
        overlayView = rootView.findViewById(R.id.overlay);
        
        // The like button wraps imageTwo and the dislike button imageThree; ScalableButton swaps
        // each to its large drawable as it grows.
        likeButton = new ScalableButton(imageTwo, R.drawable.picks_like_button, R.drawable.picks_like_button_large);
        dislikeButton = new ScalableButton(imageThree, R.drawable.picks_dislike_button, R.drawable.picks_dislike_button_large);
        
        // debouncing triggers
        debouncer = new ThrottledDispatcher<StringPair>(300L, new DebounceListener(this));
        
        frontLoader = new ImageLoadCallback(this, backImage);
        backLoader = new ImageLoadCallback(this, frontImage);
                        
        dialog = new ActionDialog(getFancyActivity());  
        
        // setElevation exists only from API 21, so older devices keep the deck at its layout
        // elevation.
        if (Build.VERSION.SDK_INT >= 21)
        	deckView.setElevation(DeviceUtils.dpToPx(25.0F));
        
        View panelView = layoutInflater.inflate(R.layout.picks_info_panel, null);
        FancyActivity fancyActivity = getFancyActivity();
        // The info panel lives in the activity's frame above the toolbar; when that frame is
        // absent the panel's views are still looked up but never attached.
        if (fancyActivity.contentFrameOverToolbar != null) {
        	fancyActivity.contentFrameOverToolbar.removeAllViews();
        	// -1 is MATCH_PARENT, so the panel fills the frame in both directions.
        	fancyActivity.contentFrameOverToolbar.addView(panelView, -1, -1);
        	fancyActivity.contentFrameOverToolbar.setVisibility(View.VISIBLE);
        }
                
        infoPanel = panelView.findViewById(R.id.info_panel);
        titleText = (FancyTextView) infoPanel.findViewById(R.id.title);
        brandImage = (FancyImageView) infoPanel.findViewById(R.id.brand);
        onBoardingContainer= (FrameLayout) panelView.findViewById(R.id.on_boarding_stub);
        
        brandImage.setFadeInAnimation(150, true);
        
        // The overlay starts fully transparent and is only revealed by later animations.
        overlayView.setAlpha(0f);
        
        deckView.setOnCardActionListener(new CardActionListener(this));
        deckView.cardListener = new CardShareListener(this);
    	
        imageOne.setOnClickListener  (new ImageOneClickListener(this));       	
        imageTwo.setOnClickListener  (new LikeClickListener(this));    	
        imageThree.setOnClickListener(new DislikeClickListener(this));   	
        imageFour.setOnClickListener (new ImageFourClickListener(this)); 
        
        Analytics.track(getActivity(), "View Picks");
        
        return rootView;
    } 

    @Override
    public final void onStart() {       	
    	super.onStart();
        // A load is scheduled only when nothing has been loaded and no things are waiting, with a
        // 100 ms delay on a fresh Handler.
        if (!loaded && (pendingThings == null || pendingThings.size() == 0)) {
        	
        	new Handler().postDelayed(new InitialLoadRunnable(this), 100);
        	
        }
    }
    
    
 	/*  ================== 
 	 *   Card actions
 	 */
    
    
    static void updateBackgroundAlpha(PicksFragment fragment, float progress) {
    	// Both background images stay at or below 0.2 alpha: progress 0.5 gives 0.1 each, progress
    	// 1 gives front 0.2 and back 0, matching the endpoints of showBackCard.
    	View front = fragment.activeSide == 1 ? fragment.frontImage : fragment.backImage;
    	View back  = fragment.activeSide == 1 ? fragment.backImage : fragment.frontImage;
    	front.setAlpha(progress * 0.2F);
    	back.setAlpha((1.0F - progress) * 0.2F);
    }
    
    static void onThingFancied(PicksFragment fragment, int position, FancyApi.ResponseMap thing, boolean swiped) {
    	// The "liked" HUD is centred horizontally on the deck and vertically on the card's centre.
    	new HudDialog(fragment.getActivity(), R.drawable.hud_liked)
    			.showAnimated(fragment.deckView.getLeft() + fragment.deckView.getWidth() / 2,
    			fragment.deckView.getTop() + fragment.deckView.getCenterOfCard());
    	// Sends a fancy toggle set to true for the thing at this feed position.
    	UserParser.createFancyToggleRequest(fragment.randomThingsLoader, position, StoreItemHelper.getThingId(thing), true);
    	Analytics.track(fragment.getActivity(), "Fancy", "thing id", String.valueOf(StoreItemHelper.getThingId(thing)),
    			"via", "Picks", "gesture", swiped ? "Swipe" : "Tap");
    }
    
    static void onBackgroundImageShown(PicksFragment fragment, ImageView view) {
    	// Images can finish decoding after the fragment is detached, so nothing is touched then.
    	if (fragment.isAdded()) {
    		View front = fragment.activeSide == 1 ? fragment.frontImage : fragment.backImage;
    		View back  = fragment.activeSide == 1 ? fragment.backImage : fragment.frontImage;
    		// If the image that loaded belongs to the current front view it is crossfaded in at
    		// once; otherwise the stale back view is hidden, and the crossfade runs only if the
    		// front has not become visible yet.
    		if (front == view) {
    			fragment.showBackCard();
    		} else {
    			back.setAlpha(0f);
    			if (front.getAlpha() == 0f) {
    				fragment.showBackCard();
    			}
    		}
    	}
    }
    
    static void showThingOwner(PicksFragment fragment, FancyApi.ResponseMap thing) {
    	FancyApi.ResponseMap owner = StoreItemHelper.getUser(thing);
    	// The title and the brand image share one listener, so either opens the same owner.
    	OpenOwnerClickListener clickListener = new OpenOwnerClickListener(fragment, owner);
    	fragment.titleText.setText(UserParser.getDisplayName(owner));
    	fragment.titleText.setOnClickListener(clickListener);
    	String imageUrl = UserParser.getImageUrlOrOriginal(owner);
    	// With no owner image the brand view is hidden and made unclickable instead of showing an
    	// old image.
    	if (imageUrl == null) {
    		fragment.brandImage.setVisibility(View.INVISIBLE);
    		fragment.brandImage.setOnClickListener(null);
    	} else {
    		fragment.brandImage.setImageUrl(imageUrl);
    		fragment.brandImage.setVisibility(View.VISIBLE);
    		fragment.brandImage.setOnClickListener(clickListener);
    	}
    	fragment.showInfoPanel();
    }
    
    static void onThingDisliked(PicksFragment fragment, FancyApi.ResponseMap thing, boolean swiped) {
    	Analytics.track(fragment.getActivity(), "Dislike", "thing id",
    			String.valueOf(StoreItemHelper.getThingId(thing)), "via", "Picks", "gesture", swiped ? "Swipe" : "Tap");
    }
    
    static void openThingAction(PicksFragment fragment, FancyApi.ResponseMap thing) {
    	// Logged-out users are sent to login and no item action runs.
    	if (!AppPreferences.getInstance(fragment.getActivity()).isLoggedIn()) {
    		fragment.startActivity(ActivityParser.newLoginIntent((Context) fragment.getActivity()));
    	} else {
    		Activity fancyActivity = fragment.getFancyActivity();
    		FancyApi.ResultList sales = thing.getList("sales");
    		FancyApi.ResultList relatedSaleItems = thing.getList("related_sale_items");
    		FancyApi.ResponseMap expedia = thing.getMap("expedia");
    		FancyApi.ResultList fancyboxPackages = thing.getList("fancybox_packages");
    		FancyApi.ResponseMap app = thing.getMap("app");
    		// Only the first matching branch runs, in this order: vanity number, fancybox
    		// packages, sales, app, hotel, related sale items, gift card; a thing matching none
    		// does nothing.
    		if (thing.getBoolean("vanity_number")) {
    			fancyActivity.startActivity(FancyWrapperActivity.newIntent(fancyActivity, VanityNumberFragment.class));
    		} else if (fancyboxPackages != null && fancyboxPackages.size() > 0) {
    			FancyApi.ResultList categories = (FancyApi.ResultList) thing.get("fancybox_categories");
    			new FancyboxDialog(fancyActivity).setPackages(fancyboxPackages, categories).show(fancyActivity.getWindow());
    		} else if (sales != null && sales.size() > 0) {
    			// Direct sales pass the current cardPosition and the feed loader, unlike related
    			// sale items below, which pass 0 and no loader.
    			AddToCartDialog.addToCart(fancyActivity, thing, sales.get(0), fragment.cardPosition, fragment.randomThingsLoader, "Picks");
    		} else if (app != null) {
    			Analytics.track(fragment.getActivity(), "Download App", "thing id",
    					String.valueOf(StoreItemHelper.getThingId(thing)), "url", app.getString("app_url"), "via", "Picks");
    			Main.openUrl(fancyActivity, app.getString("app_url"));
    		} else if (expedia != null) {
    			HotelDetailActivity.start(fancyActivity, expedia);
    		} else if (relatedSaleItems != null && relatedSaleItems.size() > 0) {
    			AddToCartDialog.addToCart(fancyActivity, thing, relatedSaleItems.get(0), 0, null, "Picks");
    		} else if (thing.getBoolean("fancy_gift_card")) {
    			fancyActivity.startActivity(FancyWrapperActivity.newIntent(fancyActivity, GiftCardFragment.class));
    		}
    	}
    }
    
    /**
     * Brings both scaled buttons back to scale 1 and full alpha, fades in the two side buttons and
     * shows the info panel after a gesture ends.
     */
    static void restoreButtons(PicksFragment fragment) {
    	fragment.restoreButton(fragment.likeButton);
    	fragment.restoreButton(fragment.dislikeButton);
    	fadeIn(fragment.imageOne);
    	fadeIn(fragment.imageFour);
    	fragment.showInfoPanel();
    }
    
    // tops the deck up to four cards and requests more things when few are left
    static void fillDeck(PicksFragment fragment) {
    	// Example: deck of 1 card, 10 pending things, cardPosition 3 gives count min(7, 3) = 3, so
    	// positions 3 to 5 become cards and cardPosition moves to 6. Expects pendingThings to be
    	// set.
    	if (fragment.deckView.getCardCount() < 4) {
    		int count = Math.min(fragment.pendingThings.size() - fragment.cardPosition, 4 - fragment.deckView.getCardCount());
    		PicksDeckView deck = fragment.deckView;
    		FancyApi.ResultList things = fragment.pendingThings;
    		int start = fragment.cardPosition;
    		for (int position = start; position < things.size() && position < start + count; position++) {
    			FancyApi.ResponseMap thing = things.get(position);
    			PicksCardView card = new PicksCardView(deck.getContext());
    			// New cards go to view index 0, beneath the existing ones, and to the end of
    			// cardViews, hidden and disabled until the sync task lays them out.
    			deck.addView(card, 0);
    			deck.cardViews.add(card);
    			card.setAlpha(0f);
    			card.setEnabled(false);
    			card.bind(position, thing, deck.cardListener);
    		}
    		// No sync is posted while isUpdating is set.
    		if (!deck.isUpdating) {
    			deck.post(new DeckSyncTask(deck));
    		}
    		for (int position = fragment.cardPosition; position < fragment.cardPosition + count; position++) {
    			// Image downloads are queued for the same positions just turned into cards, so
    			// they are ready when the cards surface.
    			ImageLoader.queueDownload(StoreItemHelper.getImageUrl(fragment.pendingThings.get(position)));
    		}
    		fragment.cardPosition += count;
    	}
    	// Runs even when the deck is already full; with cardPosition 6 of 10 things, 4 remain and
    	// more are requested.
    	if (fragment.pendingThings.size() - fragment.cardPosition < 6) {
    		fragment.randomThingsLoader.load(false, (Object) null, (Activity) null);
    	}
    }
    
    static void startOnBoardingIfNeeded(PicksFragment fragment) {
    	AppPreferences preferences = AppPreferences.getInstance(fragment.getActivity());
    	// Runs at most once per controller and never again after the "picks_onboarding_done"
    	// preference is true.
    	if (fragment.onBoardingController == null && !preferences.prefs.getBoolean("picks_onboarding_done", false)) {
    		PicksCardView currentCardView = fragment.deckView.getCurrentCardView();
    		fragment.onBoardingContainer.setVisibility(View.VISIBLE);
    		fragment.onBoardingController = new PicksOnBoardingController(fragment.getActivity(), fragment.onBoardingContainer, currentCardView,
    				fragment.imageThree, fragment.imageTwo, fragment.imageOne, fragment.imageFour, currentCardView.getShareButton());
    		PicksOnBoardingController controller = fragment.onBoardingController;
    		controller.overlay.setVisibility(View.VISIBLE);
    		// A clickable touch blocker stops the deck from taking gestures while onboarding is
    		// shown.
    		controller.touchBlocker.setClickable(true);
    		controller.messageText.setText(R.string.picks_onboarding_message);
    		// The overlay fades from its current alpha to opaque over 1000 ms.
    		ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(controller.overlay, "alpha", controller.overlay.getAlpha(), 1f);
    		fadeAnim.setDuration(1000);
    		fadeAnim.addListener(new OnBoardingFadeInListener(controller));
    		fadeAnim.start();
    		fragment.onBoardingController.onFinishListener = new OnBoardingDoneListener(fragment, preferences);
    		// The info panel stays hidden until the controller's step reaches 6.
    		fragment.infoPanel.setVisibility(fragment.onBoardingController.step >= 6 ? View.VISIBLE : View.INVISIBLE);
    	}
    }
    
    static void undoLastCard(PicksFragment fragment) {
    	int cardCount = fragment.deckView.getCardCount();
    	// Only possible when at least one thing has left the deck, that is when cardPosition
    	// exceeds the card count.
    	if (fragment.cardPosition >= cardCount + 1) {
    		(fragment.activeSide == 1 ? fragment.frontLoader : fragment.backLoader).loadImage(null);
    		// Example: cardPosition 6 with 3 cards means positions 3 to 5 are in the deck, so the
    		// thing to restore is at position 2.
    		int position = fragment.cardPosition - cardCount - 1;
    		FancyApi.ResponseMap thing = fragment.pendingThings.get(position);
    		boolean fancied = thing.getBoolean("fancyd");
    		fragment.showFrontCard();
    		PicksDeckView deck = fragment.deckView;
    		// isUpdating is held while cardViews is rebuilt so fillDeck posts no sync task in
    		// between.
    		deck.isUpdating = true;
    		// The last entry in cardViews is the bottom card; dropping it keeps the deck size
    		// unchanged while the restored card goes on top.
    		int last = deck.cardViews.size() - 1;
    		if (last >= 0) {
    			deck.removeView(deck.cardViews.get(last));
    			deck.cardViews.remove(last);
    		}
    		PicksCardView card = new PicksCardView(deck.getContext());
    		deck.addView(card);
    		// The restored card is added on top of the view stack and at the head of cardViews, so
    		// it becomes the current card.
    		deck.cardViews.add(0, card);
    		card.setVisibility(View.INVISIBLE);
    		card.setEnabled(false);
    		card.bind(position, thing, deck.cardListener);
    		// The undo animation is posted so it runs after the new card is laid out.
    		card.post(new UndoCardRunnable(deck, fancied, card));
    		deck.isUpdating = false;
    		// A restored fancied thing gets a toggle set to false to undo the earlier fancy.
    		if (fancied) {
    			UserParser.createFancyToggleRequest(fragment.randomThingsLoader, position, StoreItemHelper.getThingId(thing), false);
    		}
    		// Decrementing lets fillDeck add the dropped bottom card's thing again later; in the
    		// example cardPosition becomes 5.
    		fragment.cardPosition--;
    		Analytics.track(fragment.getActivity(), "Undo", "action", fancied ? "Fancy" : "Dislike", "via", "Picks");
    	}
    }
    
    static void startLoading(PicksFragment fragment) {
    	// loaded is set before the context check, so onStart will not retry even when no loader
    	// could be created.
    	fragment.loaded = true;
    	fragment.emptyView.setVisibility(View.VISIBLE);
    	Context context = fragment.getContext();
    	if (context != null) {
    		fragment.randomThingsLoader = FeedLoader.getInstance(context, FeedLoader.FeedType.RANDOM_THINGS, 0, "");
    		fragment.randomThingsLoader.addListener(fragment.listener);
    		fragment.randomThingsLoader.loadItems(true, null, null, new InitialLoadCallback(fragment));
    		fragment.cardPosition = 0;
    	}
    }
    
    /**
     * Always returns null, so callers can clear the field and a local in one assignment.
     */
    static PicksOnBoardingController clearOnBoardingController(PicksFragment fragment) {
    	fragment.onBoardingController = null;
    	return null;
    }
    
    
 	/*  ================== 
 	 *   Rendering Cards
 	 */
    
    
    private void restoreButton(ScalableButton btn) {
    	
    	new StringBuilder("restoreScalableButton ").append(btn.getScale());
    	
    	// "scale" and "alpha" are animated by property name, which reaches ScalableButton's
    	// getters and setters by reflection; that is why they carry keep annotations.
    	ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                btn,
                PropertyValuesHolder.ofFloat( "scale", btn.getScale(), 1f ),
                PropertyValuesHolder.ofFloat( "alpha", btn.getAlpha(), 1f ));                   
        objectAnimator.setDuration(250);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.addListener(new ButtonRestoreListener(this));
        objectAnimator.start();
    }
  
    private static void fadeIn(View v) {
    	
    	ObjectAnimator moveAnim = ObjectAnimator.ofFloat(v, "alpha", v.getAlpha(), 1f);
    	moveAnim.setDuration(250);
    	moveAnim.setInterpolator(new AccelerateInterpolator());  
    	
    	moveAnim.start();
    }
    
    final void showInfoPanel() {
    	
    	float fromAlpha = infoPanel.getAlpha();
    	// Skips the animation when the panel is already opaque, so repeated calls don't restart
    	// it.
    	if (fromAlpha == 1) return;
    	
    	ObjectAnimator moveAnim = ObjectAnimator.ofFloat(infoPanel, View.ALPHA,  fromAlpha, 1f);
    	moveAnim.setDuration(180);
    	    	
    	moveAnim.start();    	
    }
    
    
    final void showFrontCard() {
    	
    	View front = activeSide == 1 ? frontImage : backImage;
    	View back  = activeSide == 1 ? backImage : frontImage;
    	
    	// Fades the current front image out and the back image to 0.2; neither this nor
    	// showBackCard changes activeSide.
    	ObjectAnimator moveAnim1 = ObjectAnimator.ofFloat(front, View.ALPHA, front.getAlpha(), 0f);    	
    	ObjectAnimator moveAnim2 = ObjectAnimator.ofFloat(back, View.ALPHA, back.getAlpha(), .20f);
    	 	    	
    	AnimatorSet animSet = new AnimatorSet();
    	animSet.setDuration(250);        	 	
    
    	animSet.playTogether(moveAnim2, moveAnim1);
    	animSet.start();
    }
    
    
    final void showBackCard() {
    	View front = activeSide == 1 ? frontImage : backImage;
    	View back  = activeSide == 1 ? backImage : frontImage;
    	
    	// The mirror of showFrontCard: the back image goes to 0 and the front to 0.2.
    	ObjectAnimator moveAnim2 = ObjectAnimator.ofFloat(back, View.ALPHA, back.getAlpha(), 0f);
    	ObjectAnimator moveAnim1 = ObjectAnimator.ofFloat(front, View.ALPHA, front.getAlpha(), .20f);
				
    	AnimatorSet animSet = new AnimatorSet();
    	animSet.setDuration(250);        	 	
    
    	animSet.playTogether(moveAnim1, moveAnim2);
    	animSet.start();
    }
  					
	
 	/*  ================== 
	 *   Internal classes
	 */
	
	@Keep @KeepName
	static class ScalableButton {
		
		FancyImageView image;		
		/**
		 * currentResId tracks the drawable now shown so setImage can skip redundant swaps.
		 */
		int normalResId, enlargedResId, currentResId;
		
		private int margin, padding;
		private float scale;
		
		public ScalableButton(FancyImageView image, int normalResId, int enlargedResId) {
			this.image = image;
			this.normalResId = normalResId;
			this.enlargedResId = enlargedResId;
			this.currentResId = normalResId;
			// Margin and padding are captured once, at construction, as the scale-1 baselines.
			margin = UserParser.getMargin(image, 1);
			padding = image.getPaddingTop();
			scale = 1f;
		}
				
		@Keep @KeepName
		public float getScale() {
			return scale;
		}		
		
		@Keep
		@KeepName
		public void setScale(float s) {
			
			// Only the margin uses the scale clamped to the 1 to 1.2 range.
			float clamped = Math.max(1, Math.min(1.2f, s));
			
			// The margin shrinks linearly with scale: 1 keeps the full margin, 1.1 keeps half and
			// 1.2 leaves none.
			float mFactor = 1 - ((clamped - 1f) / 0.2f);
			int m = (int) (margin * mFactor);
		   	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)image.getLayoutParams();	    	
	    	params.setMargins(m, m, m, m);
	    	image.setLayoutParams(params);
	    	
	    	// Padding uses the unclamped scale, so at 1.1 it is the baseline times 1.1 while the
	    	// margin is halved.
	    	int p = (int) (padding * s);
	    	image.setPadding(p, p, p, p);
	    	
	    	// Above 1.1 the large drawable is shown; at exactly 1.1 the normal one stays.
	    	if (s > 1.1f)
	    		setImage(enlargedResId);
	    	else	    	
	    		setImage(normalResId);
	    	
	    	scale = s;	    	
		}	
		
		@Keep
		@KeepName
		public float getAlpha() {
			return image.getAlpha();
		}		
		@Keep
		@KeepName
		public void setAlpha(float v) {
			image.setAlpha(v);
		}

		private void setImage(int newResId) {
			if (currentResId == newResId) return;
			image.setImageResource(newResId);
			currentResId = newResId;
		}		
		
	}
	 	 
	/**
	 * Key and value pair carried through the debouncer.
	 */
	static final class StringPair {
		public String key;
		public String value;
	}
    
    static final class ImageLoadCallback extends ImageLoader.ImageCallback {

    	PicksFragment owner;
    	Context context;
        ImageView imageView;        
        public String currentKey;
        AsyncTask<Void, Void, Bitmap> decodeTask;

        public ImageLoadCallback(PicksFragment owner, ImageView imageView) {
            this.owner = owner;
            // The context is taken at construction, which happens in onCreateView while the
            // fragment is attached.
            this.context = owner.getActivity();
            this.imageView = imageView;
        }
        
        public final void loadImage(String url) {
        	// A null URL clears the image and forgets the key, so any decode still running for the
        	// old URL is dropped on arrival.
        	if (url == null) {
        		currentKey = null;
        		imageView.setImageBitmap(null);
        	} else if (!url.equals(currentKey)) {     		  
        		currentKey = url;
        		imageView.setImageBitmap(null);
        		ImageLoader.queueDecode(url, this, 0);
        	}
        }

		@Override
		public final Point getTargetSize(int screenWidth, int screenHeight) {
			return UserParser.getScaledSize(imageView, screenWidth, screenHeight);
		}

		@Override
		public final void onImageLoaded(final Bitmap bitmapData, final String key, int width,int height) {
			// Results whose key no longer matches the latest request are discarded, so a slow
			// earlier download can't replace a newer image.
			if (currentKey != null && currentKey.equals(key))
				decodeTask = new BackgroundImageTask(this, key, bitmapData);
			else
				return;		
			decodeTask.execute();
		}
	
		@Override
		public final void onImageError(String error, String url) {
			// ignore
		}

		@Override
		public final boolean usesRgb565() {
			// Returning false asks the loader not to decode these images as RGB_565.
			return false;
		}
    }   
 
}
