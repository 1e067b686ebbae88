/*
 * Builds a vertical row with a title and a horizontally scrolling strip of round color swatches.
 * setColors replaces the swatches from a result list, and each entry supplies a "value" and a
 * "label". Tapping a swatch stores its value as the selection, refreshes every swatch's selected
 * state through updateColorItemViews and reports value and label to mListener.
 * setSelectedColorName refreshes the same way without notifying. setColors must run before any
 * selection update, because it is what creates mColorItemViews.
 */
package com.zallavia.app.widgets.styled;

import app.api.request.FancyApi;
import app.ui.util.DeviceUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zallavia.app.widgets.FancyFrameLayout;
import com.zallavia.app.widgets.FancyTextView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Row item for selecting colors.
 */
public class StyledTableColorSelectorRow extends StyledTableLinearLayoutRow {
	
	public interface OnColorClickedListener {
		void onColorClicked(String color, String label);
	}
	
	/**
	 * Clickable oval swatch that keeps the color value it was built for, which is later matched
	 * against the selection.
	 */
	public static class ColorSwatchView extends FancyFrameLayout {
		public String colorValue;
		
		public ColorSwatchView(Context c, String colorValue) {
			super(c);
			this.colorValue = colorValue;

			this.setClickable(true);
			this.setFocusable(true);
			
			StyledProperty properties = new StyledProperty();
			properties.color.ripple = 0xff3e85cd;
			properties.border.shapeStyle = GradientDrawable.OVAL;
			properties.applyStyle(this);
		}
		
	}
	public HorizontalScrollView mScrollView;
	public LinearLayout mColorContainer;
	public FancyTextView mTitleView;
	
	/**
	 * Holds a swatch value, not a label; null means no swatch is selected.
	 */
	public String mSelectedColorName;
	
	public ArrayList<ColorSwatchView> mColorItemViews;
	public OnColorClickedListener mListener;
	
	public StyledTableColorSelectorRow(Context context) {
		super(context);
	}
	
	public StyledTableColorSelectorRow(Context context, AttributeSet attr){
		super(context, attr);
	}
	
	@Override
	public void onInit(Context context, AttributeSet attr) {
		super.onInit(context, attr);
		
		this.setOrientation(LinearLayout.VERTICAL);
        
		Resources res = context.getResources();
		// Calls super because the override below sends padding to child views that do not exist
		// yet at this point.
		super.setPadding(0, res.getDimensionPixelSize(2131165237), 0, 
				res.getDimensionPixelSize(2131165233));
				
		// Title
		mTitleView = new FancyTextView(this.getContext());
		mTitleView.setFontName  ( "regular");
		mTitleView.setTextColor ( res.getColorStateList(2131099696) );
		mTitleView.setFancyTextSize( 2131165789 );
		mTitleView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL );
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = res.getDimensionPixelOffset(2131165208);
		
        this.addView(mTitleView, lp);
        mTitleView.setText(2131756062);
        
        // color container
        mScrollView = new HorizontalScrollView(context);

        mColorContainer = new LinearLayout(context);
        mColorContainer.setOrientation(LinearLayout.HORIZONTAL);

        mScrollView.addView(mColorContainer);
        LinearLayout.LayoutParams lp_container = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(mScrollView, lp_container);
        
	}
	
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		mTitleView.setPadding(left, 0, right, 0);
		mColorContainer.setPadding(left, 0, right, bottom);
	}
	
	public void setColors(FancyApi.ResultList colors) {
		Context c = this.getContext();
		
		// Each call discards the previous swatches and the old list, so views from an earlier call
		// stop being updated.
		mColorContainer.removeAllViews();
		mColorItemViews = new ArrayList<ColorSwatchView>();
		
		boolean padding = false;
		for (FancyApi.ResponseMap color: colors) {
			// Each entry must hold strings under these keys, or the casts fail.
			final String value = (String) color.get("value");
			final String label = (String) color.get("label");
			final ColorSwatchView view = new ColorSwatchView(c, value);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedColorName = value;
					updateColorItemViews();
					if (mListener != null) {
						mListener.onColorClicked(value, label);
					}
					
				}
			});
			
			LinearLayout.LayoutParams ep = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Only swatches after the first get a left gap. Example: three colors get margins of
			// 0, 20 dp and 20 dp.
			if (padding) {
				ep.leftMargin = DeviceUtils.dpToPx(20.0F);
			} 
			mColorContainer.addView(view, ep);
			mColorItemViews.add(view);
			
			padding = true;
		}
		
	}
	
	public void setSelectedColorName(String color) {
		mSelectedColorName = color;
		updateColorItemViews();
	}
	
	public String getSelectedColorName() {
		return mSelectedColorName;
	}
	
	public void setOnColorClickedListener(OnColorClickedListener listener) {
		mListener = listener;
	}
	
	private void updateColorItemViews() {
		DeviceUtils.dpToPx(4.0F);
		
		// Marks only the swatch whose value matches the selection as selected.
		Iterator<ColorSwatchView> iter = mColorItemViews.iterator();
		while (iter.hasNext()) {
			ColorSwatchView view = iter.next();
			String color = view.colorValue;
			boolean selected = false;
			// A null selection leaves every swatch unselected, and a swatch with a null value
			// never matches a non-null selection.
			if (mSelectedColorName != null || color != null) {
				if (mSelectedColorName != null) {
					selected = mSelectedColorName.equals(color);
				}
			}
			view.setSelected(selected);
		}
	}
	
	
	

}
