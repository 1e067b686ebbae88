/*
 * A ViewGroup that draws one bitmap through a matrix and lets the user pinch-zoom, double-tap
 * zoom, pan and fling it, with a centered progress spinner as its only child view. The drawn
 * matrix is the base matrix, which fits the image inside the view without enlarging it and centers
 * it, followed by the supplementary matrix that holds user zoom and pan. setImageMatrix copies
 * that product into mMatrix, which onDraw uses. Touches go to the ScaleGestureDetector first, and
 * to the GestureDetector only while no pinch is in progress. zoomTo clamps each zoom between
 * mMinZoom and mMaxZoom, recenters and notifies the zoom listener; animated zooms and flings
 * repost a runnable every frame until their duration has passed.
 */
package com.zallavia.app.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

@SuppressLint("NewApi")
public class ZoomableImageView extends ViewGroup
{
	public interface OnZoomChangedListener
	{
		void onZoomChanged(float zoom);
	}

	public interface OnImageTouchedListener
	{
		void onImageTouched();
	}

	public class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// Double tap toggles between zoom levels: above the default it animates back to the
			// default over 200 ms, otherwise it zooms to three times the default around the tap
			// point (default 1 gives 3).
			if (getScale() > zoomDefault())
			{
				zoomTo(zoomDefault(), e.getX(), e.getY(), 200);
			}
			else
			{
				zoomTo(zoomDefault() * 3.0f, e.getX(), e.getY(), 200);
			}

			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			if ((e1 != null && e1.getPointerCount() > 1) || (e2 != null && e2.getPointerCount() > 1) || mScaleDetector.isInProgress())
			{
				return false;
			}

