/*
 * LinearLayout that rounds its corners by drawing its children and then stamping a one-corner
 * alpha mask over each corner of the padded area. The radius and an optional border drawable come
 * from the Shape attributes, and the border's padding becomes the layout's padding and insets the
 * background. The background is held in mBackgroundDrawable and painted by dispatchDraw between
 * border and children. The mask exists only from attach or setUseBorder(true) until detach or
 * setUseBorder(false).
 */
package com.zallavia.app.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zallavia.app.R;

public class RoundedCornerLinearLayout extends LinearLayout
{
	public int mCornerRadius;
	public Paint mPaint;
	/**
	 * Mask of one corner, mCornerRadius pixels square, opaque inside the quarter circle and
	 * transparent outside it.
	 */
	public Bitmap mBitmap = null;
	public Matrix mMatrix = new Matrix();
	
	public Drawable mBackgroundDrawable;
	public Drawable mBorderDrawable;
	
	public boolean mUseBorder = true;
	
	public RoundedCornerLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		int cornerRadius = -1;
		Drawable borderDrawable = null;
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Shape);
		if ( a != null )
		{
			cornerRadius = a.getDimensionPixelSize(R.styleable.Shape_cornerRadius, -1);
			borderDrawable = a.getDrawable(R.styleable.Shape_borderDrawable);
			a.recycle();
		}
		
		// A missing or negative attribute means the 2dp default: at density 3, 2*3+0.5 = 6.5
		// truncates to 6 px, the +0.5 rounding to nearest.
		if ( cornerRadius < 0 )
		{
	        // Set default cornerRadius to dp 2
	        float density = context.getResources().getDisplayMetrics().density;
	        cornerRadius = (int)((2 * density) + 0.5);
		}

		onInit(context, cornerRadius, borderDrawable);
	}
	
	public RoundedCornerLinearLayout(Context context)
	{
		super(context);
		
		// Set default cornerRadius to dp 2
        float density = context.getResources().getDisplayMetrics().density;
        int cornerRadius = (int)((2 * density) + 0.5);

		onInit(context, cornerRadius, null);
	}

	public void onInit(Context context, int cornerRadius, Drawable borderDrawable)
	{
		mCornerRadius = cornerRadius;
		
		setBorderDrawable(borderDrawable);
		
		// set paint object
        mPaint = new Paint();
        // DST_IN keeps existing pixels only where the mask is opaque, so each stamp erases the
        // area outside its arc and leaves the rest of the view untouched.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}
	
	@Override
	public void dispatchDraw(Canvas canvas)
	{
		// Without a mask only the children are drawn, and border and held background are skipped
		// as well.
		if ( mBitmap == null )
		{
			super.dispatchDraw(canvas);
			return;
		}
		
		// set canvas for drawing
        canvas.save();
        
        // draw border if exists
        if ( mBorderDrawable != null )
        {
        	mBorderDrawable.draw(canvas);
        }
        
        // draw background if exists
        if ( mBackgroundDrawable != null )
        {
        	mBackgroundDrawable.draw(canvas);
        }
		
        // draw child
		super.dispatchDraw(canvas);
		
		//top left, top right, bottom right, bottom left
		mMatrix.reset();
		// Each stamp maps the r-by-r mask onto a corner: preRotate turns it about its own origin
		// and postTranslate moves the anchor. With width 100, no padding and radius 6, the second
		// stamp (rotation 90, anchor x 100) covers x 94 to 100, y 0 to 6, the top-right corner.
		mMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		
		mMatrix.preRotate(90);
		mMatrix.postTranslate(getWidth() - getPaddingLeft() - getPaddingRight(), 0);
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		
		mMatrix.preRotate(90);
		mMatrix.postTranslate(0, getHeight() - getPaddingTop() - getPaddingBottom());
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		
		mMatrix.preRotate(90);
		mMatrix.postTranslate(-getWidth() + getPaddingLeft() + getPaddingRight(), 0);
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		
		// finish up canvas draw
        canvas.restore();
	}
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		// createBitmap rejects a size of 0, so mCornerRadius must be positive here. The round rect
		// is twice the bitmap size, so only its top-left quarter, one rounded corner, lands in the
		// bitmap.
		if ( mUseBorder && mBitmap == null )
		{
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			
			// create bitmap
			mBitmap = Bitmap.createBitmap(mCornerRadius, mCornerRadius, Bitmap.Config.ARGB_8888);
	        mBitmap.eraseColor(Color.TRANSPARENT);
	 
	        // set canvas for painting
	        Canvas canvas = new Canvas(mBitmap);
	        
	        // draw the rounded corner mask
	        canvas.drawRoundRect(new RectF(0, 0, mCornerRadius * 2, mCornerRadius * 2), mCornerRadius, mCornerRadius, paint);
		}
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		// Recycling frees the pixels now, and nulling lets the next attach build a fresh mask.
		if ( mBitmap != null )
		{
			try
			{
				mBitmap.recycle();
			}
			catch (Throwable t) {}
			mBitmap = null;
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		if ( mBorderDrawable != null )
		{
			mBorderDrawable.setBounds(0, 0, w, h);
			if ( mBackgroundDrawable != null )
			{
				Rect paddingRect = new Rect();
				
				// Border padding insets the background so it sits inside the border: padding 4 on
				// each side at size 100x50 gives the background 4,4 to 96,46.
				if ( mBorderDrawable.getPadding(paddingRect) )
				{
					mBackgroundDrawable.setBounds(paddingRect.left, paddingRect.top, w - paddingRect.right, h - paddingRect.bottom);
				}
				else
				{
					mBackgroundDrawable.setBounds(0, 0, w, h);
				}
			}
		}
		else
		{
			if ( mBackgroundDrawable != null )
			{
				mBackgroundDrawable.setBounds(0, 0, w, h);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable background)
	{
		if ( Build.VERSION.SDK_INT < 16 )
		{
			// Below SDK 16 the drawable is kept for dispatchDraw and the platform gets none, so it
			// is not painted twice. The call with the current size gives it bounds at once.
			mBackgroundDrawable = background;
			super.setBackgroundDrawable(null);
			onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		}
		else
		{
			super.setBackgroundDrawable(background);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void setBackground(Drawable background)
	{
		// The drawable is kept for dispatchDraw and, from SDK 16, taken from the platform. The
		// size call sets its bounds now rather than at the next size change.
		mBackgroundDrawable = background;
		
		if ( Build.VERSION.SDK_INT >= 16 )
		{
			super.setBackground(null);
		}
		
		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
	}
	
	public void setBorderDrawable(Drawable d)
	{
		mBorderDrawable = d;
		
		if ( d != null )
		{
			Rect paddingRect = new Rect();
			
			if ( mBorderDrawable.getPadding(paddingRect) )
			{
				// Padding from the border keeps children and corner masks inside it, while a
				// border without padding leaves the current padding unchanged.
				setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
			}
		}
		
		invalidate();
	}
	
	public void setBorderDrawableResource(int id)
	{
		setBorderDrawable(this.getResources().getDrawable(id));
	}
	
	public void setCornerRadius(int value)
	{
		// An existing mask keeps the radius it was built with, so only a new mask, after detach
		// and attach or setUseBorder(false) then true, uses this value.
		mCornerRadius = value;
		invalidate();
	}
	
	public void setUseBorder(boolean b)
	{
		mUseBorder = b;
		
		// Turning the border on builds the mask at once, as attach does. Turning it off drops the
		// mask and hands the held background back to the platform to paint.
		if ( b )
		{
			if ( mBitmap == null )
			{
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(Color.WHITE);
				
				// create bitmap
				mBitmap = Bitmap.createBitmap(mCornerRadius, mCornerRadius, Bitmap.Config.ARGB_8888);
		        mBitmap.eraseColor(Color.TRANSPARENT);
		 
		        // set canvas for painting
		        Canvas canvas = new Canvas(mBitmap);
		        
		        // draw the rounded corner mask
		        canvas.drawRoundRect(new RectF(0, 0, mCornerRadius * 2, mCornerRadius * 2), mCornerRadius, mCornerRadius, paint);
			}
		}
		else
		{
			if ( mBitmap != null )
			{
				try
				{
					mBitmap.recycle();
				}
				catch (Throwable t) {}
				mBitmap = null;
			}
			
			if ( Build.VERSION.SDK_INT >= 16 )
			{
				super.setBackground(mBackgroundDrawable);
			}
			else
			{
				super.setBackgroundDrawable(mBackgroundDrawable);
			}
		}
		
		invalidate();
	}
}
