/*
 * Drives one card in a thing pager by inflating a root layout that holds a FancyViewPager. The
 * pager's pages are the thing's main card plus Fancy, Buy and See-more action buttons. setThing
 * fills the card's text and starts an asynchronous bitmap fetch through WearableClient. Each async
 * request is stored as a Session field, and its callbacks act only while that session still
 * matches the stored one, so a reply to a replaced request is ignored. The owning activity calls
 * setThing when a thing is assigned, onHidden when the card leaves view and onStop to close
 * pending requests, while dismiss gestures go to the inner pager.
 */
package com.zallavia.app.activities;

import android.graphics.Bitmap;
import android.support.wearable.view.SwipeTouchDelegate;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.utils.StrUtils;
import com.zallavia.app.wearable.FancyThing;
import com.zallavia.app.wearable.WearableClient;
import com.zallavia.app.widgets.ActionButton;
import com.zallavia.app.widgets.FancyPageIndicator;
import com.zallavia.app.widgets.FancyViewPager;

public class ThingViewController implements SwipeTouchDelegate {
    private static final String TAG = "ThingViewController";

    private WatchThingPagerActivity mActivity;
    private LayoutInflater mInflater;

    private FrameLayout mRoot;
    private View mThingCardMainView;
    private FancyViewPager mViewPager;
    private ActionButton mFancyBtn;
    private ActionButton mBuyBtn;
    private ActionButton mMoreBtn;
    private FancyPageIndicator mIndicator;

    private FancyThing mThing;
    /**
     * Latest outstanding requests. Each is nulled when its matching callback runs or in onStop,
     * and a null bitmap session is one of the conditions that lets setThing fetch the image again.
     */
    private WearableClient.Session mDoFancySession;
    private WearableClient.Session mGetBitmapSession;

    public ThingViewController(WatchThingPagerActivity activity) {
        mActivity = activity;
        mInflater = activity.getLayoutInflater();

        // Views are built once here, so getRootView works right after construction and setThing
        // only refills them.
        buildContentView();
    }

    public ViewGroup getRootView() { return mRoot; }

    public void onStart() {
    }

    public void onStop() {
        if (mGetBitmapSession != null) {
            // Nulling after closing lets a later setThing for the same thing start a fresh image
            // fetch when no image is displayed.
            mGetBitmapSession.close();
            mGetBitmapSession = null;
        }
        if (mDoFancySession != null) {
            mDoFancySession.close();
            mDoFancySession = null;
        }
    }

    public void onHidden() {
        // Besides hiding the image and texts, this forgets the thing, so by the equals contract
        // the next setThing is not treated as the same thing and its image is fetched again.
        Log.v(TAG, "onHidden " + (mThing==null?0:mThing.getId()) + ", " + this);
        final ImageView imgThing = (ImageView) mRoot.findViewById(R.id.image);
        final TextView txtTitle = (TextView) mRoot.findViewById(R.id.title);
        final TextView txtPrice = (TextView) mRoot.findViewById(R.id.price);
        final TextView txtFancyd = (TextView) mRoot.findViewById(R.id.fancyd);
        imgThing.clearAnimation();
        imgThing.setVisibility(View.GONE);
        txtTitle.setVisibility(View.GONE);
        txtPrice.setVisibility(View.GONE);
        txtFancyd.setVisibility(View.GONE);
        mThing = null;
    }

    public void onDestroy() {

    }

    @Override
    public boolean isDismissHandler() {
        return mViewPager.isDismissHandler();
    }

    @Override
    public void onDismissGesture() {
        mViewPager.onDismissGesture();
    }

