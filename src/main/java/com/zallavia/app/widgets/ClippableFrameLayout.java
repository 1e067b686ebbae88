/*
 * Clips its children to a circle or rounded rectangle from a StyledProperty. With clipping on,
 * dispatchDraw renders the children into an offscreen bitmap, erases everything outside the shape
 * with an even-odd path painted in CLEAR mode, then copies the bitmap to the real canvas.
 * prepareOffscreen builds that shared bitmap, canvas, paints and path, and clearOffscreen drops
 * them so the next draw or size change rebuilds them.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zallavia.app.widgets.styled.StyledProperty;

public class ClippableFrameLayout extends FrameLayout implements StyledProperty.StyleAppliable {
	public boolean mClipContent;
	public StyledProperty mStyle;
	public Path mMaskPath = null;
	public Paint mMaskPaint = null;
	public Bitmap mOffscreenBitmap = null;
	public Canvas mOffscreenCanvas = null;
	public Paint mOffscreenPaint = null;

	public ClippableFrameLayout(Context context) {
		super(context);
		onInit(context, null);
	}

	public ClippableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInit(context, attrs);
	}

	private void clearOffscreen() {
		if (mOffscreenBitmap != null) {
			mOffscreenBitmap.recycle();
			mOffscreenBitmap = null;
		}
		mOffscreenCanvas = null; 
		mOffscreenPaint = null; 
		mMaskPaint = null; 
		mMaskPath = null; 
	}

	private void onInit(Context context, AttributeSet attrs) {
		mClipContent = false;

		// Only inflated views read a style here; the code-only constructor leaves mStyle null, so
		// nothing clips until setStyle is called.
		if (attrs != null) {
			StyledProperty style = new StyledProperty(context, attrs, -1, -1);

			style.applyStyle(this);
		}
	}

	private void prepareOffscreen() {
		clearOffscreen();

		int vw = getWidth();
		int vh = getHeight();
		// Before the first layout the size is 0 and no bitmap can be made; the state stays cleared
		// so a later draw retries.
		if (vw == 0 || vh == 0) {
			return;
		}

		if (!mClipContent || mStyle == null) {
			return;
		}

		float radius;
		if (mStyle.border.shapeStyle == 1) {
			// The radius is the integer half of the shorter side, so a 200x100 view gets radius 50
			// centred at (100, 50).
			radius = (Math.min(vw, vh) / 2);
			mMaskPath = new Path();
			mMaskPath.addRect(0, 0, vw, vh, Path.Direction.CCW);
			mMaskPath.addCircle(vw / 2, vh / 2, radius, Path.Direction.CCW);
			mMaskPath.close();
			// With EVEN_ODD the area inside both the rectangle and the shape is left unfilled, so
			// the path covers only the corners outside the shape.
			mMaskPath.setFillType(Path.FillType.EVEN_ODD);
		} else if (!mStyle.border.isCornerUndefined()) {
			if (!isInEditMode()) {
				Rect rect = new Rect(0, 0, vw, vh);
				RectF rectf = new RectF(rect);
				mMaskPath = new Path();
				mMaskPath.addRect(0, 0, vw, vh, Path.Direction.CCW);
				mMaskPath.addRoundRect(rectf,
						new float[]{
								mStyle.border.cornerRadiusTopLeft,
								mStyle.border.cornerRadiusTopLeft,
								mStyle.border.cornerRadiusTopRight,
								mStyle.border.cornerRadiusTopRight,
								mStyle.border.cornerRadiusBottomRight,
								mStyle.border.cornerRadiusBottomRight,
								mStyle.border.cornerRadiusBottomLeft,
								mStyle.border.cornerRadiusBottomLeft
						},
						Path.Direction.CCW);
				mMaskPath.close();
				mMaskPath.setFillType(Path.FillType.EVEN_ODD);
			}
		} else {
			mMaskPath = null;
		}

		if (mMaskPath != null) {
			try {
				mOffscreenBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				mOffscreenCanvas = new Canvas(mOffscreenBitmap);
				mOffscreenPaint = new Paint();
				mMaskPaint = new Paint();
				mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				mMaskPaint.setAntiAlias(true);
			} catch (OutOfMemoryError e) {
				clearOffscreen();
			}
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {

		if (mClipContent && (mOffscreenCanvas == null || mMaskPath == null)) {
			prepareOffscreen();
		}

		if (canvas != mOffscreenCanvas && mOffscreenCanvas != null && mClipContent) {

			if (mMaskPath == null) {
				prepareOffscreen();
			}

			mOffscreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			super.dispatchDraw(mOffscreenCanvas);
			// The mask goes after the children; if it were drawn first, the children would paint
			// over the cleared corners.
			mOffscreenCanvas.drawPath(mMaskPath, mMaskPaint);
			canvas.drawBitmap(mOffscreenBitmap, 0, 0, mOffscreenPaint);
		} else {
			super.dispatchDraw(canvas);
		}

	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!mClipContent) {
			clearOffscreen();
		} else if (mMaskPath == null || w != oldw || h != oldh){
			prepareOffscreen();
		}
	}

	@Override
	public void setStyle(StyledProperty property) {
		mStyle = property;
		if (mStyle.border.shapeStyle == 1 ||
				!property.border.isCornerUndefined()) {
			mClipContent = true;
		}
		// The style's drawable is the foreground, so it draws above the clipped children.
		setForeground(property.getDrawable());
		// Dropping the state makes the next draw rebuild the mask from the new radii.
		clearOffscreen();
		invalidate();
	}
}
