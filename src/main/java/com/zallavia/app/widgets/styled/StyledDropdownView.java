/*
 * Builds a panel that drops down from the top of a host FrameLayout, with one content view above
 * an optional row of left and right buttons, and a spinner overlay that can cover both. onInit
 * inflates the layout and installs measure and layout rules on the content container.
 * setContentView or setListView then supply the body, and the button setters show or hide the
 * button row. show and dismiss fade the host and make taps on it cancel only after
 * setContainerView has stored that host. The mShown flag, not the view's visibility, decides what
 * isShown reports and whether the back key cancels.
 */
package com.zallavia.app.widgets.styled;

import app.data.UserParser;
import app.ui.util.HideOnEndListener;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.CodeLayout;
import com.zallavia.app.widgets.ProgressSpinner;

public class StyledDropdownView extends FrameLayout {
    public static final String TAG = "StyledDropdownView";

    public static interface OnCancelListener {
        void onCancel(StyledDropdownView dropdown);
    }
    
    /**
     * Child container whose LayoutCode, installed in onInit, places the content, the button row
     * and the spinner overlay.
     */
    public CodeLayout mContentContainer;
    /**
     * Current body as added to the container. When setContentView wrapped the caller's view, this
     * is the ScrollView wrapper, so it may differ from the view passed in.
     */
    public View mContentView;
    /**
     * Optional view that show marks selected and dismiss marks unselected.
     */
    public View mBarView;
    /**
     * Set by show and cleared by dismiss. isShown returns it, so dispatchKeyEvent consumes the
     * back key only between those two calls.
     */
    public boolean mShown = false;
    public OnCancelListener mOnCancelListener;
    /**
     * Host frame stored by setContainerView. While it is null, show and dismiss skip the fade and
     * the tap-to-cancel handling.
     */
    public FrameLayout mContainerView;
    /**
     * Chosen in setContainerView. When true, the measure rule fills all the height it is given;
     * otherwise the panel wraps content plus buttons.
     */
    public boolean mIsFullHeight;

    /**
     * Created on the first dispatchDraw and reused after that.
     */
    public Paint mDividerPaint;
    
    /**
     * Returns the mShown flag instead of View's own check of visibility up the parent chain.
     */
    @Override
    public boolean isShown() { 
        return mShown;
    }
        
    /**
     * Constructor for views built in code. Like the attribute constructor, it runs onInit so the
     * inflated children exist before any setter calls findViewById on them.
     */
    public StyledDropdownView(Context context) {
        super(context);
        onInit(context);
    }
    
    /**
     * Sets the content view, optionally wrapping it in a ScrollView.
     */
    
    public StyledDropdownView setContentView(View view, boolean createScrollView) {
        // Removing the previous body first keeps a single content view in the container; without
        // this, a second call would stack both bodies.
        if (mContentView != null) {
            mContentContainer.removeView(mContentView);
            mContentView = null;
        }
        
        if (createScrollView) {
            ScrollView scrollView = new ScrollView(getContext());
            // Fill viewport stretches a short child to the scroll view's height, so the light
            // background covers the whole area the measure rule gives it.
            scrollView.setFillViewport(true);
            scrollView.setFadingEdgeLength(0);
            scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
            scrollView.setId(R.id.dialog_scrollview);
            scrollView.setBackgroundColor(0xfffcfcfc);
            scrollView.addView(view);
            mContentView = scrollView;
            // Index 0 makes the body the container's first child, so the container's other
            // children, such as the buttons and the spinner overlay, draw above it.
            mContentContainer.addView(mContentView, 0);
            mContentContainer.requestLayout();
        } else {
            mContentView = view;
            mContentContainer.addView(mContentView, 0);
            mContentContainer.requestLayout();
        }
        
        return this;
    }
    
    /**
     * Wraps only views that do not scroll on their own; a ListView or a ScrollView is added
     * directly.
     */
    public StyledDropdownView setContentView(View view) {
        return setContentView(view, !(view instanceof ScrollView) && !(view instanceof ListView));
    }
    
    public ListView getListView() {
        // The list is found by the tag that setListView gives it, so this returns null until
        // setListView has run.
        return (ListView)findViewWithTag("FancyDialogListView");
    }
    
    public StyledDropdownView setListView(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        return setListView(adapter, null, listener);
    }
    
