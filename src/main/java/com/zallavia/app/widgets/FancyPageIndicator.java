/*
 * Shows one dot per pager page in a centered row and marks the displayed page. setPageCount builds
 * the dots, makes each one jump the pager to its page, and registers for page moves;
 * onPagerChanged then swaps which dot shows the selected image. onMeasure sums dot widths plus
 * spacing into mMeasuredWrapWidth, which onLayout uses to center the row.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FancyPageIndicator extends ViewGroup implements FancyViewPager.OnPageMoveListener {

    public ImageView[] mDots;
    public int mPageCount;
    public float mDensity;
    
    public int mMeasuredWrapWidth;
    
    /**
     * In raw pixels, not scaled by density like the dot padding.
     */
    public static final int SPACING = 2;
    
    public FancyPageIndicator(Context context) {
        super(context);
        init(context, null);
    }
    
    public FancyPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    /**
     * Rounds to nearest for positive sizes: 4 dp at density 2.625 is 10.5 + 0.5, giving 11 px.
     */
    private int toPixel(float sizeInDIP) {
        return (int)(sizeInDIP * mDensity + 0.5);
    }

    private void init(Context context, AttributeSet attrs) {
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // wrap-content
        int left = (r - l - mMeasuredWrapWidth) / 2;
        // Starts from the offset that centers mMeasuredWrapWidth: a 64 px row in a 100 px view
        // starts at 18; each dot is then centered vertically.
        final int height = (b - t);
        for (int i = 0; i < mPageCount; i++) {
            final View view = mDots[i];
            int width = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            int top = (height - childHeight) / 2;
            view.layout(left, top, left + width, top + childHeight);
            left += width + SPACING;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalWidth = 0;
        
        int maxHeight = 0;
        for (int i = 0; i < mPageCount; i++) {
            final View view = mDots[i];
            // Dots are measured with no limit, so each takes its image plus padding size.
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            if (i > 0) {
                // Spacing goes only between dots: three 20 px dots measure 20 + 2 + 20 + 2 + 20 =
                // 64.
                totalWidth += SPACING; // add spacing
            }
            
            totalWidth += width;
            maxHeight = Math.max(maxHeight, height);
        }
        mMeasuredWrapWidth = totalWidth;
        
        setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
    }
    
    public void setPageCount(final FancyViewPager pager, int pageCount) {
        // Replaces all earlier dots; a count of 0 leaves an empty row with zero content size.
        mPageCount = pageCount;
        removeAllViews();
        
        mDots = new ImageView[mPageCount];
        
        final int padding = toPixel(4);
        for (int i = 0; i < mPageCount; i++) {
            // A final copy of the index, so each click listener keeps its own page.
            final int page = i;
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(2131231088);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setPadding(padding, padding, padding, padding);
            iv.setClickable(true);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    pager.setDisplayedPage(page);
                }
            });
            
            addView(iv);
            
            mDots[i] = iv;
        }
        
        pager.addOnPageMoveListener(this);
        final int displayedPage = pager.getDisplayedPage();
        // A negative displayed page leaves every dot unselected.
        if (displayedPage >= 0) {
            setSelectedPage(displayedPage);
        }
    }

    public void setSelectedPage(int iSelect) {
        // Before setPageCount there are no dots, so the call does nothing.
        if (mDots == null) {
            return;
        }
        
        // 2131231089 is the selected dot, 2131231088 the unselected one
        for (int i = 0; i < mPageCount; i++) {
            // An index outside 0 to mPageCount - 1 leaves every dot unselected.
            mDots[i].setImageResource(iSelect == i ? 2131231089 : 2131231088);
        }
    }

    @Override
    public void onPagerBeginMoving() {
    }
    
    @Override
    public void onPagerMoving(int pageFirst, float positionOffset) {
    }
    
    @Override
    public void onPagerFinishMoving() {
    }
    
    @Override
    public void onPagerChanged(int page) {
        // Only a finished page change updates the dots; the moving callbacks leave them as they
        // are.
        setSelectedPage(page);
    }
}
