/*
 * Runs the entrance screen as a small state machine over four EntranceState objects, indices 0 to
 * 3, where -1 means no state is active. onCreate builds the states and starts a category feed,
 * whose listener fills an ImageRoller of product previews behind the layout, then moves through
 * states 0 and 1. Public methods open dialogs that are created on first use, switch to the detail
 * or category states, or leave for the main screen; back from states 2 or 3 returns to state 1.
 * Window focus and configuration changes go to the active state, and onActivityResult offers
 * results to the flows before its own request-code handling.
 */
package com.zallavia.app.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.zallavia.app.R;
import com.zallavia.app.activities.entrance.states.CategoryState;
import com.zallavia.app.activities.entrance.states.DetailState;
import com.zallavia.app.activities.entrance.states.EntranceState;
import com.zallavia.app.activities.entrance.states.PromoState;
import com.zallavia.app.activities.entrance.states.SplashState;
import com.zallavia.app.activities.entrance.flows.CartDialog;
import com.zallavia.app.activities.entrance.flows.HelpDialog;
import com.zallavia.app.activities.entrance.flows.PromoDialog;
import com.zallavia.app.activities.entrance.flows.PromoItem;
import com.zallavia.app.activities.entrance.flows.ShareDialog;
import com.zallavia.app.activities.entrance.flows.SignInDialog;
import com.zallavia.app.activities.entrance.flows.StartStopHook;
import com.zallavia.app.data.Analytics;
import com.zallavia.app.data.CategoryLoader;
import com.zallavia.app.data.ThingModels;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.common.Main;
import app.ui.util.DeviceUtils;
import com.zallavia.app.widgets.ImageRoller;

import java.util.ArrayList;

/**
 * Entrance activity for the splash UI.
 */
public class EntranceActivity extends FancyActivity {
  private static final String TAG = "EntranceActivity";

  /**
   * Read once in onCreate; it picks the layout, the roller grid and the preview limit of 20 or 10
   * images.
   */
  private boolean isTablet = false;

  /**
   * Holds the four states, indexed by number.
   */
  private EntranceState[] states;
  /**
   * Index of the active entry in states, or -1 when none is active; only setState changes it.
   */
  private int state = -1;

  // Entrance flows
  private StartStopHook lifecycleFlow = null;
  /**
   * Each dialog below stays null until its start method first creates it, and is then reused for
   * later shows.
   */
  private SignInDialog loginFlow = null;
  private PromoDialog signUpFlow = null;
  private HelpDialog welcomeFlow = null;
  private ShareDialog tourFlow = null;
  private CartDialog categoryFlow = null;

