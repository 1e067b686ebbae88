/*
 * Shows full-screen zoomable images in a swipeable pager, taking an array of image URLs, an
 * optional start index and an optional title from the launching intent. Each page gets its own
 * view, and bitmaps are decoded on demand through ImageLoader with a callback bound to the page
 * position. After each swipe the code drops bitmaps more than one page away from the shown one,
 * updates the page counter and returns the current position as the activity result. The
 * currentCallback field records the newest request, and only that request hides the loading
 * spinner.
 */
package com.zallavia.app.activities;

import app.api.request.ImageLoader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.ProgressSpinner;
import com.zallavia.app.widgets.SwipableViewAnimator;
import com.zallavia.app.widgets.ZoomableImageView;

public class FullscreenImageActivity extends FancyActivity {
	/**
	 * Intent extra keys; the caller sends the first three and reads RETURN_PARAM_POSITION from the
	 * result.
	 */
	final public static String PARAM_IMAGE_URLS = "items";
	final public static String PARAM_START_INDEX = "startIndex";
	final public static String PARAM_TITLE = "title";
	final public static String RETURN_PARAM_POSITION = "position";
	public SwipableViewAnimator viewAnimator;
	public ZoomableImageView[] imageViews;
	public String[] imageUrls;
	public TextView pageIndicator;
	public int startIndex;
	
	@Override
	public boolean hasCustomToolbarLayout() {
		return true;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			// Any failure here, such as no current view yet, is caught and logged so the touch
			// event is still dispatched.
			final ZoomableImageView v = (ZoomableImageView) viewAnimator.getCurrentView();
			// Swiping is allowed only near default zoom: with a default of 1.0, a scale of 1.05
			// gives 0.9975 and allows it, while 1.1 gives 1.045 and blocks it so the drag pans the
			// image.
			viewAnimator.setAllowSwiping(
					(double)v.getScale() * 0.95 <= v.zoomDefault()
					);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
	        finish();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
    
	public ProgressSpinner progressSpinner = null;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        
        final Intent intent = getIntent();
        imageUrls = intent.getStringArrayExtra(PARAM_IMAGE_URLS);
        startIndex = intent.getIntExtra(PARAM_START_INDEX, 0);
        final String titleText = intent.getStringExtra(PARAM_TITLE);
        // With no title, or an empty one, the action bar is hidden altogether.
        if (titleText != null && titleText.length() > 0) {
        	actionBar.setTitle(titleText);
        } else {
            actionBar.hide();
        }

        // Without a URL array there is nothing to show, so the activity closes before any view is
        // built.
        if (imageUrls == null) {
        	finish();
        	return;
        }
        
        // startIndex is not range-checked here; it must be a valid index into imageUrls.
        String imageUrlToLoad = imageUrls[startIndex];
        
        final float density = getResources().getDisplayMetrics().density;
        
        final RelativeLayout layout = new RelativeLayout(this);
        
        viewAnimator = new SwipableViewAnimator(this);
        viewAnimator.setStretchAtEdge(true);
        viewAnimator.setOnSwipeListener(new SwipableViewAnimator.OnSwipeListener() {
			@Override
			public void onSwiped(int displayedIndex) {
				int i;
				
		        if (imageUrls.length <= 1) {
		        	pageIndicator.setVisibility(View.GONE);
		        } else {
		            pageIndicator.setVisibility(View.VISIBLE);
		            pageIndicator.setText(getString(R.string.pager_indicator, displayedIndex+1, imageUrls.length));
		        }
		        
				// A decode is queued only for a page that has no bitmap yet. The new callback
				// becomes current, so a slower earlier request cannot hide the spinner.
				if (imageViews[displayedIndex].getImageBitmap() == null) {
					currentCallback = new PositionedImageCallback(displayedIndex);
					ImageLoader.queueDecode(imageUrls[displayedIndex], currentCallback, 1);
					progressSpinner.setVisibility(View.VISIBLE);
				}
				
				// Stored back into the launching intent, so later reads of PARAM_START_INDEX from
				// it see the shown page.
				intent.putExtra(PARAM_START_INDEX, displayedIndex);
				
				// We want the view only immediate before and after to be loaded, else recycled
				for (i = 0; i < imageViews.length; i++) {
					// For a shown index of 3, pages 2, 3 and 4 keep their bitmaps and every other
					// page is recycled and cleared.
					if (Math.abs(displayedIndex - i) > 1) {
						if (imageViews[i].getImageBitmap() != null) {
							imageViews[i].getImageBitmap().recycle();
						}
						imageViews[i].setImageBitmap(null);
					}
				}
				
	            // This local intent shadows the launching one and carries only the result
	            // position.
	            Intent intent = new Intent();
	            intent.putExtra(RETURN_PARAM_POSITION, displayedIndex);
	            setResult(RESULT_OK, intent);
			}
        });
        
        // Views are added in URL order, so child index, array index and URL index all match.
        imageViews = new ZoomableImageView[imageUrls.length];
        for (int i = 0; i < imageUrls.length; i++) {
        	imageViews[i] = new ZoomableImageView(this);
        	imageViews[i].setBackgroundColor(0xff000000);
        	viewAnimator.addView(imageViews[i]);
        }
        viewAnimator.setDisplayedChild(startIndex);

        layout.addView(viewAnimator, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        
        pageIndicator = new TextView(this);
        pageIndicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getResources().getDimensionPixelSize(R.dimen.page_indicator_text_size));
        pageIndicator.setTextColor(0xffffffff);
        pageIndicator.setGravity(Gravity.CENTER);
        pageIndicator.setBackgroundColor(0xcd000000);
        // The counter is 1-based, so start index 0 of 5 shows as page 1 of 5; a single image hides
        // it.
        if (imageUrls.length <= 1) {
        	pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setText(getString(R.string.pager_indicator, startIndex+1, imageUrls.length));
        }
    	RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.FILL_PARENT,
			getResources().getDimensionPixelSize(R.dimen.page_indicator_height)
		);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	layout.addView(pageIndicator, lp2);
        
