/*
 * Runs a purchase on the watch. When the API client or a peer connects, it requests the sale and
 * the user's address list through WearableClient sessions, and a loading spinner stays up until
 * both arrive. checkReady then shows a pager with an option page and an address page, or a "no
 * address" button if the address list is empty. Picking an option moves to the address page, and
 * picking an address starts the buy session. Its outcome replaces the pager with one action
 * button. Each session field holds the latest request of its kind, so callbacks from replaced or
 * closed sessions are ignored.
 */
package com.zallavia.app.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.core.app.NotificationManagerCompat;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.Node;
import com.zallavia.app.R;
import com.zallavia.app.service.WearableService;
import com.zallavia.app.utils.FancyFont;
import com.zallavia.app.wearable.FancyObjectList;
import com.zallavia.app.wearable.FancySale;
import com.zallavia.app.wearable.FancySaleOption;
import com.zallavia.app.wearable.FancyUserAddress;
import com.zallavia.app.wearable.WearableClient;
import com.zallavia.app.widgets.ActionButton;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.FancyViewPager;

public class BuyActivity extends FancyWearableActivity {
    
    private static final String TAG = "BuyActivity";
    
    /**
     * Read from the "sale_id" extra, or -1 when the extra is missing; used both to fetch the sale
     * and to buy it.
     */
    private int mSaleId;
    /**
     * Image URL from the launching intent; used for the background only when the loaded sale has
     * no image URL of its own.
     */
    private String mThingImageUrl;
    
    ImageView mBackgroundView;
    ActionButton mConfirmBtn;
    View mSpinner;
    FancyViewPager mViewPager;
    View mOptionView;
    View mAddressView;
    
    WearableListView mOptionListView;
    private OptionListAdapter mOptionAdapter;
    /**
     * Stays null until the user taps an option, or until getView auto-selects the only option. The
     * address page cannot be reached from the option page while this is null, and the buy request
     * sends -1 for it.
     */
    private FancySaleOption mSelectedOption = null;
    WearableListView mAddressListView;
    private AddressListAdapter mAddressAdapter;
    
    /**
     * Cached in onCreate for toPixel.
     */
    private float mDensity;
    
    /**
     * Each callback compares its session with the matching field through isEqualSession. A reply
     * is dropped once the field has been replaced, or nulled by onStop or by an earlier completion
     * or failure.
     */
    private WearableClient.Session mSaleSession;
    private WearableClient.Session mAddrListSession;
    private WearableClient.Session mGetBitmapSession;
    private WearableClient.Session mBuySession;
    private FancySale mSale;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mDensity = getResources().getDisplayMetrics().density;
        
        // Both pages are inflated from the same layout with no parent, because the pager hosts
        // them through getAllViews rather than the activity layout.
        mOptionView = getLayoutInflater().inflate(R.layout.buy_listview, null);
        mOptionListView = (WearableListView)mOptionView.findViewById(R.id.listview);
        mOptionListView.setClipChildren(false);
        mOptionListView.setGreedyTouchMode(true);
        mOptionListView.setClickListener(new WearableListView.ClickListener() {
            
            @Override
            public void onTopEmptyRegionClick() {
            }
            
            @Override
            public void onClick(WearableListView.ViewHolder viewHolder) {
                // The tapped row position is mapped back into the adapter's option list. The list
                // has rows only after the adapter has been set.
                onOptionSelected(mOptionAdapter.getOption(viewHolder.getPosition()));
            }
        });
        
        mAddressView = getLayoutInflater().inflate(R.layout.buy_listview, null);
        mAddressListView = (WearableListView)mAddressView.findViewById(R.id.listview);
        mAddressListView.setClipChildren(false);
        mAddressListView.setGreedyTouchMode(true);
        mAddressListView.setClickListener(new WearableListView.ClickListener() {
            
            @Override
            public void onTopEmptyRegionClick() {
            }
            
            @Override
            public void onClick(WearableListView.ViewHolder viewHolder) {
                onAddressSelected(mAddressAdapter.getAddress(viewHolder.getPosition()));
            }
        });
        
        // The content view must be set before the findViewById calls below, which search the
        // activity layout rather than the inflated pages.
        setContentView(R.layout.buy);

