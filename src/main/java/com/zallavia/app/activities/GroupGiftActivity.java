/*
 * Shows one group gift campaign in a three-page pager (details, contributors, comments) and lets
 * the user contribute, withdraw, refresh or share it. The campaign map arrives either serialized
 * in the launching intent or is fetched by id through loadCampaign. That map in the campaign field
 * is the state shared by the whole screen: the nested fragments read it straight from their host
 * activity, and showCampaign rebuilds every view from it. Contributing runs a separate activity
 * for a result, and the returned campaign replaces the field before the screen is rebuilt.
 * Comments are requested only when the third page is first selected.
 */
package com.zallavia.app.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.plus.PlusShare;
import com.zallavia.app.R;
import com.zallavia.app.activities.users.Contributor;
import com.zallavia.app.activities.users.ContributorView;
import com.zallavia.app.api.ThingModels;
import com.zallavia.app.api.ThingModels.ApiCallback;
import com.zallavia.app.api.ThingModels.CampaignContributeTask;
import com.zallavia.app.api.ThingModels.CampaignFetcher;
import com.zallavia.app.api.ThingModels.CampaignLoader;
import com.zallavia.app.api.ThingModels.Thing;
import com.zallavia.app.social.CommentHelper;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.common.PlusActivity;
import com.zallavia.app.activities.home.TabHomeActivity;
import app.ui.util.CountryAdapter;
import app.ui.util.DeviceUtils;
import app.ui.util.ViewUtils;
import com.zallavia.app.util.ImageEffects;
import app.ui.util.AppPreferences;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.feed.ProfileFragment;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.NicerProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import android.view.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.Toast;

public class GroupGiftActivity extends PlusActivity {
    
    /**
     * Null, empty or "0" gives "$0.00". Any other value just gets a "$" prefix with no rounding or
     * padding, so "12.5" becomes "$12.5".
     */
    public static String formatPrice(String price) {
        if (price == null || price.length() == 0 || price.equals("0")) return "$0.00";
        else return "$" + price;
    }
    
    /**
     * First pager page. It fills the detail layout from the host's campaign map and keeps the
     * creator, recipient, sale item and image list so that onClick can read them later.
     */
    public static final class DetailFragment extends Fragment implements View.OnClickListener {

        /**
         * Assigned in onCreateView only when the fragment sits in a GroupGiftActivity. onClick
         * uses it for the contributor check, the dialog and the contribute calls.
         */
        private GroupGiftActivity host;
        private ResultList images;
        private ResponseMap saleItem;
        private ResponseMap creator;
        private ResponseMap recipient;
        private ResponseMap campaign;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // This local named host is the inflated root view and shadows the host field. The
            // field is assigned from the activity further down.
            View host = null;
            // Both layouts must define every id looked up below, because the results are used
            // without null checks.
            if (DeviceUtils.isTablet()) {
                host = inflater.inflate(R.layout.groupgift_detail, container, false);
            } else {
                host = inflater.inflate(R.layout.groupgift_detail_mobile, container, false);
            }

            // In any other activity the layout is returned unfilled and the cached fields stay
            // null.
            if (!(getActivity() instanceof GroupGiftActivity)) {
                return host;
            }

            GroupGiftActivity activity = (GroupGiftActivity)getActivity();

            this.host = activity;
            campaign = activity.campaign;
            // A missing campaign also leaves the layout unfilled.
            if (this.campaign == null) return host;
            
            // sale_item and creator are cast and used without null checks, so the campaign must
            // contain both maps.
            saleItem = (ResponseMap) campaign.get("sale_item");
            creator = (ResponseMap) campaign.get("creator");
            
            ((TextView)host.findViewById(R.id.gift_title)).setText(campaign.getString("title"));
            ((TextView)host.findViewById(R.id.gift_itemname)).setText(saleItem.getString("title"));
            
