/*
 * Builds a horizontal table row with a weighted vertical column holding a title and an optional
 * subtitle, followed by one or more checkboxes. onInit reads the title, subtitle, checkbox count
 * and font from styled attributes, builds the column, and then calls addCheckBox once per count.
 * The first addCheckBox call installs a row click handler that flips all boxes together, and both
 * row taps and single box taps report to mListener. Index-based accessors ignore indices outside
 * the list instead of throwing.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyTextView;

import java.util.ArrayList;

public class StyledTableCheckBoxRow extends StyledTableLinearLayoutRow {
	
	/**
	 * Called after a box has changed, whether from a tap on one box or on the row itself; the row
	 * passes itself so the receiver can read each box with isChecked(int).
	 */
	public static interface OnCheckBoxClickListener {
		public void onCheckBoxClick(StyledTableCheckBoxRow row);
	}
	
	public FancyTextView mTitleView;
	public FancyTextView mSubtitleView;
	public LinearLayout  mTitleContainer;
	/**
	 * List order is creation order, which is the reverse of on-screen order because addCheckBox
	 * inserts each new box in front of the existing ones; index 0 is the box farthest toward the
	 * end.
	 */
	public ArrayList<CheckBox> mCheckBoxes;
	
	public OnCheckBoxClickListener mListener;
	
	public StyledTableCheckBoxRow(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public StyledTableCheckBoxRow(Context context) {
		super(context);
	}
	
	@Override
	public void onInit(Context context, AttributeSet attr) {
		super.onInit(context, attr);
	
		String title = null;
		String subitle = null;
		String fontName = null;
		// Defaults to one checkbox; a count of zero or less adds none, and then the row click
		// handler is never installed.
		int number = 1;
		if (attr != null) {
			TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.Fancy, 0, 0);
			if (ta != null) {
				
				title = ta.getString(44);
				subitle = ta.getString(38);
				number = ta.getInt(22, 1);
				fontName = ta.getString(28);
				
				ta.recycle();
			}
		}
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		if (Build.VERSION.SDK_INT >= 17){
			this.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		}
		Resources res = context.getResources();
		this.setPadding(0, res.getDimensionPixelSize(2131165237), 0, 
				res.getDimensionPixelSize(2131165233));
		
		this.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
		
		mTitleContainer = new LinearLayout(this.getContext());
        mTitleContainer.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 makes the title column take whatever width the checkboxes
        // leave.
        LinearLayout.LayoutParams ep = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        ep.weight = 1.0f;
		this.addView(mTitleContainer,ep);
		
		FancyTextView tv = new FancyTextView(this.getContext());
		tv.setFontName  ( fontName != null ? fontName : "regular");
		tv.setTextColor ( res.getColorStateList(2131099696) );
		tv.setFancyTextSize( 2131165789 );
		tv.setSingleLine(false);
		tv.setGravity(Gravity.START|Gravity.CENTER_VERTICAL );
		
		ep = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mTitleContainer.addView(tv, ep);
		tv.setText(title);
		
		mTitleView = tv;
		
		// The subtitle view exists only when the attribute supplies one; otherwise setSubitle
		// creates it later.
		if (subitle != null) {
			
			prepareSubtitle();
			mSubtitleView.setText(subitle);
		}
		
		mCheckBoxes = new ArrayList<CheckBox>();
		for (int i = 0; i < number; ++i) {
			addCheckBox();
		}
		
		this.setClickable(true);
        this.setFocusable(true);
        
    }
	
	public void addCheckBox() {
		
		// The row click handler is attached once, while the list is still empty; calling super
		// keeps the overridden setOnClickListener below from wrapping it.
		if (mCheckBoxes.size() == 0) {
			super.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// newState stays true only if every box is checked, and each box is then set
					// to its opposite, so all checked becomes all unchecked and any mix becomes
					// all checked. Example: two boxes with one checked give newState false, and
					// both end checked.
					boolean newState = true;
					for (CheckBox cb : mCheckBoxes) {
						if (!cb.isChecked()) {
							newState = false;
							break;
						}
					}
					
					for (CheckBox cb : mCheckBoxes) {
						cb.setChecked(!newState);
					}
					
					if (mListener != null) {
						mListener.onCheckBoxClick(StyledTableCheckBoxRow.this);
					}
				}
			});
		}
		
		Resources res = this.getResources();
		CheckBox checkbox = new CheckBox(this.getContext());
		checkbox.setBackgroundResource(2131230919);
		checkbox.setButtonDrawable(2131230895);
		checkbox.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		// A start margin follows layout direction on API 17 and later; older versions only offer a
		// left margin.
		if (Build.VERSION.SDK_INT >= 17){
			lp.setMarginStart(res.getDimensionPixelOffset(2131165208));
		} else {
			lp.leftMargin = res.getDimensionPixelOffset(2131165208);
		}
		// The index is the child count minus the boxes already added, which puts the new box just
		// before the existing boxes. Example: with the title column and one box the count is 2, so
		// the new box goes in at index 1, between them.
		this.addView(checkbox, this.getChildCount() - mCheckBoxes.size(), lp);
		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled itself when this runs, so the listener sees the new
				// state.
				if (mListener != null) {
					mListener.onCheckBoxClick(StyledTableCheckBoxRow.this);
				}
			}
		});
		mCheckBoxes.add(checkbox);
		
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.mTitleView.setEnabled(enabled);
		if (this.mSubtitleView != null) {
			this.mSubtitleView.setEnabled(enabled);
		}
		for (CheckBox cb : mCheckBoxes) {
			cb.setEnabled(enabled);
		}
	}
	
	public boolean isChecked(int index) {
		// Out-of-range indices, including any index when there are no boxes, read as unchecked.
		if (index < 0 || index >= mCheckBoxes.size()) return false;
	    return mCheckBoxes.get(index).isChecked();
    }
	
	/**
	 * Uses the first created box, which sits at the end side of the row.
	 */
	public boolean isChecked() {
        return this.isChecked(0);
    }
	
	public void setChecked(int index, boolean checked) {
		if (index < 0 || index >= mCheckBoxes.size()) return;
		mCheckBoxes.get(index).setChecked(checked);
	}
	
	public void setChecked(boolean checked) {
		this.setChecked(0, checked);
	}
	
    public void setButtonDrawable(int index, int resid) {
        if (index < 0 || index >= mCheckBoxes.size()) return;
    	mCheckBoxes.get(index).setButtonDrawable(resid);
    }
	
	public CharSequence getSubitle() {
		// With no subtitle view, an empty string is returned rather than null.
		if (mSubtitleView == null) return "";
        return mSubtitleView.getText();
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }
    
    public void setSubitle(CharSequence text) {
        prepareSubtitle();
        mSubtitleView.setText(text);
    }
    
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }
    
    public void setSubitle(int resid) {
        prepareSubtitle();
        mSubtitleView.setText(resid);
    }
    
    public void setTitle(int resid) {
        mTitleView.setText(resid);
    }
    
    public void setSubtitleVisibility(int visibility) {
		if (mSubtitleView != null) {
			mSubtitleView.setVisibility(visibility);
		}
	}
    
    public void setOnCheckBoxClickListener(OnCheckBoxClickListener listener) {
        mListener = listener;
    }
    
    @Override
    public void setOnClickListener(final OnClickListener listener) {
    	// The listener is not attached to the view but adapted into mListener, so it fires after
    	// box taps and after the row toggle; null clears mListener while the row toggle keeps
    	// working.
    	if (listener == null) {
    		setOnCheckBoxClickListener(null);
    	} else {
    		// Row clicks are reported through the checkbox click listener.
    		setOnCheckBoxClickListener(new OnCheckBoxClickListener() {
				@Override
				public void onCheckBoxClick(StyledTableCheckBoxRow row) {
					listener.onClick(StyledTableCheckBoxRow.this);
				}
			});
    	}
    }
    
    private void prepareSubtitle() {
        // Repeated calls reuse the same view, so the column never gets a second subtitle.
        if (mSubtitleView != null) return;
        
        FancyTextView tv = new FancyTextView(this.getContext());
		tv.setFontName  ( "regular");
		tv.setTextColor ( 0xffadafb3 );
		tv.setFancyTextSize( 2131165785 );
		tv.setSingleLine(false);
		tv.setGravity(Gravity.START|Gravity.CENTER_VERTICAL );
		
		Resources res = this.getResources();
		LinearLayout.LayoutParams ep = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ep.topMargin = res.getDimensionPixelOffset(2131165306);
		// Added after the title, so the subtitle sits under it in the vertical column.
		mTitleContainer.addView(tv, ep);
		
		mSubtitleView = tv;
    }
	
}
