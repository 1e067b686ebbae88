/*
 * Draws image thumbnails in horizontal rows that scroll without stopping, even rows to the left
 * and odd rows to the right, and maps taps back to image ids. setImages supplies urls, ratios and
 * ids. onDraw splits the images into contiguous row ranges, queues an ImageLoader decode for each
 * image it reaches and draws the loaded bitmaps, which ThumbRequest callbacks store in mBitmaps. A
 * Handler loop calls advance or disappear, which shift the row offsets in mPos, fade mOpacity and
 * invalidate. Images that scroll out are swapped for ones queued by addImages; the rows move only
 * after startAnimation, until stopAnimation.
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

public class ImageRoller2 extends View {
    
    public final String TAG = ImageRoller2.class.getSimpleName();
    
    /**
     * Parallel lists indexed like mBitmaps: url, width/height ratio and id of each image; onDraw
     * overwrites entries in place when second-round images replace scrolled-out ones.
     */
    public ArrayList<String> mImageUrls = null;
    public ArrayList<Double> mImageRatios = null;
    public ArrayList<Long> mImageIds = null;
    /**
     * Gaps are given in dp and converted to pixels in the constructor.
     */
    public int VGAP = 20;
    public int HGAP = 20;
    /**
     * Milliseconds per animation step, each step moving the rows one pixel.
     */
    public long animationInternal = 150;
    
    /**
     * Row counts for portrait and landscape; onDraw and getThingID pick one by comparing the
     * view's width and height.
     */
    public int mRowPort;
    public int mRowLand;
    public float mDensity;
    
    /**
     * isShowing chooses between advance (fade in and scroll) and disappear (fade out and scroll)
     * in the animation loop; isShowed, isDisappearing and isDisappeared report the fade progress.
     */
    public boolean isShowing = true;
    public boolean isShowed = false;
    public boolean isDisappearing = false;
    public boolean isDisappeared = false;
    /**
     * Target thumbnail height in pixels, requested from ImageLoader through
     * ThumbRequest.getTargetSize.
     */
    public int thumbHeight;
    
    /**
     * Reused by every draw call instead of allocating per image.
     */
    public Rect mRect = new Rect();
    public Paint mAlphaPaint = new Paint();
    public Context mContext;
    
    public long[] thingIDs;
    
    public ImageRoller2(final Context context, int numRowPort, int numRowLand) {
        super(context);
        mRowPort = numRowPort;
        mRowLand = numRowLand;
        mContext = context;
        mDensity = context.getResources().getDisplayMetrics().density;
        
        // The step is truncated to whole milliseconds, e.g. density 2.0 gives 75, so a step of one
        // smaller pixel comes twice as often; adding 0.5 before the cast rounds the gaps, 20 dp
        // becoming 40 px.
        animationInternal = (int)( animationInternal / mDensity);
        VGAP = (int) (VGAP * mDensity +0.5f);
        HGAP = (int) (HGAP * mDensity +0.5f);
        
        try {
            int width;
            int height;
            
            // The cast throws if the context is not an Activity, and the catch then falls back to
            // 200 px.
            Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
            // Long and short sides of the display, whatever the current orientation.
            width = Math.max(display.getWidth(), display.getHeight());
            height = Math.min(display.getWidth(), display.getHeight());
            // Largest of the row heights for either orientation, e.g. 1920x1080, 4 portrait rows,
            // 3 landscape rows and a 40 px gap give max(440, 320) = 440.
            thumbHeight = Math.max(width / mRowPort - VGAP, height / mRowLand - VGAP);
        } catch (Throwable t) {
            thumbHeight = 200;
        }
    }
    
    public volatile long lastTime = 0;
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so the
     * loop runs there.
     */
    public Handler mHandler = new Handler();
    /**
     * Polls every 50 ms and applies as many whole steps as have elapsed, carrying the remainder:
     * with a 75 ms step and 160 ms elapsed, times is 2 and lastTime moves to now minus 10, so slow
     * frames lose no steps.
     */
    public Runnable mAnimateCallback = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            long interval = now - lastTime;
            
            if (interval >= animationInternal && isShowing) {
                int times = (int)((now - lastTime) / animationInternal);
                advance(times);
                lastTime = now - ((now - lastTime) % animationInternal);
            } else if (interval >= animationInternal) {
                int times = (int)((now - lastTime) / animationInternal);
                disappear(times);
                lastTime = now - ((now - lastTime) % animationInternal);
            }
            // Removing before reposting keeps a single pending callback even if startAnimation
            // also posted one.
            mHandler.removeCallbacks(mAnimateCallback);
            mHandler.postDelayed(mAnimateCallback, 50);
        }
    };
    
    public void startAnimation() {
        // Resetting lastTime keeps the first run from catching up on the time since the last stop.
        lastTime = System.currentTimeMillis();
        mHandler.removeCallbacks(mAnimateCallback);
        mHandler.postDelayed(mAnimateCallback, 100);
    }
    
    public void stopAnimation() {
        mHandler.removeCallbacks(mAnimateCallback);
    }
    
    //used for second round data.
    public ArrayList<String> mImageUrls2 = null;
    /**
     * Consumed from the front by onDraw, one entry per scrolled-out image, so the three lists need
     * the same length.
     */
    public ArrayList<Double> mImageRatios2 = null;
    public ArrayList<Long> mImageIds2 = null;
    
    public void setImages(ArrayList<String> imageUrls,
                          ArrayList<Double> ratios,
                          ArrayList<Long> ids) {
        
        // Old bitmaps are recycled before the arrays are replaced. onDraw re-tiles and sizes
        // mOpacity when the row count or the image count changes.
        clearImages();
        
        // The lists are kept, not copied; onDraw later writes replacement entries into them.
        mImageUrls = imageUrls;
        mImageRatios = ratios;
        mImageIds = ids;
        
        // Fresh arrays of nulls: every image is requested again on draw, and loads still pending
        // for the old ThumbRequest objects fail the check in onImageLoaded.
        mBitmaps = new Bitmap[imageUrls.size()];
        mRequested = new ThumbRequest[mBitmaps.length];
    }
    
    public void addImages(ArrayList<String> imageUrls,
            ArrayList<Double> ratios,
            ArrayList<Long> ids) {

        // The first call adopts the caller's lists, which onDraw then drains with remove(0); later
        // calls append to them.
        if (mImageUrls2 == null) {
            mImageUrls2 = imageUrls;
        } else {
            mImageUrls2.addAll(imageUrls);
        }
        
        if (mImageRatios2 == null) {
            mImageRatios2 = ratios;
        } else {
            mImageRatios2.addAll(ratios);
        }
        
        if (mImageIds2 == null) {
            mImageIds2 = ids;
        } else {
            mImageIds2.addAll(ids);
        }
        
        System.gc();
    }
    
    /**
     * Drops the bitmap references and requests so the next draw re-queues each decode; does
     * nothing when there are no urls.
     */
    public void restartImages() {
        if (mImageUrls != null && mImageUrls.size() > 0) {
            mBitmaps = new Bitmap[mImageUrls.size()];
            mRequested = new ThumbRequest[mBitmaps.length];
            invalidate();
        }
    }
    
    public void clearImages() {

        // Already cleared or never set; onDraw stays idle until setImages allocates again.
        if (mBitmaps == null) return;
        
        for (int i = 0, len = mBitmaps.length; i<len; i++) {
            if (mBitmaps[i] != null) {
                mBitmaps[i].recycle();
                mBitmaps[i] = null;
            }
        }
        
        // Null marks the cleared state read by onDraw, onImageLoaded and isImagesCleared.
        mBitmaps = null;
    }
    
    /**
     * Row i owns image indices mRows[i] up to mRows[i+1]-1.
     */
    public int[] mRows;
    /**
     * Per row, offset within the row's range of the first image drawn.
     */
    public int[] mFirst;
    /**
     * Per row, pixel offset of that first image from the edge the row starts at: left for even
     * rows, right for odd rows.
     */
    public int[] mPos;
    /**
     * Per image fade level from -127 to 128; drawing alpha is 128 minus it, so -127 is opaque
     * (255) and 128 invisible (0).
     */
    public int[] mOpacity;

    
    public Bitmap[] mBitmaps;
    public ThumbRequest[] mRequested;
    
    @Override
    public void onDraw(Canvas canvas) {
        if (mBitmaps == null) return;

        int rows = getWidth() > getHeight() ? mRowLand : mRowPort;
        
        // Tiling is rebuilt when orientation changes the row count or the image count changes; the
        // new arrays reset every scroll offset and fade to zero, i.e. alpha 128.
        if (mRows == null
                || (rows + 1) != mRows.length
                || mOpacity.length != mBitmaps.length) {
            // re-tile
            
            int w = getWidth();
            int h = getHeight();
                        
            mRows = new int[rows + 1];
            mFirst = new int[rows];
            mPos = new int[rows];
            mOpacity = new int[mBitmaps.length];
            
            for (int i = 1; i<=rows; i++) {
                // Splits images into contiguous near-equal ranges, e.g. 10 images in 3 rows give
                // bounds 0, 3, 6, 10.
                mRows[i] = mBitmaps.length * i / rows;
                int index = mRows[i];
            }
        }
        
        // Row height in pixels, rows offset by half a gap from the top: height 1200, 3 rows and a
        // 40 px gap give h 360 at t 20, 420 and 820.
        int h = getHeight() / rows - VGAP;
        int t = VGAP / 2;
        
        for (int i = 0; i < rows; i++) {
            int num = mRows[i + 1] - mRows[i];
            if (num == 0) continue;
            // Empty rows were skipped above, so num is at least 1 here.
            int index = mRows[i] + (mFirst[i] % num);

            // Even rows are laid out left to right from mPos; as advance lowers mPos they drift
            // left.
            if (i % 2 == 0) {
                int l = mPos[i];
                int skipped = 0;
                for (; l < getWidth(); ) {
                    
                    // A missing bitmap is requested once; while its load is pending the rest of
                    // the row is not drawn.
                    if (mBitmaps[index] == null) {
                        if (mRequested[index] == null) {
                            int size = mImageUrls.size();
                            mRequested[index] = new ThumbRequest(index);
                            ImageLoader.queueDecode(mImageUrls.get(index), 
                                    mRequested[index], 1);

                            String url = mImageUrls.get(index);
                        }
                        if (!mRequested[index].failed) {
                            //wait for the pic loaded
                            break;
                        }
                        // Stop once a whole row of failed images has been passed.
                        if (++skipped >= num) {
                            break;
                        }
                    } else {
                        // A loaded image resets the count, so only consecutive failures end the
                        // row.
                        skipped = 0;
                    }

                    if (mBitmaps[index] != null) {
                        // Width scaled to the row height by the bitmap's aspect ratio, e.g. h 360
                        // and an 800x600 bitmap give 480.
                        int curWidth = h * mBitmaps[index].getWidth()
                                / mBitmaps[index].getHeight();
                        
                        // Any part still visible is drawn; an image wholly left of the view has
                        // scrolled out.
                        if (l + curWidth > 0) {
                            mAlphaPaint.setAlpha(128 - mOpacity[index]);
                            mRect.set(l, t, l + curWidth, t + h);
                            if (mRequested[index].loaded) {
                                canvas.drawBitmap(mBitmaps[index],  null, mRect, 
                                        mAlphaPaint);                            
                            }
                        } else {
                            // The row now starts at the next image and mPos moves right by the
                            // removed width plus gap, so the remaining images stay where they are.
                            mFirst[i]++;
                            if (mFirst[i] >= num) {
                                mFirst[i] = 0;
                            }
                            mPos[i] += curWidth + HGAP;
                            
                            if (mImageRatios2 != null && mImageUrls2 != null
                                    && !mImageUrls2.isEmpty()) {
                                // replace the scrolled-out image with the next second round image
                                mBitmaps[index].recycle();
                                mBitmaps[index] = null;
                                mRequested[index] = null;
                                // Each second-round list loses its head, so the three advance
                                // together.
                                mImageUrls.set(index, mImageUrls2.remove(0));
                                mImageRatios.set(index, mImageRatios2.remove(0));
                                mImageIds.set(index, mImageIds2.remove(0));
                                
                                mRequested[index] = new ThumbRequest(index);
                                ImageLoader.queueDecode(mImageUrls.get(index), 
                                        mRequested[index], 1);
                            }
                            
                        }
                        // Advances even past a scrolled-out image, so drawing continues from where
                        // the next image sits.
                        l += curWidth + HGAP;
                        
                    }
                    
                    //move to next
                    index++;
                    // Wraps within the row's range so a row repeats its images until the view
                    // width is filled.
                    if (index >= mRows[i + 1]) {
                        index = mRows[i];
                    }
                }
                
                
            } else {
                // Odd rows are laid out right to left, r being the right edge of the current
                // image; lowering mPos makes them drift right.
                int r = getWidth() - mPos[i];
                int skipped = 0;
                
                for (; r > 0; ) {
                    
                    if (mBitmaps[index] == null) {
                        if (mRequested[index] == null) {
                            int size = mImageUrls.size();
                            mRequested[index] = new ThumbRequest(index);
                            ImageLoader.queueDecode(mImageUrls.get(index), 
                                    mRequested[index], 1);

                            String url = mImageUrls.get(index);
                        }
                        if (!mRequested[index].failed) {
                            //wait for the pic loaded
                            break;
                        }
                        // Stop once a whole row of failed images has been passed.
                        if (++skipped >= num) {
                            break;
                        }
                    } else {
                        skipped = 0;
                    }
                    
                    if (mBitmaps[index] != null) {
                        int curWidth = h * mBitmaps[index].getWidth()
                                / mBitmaps[index].getHeight();
                        
                        // The image's left edge is at or past the view's right edge, so it has
                        // scrolled out.
                        if (r - curWidth >= getWidth()) {
                            mFirst[i]++;
                            if (mFirst[i] >= num) {
                                mFirst[i] = 0;
                            }
                            mPos[i] += curWidth + HGAP;
                            
                            if (mImageRatios2 != null && mImageUrls2 != null
                                    && !mImageUrls2.isEmpty()) {
                                mBitmaps[index].recycle();
                                mBitmaps[index] = null;
                                mRequested[index] = null;
                                mImageUrls.set(index, mImageUrls2.remove(0));
                                mImageRatios.set(index, mImageRatios2.remove(0));
                                mImageIds.set(index, mImageIds2.remove(0));
                                
                                mRequested[index] = new ThumbRequest(index);
                                ImageLoader.queueDecode(mImageUrls.get(index), 
                                        mRequested[index], 1);
                            }

                            
                        } else {
                            mAlphaPaint.setAlpha(128 - mOpacity[index]);
                            mRect.set(r - curWidth, t, r, t + h);
                            if (mRequested[index].loaded) {
                                canvas.drawBitmap(mBitmaps[index],  null, mRect, 
                                    mAlphaPaint);
                            }
                        }
                        r -= curWidth + HGAP;
                    } 
                    
                    //move to next
                    index++;
                    if (index >= mRows[i + 1]) {
                        index = mRows[i];
                    }
                }
            }
            


            t += h + VGAP;
        }
    }
    
    /**
     * Every row moves one pixel per elapsed step and each image fades in by 15 toward -127;
     * isShowed is set once a step finds every image already at -127.
     */
    private void advance(int times) {
        if (mPos != null) {
            for (int i = 0; i < mPos.length; i++) {
                mPos[i] -= times;
            }
        }
        
        if (mOpacity != null) {
            int finished = 0;
            for (int i = 0; i<mOpacity.length; i++) {
                if (mOpacity[i] > -127) {
                    mOpacity[i] = Math.max(-127, mOpacity[i] - 15);
                } else {
                    finished++;
                }
                
            }
            
            // A freshly loaded image starts at 105, so it needs 16 steps to reach -127: fifteen to
            // reach -120, then one clamped step.
            if (finished == mOpacity.length) {
                isShowed = true;
            }
        }
        
        invalidate();
    }
    
    /**
     * Keeps the scroll going while fading every image out by 15 per step up to 128; isDisappeared
     * needs every entry above 127, otherwise isDisappearing is set.
     */
    private void disappear(int times) {
        if (mPos != null) {
            for (int i = 0; i < mPos.length; i++) {
                mPos[i] -= times;
            }
        }
        
        if (mOpacity != null) {
            int finished = 0;
            for (int i = 0; i<mOpacity.length; i++) {
                if (mOpacity[i] <= 127) {
                    mOpacity[i] = Math.min(128, mOpacity[i] + 15);
                } else {
                    finished++;
                }
            }
            
            if (finished == mOpacity.length) {
                isDisappeared = true;
            } else {
                isDisappearing = true;
            }
        }
        
        invalidate();
    }
    
    /**
     * Decode callback for one image index; mRequested holds the current request per index, and
     * onImageLoaded compares against it to drop loads that no longer belong there.
     */
    public class ThumbRequest extends ImageLoader.ImageCallback {

        public int index;
        /**
         * failed lets onDraw skip the image; loaded gates drawing.
         */
        public boolean failed = false;
        public boolean loaded = false;
        public ThumbRequest(int index) {
            this.index = index;
            this.loaded = false;
        }
        
        @Override
        public boolean usesRgb565() { return false;  }

        @Override
        public  Point getTargetSize(int containerWidth, int containerHeight) {

            // Large containers are scaled to thumbHeight keeping their ratio, e.g. 2000x1000 with
            // thumbHeight 440 gives 880x440; below twice thumbHeight it returns null.
            if (containerHeight >= thumbHeight * 2) {
                return new Point(containerWidth * thumbHeight / containerHeight, thumbHeight);
            }

            return null;
        }

        @Override
        public void onImageLoaded(Bitmap bm, String url, int bmWidth, int bmHeight) {
            // A load that finishes after clearImages(), or for an earlier image set, is ignored.
            if (mBitmaps == null || index >= mRequested.length || mRequested[index] != this) {
                return;
            }
            
            // A null bitmap counts as a failure, so onDraw skips this index.
            if (bm == null) {
                failed = true;
                return;
            }

            mBitmaps[index] = bm;
            // The ratio is replaced with the decoded bitmap's actual proportions.
            mImageRatios.set(index, (double)bm.getWidth() / (double)bm.getHeight());
            // Starts the fade-in at alpha 23 (128 - 105), which advance then raises.
            mOpacity[index] = 128 - 23;
            loaded = true;
        }

        @Override
        public void onImageError(String url, String error) {
            failed = true;
        }
        
    }
    
    /**
     * Maps a tap to the id of the image under it, returning 0 for a gap or an image not yet
     * loaded.
     */
    public long getThingID(float x, float y) {
        int rows = getWidth() > getHeight() ? mRowLand : mRowPort;
        int h = getHeight() / rows;
        int yPos = 0;
        
        // Finds the row: with h 400, y 500 stops at yPos 2 and steps back to row 1; a y on a
        // boundary such as 400 belongs to the row above.
        while (yPos * h < y) {
            yPos++;
        }
        
        if (yPos != 0) {
            yPos--;
        }
        
        int num = mRows[yPos + 1] - mRows[yPos];
        int index = mRows[yPos] + (mFirst[yPos] % num);
        int curWidth = 0;
        // Same drawn height that onDraw uses for the row.
        int bHeight = h - VGAP;
        
        if (mBitmaps[index] == null) {
            return 0;
        }
        
        curWidth = bHeight * mBitmaps[index].getWidth()
                / mBitmaps[index].getHeight();
        
        // Odd rows run right to left, so x is mirrored and both directions start at mPos.
        if (yPos % 2 != 0) {
            x = getWidth() - x;
        }
        float xPos = mPos[yPos];
        
        // Walks image by image from the row's first visible image until x falls inside one, or
        // lands in the gap before the next.
        while (xPos + curWidth <= x) {
            xPos += curWidth + HGAP;
            
            if (xPos <= x) {
                //next image
                index++;
                if (index >= mRows[yPos + 1]) {
                    index = mRows[yPos];
                }
                
                if (mBitmaps[index] == null) {
                    return 0;
                }
                
                curWidth = bHeight * mBitmaps[index].getWidth()
                        / mBitmaps[index].getHeight();
                
                if (x < xPos + curWidth) {
                    break;
                }
            }
        }
        
        // A tap before the image's left edge lands in a gap.
        if (x < xPos) {
            return 0;
        }
        return mImageIds.get(index);
    }
    
    /**
     * True after clearImages until setImages supplies new images.
     */
    public boolean isImagesCleared() {
        return mBitmaps == null;
    }
}
