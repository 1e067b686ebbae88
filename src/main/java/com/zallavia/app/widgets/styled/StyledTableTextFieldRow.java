/*
 * Table row holding a text field whose title serves both as the field's hint and, once text is
 * present, as a floating label above it, plus an optional message line and image. onInit reads
 * styled attributes, inflates the layout, finds the child views and wires click, focus, back-key,
 * editor-action and text listeners. Every text change clears the message, notifies
 * mChangeListener, sets mChanged and runs updateFloatingLabel to animate the label in or out. The
 * listeners share mChanged: gaining focus resets it, and losing focus, pressing back or an editor
 * action reports a changed edit to mFinishListener. After an editor action, the row also moves on
 * to mNextView.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;

public class StyledTableTextFieldRow extends StyledTableLinearLayoutRow {
    public FancyTextView mTitleView;
    public FancyTextView mMessageView;
    public FancyImageView mImageView;
    public FancyEditText mEditTextView;
    /**
     * Where an editor action leads: the two text row types get requestFocus, any other view gets
     * performClick, and null means the row stays put.
     */
    public View mNextView;
    /**
     * True once the text changed since the last reset; it is cleared after every report, so one
     * edit session produces at most one onTextEditFinished.
     */
    public boolean mChanged;
    public int mMaxLines;
    
    public OnTextEditFinishedListener mFinishListener;
    public OnTextChangedListener      mChangeListener;
    
    public interface OnTextEditFinishedListener {
        /**
         * Called when editing of the field has finished, only if the text was changed.
         */
        public void onTextEditFinished(StyledTableTextFieldRow row, FancyEditText e);
    }
    
    public interface OnTextChangedListener {
        /**
         * Called when the text of the field changes.
         */
        public void onTextChanged(StyledTableTextFieldRow row, FancyEditText e);
    }

    public StyledTableTextFieldRow(Context context) {
        super(context);
    }

    public StyledTableTextFieldRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * With text present, the hint is made transparent and a hidden label slides and shrinks into
     * place. With no text and a visible label, the label grows back down over the field and only
     * hides when the animation ends. The label's visibility is the state that picks the branch, so
     * an empty field with a hidden label does nothing here.
     */
    private void updateFloatingLabel() {
        String text = mEditTextView.getText().toString();
        boolean hintIsShown = mTitleView.getVisibility() == View.VISIBLE;
        
        if (text.length() > 0) {
            mEditTextView.setHintTextColor(Color.TRANSPARENT);
            if (!hintIsShown) {
                // Starts 0.9 of the label's own height lower and ends at its laid-out position.
                TranslateAnimation ta = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.9f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);
                
                // A label that was never laid out reports 0; measure(0, 0) passes UNSPECIFIED
                // specs, so the label gets its natural height.
                if (mTitleView.getMeasuredHeight() == 0)
                    mTitleView.measure(0, 0);
                int labelHeight = mTitleView.getMeasuredHeight();
                // Scale that makes the label start as tall as the field: for example, a 48px field
                // and a 24px label give zoom 2.0. A zero label height falls back to 1.0 instead of
                // an infinite scale.
                float zoom = (labelHeight == 0) ? 
                        1.0f : ((float) mEditTextView.getMeasuredHeight()) / labelHeight;
                // Pivot at the label's top-left corner, so it shrinks toward its start edge.
                ScaleAnimation sa = new ScaleAnimation(
                        zoom, 1.0f,
                        zoom, 1.0f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0,
                        ScaleAnimation.RELATIVE_TO_SELF, 0);
                
                AlphaAnimation aa = new AlphaAnimation(0.9f, 1.0f);
                
                // true makes the three animations share the set's interpolator, and setDuration on
                // the set applies to all of them.
                AnimationSet as = new AnimationSet(true);
                as.addAnimation(ta);
                as.addAnimation(sa);
                as.addAnimation(aa);
                as.setDuration(250);
                as.setInterpolator(new AccelerateInterpolator());
                
                // Made visible before starting so the animation is drawn from its first frame.
                mTitleView.setVisibility(View.VISIBLE);
                mTitleView.startAnimation(as);
            }
        } else if (text.length() == 0 && hintIsShown) {
            // The hint stays hidden while the label is still on screen; otherwise both would show
            // during the 250 ms.
            mEditTextView.setHintTextColor(Color.TRANSPARENT);
            
            // Reverse of the entry slide: ends 0.9 of the label's height lower, over the field.
            TranslateAnimation ta = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.9f);
            
            if (mTitleView.getMeasuredHeight() == 0)
                mTitleView.measure(0, 0);
            int labelHeight = mTitleView.getMeasuredHeight();
            float zoom = (labelHeight == 0) ? 
                    1.0f : ((float) mEditTextView.getMeasuredHeight()) / labelHeight;
            // Grows from normal size to the field's height, the mirror of the entry scale.
            ScaleAnimation sa = new ScaleAnimation(
                    1.0f, zoom,
                    1.0f, zoom,
                    ScaleAnimation.RELATIVE_TO_SELF, 0,
                    ScaleAnimation.RELATIVE_TO_SELF, 0);
            
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.8f);
            
            AnimationSet as = new AnimationSet(true);
            as.addAnimation(ta);
            as.addAnimation(sa);
            as.addAnimation(aa);
            as.setDuration(250);
            as.setInterpolator(new DecelerateInterpolator());
            as.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // If text was typed during the 250 ms, the label must stay. The non-empty
                    // branch started no animation because the label was still VISIBLE.
                    if (mEditTextView.getText().length() > 0)
                        return;
                    mTitleView.setVisibility(View.INVISIBLE);
                    // Same color resource that setHighlighted(false) applies, so the hint
                    // reappears in its normal color.
                    ColorStateList color = getResources().getColorStateList(2131099788);
                    mEditTextView.setHintTextColor(color);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });

            mTitleView.startAnimation(as);
        }
    }

    public void removeTextChangedListener(TextWatcher watcher) {
        mEditTextView.removeTextChangedListener(watcher);
    }
    
    /**
     * Watchers added here run on the field alongside the internal watcher that onInit registers.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        mEditTextView.addTextChangedListener(watcher);
    }
    
    public void clearImage() {
        mImageView.reset();
        mImageView.setImageDrawable(null);
        mImageView.setVisibility(View.GONE);
    }
    
    /**
     * Also undoes the red highlight from setMessage; GONE means the message line takes no space.
     */
    public void clearMessage() {
        setHighlighted(false);
        mMessageView.setText(null);
        mMessageView.setVisibility(View.GONE);
    }
        
    @Override
    public void onInit(Context context, AttributeSet attrs) {
        super.onInit(context, attrs);
        setWillNotDraw(true);
        String title = null;
        String text = null;
        Drawable image = null;
        // -1 means "not given": the length filter and input type are only applied when the
        // attributes supply a non-negative value.
        int maxChars = -1;
        int fieldType = -1;
        int imeOption = EditorInfo.IME_ACTION_DONE;
        boolean singleLine = true;

        if (attrs != null) {
            // The numbers index attributes of the Fancy styleable; the TypedArray is recycled as
            // soon as the values are read.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Fancy, 0, 0);
            if (a != null) {
                title = a.getString(44);
                text = a.getString(11);
                image = a.getDrawable(29);
                maxChars = a.getInt(15, -1);
                fieldType = a.getInt(17, -1);
                imeOption = a.getInt(18, EditorInfo.IME_ACTION_DONE);
                singleLine = a.getBoolean(14, true);
                mMaxLines = a.getInt(13, -1);
                a.recycle();
            }
        }
        
        Resources res = context.getResources();
        
        setOrientation(HORIZONTAL);
        setPadding(0, res.getDimensionPixelSize(2131165200), 0, 
                res.getDimensionPixelSize(2131165200));

        // attachToRoot is true, so the inflated views become children of this row and findViewById
        // below can find them.
        LayoutInflater.from(context).inflate(2131493161, this, true);
        mTitleView = (FancyTextView)findViewById(R.id.title);
        mMessageView = (FancyTextView)findViewById(R.id.message);
        mEditTextView = (FancyEditText)findViewById(R.id.edit_text);
        mImageView = (FancyImageView)findViewById(R.id.icon);
        
        mEditTextView.setSingleLine(singleLine);
        mEditTextView.setImeOptions(imeOption);
        
        // setFilters replaces any filters from the layout. For example, maxChars 10 caps input at
        // 10 characters, and 0 allows none.
        if (maxChars >= 0) {
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxChars);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = lengthFilter;
            mEditTextView.setFilters(filterArray);
        }
            
        if (fieldType >= 0) {
            mEditTextView.setInputType(fieldType);
        }
        
        // These run before the text watcher is registered below, so initial text neither sets
        // mChanged nor animates; setText sets the label visibility directly.
        setTitle(title);
        setText(text);
        setImage(image);
        
        mChanged = false;
        
        setClickable(true);
        setFocusable(true);
        
        // Tapping anywhere on the row focuses the field and asks for the soft keyboard;
        // SHOW_IMPLICIT marks the request as not made directly by the user.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditTextView.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) 
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mEditTextView, InputMethodManager.SHOW_IMPLICIT); 
            }
        });
        
        mEditTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The selected state mirrors focus so the title and field can style themselves for
                // the active row.
                mTitleView.setSelected(hasFocus);
                mEditTextView.setSelected(hasFocus);
                
                // Gaining focus starts a new edit session. Losing focus reports the session only
                // if the text changed.
                if (hasFocus) {
                    mChanged = false;
                } else if (mChanged && mFinishListener != null) {
                    mFinishListener.onTextEditFinished(StyledTableTextFieldRow.this, mEditTextView);
                }
                
                mChanged = false;
            }
        });

        
        mEditTextView.setOnBackKeyListener(new FancyEditText.OnBackKeyListener() {
            @Override
            public boolean onBack() {
                // On a focused field, clearFocus runs the focus listener above first, which
                // reports and resets mChanged. The check below therefore fires only when that path
                // did not.
                mEditTextView.clearFocus();
                if (mChanged && mFinishListener != null) {
                    mFinishListener.onTextEditFinished(StyledTableTextFieldRow.this, mEditTextView);
                }
                
                mChanged = false;
                
                return false;
            }
        });

        mEditTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the IME NEXT and DONE actions and to a hardware Enter key-down; any
                // other action falls through untouched.
                if ((actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (event != null && (event.getAction() == KeyEvent.ACTION_DOWN)
                                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden through the field's window token before focus moves.
                    imm.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);

                    // As in onBack, clearing a focused field reports through the focus listener
                    // before the check below.
                    mEditTextView.clearFocus();
                    if (mChanged && mFinishListener != null) {
                        mFinishListener.onTextEditFinished(StyledTableTextFieldRow.this, mEditTextView);
                    }
                    // Text rows take focus so typing can continue; any other view, such as an info
                    // row with a spinner, is clicked instead.
                    if (mNextView != null) {
                        if (mNextView instanceof StyledTableTextFieldRow || mNextView instanceof StyledTableEditTextRow) {
                            mNextView.requestFocus();
                        } else {
                            mNextView.performClick();
                        }
                    }
                    
                    mChanged = false;
                }
                // Returning false leaves the action unconsumed, so TextView still runs its default
                // handling.
                return false;
            }
        });
        
        mEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // clearMessage restores the normal hint color before updateFloatingLabel may set
                // it transparent; in the opposite order the hint would show under the label.
                clearMessage();
                if (mChangeListener != null) {
                    mChangeListener.onTextChanged(StyledTableTextFieldRow.this, mEditTextView);
                }
                // Set on every change, including setText calls from code, not only on user typing.
                mChanged = true;
                updateFloatingLabel();
            }
        });
    }

    /**
     * Null clears the message; any other value tints the title and hint red and shows the message
     * line.
     */
    public void setMessage(CharSequence message) {
        if (message == null) {
            clearMessage();
        } else {
            setHighlighted(true);
            mMessageView.setText(message);
            mMessageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A resId of 0 or below counts as no message.
     */
    public void setMessage(int resId) {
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

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        mChangeListener = listener;
    }
    
    public void setOnTextEditFinishedListener(OnTextEditFinishedListener listener) {
        mFinishListener = listener;
    }
    
    /**
     * Only the title and field follow the enabled state; the message and image keep theirs.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mTitleView.setEnabled(enabled);
        mEditTextView.setEnabled(enabled);
    }

    public CharSequence getHint() {
        return mEditTextView.getHint();
    }

    public CharSequence getText() {
        return mEditTextView.getText();
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    /**
     * The hint is tinted too because, on an empty field, it stands in for the hidden label. While
     * text is present, updateFloatingLabel keeps the hint transparent on the next change.
     */
    public void setHighlighted(boolean highlighted) {
        if (highlighted) {
            mTitleView.setTextColor(Color.RED);
            mEditTextView.setHintTextColor(Color.RED);
        } else {
            ColorStateList normalTextColor = getResources().getColorStateList(
                    2131099788);
            mTitleView.setTextColor(normalTextColor);
            mEditTextView.setHintTextColor(normalTextColor);
        }
    }

    /**
     * Null hides the image view with GONE through clearImage.
     */
    public void setImage(Drawable drawable) {
        if (drawable == null) {
            clearImage();
        } else {
            mImageView.setImageDrawable(drawable);
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A resId of 0 or below clears the image instead of loading a resource.
     */
    public void setImage(int resId) {
        if (resId <= 0) {
            clearImage();
        } else {
            mImageView.setImageResource(resId);
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null string clears the image; any other string goes to setImageUrl.
     */
    public void setImage(String uri) {
        if (uri == null) {
            clearImage();
        } else {
            mImageView.setImageUrl(uri);
            mImageView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * After onInit, setting text runs the watcher synchronously, which sets mChanged and may start
     * a label animation; the visibility set here then takes effect at once.
     */
    public void setText(CharSequence text) {
        mEditTextView.setText(text);
        mTitleView.setVisibility(
                (text != null && text.length() > 0) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A positive resId is treated as non-empty text when deciding label visibility.
     */
    public void setText(int resId) {
        mEditTextView.setText(resId);
        mTitleView.setVisibility(resId > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * One text feeds both the floating label and the hint shown while the field is empty.
     */
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
        mEditTextView.setHint(title);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
        mEditTextView.setHint(resId);
    }

    /**
     * Overrides any input type taken from the attributes in onInit.
     */
    public void setInputType(int type) {
        mEditTextView.setInputType(type);
    }
}