            // A tap on the starter line opens the creator's profile in onClick.
            host.findViewById(R.id.gift_starter).setOnClickListener(this);
            ((TextView)host.findViewById(R.id.gift_starter)).setText(getString(R.string.groupgift_starter, creator.getString("username")));
            // Only the first image's 200 thumbnail is shown, but the whole list is kept for the
            // fullscreen viewer. The click listener is attached only when the list is non-empty,
            // so the image case in onClick never meets a null list.
            images = (ResultList) saleItem.get("images");
            if (images != null && images.size() > 0) {
                FancyImageView iv = (FancyImageView)host.findViewById(R.id.gift_itemimage);
                ResponseMap t = images.get(0);
                iv.setImageUrl(t.getString("thumb_image_url_200"));
                iv.setOnClickListener(this);
            }
            // When the campaign has its own text, that text is shown first in italics, followed by
            // the sale item's description.
            String post = campaign.getString("description");
            if (post != null && post.length() > 0) {
                SpannableStringBuilder sb =new SpannableStringBuilder();
                sb.append(post.trim()).append("\n\n");
                // The span stops two characters short so that the two newlines stay unstyled. For
                // example, "Happy birthday" gives a builder of length 16 and an italic span from 0
                // to 14.
                sb.setSpan(new StyleSpan(Typeface.ITALIC), 0, sb.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(SaleDialog.formatDescription(saleItem.getString("description")));
                ((TextView)host.findViewById(R.id.gift_description)).setText(sb);
            } else {
                ((TextView)host.findViewById(R.id.gift_description)).setText(SaleDialog.formatDescription(saleItem.getString("description")));
            }
            
            // recipient is dereferenced right away, so the campaign must contain it.
            recipient = (ResponseMap) campaign.get("recipient");
            // The recipient picture appears with rounded corners only when an image_url key is
            // present. Otherwise the view is removed from layout.
            if (recipient.containsKey("image_url")) {
                FancyImageView iv = (FancyImageView)host.findViewById(R.id.gift_recipient_image);
                iv.setCornerRadius(3);
                iv.setImageUrl(recipient.getString("image_url"));
            } else {
                host.findViewById(R.id.gift_recipient_image).setVisibility(View.GONE);
            }

            // The recipient block is made clickable only when both keys read by the onClick
            // profile case are present.
            if (recipient.containsKey("user_id") && recipient.containsKey("username")) {
                host.findViewById(R.id.gift_recipient_layout).setOnClickListener(this);
            }

            TextView recipientaddr = (TextView)host.findViewById(R.id.gift_recipient);
            {
                // The name comes from the recipient map, while city, state and country code are
                // read from the campaign map itself.
                ResponseMap t = this.campaign;
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(recipient.getString("fullname")).append('\n');
                // Marks where the address starts, so only the address lines get the gray span and
                // the name keeps the default color.
                int spanStart = sb.length();
                sb.append(t.getString("city"));
                // The state is added only when the key exists and is non-empty, giving "City,
                // State" or just "City".
                if (t.containsKey("state") && t.getString("state").length() > 0) sb.append(", ").append(t.getString("state"));
                String countryCode = t.getString("country_code");
                CountryAdapter ca = new CountryAdapter(getActivity());
                // The country code is turned into a display name through CountryAdapter. An
                // unknown code gives a negative index and the country line is omitted.
                int countryIdx = ca.indexOfCountryCode(countryCode);
                if (countryIdx >= 0) {
                    CharSequence country = ca.getItem(countryIdx);
                    sb.append("\n").append(country);
                }
                // The span runs from the start of the address to the end of the builder, so it
                // covers the city, the state and the country line.
                sb.setSpan(new ForegroundColorSpan(0xff666666), spanStart, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                recipientaddr.setText(sb);
            }

            ((TextView)host.findViewById(R.id.gift_contributed))
                    .setText(formatPrice(campaign.getString("contributed_amount")));
            ((TextView)host.findViewById(R.id.gift_goal))
                    .setText(getString(R.string.groupgift_goal, formatPrice(campaign.getString("total_price"))));
            // The progress bar's layout weight is contributed divided by total, but never below
            // 0.01 so that a tiny sliver is always drawn. For example, 25 of 100 gives 0.25, and 0
            // of 100 gives 0.01. A missing or non-numeric value throws and is swallowed, and the
            // layout's own weight stays.
            try {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                    host.findViewById(R.id.gift_progress).getLayoutParams();
                lp.weight = Math.max(0.01f, 
                        Float.valueOf(campaign.getString("contributed_amount")).floatValue() / 
                        Float.valueOf(campaign.getString("total_price")).floatValue());
            } catch (Throwable e) {}
            ((TextView)host.findViewById(R.id.gift_num_contributors)).setText(
                ViewUtils.replacePlaceholderWithSpans(
                        getString(R.string.groupgift_contributed), 
                        String.valueOf(campaign.get("num_contributors")),
                        new StyleSpan(Typeface.BOLD), new RelativeSizeSpan(1.2f)));

            // The remaining-time row is hidden when the helper returns null or "ENDED".
            String timeleft = SaleDialog.formatTimeLeft(getActivity(), campaign.getString("end_date"), 86400);
            if (timeleft != null && !timeleft.equals("ENDED")) {
                ((TextView)host.findViewById(R.id.gift_remaining))
                    .setText(getString(R.string.sale_detail_ends_in) + " " + timeleft);
            } else host.findViewById(R.id.gift_remaining).setVisibility(View.GONE);
            
            // end_date is read as a UTC timestamp and reformatted as a long month date by
            // DateFormat, which uses the device's default time zone. If parsing fails, the raw
            // string is shown in the deadline text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String formattedDate = campaign.getString("end_date");
            try {
                formattedDate = DateFormat.format("MMMM dd, yyyy", sdf.parse(formattedDate)).toString();
            } catch (ParseException e1) {
                // ignore
            }
            ((TextView)host.findViewById(R.id.gift_deadline))
                .setText(getString(R.string.groupgift_deadline, formattedDate));
            
            TextView giftButton = (TextView)host.findViewById(R.id.gift_button);
            // The button's label, background and listener all depend on the campaign status and on
            // whether the user has already contributed.
            setupContributeButton(giftButton);
            
            TextView tvcontrib = (TextView)host.findViewById(R.id.gift_my_contribution);
            // The user's own amount is shown only when they appear in the contributor list and the
            // campaign reports a my_contributed_amount value.
            if (activity.isContributor() && campaign.containsKey("my_contributed_amount")) {
                tvcontrib.setVisibility(View.VISIBLE);
                tvcontrib.setText(getString(R.string.groupgift_your_contrib, campaign.getString("my_contributed_amount")));
            } else {
                tvcontrib.setVisibility(View.GONE);
            }
            
            return host;
        }
        
        /**
         * Maps the status string to a label by index, so statusNames and messages must stay
         * parallel and in the same order. The match ignores case. Only "Active" (index 0) leaves
         * the button clickable, and for a contributor it shows the cancel label instead. Every
         * other known status grays the button and removes its listener. An unknown status shows
         * the invalid-response text and leaves the background and listener as the layout defines
         * them.
         */
        private void setupContributeButton(TextView giftButton) {
            String[] statusNames = new String[]{
                    "Active", "Funded", "Unsuccessful", "Canceled(not available)", 
                    "Canceled(by creator)", "Payment Refunded"
            };

            int[] messages = new int[]{
                    R.string.groupgift_status_contribute,
                    R.string.groupgift_status_funded,
                    R.string.groupgift_status_expired,
                    R.string.groupgift_status_notavailable,
                    R.string.groupgift_status_canceled,
                    R.string.groupgift_status_refunded
            };

            String status = campaign.getString("status");
            for (int i = 0; i < statusNames.length; i++) {
                if (statusNames[i].equalsIgnoreCase(status)) {
                    giftButton.setText(messages[i]);
                    if (i == 0) {
                        if (host.isContributor()) giftButton.setText(R.string.groupgift_cancel_button);
                        giftButton.setBackgroundResource(R.drawable.clickable_background);
                        giftButton.setOnClickListener(this);
                    } else {
                        giftButton.setBackgroundColor(0xfff1f1f1);
                        giftButton.setOnClickListener(null);
                    }
                    return;
                }
            }

            giftButton.setText(R.string.api_invalid_response);
        }

        /**
         * The guard skips taps that arrive after the fragment has been detached, when getActivity
         * would return null.
         */
        @Override
        public void onClick(View view) {
            if (!isAdded()) return;
            switch (view.getId()) {
            // Both profile cases open ProfileFragment inside FancyWrapperActivity, passing user_id
            // and username as extras.
            case R.id.gift_starter: {
                Intent i = FancyWrapperActivity.newIntent(getActivity(), ProfileFragment.class);
                i.putExtra("user_id", creator.getInt("user_id"));
                i.putExtra("username", creator.getString("username"));
                startActivity(i);
                break;
            }
            case R.id.gift_recipient_layout: {
                Intent i = FancyWrapperActivity.newIntent(getActivity(), ProfileFragment.class);
                i.putExtra("user_id", recipient.getInt("user_id"));
                i.putExtra("username", recipient.getString("username"));
                startActivity(i);
                break;
            }
            case R.id.gift_itemimage: {
                // The fullscreen viewer gets the full image_url of every image, in list order, and
                // the item title.
                String[] urls = new String[images.size()];
                for (int i = 0; i < urls.length; i++) {
                    ResponseMap t = images.get(i);
                    urls[i] = t.getString("image_url");
                }
                Intent i = new Intent(getActivity(), FullscreenImageActivity.class);
                i.putExtra("items", urls);
                i.putExtra("title", saleItem.getString("title"));
                startActivity(i);
                break;
            }
            // A contributor is asked to confirm and then CampaignContributeTask runs for this
            // campaign id. Anyone else goes to the contribute activity, which reports back through
            // onActivityResult.
            case R.id.gift_button:
                if (host.isContributor()) {
                    new AlertDialog.Builder(host)
                    .setTitle(R.string.groupgift_cancel_button)
                    .setPositiveButton(R.string.setting_autopost_button_yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CampaignContributeTask contributeTask = new CampaignContributeTask(host, host.campaignId);
                            // The progress dialog stays up until the task reports success or an
                            // error.
                            final NicerProgressDialog progress = NicerProgressDialog.show(host);
                            contributeTask.start(new ApiCallback() {

                                @Override
                                public void onError(String errorMessage) {
                                    progress.dismiss();
                                    Toast.makeText(host.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                                    // After an error the campaign is fetched again, so the screen
                                    // shows the server's current state.
                                    host.loadCampaign(null);
                                }

                                @Override
                                public void onSuccess(Thing result) {
                                    progress.dismiss();
                                    // The returned campaign replaces the host's copy. If the
                                    // result holds none, the campaign is refetched. Otherwise
                                    // showCampaign rebuilds the pager, which also recreates this
                                    // fragment.
                                    host.campaign = (ResponseMap) result.get("campaign");
                                    if (host.campaign == null) {
                                        host.loadCampaign(null);
                                    } else {
                                        host.showCampaign();
                                    }
                                }

                                @Override
                                public void onCancel() {}
                            });
                        }
                    })
                    .setNegativeButton(R.string.setting_autopost_button_no, null)
                    .show();
                } else {
                    host.startContributeActivity();
                }
                break;
            }
        }
    }

