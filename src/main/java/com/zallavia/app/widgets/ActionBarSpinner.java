/*
 * Builds a clickable action-bar item that shows one line of 18 sp white text, ellipsized at the
 * end, inside a frame with its own background. The item then installs itself as the action bar's
 * custom view in place of the title. prepareActionBar and clear switch the action bar between this
 * view and the standard title, and the setText overloads write to the inner text view.
 */
package com.zallavia.app.widgets;

import app.ui.util.ViewUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.zallavia.app.R;

public class ActionBarSpinner extends RelativeLayout {

    public FancyTextView mTextView;

    public ActionBarSpinner(Context context) {
        super(context);
        init(context);
    }

    public ActionBarSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionBarSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // resolve the theme's actionBarItemBackground
        int actionBarItemBackground = ViewUtils.resolveThemeAttributeId(context, R.attr.actionBarItemBackground);
        // Themed item background, so the whole spinner gives the same touch feedback as other
        // action-bar items.
        setBackgroundResource(actionBarItemBackground);
        setClickable(true);
        setFocusable(true);

        FrameLayout contentView = new FrameLayout(context);
        // dropdown indicator background
        contentView.setBackgroundResource(2131231079);
        // setBackgroundResource applies the drawable's padding to the view, so this keeps only the
        // right padding that the background supplied and zeroes left, top and bottom.
        contentView.setPadding(0, 0, contentView.getPaddingRight(), 0);

        mTextView = new FancyTextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTextView.setTextColor(0xFFFFFFFF);
        mTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTextView.setSingleLine();
        mTextView.setEllipsize(TextUtils.TruncateAt.END);

        contentView.addView(mTextView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        addView(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    public void setText(int textResource) {
        // mTextView is a public field created in init; when it is null the call does nothing.
        if (mTextView == null) {
            return;
        }
        mTextView.setText(textResource);
    }

    public void setText(CharSequence text) {
        if (mTextView == null) {
            return;
        }
        mTextView.setText(text);
    }

    public void setText(CharSequence text, View.OnClickListener onClickListener) {
        // Sets the text first, then replaces any earlier click listener on the whole spinner, not
        // just the text.
        setText(text);
        setOnClickListener(onClickListener);
    }

    public void prepareActionBar(ActionBar actionBar) {

        // The identity check makes repeated calls cheap and avoids replacing the custom view with
        // itself.
        if (actionBar.getCustomView() == this) {
            // already set up
            return;
        }

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        // The view wraps its content width, fills the action-bar height and sits at the left,
        // vertically centered.
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

        actionBar.setCustomView(this, layoutParams);
    }


    public void clear(ActionBar actionBar) {

        // Undoes prepareActionBar unconditionally, even when another view is currently the custom
        // view.
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setCustomView(null);
    }
}
