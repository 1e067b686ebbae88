/*
 * Lays out a horizontal row of mutually exclusive buttons in which one id at a time counts as
 * selected. Each button, whether added in code or taken from XML children in onFinishInflate, is
 * wrapped in its own BorderedFrameLayout, and mContainers keeps those wrappers in child order. A
 * click or setSelectedSwitch stores the id in mSelectedId, then updateButtons marks the matching
 * wrapper selected and disables its button, and finally the listener hears the new id.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavia.app.widgets.BorderedFrameLayout;
import com.zallavia.app.widgets.FancyTextView;

import java.util.ArrayList;

public class StyledSwitchButton extends LinearLayout {

    public interface OnSwitchSelectedListener {
        void onSwitchSelected(int selected);
    }

    /**
     * -1 matches none of the ids addButton assigns, which start at 0, so nothing is selected at
     * first.
     */
    public int mSelectedId = -1;
    public OnSwitchSelectedListener mListener;
    public ArrayList<BorderedFrameLayout> mContainers;

    public StyledSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context, attrs);
    }

    public StyledSwitchButton(Context context) {
        super(context);
        onInit(context, null);
    }

    public void onInit(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        mContainers = new ArrayList<BorderedFrameLayout>();
    }

    public int getSelectedSwitch() {
        return mSelectedId;
    }

    /**
     * Notifies the listener even when called from code and even when the id is unchanged.
     */
    public void setSelectedSwitch(int id) {
        mSelectedId = id;
        updateButtons();
        if(mListener != null){
            mListener.onSwitchSelected(mSelectedId);
        }
    }

    public void setOnSwitchSelectedListener(OnSwitchSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Children are collected first because removeAllViews detaches them and addButton then
        // appends new wrappers, which would shift the indices being read; each view keeps its own
        // XML id.
        int count = getChildCount();
        if(count > 0){
            ArrayList<View> views = new ArrayList<View>(getChildCount());
            int i = 0;
            for(i = 0; i < count; ++i){
                views.add(getChildAt(i));
            }
            removeAllViews();
            for(View view : views){
                addButton(getContext(), view);
            }
        }
    }

    /**
     * Only each wrapper's first child is compared with mSelectedId. The chosen button is disabled,
     * and a disabled view does not dispatch clicks, so tapping the current choice does nothing.
     */
    private void updateButtons(){
        for(BorderedFrameLayout fLayout: mContainers){
            int cc = fLayout.getChildCount();
            View child = null;
            if(cc > 0){
                child = fLayout.getChildAt(0);
            }
            if(child != null && child instanceof View){
                boolean selected = child.getId() == mSelectedId;
                fLayout.setSelected(selected);
                child.setEnabled(!selected);
            }
        }
    }

    public void addButton(CharSequence text) {
        addButton(getContext(), text);
    }

    public void addButton(Context context, CharSequence text) {
        FancyTextView tv = new FancyTextView(context);
        // The id is the number of buttons already added, so text buttons are numbered 0, 1, 2 in
        // order; after two buttons, the third gets id 2.
        tv.setId(mContainers.size());
        tv.setText(text);
        addButton(context, tv);
    }

    public void addButton(Context context, View button) {
        Resources res = context.getResources();
        BorderedFrameLayout fLayout;
        ArrayList<BorderedFrameLayout> containers = mContainers;
        // The child count works as an index into mContainers because each call adds exactly one
        // child and one wrapper; a child added any other way would break that match.
        int size = getChildCount();
        fLayout = new BorderedFrameLayout(context);
        // The first wrapper gets one border. When a second arrives, the first's border is swapped
        // once, and the second and every later wrapper get a shared border; with three buttons,
        // the first changes once and the second is left alone.
        if(size == 0){
            fLayout.setBorderDrawableResource(2131231549);
        } else {
            BorderedFrameLayout lastlay = mContainers.get(size - 1);
            if(size == 1){
                lastlay.setBorderDrawableResource(2131231525);
            }
            fLayout.setBorderDrawableResource(2131231526);
        }
        if(button instanceof FancyTextView){
            FancyTextView fTv = (FancyTextView)button;
            fTv.setStyle(new StyledProperty(context, 9));
            fTv.setFontName("medium");
            fTv.setFancyTextSize(2131165787);
            fTv.setSingleLine(true);
            fTv.setEllipsize(TextUtils.TruncateAt.END);
            fTv.setGravity(Gravity.CENTER);
            fTv.setPadding(res.getDimensionPixelSize(2131165208),
                    res.getDimensionPixelSize(2131165227),
                    res.getDimensionPixelSize(2131165208),
                    res.getDimensionPixelSize(2131165220));
        }
        // Newly added buttons start enabled; updateButtons does not run here, so a new button that
        // shares mSelectedId stays enabled until the next selection.
        button.setClickable(true);
        button.setFocusable(true);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSelectedId = v.getId();
                updateButtons();
                if(mListener != null){
                    mListener.onSwitchSelected(mSelectedId);
                }
            }
        });
        fLayout.addView(button, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Zero base width with weight 1 splits the row width equally between wrappers.
        addView(fLayout, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        containers.add(fLayout);
    }

    public void setTitle(int id, CharSequence text) {
        View v = findViewById(id);
        if (v != null && v instanceof TextView) {
            TextView tv = (TextView)v;
            tv.setText(text);
        }
    }

}
