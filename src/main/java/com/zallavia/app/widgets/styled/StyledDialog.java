/*
 * Builds a styled dialog on top of OverlayViewDialog. Each constructor calls onInit, which
 * installs the overlay layout, hides all three buttons and gives the content container its own
 * measure and layout code. The content is one view held in mContentView. It is set through
 * setDialogContentView and the helpers for messages, lists, edit text and progress bars, which can
 * wrap it in a ScrollView and apply default padding. The custom layout stacks a top divider, the
 * content, a bottom divider and the button bar, shows the dividers only when the content
 * overflows, and spreads the spinner overlay over the whole area. Button setters show or hide each
 * button based on its text and then call updateButtonContainer to keep the bar in step, while
 * showSpinner and hideSpinner fade the overlay and share mSpinnerFadeOut to tell a current
 * fade-out from a stale one.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.CodeLayout;
import com.zallavia.app.widgets.FancyFrameLayout;
import com.zallavia.app.widgets.OverlayViewDialog;
import com.zallavia.app.widgets.ProgressSpinner;

/**
 * Every findViewById call in this class searches the overlay view set in onInit, so all view
 * lookups depend on onInit having run first.
 */
public class StyledDialog extends OverlayViewDialog {
	/**
	 * Read on every measure pass. When true, the measure code rewrites the content view's top and
	 * bottom padding to match which dividers are showing. Each setDialogContentView call
	 * overwrites it.
	 */
	public boolean mUseDefaultPadding = false;
    public CodeLayout mContentContainer;
    /**
     * Set only by setEditText. showSpinner and dismiss use it to hide the soft keyboard.
     */
    public EditText mEditText = null;
    /**
     * The child actually added to mContentContainer. It is the ScrollView wrapper when the content
     * is wrapped, otherwise the given view, and it stays null until content is set.
     */
    public View mContentView;
    /**
     * The fade-out now running, or null. hideSpinner stores it, and its end callback hides the
     * overlay only if it is still this same animation; showSpinner clears it to cancel a pending
     * hide.
     */
    private Animation mSpinnerFadeOut = null;

    /**
     * Callback used by the button setters; which receives DialogInterface.BUTTON_POSITIVE,
     * BUTTON_NEGATIVE or BUTTON_NEUTRAL to match the button that was tapped.
     */
    public interface OnClickListener {
    	public void onClick(StyledDialog dialog, int which);
    }

    public StyledDialog(Context context) {
        super(context, false, true);
        onInit();
    }
    
    /**
     * A transparent dialog is made non-cancelable and an opaque one cancelable.
     */
    public StyledDialog(Context context, boolean transparent) {
        super(context, transparent, transparent ? false : true);
        onInit();
    }

    public StyledDialog(Context context, boolean transparent, boolean cancelable) {
        super(context, transparent, cancelable);
        onInit();
    }

