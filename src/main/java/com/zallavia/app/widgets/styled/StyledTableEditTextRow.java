/*
 * Builds a row with a title and an editable field, either side by side or with the title stacked
 * above the field, as chosen by an orientation attribute. Styled attributes can also set the
 * title, initial text, hint, character limit, line limits, input type and single-line mode.
 * Tapping the row focuses the field and asks for the keyboard, and losing focus hides the keyboard
 * again. mListener is told about each text change, a Done or Enter action and the back key, and
 * both of the last two also clear focus.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.FancyTextView;

public class StyledTableEditTextRow extends StyledTableLinearLayoutRow {
	
	public static interface OnTextEditRowListener {
		public void onTextEditChanged(StyledTableEditTextRow row, FancyEditText editView);
	}

	public FancyTextView mTitleView;
	public FancyEditText mEditTextView;
	
	public OnTextEditRowListener mListener;
	
	public StyledTableEditTextRow(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public StyledTableEditTextRow(Context context) {
		super(context);
	}
	
	@Override
	public void onInit(Context context, AttributeSet attr) {
		super.onInit(context, attr);
	
		String title = null;
		String text = null;
		String hint = null;
		// -1 marks an unset value; maxLines applies only above 0, while maxChars and inputType
		// apply from 0, so a maxChars of 0 installs a filter that admits no characters.
		int maxChars = -1;
		int maxLines = -1;
		int inputType = -1;
		int orientation = 0;
		boolean singleLine = true;
		if (attr != null) {
			TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.Fancy, 0, 0);
			if (ta != null) {
				
				title = ta.getString(44);
				text  = ta.getString(11);
				hint  = ta.getString(12);
				maxChars = ta.getInt(15, -1);
				inputType = ta.getInt(17, -1);
				orientation = ta.getInt(3, 0);
				singleLine = ta.getBoolean(14, true);
				maxLines = ta.getInt(13, -1);
				
				ta.recycle();
			}
		}
		
		// Only orientation 1 stacks the title over the field; any other value lays them out side
		// by side.
		this.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL );
		if (Build.VERSION.SDK_INT >= 17){
			this.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		}
		Resources res = context.getResources();
		// Stacked rows use one padding dimension for both top and bottom; side-by-side rows use
		// the same pair as the other row types.
		this.setPadding(0, res.getDimensionPixelSize(orientation == 1 ? 2131165200 : 2131165237), 0, 
				res.getDimensionPixelSize(orientation == 1 ? 2131165200 : 2131165233));
		
		if (orientation == 1) {
        	this.setGravity(Gravity.START|Gravity.TOP);
        } else {
        	this.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        }
        
		
		FancyTextView tv = new FancyTextView(this.getContext());
		
		if (orientation == 1) {
			tv.setFontName  ( "regular");
			tv.setTextColor ( res.getColorStateList(2131099788) );
			tv.setFancyTextSize( 2131165779 );
			tv.setGravity(Gravity.START|Gravity.CENTER_VERTICAL );
			
			LinearLayout.LayoutParams ep = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ep.gravity = Gravity.LEFT;
			ep.bottomMargin = res.getDimensionPixelOffset(2131165246);
			this.addView(tv, ep);
		} else {
			tv.setFontName  ( "regular");
			tv.setTextColor ( res.getColorStateList(2131099696) );
			tv.setFancyTextSize( 2131165789 );
			tv.setGravity(Gravity.START|Gravity.CENTER_VERTICAL );
			
			// With weights 1 and 2.5 the title gets 1/3.5 of the free width, about 29 percent, and
			// the field gets the rest. Example: 350 px free gives 100 px and 250 px.
			LinearLayout.LayoutParams ep = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			ep.gravity = Gravity.CENTER;
	        ep.weight = 1.0f;
	        if (Build.VERSION.SDK_INT >= 17){
	        	ep.setMarginEnd(res.getDimensionPixelOffset(2131165322));
			}else{
				ep.rightMargin = res.getDimensionPixelOffset(2131165322);
			}
			this.addView(tv, ep);
		}
		tv.setText(title);
		
		mTitleView = tv;
		
		// Inflating with a null parent drops the root's layout params, which is why params are
		// built in code below; the layout root must be a FancyEditText for the cast to hold.
		FancyEditText editView = (FancyEditText) LayoutInflater.from(this.getContext()).inflate(2131493163, null);
		editView.setSingleLine(singleLine);
		if (maxLines > 0)
			editView.setMaxLines(maxLines);
		editView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		if (orientation == 1) {
			editView.setFancyTextSize(2131165789);
			editView.setHintTextColor(0xffadafb3);
			editView.setTextColor( res.getColorStateList(2131099695) );
			editView.setFontName("regular");
			editView.setGravity(Gravity.START|Gravity.TOP );
			
			LinearLayout.LayoutParams ep = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The field stretches vertically only when it is multi-line and allowed more than one
			// line.
			if (!singleLine && maxLines > 1) {
				ep.weight = 1;
			}
			ep.topMargin = res.getDimensionPixelOffset(2131165285);
			this.addView(editView, ep);
		} else {
			editView.setFancyTextSize(2131165789);
			editView.setHintTextColor(0xffadafb3);
			editView.setTextColor( res.getColorStateList(2131099696) );
			editView.setFontName("medium");
			editView.setGravity(Gravity.END|Gravity.CENTER_VERTICAL );
			
			LinearLayout.LayoutParams ep = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			ep.gravity = Gravity.CENTER;
	        ep.weight = 2.5f;
			this.addView(editView, ep);
		}
		// Applied before any listener is registered, so the initial text does not notify
		// mListener.
		editView.setText(text);
		editView.setHint(hint);
		if (maxChars >= 0) {
			editView.setFilters(new InputFilter[] {  
					new InputFilter.LengthFilter(maxChars) });
		}
		if (inputType >= 0) {
			editView.setInputType(inputType);
		}
		
		mEditTextView = editView;
		
		this.setClickable(true);
        this.setFocusable(true);
        
        // Tapping anywhere in the row moves focus into the field and requests the soft keyboard.
        this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditTextView.requestFocus();
				InputMethodManager imm = (InputMethodManager)getContext().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEditTextView, InputMethodManager.SHOW_IMPLICIT);
			}
		});
        
        // Selecting all on focus lets a row tap replace the whole value.
        mEditTextView.setSelectAllOnFocus(true);
        mEditTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The title mirrors focus through its selected state, so its color state list can
				// mark the active row.
				mTitleView.setSelected(hasFocus);
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager)getContext().
							getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditTextView.getWindowToken(),0);
				}
			}
		});
        
        mEditTextView.setOnBackKeyListener(new FancyEditText.OnBackKeyListener() {
			@Override
			public boolean onBack() {
				mEditTextView.clearFocus();
				if (mListener != null) {
					mListener.onTextEditChanged(StyledTableEditTextRow.this, mEditTextView);
				}
				return false;
			}
		});
        
        mEditTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Matches the IME Done action or a hardware Enter key-down; event is null for IME
				// actions, which is why it is checked first.
				if (actionId == EditorInfo.IME_ACTION_DONE ||
						(event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
			            event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					mEditTextView.clearFocus();
					if (mListener != null) {
						mListener.onTextEditChanged(StyledTableEditTextRow.this, mEditTextView);
					}
                }
				// Returning false leaves the action unconsumed, so the field's default handling
				// still runs.
				return false;
			}
		});
        
        mEditTextView.setOnTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every edit, not only when editing ends.
				if (mListener != null) {
					mListener.onTextEditChanged(StyledTableEditTextRow.this, mEditTextView);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    }
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.mTitleView.setEnabled(enabled);
		this.mEditTextView.setEnabled(enabled);
		
	}
	
	public CharSequence getTitle() {
        return mTitleView.getText();
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }
    
    public void setTitle(int resid) {
        mTitleView.setText(resid);
    }
    
    public void setText(CharSequence text) {
        mEditTextView.setText(text);
    }
    
    public void setText(int resid) {
        mEditTextView.setText(resid);
    }
    
    public void setHint(CharSequence hint) {
        mEditTextView.setHint(hint);
    }
    
    public void setHint(int resid) {
        mEditTextView.setHint(resid);
    }
    
    /**
     * The listener is called on each text change, on Done or Enter and on the back key; only one
     * is kept, and a new call replaces it.
     */
    public void setOnTextEditFinishedListener(OnTextEditRowListener listener) {
        mListener = listener;
    }
    
    public void setInputType(int type) {
    	mEditTextView.setInputType(type);
    }
	
}
