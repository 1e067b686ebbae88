/*
 * Provides the same single-choice button row as a table row that StyledTable can lay out through
 * its RowAdapter methods. Buttons sit directly in this LinearLayout, separated by thin colored
 * views, and mButtons tracks only the buttons so separators never affect numbering or selection. A
 * click or setSelectedSwitch stores the id, disables the matching button and enables the others,
 * then tells the listener.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavia.app.widgets.FancyTextView;

import java.util.ArrayList;

public class StyledSwitchButtonRow extends StyledTableLinearLayoutRow implements StyledTable.RowAdapter {

    public interface OnSwitchSelectedListener {
        void onSwitchSelected(int selected);
    }

    public int mSelectedId = -1;
    public OnSwitchSelectedListener mListener;
    public ArrayList<View> mButtons;

    public StyledSwitchButtonRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledSwitchButtonRow(Context context) {
        super(context);
    }

    @Override
    public void onInit(Context context, AttributeSet attrs) {
        super.onInit(context, attrs);
        setOrientation(HORIZONTAL);
        mButtons = new ArrayList<View>();
    }

    public int getSelectedSwitch() {
        return mSelectedId;
    }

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
     * No selected state is set here; the chosen button is only disabled, which also stops it from
     * taking further clicks.
     */
    private void updateButtons(){
        for(View view: mButtons){
            boolean selected = view.getId() == mSelectedId;
            view.setEnabled(!selected);
        }
    }

    public void addButton(CharSequence text) {
        addButton(getContext(), text);
    }

    public void addButton(Context context, CharSequence text) {
        FancyTextView tv = new FancyTextView(context);
        // Numbered by the count in mButtons rather than the child count, so separators are
        // skipped: the third button gets id 2 although it is the fifth child.
        tv.setId(mButtons.size());
        tv.setText(text);
        addButton(context, tv);
    }

    public void addButton(Context context, View button) {
        Resources res = context.getResources();
        // A separator goes before every button but the first; getChildCount includes earlier
        // separators, which is harmless because only zero versus nonzero matters.
        if(getChildCount() > 0){
            View sepView = new View(context);
            sepView.setBackgroundColor(0xFFE6E8EA);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(2131165567), LayoutParams.MATCH_PARENT);
            addView(sepView, params);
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
        // Buttons share the width equally while separators keep their fixed width.
        addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mButtons.add(button);
    }

    public void setTitle(int id, CharSequence text) {
        View v = findViewById(id);
        if (v != null && v instanceof TextView) {
            TextView tv = (TextView)v;
            tv.setText(text);
        }
    }

    /**
     * Fixed answers to StyledTable's RowAdapter queries: separated row, no default padding,
     * divider wanted.
     */
    public boolean isSeparatedRow() {
        return true;
    }

    public boolean useDefaultPadding() {
        return false;
    }

    public boolean needDivider() {
        return true;
    }

}
