/*
 * A horizontal row that keeps its own ordered list of column views, keyed by view id, and rebuilds
 * its actual children from that list only when needed. Adding, inserting or removing a column
 * edits only the list and calls requestRebuild, which sets a flag and requests layout. The next
 * onMeasure clears all children and re-adds the columns with fresh weighted params, divider views
 * between visible columns, and horizontal padding on columns that had none. Children inflated from
 * XML are moved into the list in onFinishInflate.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zallavia.app.R;

import java.util.ArrayList;

public class StyledTableMultiColumnRow extends StyledTableLinearLayoutRow {
	
	public ArrayList<View> mColumnViews;
	public int             mDividerColor;
	public int             mDividerWidth;
	public int             mColumnHorizontalPadding;
	/**
	 * This initializer runs after the base constructor has already called onInit. The lists are
	 * therefore created in onInit, not here.
	 */
	public boolean         mNeedRebuild = false;
	/**
	 * Columns that took the row-supplied padding. Once listed, a view keeps getting its padding
	 * recomputed even though that padding is no longer zero.
	 */
	private ArrayList<View> mDefaultPaddedViews;

	public StyledTableMultiColumnRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public StyledTableMultiColumnRow(Context context) {
		super(context);
	}

	private View addDivider() {
		
		View divider = new View(getContext());
		divider.setBackgroundColor(mDividerColor);
		addView(divider, new LayoutParams(mDividerWidth, LayoutParams.MATCH_PARENT));
		
		return divider;
	}
	
	private boolean takeDefaultPadding(View view) {
		// Returns true for a view already tracked, or for one whose left and right padding are
		// both 0, which is then tracked. A view with its own horizontal padding is never changed.
		if (mDefaultPaddedViews.contains(view)) {
			return true;
		}
		if (view.getPaddingLeft() == 0 && view.getPaddingRight() == 0) {
			mDefaultPaddedViews.add(view);
			return true;
		}
		return false;
	}
	
	public void addColumn(int columnId, View columnView) {
		// Inserting at index size() appends; the range check in insertColumn allows it.
		insertColumn(columnId, columnView, mColumnViews.size());
	}
	
	public void addColumn(View columnView) {
		addColumn(columnView.getId(), columnView);
	}
	
	private int getIndexOfId(int columnId) {
		for (int index = 0; index < mColumnViews.size(); index++) {
			View columnView = mColumnViews.get(index);
			if (columnView.getId() == columnId) {
				return index;
			}
		}
		return -1;
	}
	
	public View getColumnViewOfId(int columnId) {
		for (int index = 0; index < mColumnViews.size(); index++) {
			View columnView = mColumnViews.get(index);
			if (columnView.getId() == columnId) {
				return columnView;
			}
		}
		return null;
	}
	
	public void insertColumn(int columnId, View columnView, int columnIndex) {
		// An id of -1 (View.NO_ID) is rejected, and the index must be between 0 and size()
		// inclusive. Both failures return silently.
		if (columnId == -1) {
			return;
		}
		if (columnIndex < 0 || columnIndex > mColumnViews.size()) {
			return;
		}
		
		columnView.setId(columnId);
		// Any column with the same id is removed first, so ids stay unique. If it sat before the
		// target, the target index moves down by one. For example, reinserting A into [A,B,C] at 2
		// removes it to leave [B,C] and inserts at 1, giving [B,A,C].
		int removedRowIndex = removeRowWithId(columnId);
		if (removedRowIndex >=0 && removedRowIndex < columnIndex) {
			columnIndex--;
		}
		
		mColumnViews.add(columnIndex,columnView);
		requestRebuild();
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		
		// Children with an id become columns. Those without an id stay out of the list and are
		// dropped by removeAllViews in the next rebuild.
		int childCount = getChildCount();
		
		if (childCount > 0) {
			for (int index = 0; index < childCount; index++) {
				View columnView = getChildAt(index);
				if (columnView.getId() != View.NO_ID) {
					addColumn(columnView);
				}
			}
		}
		requestRebuild();
	}
	
	@Override
	public void onInit(Context context, AttributeSet attrs) {
		super.onInit(context, attrs);
		
		// The divider width comes from a dimension, and the default divider color can be replaced
		// from XML.
		mDividerWidth = context.getResources().getDimensionPixelSize(2131165567);
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(0xFFFFFFFF);
		mColumnViews = new ArrayList<View>();
		mDefaultPaddedViews = new ArrayList<View>();
		mDividerColor = 0xffe6e8ea;
		
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Fancy, 0, 0);
			if (a != null) {
				mDividerColor = a.getColor(25, mDividerColor);
				a.recycle();
			}
		}
		mColumnHorizontalPadding = getResources().getDimensionPixelSize(2131165208);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rebuilds before measuring so the children being measured match the current column list.
		if (mNeedRebuild) {
			rebuildRows();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void rebuildRows() {
		
		View lastView = null;
		boolean addDivider = false;

		// Detaches every child, including dividers from the last pass. retainAll drops padding
		// records for columns that are no longer listed.
		removeAllViews();
		mDefaultPaddedViews.retainAll(mColumnViews);
		for (int index = 0; index < mColumnViews.size(); index++) {
			View columnView = mColumnViews.get(index);
			// GONE columns are still added as children, but they get no divider or padding and do
			// not set addDivider. Dividers therefore appear only between visible columns.
			if (columnView.getVisibility() == View.GONE) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
				LayoutParams oldParams = (LayoutParams)columnView.getLayoutParams();
				if (oldParams != null && oldParams.width != LayoutParams.MATCH_PARENT) {
					layoutParams.width = oldParams.width;
					layoutParams.weight = oldParams.weight;
				}
				addView(columnView, layoutParams);
				continue;
			}
			if (addDivider) {
				addDivider();
			}
			// Fresh params give each column an equal share (width 0, weight 1). If the old params
			// had a width other than MATCH_PARENT, that width and weight are copied, so the values
			// survive repeated rebuilds.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
			LayoutParams oldParams = (LayoutParams)columnView.getLayoutParams();
			if (oldParams != null && oldParams.width != LayoutParams.MATCH_PARENT) {
				layoutParams.width = oldParams.width;
				layoutParams.weight = oldParams.weight;
			}
			addView(columnView, layoutParams);
			// Columns that are table rows can opt out of the padding through useDefaultPadding.
			if (columnView instanceof StyledTable.RowAdapter) {
				if (((StyledTable.RowAdapter)columnView).useDefaultPadding() && takeDefaultPadding(columnView)) {
					// Left padding is 0 for the first visible column and right padding is 0 for
					// the last listed index. Three visible columns with padding p get [0,p], [p,p]
					// and [p,0].
					columnView.setPadding(!addDivider ? 0 : mColumnHorizontalPadding, columnView.getPaddingTop(), index == (mColumnViews.size() - 1) ? 0 : mColumnHorizontalPadding, columnView.getPaddingBottom());
				}
			} else if (takeDefaultPadding(columnView)) {
				columnView.setPadding(!addDivider ? 0 : mColumnHorizontalPadding, columnView.getPaddingTop(), index == (mColumnViews.size() - 1) ? 0 : mColumnHorizontalPadding, columnView.getPaddingBottom());
			}
			lastView = columnView;
			
			addDivider = true;
		}
		// When trailing columns are GONE, the last visible column is not the last index, so its
		// right padding is set to 0 here.
		if (lastView != null) {
			if (lastView instanceof StyledTable.RowAdapter) {
				if (((StyledTable.RowAdapter)lastView).useDefaultPadding() && mDefaultPaddedViews.contains(lastView)) {
					lastView.setPadding(lastView.getPaddingLeft(), lastView.getPaddingTop(), 0, lastView.getPaddingBottom());
				}
			} else if (mDefaultPaddedViews.contains(lastView)) {
				lastView.setPadding(lastView.getPaddingLeft(), lastView.getPaddingTop(), 0, lastView.getPaddingBottom());
			}
		}
		mNeedRebuild = false;
	}

	public void removeAllRows() {
		
		mColumnViews.clear();
		requestRebuild();
	}
	
	public int removeRowAtIndex(int rowIndex) {
		
		// Returns the removed index, or -1 for an index out of range, in which case no rebuild is
		// requested.
		if (rowIndex >= 0 && rowIndex < mColumnViews.size()) {
			mColumnViews.remove(rowIndex);
			requestRebuild();
			return rowIndex;
		}
		return -1;
	}

	public int removeRowWithId(int rowId) {
		
		return removeRowAtIndex(getIndexOfId(rowId));
	}

	public void requestRebuild() {
		
		// The flag is consumed by the next onMeasure. Several changes before layout cause only one
		// rebuild.
		mNeedRebuild = true;
		requestLayout();
	}

	public void setOnClickListener(int columnId, OnClickListener l) {
		View columnView = getColumnViewOfId(columnId);
		// An unknown column id is ignored.
		if (columnView == null) {
			return;
		}
		columnView.setOnClickListener(l);
	}
}
