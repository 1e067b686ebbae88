/*
 * Wraps a BaseFeedView in a frame with a card background. Most FeedView calls are forwarded to the
 * wrapped view, while onPauseByPaging and onScrolled do nothing. The size queries add this frame's
 * own padding to the inner view's values. setBaseFeedView must run before any forwarding method,
 * since all of them dereference mFeedView.
 */
package com.zallavia.app.widgets.feed;

import app.feed.FeedHost;
import app.core.base.api.Api;
import app.ui.util.ImageViewLoader;

import android.content.Context;
import android.util.AttributeSet;

import com.zallavia.app.widgets.FancyFrameLayout;
import com.zallavia.app.widgets.FancyImageView;

public class SupportCardFeedView extends FancyFrameLayout implements FeedView {
    
    public BaseFeedView mFeedView;
    
    public SupportCardFeedView(Context context) {
        super(context);
    }
    
    public SupportCardFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public BaseFeedView getBaseFeedView() {
        return mFeedView;
    }
    
    /**
     * Adds the card's top and bottom padding to the inner view's non-image height, so row sizing
     * accounts for the card inset.
     */
    @Override
    public int getHeightExcludingImage() {
        return mFeedView.getHeightExcludingImage()
                + getPaddingTop() + getPaddingBottom();
    }
    
    @Override
    public int getItemIndex() {
        return mFeedView.getItemIndex();
    }
    
    @Override
    public FancyImageView getMainImageView() {
        return mFeedView.getMainImageView();
    }
    
    @Override
    public int getMinWidth() {
        // Adds the card's left and right padding to the inner minimum width, so column counts
        // include the inset.
        return mFeedView.getMinWidth()
                + getPaddingLeft() + getPaddingRight();
    }
    
    @Override
    public int getStyle() {
        return mFeedView.getStyle();
    }
    
    @Override
    public void loadImage(FancyImageView imageView, String imgUrl, ImageViewLoader loader) {
        mFeedView.loadImage(imageView, imgUrl, loader);
    }
    
    @Override
    public void loadMainImage(Api.ResponseMap item, ImageViewLoader loader) {
        mFeedView.loadMainImage(item, loader);
    }
    
    @Override
    public void onInit(Context context, AttributeSet attrs) {
        super.onInit(context, attrs);
        setBackgroundResource(2131230841);
    }
    
    @Override
    public void onPauseByPaging() { }
    
    @Override
    public void onScrolled() { }
    
    @Override
    public void resetImages(ImageViewLoader loader) {
        mFeedView.resetImages(loader);
    }
    
    /**
     * Turns off the inner view's own border and adds the view to fill the whole card.
     */
    public void setBaseFeedView(BaseFeedView feedView) {
        mFeedView = feedView;
        mFeedView.setBorderVisible(false);
        addView(feedView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
    
    @Override
    public void setItem(FeedHost feedFragment, Api.ResponseMap item, ImageViewLoader loader) {
        mFeedView.setItem(feedFragment, item, loader);
    }
    
    @Override
    public void setItemIndex(int itemIndex) {
        mFeedView.setItemIndex(itemIndex);
    }
    
    @Override
    public void setOnActionListener(OnActionListener listener) {
        mFeedView.setOnActionListener(listener);
    }
}
