/*
 * Lays its children out in one horizontal row, giving each a share of the free width in proportion
 * to a weight array. Any FeedView child whose share falls below its getMinWidth gets more weight,
 * taken from the other children. setWeights sets a dirty flag and requests layout, and onLayout
 * repositions children only when that flag or its changed argument is set. The row height is fixed
 * when setRowHeight is called, and the noText flag is read at that moment, so setNoText must come
 * first.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class FeedViewGroup extends ViewGroup {

	/**
	 * Height reported by onMeasure, in pixels; zero until setRowHeight is called.
	 */
	private int height;
	/**
	 * One weight per child, in child order; it needs at least getChildCount() entries whenever a
	 * layout runs.
	 */
	private float[] weights;
	/**
	 * Spacing unit in pixels: the row gets twice this on the left, right and top, and twice this
	 * between neighbouring children.
	 */
	private int itemPadding;
	private final float density;
	private boolean noText;
	
	public FeedViewGroup(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setNoText( boolean val )
	{
		noText = val;
	}
	
	public void setWeights( float[] weights ) {
		this.weights = weights;
		needCompile = true;
		requestLayout();
	}
	
	public void setRowHeight( int height ) {
		// Without text the height is used as given; otherwise 85 dp is added, e.g. density 2 and
		// height 100 give 270 px.
		if ( noText )
		{
			this.height = height;
		}
		else
		{
			this.height = (int)(85 * density) + height;
		}
	}
	
	/**
	 * True until onLayout has placed the children for the current weights and size.
	 */
	private boolean needCompile = true;
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		if ( changed ) {
			needCompile = true;
		}
		
		int w = getWidth();
		int h = getHeight();
		
		if ( needCompile )
		{
			float[] adjustedWeights = getAdjustedWeights();
			float total = 0.0f;
			for( int i = 0; i < getChildCount(); i++ ) {
				total += adjustedWeights[i];
			}
			
			int x = itemPadding*2;
			int y = itemPadding*2;
			// Width left for children after margins and gaps, e.g. w 1000, padding 10 and 3
			// children give 1000 - 40 - 40 = 920.
			float cw = w - itemPadding*4 - itemPadding*2*(getChildCount() - 1);
			
			int child_count = getChildCount();
			
			for( int i = 0; i < child_count; i++ ) {
				
				// With weights 1, 1, 2 (total 4) and cw 920 the widths are 230, 230 and 460.
				int child_width = (int)(cw * (adjustedWeights[i] / total)); 
				View child = getChildAt(i);
				if ( child instanceof FeedView ) {
					FeedView fv = (FeedView)child;
					int mw = fv.getMinWidth();
					// A negative minimum width means the child has no minimum.
					if ( mw >= 0 && child_width < mw ) {
						child_width = mw;
					}
					
					// Clamps a widened child to the space left, but never below 100 px, so it can
					// still pass the right edge.
					if ( x + child_width + 2*itemPadding > w ) {
						// just in case
						child_width = Math.max(w - x - 2*itemPadding, 100);
					}
				}
				
				// Every child runs from the top offset down to the full group height; the bottom
				// is not inset.
				child.layout(x, y, x + child_width, h);
				
				x += child_width + 2*itemPadding;
				
			}
			
			needCompile = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	public void setItemPadding(int itemPadding) {
		this.itemPadding = itemPadding;
	}	
	
	/**
	 * With one child the weights array is returned as is. Otherwise the first n weights are
	 * copied, and each FeedView child under its minimum is raised to the weight that yields that
	 * minimum, with the difference spread evenly over the other children.
	 */
	private float[] getAdjustedWeights() {
		
		float[] adjustedWeights = new float[weights.length];
		
		if ( getChildCount() == 1 ) {
			adjustedWeights = weights;
		}
		else {
			int w = getWidth();
		
			float totalWeight = 0.0f;
			for( int i = 0; i < getChildCount(); i++ ) {
				adjustedWeights[i] = weights[i];
				totalWeight += adjustedWeights[i];
			}
			
			float content_width = w - itemPadding*4 - itemPadding*2*(getChildCount() - 1);
			
			// check the min width
			int child_count = getChildCount();
			for( int i = 0; i < child_count; i++ ) {
				int child_width = (int)(content_width * (adjustedWeights[i] / totalWeight));
				View child = getChildAt(i);
				if ( child instanceof FeedView ) {
					FeedView fv = (FeedView)child;
					int mw = fv.getMinWidth();
					if ( mw >= 0 && child_width < mw ) {
						// this child needs more weight; take it from the other children
						float showingWeight = mw * totalWeight / content_width;
						float needShrink = showingWeight - adjustedWeights[i];
						
						// count the available items for shrink
						int availableForShrink = child_count - 1;
						for( int k = 0; k < i; k++ ) {
							View childk = getChildAt(k);
							if ( childk instanceof FeedView ) {
								int childWidthk = (int)(content_width * (adjustedWeights[k] / totalWeight));
								int mwk = ((FeedView)childk).getMinWidth();
								if ( mwk >= 0 && childWidthk <= mwk ) {
									availableForShrink -= 1;
								}
							}
						}
						
						// shrink the other children to make up for it
						for( int k = 0; k < child_count; k++ ) {
							if ( k == i || needShrink <= 0.0f || availableForShrink == 0 ) {
								continue;
							}
							
							float oridb = adjustedWeights[k];
							// Each remaining child gives an equal part of what is still owed:
							// 0.304 over two children takes 0.152, then 0.152 from the last.
							float db = adjustedWeights[k] - needShrink / availableForShrink;
							
							int childWidthk = (int)(content_width * (adjustedWeights[k] / totalWeight));
							View childk = getChildAt(k);
							if ( k < i && childk instanceof FeedView ) {
								// an earlier child under the minimum width gets the minimum weight instead
								int mwk = ((FeedView)childk).getMinWidth();
								if ( mwk >= 0 && childWidthk < mwk ) {
									// An earlier child under its minimum is set to its minimum
									// weight instead, which can raise needShrink.
									db = mwk * totalWeight / content_width;
								}
							}
							
							// Only what was actually taken counts against the debt.
							needShrink -= oridb - db;
							adjustedWeights[k] = db;
							availableForShrink -= 1;
						}
						
						// Any part that could not be taken is removed from this child's target
						// again.
						adjustedWeights[i] = showingWeight - needShrink;
					}
				}
			}
		}
		
		return adjustedWeights;
	}
	
	/**
	 * Estimates how many children fit in a row, e.g. width 1000, padding 10 and min width 200 give
	 * 940 / 220 = 4.
	 */
	public static int getMaxItemCountPerRow( int width, int itemPadding, FeedView dummy ) {
		width -= itemPadding * 6;
		return width / ( dummy.getMinWidth() + 2*itemPadding );
	}
}
