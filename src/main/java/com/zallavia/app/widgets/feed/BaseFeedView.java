/*
 * Base for feed item views. It sets up a border drawable selected by style, draws that border over
 * the children, and routes key events and action events to an OnActionListener. It also loads
 * images into an optional main FancyImageView through an ImageViewLoader. Subclasses supply layout
 * of the main image, gesture handlers and item binding. The border's padding Rect is shared with
 * subclasses through getBorderPadding so they can inset their content.
 */
package com.zallavia.app.widgets.feed;

import app.api.request.FancyApi;
import app.feed.FeedHost;
import app.ui.util.ImageViewLoader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;

public abstract class BaseFeedView extends ViewGroup implements FeedView {
	public static final int STYLE_NORMAL_CARD = 0;
	public static final int STYLE_FULLWIDTH_CARD = 1;
	public static final int STYLE_COMPACT_CARD = 2;
	public static final int STYLE_FULLWIDTH_BORDERLESS_COLUMN = 3;
	public static final int STYLE_FLAT_ROUNDED_IMAGE = 4;
	public static final int STYLE_COUNT = 5;
	
	/**
	 * Indexed directly by mStyle, so a style outside 0 to STYLE_COUNT - 1 throws
	 * ArrayIndexOutOfBoundsException. An entry of 0 means no border.
	 */
	public static final int HEAD_BORDER_RESOURCE[] =
      new int[]{2131231549, 
                2131231548, 
                2131231547,
                0,
                0};
	

	public int mItemIndex = 0;
	public int mStyle;
	public boolean mIsHead;
	public OnActionListener mActionListener;
	
	public boolean mUseBorder;
	public Drawable mBorderDrawable;
	public Rect mBorderPadding = new Rect();
	
	public FancyImageView mMainImageView;
			