    /**
     * Reads campaign, isTablet and density from the GroupGiftActivity it is attached to, so campaign must be
     * non-null when the page is created.
     */
    @SuppressLint("ValidFragment")
    public static final class ContributorsFragment extends Fragment {
        /**
         * Set only when the campaign has contributors. Otherwise the page holds a centered message
         * instead.
         */
        private ListView contributorList;

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            // Unlike DetailFragment, this cast has no instanceof check, so the fragment only works
            // inside GroupGiftActivity.
            GroupGiftActivity host = (GroupGiftActivity) getActivity();
            FrameLayout v = new FrameLayout(getActivity());
            // Converts 20 dp on tablets or 12 dp on phones to pixels, rounding to nearest. For
            // example, 12 at density 2.0 gives 24.5, truncated to 24.
            final int padding = (int)((host.isTablet ? 20 : 12) * host.density + 0.5f);
            v.setPadding(padding, padding, padding, padding);
            v.setBackgroundColor(Color.WHITE);
            
            ResultList contributors = (ResultList) host.campaign.get("contributors");
            // A missing or empty contributors list shows the centered no-contributors text in
            // place of the list.
            if (contributors == null || contributors.size() == 0) {
                TextView tv = new TextView(getActivity());
                tv.setTextColor(0xff333333);
                tv.setTextSize(host.isTablet ? 17 : 15);
                tv.setSingleLine(false);
                tv.setGravity(Gravity.CENTER);
                tv.setText(R.string.groupgift_no_contributors);
                v.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                contributorList = new ListView(getActivity());
                // The adapter copies the list once. Changes to the campaign therefore show only
                // after showCampaign builds a new pager.
                ContributorsAdapter ca = new ContributorsAdapter(host, contributors);
                contributorList.setAdapter(ca);
                contributorList.setDividerHeight(0);
                contributorList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
                contributorList.setScrollingCacheEnabled(false);
                contributorList.setFadingEdgeLength(0);
                contributorList.setFastScrollEnabled(true);
                v.addView(contributorList, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }

            return v;
        }
    }

