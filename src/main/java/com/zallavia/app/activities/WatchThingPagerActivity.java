/*
 * The pager's page count is the loaded feed's size plus one: indices below the size are things,
 * the index equal to it is the phone button. The feed is requested when the Google client or a
 * peer connects, and the current session is kept so stale answers are dropped; until an answer
 * arrives only the spinner shows. The three recycled card controllers follow the activity's start,
 * stop and destroy, and stopping also closes any open feed request.
 */
package com.zallavia.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.wearable.Node;
import com.zallavia.app.R;
import com.zallavia.app.network.ThingProvider;
import com.zallavia.app.wearable.FancyObjectList;
import com.zallavia.app.wearable.FancyThing;
import com.zallavia.app.wearable.WearableClient;
import com.zallavia.app.widgets.ActionButton;
import com.zallavia.app.widgets.FancyViewPager;

/**
 * Watch screen that pages, top to bottom, through one feed's things, a ThingViewController card
 * each; the last page opens the feed on the phone. FeedChooserActivity, ThingViewController and
 * NotificationHandler name it as the watch's activities.ThingPagerActivity, a name the phone's
 * older pager file holds here. Extras: feed_type (a FeedType name), feed_id, feed_param and
 * alarm_feed.
 */
public class WatchThingPagerActivity extends FancyWearableActivity {
    /**
     * The number of things asked for in the single feed request.
     */
    private static final int FEED_COUNT = 20;

    ThingProvider.FeedType mFeedType;
    int mFeedUserId;
    String mFeedParam;
    private boolean mIsAlarmFeed;

    private FancyViewPager mViewPager;
    private View mSpinner;
    private ActionButton mMoreBtn;
    // Three cards are enough: the shown page and one on each side never share a card.
    private final ThingViewController[] mCards = new ThingViewController[3];
    private FancyObjectList<FancyThing> mThings;
    private WearableClient.Session mFeedSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_thing_pager);

        Intent intent = getIntent();
        mFeedType = ThingProvider.FeedType.valueOf(intent.getStringExtra("feed_type"));
        mFeedUserId = intent.getIntExtra("feed_id", 0);
        mFeedParam = intent.getStringExtra("feed_param");
        mIsAlarmFeed = intent.getBooleanExtra("alarm_feed", false);

        mSpinner = findViewById(R.id.spinner);
        mViewPager = (FancyViewPager) findViewById(R.id.pager);
        mViewPager.setOrientation(FancyViewPager.VERTICAL);
        mViewPager.setVisibility(View.GONE);

        mMoreBtn = new ActionButton(this);
        mMoreBtn.setIcon(R.drawable.ic_open_phone);
        mMoreBtn.setCaption(R.string.action_button_phone);
        mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WearableClient.getInstance().showMoreThings(getGoogleApiClient(), mFeedType, mFeedUserId, mFeedParam);
            }
        });

        // The pager is given every view it may show: the three card roots then the button, four
        // views whatever the feed's length.
        final View[] pages = new View[mCards.length + 1];
        for (int i = 0; i < mCards.length; i++) {
            mCards[i] = new ThingViewController(this);
            pages[i] = mCards[i].getRootView();
        }
        pages[mCards.length] = mMoreBtn;
        mViewPager.setPageViewAdapter(new FancyViewPager.PageViewAdapter() {
            @Override
            public View[] getAllViews() {
                return pages;
            }

            @Override
            public View getView(int index) {
                // Valid indices run from 0 to the feed size inclusive; before the feed arrives no
                // index has a page.
                if (mThings == null || index < 0 || index > mThings.size()) {
                    return null;
                }
                // Cards are shared by index modulo three: indices 3, 4 and 5 use cards 0, 1 and 2,
                // and index 6 reuses card 0, so adjacent pages never share one.
                return index == mThings.size() ? mMoreBtn : mCards[index % mCards.length].getRootView();
            }
        });
        mViewPager.setOnPageChangeListener(new FancyViewPager.OnPageChangeListener() {
            @Override
            public void onHide(View page, int index) {
                // The index equal to the size is the button, which has no card to hide.
                if (index < mThings.size()) {
                    mCards[index % mCards.length].onHidden();
                }
            }

            @Override
            public void onPrepare(View page, int index) {
                // Binds the card for this index to its thing before the page comes into view.
                if (index < mThings.size()) {
                    mCards[index % mCards.length].setThing(mThings.get(index));
                }
            }

            @Override
            public void onShow(View page, int index) {
                // Binding here too means a shown page holds its thing whether or not onPrepare ran
                // for it.
                onPrepare(page, index);
                // Side swipes on a card move between its action pages before they dismiss.
                setSwipeTouchDelegate(index < mThings.size() ? mCards[index % mCards.length] : WatchThingPagerActivity.this);
            }
        });
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        // Either connection event can start the load; loadFeed ignores calls once a feed is held.
        loadFeed();
    }

    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
        loadFeed();
    }

    /** Asks the phone for the feed until one answer has come. */
    private void loadFeed() {
        // Once a feed is held, later connections do not ask again.
        if (mThings != null) {
            return;
        }
        // A call while an earlier request is pending replaces mFeedSession, so only the newest
        // session's answer passes the isEqualSession checks below.
        mFeedSession = WearableClient.getInstance().getThingFeed(getGoogleApiClient(), mFeedType, mFeedUserId, mFeedParam,
                mIsAlarmFeed, FEED_COUNT, new WearableClient.OnSessionListener<FancyObjectList<FancyThing>>() {
            @Override
            public void onSessionCompleted(WearableClient.Session session, FancyObjectList<FancyThing> result, String message) {
                if (session.isEqualSession(mFeedSession)) {
                    // Clearing the session marks no request in flight; the non-null mThings stops
                    // further loads.
                    mFeedSession = null;
                    mThings = result;
                    mSpinner.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.VISIBLE);
                    // Jumps to the first thing without animation once the pager becomes visible.
                    mViewPager.setDisplayedPage(0, false);
                }
            }

            @Override
            public void onSessionFailed(WearableClient.Session session) {
                if (session.isEqualSession(mFeedSession)) {
                    // A failure leaves mThings null and the spinner up, so the next connection
                    // event asks again.
                    mFeedSession = null;
                }
            }
        });
    }

    /** The buy button of a card on sale: the watch's buy screen for its sale. */
    void doBuy(FancyThing thing) {
        Intent intent = new Intent(this, BuyActivity.class);
        intent.putExtra("sale_id", thing.getSaleId());
        intent.putExtra("image_url", thing.getImageUrl());
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each of the three cards is told the activity has started.
        for (ThingViewController card : mCards) {
            card.onStart();
        }
    }

    @Override
    protected void onStop() {
        // The open request is closed on stop; since onStart does not call loadFeed, the feed is
        // asked for again only on a later connection event.
        if (mFeedSession != null) {
            mFeedSession.close();
            mFeedSession = null;
        }
        for (ThingViewController card : mCards) {
            card.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Each card gets destroyed before the activity itself.
        for (ThingViewController card : mCards) {
            card.onDestroy();
        }
        super.onDestroy();
    }
}
