/*
 * Runs a slideshow in which each image slowly drifts across the view and then fades out over the
 * image that follows it. Slides form a two-link chain, mTopSlide and its next, which the frame
 * listener lays out, advances and draws; once the top slide passes frame 150 its next takes its
 * place. Images come from queued URL downloads whose ImageHandler callbacks hand back bitmaps, or
 * from bundled resources when there is no URL, a download is pending or a download fails.
 * mDownloading stops a second URL from being queued until a callback clears it, and bitmaps of
 * dropped or finished slides are recycled.
 */
package com.zallavia.app.widgets;

import app.data.UserParser;
import app.api.request.ImageLoader;
import app.ui.util.DeviceUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Random;

public class ImageSlider extends AnimationView {
	public final String TAG = "ImageSlider";

	/**
	 * Holds the slider only weakly, so a pending decode does not keep a discarded view reachable;
	 * each callback does nothing once the slider has been collected.
	 */
	public static class ImageHandler extends ImageLoader.ImageCallback {
		public final WeakReference<ImageSlider> sliderRef;
		public final String url;

		public ImageHandler(ImageSlider imageSlider, String url) {
			this.sliderRef = new WeakReference<ImageSlider>(imageSlider);
			this.url = url;
		}

		@Override
		public boolean usesRgb565() {
			return false;
		}

		@Override
		public Point getTargetSize(int imageWidth, int imageHeight) {
			View imageSlider = sliderRef.get();
			if (imageSlider == null) {
				return null;
			}

			// The target size is worked out from the view's current size and the decoded image
			// size.
			return UserParser.scaleToFit(imageSlider.getWidth(), imageSlider.getHeight(), imageWidth, imageHeight);
		}

		@Override
		public void onImageLoaded(Bitmap bmp, final String url, final int width, final int height) {

			ImageSlider imageSlider = sliderRef.get();
			if (imageSlider == null) {

				return;
			}

			// Clearing the flag after the slide is stored lets the next prepareNextSlide(false)
			// queue the following URL.
			imageSlider.prepareNextSlide(bmp);
			imageSlider.mDownloading = false;
		}

		@Override
		public void onImageError(String url, String message) {
			ImageSlider imageSlider = sliderRef.get();
			if (imageSlider == null) {
				return;
			}

			// A failed download falls back to a bundled resource so the show keeps going.
			imageSlider.prepareNextSlideFromResource();
			imageSlider.mDownloading = false;
		}
	};

	public int[] mImageResources;
	public ImageHandler[] mImageHandlers;
	/**
	 * Both indices wrap to 0 after the last entry, so resources and URLs cycle endlessly.
	 */
	public int mNextImageResourceIndex;
	public int mNextImageUrlIndex;
	public boolean mDownloading = false;

	public void setImageResources(int[] resIds) {
		mImageResources = resIds;
	}

	/**
	 * Replaces all handlers and restarts at the first URL; urls must not be null.
	 */
	public void setImageUrls(String[] urls) {
		mImageHandlers = new ImageHandler[urls.length];
		for (int i = 0; i < urls.length; i++) {
			mImageHandlers[i] = new ImageHandler(this, urls[i]);
		}
		mNextImageUrlIndex = 0;
	}

	public ImageSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageSlider(Context context) {
		super(context);
		init();
	}