    public StyledDropdownView setListView(ListAdapter adapter, View header, AdapterView.OnItemClickListener listener) {
        ListView listView = getListView();
        // An existing list is reused and only its adapter and listener change. Passing a header
        // forces a fresh list, so the header is added before setAdapter runs below.
        if (listView == null || header != null) {
            Resources resources = getContext().getResources();
            listView = new ListView(getContext());
            listView.setTag("FancyDialogListView");
            listView.setDivider(new ColorDrawable(0xffebebeb));
            listView.setDividerHeight(resources.getDimensionPixelOffset(R.dimen.styled_list_item_divider_height));
            listView.setSelector(new ColorDrawable(resources.getColor(R.color.app_wide_selector)));
            listView.setBackgroundColor(0xfffcfcfc);
            listView.setFadingEdgeLength(0);
            listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
            listView.setClipToPadding(false);
            // Goes through the one-argument setContentView, which adds a ListView unwrapped and
            // replaces any earlier body, including an earlier list.
            setContentView(listView);
            if (header != null) {
                listView.addHeaderView(header);
            }
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        return this;
    }
    
    /**
     * The default handler cancels, so the cancel listener runs before the panel dismisses.
     */
    public StyledDropdownView setNegativeButton(int resId) {
        return setNegativeButton(resId, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }
    
    public StyledDropdownView setNegativeButton(int resId, View.OnClickListener listener) {
        setNegativeButton(getResources().getString(resId), listener);
        return this;
    }
    
    public StyledDropdownView removeNegativeButton() {
        // Null text takes the hiding branch of the CharSequence overload.
        return setNegativeButton(null, null);
    }
    
    public TextView getNegativeButton() {
        return (TextView)findViewById(R.id.dropdown_button_left);
    }
    
    public void setNegativeButtonEnabled(boolean enabled) {
        getNegativeButton().setEnabled(enabled);
    }
    
    /**
     * Null text hides the button and drops its listener; any other text shows the button. In both
     * cases updateButtonContainer then shows the row if at least one button is still not GONE.
     */
    public StyledDropdownView setNegativeButton(CharSequence text, View.OnClickListener listener) {
        TextView button = (TextView)findViewById(R.id.dropdown_button_left);
        if (text == null) {
            button.setVisibility(View.GONE);
            button.setOnClickListener(null);
        } else {
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }
        
        updateButtonContainer();
        
        return this;
    }
    
    /**
     * As with the negative button, the default handler cancels the panel rather than doing any
     * separate action.
     */
    public StyledDropdownView setPositiveButton(int resId) {
        return setPositiveButton(resId, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }
    
    public StyledDropdownView setPositiveButton(int resId, View.OnClickListener listener) {
        return setPositiveButton(getResources().getString(resId), listener);
    }
    
    public StyledDropdownView removePositiveButton() {
        return setPositiveButton(null, null);
    }
    
    public TextView getPositiveButton() {
        return (TextView)findViewById(R.id.dropdown_button_right);
    }
    
    public void setPositiveButtonEnabled(boolean enabled) {
        getPositiveButton().setEnabled(enabled);
    }
        
    public StyledDropdownView setPositiveButton(CharSequence text, View.OnClickListener listener) {
        TextView button = (TextView)findViewById(R.id.dropdown_button_right);
        if (text == null) {
            button.setVisibility(View.GONE);
            button.setOnClickListener(null);
        } else {
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }
        
        updateButtonContainer();
        
        return this;
    }
    
    /**
     * Runs the right button's click handling as if it had been tapped, so code can trigger the
     * same action as the button.
     */
    public void performPositiveButtonClick() {
        View button = findViewById(R.id.dropdown_button_right);
        button.performClick();
    }
    
    public void setOnCancelListener(OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    public void setBarView(View view) {
        mBarView = view;
    }
    
    public StyledDropdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context);
    }

    /**
     * GONE buttons count as absent, while INVISIBLE ones keep the row. For example, when both
     * buttons are removed the row becomes GONE, and the measure rule then reserves zero height for
     * it.
     */
    private void updateButtonContainer() {
        View buttonContainer = findViewById(R.id.dropdown_button_container);
        
        TextView left = (TextView)findViewById(R.id.dropdown_button_left);
        TextView right = (TextView)findViewById(R.id.dropdown_button_right);
        
        boolean leftHasButton = left.getVisibility() != View.GONE;
        boolean rightHasButton = right.getVisibility() != View.GONE;
        
        buttonContainer.setVisibility(leftHasButton || rightHasButton ? View.VISIBLE : View.GONE);
        buttonContainer.requestLayout();
    }
    
    public void onInit(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view as root makes the layout's children children of this view, so the
        // findViewById calls below resolve.
        inflater.inflate(R.layout.styled_dropdown, this, true);
        
        // Adds a 0 by 0 child, sized by the two zero arguments, that can take focus even in touch
        // mode.
        View glue = new View(context);
        glue.setFocusable(true);
        glue.setFocusableInTouchMode(true);
        addView(glue, 0, 0);

        final View buttonContainer = findViewById(R.id.dropdown_button_container);
        // The row starts hidden; the remove calls at the end of onInit keep it so through
        // updateButtonContainer.
        buttonContainer.setVisibility(View.GONE);
        
        final View spinnerContainer = findViewById(R.id.styled_dropdown_spinner_container);
        // Swallows touches while the spinner overlay is shown
        spinnerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        
        mContentContainer = (CodeLayout)findViewById(R.id.dropdown_content);
        // Measure rule: the spinner overlay is measured to fill the full space, the button row
        // takes the full width and at most the full height, and the content gets what remains.
        mContentContainer.setLayoutCode(new CodeLayout.LayoutCode() {
            @Override
            public boolean onMeasure(int widthSpec, int heightSpec, CodeLayout.Dimension dim) {
                int maxWidth = getSize(widthSpec);
                int maxHeight = getSize(heightSpec);
                
                measure(spinnerContainer, maxWidth, MeasureSpec.EXACTLY, maxHeight, MeasureSpec.EXACTLY);
                measure(buttonContainer, maxWidth, MeasureSpec.EXACTLY, maxHeight, MeasureSpec.AT_MOST);
                
                int buttonsHeight = 0;
                if (buttonContainer.getVisibility() != View.GONE) {
                    buttonsHeight = buttonContainer.getMeasuredHeight();  
                } else {
                    buttonsHeight = 0;
                }
                    
                int height = 0;
                // Full-height mode forces the content to exactly the space above the buttons, and
                // the panel takes all of the space it is given.
                if (mIsFullHeight) {
                    if (mContentView != null) {
                        measureExactly(mContentView, maxWidth, maxHeight - buttonsHeight);
                    }
                    dim.set(maxWidth, maxHeight);
                } else {
                    // Wrapping mode lets the content take up to the height left after the buttons;
                    // the panel is then content plus buttons, capped at the available height. With
                    // 800 available, 120 for buttons and content measuring 300, the panel is
                    // min(800, 420) = 420 tall.
                    if (mContentView != null) {
                        measure(mContentView, maxWidth, MeasureSpec.EXACTLY, maxHeight - buttonsHeight, MeasureSpec.AT_MOST);
                        height = mContentView.getMeasuredHeight();
                    } 

                    dim.set(maxWidth, Math.min(maxHeight, height + buttonsHeight));
                    
                    // When the content's height differs from the panel height, the content is
                    // measured again exactly at panel height minus buttons. In the example above,
                    // 300 differs from 420, so the content is re-measured exactly at 420 − 120 =
                    // 300.
                    if (mContentView != null && height != dim.height) {
                        measureExactly(mContentView, maxWidth, dim.height - buttonsHeight);
                    }
                }
                
                return true;
            }
            
            @Override
            public boolean onLayout(boolean changed, int left, int top, int right, int bottom) {
                int width = right - left;
                int height = bottom - top;
                int buttonsHeight;
                
                // Uses the same GONE test as measuring, so a hidden row gets a zero-height strip
                // and the content reaches the bottom.
                if (buttonContainer.getVisibility() != View.GONE) {
                    buttonsHeight = buttonContainer.getMeasuredHeight();
                } else {
                    buttonsHeight = 0;
                }
                
                buttonContainer.layout(0, height - buttonsHeight, width, height);
                
                if (mContentView != null) {
                    mContentView.layout(0, 0, width, height - buttonsHeight);
                }
                
                // The overlay spans content and buttons alike, so its touch listener blocks both
                // while it is visible.
                spinnerContainer.layout(0, 0, width, height);
                
                return true;
            }
        });
        
        // Both buttons start hidden; the setters make them visible.
        removeNegativeButton();
        removePositiveButton();
    }
       
    public void show() {
        // Making the panel focusable before the slide-in lets requestFocus at the animation's end
        // succeed, and the panel then receives keys such as back.
        setFocusable(true);
        setFocusableInTouchMode(true);
        mShown = true;
        if(mBarView != null)
            mBarView.setSelected(true);
        
        // Focus is requested only when the 200 ms slide animation ends, not when it starts.
        UserParser.slideInFromTop(this, 200, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                requestFocus();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        

        // Each show installs a click listener on the host, so a tap that reaches the host cancels
        // the panel.
        if (mContainerView != null) {
            mContainerView.setClickable(true);
            mContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                }    
            });
            UserParser.fadeIn((View)mContainerView, 300, null);
        }
    }
    
