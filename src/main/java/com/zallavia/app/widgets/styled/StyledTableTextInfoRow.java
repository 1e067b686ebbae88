/*
 * Table row showing a title, a text value with an optional leading icon, an optional message line
 * and, for the disclosure style, an accessory image. setRowStyle decides whether the row is
 * clickable. setAdapter attaches a StyledSpinnerController, which performClick opens when the
 * inherited click handling reports nothing handled. A spinner selection clears the message and
 * moves on to mNextView, the way the text field row advances after editing. The controller is
 * dismissed when the row is detached from its window.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyTextView;

/**
 * A text info row with a title, a message, a text and an optional disclosure accessory or spinner.
 */
public class StyledTableTextInfoRow extends StyledTableLinearLayoutRow
        implements StyledSpinnerController.StyledSelectableView {
    /**
     * INFO rows are not clickable, any other value makes the row clickable, and only
     * DISCLOSURE_BUTTON shows the accessory image.
     */
    public static final int TABLE_ROW_STYLE_INFO = 0;
    public static final int TABLE_ROW_STYLE_BUTTON = 1;
    public static final int TABLE_ROW_STYLE_DISCLOSURE_BUTTON = 2;
    
    public FancyTextView mTitleView;
    public FancyTextView mMessageView;
    public FancyTextView mTextView;
    public ImageView mAccessoryView;
    /**
     * Kept so a prompt set before setAdapter still reaches the controller created there.
     */
    public CharSequence mPrompt;
    public View mNextView;
    /**
     * Null until setAdapter. While null, the spinner methods below do nothing or return -1 or
     * null.
     */
    public StyledSpinnerController mSpinnerController;

    public StyledTableTextInfoRow(Context context) {
        super(context);
    }

    public StyledTableTextInfoRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void clearMessage() {
        setHighlighted(false);
        mMessageView.setText(null);
        mMessageView.setVisibility(View.GONE);
    }
    
    @Override
    public CharSequence getHint() {
        return mTextView.getHint();
    }

    public int getSelectedPosition() {
        // -1 when no adapter has been set.
        return (mSpinnerController != null) ? mSpinnerController.getSelectedPosition() : -1;
    }

    public Object getSeledtedId() {
        return (mSpinnerController != null) ? mSpinnerController.getSelectedId() : null;
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Asks the controller to dismiss its spinner so nothing it shows outlives the detached
        // row.
        if (mSpinnerController != null) {
            mSpinnerController.dismiss();
        }
    }

    @Override
    public void onInit(Context context, AttributeSet attrs) {
        super.onInit(context, attrs);
        // 0 is TABLE_ROW_STYLE_INFO, so a row without attributes is not clickable.
        int rowStyle = 0;
        String title = null;
        String text = null;
        Drawable icon = null;
        boolean singleLine = true;
        
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Fancy, 0, 0);
            if (a != null) {
                rowStyle = a.getInt(41, 0);
                title = a.getString(44);
                text = a.getString(11);
                icon = a.getDrawable(29);
                mPrompt = a.getString(16);
                singleLine = a.getBoolean(14, true);
                a.recycle();
            }
        }
        
        Resources res = context.getResources();
        setOrientation(HORIZONTAL);
        setPadding(0, res.getDimensionPixelSize(2131165200), 0, 
                res.getDimensionPixelSize(2131165200));

        LayoutInflater.from(context).inflate(2131493162, this, true);
        mTitleView = (FancyTextView)findViewById(R.id.title);
        mMessageView = (FancyTextView)findViewById(R.id.message);
        mTextView = (FancyTextView)findViewById(R.id.text);
        mTextView.setSingleLine(singleLine);
        mAccessoryView = (ImageView)findViewById(R.id.icon);
        
        // Only non-null attribute values overwrite the text the inflated layout already set.
        if (title != null)
            mTitleView.setText(title);
        
        if (text != null)
            mTextView.setText(text);
        
        // A null icon removes any leading drawable. setRowStyle runs last because it configures
        // views found above.
        setIcon(icon);
        setRowStyle(rowStyle);
    }

    @Override
    public void onItemSelected(int position, long id) {
        // A selection resolves any shown message, then advances to the next view: text rows get
        // focus, any other view gets a click.
        clearMessage();
        if (mNextView != null) {
            if (mNextView instanceof StyledTableTextFieldRow || mNextView instanceof StyledTableEditTextRow) {
                mNextView.requestFocus();
            } else {
                mNextView.performClick();
            }
        }
    }

    @Override
    public boolean performClick() {
        // super.performClick reports whether a click was handled; only when it was not does the
        // spinner open, so a click listener on the row takes precedence.
        boolean done = super.performClick();
        if (!done && mSpinnerController != null) {
            mSpinnerController.show();
            done = true;
        }
        return done;
    }

    public void setAdapter(SpinnerAdapter adapter, StyledSpinnerController.OnItemSelectedListener listener) {
        // Each call replaces any previous controller; the stored prompt is applied to the new one
        // when present.
        mSpinnerController = new StyledSpinnerController(this, adapter);
        mSpinnerController.setOnItemSelectedListener(listener);
        
        if (mPrompt != null)
            mSpinnerController.setPrompt(mPrompt);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mTitleView.setEnabled(enabled);
        mTextView.setEnabled(enabled);
    }

    /**
     * Only the title turns red; the text keeps its style color.
     */
    public void setHighlighted(boolean highlighted) {
        if (highlighted) {
            mTitleView.setTextColor(Color.RED);
        } else {
            ColorStateList normalTextColor = getResources().getColorStateList(
                    2131099788);
            mTitleView.setTextColor(normalTextColor);
        }
    }

    public void setHint(CharSequence text) {
        mTextView.setHint(text);
    }

    public void setHint(int resId) {
        mTextView.setHint(resId);
    }

    /**
     * Draws the drawable at the left of the text at its intrinsic size, with padding from a
     * dimension resource; null removes it.
     */
    public void setIcon(Drawable drawable) {
        Resources res = getResources();
        mTextView.setCompoundDrawablePadding(res.getDimensionPixelOffset(2131165353));
        mTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
    
    public void setIcon(int resId) {
        // 0 is never a valid resource id, so it clears the icon instead of attempting a lookup.
        if (resId == 0) {
            setIcon(null);
        } else {
            setIcon(getResources().getDrawable(resId));
        }
    }
    
    public void setMessage(CharSequence message) {
        if (message == null) {
            clearMessage();
        } else {
            setHighlighted(true);
            mMessageView.setText(message);
            mMessageView.setVisibility(View.VISIBLE);
        }
    }
    
    public void setMessage(int resId) {
        // A resId of 0 or below counts as no message.
        if (resId <= 0) {
            clearMessage();
        } else {
            setHighlighted(true);
            mMessageView.setText(resId);
            mMessageView.setVisibility(View.VISIBLE);
        }
    }

    public void setNextView(View view) {
        mNextView = view;
    }

    /**
     * Stored even without a controller, and pushed at once to an existing one.
     */
    public void setPrompt(CharSequence title) {
        mPrompt = title;
        if (mSpinnerController != null) {
            mSpinnerController.setPrompt(mPrompt);
        }
    }

    public void setPromptId(int resId) {
        // getText throws Resources.NotFoundException for an unknown id.
        setPrompt(getContext().getText(resId));
    }
    
    public void setRowStyle(int tableRowStyle) {
        Resources res = getResources();
        
        // The clickable path also sets a background resource and a color state list for the text;
        // the info path uses a fixed RGB text color and leaves the background as it was.
        boolean isEnabled = (tableRowStyle != TABLE_ROW_STYLE_INFO);
        if (isEnabled) {
            setClickable(true);
            setFocusable(true);
            setBackgroundResource(2131230919);
            mTextView.setFontName("regular");
            mTextView.setTextColor(res.getColorStateList(2131099695));
        } else {
            setClickable(false);
            setFocusable(false);
            mTextView.setFontName("regular");
            mTextView.setTextColor(Color.rgb(0x3C, 0x40, 0x47));
        }
        
        if (tableRowStyle == TABLE_ROW_STYLE_DISCLOSURE_BUTTON) {
            mAccessoryView.setImageResource(2131231389);
            mAccessoryView.setVisibility(View.VISIBLE);
        } else {
            mAccessoryView.setVisibility(View.GONE);
        }
    }

    public void setSelection(int position) {
        // Without a controller, these selection calls are ignored, so setAdapter must come first.
        if (mSpinnerController != null)
            mSpinnerController.setSelection(position);
    }

    public void setSelectionOfIdWithoutEvent(Object id) {
        if (mSpinnerController != null)
            mSpinnerController.setSelectionOfIdWithoutEvent(id);
    }

    public void setSelectionWithoutEvent(int position) {
        if (mSpinnerController != null)
            mSpinnerController.setSelectionWithoutEvent(position);
    }

    @Override
    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setText(int resId) {
        mTextView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }
}
