/*
 * A vertical row with a title line above a PriceSelectorView. The title line has fixed title text
 * on the left and the current currency on the right. onInit builds both parts and registers an
 * internal listener on the selector. That listener writes the reported currency into the
 * right-hand text, then forwards all four values to the listener given through
 * setOnPriceChangeListener. setPadding is redirected to the two children, so the row's own
 * vertical padding, set once in onInit, stays fixed.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.PriceSelectorView;

public class StyledTablePriceSelectorRow extends StyledTableLinearLayoutRow {
	
	public LinearLayout                 mTitleContainer;
	public FancyTextView       mTitleView;
	public FancyTextView       mPriceView;
	public PriceSelectorView   mPriceSelector;
	/**
	 * May be null. Until a listener is set, price changes only update the currency text.
	 */
	public PriceSelectorView.OnPriceChangeListener mListener;

	public StyledTablePriceSelectorRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StyledTablePriceSelectorRow(Context context) {
		super(context);
	}

	@Override
	public void onInit(Context context, AttributeSet attrs) {
		super.onInit(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		
		Resources res = context.getResources();
		// Calls super.setPadding because the override would reach mTitleContainer, which does not
		// exist yet at this point.
		super.setPadding(0, res.getDimensionPixelSize(2131165237), 0, res.getDimensionPixelSize(2131165233));

		// add table key/value 
		mTitleContainer = new LinearLayout(getContext());
		mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
		
		FancyTextView keyView = new FancyTextView(getContext());
		mTitleView = keyView;
		keyView.setFontName("regular");
		keyView.setTextColor(res.getColorStateList(2131099696));
		keyView.setFancyTextSize(2131165789);
		keyView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
		keyView.setText(2131755896);
		// The title takes all leftover width (width 0, weight 1), while the currency text wraps
		// its content at the end.
		LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		mTitleContainer.addView(keyView,keyParams);

		FancyTextView valueView = new FancyTextView(getContext());
		mPriceView = valueView;
		valueView.setFontName("medium");
		valueView.setTextColor(res.getColorStateList(2131099696));
		valueView.setFancyTextSize(2131165789);
		valueView.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
		valueView.setText(2131755880);
		LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTitleContainer.addView(valueView,valueParams);
		
		LayoutParams titleContainerParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The bottom margin separates the title line from the selector.
		titleContainerParams.bottomMargin = res.getDimensionPixelOffset(2131165208);
		addView(mTitleContainer, titleContainerParams);

		// add price selector
		mPriceSelector = new PriceSelectorView(getContext());
		LinearLayout.LayoutParams selectorParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mPriceSelector, selectorParams);
		
		mPriceSelector.setOnPriceChangeListener(new PriceSelectorView.OnPriceChangeListener() {
			@Override public void onPriceChange(int basePrice, int price,String baseCurrency, String currency) {
				// The currency text is updated before the external listener is called.
				mPriceView.setText(currency);
				if (mListener != null) mListener.onPriceChange(basePrice, price, baseCurrency, currency);
			}
		});
	}

	public void resetSelection() {
		mPriceSelector.resetSelection();
	}
	
	public void setOnPriceChangeListener(PriceSelectorView.OnPriceChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Only left and right are used, applied to both children. The top and bottom arguments are
		// ignored.
		mTitleContainer.setPadding(left, 0, right, 0);
		mPriceSelector.setPadding(left, 0, right, 0);
	}

	public void setSelection(int price, int actualPrice) {
		mPriceSelector.setSelection(price, actualPrice);
	}

	public void setSelection(String currency) {
		mPriceSelector.setSelection(currency);
	}
}
