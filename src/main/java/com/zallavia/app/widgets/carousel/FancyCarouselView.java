/*
 * Stacks a ViewPager, a centred ProgressBar and a bottom-centred TextView in one FrameLayout, and
 * pages through pictures. setPageCount installs a fresh adapter whose pages are new
 * FancyImageViews, each passed to the ImageListener to fill as the pager creates it. Page changes
 * rewrite the "n / count" text through showIndicator. The adapter and the indicator both read
 * pageCount. resetImages detaches the adapter and keeps the current page in savedItem, and
 * restoreImages attaches a new adapter and returns to that page. The listener must be set before
 * pages are created, since pages made without one stay empty.
 */
package com.zallavia.app.widgets.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallavia.app.widgets.FancyImageView;

/**
 * Swipeable images: one page a picture, filled by the ImageListener as each page is made, with a
 * page indicator ("2 / 5") and a spinner over the pictures.
 */
public class FancyCarouselView extends FrameLayout {
    /**
     * Added first, so the spinner and the indicator, added after it, draw above the pictures.
     */
    private final ViewPager pager;
    private final ProgressBar spinner;
    private final TextView indicator;
    private ImageListener imageListener;
    /**
     * Read by the adapter's getCount and by showIndicator; 0 blanks the indicator text and makes
     * restoreImages do nothing.
     */
    private int pageCount;
    /**
     * The page to return to in restoreImages; resetImages only writes it while an adapter is
     * attached.
     */
    private int savedItem;

    public FancyCarouselView(Context context) {
        this(context, null);
    }

    public FancyCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        // The framework skips saved state for views without an id, so the pager gets a generated
        // one.
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        spinner = new ProgressBar(context);
        addView(spinner, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        indicator = new TextView(context);
        addView(indicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Keeps the indicator in step with swipes; listeners added through addOnPageChangeListener
        // run alongside this one.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    public void setImageListener(ImageListener listener) {
        imageListener = listener;
    }

    public void setPageCount(int count) {
        pageCount = count;
        // Each call replaces the adapter, so every page is created again and refilled by the
        // listener.
        pager.setAdapter(new ImageAdapter());
        showIndicator(pager.getCurrentItem());
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public void setCurrentItem(int item) {
        pager.setCurrentItem(item);
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.removeOnPageChangeListener(listener);
    }

    public void setSpinnerVisibility(int visibility) {
        spinner.setVisibility(visibility);
    }

    public void setPageIndicatorVisibility(int visibility) {
        indicator.setVisibility(visibility);
    }

    /** Back to the first page. */
    public void reset() {
        // false jumps straight to the page with no scroll animation.
        pager.setCurrentItem(0, false);
    }

    /** Drops the pages' pictures (to free them); restoreImages makes them again. */
    public void resetImages() {
        // Guarded so a second resetImages in a row keeps the page saved by the first, not the
        // detached pager's item.
        if (pager.getAdapter() != null) savedItem = pager.getCurrentItem();
        // Removing the adapter makes the pager destroy its pages, and destroyItem takes each
        // FancyImageView out of the pager.
        pager.setAdapter(null);
    }

    public void restoreImages() {
        // Does nothing with no pages, or when an adapter is already attached, so repeated calls
        // are harmless.
        if (pageCount > 0 && pager.getAdapter() == null) {
            int current = savedItem;
            pager.setAdapter(new ImageAdapter());
            pager.setCurrentItem(current, false);
            // Set here, since the page-change listener only runs when the selected page changes.
            showIndicator(pager.getCurrentItem());
        }
    }

    private void showIndicator(int position) {
        // For example, position 1 with pageCount 5 shows "2 / 5"; pageCount 0 shows nothing.
        indicator.setText(pageCount == 0 ? "" : (position + 1) + " / " + pageCount);
    }

    /**
     * Each page's key object is its own view, which is why isViewFromObject compares by identity.
     */
    private class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view for every page, so nothing from a destroyed page is reused.
            FancyImageView view = new FancyImageView(container.getContext());
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // With no listener the page stays blank; setting one later does not fill pages that
            // already exist.
            if (imageListener != null) imageListener.setImageForPosition(position, view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