	private void init() {
		mNextImageResourceIndex = 0;
		mDownloading = false;
		setOnAnimationViewListener(new OnAnimationViewListener() {

			@Override
			public void onSizeChanged(int width, int height) {
				// Both slides are marked not ready so they get new bounds for the new size: the
				// top one at once, the next one when the top starts to fade.
				if (mTopSlide != null) {
					Slide slide = mTopSlide;
					Slide next = slide.next;
					if (next != null) {
						next.ready = false;
					}
					slide.ready = false;
					slide.layout(width, height);
				}
			}

			@Override
			public void onDrawFrame(long t, Canvas canvas) {
				if (mTopSlide != null) {
					// The next slide is drawn first so the fading top slide is painted over it and
					// lets it show through.
					Slide slide = mTopSlide.next;
					if (slide != null) {
						slide.draw(canvas);
					}
					mTopSlide.draw(canvas);
				}
			}

			@Override
			public void onPrepareNextFrame(long t, int fps, int width) {
				if (mTopSlide == null) {
					// Bootstrapping prefers a resource, so a slide appears without waiting for any
					// download.
					prepareNextSlide(true);
				}
				if (mTopSlide == null) {

					return;
				}
				// A new or resized slide is laid out instead of moved, so it has bounds before its
				// first step.
				if (!mTopSlide.ready) {
					mTopSlide.layout(getWidth(), getHeight());
				} else {
					mTopSlide.advance();
				}
				Slide nextSlide = mTopSlide.next;
				if (nextSlide == null) {
					// Once the top slide is fading and nothing has arrived, a resource is decoded
					// at once so the crossfade has something to reveal; before that, another image
					// is only requested.
					if (mTopSlide.frame >= 125) {
						prepareNextSlideFromResource();
						nextSlide = mTopSlide.next;
					} else {
						prepareNextSlide(false);
					}
				}


				if (nextSlide != null) {
					nextSlide.advance();
				}

				// After frame 150 the top slide is dropped; if there was no next slide, passing
				// true pulls a resource so mTopSlide is filled again.
				if (mTopSlide.frame > 150) {
					mTopSlide = nextSlide;
					prepareNextSlide(mTopSlide == null);
				}
			}
		});
	}

	private void prepareNextSlideFromResource() {
		if (mImageResources == null || mImageResources.length == 0) {
			return;
		}
		// Decodes synchronously on the calling thread.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), mImageResources[mNextImageResourceIndex]);
		if (++mNextImageResourceIndex >= mImageResources.length) {
			mNextImageResourceIndex = 0;
		}

		prepareNextSlide(bmp);
	}

	private void prepareNextSlide(boolean bootstrap) {
		// Order of sources: a resource when bootstrapping, otherwise a URL if no download is
		// pending, otherwise a resource.
		if (bootstrap && mImageResources != null && mImageResources.length > 0){
			prepareNextSlideFromResource();

			return;
		}

		if (!mDownloading && mImageHandlers != null && mImageHandlers.length > 0){
			mDownloading = true;

			ImageLoader.queueDecode(mImageHandlers[mNextImageUrlIndex].url, mImageHandlers[mNextImageUrlIndex], 1);

			if (++mNextImageUrlIndex >= mImageHandlers.length) {
				mNextImageUrlIndex = 0;
			}

			return;
		}

		if (mImageResources != null && mImageResources.length > 0){
			prepareNextSlideFromResource();

			return;
		}
	}

	/**
	 * The first slide becomes the top. If the top is already fading and has a next, that next may
	 * already be laid out, so the new bitmap is recycled and discarded. Otherwise it replaces any
	 * waiting next slide, whose bitmap is recycled.
	 */
	private void prepareNextSlide(Bitmap bmp) {
		Slide slide = new Slide(bmp);
		if (mTopSlide == null) {
			mTopSlide = slide;

			return;
		}

		if (mTopSlide.next != null && mTopSlide.frame >= 125) {
			bmp.recycle();

			return;
		}

		if (mTopSlide.next != null && mTopSlide.next.bitmap != null) {
			mTopSlide.next.bitmap.recycle();
			mTopSlide.next.bitmap = null;
		}
		mTopSlide.next = slide;

		return;
	}

	public Slide mTopSlide = null;

	/**
	 * One link in the slide chain. frame runs from 0 to 151, alpha fades from frame 125 to 150,
	 * and ready tells whether bounds are valid.
	 */
	public static class Slide {
		public Bitmap bitmap;
		public Paint paint;

		public Slide next;

		public Rect bounds;
		public float dx;
		public float dy;
		public int frame;
		public int alpha;

		public boolean ready;
		public int viewWidth, viewHeight;

