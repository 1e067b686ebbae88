/*
 * A CardView that holds one view, filling it, and stands in a feed for that view. Each FeedView
 * call is passed on to the content when the content is a BaseFeedView. One factory gives the card
 * layout params that fall back to WRAP_CONTENT for a side of 0 or less. The other factory leaves
 * the params for the parent to supply.
 */
package com.zallavia.app.widgets.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import app.api.request.FancyApi;
import app.feed.FeedHost;
import app.ui.util.ImageViewLoader;

import com.zallavia.app.widgets.FancyImageView;

/**
 * A card around one view of a feed; when that view is a feed view, the card stands for it in the
 * feed and hands every feed call on to it.
 */
public class FeedCardWrapperView extends CardView implements FeedView {
	/**
	 * Exposed so callers can reach the wrapped view directly; it is added as the card's only
	 * child.
	 */
	public final View content;

	public FeedCardWrapperView(Context context, View content) {
		super(context);
		this.content = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Wraps content in a card of the given size (0 or less leaves that side to its content). */
	public static View cardView(Context context, View content, int width, int height) {
		FeedCardWrapperView card = new FeedCardWrapperView(context, content);
		// For example, width 300 and height 0 give a card 300 pixels wide whose height wraps its
		// content.
		card.setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
				height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
		return card;
	}

	public static View cardView(Context context, View content) {
		// No layout params are set, so the parent's addView supplies its defaults.
		return new FeedCardWrapperView(context, content);
	}

	@Override
	public BaseFeedView getBaseFeedView() {
		// FeedRow's touch routing calls this on each feed view; a null here sends the touch
		// through normal view dispatch instead.
		return content instanceof BaseFeedView ? (BaseFeedView) content : null;
	}

	@Override
	public int getHeightExcludingImage() {
		// This and every forwarder below read getBaseFeedView afresh and use the result directly,
		// so they need the content to be a BaseFeedView.
		return getBaseFeedView().getHeightExcludingImage();
	}

	@Override
	public int getItemIndex() {
		return getBaseFeedView().getItemIndex();
	}

	@Override
	public FancyImageView getMainImageView() {
		return getBaseFeedView().getMainImageView();
	}

	@Override
	public int getMinWidth() {
		return getBaseFeedView().getMinWidth();
	}

	@Override
	public int getStyle() {
		return getBaseFeedView().getStyle();
	}

	@Override
	public void loadImage(FancyImageView imageView, String url, ImageViewLoader loader) {
		getBaseFeedView().loadImage(imageView, url, loader);
	}

	@Override
	public void loadMainImage(FancyApi.ResponseMap item, ImageViewLoader loader) {
		getBaseFeedView().loadMainImage(item, loader);
	}

	@Override
	public void onPauseByPaging() {
		getBaseFeedView().onPauseByPaging();
	}

	@Override
	public void onScrolled() {
		getBaseFeedView().onScrolled();
	}

	@Override
	public void resetImages(ImageViewLoader loader) {
		getBaseFeedView().resetImages(loader);
	}

	@Override
	public void setItem(FeedHost host, FancyApi.ResponseMap item, ImageViewLoader loader) {
		getBaseFeedView().setItem(host, item, loader);
	}

	@Override
	public void setItemIndex(int index) {
		getBaseFeedView().setItemIndex(index);
	}

	@Override
	public void setOnActionListener(OnActionListener listener) {
		getBaseFeedView().setOnActionListener(listener);
	}
}
