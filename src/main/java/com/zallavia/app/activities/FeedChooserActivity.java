/*
 * Presents a five-page swipeable chooser whose buttons all route through onClick. Four buttons
 * start WatchThingPagerActivity through openFeed, each with a feed type and a parameter string.
 * The search button launches speech recognition instead. Its first recognized phrase comes back
 * through onActivityResult and is opened as a SEARCH feed. The request code 1000 links openSearch
 * to onActivityResult, so the two must change together.
 */
package com.zallavia.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.network.ThingProvider;
import android.util.Log;
import com.zallavia.app.widgets.ActionButton;
import com.zallavia.app.widgets.FancyPageIndicator;
import com.zallavia.app.widgets.FancyViewPager;

import java.util.ArrayList;

/**
 * Launcher screen with five buttons: voice search plus four feeds. Each feed opens
 * WatchThingPagerActivity, and search goes through speech recognition first.
 */
public class FeedChooserActivity extends FancyWearableActivity implements View.OnClickListener {
    private static final String TAG = "FeedChooserActivity";

    private FancyViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_chooser);

        mViewPager = (FancyViewPager) findViewById(R.id.pager);
        FancyPageIndicator indicator = (FancyPageIndicator) findViewById(R.id.page_indicator);
        // The page count of five matches the five action buttons registered below.
        indicator.setPageCount(mViewPager, 5);
        setSwipeTouchDelegate(mViewPager);

        ActionButton btnSearch = (ActionButton) findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);

        ActionButton btnFeatured = (ActionButton) findViewById(R.id.btn_featured);
        btnFeatured.setOnClickListener(this);

        ActionButton btnCollection = (ActionButton) findViewById(R.id.btn_collection);
        btnCollection.setOnClickListener(this);

        ActionButton btnRecommended = (ActionButton) findViewById(R.id.btn_recommended);
        btnRecommended.setOnClickListener(this);

        ActionButton btnFollowing = (ActionButton) findViewById(R.id.btn_following);
        btnFollowing.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
    }

    @Override
    public void onClick(View v) {
        // Featured, recommended and following all use the TIMELINE type and differ only in the
        // parameter string, which the pager activity receives as feed_param; collection uses
        // USER_COLLECTION with an empty parameter. An id not listed here does nothing.
        switch (v.getId()) {
            case R.id.btn_search:
                openSearch();
                break;

            case R.id.btn_featured:
                openFeed(ThingProvider.FeedType.TIMELINE, 0, "");
                break;

            case R.id.btn_collection:
                openFeed(ThingProvider.FeedType.USER_COLLECTION, 0, "");
                break;

            case R.id.btn_recommended:
                openFeed(ThingProvider.FeedType.TIMELINE, 0, "&feed=recommended");
                break;

            case R.id.btn_following:
                openFeed(ThingProvider.FeedType.TIMELINE, 0, "&feed=following");
                break;
        }
    }

    /**
     * Extras read by WatchThingPagerActivity: the feed type as its enum name, a user id and a parameter
     * string. Every call from this class passes user id 0.
     */
    private void openFeed(ThingProvider.FeedType feedType, int userId, String param) {
        Intent i = new Intent(this, WatchThingPagerActivity.class);
        // The type is sent as its toString text rather than as the enum itself, so the receiving
        // activity must turn that string back into a FeedType.
        i.putExtra("feed_type", feedType.toString());
        i.putExtra("feed_id", userId);
        i.putExtra("feed_param", param);
        startActivity(i);
    }

    private void openSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The free-form model suits arbitrary search phrases, and the prompt is the text the
        // recognizer shows while listening.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Voice recognition Demo...");
        // 1000 is the request code that onActivityResult checks; results arriving with any other
        // code are ignored.
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.v(TAG, "requestCode " + requestCode + " " + resultCode);

        // Only a successful result for the search request that carries data is handled; a
        // cancelled recognition leaves the screen unchanged.
        if (requestCode == 1000 && resultCode==RESULT_OK && data!=null) {
            try {
                @SuppressWarnings("unchecked")
                    ArrayList<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only the best match is used: for matches ["red shoes", "read shoes"] a SEARCH
                // feed opens with parameter "red shoes". An empty list shows a toast, and any
                // exception here, such as a missing results list, is caught and its stack trace
                // printed.
                if (textMatchList.size() > 0) {
                    openFeed(ThingProvider.FeedType.SEARCH, 0, textMatchList.get(0));
                } else {
                    Toast.makeText(this, "No input recognized", Toast.LENGTH_SHORT).show();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