		public Slide(Bitmap bmp) {
			bitmap = bmp;
			paint = new Paint();
			ready = false;
			frame = 0;
		}

		/**
		 * Scales the image up, keeping its aspect ratio, to at least 1.25× the view width and 1.1×
		 * the view height. It then picks a random drift on each axis: at least dpToPx(40), at most
		 * the excess size or dpToPx(100), whichever is smaller, with a random sign. The rectangle
		 * starts shifted half the drift one way and ends half the drift the other way, so its
		 * edges stay outside the view.
		 */
		public void layout(int w, int h) {
			frame = 0;
			alpha = 255;

			if (next != null) {
				next.ready = false;
			}

			if (bitmap == null) {
				return;
			}

			int iw = bitmap.getWidth();
			int ih = bitmap.getHeight();
			float ratio = ((float) iw)/((float) ih);

			float factor = 1.25f; // slide is drawn a bit bigger than the view
			if (iw < factor * w) {
				iw = (int) (factor * w);
				ih = (int) (((float) iw)/ratio);
			}

			if (ih < 1.1f * h) {
				ih = (int) (1.1f * h);
				iw = (int) (((float) ih)*ratio);
			}

			Random rand = new Random();
			float expected = rand.nextFloat() * (iw - w);
			float maxv = Math.min(iw - w, DeviceUtils.dpToPx(100.0F));
			float offsetX = Math.max(expected, DeviceUtils.dpToPx(40.0F));
			offsetX = Math.min(maxv, offsetX);
			if (rand.nextBoolean()) {
				offsetX = -offsetX;
			}
			// Spreads the drift over 150 frames, e.g. w=1000, iw=1250, offsetX=200: left starts at
			// (1000−1250−200)/2=−225, moves about 1.33 px per frame and ends near −25.
			dx = offsetX/150;
			expected = rand.nextFloat() * (ih - h);
			maxv = Math.min(ih - h, DeviceUtils.dpToPx(100.0F));
			float offsetY = Math.max(expected, DeviceUtils.dpToPx(40.0F));
			offsetY = Math.min(maxv, offsetY);
			if (rand.nextBoolean()) {
				offsetY = -offsetY;
			}
			dy = offsetY/150;
			int left = (int) (w - iw - offsetX)/2;
			int top = (int) (h - ih - offsetY)/2;
			bounds = new Rect(left, top, left + iw, top + ih);
			viewWidth = w;
			viewHeight = h;
			ready = true;
		}

		/**
		 * Frames 125 to 150 fade alpha as 255·(150−frame)/25, e.g. 125→255, 138→122, 150→0. Past
		 * 150 the bitmap is released.
		 */
		public void advance() {
			if (!ready) {
				return;
			}

			if (frame > 150) {
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				alpha = 0;
			} else {
				if (frame >= 125) {
					if (next != null && !next.ready) {
						// The next slide is laid out just as the fade begins, so its drift starts
						// from frame 0 when it becomes visible.
						next.layout(viewWidth, viewHeight);
					}
					alpha = (255 * (150 - frame))/25;
					if (alpha < 0) {
						alpha = 0;
					}
				}

				if (alpha > 0) {
					// Each step is the difference of rounded cumulative positions, so the integer
					// steps add up to round(dx·frame) and rounding error does not pile up.
					int stepX = Math.round(dx * (frame + 1)) - Math.round(dx * frame);
					int stepY = Math.round(dy * (frame + 1)) - Math.round(dy * frame);
					bounds.offset(stepX, stepY);
				}
				if (frame <= 150) {
					++frame;
				}
			}

		}

		public void draw(Canvas canvas) {
			if (!ready || alpha == 0) {
				return;
			}

			if (bitmap != null) {
				paint.setAlpha(alpha);
				canvas.drawBitmap(bitmap, null, bounds, paint);
			} else {
				// With no bitmap, a flat colour is filled, with alpha shifted into the top byte of
				// the ARGB value.
				canvas.drawColor((alpha << 24) | 0x36373b);
			}
		}
	}
}
