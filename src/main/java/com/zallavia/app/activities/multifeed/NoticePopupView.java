/*
 * Shows a notice made of an icon and a line of text, inflated into a vertical layout, which fades
 * in and out on request. The shown flag holds the logical state and changes as soon as an
 * animation starts, not when it ends, so show and dismiss each act only once per change. The show
 * overloads fill in the text, icon and click listener and then call the no-argument show. That
 * call does nothing while the text is empty. dismiss fades the view out over 150 ms and then sets
 * it GONE, and dismissAndClear does the same but also drops the listener and, once the fade ends,
 * the icon and text.
 */
package com.zallavia.app.activities.multifeed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavia.app.R;
import app.data.UserParser;

public class NoticePopupView extends LinearLayout  {
    
    ImageView icon;
    TextView text;
    
    /**
     * True from the moment a show starts until a dismiss starts, so a second dismiss during a
     * running fade-out does nothing.
     */
    boolean shown;
    
    public NoticePopupView(Context context) {
        super(context);
        initView(context);
    }
    
    public NoticePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);        
    }
    
    private void initView(Context context) {
        Resources res = context.getResources();
        
        setMinimumWidth(res.getDimensionPixelOffset(R.dimen.emptyview_width));
        setMinimumHeight(res.getDimensionPixelOffset(R.dimen.notice_popup_view_height));
        setFocusable(true);
        setClickable(true);
        
        setOrientation(LinearLayout.VERTICAL);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.notice_popup_view, this, true);
        
        icon = (ImageView)findViewById(R.id.noticeIcon);
        text = (TextView)findViewById(R.id.noticeText);
        
        // Starts from the actual visibility, so a view that begins visible can be dismissed
        // without first being shown.
        shown = getVisibility() == View.VISIBLE;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Reads visibility again once XML inflation is done, so shown agrees with the state the
        // layout left the view in.
        shown = getVisibility() == View.VISIBLE;
    }
    
    public final void dismissAndClear() {
        // The listener is dropped right away, even when the popup is already hidden, so it takes
        // no clicks during or after the fade.
        setOnClickListener(null);
        if (shown) {
            shown = false;
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.pull_down_popup_fadeout);
            anim.setDuration(150);
            anim.setAnimationListener(new AnimationListener(){

                @Override
                public final void onAnimationStart(Animation animation) {
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    // The icon and text are cleared only when the fade ends, so they stay readable
                    // while the view fades out.
                    setVisibility(View.GONE);
                    icon.setImageResource(0);
                    text.setText(null);
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }});
            anim.setInterpolator(new DecelerateInterpolator());
            startAnimation(anim);
        }
    }

    public final void dismiss() {
        if (shown) {
            shown = false;
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.pull_down_popup_fadeout);
            anim.setDuration(150);
            anim.setAnimationListener(new AnimationListener(){

                @Override
                public final void onAnimationStart(Animation animation) {
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }});
            anim.setInterpolator(new DecelerateInterpolator());
            startAnimation(anim);
        }
    }

    public final void show() {
        // An empty text blocks showing, so show("", icon, true, listener) sets the listener but
        // leaves the popup hidden.
        if (text.getText().toString().length() != 0) {
            if (!shown) {
                // Set before the fade starts, so repeated calls while it runs are ignored.
                shown = true;
                UserParser.fadeIn(this, 150, null);
            }
        }
    }

    /**
     * Sets the text, icon and click listener, then shows the popup when visible is true.
     */
    public final void show(CharSequence message, android.graphics.drawable.Drawable drawable, boolean visible, View.OnClickListener onClick) {
        text.setText(message);
        icon.setImageDrawable(drawable);
        setOnClickListener(onClick);
        // With visible false only the content changes, and a later call to show() reveals it.
        if (visible) {
            show();
        }
    }

    /** Sets the notice's text, icon and click action, and shows it when visible is true. */
    public final void show(String message, Drawable drawable, boolean visible, OnClickListener listener) {
        text.setText(message);
        icon.setImageDrawable(drawable);
        setOnClickListener(listener);
        if (visible) {
            show();
        }
    }
}