        mBackgroundView = (ImageView)findViewById(R.id.background);
        mSpinner = findViewById(R.id.spinner);
        mViewPager = (FancyViewPager)findViewById(R.id.pager);
        mViewPager.setPageViewAdapter(new FancyViewPager.PageViewAdapter() {
            
            @Override
            public View[] getAllViews() {
                return new View[] { mOptionView, mAddressView };
            }
            
            // Decides which page sits at each index, and returns null for every index until both
            // adapters exist. With zero or one option the option page is skipped: the address page
            // becomes index 0 and a single option is auto-selected. For example, with one option,
            // index 0 is addresses and index 1 is null. With two or more options, index 0 is the
            // option page, and index 1 becomes the address page only after an option is picked, so
            // the user cannot swipe past the choice.
            @Override
            public View getView(int index) {
                View view = null;
                
                if (mOptionAdapter != null && mAddressAdapter != null) {
                    if (mOptionAdapter.getItemCount() <= 1) {
                        if (mOptionAdapter.getItemCount() == 1)
                            mSelectedOption = mOptionAdapter.getOption(0);
                        if (index == 0)
                            view = mAddressView;
                    } else {
                        if (index == 0)
                            view = mOptionView;
                        else if (mSelectedOption != null && index == 1)
                            view = mAddressView;
                    }
                }
                
                return view;
            }
            
            
        });
        mViewPager.setOnPageChangeListener(new FancyViewPager.OnPageChangeListener() {
            
            @Override
            public void onPrepare(View view, int index) {
            }
            
            @Override
            public void onShow(View view, int index) {
            }
            
            @Override
            public void onHide(View view, int index) {
            }
        });
        // Stays hidden until checkReady finds both lists loaded.
        mViewPager.setVisibility(View.GONE);
        // Replaces the delegate that the base onCreate set to this activity, so swipe gestures go
        // to the pager instead.
        setSwipeTouchDelegate(mViewPager);
        
        Intent intent = getIntent();
        mThingImageUrl = intent.getStringExtra("image_url");
        mSaleId = intent.getIntExtra("sale_id", -1);
        
        mConfirmBtn = (ActionButton)findViewById(R.id.btn_done);
        mConfirmBtn.setVisibility(View.GONE);
        