	public BaseFeedView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs);
		
		int style = defaultStyle;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Fancy);
			// A style given in XML attributes overrides defaultStyle; when no attributes are
			// passed, defaultStyle is used.
			style = a.getInt(27, defaultStyle);
			a.recycle();
		}
		mStyle = style;
		mUseBorder = true;
		mIsHead = false;
		
		// This runs before the view has a size, so the border bounds start at 0x0 and are
		// corrected in onSizeChanged.
		setBorder(getBorderResource());
		// Needed because a ViewGroup skips drawing by default; without it the border would not be
		// drawn.
		setWillNotDraw(false);
		
		mMainImageView = null;
		
		setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (mActionListener == null) return false;
				// Only key-up events reach onFeedKey; key-down is reported as not handled. Nothing
				// is handled when no action listener is set.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					return onFeedKey(keyCode);
				} else {
					return false;
				}
			}
		});
	}

	public abstract boolean onFeedKey(int keyCode);
	public abstract void onFeedSingleTap(float x, float y);
	public abstract void onFeedDoubleTap(float x, float y);
	public abstract void onFeedLongPress(float x, float y);
	public abstract void onFeedClicked(int itemType);	
	public abstract void setItem(FeedHost host, FancyApi.ResponseMap item, ImageViewLoader imageLoader); 
	
	/**
	 * The argument must not be null, because the fade-in call dereferences it immediately.
	 */
	public void setMainImageView(FancyImageView iv) {
		mMainImageView = iv;
		mMainImageView.setFadeInAnimation(200);
	}
	
	public void setBorderVisible(boolean isVisible) {
		mUseBorder = isVisible;
		setBorder(getBorderResource());
		// Re-lays out the main image at the current size, because turning the border on or off
		// changes the padding.
		layoutImage(mMainImageView, getWidth(), getHeight(), mBorderPadding);
		invalidate();
	}

	public void setRoundedCorner(int px) {
		throw new RuntimeException("setRoundedCorner Not implemented");
	}
	
	private void setBorder(int resId) {
		Context context = getContext();
		setBorder(context, resId);
	}
	
	private void setBorder(Context context, int resId) {
		if (context == null) return;
		
		// A resource id of 0 means no drawable; the padding is then set to zero so content fills
		// the view.
		Drawable borderDraable = (resId == 0) ? null : context.getResources().getDrawable(resId);		
		mBorderDrawable = borderDraable;
		if (borderDraable != null) {
			borderDraable.getPadding(mBorderPadding);
			// Bounds use the current size, which is 0x0 before the first layout.
			mBorderDrawable.setBounds(0, 0, getWidth(), getHeight());
		} else {
			mBorderPadding.set(0, 0, 0, 0);
		}
		invalidate();
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		onDispatchDraw(canvas);

		Drawable borderDraable = mBorderDrawable;
		if (borderDraable != null) {
			// The border is drawn after the children and after onDispatchDraw, so it stays on top
			// of the content.
			borderDraable.draw(canvas);
		}
	}

	public void onDispatchDraw(Canvas canvas) {
	}
	
	public void fireActionEvent(int type) {
		// -1, -1 stands for no screen position.
		fireActionEvent(type, -1, -1);
	}
	
	public void fireActionEvent(int type, float screenX, float screenY) {
		fireActionEvent(type, screenX, screenY, null);
	}

	public void fireActionEvent(int type, Object data) {
		fireActionEvent(type, -1, -1, data);
	}
	
	public void fireActionEvent(int type, float screenX, float screenY, Object data) {
		// Events are dropped silently when no listener is set.
		if (mActionListener != null) {
			mActionListener.onAction(this, type, screenX, screenY, data);
		}
	}
	
	@Override
	public void resetImages(ImageViewLoader imageLoader) {
		if (mMainImageView != null) {
			imageLoader.recycle(mMainImageView);
		}	
	}
	
	@Override
	public void loadImage(FancyImageView iv, String url, ImageViewLoader imageLoader) {
		loadImage(iv, url, 0, imageLoader);
	}

	public void setImageResource(int resId, ImageViewLoader imageLoader) {
		if (mMainImageView == null) return;
		// The view is handed back to the loader before the resource is set, so a pending load does
		// not overwrite it.
		imageLoader.recycle(mMainImageView);
		mMainImageView.setImageResource(resId);
	}

	public void loadImage(FancyImageView iv, String url, int defaultResId) {
		if (url == null && defaultResId != 0) {
			mMainImageView.setImageResource(defaultResId);
		} else {
			mMainImageView.setImageUrl(url);
		}
	}

	public void loadImage(FancyImageView iv, String url, int defaultResId, ImageViewLoader imageLoader) {
		// The loader always receives the URL, even when it is null. The default resource is
		// applied only when the URL is null and the default id is nonzero, and it goes to
		// mMainImageView rather than to iv.
		imageLoader.loadImage(iv, url);
		if (url == null && defaultResId != 0) {
			setImageResource(defaultResId, imageLoader);
		}
	}

	@Override
	public void loadMainImage(FancyApi.ResponseMap r, ImageViewLoader imageLoader) {
		if (mMainImageView == null) return;		
		loadImage(mMainImageView, getMainImageUrl(r), getMainImageResource(), imageLoader);
	}

	public void loadMainImage(FancyApi.ResponseMap r) {
		loadImage(mMainImageView, getMainImageUrl(r), getMainImageResource());
	}
	
	public void reloadImages(ImageViewLoader imageLoader) {
		if (mMainImageView != null) {
			String url = mMainImageView.getImageUrl();
			// Only views that already have a URL are reloaded.
			if (url != null) imageLoader.loadImage(mMainImageView, url);
		}
	}

	public String getMainImageUrl(FancyApi.ResponseMap r) {
		return null;
	}
	
	public int getMainImageResource() {
		return 0;
	}
	
	public int getBorderResource() {
		return getBorderResource(mIsHead);
	}
	
	@SuppressWarnings("unused")
	public int getBorderResource(boolean isHead) {
		if (!mUseBorder) return 0;

		// Border selection depends only on mUseBorder and mStyle.
		int resource = HEAD_BORDER_RESOURCE[mStyle];
    
		return resource;
	}
	
	@Override
	public BaseFeedView getBaseFeedView() {
		return this;
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (mBorderDrawable != null) {
			// Keeps the border drawable the same size as the view.
			mBorderDrawable.setBounds(0, 0, w, h);
		}
	}
	
	@Override
	public abstract int getHeightExcludingImage();

	@Override
	public abstract int getMinWidth();
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// The image is laid out only when the bounds changed.
		if (changed) {
			layoutImage(mMainImageView, r-l, b-t, mBorderPadding);
		}
	}
	
	public abstract void layoutImage(ImageView mainImageView, int width, int height, Rect borderPadding);

	public Rect getBorderPadding() {
		// Returns the live Rect rather than a copy, so changes to it alter this view's padding.
		return mBorderPadding;
	}

	@Override
	public int getStyle() {
		return mStyle;
	}

	@Override
	public void setOnActionListener(OnActionListener listener) {
		mActionListener = listener;
	}
	
	@Override
	public void setItemIndex(int index) {
		mItemIndex = index;
	}
	
	@Override
	public int getItemIndex() {
		return mItemIndex;
	}
	
	@Override
	public FancyImageView getMainImageView() {
		return mMainImageView;
	}
	
	@Override
	public void onPauseByPaging() {
	}
	
	@Override
	public void onScrolled() {
	}
}
