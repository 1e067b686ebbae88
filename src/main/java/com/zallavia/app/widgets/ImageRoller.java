/*
 * Draws remote images as horizontal rows that scroll without end, even rows leftward and odd rows
 * rightward, each row cycling through its own slice of the image list. setImages supplies the
 * URLs, and onDraw queues each image's decode through ImageLoader the first time it reaches a
 * visible slot; ImageCallback stores the result back into the shared arrays. startAnimation runs a
 * Handler loop that turns elapsed time into pixel steps, shifts every row's offset, fades newly
 * loaded images in and invalidates the view. Nothing is drawn while mBitmaps is null.
 */
package com.zallavia.app.widgets;

import app.api.request.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.View;

import java.util.ArrayList;

public class ImageRoller extends View {
	public final String TAG = "ImageRoller";

	public ArrayList<String> mImageUrls = null;
	public ArrayList<Double> mImageRatios = null;
	public Bitmap [] 	mBitmaps;
	/**
	 * Row boundaries into the image list: row j owns indexes from mRows[j] up to but not including
	 * mRows[j+1].
	 */
	public int []	mRows;
	/**
	 * Per row, how many images have scrolled fully off screen, kept below the row size so it
	 * selects the first image to draw.
	 */
	public int []	mFirst;
	/**
	 * Per row, pixel offset of the first drawn image; advance lowers it and onDraw raises it by an
	 * image's width plus HGAP when that image leaves the screen.
	 */
	public int []	mPos;
	public int		mRowPort;
	public int		mRowLand;
	public int		VGAP = 20;
	public int		HGAP = 20;
    /**
     * Milliseconds per one-pixel step, divided by density in the constructor: at density 3 it
     * becomes 33.
     */
    public long 	animationInternal = 100;
    public Context mContext;
    /**
     * Fade counter per image; drawing uses alpha 128 minus this value, so an image loaded at 105
     * starts at alpha 23 and reaches 128 after seven advance calls.
     */
    public int [] 	mOpacity;
	public Rect 	mRect = new Rect();
	public Paint   mAlphaPaint = new Paint();
	/**
	 * One callback per index, created at the first decode request; a non-null entry stops onDraw
	 * from queueing that URL again.
	 */
	public ImageCallback[] mRequested;
	public int 	thumbHeight;
	
	public float mDensity;
	public volatile long lastTime = 0;


	
	public class ImageCallback extends ImageLoader.ImageCallback
	{
		public int index;
		public boolean finished = false;
		
		@Override
		public Point getTargetSize(int originalWidth, int originalHeight)
		{
			// Only images at least twice the thumbnail height get a target size, scaled to
			// thumbHeight with the aspect ratio kept: thumbHeight 300 and a 1200x900 original give
			// 400x300.
			if (originalHeight >= thumbHeight*2)
			{
				return new Point(thumbHeight * originalWidth / originalHeight, thumbHeight);
			}
			
			return null;
		}
		
		@Override
		public boolean usesRgb565()
		{
			return false;
		}		
		
		public ImageCallback(int i)
		{
			index = i;
		}		

		@Override
		public void onImageLoaded(Bitmap bmp, String originalUrl,
				int originalWidth, int originalHeight) {
			
			// Results arriving after clearImages, or for an earlier image set, are dropped.
			if (mBitmaps == null || index >= mRequested.length || mRequested[index] != this)
			{
				return;
			}
			
            // A null bitmap marks the request finished, so onDraw skips this index instead of
            // waiting on it.
            if(bmp == null)
            {
            	finished = true;
            	return;
            }            
            
            mBitmaps[index] = bmp;
            // imageRatios must have at least as many entries as there are URLs, since
            // ArrayList.set throws for an index past its size.
            mImageRatios.set(index, bmp.getWidth()/(double)bmp.getHeight());
          	mOpacity[index] = 105;
		}