        showLoadingSpinner();
    }
    
    /**
     * Both connection callbacks call loadData. Its null checks mean a later connection only
     * requests data that has not arrived yet.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        
        loadData();
    }
    
    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
        
        loadData();
    }

    private int toPixel(float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, density 1.5 and
        // 15 dip give 22.5 + 0.5 = 23.
        return (int)(mDensity * dip + 0.5);
    }
    
    private void loadData() {
        // A new request overwrites the session field, so a reply still pending from an earlier
        // call fails the isEqualSession check and is ignored.
        if (mOptionAdapter == null) {
            // load sale for sale options
            mSaleSession = WearableClient.getInstance().getSale(getGoogleApiClient(), mSaleId, new WearableClient.OnSessionListener<FancySale>() {

                @Override
                public void onSessionCompleted(WearableClient.Session session, FancySale result, String errorMessage) {
                    if (session.isEqualSession(mSaleSession)) {
                        Log.v(TAG, "Got sale: " + result.getId());
                        mSale = result;
                        mOptionAdapter = new OptionListAdapter(result.getOptionList());
                        mOptionListView.setAdapter(mOptionAdapter);
                        // The image is loaded only now, because the sale's own image URL takes
                        // priority over the intent's.
                        loadImage();
                        
                        // Both load callbacks call checkReady, since either request may finish
                        // last.
                        checkReady();
                    }
                }

                @Override
                public void onSessionFailed(WearableClient.Session session) {
                    if (session.isEqualSession(mSaleSession)) {
                        Log.v(TAG, "Get addr failed: " + session);
                        // On failure only the session is cleared and the adapter stays null. The
                        // spinner remains up, and the next connect or peer-connect callback issues
                        // the request again.
                        mSaleSession = null;
                    }
                }
            });
        }
        
        if (mAddressAdapter == null) {
            // load address list
            mAddrListSession = WearableClient.getInstance().getAddressList(getGoogleApiClient(), new WearableClient.OnSessionListener<FancyObjectList<FancyUserAddress>>() {

                @Override
                public void onSessionCompleted(WearableClient.Session session, FancyObjectList<FancyUserAddress> result, String errorMessage) {
                    if (session.isEqualSession(mAddrListSession)) {
                        Log.v(TAG, "Got addr list: " + result.size());
                        mAddressAdapter = new AddressListAdapter(result);
                        mAddressListView.setAdapter(mAddressAdapter);

                        checkReady();
                    }
                }

                @Override
                public void onSessionFailed(WearableClient.Session session) {
                    if (session.isEqualSession(mAddrListSession)) {
                        Log.v(TAG, "Get addr failed: " + session);
                        mAddrListSession = null;
                    }
                }
            });
        }
    }
    
    /**
     * Closes every open session before the base onStop disconnects the client. Lists that never
     * arrived are requested again on the next connection.
     */
    @Override
    protected void onStop() {
        if (mGetBitmapSession != null) {
            mGetBitmapSession.close();
            mGetBitmapSession = null;
        }
        
        if (mAddrListSession != null) {
            mAddrListSession.close();
            mAddrListSession = null;
        }
        
        if (mSaleSession != null) {
            mSaleSession.close();
            mSaleSession = null;
        }
        
        if (mBuySession != null) {
            mBuySession.close();
            mBuySession = null;
        }
        
        super.onStop();
    }
    
    private void checkReady() {
        // Acts only once both adapters exist and the pager is not already visible, so repeated
        // calls do nothing. An empty address list leads to the no-address button. Otherwise the
        // spinner is hidden, page 0 is shown without animation, and the pager fades in over 300
        // ms.
        if (mOptionAdapter != null && mAddressAdapter != null && mViewPager.getVisibility() != View.VISIBLE) {
            if (mAddressAdapter.getItemCount() <= 0) {
                showNoAddress();
            } else {
                mSpinner.setVisibility(View.GONE);
                
                mViewPager.setVisibility(View.VISIBLE);
                mViewPager.setDisplayedPage(0, false);
                
                AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                anim.setDuration(300);
                mViewPager.startAnimation(anim);
            }
        }
    }
    
    private void loadImage() {
        // load image
        String url = null;
        // The sale's image URL wins; the intent's URL is the fallback, and it is also what is used
        // if the sale has not loaded.
        if (mSale != null && mSale.getImageUrl() != null)
            url = mSale.getImageUrl();
        else 
            url = mThingImageUrl;
        
        if (url != null && mBackgroundView.getBackground() == null) {
            mGetBitmapSession = WearableClient.getInstance().getBitmap(getGoogleApiClient(), url, this, new WearableClient.OnSessionListener<Bitmap>() {

                @Override
                public void onSessionCompleted(WearableClient.Session session, Bitmap result, String errorMessage) {
                    if (session.isEqualSession(mGetBitmapSession)) {
                        Log.v(TAG, "Got bitmap: " + result);
                        mBackgroundView.setVisibility(View.VISIBLE);
                        mBackgroundView.setImageBitmap(result);
                        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                        anim.setDuration(300);
                        mBackgroundView.startAnimation(anim);
                        
                        mGetBitmapSession = null;
                    }
                }

                @Override
                public void onSessionFailed(WearableClient.Session session) {
                    if (session.isEqualSession(mGetBitmapSession)) {
                        Log.v(TAG, "Get bitmap failed: " + session);
                        mGetBitmapSession = null;
                    }
                }
            });
        }
    }
    
    /**
     * Both spinner methods share one spinner_text view and differ in text, font and size, so each
     * one sets all three.
     */
    private void showLoadingSpinner() {
        mViewPager.setVisibility(View.GONE);
        
        FancyTextView tv = (FancyTextView)findViewById(R.id.spinner_text);
        tv.setText(R.string.loading_message);
        tv.setFontName("gothamrnd-medium");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f);
        mSpinner.setVisibility(View.VISIBLE);
    }
    
    private void showBuyingSpinner() {
        mViewPager.setVisibility(View.GONE);
        
        FancyTextView tv = (FancyTextView)findViewById(R.id.spinner_text);
        tv.setText(R.string.message_in_buying);
        tv.setFontName(FancyFont.ROBOTO_REGULAR);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        mSpinner.setVisibility(View.VISIBLE);
    }
    
    /**
     * Sets result code -2 and turns the confirm button into a prompt. Tapping it asks
     * WearableClient to show the cart for this seller and sale, then finishes. This is reached
     * only from checkReady, after the sale callback has set mSale together with the option
     * adapter.
     */
    private void showNoAddress() {
        setResult(-2);
        mViewPager.setVisibility(View.GONE);
        mSpinner.setVisibility(View.GONE);
        
        mConfirmBtn.setCaption(R.string.message_no_address);
        mConfirmBtn.setButtonBackground(R.drawable.bg_cancel_button);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {                
                // The option id sent is 0 unless the sale has more than one option, in which case
                // it is the first option's id.
                int optionId = 0;
                if (mOptionAdapter != null && mOptionAdapter.getItemCount() > 1)
                    optionId = mOptionAdapter.getOption(0).getId();
                
                WearableClient.getInstance().showCartWithSale(getGoogleApiClient(), mSale.getSellerId(), mSaleId, optionId);
                
                finish();
            }
        });
        mConfirmBtn.setVisibility(View.VISIBLE);
    }
    
    /**
     * Sets RESULT_OK whether or not the purchase succeeded. The caption is the success string or
     * the given error message, and the button colour follows the outcome.
     */
    private void showResult(final boolean success, String errorMessage) {
        setResult(RESULT_OK);
        mViewPager.setVisibility(View.GONE);
        mSpinner.setVisibility(View.GONE);
        mConfirmBtn.setCaption(success ? getText(R.string.success).toString() : errorMessage);
        mConfirmBtn.setButtonBackground(success ? 
                R.drawable.bg_confirm_button : R.drawable.bg_cancel_button);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                // finish() only schedules the activity to close, so on failure the cart request
                // after it still runs.
                if (!success)
                    WearableClient.getInstance().showCart(getGoogleApiClient());
            }
        });
        mConfirmBtn.setVisibility(View.VISIBLE);
        
        // After a success, a non-zero "noti_id" extra names the notification that launched this
        // purchase. It is cancelled and its delete intent is run through WearableService.
        if (success) {
            int noti_id = getIntent().getIntExtra("noti_id", 0);
            if (noti_id != 0) {
                NotificationManagerCompat nm = NotificationManagerCompat.from(this);
                nm.cancel(noti_id);
                WearableService.runDeleteIntent(this, noti_id);
            }
        }
    }
    
    private void onOptionSelected(FancySaleOption option) {
        mSelectedOption = option;
        // Index 1 is the address page only in the layout with several options, which is the only
        // layout where the option page is shown.
        mViewPager.setDisplayedPage(1);
    }
    
    private void onAddressSelected(FancyUserAddress address) {
        // The buying spinner hides the pager, so no second address can be tapped while the buy
        // request is running.
        showBuyingSpinner();
        // The option id is -1 when no option was picked, which happens when the sale has no
        // options.
        mBuySession = WearableClient.getInstance().doBuy(getGoogleApiClient(), mSale.getSellerId(), mSaleId, 
                (mSelectedOption != null) ? mSelectedOption.getId() : -1, address.getId(), new WearableClient.OnSessionListener<Boolean>() {

                    @Override
                    public void onSessionCompleted(WearableClient.Session session, Boolean result, String errorMessage) {
                        if (session.isEqualSession(mBuySession)) {
                            // The Boolean result is unboxed here into showResult's success flag.
                            showResult(result, errorMessage);
                            mBuySession = null;
                        }
                    }

                    @Override
                    public void onSessionFailed(WearableClient.Session session) {
                        if (session.isEqualSession(mBuySession)) {
                            showResult(false, getText(R.string.failed).toString());
                            mBuySession = null;
                        }
                    }
                });
    }
    
    /**
     * Backs the option page with the sale's option list; row ids are the option ids.
     */
    private class OptionListAdapter extends WearableListView.Adapter 
    {
        private FancyObjectList<FancySaleOption> mOptionList;
        
        public OptionListAdapter(FancyObjectList<FancySaleOption> options) {
            mOptionList = options;
        }
        
        public FancySaleOption getOption(int position) {
            return mOptionList.get(position);
        }
        

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Option rows get different icons for the focused and unfocused states, while address
            // rows use the pin icon for both.
            return new WearableListView.ViewHolder(
                    new FancySaleOptionListItem(BuyActivity.this, R.layout.buy_listitem, R.drawable.ic_right, R.drawable.ic_down));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int i) {
            FancySaleOption option = mOptionList.get(i);
            
            TextView tv = (TextView) (viewHolder.itemView.findViewById(R.id.text1));
            tv.setText(option.getLabel());
        }

        @Override
        public int getItemCount() {
            return mOptionList.size();
        }
        
        public Object getItem(int position) {
            return mOptionList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return mOptionList.get(position).getId();
        }
    }
    
    /**
     * Backs the address page; each row shows the alias on its first line and the full address on
     * its second.
     */
    private class AddressListAdapter extends WearableListView.Adapter 
    {
        private FancyObjectList<FancyUserAddress> mAddressList;
        
        public AddressListAdapter(FancyObjectList<FancyUserAddress> addresses) {
            mAddressList = addresses;
        }
                
        public FancyUserAddress getAddress(int position) {
            return mAddressList.get(position);
        }
        
        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new WearableListView.ViewHolder(
                    new FancySaleOptionListItem(BuyActivity.this, R.layout.buy_listitem_2, R.drawable.ic_pin, R.drawable.ic_pin));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int i) {
            FancyUserAddress address = mAddressList.get(i);
            
            TextView tv = (TextView) (viewHolder.itemView.findViewById(R.id.text1));
            tv.setText(address.getAlias());
            
            tv = (TextView) (viewHolder.itemView.findViewById(R.id.text2));
            tv.setText(address.getAddress());
        }

        @Override
        public int getItemCount() {
            return mAddressList.size();
        }
        
        public Object getItem(int position) {
            return mAddressList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return mAddressList.get(position).getId();
        }
    }

    /**
     * List row whose bullet scales between the proximity values 1.0 and 1.3 reported by
     * WearableListView as the row nears the centre. onScaleUpStart and onScaleDownStart swap the
     * icon, the circle background and the text colours.
     */
    private class FancySaleOptionListItem extends FrameLayout
        implements WearableListView.Item {

        private final ImageView mBullet;
        private final TextView mText1;
        /**
         * May be null when the row layout has no text2 view, which is why the colour methods check
         * it.
         */
        private final TextView mText2;
        
        private float currentScale;
        private int mIconResSelected;
        private int mIconResUnselected;
        
        public FancySaleOptionListItem(Context context, int layoutId, int iconSelected, int iconUnselected) {
            super(context);
            inflate(context, layoutId, this);
            mBullet = (ImageView) findViewById(R.id.icon);
            
            mText1 = (TextView) findViewById(R.id.text1);
            mText2 = (TextView) findViewById(R.id.text2);
            
            currentScale = 1.0f;
            
            mIconResSelected = iconSelected;
            mIconResUnselected = iconUnselected;
        }
        
        @Override
        public float getProximityMinValue() {
            return 1.0f;
        }

        @Override
        public float getProximityMaxValue() {
            return 1.3f;
        }

        @Override
        public float getCurrentProximityValue() {
            return currentScale;
        }

        @Override
        public void setScalingAnimatorValue(float value) {
            
            // For example, with a content height of 60 px and a bullet of 50 px, maxS is 59 / 50 =
            // 1.18, so 1.3 is clamped to 1.18. The clamp is skipped while either height is still 0
            // before measurement. currentScale keeps the clamped value, so
            // getCurrentProximityValue can report less than 1.3.
            if (currentScale != value) {
                // keep the scaled bullet inside the item's content height
                int mh = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
                int bmh = mBullet.getMeasuredHeight();
                if (mh != 0 && bmh != 0) {
                    float maxS = (float)(mh-1) / (float)bmh;
                    value = Math.min(value, maxS);
                }
                mBullet.setScaleX(value);
                mBullet.setScaleY(value);
                currentScale = value;
            }
        }

        @Override
        public void onScaleUpStart() {
            mBullet.setImageResource(mIconResSelected);
            mBullet.setBackgroundResource(R.drawable.blue_circle);
            mText1.setTextColor(0xFF434343);
            if (mText2 != null)
                mText2.setTextColor(0xFF434343);
        }

        @Override
        public void onScaleDownStart() {
            mBullet.setImageResource(mIconResUnselected);
            mBullet.setBackgroundResource(R.drawable.gray_circle);
            mText1.setTextColor(0xFFA2A2A2);
            if (mText2 != null)
                mText2.setTextColor(0xFFA2A2A2);
        }
    } 
}
