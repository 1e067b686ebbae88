/*
 * Builds a bar of clickable text items inside a container inflated from a layout resource. onInit
 * inflates the layout into this frame and looks up the LinearLayout that every addMenu overload
 * fills and that clear empties. Each item is a FancyTextView created and styled in code, with the
 * caller's click listener attached directly.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.FancyTextView;

public class StyledSubmenuBar extends FrameLayout {

    /**
     * Stays null for a bar created from XML until setActivity is called.
     */
    public FancyActivity mActivity;

    public LinearLayout mContainer;

    public StyledSubmenuBar(FancyActivity activity) {
        super(activity);
        onInit(activity);
        setActivity(activity);
    }

    public StyledSubmenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context);
    }

    /**
     * Inflation has to come before the lookup because the container lives in the inflated layout;
     * addMenu and clear use mContainer and fail if this has not run.
     */
    public void onInit(Context context) {
        LayoutInflater.from(context).inflate(2131493160, this, true);
        mContainer = (LinearLayout)findViewById(R.id.submenu_container);
    }

    public void setActivity(FancyActivity activity) {
        mActivity = activity;
        // A measure spec of 0 means UNSPECIFIED with size 0, so the bar measures itself at its
        // natural size straight away.
        measure(0, 0);
    }

    public void addMenu(int id, int textResId, View.OnClickListener listener) {
        addMenu(id, getResources().getString(textResId), listener);
    }

    public void addMenu(String text, View.OnClickListener listener) {
        addMenu(0, text, listener);
    }

    public void addMenu(int id, View.OnClickListener listener) {
        addMenu(0, id, listener);
    }

    public void clear() {
        mContainer.removeAllViews();
    }

    public void addMenu(int id, String text, View.OnClickListener listener) {
        Resources res = getResources();
        FancyTextView ftv = new FancyTextView(getContext());
        // An id of zero or below leaves the view without an explicit id, which is what the
        // String-only overload relies on when it passes 0.
        if(id > 0)ftv.setId(id);
        ftv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(2131165789));
        // Uppercased with the default locale.
        ftv.setText(text.toUpperCase());
        ftv.setClickable(true);
        ftv.setFocusable(true);
        ftv.setMediumFont();
        StyledProperty property = new StyledProperty();
        property.color.text.normal = 0x80FFFFFF;
        property.color.text.pressed = 0xFFFFFFFF;
        ftv.setStyle(property);
        ftv.setGravity(Gravity.CENTER_VERTICAL);
        ftv.setOnClickListener(listener);
        ftv.setPadding(res.getDimensionPixelSize(2131165205), 0, res.getDimensionPixelSize(2131165205), 0);
        // Items take only the width of their text but fill the bar's full height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        mContainer.addView(ftv, params);
    }

}
