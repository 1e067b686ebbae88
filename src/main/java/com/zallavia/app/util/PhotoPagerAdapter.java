/*
 * Builds one ViewPager page per URL: a FancyImageView of pageWidth by pageHeight centred in a
 * frame, with a caption strip along the bottom when one is set. The constructor forces the pager's
 * height to pageHeight, adds one square dot per URL to the indicator row and darkens the first
 * dot. The adapter is also a page-change listener, and onPageSelected recolours the dots whenever
 * it is called.
 */
package com.zallavia.app.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallavia.app.widgets.FancyImageView;

/** Photos a page each, with their captions, and a row of dots telling which page shows. */
public class PhotoPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private final Activity activity;
    private final String title;
    private final String[] urls;
    private final LinearLayout indicator;
    private final int pageWidth;
    private final int pageHeight;
    /** One caption a photo, or null for none. */
    public String[] captions;

    public PhotoPagerAdapter(Activity activity, ViewPager pager, String title, String[] urls, LinearLayout indicator,
                             int pageWidth, int pageHeight) {
        this.activity = activity;
        this.title = title;
        this.urls = urls;
        this.indicator = indicator;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        // The pager takes the page height so pages of pageHeight fit without being clipped or
        // padded.
        pager.getLayoutParams().height = pageHeight;
        // Dot size is 6dp in pixels, truncated; at density 2.0 this gives 12px dots with 6px
        // margins on each side.
        int size = (int) (6 * activity.getResources().getDisplayMetrics().density);
        // The null check sits in the loop condition, so with no indicator no dots are made and
        // nothing fails.
        for (int i = 0; indicator != null && i < urls.length; i++) {
            View dot = new View(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            indicator.addView(dot, lp);
        }
        // Colours the dots for the first page before any page event arrives.
        onPageSelected(0);
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the page view itself, so identity is the
        // whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout page = new FrameLayout(activity);
        FancyImageView image = new FancyImageView(activity);
        image.setContentDescription(title);
        image.setImageUrl(urls[position]);
        page.addView(image, new FrameLayout.LayoutParams(pageWidth, pageHeight, Gravity.CENTER));
        // A caption is added only when captions is set and its entry is non-null and non-empty;
        // when captions is set it must be at least as long as urls.
        if (captions != null && captions[position] != null && captions[position].length() > 0) {
            TextView caption = new TextView(activity);
            caption.setText(captions[position]);
            caption.setTextColor(Color.WHITE);
            // Half-transparent black behind the white text keeps the caption readable over any
            // photo.
            caption.setBackgroundColor(0x80000000);
            page.addView(caption, new FrameLayout.LayoutParams(pageWidth, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        // The page joins the container before it is returned; destroyItem removes the same view.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The dot whose index equals position gets the dark colour and all others the light one; a
        // position past the last dot leaves every dot light.
        for (int i = 0; indicator != null && i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setBackgroundColor(i == position ? 0xff505359 : 0xffc8c9ca);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