    /**
     * Contributors are copied from the ResultList once, in the constructor, so later changes to the
     * list are not shown. A null list gives an empty adapter.
     */
    private static final class ContributorsAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Contributor> contributors;

        public ContributorsAdapter(Context context, ResultList contributors) {
            this.context = context;
            this.contributors = new ArrayList<Contributor>();
            if (contributors != null) {
                for (int i = 0; i < contributors.size(); i++) {
                    ResponseMap thing = contributors.get(i);
                    // Each contributor is built from the id, username, fullname and image_url of
                    // its map, and the following flag is copied as well.
                    Contributor c = new Contributor(
                            thing.getInt("id"),
                            thing.getString("username"), thing.getString("fullname"),
                            thing.getString("image_url"));
                    c.following = thing.getBoolean("following");
                    this.contributors.add(c);
                }
            }
        }

        @Override
        public int getCount() {
            return contributors.size();
        }

        @Override
        public Object getItem(int pos) {
            return contributors.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Positions double as ids, since the copied list never changes after construction.
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Recycled views are cast to ContributorView, which holds because this adapter creates
            // no other view type. The popup menu is enabled on both paths, so reused views keep it
            // as well.
            ContributorView cv = null;
            if (convertView == null) {
                cv = new ContributorView(context, contributors.get(pos));
            } else {
                cv = (ContributorView)convertView;
                cv.setItem(contributors.get(pos));
            }
            cv.setPopupMenuEnabled(true);
            return cv;
        }
    }
    
    /**
     * Package-private so the nested fragments and the dialog callbacks can read and replace them.
     * campaignId must match the id inside campaign.
     */
    int campaignId;
    ResponseMap campaign = null;
    /**
     * Set from the launching intent and cleared the first time showCampaign handles it, so an
     * automatic contribute starts at most once.
     */
    private boolean isContributeAction = false;
    private boolean isTablet, isTopActivity;
    private float density;

    /**
     * Kept so loadCampaign can reveal the share item after a fetch, since the menu hides it while
     * campaign is null.
     */
    private SubMenu shareMenu = null;
    private CommentHelper shareHelper = null;

    /**
     * Indexed like the pager pages, which the tab click and page change listeners both depend on.
     */
    private TextView[] tabViews;
    private ViewPager viewPager;
    /**
     * Points at the comments page the adapter created most recently, and showCampaign resets it to
     * null.
     */
    CommentsFragment commentsFragment;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached once. Sizes throughout are computed as dp times density plus 0.5, then truncated.
        isTablet = DeviceUtils.isTablet();
        density = getResources().getDisplayMetrics().density;
        
        ActionBar aBar = getSupportActionBar();
        aBar.setTitle(R.string.groupgift_title);
        aBar.setDisplayShowHomeEnabled(true);
        aBar.setDisplayShowTitleEnabled(true);
        aBar.setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();
        // The action extra "contribute" asks showCampaign to open the contribute screen once the
        // campaign is known.
        isContributeAction = "contribute".equals(i.getStringExtra("action"));
        isTopActivity = i.getBooleanExtra("topactivity", false);
        
        // A serialized campaign in the intent is preferred over fetching. If it fails to parse,
        // campaign stays null and the id extra is used instead.
        byte[] buffer = i.getByteArrayExtra("campaign");
        if (null != buffer) {
            try {
                campaign = ResponseMap.fromBytes(buffer);
                campaignId = campaign.getInt("id");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        
        // An id of 0 means no campaign could be identified, so the activity closes.
        if (campaign == null) {
            campaignId = i.getIntExtra("id", 0);
            if (campaignId == 0) {
                finish();
            } else {
                loadCampaign(null);
            }
        } else {
            showCampaign();
        }
    }
    
    /**
     * Shows the centered spinner layout in place of the current screen, then fetches by
     * campaignId. runAfterDone runs after success, error or cancel, which lets the refresh action
     * stop its animation in every case.
     */
    final void loadCampaign(final Runnable runAfterDone) {
        setContentView(R.layout.spinner_center);
        CampaignFetcher cf = new CampaignFetcher(this, campaignId);
        // The flag is reset here, so a fresh fetch makes the comments tab load again.
        // showCampaign, including from onActivityResult, resets the flag as well.
        commentsLoaded = false;
        cf.start(new ApiCallback() {

            @Override
            public void onSuccess(Thing campaignResult) {
                campaign = campaignResult; // Store last good result
                // The share item starts hidden when the menu was built with no campaign. It is
                // revealed here and the menu redrawn.
                if (shareMenu != null) {
                    shareMenu.getItem().setVisible(true);
                    supportInvalidateOptionsMenu();
                }
                showCampaign();
                if (runAfterDone != null) runAfterDone.run();
            }

            @Override
            public void onError(String errorMessage) {
                // These ids belong to the spinner layout set at the start of loadCampaign. The
                // error text is centered in it and the spinner hidden.
                RelativeLayout layout = ((RelativeLayout)findViewById(R.id.layout));
                TextView tv = new TextView(GroupGiftActivity.this);
                tv.setTextColor(0xff000000);
                tv.setTextSize(17.0f);
                tv.setText(errorMessage);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                layout.addView(tv, lp);
                findViewById(R.id.spinner).setVisibility(View.GONE);
                if (runAfterDone != null) runAfterDone.run();
            }

            @Override
            public void onCancel() {
                if (runAfterDone != null) runAfterDone.run();
            }
        });
    }

    /**
     * {@inheritDoc}
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // String resource ids double as menu item ids, and onOptionsItemSelected switches on the
        // same values.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.string.menu_item_refresh, Menu.NONE, R.string.menu_item_refresh)
                .setIcon(R.drawable.action_refresh), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        
        shareMenu = menu.addSubMenu(Menu.NONE, R.string.thing_menu_share, Menu.NONE, R.string.thing_menu_share);
        // The Google share entry is added only when DeviceUtils reports it enabled, while the
        // other three entries are always present.
        if (DeviceUtils.isGooglePlusEnabled()) shareMenu.addSubMenu(Menu.NONE, R.string.thing_menu_share_google, 
                Menu.NONE, R.string.thing_menu_share_google).setIcon(R.drawable.findfriends_google);
        shareMenu.addSubMenu(Menu.NONE, R.string.thing_menu_share_facebook, 
                Menu.NONE, R.string.thing_menu_share_facebook).setIcon(R.drawable.findfriends_facebook);
        shareMenu.addSubMenu(Menu.NONE, R.string.thing_menu_share_twitter, 
                Menu.NONE, R.string.thing_menu_share_twitter).setIcon(R.drawable.findfriends_twitter);
        shareMenu.addSubMenu(Menu.NONE, R.string.thing_menu_share_more, 
                Menu.NONE, R.string.thing_menu_share_more);
        // The share menu stays hidden until a campaign is loaded.
        shareMenu.getItem().setIcon(R.drawable.action_share).setVisible(campaign != null);
        MenuItemCompat.setShowAsAction(shareMenu.getItem(), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Stays true for handled items. The share cases set it to false when the campaign has no
        // URL.
        boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            // When this screen is the task root, Up starts TabHomeActivity with CLEAR_TOP and
            // NEW_TASK and then finishes; otherwise it just navigates back.
            if (isTopActivity) {
                Intent i = new Intent(this, TabHomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            } else navigateUp();
            result = true;
            break;
        case R.string.menu_item_refresh:
            // The runnable from the refresh animation is handed to loadCampaign, which runs it
            // when the fetch ends.
            loadCampaign(ImageEffects.startRefreshAnimation(this, item));
            break;
        case R.string.thing_menu_share_google: {
            if (campaign == null) break;
            // The share is deferred until the Plus client is connected. The campaign and the
            // connection are checked again inside because either can change while waiting.
            runWhenPlusConnected(new Runnable() {
                @Override
                public void run() {
                    if (campaign == null || !isPlusClientConnected()) return;
                    int id = campaign.getInt("id");
                    String url = campaign.getString("url");
                    if (url == null || url.length() == 0) return;
                    Uri target = Uri.parse(url);
                    // For campaign id 42, the content deep link is "gifts/42" and the
                    // call-to-action link is "gifts/42?action=contribute", with the same action
                    // query parameter added to the web URL.
                    Intent shareIntent = new PlusShare.Builder(GroupGiftActivity.this, plusClient)
                    .setContentUrl(target)
                    .setContentDeepLinkId("gifts/" + id)
                    .addCallToAction("CONTRIBUTE", target.buildUpon()
                            .appendQueryParameter("action", "contribute").build(), 
                         "gifts/" + id + "?action=contribute")
                    .getIntent();
                    startPlusShareActivity(shareIntent);
                }
            });
            break;
        }
        case R.string.thing_menu_share_facebook: {
            if (campaign == null) break;
            // One CommentHelper is created lazily and reused by the Facebook and Twitter entries.
            if (shareHelper == null) {
                shareHelper = new CommentHelper(this);
            }
            String url = campaign.getString("url");
            if (url == null || url.length() == 0) { result = false; break; }
            Bundle params = new Bundle();
            params.putString("link", url);
            // The title is converted with toString, so a campaign without a title throws here, as
            // it does in the Twitter and more entries.
            params.putString("caption", campaign.get("title").toString());
            shareHelper.shareToFacebook(params);
            break;
        }
        case R.string.thing_menu_share_twitter: {
            if (campaign == null) break;
            String url = campaign.getString("url");
            if (url == null || url.length() == 0) { result = false; break; }
            if (shareHelper == null) {
                shareHelper = new CommentHelper(this);
            }
            // The posted text is the title, a space, then the campaign URL.
            shareHelper.shareToTwitter(campaign.get("title").toString() + " " + url);
            break;
        }
        case R.string.thing_menu_share_more: {
            if (campaign == null) break;
            String url = campaign.getString("url");
            if (url == null || url.length() == 0) { result = false; break; }
            // Generic share goes through the system chooser as plain text, with the title as
            // subject and the URL as body.
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, campaign.get("title").toString());
            i.putExtra(android.content.Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(i, getString(R.string.thing_menu_share)));
            break;
        }
        default:
            result = super.onOptionsItemSelected(item); 
            break;
        }
        return result;
    }
    
    /**
     * Zero width with weight 1 gives the three tabs equal shares of the bar. The dividers take a
     * fixed 1 pixel each.
     */
    private TextView createTab(LinearLayout ll, int title) {
        TextView tv = new TextView(this);
        tv.setTextSize(isTablet ? 16 : 15);
        tv.setTextColor(0xff666666);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.tab_item_background);
        tv.setOnClickListener(tabClickListener);
        tv.setText(title);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        ll.addView(tv, lp);
        return tv;
    }

    private void addTabDivider(LinearLayout ll) {
        View v = new View(this);
        v.setBackgroundColor(0xfff2f2f2);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        // Insets each divider 10 dp from the top and bottom of the tab bar.
        lp.topMargin = lp.bottomMargin = (int)(10 * density + 0.5f);
        ll.addView(v, lp);
    }
    
    private boolean commentsLoaded = false;
    /**
     * The clicked view's index in tabViews becomes the pager page. The dividers are not in the
     * array, so indices line up with pages.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabViews.length; i++) {
                if (v == tabViews[i] && viewPager != null) {
                    viewPager.setCurrentItem(i, true);
                    break;
                }
            }
        }
    };

    /**
     * Compares the stored user id with each contributor's id. It needs campaign to be non-null,
     * and a missing or empty list returns false.
     */
    private boolean isContributor() {
        int userId = AppPreferences.getInstance(this).getUserId();
        ResultList contributors = (ResultList)campaign.get("contributors");
        if (contributors != null && contributors.size() != 0) {
            for (int i = 0; i < contributors.size(); i++) {
                ResponseMap contributor = contributors.get(i);
                if (contributor.getInt("id") == userId) return true;
            }
        }
        return false;
    }
    
    /**
     * Throws away and rebuilds the whole screen from the campaign field: a tab bar 47 dp high on
     * tablets or 38 dp on phones, a 1 pixel rule, and a pager taking the remaining height. Every
     * call creates a fresh adapter and fragments.
     */
    final void showCampaign() {
        // Main layout
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)((isTablet ? 47 : 38) * density + 0.5f));
        LinearLayout tabf = new LinearLayout(this);
        tabf.setOrientation(LinearLayout.HORIZONTAL);
        tabf.setBackgroundColor(0xffffffff);
        ll.addView(tabf, lp);
        
        // Three tabs, matching the adapter's count of 3. The first starts with the selected
        // background because the pager opens on page 0.
        tabViews = new TextView[3];
        
        tabViews[0] = createTab(tabf, R.string.groupgift_detail);
        tabViews[0].setBackgroundResource(R.drawable.tab_selected_background);

        addTabDivider(tabf);

        tabViews[1] = createTab(tabf, R.string.groupgift_contributors);

        addTabDivider(tabf);

        tabViews[2] = createTab(tabf, R.string.comment_view_title);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        View v = new View(this);
        v.setBackgroundColor(0xffc3c4c4);
        ll.addView(v, llp);
        
        viewPager = new ViewPager(this);
        // The pager needs a view id so FragmentStatePagerAdapter can save and restore its pages. A
        // string resource id is reused for that.
        viewPager.setId(R.string.groupgift_title);
        viewPager.setTag("pager");
        viewPager.setBackgroundResource(R.color.fancy_background);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        llp.weight = 1;
        ll.addView(viewPager, llp);

        setContentView(ll);

        commentsFragment = null;
        commentsLoaded = false;
        viewPager.setCurrentItem(0);
        // A limit of 2 keeps all three pages alive from the start, so commentsFragment exists
        // before the comments request returns and later setData calls have a target.
        viewPager.setOffscreenPageLimit(2);
        // Each page is built fresh on request. The comments page is also stored in
        // commentsFragment so the comment callbacks can deliver data to it.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment item = null;
                switch (position) {
                case 0: item = new DetailFragment(); break;
                case 1: item = new ContributorsFragment(); break;
                case 2: item = commentsFragment = new CommentsFragment(); break;
                }
                return item;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int current) {
                // Only the selected tab gets the selected background, and all others are reset.
                for (int i = 0; i < tabViews.length; i++) {
                    tabViews[i].setBackgroundResource(current == i ? 
                            R.drawable.tab_selected_background : R.drawable.tab_item_background);
                }

                // Comments load lazily the first time the third tab is selected, and only once
                // until showCampaign or loadCampaign resets commentsLoaded.
                if (current == 2) {
                    if (!commentsLoaded) {
                        commentsLoaded = true;
                        
                        // The parent map holds the campaign id and comment count and is passed to
                        // the comments page along with the results.
                        final ResponseMap parentThing = new ResponseMap();
                        parentThing.put("campaign_id", campaignId);
                        parentThing.put("num_comments", campaign.getInt("num_comments"));

                        CampaignLoader cl = new CampaignLoader(GroupGiftActivity.this);
                        cl.setQuery(campaignId, 20);
                        cl.start(new ThingModels.DealsCallback() {
                            @Override
                            public void onError(String errorMessage) {
                                Toast.makeText(GroupGiftActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                                // On failure the page still receives the parent map, with an empty
                                // list.
                                if (commentsFragment != null) commentsFragment.setData(parentThing, new ResultList());
                            }

                            @Override
                            public void onSuccess(ResultList campaigns, long serverTime) {
                                if (commentsFragment != null) commentsFragment.setData(parentThing, campaigns);
                            }
                            /**
                             * {@inheritDoc}
                             * @see com.zallavia.app.api.ThingModels.DealsCallback#onCancelled()
                             */
                            @Override
                            public void onCancelled() {
                            }
                        });
                    }
                }
            }
        });

        // The contribute screen opens automatically only when the status is active, ignoring case,
        // and the user is not already a contributor.
        if (isContributeAction) {
            isContributeAction = false;
            new StringBuilder("do Contribute ").append(campaign.getString("status")).append(" ").append(isContributor());
            if ("active".equalsIgnoreCase(campaign.getString("status")) && !isContributor()) {
                startContributeActivity();
            }
        }
    }

    /**
     * Passes the id and the serialized campaign to the contribute screen. 8009 is the request code
     * that onActivityResult checks.
     */
    private void startContributeActivity() {
        Intent i = new Intent(GroupGiftActivity.this, GroupGiftContributeActivity.class);
        i.putExtra("id", campaignId);
        i.putExtra("campaign", campaign.toBytes());
        i.toString();
        startActivityForResult(i, 8009);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new StringBuilder("onActivityResult ").append(requestCode).append(" ").append(resultCode).append(" ").append(data);
        if (requestCode == 8009 && 
                resultCode == RESULT_OK) {
            campaign = null;
            if (data != null) {
                byte[] buffer = data.getByteArrayExtra("campaign");
                if (null != buffer) {
                    try {
                        campaign = ResponseMap.fromBytes(buffer);
                        campaignId = campaign.getInt("id");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            new StringBuilder("onActivityResult campaign ").append(campaign);
            if (campaign == null) {
                loadCampaign(null);
            } else {
                showCampaign();
            }
        }
    }
}