		@Override
		public void onImageError(String originalUrl, String error) {
			finished = true;
		}
		
	}
    public ImageRoller(Context context, int row_port, int row_land)
    {
        super(context);
        mRowPort=row_port;
        mRowLand=row_land;
        mContext = context;
        mDensity = context.getResources().getDisplayMetrics().density;
        animationInternal = (int)(animationInternal / mDensity);
        // Rounds to the nearest pixel: at density 1.5, 20 becomes (int)30.5 = 30.
        VGAP = (int)(VGAP * mDensity + 0.5f);
        HGAP = (int)(HGAP * mDensity + 0.5f);
        
        try
        {
        	// A context that is not an Activity throws here and falls back to a 200-pixel
        	// thumbnail height.
        	Activity activity = (Activity)context;
        	Display display = activity.getWindowManager().getDefaultDisplay();
        	int longer = Math.max(display.getWidth(), display.getHeight());
        	int shorter = Math.min(display.getWidth(), display.getHeight());
        	
        	// Takes the larger row height of the two orientations: a 1920x1080 display with 4
        	// portrait rows, 3 landscape rows and VGAP 60 gives max(420, 300) = 420.
        	thumbHeight = Math.max(longer / mRowPort - VGAP, shorter / mRowLand - VGAP);
        }
        catch(Throwable e)
        {
        	thumbHeight = 200;
        }        
    }



	@Override
    public void onDraw(Canvas canvas) {
		int row_num;
		if (mBitmaps == null)
		{
			return;
		}

		
		
		if(getWidth()>getHeight())
			row_num = mRowLand;
		else
			row_num = mRowPort;
		
		// Rebuilds the layout on first draw, when orientation changes the row count, or when the
		// image count changes; this also resets every offset and fade value to zero.
		if(mRows == null || row_num+1 != mRows.length || mOpacity.length != mBitmaps.length)
		{
			int w = getWidth();
			int h = getHeight();
			mRows = new int[row_num+1];
			mFirst = new int[row_num];
			mPos = new int[row_num];
			mOpacity = new int [mBitmaps.length];
			for(int i = 1; i<= row_num;i++)
			{
				// Splits images evenly with later rows taking the remainder: 10 images in 3 rows
				// give boundaries 0, 3, 6, 10.
				mRows[i] = (mBitmaps.length*i)/row_num;
			}
		}
		
		int row_h = getHeight()/row_num;
		int img_h = row_h - VGAP;		
		int y = VGAP/2;
		
		for(int j=0; j < row_num; j++)
		{
			int row_size = mRows[j + 1] - mRows[j]; 
			if(row_size==0)
				continue;
			int first = mRows[j] + (mFirst[j] % row_size);
			int k = first;
			int skipped = 0;
			
			if(j%2==0)
			{
				int x = mPos[j];
				while(x < getWidth())
				{
					// An unloaded image is requested once; while its decode is pending, the rest
					// of this row stays undrawn.
					if (mBitmaps[k] == null)
					{
						if (mRequested[k] == null)
						{
							mRequested[k] = new ImageCallback(k);
							ImageLoader.queueDecode(mImageUrls.get(k), mRequested[k], 1);
						}
						if (!mRequested[k].finished)
						{
							break;
						}
					}
					
					// No bitmap here means the load failed; the index is skipped, and the row
					// stops once every image in it has been skipped in a row.
					if (mBitmaps[k] == null)
					{
						if (++skipped >= row_size)
						{
							break;
						}
						k++;
						if(k >= mRows[j + 1])
						{
							k = mRows[j];
						}							
						continue;
					}
					
					// Keeps the bitmap's aspect ratio at the row's image height: a 400x300 bitmap
					// with img_h 150 is 200 wide.
					int w = img_h * mBitmaps[k].getWidth() / mBitmaps[k].getHeight();
					int right = x + w;  
					if(right>0)
					{
						{   
							mAlphaPaint.setAlpha(128 - mOpacity[k]);
		            		mRect.set(x, y, x+w, y+img_h);	
							canvas.drawBitmap(mBitmaps[k], null, mRect, mAlphaPaint);
						}
					}
					else
					{
						// The image lies wholly left of the view and is not drawn; the row now
						// starts at the next image, and the offset grows by this image's span so
						// the following images keep their place next frame.
						mFirst[j] = mFirst[j] + 1;
						if(mFirst[j] >= row_size)
							mFirst[j]  = 0;
						mPos[j] = mPos[j] + HGAP + w;
					}
					x = x + w + HGAP;
					skipped = 0;
					k++;
					if(k >= mRows[j + 1])
					{
						k = mRows[j];
					}
				}
			}
			else
			{
				// Mirrors the even case from the right edge; as mPos falls, x grows, so these rows
				// move rightward.
				int x = getWidth() - mPos[j];
				while(x > 0)
				{
					if (mBitmaps[k] == null)
					{
						if (mRequested[k] == null)
						{
							mRequested[k] = new ImageCallback(k);
							ImageLoader.queueDecode(mImageUrls.get(k), mRequested[k], 1);
						}
						if (!mRequested[k].finished)
						{
							break;
						}
					}

					if (mBitmaps[k] == null)
					{
						if (++skipped >= row_size)
						{
							break;
						}
						k++;
						if(k >= mRows[j + 1])
						{
							k = mRows[j];
						}							
						continue;
					}					
					
					int w = img_h * mBitmaps[k].getWidth() / mBitmaps[k].getHeight();
					int left = x - w;
					if(left<getWidth())
					{									
						mAlphaPaint.setAlpha(128 - mOpacity[k]);
	            		mRect.set(left, y, x, y+img_h);	
						canvas.drawBitmap(mBitmaps[k], null, mRect, mAlphaPaint);
					}
					else
					{
						// The image lies wholly right of the view; same bookkeeping as the even
						// rows.
						mFirst[j] = mFirst[j] + 1;
						if(mFirst[j] >= row_size)
							mFirst[j]  = 0;
						mPos[j] = mPos[j] + HGAP + w;
					}
					x = x - (w + HGAP);
					skipped = 0;
					k++;
					if(k >= mRows[j + 1])
					{
						k = mRows[j];
					}
				}
			}
			y+=row_h;
		}
	}
	
