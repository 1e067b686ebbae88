/*
 * Shows a slice of a thing list as a grid of equal-sized cards, at most MAX_ITEMS_PER_ROW per row.
 * setThingList binds items to reused or new feed views and sets dataChanged. onMeasure gives every
 * card the same size from the column count, and onLayout places them row by row from those
 * measured sizes. Card actions reach an ItemMenuController through onAction once
 * enableActionController has been called.
 */
package com.zallavia.app.widgets.feed;

import app.api.request.FancyApi;
import app.feed2.FeedSource;
import app.feed2.ItemMenuController;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zallavia.app.activities.thingfeed.ThingFeedView;
import com.zallavia.app.widgets.FancyImageView;

import java.util.ArrayList;
import java.util.List;

public class ThingCardTableView extends ViewGroup implements FeedView.OnActionListener {
	
	public static final int MAX_ITEMS_PER_ROW = 6;
	
	public int COLUMN_SPACING;
	public int LINE_SPACING;
	public int mCardStyle = 2;
	public ArrayList<FeedView> mFeedViews;
	public ItemMenuController mActionController;
	public FeedSource mProvider;
	public boolean dataChanged = false;

	public ThingCardTableView(Context context) {
		super(context);
		onInit(context, null);
	}

	public ThingCardTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInit(context, attrs);
	}

	public ThingCardTableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onInit(context, attrs);
	}
	
	/**
	 * mCardStyle's initializer has already run when a constructor calls this, so the spacing comes
	 * from style 2's metrics.
	 */
	public void onInit(Context context, AttributeSet attrs) {
		FeedRow.initMetrics(context.getResources());
		COLUMN_SPACING = FeedRow.METRICS[mCardStyle].COLUMN_SPACING;
		LINE_SPACING = FeedRow.METRICS[mCardStyle].LINE_SPACING;
	}
	
	/**
	 * Styles 0 and 2 wrap the thing view in a card wrapper; other styles use it bare.
	 */
	private FeedView createFeedView() {
		ThingFeedView baseFeedView = new ThingFeedView(getContext(), mCardStyle, true, 1, false);
		FeedView feedView;
		if (mCardStyle == 2 || mCardStyle == 0) { 
			feedView = (FeedView) FeedCardWrapperView.cardView(getContext(), baseFeedView);
		} else {
			feedView = baseFeedView;
		}
		return feedView;
	}
	
	public void enableActionController(FeedSource provider, Activity activity, boolean pinVisible, boolean addVisible) {
		mActionController = new ItemMenuController(activity, pinVisible, addVisible);
		mProvider = provider;
	}
	
	public List<FeedView> getFeedViews() {
		return mFeedViews;
	}
	
	/**
	 * Cards go left to right with COLUMN_SPACING, and a new row starts every maxItems cards. Each
	 * row is as tall as its tallest card, with LINE_SPACING before it. Nothing is redone unless
	 * the bounds changed or dataChanged is set.
	 */
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// layout feedrows
		if (!changed && !dataChanged)
			return;

		if (mFeedViews == null || mFeedViews.size() == 0) {
			return;
		}
		
		// Clamped to at least one so the loop always advances.
		int maxItems = Math.min(MAX_ITEMS_PER_ROW, FeedRow.getMaxItemCountPerRow(r - l, mFeedViews.get(0)));
		maxItems = Math.max(1, maxItems);
		
		int row = 0;
		int top = 0, left, right, bottom, maxHeight;
		for (int i=0; i<mFeedViews.size(); ) {
			if (row > 0) {
				top += LINE_SPACING;
			}

			int count = Math.min(mFeedViews.size() - i, maxItems);
			left = 0;
			maxHeight = 0;
			for (int j=0; j<count; ++j) {
				if (j > 0) {
					left += COLUMN_SPACING;
				}
				View child = (View) mFeedViews.get(i++);
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
				right = left + width;
				bottom = top + height;
				child.layout(left, top, right, bottom);
				left = right;
				maxHeight = Math.max(maxHeight, height);
			}
			top += maxHeight;
			++row;
		}

		dataChanged = false;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		
        if (width == 0) {
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
        }
		
		// With no cards yet, a freshly created view is used only for sizing, so an empty grid
		// still reserves one row's height.
		FeedView mimicFeedRow = (mFeedViews == null || mFeedViews.size() == 0) ? createFeedView() : mFeedViews.get(0);
		int maxItems = Math.min(MAX_ITEMS_PER_ROW, FeedRow.getMaxItemCountPerRow(width, mimicFeedRow));
		// Columns share the width left after spacing. For example, width 1000, 3 columns and
		// spacing 20 give (1000 - 40) / 3 = 320. Adding the non-image height makes the image part
		// as tall as it is wide.
		int imgW = (width - (maxItems - 1) * COLUMN_SPACING) / maxItems;
		int imgH = imgW + mimicFeedRow.getHeightExcludingImage();
		
		int feedViewsHeight = 0;
		if (mFeedViews == null || mFeedViews.size() == 0) {
			feedViewsHeight += (imgH + 0);
		
		} else {
			int row = 0;
			for (int i=0; i<mFeedViews.size(); ) {
				int count = Math.min(mFeedViews.size() - i, maxItems);
				if (row > 0) {
					feedViewsHeight += LINE_SPACING;
				}
				for (int j=0; j<count; ++j) {
					FeedView feedView = mFeedViews.get(i++);
					((View) feedView).measure(
						MeasureSpec.makeMeasureSpec(imgW, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(imgH, MeasureSpec.EXACTLY));
				}
				// The total is rows times the card height, plus LINE_SPACING between rows; 7 cards
				// in 3 columns give 3 rows.
				feedViewsHeight += imgH;
				++row;
			}
		}

		setMeasuredDimension(width, feedViewsHeight);
	}
	
	/**
	 * A null list counts as empty, and an offset past the end restarts at 0. For example, 10 items
	 * with offset 4 and maxItems 3 bind items 4 to 6.
	 */
	public void setThingList(FancyApi.ResultList thingList, int maxItems, int offset, boolean loadImages) {
		if (thingList == null)
			thingList = new FancyApi.ResultList();

		if (offset >= thingList.size())
			offset = 0;

		int itemCount = Math.min(thingList.size() - offset, maxItems);
		
		// obtain & bind feedviews, one feedview per item
		if (mFeedViews == null) {
			mFeedViews = new ArrayList<FeedView>(itemCount);
		}
		
		int usedViews = 0;
		for (int i=0; i<itemCount; ++i) {
			int pos = i + offset;
			FancyApi.ResponseMap thingItem = thingList.get(pos);
			FeedView feedView;
			// Views are reused by index; new ones get long-tap, this listener, and are added as
			// children.
			if (i < mFeedViews.size()) {
				feedView = mFeedViews.get(i);
			} else {
				feedView = createFeedView();
				((ThingFeedView)feedView.getBaseFeedView()).setLongTapEnabled(true);
				feedView.setOnActionListener(this);
				addView((View) feedView);
				mFeedViews.add(feedView);
			}
			FancyImageView img = feedView.getMainImageView();
			String url = (String)thingItem.get("image_url");
			// A missing image_url clears the image; otherwise loadImages chooses between loading
			// now and only recording the URL.
			if (url == null) {
				img.reset();
			} else {
				if (loadImages) {
					img.setImageUrl(url);
				} else {
					img.setImageUrlWithoutLoading(url);
				}
			}
			((ThingFeedView)feedView.getBaseFeedView()).setItem(thingItem);
			// The index is the position in the whole list, not in this grid.
			feedView.setItemIndex(pos);
			++usedViews;
		}
		
		// remove unused feedviews, and detach their image.
		for (int i=mFeedViews.size()-1; i>=usedViews; --i) {
			FeedView feedView = mFeedViews.get(i);
			feedView.getMainImageView().reset();
			removeView((View) feedView);
			mFeedViews.remove(i);
		}
		
		// request relayout
		dataChanged = true;
		// dataChanged makes onLayout redo positions even when this view's bounds stay the same.
		requestLayout();
	}
	
	/**
	 * Does nothing before the first setThingList; restoreImages calls reload on the same images.
	 */
	public void resetImages() {
		if (mFeedViews == null)
			return;
		for (int i=0; i<mFeedViews.size(); ++i) {
			mFeedViews.get(i).getMainImageView().reset();
		}
	}
	
	public void restoreImages() {
		if (mFeedViews == null)
			return;
		for (int i=0; i<mFeedViews.size(); ++i) {
			mFeedViews.get(i).getMainImageView().reload();
		}
	}
	
	/**
	 * Actions are ignored until enableActionController has set a controller.
	 */
	@Override
	public void onAction(BaseFeedView feedView, int action, float x, float y,
			Object data) {
		if (mActionController != null) {
			mActionController.onMenuAction(mProvider, (ThingFeedView)feedView, action);
		}
	}

}