        // progressSpinner
        progressSpinner = new ProgressSpinner(this, 2);
        final int progressSpinnerSize = getResources().getDimensionPixelSize(R.dimen.progress_spinner_size);
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(progressSpinnerSize, progressSpinnerSize);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(progressSpinner, lp);
        
        setContentView(layout);
        
        // The first page is loaded here, after the layout and spinner exist for the callback to
        // update.
        final PositionedImageCallback callback = new PositionedImageCallback(startIndex);
        currentCallback = callback;
        ImageLoader.queueDecode(imageUrlToLoad, callback, 1);
    }
    
    @Override
    public void onDestroy() {
    	// imageViews exists only when imageUrls was present, because onCreate returns before
    	// creating them otherwise.
    	if (imageUrls != null) {
    		int i;
    		for (i = 0; i < imageUrls.length; i++) {
    			imageViews[i].reset();
    		}
        }
        super.onDestroy();
    }
    
    /**
     * The stored position sends each decoded bitmap to its own page, even if the user has swiped
     * away.
     */
    public class PositionedImageCallback extends ImageLoader.ImageCallback {
    	public int position; 
		
		public PositionedImageCallback(int position) {
			this.position = position;
		}

		@Override
		public boolean usesRgb565() {
			return false;
		}

		@Override
        public void onImageLoaded(Bitmap bitmap, String imagename, int width, int height) {
			// Only the latest request hides the spinner, but a bitmap from an older request is
			// still stored on its page.
			if (this == currentCallback) {
				progressSpinner.setVisibility(View.GONE);
			}
       		imageViews[position].setImageBitmap(bitmap);
        }
		
		@Override
		public void onImageError(String reason, String pathUrl) {
			if (this == currentCallback) {
				progressSpinner.setVisibility(View.GONE);
			}
        	Toast.makeText(FullscreenImageActivity.this, reason, Toast.LENGTH_LONG).show();
		}

		@Override
		public Point getTargetSize(int width, int height) {
			return null;
		}
    };
    
    public PositionedImageCallback currentCallback = null;
    
}