    public void dismiss() {
        // The flag is cleared at once, so the back key stops cancelling while the exit animation
        // still runs.
        mShown = false;
        if(mBarView != null)
            mBarView.setSelected(false);
        
        // The exit animation runs only when the panel is visible.
        if (this.getVisibility() == View.VISIBLE) {
            // Moves from its place to one full parent height upward (a toY of −1 relative to the
            // parent) over 200 ms. The end listener is given this view to act on when the
            // animation finishes.
            TranslateAnimation animation =  new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1f);
            animation.setDuration(200); 
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new HideOnEndListener(null, this));
            startAnimation(animation);  
        }
        
        if (mContainerView != null) {
            // Unhooks the host, so taps during and after its fade no longer cancel.
            mContainerView.setClickable(false);
            mContainerView.setOnClickListener(null);
            UserParser.fadeOut((View)mContainerView, 300, null);
        }
    }

    /**
     * The listener is told first, while mShown is still true, and dismiss runs after it. Calling
     * dismiss directly hides the panel without notifying the listener.
     */
    public void cancel() {
       if (mOnCancelListener != null) {
           mOnCancelListener.onCancel(this);
       }
       dismiss();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the back key only while mShown is set; any other key, or back while hidden,
        // goes on to normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isShown()) {
            cancel();
            return true;
        }
        
        return super.dispatchKeyEvent(event);
    }
    
    public void showSpinner() {
        showSpinner(false);
    }
    
    /**
     * With border true the overlay gets an opaque white backing and spinner color style 0; with
     * false it gets a translucent grey and style 1. Colors are applied before the visibility
     * check, so a second call while the overlay is shown restyles it without replaying the fade.
     */
    public void showSpinner(boolean border) {
        View container = findViewById(R.id.styled_dropdown_spinner_container);
        container.setBackgroundColor(border ? 0xffffffff : 0x60dadbdb);
        ProgressSpinner spinner = (ProgressSpinner)findViewById(R.id.styled_dropdown_spinner);
        spinner.setColorStyle(border ? 0 : 1);
        if (container.getVisibility() == View.VISIBLE) {
            return;
        }
        
        int duration = 250;

        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(duration);
        
        container.setVisibility(View.VISIBLE);
        container.startAnimation(animation);
        container.requestFocus();
    }
    
    /**
     * Does nothing when the overlay is not visible. Otherwise it fades out over 250 ms and becomes
     * GONE only when the fade ends, so it keeps swallowing touches during the fade.
     */
    public void hideSpinner() {
        final View container = findViewById(R.id.styled_dropdown_spinner_container);
        if (container.getVisibility() != View.VISIBLE) {
            return;
        }
        
        int duration = 250;

        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });

        container.startAnimation(animation);
    }
    
    /**
     * Adds this panel to the host, top-aligned and full width, with height set to match or wrap by
     * fullHeight. It dims the host's background and hides the host until show fades it in.
     */
    public void setContainerView(FrameLayout view, boolean fullHeight) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, fullHeight ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        
        view.addView(this, layoutParams);
        view.setBackgroundColor(0x60000000);
        view.setVisibility(View.GONE);
        
        mContainerView = view;
        mIsFullHeight = fullHeight;
    }

    /**
     * Drawing after the children puts the two 1 px lines over any child content at the top and
     * bottom edges.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The paint is built once on the first draw; later draws reuse it.
        if (mDividerPaint == null) {
            mDividerPaint = new Paint();
            mDividerPaint.setAntiAlias(false);
            mDividerPaint.setColor(0x1A000000);
        }        
        
        mDividerPaint.setStyle(Paint.Style.FILL);
                    
        canvas.drawRect(0, 0, getWidth(), 1, mDividerPaint);
        canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), mDividerPaint);
    }
}
