/*
 * Shows the details of one hotel. onCreate reads the hotel id from the intent and closes the
 * screen when it is missing or 0. It then sets up the action bar, shows a loading layout and asks
 * HotelApi to load the hotel with a HotelLoadCallback bound to this activity. showHotel takes a
 * loaded HotelDetail, swaps in a phone or tablet layout, and fills the photo pager, name, rating,
 * address, description and policy. isTablet and density are set in onCreate before the load
 * starts, and showHotel relies on both.
 */
package com.zallavia.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import app.api.request.FancyApi;
import app.api.request.ImageLoader;
import com.zallavia.app.travel.hotels.HotelApi;
import com.zallavia.app.travel.hotels.model.detail.HotelDetail;
import app.ui.util.DeviceUtils;
import com.zallavia.app.util.PhotoPagerAdapter;
import com.zallavia.app.util.TouchEffectListener;

public class HotelDetailActivity extends FancyActivity {

    private int hotelId;

    /**
     * Copies the feed item's external_param1 integer as hotel_id and its description as an extra;
     * onCreate closes the screen if hotel_id comes out as 0.
     */
    public static void start(Context context, FancyApi.ResponseMap feedItem) {
        Intent intent = new Intent(context, HotelDetailActivity.class);
        intent.putExtra("hotel_id", feedItem.getInt("external_param1"));
        intent.putExtra("description", feedItem.getString("description"));
        context.startActivity(intent);
    }
    /**
     * Both are set in onCreate before the load; showHotel reads isTablet to pick a layout and
     * density to turn dp sizes into pixels.
     */
    boolean isTablet = false;
    float density;