	public void restartImages()
	{
		if (mImageUrls == null || mImageUrls.size() <= 0)
		{
			return;
		}
		// Fresh arrays drop all loaded bitmaps and callbacks, so each image is requested again on
		// the next draw and older callbacks fail the identity check in onImageLoaded.
		mBitmaps = new Bitmap[mImageUrls.size()];	
		mRequested = new ImageCallback[mBitmaps.length];
		invalidate();
	}
	
	public void clearImages()
	{
		if (mBitmaps == null)
		{
			return;
		}
		
		// Recycles each loaded bitmap; with mBitmaps null, onDraw draws nothing and late callbacks
		// are discarded.
		for (int i = 0; i < mBitmaps.length; i++)
		{
			if (mBitmaps[i] != null)
			{
				mBitmaps[i].recycle();
				mBitmaps[i] = null;
			}
		}
		
		mBitmaps = null;
	}

	public boolean isImagesCleared()
	{
		return (mBitmaps == null);
	}
	
	public void setImages(ArrayList<String> imageUrls, ArrayList<Double> imageRatios)
	{
		clearImages();
		mImageUrls = imageUrls;
		mImageRatios = imageRatios;
		// Does not invalidate; the new set appears on the next draw.
		mBitmaps = new Bitmap[mImageUrls.size()];
		mRequested = new ImageCallback[mBitmaps.length];
	}
	
	public void startAnimation()
	{
		// Resetting lastTime keeps time spent stopped from being counted as scrolling.
		lastTime = System.currentTimeMillis();
		mHandler.removeCallbacks(mAnimateCallback);
		mHandler.postDelayed(mAnimateCallback, 100);
	}	
	
    public void stopAnimation()
    {
    	mHandler.removeCallbacks(mAnimateCallback);
    }
    
    

    public Handler mHandler = new Handler();
    
    public Runnable mAnimateCallback = new Runnable()
    {
        public void run()
        {
        	final long curTime = System.currentTimeMillis();
        	final long diff = curTime - lastTime;
        	if (diff >= animationInternal)
        	{
        		// The remainder carries over: with interval 33 and diff 80, two steps are taken
        		// and lastTime is set 14 ms back so those 14 ms count toward the next step.
        		int steps = (int)(diff / animationInternal);
        		advance(steps);
        		if (diff %animationInternal != 0)
        		{
        			lastTime = curTime - diff %animationInternal;
        		}
        		else
        		{
        			lastTime = curTime;
        		}
        	}
        	
        	mHandler.removeCallbacks(mAnimateCallback);
            // Reposts itself every 50 ms until stopAnimation removes it.
            mHandler.postDelayed(this, 50);
        }
    };    

    private void advance(int steps)
    {
    	if (mPos != null)
    	{
    		for (int i = 0; i < mPos.length; i++)
    		{
    			mPos[i] -= steps;   
    		}
    	} 
    	
    	if (mOpacity != null)
    	{
    		for (int i = 0; i< mOpacity.length; i++)
    		{
		    	// Fades by 15 per advance call, whatever the step count.
		    	if(mOpacity[i] > 0)
		        	mOpacity[i] = Math.max(0,mOpacity[i] - 15);
    		}
    	}
    	
    	invalidate();
    }
    

}