    private void buildContentView() {
        mRoot = (FrameLayout) mInflater.inflate(R.layout.thing_card, null);

        mThingCardMainView = mInflater.inflate(R.layout.thing_card_main, null);
        mFancyBtn = new ActionButton(mActivity);
        mFancyBtn.setIcon(R.drawable.ic_fancy);
        mFancyBtn.setCaption(R.string.action_button_fancy);
        mFancyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final long thingId = mThing.getId();
                // Toggles the current state: a fancyd thing is unfancyd and the reverse. The
                // request also carries the activity's feed type, user id and parameter.
                final boolean fancydValue = mThing.isFancyd() ? false : true;
                mDoFancySession = WearableClient.getInstance().setFancyd(mActivity.getGoogleApiClient(),
                        thingId, fancydValue, mActivity.mFeedType, mActivity.mFeedUserId, mActivity.mFeedParam,
                        new WearableClient.OnSessionListener<Boolean>() {
                    @Override
                    public void onSessionCompleted(WearableClient.Session session, Boolean result, String errorMessage) {
                        // The check stops a callback for an older fancy request from clearing the
                        // session of a newer one.
                        if (session.isEqualSession(mDoFancySession)) {
                            Log.v(TAG, "Did Fancyd: " + thingId + "->" + fancydValue);
                            mDoFancySession = null;
                        }
                    }

                    @Override
                    public void onSessionFailed(WearableClient.Session session) {
                        if (session.isEqualSession(mDoFancySession)) {
                            mDoFancySession = null;
                        }
                    }
                });
                // The local count and the button change at once, before the request completes.
                mThing.setFancydAndChangeCount(fancydValue);
                mFancyBtn.setContentWithAnimation(fancydValue ? R.drawable.ic_fancyd : R.drawable.ic_fancy, fancydValue ? R.string.action_button_fancyd : R.string.action_button_fancy);
            }
        });
        mBuyBtn = new ActionButton(mActivity);
        mBuyBtn.setIcon(R.drawable.ic_cart);
        mBuyBtn.setCaption(R.string.action_button_buy);
        mBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.doBuy(mThing);
            }
        });
        mMoreBtn = new ActionButton(mActivity);
        mMoreBtn.setIcon(R.drawable.ic_seemore);
        mMoreBtn.setCaption(R.string.action_button_seemore);
        mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mThing != null) {
                    WearableClient.getInstance().showThingDetail(mActivity.getGoogleApiClient(), mThing.getId());
                }
            }
        });

        mViewPager = (FancyViewPager) mRoot.findViewById(R.id.pager);
        mViewPager.setPageViewAdapter(new FancyViewPager.PageViewAdapter() {
            @Override
            public View[] getAllViews() {
                // Returns all four page views whatever the thing, so the array is one longer than
                // count and includes buy even when getView skips it.
                int count = 3;
                View[] views = new View[count + 1];
                int index = 0;
                views[index++] = mThingCardMainView;
                views[index++] = mFancyBtn;
                views[index++] = mBuyBtn;
                views[index++] = mMoreBtn;
                return views;
            }
            @Override
            public View getView(int position) {
                View v = null;
                if (mThing != null) {
                    int saleId = mThing.getSaleId();
                    // The mapping depends on the sale id. With saleId above 0 the pages are card,
                    // fancy, buy and more at 0 to 3. Otherwise they are card, fancy and more at 0
                    // to 2, and buy never appears. A position past the end, or any position with
                    // no thing set, gives null.
                    if (position == 0) { // thing card
                        v = mThingCardMainView;
                    } else if (position == 1) { // fancy
                        v = mFancyBtn;
                    } else if (saleId>0) { // with for sale
                        if (position == 2) { // buy
                            v = mBuyBtn;
                        } else if (position == 3) { // more
                            v = mMoreBtn;
                        }
                    } else { // without for sale
                        if (position == 2) { // more
                            v = mMoreBtn;
                        }
                    }
                }
                return v;
            }
        });
        final View fader = mRoot.findViewById(R.id.fader);
        mViewPager.addOnPageMoveListener(new FancyViewPager.OnPageMoveListener() {
            @Override
            public void onPagerBeginMoving() {
            }

            @Override
            public void onPagerFinishMoving() {
            }

            @Override
            public void onPagerMoving(int position, float positionOffset) {
                // Traced: resting on page 0 (position 0, offset 0) gives alpha 0 and hides the
                // fader. At position 1 with offset 0.5 the code shifts to position 0 and offset
                // -0.5, giving alpha 0.5. Resting on page 1 or beyond forces offset -1, so the
                // fader is fully opaque whenever an action page is showing.
                if (positionOffset > 0) {
                    --position;
                    positionOffset -= 1;
                }
                if (position > 0) positionOffset = -1;
                float alpha = -positionOffset;
                fader.setAlpha(alpha);
                fader.setVisibility(alpha > 0f ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPagerChanged(int position) {
            }
        });

        mIndicator = (FancyPageIndicator) mRoot.findViewById(R.id.page_indicator);
        // Three pages until setThing learns whether the thing is for sale and resets the count.
        mIndicator.setPageCount(mViewPager, 3);
    }

    public void setThing(final FancyThing thing) {
        Log.v(TAG, "setThing " + (thing==null?0:thing.getId()) + ", " + this);

        // Decides whether the image must be fetched again; a null thing is never counted as the
        // same thing.
        boolean isSameThing = (thing!=null && thing.equals(mThing));

        final ImageView imgThing = (ImageView) mRoot.findViewById(R.id.image);
        final TextView txtTitle = (TextView) mRoot.findViewById(R.id.title);
        final TextView txtPrice = (TextView) mRoot.findViewById(R.id.price);
        final TextView txtFancyd = (TextView) mRoot.findViewById(R.id.fancyd);

        mThing = thing;
        if (mThing != null) {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(mThing.getTitle());

            String price = mThing.getPrice();
            if (price != null) {
                txtPrice.setVisibility(View.VISIBLE);
                txtPrice.setText(StrUtils.getPriceText(price, false));
            } else {
                txtPrice.setVisibility(View.GONE);
                txtPrice.setText(null);
            }

            int fancydCount = mThing.getFancydCount();
            if (fancydCount <= 0) {
                txtFancyd.setVisibility(View.GONE);
                txtFancyd.setText(null);
            } else {
                txtFancyd.setVisibility(View.VISIBLE);
                // The middle dot is added only when a non-blank price is shown beside the count.
                // For example, price "10" with count 5 gets " · " before the count, while price "
                // " still shows the price view but gets no dot. A count of 0 or less hides this
                // text.
                if (price != null && price.trim().length() > 0) {
                    txtFancyd.setText(" \u00b7 " + mActivity.getString(R.string.fancyd_count, StrUtils.getCommaFormattedNumber("" + fancydCount, false)));
                } else {
                    txtFancyd.setText(mActivity.getString(R.string.fancyd_count, StrUtils.getCommaFormattedNumber("" + fancydCount, false)));
                }
            }

            mFancyBtn.setIcon(mThing.isFancyd() ? R.drawable.ic_fancyd : R.drawable.ic_fancy);
            mFancyBtn.setCaption(mThing.isFancyd() ? R.string.action_button_fancyd : R.string.action_button_fancy);

            int saleId = thing.getSaleId();
            // Four pages when the sale id is above 0, matching the extra buy page that getView
            // returns.
            mIndicator.setPageCount(mViewPager, saleId > 0 ? 4 : 3);

            // Fetches when the thing changed, or when it is the same thing with no pending fetch
            // and no image shown, such as after onStop closed an unfinished fetch. The same thing
            // with its image already displayed keeps that image and sends no request.
            if (!isSameThing || (mGetBitmapSession == null && imgThing.getDrawable()==null)) {
                imgThing.setImageResource(0);
                // Clearing the resource keeps the previous thing's image from showing while
                // loading. INVISIBLE rather than GONE keeps the image's layout space.
                imgThing.setVisibility(View.INVISIBLE);
                mGetBitmapSession = WearableClient.getInstance().getBitmap(mActivity.getGoogleApiClient(), mThing.getImageUrl(), mActivity, new WearableClient.OnSessionListener<Bitmap>() {
                    @Override
                    public void onSessionCompleted(WearableClient.Session session, Bitmap bitmap, String errorMessage) {
                        // Only the latest fetch may set the image; a bitmap for an earlier thing
                        // is dropped once setThing has replaced the session.
                        if (session.isEqualSession(mGetBitmapSession)) {
                            Log.v(TAG, "Got bitmap: " + bitmap);
                            AlphaAnimation alphaAnimation;
                            imgThing.setVisibility(View.VISIBLE);
                            imgThing.setImageBitmap(bitmap);
                            // Fades the image in from fully transparent over 300 ms.
                            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                            alphaAnimation.setDuration(300);

                            // Start animating the image
                            imgThing.startAnimation(alphaAnimation);
                            mGetBitmapSession = null;
                        }
                    }

                    @Override
                    public void onSessionFailed(WearableClient.Session session) {
                        if(session.isEqualSession(mGetBitmapSession)) {
                            Log.v(TAG, "Get bitmap failed: " + session);
                            mGetBitmapSession = null;
                        }
                    }
                });
            }
        }

        // Every call, including one with a null thing, returns the pager to the first page without
        // animation and hides the fader.
        mViewPager.setDisplayedPage(0, false);
        final View fader = mRoot.findViewById(R.id.fader);
        fader.setAlpha(0);
        fader.setVisibility(View.GONE);
    }

    public void showThingPage() {
        // Animated form of the page reset done in setThing; the fader is left to onPagerMoving
        // here.
        mViewPager.setDisplayedPage(0, true);
    }
}
