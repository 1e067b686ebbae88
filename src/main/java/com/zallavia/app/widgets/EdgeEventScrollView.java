/*
 * Turns ScrollView overscroll into listener callbacks. While the finger pulls past an edge it
 * reports the drag distance in dp. It reports a velocity when a non-touch scroll runs into an
 * edge, and a finish when an edge drag ends. overScrollBy accumulates the offset in mPrevTop and
 * the mEdgeDragging flag. onTouchEvent also ends the drag on finger up or cancel. All of this
 * needs Gingerbread or later and a listener.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class EdgeEventScrollView extends ScrollView {
    /**
     * Empty defaults let a subclass override only the callbacks it needs.
     */
    public abstract static class OnScrollListener {
    	public void onEdgeDragging(float dragDistance) {}
    	public void onScrollStoppedAtEdge(float velocity) {}
    	public void onEdgeDragFinished() {}
    }
    
    private OnScrollListener		mOnScrollListener;
    /**
     * During an edge drag this holds scrollY plus every later deltaY, so it can go beyond the
     * scroll range.
     */
    private int						mPrevTop = 0;
    private long					mPrevTime;
    /**
     * Pixels are divided by this to report values in dp.
     */
    private float					mDensity;
    private boolean					mEdgeDragging = false;
    
	public EdgeEventScrollView(Context context) {
		super(context);
		mDensity = getResources().getDisplayMetrics().density;
	}

	public EdgeEventScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
	}

	public EdgeEventScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = getResources().getDisplayMetrics().density;
	}
	
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}
	
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX,
			int maxOverScrollY, boolean isTouchEvent) {
		boolean ret = true;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			// The framework returns true when the scroll was clamped at an overscroll boundary, so
			// ret means the content is at an edge.
			ret = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);
			
			if (mOnScrollListener != null) {
				long thisTime = System.currentTimeMillis();
				
				if (isTouchEvent) {
					if (ret) {
						if (!mEdgeDragging) {
							// A new drag starts its running offset from the current scroll
							// position.
							mPrevTop = scrollY;
						}
						
						mPrevTop += deltaY;
						// The value is negated, so pulling past the top is positive: scrollY 0 and
						// deltaY -30 at density 2 report 15.
						mOnScrollListener.onEdgeDragging((float)-mPrevTop / mDensity);
						mEdgeDragging = true;
					} else if (deltaY > 0 || scrollY > 0) {
						if (mEdgeDragging) {
							mOnScrollListener.onEdgeDragFinished();
						}
						mPrevTop = 0;
						mEdgeDragging = false;
					}
				} else {
					if (ret) {
						float dragDistance = (float)-deltaY / mDensity;
						long timeDiff = thisTime - mPrevTime;
						// The speed is in dp per millisecond since the previous call: deltaY -40,
						// density 2 and 10 ms give 2.
						float velocity = dragDistance / (float)timeDiff;
						
						mOnScrollListener.onScrollStoppedAtEdge(velocity);
					}
					// A non-touch scroll clears the drag flag without sending onEdgeDragFinished.
					mEdgeDragging = false;
				}
				
				mPrevTime = thisTime;
			}
		}

		return ret;
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean ret = true;
    	
    	int action = event.getActionMasked();
    	if (mOnScrollListener != null) {
        	// The drag ends on finger up or cancel, before super handles the event.
        	if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
        		if (mEdgeDragging) {
        			mOnScrollListener.onEdgeDragFinished();
        		}
        		mPrevTop = 0;
        		mEdgeDragging = false;
        	}
    	}

    	// The superclass still gets every event, so normal scrolling and flings are unchanged.
    	ret = super.onTouchEvent(event);

    	return ret;
    }
}