  // Backend feed loader and listener that fills the preview images
  private CategoryLoader productFeed;
  /**
   * Page 0 only triggers another load; later pages build the preview images from the first items
   * of the whole feed, not just the new page.
   */
  private CategoryLoader.ThingDataListener feedListener = new CategoryLoader.ThingDataListener() {
    @Override
    public void onPageLoaded(int pageNum) {
      if (pageNum == 0) {
        productFeed.loadMore();
      } else {
        ThingModels.ThingList items = productFeed.getThings();
        ArrayList<String> urls = new ArrayList<String>();
        ArrayList<Double> ratios = new ArrayList<Double>();
        String key1 = "image_url";
        String key2 = key1 + "_width";
        String key3 = key1 + "_height";

        // Items are scanned in order until limit previews are collected; items whose image data
        // can't be read are skipped and don't count toward the limit.
        int limit = isTablet ? 20 : 10;
        for (int i = 0; i < items.size() && urls.size() < limit; i++){
          ThingModels.Thing item = (ThingModels.Thing) items.get(i);
          try {
            String url;
            double ratio;
            // A 310 thumbnail is preferred when its key is present. The ratio is width over
            // height, e.g. 310 by 465 gives about 0.667. Missing or non-Integer size fields throw
            // and are caught below, which drops the item.
            if (item.containsKey("thumb_" + key1 + "_310")) {
              url = (String) item.get("thumb_" + key1 + "_310");
              ratio = ((Integer) item.get("thumb_" + key1 + "_310_width")).doubleValue()
                  / ((Integer) item.get("thumb_" + key1 + "_310_height")).doubleValue();
            } else {
              url = (String) item.get(key1);
              ratio = ((Integer) item.get(key2)).doubleValue() / ((Integer) item.get(key3)).doubleValue();
            }
            urls.add(url);
            ratios.add(ratio);
          } catch (Throwable t) {
            // it's fine if we can't get particular product images
          }
        }

        Log.v(TAG, "init roller " + items.size() + " " + urls.size());
        // With no usable image nothing changes. The roller is created once and inserted at index 0
        // of the root frame, filling it behind the other children; later calls only replace its
        // images and restart the animation.
        if (urls.size() > 0) {
          if (imageRoller == null) {
            imageRoller = isTablet ? new ImageRoller(EntranceActivity.this, 5, 3)
                : new ImageRoller(EntranceActivity.this, 3, 2);
            ((FrameLayout) findViewById(R.id.entrance_root)).addView(imageRoller, 0,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
          }
          imageRoller.setImages(urls, ratios);
          imageRoller.startAnimation();
        }
      }
    }

    @Override
    public void onRangeLoaded(int begin, int end) {
      ThingModels.ThingList items = productFeed.getThings();
      ArrayList<String> urls = new ArrayList<String>();
      ArrayList<Double> ratios = new ArrayList<Double>();

      String key1 = "image_url";
      String key2 = key1 + "_width";
      String key3 = key1 + "_height";

      int limit = isTablet ? 20 : 10;
      for (int i = 0; i < items.size() && urls.size() < limit; i++){
        ThingModels.Thing item = (ThingModels.Thing) items.get(i);
        try {
          String url;
          double ratio;
          if (item.containsKey("thumb_" + key1 + "_310")) {
            url = (String) item.get("thumb_" + key1 + "_310");
            ratio = ((Integer) item.get("thumb_" + key1 + "_310_width")).doubleValue()
                / ((Integer) item.get("thumb_" + key1 + "_310_height")).doubleValue();
          } else {
            url = (String) item.get(key1);
            ratio = ((Integer) item.get(key2)).doubleValue() / ((Integer) item.get(key3)).doubleValue();
          }
          urls.add(url);
          ratios.add(ratio);
        } catch (Throwable t) {
          // it's fine if we can't get particular product images
        }
      }

      Log.v(TAG, "init roller " + items.size() + " " + urls.size());
      if (urls.size() > 0) {
        if (imageRoller == null) {
          imageRoller = isTablet ? new ImageRoller(EntranceActivity.this, 5, 3)
              : new ImageRoller(EntranceActivity.this, 3, 2);
          ((FrameLayout) findViewById(R.id.entrance_root)).addView(imageRoller, 0,
              new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.MATCH_PARENT));
        }
        imageRoller.setImages(urls, ratios);
        imageRoller.startAnimation();
      }
    }
  };

  /**
   * Null until the feed yields at least one usable image; setState checks for null before touching
   * it.
   */
  private ImageRoller imageRoller = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, so this call comes first.
    requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    isTablet = DeviceUtils.isTablet();
    setContentView(isTablet ? R.layout.entrance_tablet : R.layout.entrance_phone);

    // Index order matters: setState, onBackPressed, showDetail and showCategories refer to these
    // states by number, and showDetail casts index 3 to DetailState.
    states = new EntranceState[4];
    states[0] = new SplashState(this);
    states[1] = new CategoryState(this);
    states[2] = new PromoState(this);
    states[3] = new DetailState(this);

    // flow tied to onStart/onStop
    if (!DeviceUtils.isLowEnd()) {
      // On low-end devices lifecycleFlow stays null; onStart, onStop, onActivityResult and
      // startLifecycleFlow all check for null and skip it.
      lifecycleFlow = new StartStopHook(this);
    }

    // start the product feed in the background while the user is on the entrance screen
    productFeed = CategoryLoader.create(this, CategoryLoader.FeedType.CATEGORY, 0, "");
    // The listener reads productFeed, which is assigned on the line above.
    productFeed.setListener(feedListener);

    // configure the action bar to show only the custom view
    final ActionBar actionBar = getSupportActionBar();
    actionBar.setTitle(null);
    actionBar.setSubtitle(null);
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayUseLogoEnabled(false);
    // setDisplayOptions replaces all display flags with only the custom-view flag.
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    actionBar.setCustomView(R.layout.entrance_actionbar);
    actionBar.setDisplayShowCustomEnabled(true);

    // show the first screen
    setState(0);
    // then switch to state 1
    setState(1);

