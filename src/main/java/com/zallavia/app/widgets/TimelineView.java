/*
 * Shows adapter items as a vertically scrolling timeline along a spine line, with all child
 * placement done by hand in onLayout. When the view is wider than tall and dual mode is allowed,
 * items go into two columns on either side of a centred spine, each later item going to the
 * shorter column. Otherwise they form one column, shifted past a spine strip only when dual mode
 * is allowed. mFirstItemPos, mTopOffset and mSecondOffset hold the adapter index of the first
 * child and the top of each column. Dragging, key moves and data changes adjust them, set
 * mLayoutUpdated and request layout. Each pass fills items in above, lays out children and
 * recycles those that leave the view, fills in below, and places a loading footer that is always
 * the last child.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zallavia.app.R;

import java.util.LinkedList;

public class TimelineView extends AdapterView {

	private View mSpinner;
	private View mLoadingFooter;
	/**
	 * Adapter index of the first item child; the item children after it hold consecutive indices.
	 */
	private int mFirstItemPos;
	/**
	 * Top edge of the first (left) column in this view's coordinates; it goes negative once
	 * content scrolls up.
	 */
	private int mTopOffset;
	/**
	 * Top edge of the second column; it moves together with mTopOffset and is realigned to it
	 * whenever the column mode changes.
	 */
	private int mSecondOffset;
	private int mGridSize;
	private boolean mDualMode;
	/**
	 * Horizontal space kept for the spine, while mSpineSize is the thickness of the drawn line.
	 */
	private int mSpineWidth;
	private int mSpineSize;
	private Paint mSpinePaint;
	private boolean mAllowDualMode = true;
	/**
	 * Any data change recycles every item view and lays out again from the same position, kept
	 * within the item count, and offsets.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public final void onChanged() {
			// Clamping keeps the first position within the data, e.g. 7 becomes 4 when the count
			// shrinks to 4.
			if (mFirstItemPos > mAdapter.getCount()) {
				mFirstItemPos = mAdapter.getCount();
			}
			initializeChildren();
			mLayoutUpdated = true;
			requestLayout();
		}

		@Override
		public final void onInvalidated() {
			if (mFirstItemPos > mAdapter.getCount()) {
				mFirstItemPos = mAdapter.getCount();
			}
			initializeChildren();
			mLayoutUpdated = true;
			requestLayout();
		}
	};
	
	/**
	 * Detached item views waiting for reuse; addAndMeasureChild hands the oldest one to the
	 * adapter as its convertView.
	 */
	private final LinkedList mCachedItemView = new LinkedList();
	/**
	 * Set by every change that needs a new pass; onLayout returns early unless this flag is set or
	 * the frame changed.
	 */
	private boolean mLayoutUpdated = true;
	private Adapter mAdapter;
	/**
	 * 0 is idle, 1 means a finger is down but has not moved far, and 2 means the timeline is being
	 * dragged.
	 */
	private int mTouchState = 0;
	private int mTouchStartX;
	private int mTouchStartY;
	private int mTouchTopOffset;
	private int mTouchSecondOffset;
	private float mDensity;

	public TimelineView(Context context) {
		super(context);
		mDensity = context.getResources().getDisplayMetrics().density;
		mSpineWidth = (int)(12 * mDensity + 0.5f);
		mGridSize = (int)(20 * mDensity + 0.5f);
		mSpineSize = (int)(2 * mDensity + 0.5f);
		mSpinePaint = new Paint();
        this.mSpinePaint.setColor(0xFFD1D1D1);
        
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        container.setBackgroundColor(0xFFE3E4E4);
        mSpinner = new ProgressSpinner(context);
        mSpinner.setVisibility(View.INVISIBLE);
        // The spinner is a square three grid units wide, centred in a strip that pads it by half a
        // grid above and below.
        container.addView(mSpinner, new LinearLayout.LayoutParams(mGridSize * 3, mGridSize * 3));
        container.setPadding(0, mGridSize / 2, 0, mGridSize / 2);
        mLoadingFooter = container;
        // Item children get focus first; this view takes it only if none of them does.
        this.setDescendantFocusability( this.FOCUS_AFTER_DESCENDANTS);
	}	

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of D-pad up is checked, so the press itself still reaches children and
		// the usual focus search.
		if (event.getAction() == event.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
			View view = this.findFocus();
			try {
				View first = this.getChildAt(0);
				// Walks up from the focused view to find whether it lies inside the first child,
				// and stops on reaching this view.
				while ( view != null && view != this) {
					if (view == first) {
						// Pushes both columns down by 125 dp so earlier items come in above; the
						// event is consumed, so focus stays where it is.
						int offset = (int)(125 * mDensity + 0.5f);
		                mTopOffset += offset;
		                mSecondOffset += offset;
		                mLayoutUpdated = true;
		                requestLayout();
		                return true;
					}
					
					view = (View)view.getParent();
				}
			} catch (Throwable e) {
				// Any failure while walking parents is only printed, and the key event then goes
				// on to normal dispatch.
				e.printStackTrace();
			}
			
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		// When focus search finds no view in that direction, both columns shift up by 180 dp,
		// whatever the direction, so more items come in below; true is returned either way.
		boolean isHandled = super.dispatchUnhandledMove(focused, direction);
		if (!isHandled) {
			int scroll = (int)(180 * mDensity + 0.5f);
	        mTopOffset -= scroll;
	        mSecondOffset -= scroll;
	        mLayoutUpdated = true;
	        requestLayout();
		}
		
		return true;
	}

	public void setSpinner(boolean show) {
		this.mSpinner.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void allowDualMode(boolean allow) {
		mAllowDualMode = allow;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The old adapter stops notifying before it is replaced; otherwise its changes would still
		// relayout this view.
		if (this.mAdapter != null) {
			this.mAdapter.unregisterDataSetObserver(mObserver);
		}

		this.mAdapter = adapter;
		this.initializeChildren();

		mFirstItemPos = 0;
		mTopOffset = 0;
		mSecondOffset = 0;
		mLayoutUpdated = true;
        this.requestLayout();
        
		// The adapter has to be non-null, because its observer is registered here without a check.
		this.mAdapter.registerDataSetObserver(mObserver);
	}

	private void initializeChildren() {
        // Every item child goes into the reuse cache, then all children are cleared and the footer
        // is re-added, so it stays the last child. The in-layout calls add and remove views
        // without requesting a layout themselves.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mLoadingFooter) {
                continue;
            }
            mCachedItemView.add(child);
        }
        removeAllViewsInLayout();
        addViewInLayout(mLoadingFooter, -1, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public Adapter getAdapter() {
		return this.mAdapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private View addAndMeasureChild(final int pos, final int size, int viewPos) {
		View view = mCachedItemView.size() > 0 ? (View) mCachedItemView
				.removeFirst() : null;
		view = mAdapter.getView(pos, view, this);

		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		// a negative position inserts just before the loading footer
		this.addViewInLayout(view, viewPos < 0 ? this.getChildCount() - 1 : viewPos, params, true);
		
		// Width is fixed to the column width, and the item chooses its own height.
		view.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		
		return view;
	}

	private void fillUpListSingle(final int size) {
		// Prepends the item before the current first one and lifts the column top by its height,
		// e.g. a top of 30 and a height of 100 give -70.
		mFirstItemPos--;
		View view = addAndMeasureChild(mFirstItemPos, size, 0);
		mTopOffset -= view.getMeasuredHeight();
	}
	
	private void fillUpListDual(final int size) {
		
		// With at least two earlier items, the later index goes into the second column first, then
		// the earlier one into the first column, both at child index 0, so child order stays
		// ascending.
		if (mFirstItemPos > 1) {
			mFirstItemPos--;
			View view = addAndMeasureChild(mFirstItemPos, size, 0);
			// If the new item's top would still lie below the first column's top, it is stretched
			// to reach that top plus one grid unit, e.g. offsets 10 and 200 with height 100 give
			// height 230 and a second offset of -30.
			if (mSecondOffset - view.getMeasuredHeight() > mTopOffset) {
				view.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(mSecondOffset - mTopOffset + mGridSize, MeasureSpec.EXACTLY));
			}
			mSecondOffset -= view.getMeasuredHeight();
		}

		// This method runs only while mFirstItemPos is positive, so at index 1 only this single
		// item is added.
		mFirstItemPos--;
		View view = addAndMeasureChild(mFirstItemPos, size, 0);
		if (mTopOffset - view.getMeasuredHeight() > mTopOffset) {
			view.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mTopOffset - mSecondOffset, MeasureSpec.EXACTLY));
		}
		mTopOffset -= view.getMeasuredHeight();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if (this.mAdapter == null) {
			return;
		}
		if (!mLayoutUpdated && !changed) {
			return;
		}
		mLayoutUpdated = false;
		final boolean isDualMode = right - left > bottom - top && mAllowDualMode;
		if (mDualMode != isDualMode) {
			mDualMode = isDualMode;
			// After a mode switch the second column restarts at the first column's top.
			mSecondOffset = mTopOffset;
		}
		
		int width;
		if (mAllowDualMode) {
			// E.g. width 1000 with a 24 px spine gives 488 per column in dual mode, 976 in single
			// mode, and the full 1000 when dual mode is not allowed.
			width = (right - left - mSpineWidth) / (isDualMode ? 2 : 1);
		} else {
			width = right - left;
		}

		// Keeps prepending earlier items while some active column leaves a gap above the top edge.
		while (mFirstItemPos > 0 && (mTopOffset > 0 || (isDualMode && mSecondOffset > 0))) {
			if (isDualMode) {
				fillUpListDual(width);
			} else {
				fillUpListSingle(width);
			}
		}

		// At the very first item, a gap above is closed by pinning the first column to the top and
		// shifting the second column by the same amount, e.g. offsets 50 and 80 become 0 and 30.
		if (mFirstItemPos == 0 && mTopOffset > 0) {
			mSecondOffset -= mTopOffset;
			mTopOffset = 0;
		}  

		// Children are placed in this view's own coordinates.
		bottom -= top;
		right -= left;
		top = 0;
		left = 0;
		int startY = top + mTopOffset;
		int startYExtra = top + mSecondOffset;

		// In single mode with dual mode allowed, the column starts after the spine strip; the
		// second column starts past the first column and the spine.
		int left1 = (isDualMode || !mAllowDualMode) ? left : left + mSpineWidth;
		int left2 = left + width + mSpineWidth;
		// extraIdx becomes the index of the first child to keep; every child before it is recycled
		// after the loop.
		int extraIdx = -1;
		int extraIdxRight = -1;
		int childToRemove = -1;

		// Column tops just before the latest first-column child; they become the new offsets once
		// that child is chosen as the first one kept.
		int lastY = 0;
		int lastX = 0;
		
		int i = 0;
		// the last child is always the loading footer
		for (i = 0; i < getChildCount() - 1; i++) {
			View child = getChildAt(i);
			
			if (changed) {
				child.measure(
						MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				// Dual-mode heights are rounded up to whole grid units, e.g. 130 with a 40 grid
				// becomes 160.
				if (isDualMode && child.getMeasuredHeight() % mGridSize > 0) {
					child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((child.getMeasuredHeight() / mGridSize + 1) * mGridSize, MeasureSpec.EXACTLY));
				}
			}
			// The first child always goes left; each later child goes right when the left column
			// reaches further down.
			if(isDualMode && i != 0 && startY > startYExtra) {
				setArrow(child, false);
				
				int y = startYExtra + child.getMeasuredHeight();
				child.layout(left2, startYExtra, left2 + child.getMeasuredWidth(),
						y);
				
                // When a right-column child is the first one visible, the last left-column child
                // before it becomes the first child kept.
                if (childToRemove < 0 && (y > top || extraIdx >= 0)) {
                    mTopOffset = lastY;
                    mSecondOffset = lastX;
                    if (extraIdx < 0) {
                    	childToRemove = i;
                    	extraIdx = extraIdxRight;
                    } else {
                    	childToRemove = i;
                    }
                }
                
                startYExtra += child.getMeasuredHeight();
			} else {
				setArrow(child, isDualMode);
				lastY = startY - top;
				lastX = startYExtra - top;
				
				int y = startY + child.getMeasuredHeight();
				child.layout(left1, startY, left1 + child.getMeasuredWidth(),
						y);
				startY += child.getMeasuredHeight();
				
                // The first left-column child whose bottom passes the top edge becomes the first
                // child kept, and the offsets take the tops recorded just before it.
                if (extraIdx < 0 && y > top) {
                    mTopOffset = lastY;
                    mSecondOffset = lastX;
                    extraIdx = i;
                }
				extraIdxRight = i;
			}

			// Once every active column reaches the bottom edge, the remaining item children are
			// off screen.
			if (startY < bottom || (isDualMode && startYExtra < bottom)) {
				continue;
			}

			// Counts the item children after i, leaving out the footer, e.g. 8 children with i at
			// 3 give 3, at indices 4 to 6.
			int children = getChildCount() - i - 1 - 1;
			if (children > 0) {
				for (int j = i + 1; j < i + 1 + children; j++) {
					mCachedItemView.add(getChildAt(j));
				}
				this.removeViewsInLayout(i + 1, children);
			}
			break;
		}

        // Leading children that ended above the top are recycled, and the first position advances
        // by their count to match the offsets already set.
        if (extraIdx > 0) {
            for (int j = 0; j < extraIdx; j++) {
                mCachedItemView.add(getChildAt(j));
            }
            this.removeViewsInLayout(0, extraIdx);
            
            mFirstItemPos += extraIdx;
        }

		// The next adapter index after the last item child; the footer is not counted.
		int index = mFirstItemPos + getChildCount() - 1;
		while (index < mAdapter.getCount() && (startY < bottom || (isDualMode && startYExtra < bottom))) {
			View child = addAndMeasureChild(index, width, -1);
			if (isDualMode && child.getMeasuredHeight() % mGridSize > 0) {
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((child.getMeasuredHeight() / mGridSize + 1) * mGridSize, MeasureSpec.EXACTLY));
			}
			
			if (isDualMode && startY > startYExtra) {
				setArrow(child, false);
				
				child.layout(left2, startYExtra, left2 + child.getMeasuredWidth(),
						startYExtra + child.getMeasuredHeight());
				startYExtra += child.getMeasuredHeight();
			} else {
				setArrow(child, isDualMode);
				
				child.layout(left1, startY, left1 + child.getMeasuredWidth(),
						startY + child.getMeasuredHeight());
				startY += child.getMeasuredHeight();
			}
			index++;
		}
        // The footer shows only when content ends above the bottom, in dual mode in both columns.
        // It spans the full width below the longer column.
        if (startY < bottom && (!isDualMode || startYExtra < bottom)) {
        	int y = startY;
        	mLoadingFooter.setVisibility(View.VISIBLE);
        	if (isDualMode) {
        		y = Math.max(y, startYExtra);
        	}
            mLoadingFooter.measure(
                    MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            y += mLoadingFooter.getMeasuredHeight();
            mLoadingFooter.layout(left, y - mLoadingFooter.getMeasuredHeight(), right, y);
            // Space left below the footer pulls the content down, but at the first item only until
            // its top reaches zero, e.g. a top of -60 with a gap of 100 moves by 60. Any positive
            // move triggers another pass.
            int moveh = bottom - y;
            if (mFirstItemPos == 0) {
            	moveh = Math.min(moveh, -mTopOffset);
            }
            if (moveh > 0) {
            	mTopOffset += moveh;
            	mSecondOffset += moveh;
            	
            	mLayoutUpdated = true;
                this.requestLayout();
            }
        } else {
            mLoadingFooter.setVisibility(View.INVISIBLE);
        }
        
	}
	
	/**
	 * Left-column children in dual mode show notifi_right and hide notifi_left, and every other
	 * child does the reverse; either view may be absent.
	 */
	private void setArrow(View frame, boolean visible) {
        View left = frame.findViewById(com.zallavia.app.R.id.notifi_left);
        if (left != null) {
            left.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }

        View right = frame.findViewById(com.zallavia.app.R.id.notifi_right);
        if (right != null) {
            right.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The spine is drawn only when there is an item child besides the footer and dual mode is
		// allowed. It is drawn before the children, so they cover it.
		if (getChildCount() > 1 && mAllowDualMode) {
			final int x;
			if (mDualMode) {
				// Dual mode centres the line, e.g. x is 498 for width 1000 and a 4 px line; single
				// mode puts it at the right end of the spine strip.
				x = (getWidth() - this.mSpineSize) / 2;
			} else {
				x = mSpineWidth - this.mSpineSize;
			}
			canvas.drawRect(x, 0, x + mSpineSize, getHeight(), mSpinePaint);
		}
		super.dispatchDraw(canvas);
	}
	
	private void checkIfDragging(MotionEvent event) {
		// Movement beyond 10 raw pixels on either axis starts a drag, and the offsets at that
		// moment are recorded.
		if (Math.abs(event.getX() - mTouchStartX) > 10
				|| Math.abs(event.getY() - mTouchStartY) > 10) {
			mTouchState = 2;
			mTouchTopOffset = this.mTopOffset;
			mTouchSecondOffset = this.mSecondOffset;
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean handled = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchState = 1;
			mTouchStartX = (int) event.getX();
			mTouchStartY = (int) event.getY();
			break;
			
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == 1) {
				this.checkIfDragging(event);
			}
			// Once a drag starts, returning true takes the gesture away from the item children,
			// and its later events go to onTouchEvent.
			if (mTouchState == 2) {
				handled = true;
			}
			break;
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		// With only the footer present there is nothing to scroll, and false is returned.
		if (getChildCount() > 1) {
			if (mTouchState == 1 && event.getAction() == MotionEvent.ACTION_MOVE) {
				this.checkIfDragging(event);
			}
			if (mTouchState == 2) {
				handled = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// Each move applies the change since the last event and then stores the new
					// position, e.g. going from 300 to 320 moves both columns down by 20.
					int move = (int) event.getY() - mTouchStartY;
					mTopOffset += move;
					mSecondOffset += move;
					mTouchStartY = (int) event.getY();
					mLayoutUpdated = true;
					requestLayout();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					mTouchState = 0;
					break;
				}
			} else {
				// Returning true while the gesture is not yet a drag keeps its later events coming
				// here.
				handled = true;
			}
		}

		return handled;
	}

}
