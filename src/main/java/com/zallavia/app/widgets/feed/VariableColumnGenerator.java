/*
 * Lays feed items out into rows whose column count varies by view type. At construction, build()
 * asks the host about each view type and fills a ViewTypeInfo: row heights indexed by column count
 * minus one, plus a column count cycle picked from COL_COUNT_SEQ_PATTERN by how many heights were
 * produced. nextRow walks the cycle for the first item's type, advancing the shared patternIndex,
 * until it reaches a count with a usable height. Because patternIndex persists in each
 * ViewTypeInfo, successive nextRow calls continue the cycle where the last one stopped.
 */
package com.zallavia.app.widgets.feed;

import app.feed.FeedHost;

import java.util.ArrayList;

public class VariableColumnGenerator extends ColumnGenerator {
	
	public VariableColumnGenerator(FeedHost feedFragment) {
		super(feedFragment);
		build();
	}
	
	public int mViewTypeCount;
	public ViewTypeInfo[] mViewTypeInfos;

	// Per view type: the column count cycle and the row height for each column count
	public class ViewTypeInfo {
		public int patternIndex;
		public ArrayList<Integer> rowHeights;
		public int[] columnCounts;
	}
	// Column count cycles, chosen by the number of column counts a view type supports
	public static final int[][] COL_COUNT_SEQ_PATTERN = new int[][] {
			{ 1 },
			{ 2, 2, 1 },
			{ 2, 3, 1, 2 },
			{ 3, 2, 1, 2, 4 },
			{ 4, 3, 2, 3, 1, 5 },
			{ 6, 5, 3, 1, 4, 2, 5 }
	};
	
	private void build() {
		mViewTypeCount = mFeedFragment.getFeedViewTypeCount();
		mViewTypeInfos = new ViewTypeInfo[mViewTypeCount];
		for (int i = 0; i < mViewTypeCount; i++) {
			build(i);
		}
	}
	
	@Override
	public FeedFragment.Row nextRow(int offset) {
		int i, n;
		
		n = mItems.size();
		int remaining = n - offset, offsetType;
		offsetType = mFeedFragment.getFeedViewType(offset);
		float[] colWeights;
		boolean[] colVisibility;
		final ViewTypeInfo vt;
		int rowHeight = -1, itemCount = 1, actualItemCount = 1;
		boolean violate;
		
		vt = mViewTypeInfos[offsetType];
		
		do {
			if (mViewTypeCount > 1) {
				itemCount = 1;
				// With several view types, a row gathers consecutive items of the same type up to
				// the cycle's column count, and a type change ends it early; e.g. the cycle wants
				// 3, the next item has another type, so itemCount is 1 and violate is true.
				for (i = 1; i < remaining && itemCount < vt.columnCounts[vt.patternIndex]; i++) {
					if (offsetType != mFeedFragment.getFeedViewType(offset + itemCount)) {
						break;
					}
					itemCount++;
				}
				violate = vt.columnCounts[vt.patternIndex] != itemCount;
			} else {
				itemCount = vt.columnCounts[vt.patternIndex];
				violate = false;
			}
			actualItemCount = Math.min(remaining, itemCount);
		
			// A -1 height marks a column count whose square cells would exceed 1.5 times
			// mMaxRowHeight; such a count is skipped by looping again, unless the row was already
			// cut short by a type change, which takes mMaxRowHeight instead.
			rowHeight = vt.rowHeights.get(itemCount - 1);
			if (rowHeight < 0) {
				if (violate) {
					rowHeight = mMaxRowHeight;
				}
			}
			// A wrap-height row (height 0) holding the last items gets 1.5 times mMaxRowHeight and
			// leaves patternIndex where it is.
			if (rowHeight == 0 && actualItemCount == remaining) {
	        	rowHeight = (int) (mMaxRowHeight * 1.5F);
	        	break;
			}
			
			vt.patternIndex++;
			if (vt.patternIndex >= vt.columnCounts.length) {
				vt.patternIndex = 0;
			}
		} while (rowHeight == -1);
		
        colWeights = new float[itemCount];
        colVisibility = new boolean[itemCount];
        for (i = 0; i < itemCount; i++) {
        	// Columns past the remaining items keep weight 1 but are hidden, so the visible cells
        	// stay the same width as in a full row.
        	if (i < actualItemCount) {
        		colWeights[i] = 1.0F;
        		colVisibility[i] = true;
        	} else {
        		colWeights[i] = 1.0F;
        		colVisibility[i] = false;
        	}
        }
        
        return new FeedFragment.Row(offsetType, offset, itemCount, rowHeight, colWeights, colVisibility);
	}
	
	private void build(int type) {
		int i;
		boolean wrapHeight = mFeedFragment.isFeedViewTypeWrapHeight(type);
		boolean fullWidth = mFeedFragment.isFeedViewTypeFullWidth(type);
		ViewTypeInfo vt = mViewTypeInfos[type] = new ViewTypeInfo();
		vt.patternIndex = 0;
        vt.rowHeights = new ArrayList();
        final ArrayList<Integer> actualHeights = vt.rowHeights;
        
        // A full-width type stores a single height, so its cycle is the one-column pattern.
        if (fullWidth) {
        	if (wrapHeight) {
        		actualHeights.add(0);
        	} else {
	            int height = FeedRow.getHeightForSquare(1, mScreenWidth, mFeedStyle);
	            // Oversized heights are clamped in two steps; with mMaxRowHeight 400, a 700 height
	            // becomes 600 and a 500 height becomes 400.
	            if (height > mMaxRowHeight * 1.5F) {
	            	height = (int) (mMaxRowHeight * 1.5F);
	            } else if (height > mMaxRowHeight) { 
	            	height = mMaxRowHeight;
	            }
	            actualHeights.add(height);
        	}
			
        } else {
        
	        BaseFeedView feedView = mFeedFragment.getFeedView(type);
		    int expectedMaxItem = FeedRow.getMaxItemCountPerRow(mScreenWidth, feedView);
		    // Capped at 6 because there are six cycles, one per possible height count.
		    expectedMaxItem = Math.min(6, expectedMaxItem);
			
		    if (!wrapHeight) {
		    
			    for (i = 1; i <= expectedMaxItem; i++) {
			    	int height = FeedRow.getHeightForSquare(i, mScreenWidth, mFeedStyle);
			    	if (height > mMaxRowHeight * 1.5F) {
			    		height = -1;
			    	} else if (height > mMaxRowHeight) {
			    		height = mMaxRowHeight;
			    	}
			        
			        actualHeights.add(height);
			        if (actualHeights.size() - 1 >= COL_COUNT_SEQ_PATTERN.length) {
			        	break;
			        }
			    }
			    
			    if (actualHeights.size() == 0) {
			    	actualHeights.add((int) (mMaxRowHeight * 1.5F));
			    } else if (actualHeights.get(expectedMaxItem - 1).intValue() == -1) {
			    	actualHeights.set(expectedMaxItem - 1, (int) (mMaxRowHeight * 1.5F));
			    }
		    
		    } else {
		    	
		    	// Wrap-height types store 0 for every count, and nextRow treats 0 as a usable
		    	// height.
		    	for (i = 1; i <= expectedMaxItem; i++) {
		            actualHeights.add(0);
		        }
		    }
        }
        
        // For example, three heights select the cycle 2, 3, 1, 2.
        vt.columnCounts = COL_COUNT_SEQ_PATTERN[actualHeights.size() - 1];
	}
}