    Analytics.trackScreen("/signin/", this);
  }

  @Override
  protected void onDestroy() {
    // deactivate the current state
    setState(-1);
    super.onDestroy();
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (lifecycleFlow != null) {
      lifecycleFlow.start();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (lifecycleFlow != null) {
      lifecycleFlow.stop();
    }
  }

  /**
   * Notifies the current state when the window gets or loses focus.
   */
  @Override
  public void onWindowFocusChanged(final boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Guarded because state is -1 before the first setState and again after onDestroy.
    if (state != -1) {
      states[state].focus();
    }
  }

  /**
   * Notifies the current state of a configuration change.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (state != -1) {
      states[state].configChanged();
    }
  }

  /**
   * The back button press might reset our flow instead of moving us back in history.
   */
  @Override
  public void onBackPressed() {
    // State 2 falls through to state 3, so both return to state 1; states 0 and 1 use the default
    // back handling.
    switch (state) {
      case 2:
        // promo view
      case 3:
        // detail view
        setState(1);
        break;

      default:
        super.onBackPressed();
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    new StringBuilder("onActivityResult: requestCode: ").append(requestCode).append(" result: ").append(resultCode);
    super.onActivityResult(requestCode, resultCode, data);

    // check if the flows should handle the result
    if (lifecycleFlow != null && lifecycleFlow.handleResult(requestCode, resultCode)) {
      return;
    }

    // Reached only if lifecycleFlow is absent or did not claim the result; a sign-in dialog that
    // has already been created gets the next chance, with the intent data.
    if (loginFlow != null && loginFlow.handleResult(requestCode, resultCode, data)) {
      return;
    }

    // Any unclaimed result with request code 100 leaves for the main screen, whatever the result
    // code; other codes are ignored.
    switch (requestCode) {
      case 100:
        openMainScreen();
        break;
    }
  }

  /**
   * The next state is activated before the previous one is deactivated, so both are briefly
   * active; passing -1 only deactivates the current state.
   */
  private void setState(int nextState) {
    int lastState = state;
    new StringBuilder("State: ").append(lastState).append(" -> ").append(nextState);
    state = nextState;
    if (state != -1) {
      states[state].activate();
    }
    if (lastState != -1) {
      states[lastState].deactivate();
    }
    // The roller shows and animates in states 0 and 1, and hides and stops in states 2 and 3; for
    // -1 it is left as it is.
    if (imageRoller != null) {
      switch (state) {
        case 0:
        case 1:
          imageRoller.setVisibility(View.VISIBLE);
          imageRoller.startAnimation();
          break;
        case 2:
        case 3:
          imageRoller.setVisibility(View.GONE);
          imageRoller.stopAnimation();
          break;
      }
    }
  }

  public final int getState() {
    return state;
  }

  /**
   * Does nothing on low-end devices, where no lifecycle flow exists.
   */
  public final void startLifecycleFlow() {
    if (lifecycleFlow != null) {
      lifecycleFlow.begin();
    }
  }

  public final void startLoginFlow() {
    if (loginFlow == null) {
      loginFlow = new SignInDialog(this);
    }
    loginFlow.show();
  }

  public final void startSignUpFlow() {
    if (signUpFlow == null) {
      signUpFlow = new PromoDialog(this);
    }
    signUpFlow.show();
  }

  public final void startTourFlow() {
    if (tourFlow == null) {
      tourFlow = new ShareDialog(this);
    }
    tourFlow.show();
  }

  public final void startCategoryFlow() {
    if (categoryFlow == null) {
      categoryFlow = new CartDialog(this);
    }
    categoryFlow.show();
  }

  public final void startWelcomeFlow() {
    if (welcomeFlow == null) {
      welcomeFlow = new HelpDialog(this);
    }
    welcomeFlow.show();
  }

  /**
   * Moves on only from state 0; in any other state the call is ignored.
   */
  public final void advanceFromStart() {
    if (state == 0) {
      setState(1);
    }
  }

  /**
   * Launches the main screen.
   */
  public final void openMainScreen() {
    // The activity finishes first. When it was opened with a data URI, that link is passed to
    // Main; otherwise HomeActivity opens. Both use FLAG_ACTIVITY_CLEAR_TOP.
    finish();
    Uri link = getIntent().getData();
    if (link != null) {
      Intent intent = new Intent(this, Main.class);
      intent.setData(link);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    } else {
      Intent intent = new Intent(this, HomeActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    }
    getController().onEntranceDone();
  }

  /**
   * When the feed is empty, the entrance is skipped and the main screen opens directly.
   */
  public final void onFeedEmpty() {
    openMainScreen();
  }

  public final void showDetail(PromoItem item) {
    // The detail state receives the item before it becomes active.
    DetailState detailState = (DetailState) states[3];
    detailState.show(item);
    setState(3);
  }

  public final void showCategories() {
    setState(2);
  }
}
