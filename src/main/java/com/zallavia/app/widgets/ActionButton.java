/*
 * Builds a round action button from a full-size image view with a background drawable and a
 * two-line caption pinned to the bottom, both added as children of this frame layout. Both
 * children start hidden and are shown only after onSizeChanged posts margins derived from the
 * view's size. The caption's layout listener then lifts the image when the text wraps, through the
 * shared bottomMargin field. Touches land on the inner image view, which zooms while pressed
 * inside its circle, and setOnClickListener forwards its clicks with this button as the source.
 * setContentWithAnimation squeezes the image horizontally, swaps icon and caption, then widens it
 * again.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zallavia.app.R;
import com.zallavia.app.utils.FancyFont;

public class ActionButton extends FrameLayout {
    ImageView mImageView;
    FancyTextView mTextView;
    OnClickListener mListener;
    /**
     * Extra pixels the image is raised by when the caption wraps to two lines; written by the
     * caption's layout listener and read by the posted layout in onSizeChanged.
     */
    int bottomMargin = 0; 
    
    /**
     * Image view that scales itself up to CLICKED_SCALE_FACTOR while a finger is down inside its
     * inscribed circle, and back to normal size when the finger leaves the circle or lifts.
     */
    private static class ZommableImageView extends ImageView {
        public static final float CLICKED_SCALE_FACTOR = 1.1f;
        
        /**
         * Scale last applied by a running animation, so a reversal starts where the previous one
         * stopped instead of jumping; at interpolated progress 0.5 of the zoom-in it holds 1.05,
         * and the shrink starts from there.
         */
        private float mCurrentScaleFactor = 1.0f;
        /**
         * True from zoomin until restoreZoom; both check it, so a stream of move events starts no
         * new animation.
         */
        private boolean mZoomed = false;
        
        public ZommableImageView(Context context) {
            super(context);
        }
        
        @Override
        public void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean ret = false;
            float xpos = event.getX();
            float ypos = event.getY();
            // The half width serves as the circle's centre on both axes and as its radius; at
            // width 100, a touch at (90, 90) gives 40²+40² = 3200 > 2500 and counts as outside.
            int halfWidth = getWidth() / 2;
            // only touches inside the inscribed circle count
            boolean isCircle = ((xpos - halfWidth) * (xpos - halfWidth) + (ypos - halfWidth) * (ypos - halfWidth)) <= (halfWidth * halfWidth);
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isCircle)
                    zoomin();
                else
                    return ret;
                break;
            case MotionEvent.ACTION_MOVE:
                // Sliding back into the circle zooms again and sliding out shrinks, mid-gesture.
                if (isCircle) {
                    if (!mZoomed)
                        zoomin();
                } else {
                    if (mZoomed)
                        restoreZoom();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling always shrinks back; restoreZoom does nothing when not
                // zoomed.
                restoreZoom();
                break;
            default:
                break;
            }
            
            // Events that get here reach ImageView's own handling, which produces the click that
            // ActionButton forwards.
            ret = super.onTouchEvent(event);
            return ret;
        }
        
        private void zoomin() {
            if (!mZoomed) {
                final float from = mCurrentScaleFactor;
                ScaleAnimation scaleUp = 
                        new ScaleAnimation(from, CLICKED_SCALE_FACTOR, from, CLICKED_SCALE_FACTOR, 
                                           Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) {
                    @Override
                    protected void applyTransformation(float interpolatedTime,
                            Transformation t) {
                        super.applyTransformation(interpolatedTime, t);
                        // Records the scale on each frame so restoreZoom can start from it.
                        mCurrentScaleFactor = from + (CLICKED_SCALE_FACTOR - from) * interpolatedTime;
                    }
                };
                scaleUp.setInterpolator(new AccelerateInterpolator());
                // Fill-after keeps the enlarged scale on screen after the 80 ms animation ends,
                // until restoreZoom replaces it.
                scaleUp.setFillAfter(true);
                scaleUp.setDuration(80);
                clearAnimation();
                startAnimation(scaleUp);
                mZoomed = true;
            }
        }
        
        private void restoreZoom() {
            if (mZoomed) {
                clearAnimation();
                
                // Read after clearAnimation, so the shrink begins from whatever scale the zoom-in
                // had reached.
                final float from = mCurrentScaleFactor;
                ScaleAnimation scaleDown = 
                        new ScaleAnimation(mCurrentScaleFactor, 1.0f, mCurrentScaleFactor, 1.0f, 
                                           Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) {
                    @Override
                    protected void applyTransformation(float interpolatedTime,
                            Transformation t) {
                        super.applyTransformation(interpolatedTime, t);
                        mCurrentScaleFactor = from + (1.0f - from) * interpolatedTime;
                    }
                };
                scaleDown.setInterpolator(new DecelerateInterpolator());
                scaleDown.setFillAfter(true);
                scaleDown.setDuration(80);
                scaleDown.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Pins the factor at exactly 1.0 once the shrink finishes, in case the
                        // last frame landed short of it.
                        mCurrentScaleFactor = 1.0f;
                    }
                });
                startAnimation(scaleDown);
                
                // Cleared at once rather than on animation end, so a new touch can zoom in again
                // while the shrink is still running.
                mZoomed = false;
            }
        }
    };
    
    public ActionButton(Context context) {
        super(context);
        init(context, null);
    }
    
    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    /**
     * Shared by both constructors; attrs is null when built from code, which skips the styled
     * attributes.
     */
    private void init(Context context, AttributeSet attrs) {
        setClickable(true);
        
        mImageView = new ZommableImageView(context);
        mImageView.setBackgroundResource(R.drawable.bg_action_button);
        mImageView.setScaleType(ImageView.ScaleType.CENTER);
        mImageView.setClickable(true);
        // Kept GONE until onSizeChanged has applied margins for a nonzero size, so it never shows
        // with the bare full-frame layout.
        mImageView.setVisibility(View.GONE);
        
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        flp.gravity = Gravity.CENTER;
        addView(mImageView, flp);
        
        mTextView = new FancyTextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setSingleLine(false);
        mTextView.setMaxLines(2);
        mTextView.setFontName(FancyFont.ROBOTO_CONDENSED_LIGHT);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextView.setTextColor(0xffffffff);
        // The caption doesn't take clicks itself; clicks are handled through the image view.
        mTextView.setClickable(false);
        mTextView.setVisibility(View.GONE);
        mTextView.setOnLayoutListener(new FancyTextView.OnLayoutListener() {
            @Override
            public void onLayout(FancyTextView fancyTextView) {
                if (mImageView != null) {
                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
                    // When the caption wraps, the image is lifted by 12 dp converted to pixels and
                    // rounded; at density 2.0, 12 × 2.0 + 0.5 = 24.5 gives 24 px.
                    if (fancyTextView.getLineCount() > 1) {
                        bottomMargin = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
                    } else {
                        bottomMargin = 0;
                    }
                    // Derived from the left and right margins, which onSizeChanged sets equal, so
                    // the image keeps its height but moves up by bottomMargin; starting from the
                    // side margins rather than the current top and bottom keeps repeated layouts
                    // from piling up the shift.
                    flp.bottomMargin = flp.rightMargin + bottomMargin; 
                    flp.topMargin = flp.leftMargin - bottomMargin; 
                    mImageView.setLayoutParams(flp);
                }
            }            
        });
        
        flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        addView(mTextView, flp);
        
        // Edit mode skips styled attributes, so layout previews show the bare button.
        if (attrs != null && !isInEditMode()) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ActionButton);
            if (ta != null) {
                // Indexes into the ActionButton styleable: 1 is read as the caption, 0 as the icon
                // and 2 as a replacement background, each applied only when present.
                CharSequence text = ta.getString(1);
                if (text != null)
                    setCaption(text);
                Drawable icon = ta.getDrawable(0);
                if (icon != null)
                    setIcon(icon);
                Drawable bg = ta.getDrawable(2);
                if (bg != null)
                    mImageView.setBackground(bg);
                // Recycled only after all three values are read, since the array can't be used
                // afterwards.
                ta.recycle();
            }
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw != w || oldh != h) {
            // Posted so the child layout changes and their requestLayout calls run after the
            // current layout pass instead of inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    // A quarter of the shorter side surrounds the image; at 200 × 160 the margin
                    // is 40, the image gets top 40 − bottomMargin and bottom 40 + bottomMargin,
                    // and the caption sits 16 px (40 × 0.4) above the bottom edge.
                    int margin = (Math.min(w, h) / 4);
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    flp.gravity = Gravity.CENTER;
                    flp.setMargins(margin, margin - bottomMargin, margin, margin + bottomMargin);
                    mImageView.setLayoutParams(flp);
                    mImageView.requestLayout();
                    
                    flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    flp.bottomMargin = (int) (margin * 0.4f);
                    mTextView.setLayoutParams(flp);
                    mTextView.requestLayout();
                    
                    // Children are first revealed here, and only for a nonzero size.
                    if (w > 0 && h > 0) {
                        mImageView.setVisibility(View.VISIBLE);
                        mTextView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Stores the listener instead of passing it to FrameLayout: clicks come from the inner image
     * view and are reported with this ActionButton as the view; null removes the forwarding.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mListener = l;
        if (mListener != null) {
            mImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClick(ActionButton.this);
                }
            });
        } else {
            mImageView.setOnClickListener(null);
        }
    }
    
    public void setCaption(int resid) {
        mTextView.setText(resid);
    }
    
    public void setCaption(CharSequence text) {
        mTextView.setText(text);
    }
    
    public void setIcon(int resid) {
        mImageView.setImageResource(resid);
    }
    
    public void setIcon(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }
    
    public void setButtonBackground(int resid) {
        mImageView.setBackgroundResource(resid);
    }
    
    /**
     * Swaps icon and caption with a flip-like effect: the image narrows to zero width around its
     * centre over 150 ms, the content changes at that point, and it widens back over another 150
     * ms; height never changes.
     */
    public void setContentWithAnimation(final int iconResid, final int textResid) {
        mImageView.setClickable(false); // suppress multiple clicks
        ScaleAnimation scaleDown = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, 
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDown.setInterpolator(new DecelerateInterpolator());
        scaleDown.setFillAfter(true);
        scaleDown.setDuration(150);
        scaleDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Both resource ids are applied at the midpoint, while the image has zero width,
                // so the icon change isn't seen; the caption text changes without animation.
                mImageView.setImageResource(iconResid);
                mTextView.setText(textResid);
                ScaleAnimation scaleUp = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, 
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleUp.setInterpolator(new AccelerateInterpolator());
                scaleUp.setFillAfter(true);
                scaleUp.setDuration(150);
                scaleUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) { }
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clicks come back only after the whole 300 ms sequence has finished.
                        mImageView.setClickable(true);
                    }
                });
                mImageView.startAnimation(scaleUp);
            }
            
            @Override
            public void onAnimationStart(Animation animation) { }
            
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        // Drops any zoom or earlier swap animation still held by fill-after before the squeeze
        // starts.
        mImageView.clearAnimation();
        mImageView.startAnimation(scaleDown);
    }
}
