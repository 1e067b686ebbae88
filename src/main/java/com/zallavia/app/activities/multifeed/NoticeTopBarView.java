/*
 * A bar holding a text label and an arrow that a ScrollHost slides up and down through
 * translationY as its list scrolls. moveBy moves the bar with each scroll delta, clamped between 0
 * (fully shown) and computeHiddenOffset (a negative, or near the list top a small, offset).
 * settleAfterScroll then snaps it fully shown or fully hidden. The height getters report how much
 * of the bar covers the list, and each is 0 while the bar is not VISIBLE. With an empty label the
 * bar ignores scrolling. Selecting the bar turns the arrow half a turn.
 */
package com.zallavia.app.activities.multifeed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zallavia.app.R;
import app.ui.util.DeviceUtils;
import com.zallavia.app.util.TranslationUtil;
import com.zallavia.app.util.ViewAnimator;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.scroll.ScrollHost;
import com.zallavia.app.widgets.scroll.TopAttachable;

public class NoticeTopBarView extends FrameLayout implements TopAttachable {
    
    FancyTextView label;
    ImageView arrow;
    
    public NoticeTopBarView(Context context) {
        super(context);
        initView(context);
    }
    
    public NoticeTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);        
    }
    
    private void initView(Context context) {
        context.getResources();
        
        setFocusable(true);
        setPadding(0, 0, 0, 0);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.notice_top_bar_view, this, true);
        
        label = (FancyTextView)findViewById(R.id.noticeLabel);
        arrow = (ImageView)findViewById(R.id.arrow);
    }
    
    public CharSequence getText() {
        return label.getText();
    }
    
    public void setText(CharSequence text) {
        label.setText(text);
    }
    
    public void setSingleLine(boolean singleLine) {
        label.setSingleLine(singleLine);
        // Ellipsizing is set only when switching to single line and is left as it was when
        // switching back.
        if (singleLine) {
            label.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
    
    public final void showWithListener(CharSequence text, OnClickListener listener) {
        this.setOnClickListener(listener);
        label.setText(text);
        label.setVisibility(View.VISIBLE);
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSelected(boolean selected) {
        // Must be read before super.setSelected, because afterwards isSelected() already equals
        // the new value.
        boolean changed = isSelected() != selected;
        super.setSelected(selected);
        if (changed) {
            arrow.setSelected(selected ? false: true);
            // On a real change the arrow rotates half a turn about its centre, counter-clockwise
            // when selecting, and fillAfter keeps it in the rotated pose.
            RotateAnimation anim = new RotateAnimation(0.0f, selected ? -180.0f : 180.0f, 
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(200);
            anim.setFillAfter(true);
            arrow.startAnimation(anim);
        } else {
            arrow.setSelected(selected);
        }
    }

    @Override
    public final void setEndAction(Runnable action) {
        
    }

    @Override
    public final void onAttach(ScrollHost scrollHost) {        
    }

    @Override
    public final void moveBy(ScrollHost scrollHost, int offset) {
        // A bar with an empty label never moves.
        if (label.getText().toString().length() != 0) {
            // Stops any running slide so it does not overwrite the translation set here.
            clearAnimation();
            int top = TranslationUtil.getTranslationY(this);
            // Example: bar height 60, translation -10, offset -30 gives -40. An offset of +50 from
            // -40 gives 10, which min clamps to 0, and any value below the hidden offset (-60 away
            // from the list top) is raised to it.
            int newTop = Math.min(0, top + offset);
            newTop = Math.max(computeHiddenOffset(scrollHost), newTop);
            if (newTop != top) {
                TranslationUtil.setTranslationY(this, newTop);
            }
        }
    }

    @Override
    public final void settleAfterScroll(ScrollHost scrollHost) {
        if (label.getText().toString().length() != 0 && getVisibility() == View.VISIBLE) {
            // Distance the bar has moved up, so it is positive while partly hidden.
            int amount = -TranslationUtil.getTranslationY(this);
            if (amount != 0) {
                final int hiddenHeight = computeHiddenOffset(scrollHost);
                final int moved = amount;
                // Nothing happens when the bar sits exactly at the hidden offset.
                if (-moved != hiddenHeight) {
                    // A translation beyond the hidden offset, which can happen when the offset
                    // shrinks near the list top, snaps straight to it without animation.
                    if (-moved < hiddenHeight) {
                        TranslationUtil.setTranslationY(NoticeTopBarView.this, hiddenHeight);
                    } else {
                        // Height 60 gives a threshold of 30: a bar moved up by 20 slides back to
                        // 0, and one moved up by 40 slides to the hidden offset, both over 150 ms.
                        if (moved <= getMeasuredHeight() / 2) {
                            ViewAnimator.slideTo(NoticeTopBarView.this, 0, new AccelerateInterpolator(), 150, null);
                        } else {
                            ViewAnimator.slideTo(NoticeTopBarView.this, computeHiddenOffset(scrollHost), 
                                    new AccelerateInterpolator(), 150, null);
                        }
                    }
                }
            } 
        }
    }
    
    @Override
    public int getContentHeight() {
        if (this.getVisibility() != VISIBLE) {
            return 0;
        }
        return getMeasuredHeight();
    }
    
    @Override
    public int getOverlapHeight() {
        if (this.getVisibility() != VISIBLE) {
            return 0;
        }
        // The 2 dp overlap also feeds computeHiddenOffset.
        return DeviceUtils.dpToPx(2.0f);
    }
    
    @Override
    public int getMinVisibleHeight() {
        return 0;
    }

    @Override
    public int getVisibleHeight() {
        if (this.getVisibility() != VISIBLE) {
            return 0;
        }
        int height = getMeasuredHeight();
        // Translation is 0 or negative, so height 60 with translation -20 leaves 40 visible.
        height += TranslationUtil.getTranslationY(this);
        return height;
    }
    
    public int getMovedAmount() {
        return -TranslationUtil.getTranslationY(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        label.setEnabled(enabled);
    }
    
    /**
     * Far from the list top the bar can hide fully at -height. On row 0 it must stay above the top
     * space, however far that row is scrolled.
     */
    private int computeHiddenOffset(ScrollHost scrollHost) {
        int hiddenHeight = -getMeasuredHeight();
        if (scrollHost != null && scrollHost.getFirstVisibleRow() == 0) {
            // Example: height 60, top space 60, overlap 2 and row 0 scrolled by 30 give -30 + 60 -
            // 60 + 2 = -28. The max keeps the result no lower than -60.
            return Math.max(-scrollHost.getFirstVisibleRowScrollY() + scrollHost.getTopSpace() + hiddenHeight + getOverlapHeight(), hiddenHeight);
        } else {
            return hiddenHeight;    
        }
    }
}