    /**
     * Runs once from each constructor. The overlay view must be set before anything else, since
     * findViewById searches only inside it and would return null earlier.
     */
    public void onInit() {
    	super.setOverlayView(2131493157);
    	
        final View buttonContainer = findViewById(R.id.dialog_button_container);
        final View spinnerContainer = findViewById(R.id.styled_dialog_spinner_container);
        
        // Hidden at the start; the remove calls at the end of onInit keep it hidden through
        // updateButtonContainer.
        buttonContainer.setVisibility(View.GONE);

        // swallow touches while the spinner overlay is shown
        spinnerContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}});
        
        View contentRoot = findViewById(R.id.dialog_content_root);
        // A full-height dialog makes the content root fill its parent; otherwise the root wraps
        // the height that the custom measure code reports.
        if (isFullHeight()) {
        	contentRoot.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        } else {
        	contentRoot.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        }
        contentRoot.requestLayout();
        
        final int contentPaddingTop = getContext().getResources().getDimensionPixelOffset(2131165216);
        final int contentPaddingBottomWithButtons = getContext().getResources().getDimensionPixelOffset(2131165216);
        final int contentPaddingBottom = getContext().getResources().getDimensionPixelOffset(2131165254);
        final int dividerHeight = getContext().getResources().getDimensionPixelOffset(2131165567);
        
        final View dividerTop = findViewById(R.id.dialog_content_divider_top);
        final View dividerBottom = findViewById(R.id.dialog_content_divider_bottom);
        
        mContentContainer = (CodeLayout)findViewById(R.id.dialog_content);
        
        // Custom measure and layout for the container: the button bar sits at the bottom, the
        // content sits between two dividers, and the spinner overlay covers all of it.
        mContentContainer.setLayoutCode(new CodeLayout.LayoutCode() {

			@Override
			public boolean onMeasure(int widthMeasureSpec,
					int heightMeasureSpec, CodeLayout.Dimension outDimension) {
				
				int width = getSize(widthMeasureSpec);
				int height = getSize(heightMeasureSpec);
				
				// The spinner overlay always takes the full offered size, and the button bar may
				// take up to the full height.
				measure(spinnerContainer, width, MeasureSpec.EXACTLY, height, MeasureSpec.EXACTLY);
				measure(buttonContainer, width, MeasureSpec.EXACTLY, height, MeasureSpec.AT_MOST);
				
				final int buttonsHeight = (buttonContainer.getVisibility() == View.GONE) ? 0 : buttonContainer.getMeasuredHeight();
				
				int contentHeight = 0;
				
				if (mContentView != null) {
				    // One extra pixel is allowed so that content taller than the space can report
				    // a height beyond it. With no buttons, content capped at exactly height could
				    // never be greater than height, and the dividers would never appear.
				    measure(mContentView, width, MeasureSpec.EXACTLY, height + 1, MeasureSpec.AT_MOST);
				    contentHeight = mContentView.getMeasuredHeight();
				}
				
				// Dividers appear only when the content overflows the space above the buttons, and
				// the bottom one also needs a visible button bar. Example: height 1000, buttons
				// 100 and content 950 gives 950 > 900, so both dividers take dividerHeight.
				int dividerTopHeight = (contentHeight > height - buttonsHeight) ? dividerHeight : 0;
    		    int dividerBottomHeight = (buttonsHeight != 0 && contentHeight > height - buttonsHeight) ? dividerHeight : 0;

				// Top padding applies only under a top divider. Bottom padding uses the
				// with-buttons value above a bottom divider, the plain value when there are no
				// buttons, and zero when buttons show without a divider.
				if (mUseDefaultPadding && mContentView != null) {
				    mContentView.setPadding(mContentView.getPaddingLeft(), dividerTopHeight > 0 ? contentPaddingTop : 0,
							    mContentView.getPaddingRight(), dividerBottomHeight > 0 ? contentPaddingBottomWithButtons : buttonsHeight == 0 ? contentPaddingBottom : 0);
				}
				
				// In full-height mode the content gets exactly what remains after the buttons and
				// dividers, and the container takes the whole offered size.
				if (isFullHeight()) {
    				
        			if (mContentView != null) measureExactly(mContentView, width, height - buttonsHeight - dividerTopHeight - dividerBottomHeight);
        			
        			outDimension.set(width, height);
        			
        		} else {
        			if (mContentView != null && (dividerTopHeight > 0 || dividerBottomHeight > 0)) { // content can take more or less height with the different divider and padding
        				measure(mContentView, width, MeasureSpec.EXACTLY, height - buttonsHeight - dividerTopHeight - dividerBottomHeight, MeasureSpec.AT_MOST);
            			contentHeight = mContentView.getMeasuredHeight();
        			}
        			
        			// Wraps to content plus buttons plus dividers, capped at the offered height.
        			// Example: height 1000, buttons 100, content 300 and no dividers gives
        			// min(1000, 400) = 400.
        			outDimension.set(width, Math.min(height, contentHeight + buttonsHeight + dividerTopHeight + dividerBottomHeight));
        			
        			// Forces the content to exactly the space left inside the final height; in the
        			// example above the content is measured exactly at 400 - 100 = 300.
        			if (mContentView != null && contentHeight != outDimension.height) {
        				measureExactly(mContentView, width, outDimension.height - buttonsHeight - dividerTopHeight - dividerBottomHeight);
        			}
        		}
				
				// Dividers are measured on every pass, at zero height when hidden, because
				// onLayout reads their measured heights instead of recomputing them.
				measureExactly(dividerTop, width, dividerTopHeight);
				measureExactly(dividerBottom, width, dividerBottomHeight);
				
				return true;
			}

			@Override
			public boolean onLayout(boolean changed, int left, int top,
					int right, int bottom) {
				final int width = right - left;
				final int height = bottom - top;
				// Relies on the heights from the last measure pass, so this is only valid after
				// onMeasure has run.
				final int buttonsHeight = (buttonContainer.getVisibility() == View.GONE) ? 0 : buttonContainer.getMeasuredHeight();
				final int dividerTopHeight = dividerTop.getMeasuredHeight();
				final int dividerBottomHeight = dividerBottom.getMeasuredHeight();
				
				// The button bar is pinned to the bottom edge; when it is GONE it has zero height
				// and the content reaches the bottom.
				buttonContainer.layout(0, height - buttonsHeight, width, height);
				
				if (mContentView != null) mContentView.layout(0, dividerTopHeight, width, height - buttonsHeight - dividerBottomHeight);

				// The spinner overlay covers the whole container, and its touch listener consumes
				// events so the views under it get none while it is visible.
				spinnerContainer.layout(0, 0, width, height);

				dividerTop.layout(0, 0, width, dividerTopHeight);
				dividerBottom.layout(0, height - buttonsHeight - dividerBottomHeight, width, height - buttonsHeight);
				
				return true;
			}});
        
        // Start with no buttons. Each call also runs updateButtonContainer, which hides the bar
        // and its divider.
        removeNegativeButton();
        removePositiveButton();
        removeNeutralButton();
        
    }
    
    /**
     * Keeps the bar's visibility in step with the three buttons and is called after every button
     * setter. Only GONE counts as hidden here, so an INVISIBLE button still keeps the bar shown.
     */
    private void updateButtonContainer() {
    	final View buttonContainer = findViewById(R.id.dialog_button_container);
    	final TextView neutralButton = (TextView) findViewById(R.id.dialog_button_neutral);
    	final TextView negativeButton = (TextView) findViewById(R.id.dialog_button_left);
    	final TextView positiveButton = (TextView) findViewById(R.id.dialog_button_right);
    	final View dividerTop = findViewById(R.id.dialog_button_divider);
    	
    	final boolean neutralButtonVisible = neutralButton.getVisibility() != View.GONE;
    	final boolean negativeButtonVisible = negativeButton.getVisibility() != View.GONE;
    	final boolean positiveButtonVisible = positiveButton.getVisibility() != View.GONE;
    	
    	buttonContainer.setVisibility(neutralButtonVisible || negativeButtonVisible || positiveButtonVisible ? View.VISIBLE : View.GONE);
    	// The divider appears together with the container, which shows if at least one button is
    	// visible.
    	dividerTop.setVisibility(neutralButtonVisible || negativeButtonVisible || positiveButtonVisible ? View.VISIBLE : View.GONE);
    	buttonContainer.requestLayout();
    }

    public StyledDialog setListView(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        return setListView(adapter, null, listener);
    }

    /**
     * Reuses the list found by tag unless there is none or a header is given. In those cases it
     * builds a new list inside a FancyFrameLayout and makes that the content, which replaces any
     * previous content.
     */
    public StyledDialog setListView(ListAdapter adapter, View headerView, AdapterView.OnItemClickListener listener) {
        ListView listView = getListView();
        if (listView == null || headerView != null) {
            Resources res = getContext().getResources();
            listView = new ListView(getContext());
            listView.setTag("FancyDialogListView");
            listView.setDividerHeight(0);
            listView.setSelector(new ColorDrawable(res.getColor(2131099964)));
            listView.setBackgroundColor(0xffffffff);
            listView.setFadingEdgeLength(0);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setClipToPadding(false);
            
            FrameLayout frameLayout = new FancyFrameLayout(getContext());
            frameLayout.addView(listView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, isFullHeight() ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT));
            // Not wrapped in a ScrollView, since the list scrolls on its own, and no default
            // padding is applied.
            setDialogContentView(frameLayout, false, false);
            
            // The header is added before setAdapter is called below.
            if (headerView != null) listView.addHeaderView(headerView);
        }
        // On a reused list the adapter and listener replace the previous ones.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        return this;
    }
    
    public StyledDialog setEditText(CharSequence initialText, int maxLines) {
    	return setEditText(initialText, null, maxLines);
    }
    
    public StyledDialog setDialogContentView(int layoutResourceId) {
    	return setDialogContentView(this.getLayoutInflater().inflate(layoutResourceId, null));
    }
    
    public StyledDialog setDialogContentView(int layoutResourceId, boolean wrapContentInScrollView) {
    	return setDialogContentView(this.getLayoutInflater().inflate(layoutResourceId, null), wrapContentInScrollView);
    }
    
    public StyledDialog setDialogContentView(int layoutResourceId, boolean wrapContentInScrollView, boolean useDefaultPadding) {
    	return setDialogContentView(this.getLayoutInflater().inflate(layoutResourceId, null), wrapContentInScrollView, useDefaultPadding);
    }
    
    public StyledDialog setDialogContentView(View view) {
    	// Wraps the view in a ScrollView unless it is already a ScrollView or ListView.
    	return setDialogContentView(view, !((view instanceof ScrollView) || (view instanceof ListView)));
    }
    
    public StyledDialog setDialogContentView(View view, boolean wrapContentInScrollView) {
    	return setDialogContentView(view, wrapContentInScrollView, false);
    }
    
    /**
     * Replaces the current content. It removes the old mContentView, can pad the new view and wrap
     * it in a ScrollView, then inserts the result at index 0 of the container and asks for a new
     * layout.
     */
    public StyledDialog setDialogContentView(View view, boolean wrapContentInScrollView, boolean useDefaultPadding) {
    	if (mContentView != null) {
    		mContentContainer.removeView(mContentView);
    		mContentView = null;
    	}
    	
    	mUseDefaultPadding = useDefaultPadding;
    	
    	if (useDefaultPadding) {
    		int horizontalPadding = getContext().getResources().getDimensionPixelSize(2131165238);
    		int verticalPadding = getContext().getResources().getDimensionPixelSize(2131165321);
    	    // Pads the sides and bottom only. The measure pass separately sets top and bottom
    	    // padding on mContentView, which is the ScrollView when the content is wrapped.
    	    view.setPadding(horizontalPadding, 0, horizontalPadding, verticalPadding);
        }
    	
    	if (wrapContentInScrollView) {
    		ScrollView scrollView = new ScrollView(this.getContext());
            scrollView.setFillViewport(true);
            scrollView.setFadingEdgeLength(0);
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // This id is how scrollToTop finds the wrapper.
            scrollView.setId(R.id.dialog_scrollview);
            // Lets scrolled content draw into the padding area instead of being cut at it.
            scrollView.setClipToPadding(false);
            scrollView.addView(view);
            mContentView = scrollView;
    		// Index 0 puts the content first in the container's child order, so it is drawn
    		// beneath the other children.
    		mContentContainer.addView(scrollView, 0);
    		mContentContainer.requestLayout();
    	} else {
    		mContentView = view;
    		mContentContainer.addView(view, 0);
    		mContentContainer.requestLayout();
    	}
    	
    	return this;
    }
    
    /**
     * The bar runs from 0 to 1000 so that setProgress can map a fraction to whole steps. The
     * content is scroll-wrapped and uses default padding.
     */
    public StyledDialog setProgressBar() {
    	final Resources res = getContext().getResources();
    	
    	ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
    	progressBar.setTag("FancyDialogProgressBar");
        progressBar.setIndeterminate(false);
        progressBar.setMax(1000);
        progressBar.setProgress(0);
        
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.addView(progressBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	
        setDialogContentView(frameLayout, true, true);
        
    	return this;
    }
    
    public void setProgress(double progress) {
    	// Found by tag, so nothing happens if the current content has no progress bar.
    	ProgressBar progressBar = (ProgressBar) getOverlayView().findViewWithTag("FancyDialogProgressBar");
    	if (progressBar != null) {
    		// Expects a fraction: 0.25 becomes 250 of 1000. The cast truncates, so 0.9999 gives
    		// 999.
    		progressBar.setProgress((int) (progress * 1000));
    	}
    }
    
    public StyledDialog setEditText(CharSequence initialText, CharSequence hint, int maxLines) {
    	Resources res = getContext().getResources();
    	
    	EditText editText = new StyledEditText(getContext());
        editText.setTag("FancyDialogEditText");
        editText.setText(initialText);
        if (hint != null) editText.setHint(hint);
        // A single line gets the Done action. Any other count allows several lines with no IME
        // action, and setLines fixes the box height at maxLines lines.
        if (maxLines == 1) {
        	editText.setSingleLine(true);
        	editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
        	editText.setSingleLine(false);
        	editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        }
        editText.setLines(maxLines);
        
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.addView(editText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        setDialogContentView(frameLayout, true, true);
        
        // Stored after the content is set, so that showSpinner and dismiss can hide the keyboard
        // for this field.
        mEditText = editText;
        
        return this;
    }
    
    public StyledDialog setDialogTitle(int resourceId) {
    	return setDialogTitle(getString(resourceId));
    }
    
    public StyledDialog setDialogTitle(CharSequence title) {
    	setTitle(title);
    	return this;
    }
    
    @Override
    public void setTitle(int resourceId) {
    	setTitle(getString(resourceId));
    }
    
    /**
     * Writes into the overlay's title view.
     */
    @Override
    public void setTitle(CharSequence title) {
    	((TextView)findViewById(R.id.dialog_title)).setText(title);
    }
    
    public void setPositiveButtonEnabled(boolean enabled) {
    	final TextView positiveButton = (TextView)findViewById(R.id.dialog_button_right);
    	positiveButton.setEnabled(enabled);
    }
    
    public void setNegativeButtonEnabled(boolean enabled) {
    	final TextView negativeButton = (TextView)findViewById(R.id.dialog_button_left);
    	negativeButton.setEnabled(enabled);
    }
    
    public void setNeutralButtonEnabled(boolean enabled) {
    	final TextView neutralButton = (TextView)findViewById(R.id.dialog_button_neutral);
    	neutralButton.setEnabled(enabled);
    }
    
    public TextView getPositiveButton() {
    	return (TextView)findViewById(R.id.dialog_button_right);
    }
    
    public TextView getNegativeButton() {
    	return (TextView)findViewById(R.id.dialog_button_left);
    }
    
    public TextView getNeutralButton() {
    	return (TextView)findViewById(R.id.dialog_button_neutral);
    }
    
    public StyledDialog setNeutralButton(int resourceId, final OnClickListener listener) {
    	return setNeutralButton(getString(resourceId), listener);
    }

    /**
     * Adapts the dialog-level listener to a view click, passing this dialog and BUTTON_NEUTRAL.
     */
    public StyledDialog setNeutralButton(CharSequence text, final OnClickListener listener) {
    	return setNeutralButton(text, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(StyledDialog.this, DialogInterface.BUTTON_NEUTRAL);
			}});
    }

    public StyledDialog setNeutralButton(int resourceId, View.OnClickListener listener) {
    	setNeutralButton(getString(resourceId), listener);
    	return this;
    }
    
    /**
     * A null text hides the button and drops its listener. Otherwise the text is turned into a
     * plain string, so any spans are lost, and the button is shown.
     */
    public StyledDialog setNeutralButton(CharSequence text, View.OnClickListener listener) {
    	final TextView neutralButton = (TextView)findViewById(R.id.dialog_button_neutral);
    	if (text == null) {
    		neutralButton.setVisibility(View.GONE);
    		neutralButton.setOnClickListener(null);
    	} else {
    		neutralButton.setText(text.toString());
    		neutralButton.setVisibility(View.VISIBLE);
    		neutralButton.setOnClickListener(listener);
    	}
    	updateButtonContainer();
    	return this;
    }
    
    public StyledDialog removeNeutralButton() {
    	return setNeutralButton((CharSequence)null, (android.view.View.OnClickListener) null);
    }
    
    public StyledDialog setNegativeButton(int resourceId, final OnClickListener listener) {
    	return setNegativeButton(getString(resourceId), listener);
    }

    public StyledDialog setNegativeButton(CharSequence text, final OnClickListener listener) {
    	return setNegativeButton(text, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(StyledDialog.this, DialogInterface.BUTTON_NEGATIVE);
			}});
    }
    
    /**
     * Shows the button with this text and a click that cancels the dialog.
     */
    public StyledDialog setNegativeButton(int resourceId) {
    	return setNegativeButton(resourceId, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}});
    }
    
    public StyledDialog setNegativeButton(int resourceId, View.OnClickListener listener) {
    	setNegativeButton(getString(resourceId), listener);
    	return this;
    }
    
    public StyledDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
    	final TextView negativeButton = (TextView)findViewById(R.id.dialog_button_left);
    	if (text == null) {
    		negativeButton.setVisibility(View.GONE);
    		negativeButton.setOnClickListener(null);
    	} else {
    		negativeButton.setText(text.toString());
    		negativeButton.setVisibility(View.VISIBLE);
    		negativeButton.setOnClickListener(listener);
    	}
    	updateButtonContainer();
    	return this;
    }
    
    public StyledDialog removeNegativeButton() {
    	return setNegativeButton((CharSequence)null, (android.view.View.OnClickListener) null);
    }
    
    public StyledDialog setPositiveButton(int resourceId, final OnClickListener listener) {
    	return setPositiveButton(getString(resourceId), listener);
    }

    public StyledDialog setPositiveButton(CharSequence text, final OnClickListener listener) {
    	return setPositiveButton(text, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(StyledDialog.this, DialogInterface.BUTTON_POSITIVE);
			}});
    }
    
    /**
     * Shows the button with this text and a click that cancels the dialog.
     */
    public StyledDialog setPositiveButton(int resourceId) {
    	return setPositiveButton(resourceId, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}});
    }
    
    public StyledDialog setPositiveButton(int resourceId, View.OnClickListener listener) {
    	return setPositiveButton(getString(resourceId), listener);
    }
    
    public StyledDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
    	final TextView positiveButton = (TextView)findViewById(R.id.dialog_button_right);
    	if (text == null) {
    		positiveButton.setVisibility(View.GONE);
    		positiveButton.setOnClickListener(null);
    	} else {
    		positiveButton.setText(text.toString());
    		positiveButton.setVisibility(View.VISIBLE);
    		positiveButton.setOnClickListener(listener);
    	}
    	updateButtonContainer();
    	return this;
    }
    
    /**
     * Triggers the positive button's current click listener from code.
     */
    public void performPositiveButtonClick() {
    	final TextView positiveButton = (TextView)findViewById(R.id.dialog_button_right);
    	positiveButton.performClick();
    }
    
    public StyledDialog removePositiveButton() {
    	return setPositiveButton((CharSequence)null, (android.view.View.OnClickListener) null);
    }
    
    public StyledDialog setMessage(int resourceId) {
    	return setMessage(getContext().getResources().getString(resourceId));
    }
    
    public StyledDialog setMessage(int resourceId, int textSizePx) {
    	return setMessage(getContext().getResources().getString(resourceId), textSizePx);
    }
    
    public StyledDialog setMessage(int resourceId, int textSizePx, int textColor) {
    	return setMessage(getContext().getResources().getString(resourceId), textSizePx, textColor);
    }
    
    /**
     * The default text size comes from a dimension resource, and the default color is fixed in
     * setMessage below.
     */
    public StyledDialog setMessage(CharSequence message) {
    	return setMessage(message, getContext().getResources().getDimensionPixelSize(2131165789));
    }
    
    public StyledDialog setMessage(CharSequence message, int textSizePx) {
    	return setMessage(message, textSizePx, 0xff4c5159);
    }
    
    public StyledDialog setMessage(CharSequence message, int textSizePx, int textColor) {
    	TextView textView = new TextView(getContext());
    	textView.setText(message);
    	textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
    	textView.setTextColor(textColor);
    	// Line height is 1.2 times the font's normal height, with no extra spacing added.
    	textView.setLineSpacing(0 /*add*/, 1.2f /*mult*/);
    	// Messages are always scroll-wrapped and use default padding.
    	setDialogContentView(textView, true, true);
    	return this;
    }
    
    /**
     * The ScrollView id exists only when the content was wrapped. Otherwise the method falls back
     * to the tagged list, if there is one.
     */
    public void scrollToTop() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.dialog_scrollview);
        if (scrollView != null) {
            scrollView.scrollTo(0,0);
        } else {
            final ListView listView = getListView();
            if (listView != null) listView.setSelection(0);
        }
    }

    public void showSpinner(boolean transparent) {
    	final View spinnerContainer = findViewById(R.id.styled_dialog_spinner_container);
    	// The overlay background and the spinner color style both depend on the flag.
    	spinnerContainer.setBackgroundColor(transparent ? 0xffffffff : 0x60dadbdb);
    	ProgressSpinner spinner = (ProgressSpinner)findViewById(R.id.styled_dialog_spinner);
    	spinner.setColorStyle(transparent ? 0 : 1);
    	// Tapping outside cannot cancel the dialog while the spinner shows; hideSpinner turns this
    	// back on.
    	setCanceledOnTouchOutside(false);
        // The fade-in and keyboard hiding run only when the spinner is hidden or fading out.
        // Repeat calls just restyle the spinner.
        if (spinnerContainer.getVisibility() != View.VISIBLE || mSpinnerFadeOut != null) {
            // Clearing this makes the end callback of any running fade-out do nothing, so the
            // overlay stays visible.
            mSpinnerFadeOut = null;
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(250);
            spinnerContainer.setVisibility(View.VISIBLE);
            spinnerContainer.startAnimation(animation);
            // Moves focus to the overlay, away from any edit text.
            spinnerContainer.requestFocus();
            
            EditText editText = getEditText();
            if (editText != null) {
	            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }
    
    @Override
    public void showSpinner() {
    	showSpinner(false);
    }
    
    @Override
    public void hideSpinner() {
    	final View spinnerContainer = findViewById(R.id.styled_dialog_spinner_container);
    	setCanceledOnTouchOutside(true);
    	// Canceling on an outside tap is turned back on even when no spinner was showing.
    	if (spinnerContainer.getVisibility() != View.VISIBLE) return;
    	Animation animation = new AlphaAnimation(1.0f, 0.0f);
    	animation.setDuration(250);
    	animation.setAnimationListener(new Animation.AnimationListener() {

			@Override public void onAnimationStart(Animation animation) {}

			@Override public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Ignores a stale fade-out that showSpinner cancelled or that a later hideSpinner
				// call replaced.
				if (mSpinnerFadeOut != animation) return;
				mSpinnerFadeOut = null;
				spinnerContainer.setVisibility(View.GONE);
			}});
    	mSpinnerFadeOut = animation;
    	spinnerContainer.startAnimation(animation);
    }
    
    public String getString(int resourceId) {
    	Resources res = getContext().getResources();
    	// Returns null when no resources are available.
    	if (res == null) return null;
    	return res.getString(resourceId);
    }
    
    public ListView getListView() {
    	// Only lists built by setListView carry this tag.
    	return (ListView)getOverlayView().findViewWithTag("FancyDialogListView");
    }
    
    public View getDialogContentView() {
    	return mContentView;
    }
    
    public EditText getEditText() {
    	return mEditText;
    }

    // looks views up in the overlay view instead of the dialog window
    @Override
    public View findViewById(int id) {
        // Returns null for every id until the overlay view is set.
        View view = getOverlayView();
        if (view == null) return null;
        return view.findViewById(id);
    }
    
    @Override
    public void dismiss() {
    	// Hides the keyboard before dismissing so it does not stay up after the dialog closes.
    	EditText editText = getEditText();
    	if (editText != null) {
	        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
	        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    	}
        // Dismisses only while showing, and ignores an IllegalArgumentException thrown by the base
        // dismiss.
        try {
            if (isShowing()) super.dismiss();
        } catch (IllegalArgumentException e) { }
    }
    
}