			try
			{
				float diffX = e2.getX() - e1.getX();
				float diffY = e2.getY() - e1.getY();

				// Only flings faster than 800 px/s on either axis pan, and by half the drag
				// distance, eased over 300 ms. Example: a 400 px drag to the right pans 200 px.
				if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800)
				{
					scrollBy(diffX / 2, diffY / 2, 300);
					invalidate();
				}
			}
			catch (NullPointerException nullPointerException)
			{
			}

			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			if ((e1 != null && e1.getPointerCount() > 1) || (e2 != null && e2.getPointerCount() > 1) || (mScaleDetector != null && mScaleDetector.isInProgress()))
			{
				return false;
			}

			// Panning happens only when zoomed beyond the default. The distances are negated
			// because onScroll reports the reverse of the finger's motion, a running fling is
			// cancelled first so the two moves don't add up, and center then pulls any exposed
			// edge back.
			if (getScale() > zoomDefault())
			{
				removeCallbacks(mFling);
				postTranslate(-distanceX, -distanceY);
				center(true, true, false);
			}

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			// When a listener is set it receives the tap and the method returns false; otherwise
			// the default handling is used.
			if (mImageTouchedListener != null)
			{
				mImageTouchedListener.onImageTouched();
			}
			else
			{
				return super.onSingleTapConfirmed(e);
			}
			return false;
		}
	}

	public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			if (detector != null && detector.isInProgress())
			{
				try
				{
					float factor = detector.getScaleFactor();
					// When shrinking (factor at or below 1), the factor compounds onto the
					// unclamped running scale, so a pinch pushed past the minimum has to be undone
					// before the image grows again; when growing, it compounds onto the scale
					// actually shown.
					float currentScale = factor <= 1.0f ? mVitualZoomScale : getScale();
					float newScale = currentScale * factor;
					mVitualZoomScale = newScale;

					zoomTo(newScale, detector.getFocusX(), detector.getFocusY());

					invalidate();

					return true;
				}
				catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				}
			}

			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			// Each pinch starts its running scale from the current real scale.
			mVitualZoomScale = getScale();

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
		}
	}

	public static final int sAnimationDelay = 500;
	public static final int sPaintDelay = 250;

	/**
	 * Step factor used by zoomIn() and zoomOut() without arguments.
	 */
	public static final float sScaleRate = 1.25F;
	public static final float sPanRate = 7;

	public OnZoomChangedListener zoomListener;
	public ProgressSpinner mSpinner;

	public Bitmap mBitmap;
	/**
	 * mBaseMatrix fits the image, mSuppMatrix holds user zoom and pan, mDisplayMatrix is scratch
	 * space for their product, and mMatrix is the one drawn.
	 */
	public Matrix mBaseMatrix = new Matrix();
	public Matrix mSuppMatrix = new Matrix();
	public Matrix mDisplayMatrix = new Matrix();
	public Matrix mMatrix = new Matrix();
	/**
	 * Scratch buffer that getValue fills on every call.
	 */
	public float[] mMatrixValues = new float[9];
	public Paint mPaint;
	public float mMinZoom;
	public float mMaxZoom;

	/**
	 * Unclamped scale accumulated during a pinch gesture.
	 */
	public float mVitualZoomScale;
	public OnImageTouchedListener mImageTouchedListener;

	/**
	 * View size recorded in onLayout, -1 until then; maxZoom and zoomDefault divide by these
	 * values.
	 */
	public int mThisWidth = -1;

	public int mThisHeight = -1;
	public GestureDetector mGestureDetector;

	public ScaleGestureDetector mScaleDetector;

	/**
	 * One-shot action that the next onLayout runs and clears.
	 */
	public Runnable mOnLayoutRunnable = null;

	public Runnable mRefresh = null;

	/**
	 * The last fling posted by scrollBy, kept so onScroll can cancel it.
	 */
	public Runnable mFling = null;

	public double mLastDraw = 0;

	public ZoomableImageView(Context context)
	{
		super(context);
		init(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		mPaint = new Paint();
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);
		mPaint.setAntiAlias(true);

		mRefresh = new Runnable()
		{
			@Override
			public void run()
			{
				postInvalidate();
			}
		};

		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		mGestureDetector = new GestureDetector(context, new GestureListener());

		setLayerType(LAYER_TYPE_NONE, null);
		// A ViewGroup skips onDraw unless this flag is cleared, and the bitmap is drawn there.
		setWillNotDraw(false);
		initSpinner(context);
		setWillNotCacheDrawing(false);
		setDrawingCacheEnabled(false);
	}

	private void initSpinner(Context context)
	{
		// The spinner is the only child and stays hidden until setSpinnerVisible(true).
		removeAllViews();
		mSpinner = new ProgressSpinner(context, 2);
		addView(mSpinner);
		mSpinner.setVisibility(View.GONE);
	}

	private void setBaseMatrix(Bitmap bitmap, Matrix matrix)
	{
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		matrix.reset();

		// The fit scale is capped at 1, so small images are never enlarged. Example: view
		// 1000x500, bitmap 2000x800 gives min(0.5, 0.625) = 0.5, drawn at 1000x400 and offset (0,
		// 50).
		float widthScale = Math.min(viewWidth / (float) bitmap.getWidth(), 1.0f);
		float heightScale = Math.min(viewHeight / (float) bitmap.getHeight(), 1.0f);
		float scale = Math.min(widthScale, heightScale);
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - (float) bitmap.getWidth() * scale) / 2.0f, (viewHeight - (float) bitmap.getHeight() * scale) / 2.0f);
	}

	public static void translatePoint(Matrix matrix, float[] xy)
	{
		matrix.mapPoints(xy);
	}

	public void center(boolean vertical, boolean horizontal, boolean animate)
	{
		TranslateAnimation animation;

		if (mBitmap == null)
		{
			return;
		}

		// The bitmap's corners are mapped through the display matrix to find where it lies on
		// screen.
		Matrix m = getImageViewMatrix();
		float deltaX = 0.0f;
		float deltaY = 0.0f;

		float[] rectf_lefttop = new float[]
		{ 0, 0 };
		float[] rectf_rightbottom = new float[]
		{ mBitmap.getWidth(), mBitmap.getHeight() };

		translatePoint(m, rectf_lefttop);
		translatePoint(m, rectf_rightbottom);

		float height = rectf_rightbottom[1] - rectf_lefttop[1];
		float width = rectf_rightbottom[0] - rectf_lefttop[0];

		if (vertical)
		{

			float bitmapHeight = getHeight();

			// On each axis, an image smaller than the view is centered; otherwise any gap at the
			// leading or trailing edge is closed. Example: a height of 300 in a 500 view with its
			// top at 40 gives deltaY = 100 - 40 = 60.
			if (height < bitmapHeight)
			{
				deltaY = (bitmapHeight - height) / 2.0f - rectf_lefttop[1];
			}

			else if (rectf_lefttop[1] > 0.0f)
			{
				deltaY = -rectf_lefttop[1];
			}

			else if (rectf_rightbottom[1] < bitmapHeight)
			{
				deltaY = getHeight() - rectf_rightbottom[1];
			}

		}

		if (horizontal)
		{
			float bitmapWidth = getWidth();
			if (width < bitmapWidth)
			{
				deltaX = (bitmapWidth - width) / 2.0f - rectf_lefttop[0];
			}
			else if (rectf_lefttop[0] > 0.0f)
			{
				deltaX = -rectf_lefttop[0];
			}
			else if (rectf_rightbottom[0] < bitmapWidth)
			{
				deltaX = bitmapWidth - rectf_rightbottom[0];
			}
		}

		postTranslate(deltaX, deltaY);

		if (animate)
		{
			// The animation starts at the old position (the negated delta) and slides to the new
			// one.
			animation = new TranslateAnimation(-deltaX, 0, -deltaY, 0);
			animation.setStartTime(SystemClock.elapsedRealtime());
			animation.setDuration(250);
			this.setAnimation(animation);
		}
		setImageMatrix(getImageViewMatrix());
	}

	public Bitmap getImageBitmap()
	{
		return mBitmap;
	}

	public Matrix getImageViewMatrix()
	{
		// Returns the shared mDisplayMatrix, which is overwritten on the next call, so callers
		// should copy it if they keep it.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale(Matrix matrix)
	{
		if (mBitmap != null)
		{
			// Value 0 is the x scale (Matrix.MSCALE_X), which stands for the zoom while scaling
			// stays uniform.
			return getValue(matrix, 0);
		}
		else
		{
			return 1f;
		}
	}

	public float getValue(Matrix matrix, int whichValue)
	{
		matrix.getValues(mMatrixValues);
		return mMatrixValues[whichValue];
	}

	public boolean isSpinnerVisible()
	{
		return mSpinner.getVisibility() == View.VISIBLE;
	}

	public float maxZoom()
	{
		if (mBitmap == null)
		{
			return 1F;
		}

		// Example: a 4000x3000 bitmap in a 1000x1000 view gives max(4, 3) * 16 = 64.
		float fw = (float) mBitmap.getWidth() / (float) mThisWidth;
		float fh = (float) mBitmap.getHeight() / (float) mThisHeight;
		float max = Math.max(fw, fh) * 16;
		return max;
	}

	public float minZoom()
	{
		return zoomDefault();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		if (mBitmap != null && !mBitmap.isRecycled())
		{
			canvas.drawBitmap(mBitmap, mMatrix, null);
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// The size is stored first because the deferred runnable and the zoom math below read it.
		mThisWidth = right - left;
		mThisHeight = bottom - top;
		Runnable r = mOnLayoutRunnable;
		if (r != null)
		{
			mOnLayoutRunnable = null;
			r.run();
		}
		if (mBitmap != null)
		{
			setBaseMatrix(mBitmap, mBaseMatrix);
			setImageMatrix(getImageViewMatrix());
		}

		// When the bounds change, zoom is reset to the default and the image is recentered.
		if (changed)
		{
			mMinZoom = minZoom();
			zoomTo(zoomDefault());
			center(true, true, false);
		}
		int spinnerWidth = mSpinner.getMeasuredWidth();
		int spinnerHeight = mSpinner.getMeasuredHeight();

		int l = (mThisWidth - spinnerWidth) / 2;
		int t = (mThisHeight - spinnerHeight) / 2;

		mSpinner.layout(l, t, l + spinnerWidth, t + spinnerHeight);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The spinner is measured as a fixed square taken from a dimension resource.
		int size = getResources().getDimensionPixelSize(2131165289);
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);

		mSpinner.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mBitmap != null)
		{
			mScaleDetector.onTouchEvent(event);

			if (!mScaleDetector.isInProgress())
			{
				mGestureDetector.onTouchEvent(event);
			}
		}
		// Touches are consumed even without a bitmap, so the view keeps receiving the rest of each
		// gesture.
		return true;
	}

	/**
	 * Hands the bitmap to the caller without recycling it and clears the view; if the bitmap is
	 * already recycled it returns null and leaves mBitmap set.
	 */
	public Bitmap popImageBitmap()
	{
		Bitmap result = mBitmap;

		if (result == null)
		{
			return result;
		}
		else if (result.isRecycled())
		{
			return null;
		}

		result = mBitmap;
		mBaseMatrix.reset();
		mBitmap = null;
		invalidate();
		return result;
	}

	public void postTranslate(float deltaX, float deltaY)
	{
		mSuppMatrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * Unlike popImageBitmap, this recycles the bitmap it drops.
	 */
	public void reset()
	{
		clearAnimation();
		if (mBitmap != null)
		{
			if (!mBitmap.isRecycled())
			{
				mBitmap.recycle();
			}
			mBitmap = null;
		}
		destroyDrawingCache();
		setLayerType(LAYER_TYPE_NONE, null);
		invalidate();
	}

	public void scrollBy(final float distanceX, final float distanceY, final float duration)
	{
		// Each frame applies only the difference between the current eased offset and the one
		// already applied, so the total pan equals the requested distance.
		final float dx = distanceX;
		final float dy = distanceY;
		final long startTime = System.currentTimeMillis();

		post(mFling = new Runnable()
		{
			float lastTranslateX = 0;
			float lastTranslateY = 0;

			@Override
			public void run()
			{
				long now = System.currentTimeMillis();
				float currentMs = Math.min(duration, now - startTime);
				// easeOut is a cubic ease. Example: with duration 300, at 150 ms it gives (-0.5)^3
				// + 1 = 0.875 of dx, and at 300 ms the full dx.
				float x = easeOut(currentMs, 0, dx, duration);
				float y = easeOut(currentMs, 0, dy, duration);

				postTranslate(x - lastTranslateX, y - lastTranslateY);

				center(true, true, false);

				lastTranslateX = x;
				lastTranslateY = y;

				if (currentMs < duration)
				{
					post(this);
				}
			}
		});
	}

	public void setImageBitmap(Bitmap bitmap)
	{
		setImageBitmap(bitmap, false);
	}

	public void setImageMatrix(Matrix matrix)
	{
		// An identity matrix is normalized to null; mMatrix.set(null) resets mMatrix to identity,
		// and the view is invalidated only when the matrix actually changes.
		if (matrix != null && matrix.isIdentity())
		{
			matrix = null;
		}

		if (matrix == null && !mMatrix.isIdentity() || matrix != null && !mMatrix.equals(matrix))
		{
			mMatrix.set(matrix);
			invalidate();
		}
	}

	public void setOnImageTouchedListener(OnImageTouchedListener listener)
	{
		mImageTouchedListener = listener;
	}

	public void setOnZoomChangedListener(OnZoomChangedListener listener)
	{
		zoomListener = listener;
	}

	public void setSpinnerVisible(boolean visible)
	{
		mSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public float zoomDefault()
	{
		if (mBitmap == null)
		{
			return 1F;
		}

		// Ratio of the view to the bitmap, raised to at least 1. Example: view 1000x500 and bitmap
		// 2000x800 give 0.5, which becomes 1, so an unzoomed supplementary matrix equals the
		// default.
		float minZoom = Math.min((float) mThisWidth / (float) mBitmap.getWidth(), (float) mThisHeight / (float) mBitmap.getHeight());

		minZoom = Math.max(minZoom, 1f);

		return minZoom;
	}

	public void zoomIn()
	{
		zoomIn(sScaleRate);
	}

	public void zoomIn(float rate)
	{
		// Stops once the scale reaches the maximum, then scales around the view center without
		// clamping or recentering.
		if (getScale() >= mMaxZoom)
		{
			return;
		}
		if (mBitmap == null)
		{
			return;
		}
		else
		{
			float width = getWidth();
			float height = getHeight();
			mSuppMatrix.postScale(rate, rate, width / 2f, height / 2f);
			setImageMatrix(getImageViewMatrix());
			return;
		}
	}

	public void zoomOut()
	{
		zoomOut(sScaleRate);
	}

	public void zoomOut(float rate)
	{
		if (mBitmap == null)
		{
			return;
		}
		float width = getWidth();
		float height = getHeight();

		Matrix newMatrix = new Matrix(mSuppMatrix);
		newMatrix.postScale(1.f / rate, 1.0f / rate, width / 2f, height / 2f);

		// The zoom-out is tried on a copy first; if the scale would fall below 1, the
		// supplementary matrix is reset to scale 1, which also drops any pan.
		float newScale = getScale(newMatrix);
		if (newScale < 1f)
		{
			mSuppMatrix.setScale(1.f, 1.f, width / 2f, height / 2f);
		}
		else
		{
			mSuppMatrix.postScale(1.f / rate, 1.f / rate, width / 2f, height / 2f);
		}
		setImageMatrix(getImageViewMatrix());
		center(true, true, false);
	}

	public float getScale()
	{
		return getScale(mSuppMatrix);
	}

	public void zoomTo(float scale)
	{
		zoomTo(scale, (float) getWidth() / 2F, (float) getHeight() / 2F);
	}

	public void zoomTo(float scale, float centerX, float centerY)
	{
		// Max is applied before min, so mMinZoom wins if the two cross.
		scale = Math.min(scale, mMaxZoom);
		scale = Math.max(scale, mMinZoom);

		float oldScale = getScale();
		// The ratio is applied on top of the current zoom. Example: from 2 to 3 it post-scales by
		// 1.5 around the focal point. The listener is given the new scale relative to the default
		// zoom.
		float deltaScale = scale / oldScale;
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center(true, true, false);

		if (zoomListener != null)
		{
			float zoomDefault = zoomDefault();
			if (scale > 0 && scale != oldScale && zoomDefault != 0)
			{
				zoomListener.onZoomChanged(scale / zoomDefault);
			}
		}
	}

	public void zoomTo(final float scale, final float durationMs)
	{
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
	}

	public void zoomTo(final float scale, final float focalX, final float focalY, final float durationMs)
	{
		// Linear interpolation in which each frame goes through the clamping zoomTo. Example: 1 to
		// 3 over 200 ms is 0.01 per ms, reaching 2 at 100 ms.
		final float incrementPerMs = (scale - getScale()) / durationMs;
		final float originalScale = getScale();
		final long startTime = System.currentTimeMillis();

		post(new Runnable()
		{
			@Override
			public void run()
			{
				long now = System.currentTimeMillis();
				float currentMs = Math.min(durationMs, now - startTime);
				float target = originalScale + (incrementPerMs * currentMs);
				zoomTo(target, focalX, focalY);

				if (currentMs < durationMs)
				{
					post(this);
				}
			}
		});
	}

	private float easeOut(float time, float start, float end, float duration)
	{
		time = time / duration - 1;
		return end * (time * time * time + 1) + start;
	}

	public void setImageBitmap(final Bitmap bitmap, boolean animate)
	{
		// Before the first layout the call is stored and replayed from onLayout; only the latest
		// request is kept, and the replay runs without the fade.
		if (getWidth() <= 0)
		{
			mOnLayoutRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					setImageBitmap(bitmap);
				}
			};
			return;
		}

		// The previous bitmap is recycled unless it is the same object being set again.
		if (mBitmap != null && !mBitmap.isRecycled() && mBitmap != bitmap)
		{
			mBitmap.recycle();
			mBitmap = null;
		}

		if (bitmap != null)
		{
			// A hardware layer is used while a bitmap is shown and dropped when it is cleared.
			setLayerType(LAYER_TYPE_HARDWARE, null);
			setBaseMatrix(bitmap, mBaseMatrix);
			mBitmap = bitmap;
		}
		else
		{
			setLayerType(LAYER_TYPE_NONE, null);
			mBaseMatrix.reset();
			mBitmap = null;
		}

		// User zoom and pan are reset, and the zoom bounds are recomputed for the new bitmap
		// before the zoom is set to the default.
		mSuppMatrix.reset();
		setImageMatrix(getImageViewMatrix());
		mMaxZoom = maxZoom();
		mMinZoom = minZoom();

		zoomTo(zoomDefault());

		// The fade runs only when requested, while the view is visible and no other animation is
		// attached.
		if (animate && getAnimation() == null && getVisibility() == View.VISIBLE)
		{
			AlphaAnimation fade = new AlphaAnimation(0.3f, 1f);
			fade.setDuration(250);
			fade.setInterpolator(new LinearInterpolator());
			fade.setRepeatCount(0);
			fade.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationEnd(Animation animation)
				{
					invalidate();
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationStart(Animation animation)
				{
				}

			});

			this.startAnimation(fade);
		}
	}
}
