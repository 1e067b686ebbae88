/*
 * Reports two gestures to a listener. The first is the first upward finger move after a
 * touch-down. The second is a scroll past the top edge while the finger is below where it went
 * down. dispatchTouchEvent records the raw Y of the down and of the latest move, and overScrollBy
 * reads them to judge direction. Nothing is tracked or reported while no listener is set.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class EdgeEventListView extends ListView {
	public interface OnEdgeScrollListener {
		void onTouchMoveUp();
		void onTopEdgeScrolled(boolean touchEvent);
	}
	
	private OnEdgeScrollListener mOnScrollListener;
	private long				mPrevTime;
	private float				mDownRowY;
	private float				mCurrentRowY;
	private boolean				mTouchMovedUp;

	public EdgeEventListView(Context context) {
		super(context);
		
		mPrevTime = 0;
		mTouchMovedUp = false;
		// -1 marks that no touch position has been recorded yet.
		mDownRowY = mCurrentRowY = -1.0f;
	}

	public EdgeEventListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mPrevTime = 0;
		mTouchMovedUp = false;
		mDownRowY = mCurrentRowY = -1.0f;
	}

	public EdgeEventListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mPrevTime = 0;
		mTouchMovedUp = false;
		mDownRowY = mCurrentRowY = -1.0f;
	}
	
	public void setOnEdgeScrollListener(OnEdgeScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mOnScrollListener != null) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				// Raw Y is in screen coordinates, so the list's own scrolling does not shift it.
				mDownRowY = ev.getRawY();
				// Resetting the move position makes overScrollBy ignore the previous gesture until
				// a new move arrives.
				mCurrentRowY = -1.0f;
				mTouchMovedUp = false;
			} else if (action == MotionEvent.ACTION_MOVE) {
				mCurrentRowY = ev.getRawY();
				
				// The flag makes this fire at most once per gesture.
				if (!mTouchMovedUp && mCurrentRowY < mDownRowY) {
					mOnScrollListener.onTouchMoveUp();
					mTouchMovedUp = true;
				}
			}
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY,
			int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		// A negative deltaY with scrollY at or above the top means content is being pulled down
		// past the top edge.
		if (mOnScrollListener != null && deltaY < 0 && scrollY <= 0) {
			long thisTime = System.currentTimeMillis();
			
			if (mCurrentRowY >= 0.0f && mCurrentRowY > mDownRowY) {	// only when the finger is dragging down
				long timeDiff = thisTime - mPrevTime;
				// mPrevTime is updated on every top-edge call, so a steady stream of calls fires
				// only the first one: after a pause, calls at 0, 16 and 32 ms fire once.
				if (timeDiff >= 100) {
					mOnScrollListener.onTopEdgeScrolled(isTouchEvent);
				}
			}
			
			mPrevTime = thisTime;
		}
		
		// On older platform versions it returns true without calling the superclass.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);
		} else {
			return true;
		}
	}
}
