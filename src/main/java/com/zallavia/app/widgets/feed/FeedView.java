package com.zallavia.app.widgets.feed;

import app.api.request.FancyApi;
import app.feed.FeedHost;
import app.ui.util.ImageViewLoader;

import com.zallavia.app.widgets.FancyImageView;

/**
 * A card in a feed: the view that draws it, its item, its images and the listener its taps go to.
 */
public interface FeedView {

	/** Feed views are views: shown, hidden or kept in place invisible. */
	void setVisibility(int visibility);

	/** Receives a card's taps: which action, where on the screen, and the action's data. */
	public interface OnActionListener {
		public void onAction(BaseFeedView view, int action, float x, float y, Object data);
	}

	public BaseFeedView getBaseFeedView();

	public int getHeightExcludingImage();

	public int getItemIndex();

	public FancyImageView getMainImageView();

	public int getMinWidth();

	public int getStyle();

	public void loadImage(FancyImageView imageView, String url, ImageViewLoader loader);

	public void loadMainImage(FancyApi.ResponseMap item, ImageViewLoader loader);

	public void onPauseByPaging();

	public void onScrolled();

	public void resetImages(ImageViewLoader loader);

	public void setItem(FeedHost host, FancyApi.ResponseMap item, ImageViewLoader loader);

	public void setItemIndex(int index);

	public void setOnActionListener(OnActionListener listener);
}