    final void showHotel(HotelDetail hotel) {
        // Replaces the loading layout from onCreate, so every findViewById below searches the
        // newly set layout.
        setContentView(isTablet ? R.layout.hotel_detail_tablet : R.layout.hotel_detail);
        View actionButton = findViewById(R.id.hotel_action_button);
        actionButton.setOnTouchListener(new TouchEffectListener("lighten"));
        actionButton.setOnClickListener(new HotelActionClickListener(this, hotel));

        ViewPager photoPager = (ViewPager) findViewById(R.id.hotel_photo_pager);
        LinearLayout pageIndicator = (LinearLayout) findViewById(R.id.hotel_page_indicator);
        // With no photos only the pager is hidden; the page indicator is left untouched.
        if (hotel.photos.size() == 0) {
            photoPager.setVisibility(View.GONE);
        } else {
            String[] photoUrls = new String[hotel.photos.size()];
            String[] captions = new String[hotel.photos.size()];
            photoPager.setVisibility(View.VISIBLE);
            for (int index = 0; index < photoUrls.length; index++) {
                photoUrls[index] = hotel.photos.get(index).url;
                captions[index] = hotel.photos.get(index).caption;
                ImageLoader.queueDownload(photoUrls[index]);
            }
            Display display = getWindowManager().getDefaultDisplay();
            // shorter screen side minus a 16dp margin on each side and a 2px border
            int pageWidth = Math.min(display.getWidth(), display.getHeight())
                    - (int) (16.0f * density + 0.5f) * 2 - 2;
            // Sizes round dp to pixels by adding 0.5 and truncating: at density 2.0 the height is
            // 640, and a 720px short side gives a width of 720 - 32*2 - 2 = 654.
            int pageHeight = (int) (320.0f * density + 0.5f);
            PhotoPagerAdapter adapter = new PhotoPagerAdapter(this, photoPager, hotel.name, photoUrls,
                    pageIndicator, pageWidth, pageHeight);
            adapter.captions = captions;
            photoPager.setAdapter(adapter);
            photoPager.setOnPageChangeListener(adapter);
        }

        ((TextView) findViewById(R.id.hotel_name_text))
                .setText(Html.fromHtml("<big><b>" + hotel.name + "</b></big><br>"
                        + getString(R.string.hotel_rating, "<b>" + hotel.rating + "</b>")));
        ((TextView) findViewById(R.id.hotel_address_text))
                .setText(Html.fromHtml(hotel.address + "<br>" + hotel.city + ", " + hotel.country));

        TextView descriptionView = (TextView) findViewById(R.id.hotel_description_text);
        // A description passed by start wins; hotel.info.description is only parsed when the extra
        // is absent.
        String description = getIntent().getStringExtra("description");
        if (description == null) {
            // The HTML is decoded to plain text first, so the split on "<p>" and the "<b>" test
            // below only see tags that survive as literal text after that decoding, such as
            // escaped markup.
            String[] paragraphs = Html.fromHtml(hotel.info.description).toString().split("<p>");
            StringBuilder builder = new StringBuilder();
            // Without any "<p>" the whole text is kept, unfiltered and uncut.
            if (paragraphs.length == 1) {
                builder.append(paragraphs[0]);
            } else {
                // keep only the paragraphs that start with a bold heading
                for (int index = 0; index < paragraphs.length; index++) {
                    if (paragraphs[index].startsWith("<b>")) {
                        builder.append("<p>").append(paragraphs[index]);
                    }
                }
                // Everything from the first "<br /><br />" onward is dropped; the remaining markup
                // is parsed again as HTML below.
                int cutIndex = builder.indexOf("<br /><br />");
                if (cutIndex >= 0) {
                    builder.delete(cutIndex, builder.length());
                }
            }
            SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(builder.toString()));
            // Html.fromHtml leaves newlines after block elements such as paragraphs; stripping
            // them keeps blank space off the end of the view.
            while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
                text.delete(text.length() - 1, text.length());
            }
            descriptionView.setText(text);
        } else {
            SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(description));
            while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
                text.delete(text.length() - 1, text.length());
            }
            descriptionView.setText(text);
        }

        TextView policyView = (TextView) findViewById(R.id.hotel_policy_text);
        SpannableStringBuilder policy;
        // A blank policy shows only the notes, decoded twice so once-escaped markup turns into
        // formatting. Otherwise the inner fromHtml results are joined as strings, which drops
        // their spans before the outer parse adds the bold heading and line breaks.
        if (hotel.info.policy.trim().length() == 0) {
            policy = new SpannableStringBuilder(Html.fromHtml(Html.fromHtml(hotel.info.notes).toString()));
        } else {
            policy = new SpannableStringBuilder(Html.fromHtml("<strong>Hotel Policy:</strong><br/><br/>"
                    + Html.fromHtml(hotel.info.policy) + "<br/><br/>" + Html.fromHtml(hotel.info.notes)));
        }
        while (policy.length() > 0 && policy.charAt(policy.length() - 1) == '\n') {
            policy.delete(policy.length() - 1, policy.length());
        }
        try {
            policyView.setText(policy);
        } catch (Exception e) {
            // fall back to plain text if the spans cannot be shown
            policyView.setText(policy.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = DeviceUtils.isTablet();
        density = getResources().getDisplayMetrics().density;

        // A missing extra also reads as 0, so an id of 0 and no id are both rejected.
        hotelId = getIntent().getIntExtra("hotel_id", 0);
        if (hotelId == 0) {
            finish();
            return;
        }

        ActionBar ab = getSupportActionBar();
        ab.show();
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        // start never sets a title extra, so screens opened through it show R.string.hotel_info.
        if (getIntent().hasExtra("title")) {
            ab.setTitle(getIntent().getStringExtra("title"));
        } else {
            ab.setTitle(R.string.hotel_info);
        }

        this.setContentView(R.layout.a_hotel_detail);
        HotelApi.getInstance();
        HotelApi.loadHotel(this, new HotelLoadCallback(this), hotelId);
    }

    @Override
    protected final boolean usesHomeAsUp() {
        return true;
    }
}
