/*
 * Sizes a host view from an aspect-ratio percentage and pixel min/max bounds, read from layout
 * attributes or changed through setters that request a new layout. The host forwards its onMeasure
 * here. The spec sizes are adjusted first, then onMeasureOfSuper does the real measuring. The
 * measured result is read back, ratio and bounds are applied again, and the view is measured once
 * more with EXACTLY specs only if a dimension changed. A positive width ratio takes precedence
 * over the height ratio.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.zallavia.app.R;

public class SizeConstraint {

    /**
     * onMeasure calls onMeasureOfSuper and then reads getMeasuredWidth and getMeasuredHeight as
     * its result, so onMeasureOfSuper must perform the host's base measurement.
     */
    public static interface SizeConstrainable {
        void requestLayout();

        int getMeasuredWidth();

        int getMeasuredHeight();

        void onMeasureOfSuper(int widthMeasureSpec, int heightMeasureSpec);
    }

    public SizeConstrainable mView;

    /**
     * Percentages of the other dimension, with zero or less meaning off: a width ratio of 50 makes
     * the width half the height.
     */
    public float mWidthRatioPercent = 0;
    public float mHeightRatioPercent = 0;
    /**
     * Pixel bounds where zero means no bound; max is applied before min, so min wins when both
     * conflict.
     */
    public int mMaxWidth = 0;
    public int mMaxHeight = 0;
    public int mMinWidth = 0;
    public int mMinHeight = 0;

    public SizeConstraint(SizeConstrainable view, Context context, AttributeSet attrs) {
        super();
        mView = view;
        if (attrs!=null) {
            // Every attribute defaults to 0, so an absent attribute leaves that constraint off,
            // and with null attrs all of them stay off.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SizeConstraint);
            mMaxWidth = a.getDimensionPixelSize(R.styleable.SizeConstraint_maxWidth, 0);
            mMaxHeight = a.getDimensionPixelSize(R.styleable.SizeConstraint_maxHeight, 0);
            mMinWidth = a.getDimensionPixelSize(R.styleable.SizeConstraint_minWidth, 0);
            mMinHeight = a.getDimensionPixelSize(R.styleable.SizeConstraint_minHeight, 0);
            mWidthRatioPercent = a.getFloat(R.styleable.SizeConstraint_widthRatio, 0f);
            mHeightRatioPercent = a.getFloat(R.styleable.SizeConstraint_heightRatio, 0f);
            a.recycle();
        }
    }

    /**
     * Runs two passes. The first shapes the incoming specs from the parent's sizes. The second
     * corrects whatever the base measurement actually produced.
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        int newWidth = parentWidth;
        int newHeight = parentHeight;

        boolean adjusted = false;

        // Example: parent 400x300 with width ratio 200 gives width 300*200/100=600, which exceeds
        // 400, so height becomes 400*100/200=200 and width 400, keeping 2:1.
        if (mWidthRatioPercent>0) {

            // start with height
            newWidth = (int) (parentHeight * mWidthRatioPercent / 100);
            // A zero parent width leaves the derived width unclamped.
            if (parentWidth>0) {
                if (newWidth>parentWidth) {
                    // exceeds parent width
                    newHeight = (int) ((parentWidth * 100) / mWidthRatioPercent);
                    newWidth = parentWidth;
                }
            }

        } else if (mHeightRatioPercent>0) {

            // start with width
            newHeight = (int) (parentWidth * mHeightRatioPercent / 100);
            if (parentHeight>0) {
                if (newHeight>parentHeight) {
                    // exceeds parent height
                    newWidth = (int) ((parentHeight * 100) / mHeightRatioPercent);
                    newHeight = parentHeight;
                }
            }
        }

        // Bounds apply after the ratio, so a bound can break the ratio.
        if (mMaxWidth>0) {
            if (mMaxWidth < newWidth) {
                newWidth = mMaxWidth;
            }
        }

        if (mMaxHeight>0) {
            if (mMaxHeight < newHeight) {
                newHeight = mMaxHeight;
            }
        }

        if (mMinWidth>0) {
            if (mMinWidth > newWidth) {
                newWidth = mMinWidth;
            }
        }

        if (mMinHeight>0) {
            if (mMinHeight > newHeight) {
                newHeight = mMinHeight;
            }
        }

        // Only a changed dimension gets a new spec, and it keeps the parent's mode.
        if (newWidth!=parentWidth) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.getMode(widthMeasureSpec));
        }

        if (newHeight!=parentHeight) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.getMode(heightMeasureSpec));
        }

        mView.onMeasureOfSuper(widthMeasureSpec, heightMeasureSpec);
        int w = mView.getMeasuredWidth();
        int h = mView.getMeasuredHeight();
        // Same ratio fit as above, but on the measured size; when the derived dimension fits, the
        // other one keeps its measured value.
        if (mWidthRatioPercent>0) {

            newWidth = (int) (h * mWidthRatioPercent / 100);
            if (w>0) {
                if (newWidth>w) {
                    newHeight = (int) ((w * 100) / mWidthRatioPercent);
                    newWidth = w;
                } else {
                    newHeight = h;
                }
            } else {
                newHeight = h;
            }

        } else if (mHeightRatioPercent>0) {

            newHeight = (int) (w * mHeightRatioPercent / 100);
            if (h>0) {
                if (newHeight>h) {
                    newWidth = (int) ((h * 100) / mHeightRatioPercent);
                    newHeight = h;
                } else {
                    newWidth = w;
                }
            } else {
                newWidth = w;
            }

        } else {
            newWidth = w;
            newHeight = h;
        }


        if (mMaxWidth>0) {
            if (mMaxWidth < newWidth) {
                newWidth = mMaxWidth;
            }
        }

        if (mMaxHeight>0) {
            if (mMaxHeight < newHeight) {
                newHeight = mMaxHeight;
            }
        }

        if (mMinWidth>0) {
            if (mMinWidth > newWidth) {
                newWidth = mMinWidth;
            }
        }

        if (mMinHeight>0) {
            if (mMinHeight > newHeight) {
                newHeight = mMinHeight;
            }
        }

        // EXACTLY forces the corrected size; adjusted ensures the second measurement happens only
        // when a dimension really differs.
        if (newWidth!=w) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY);
            adjusted = true;
        }

        if (newHeight!=h) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY);
            adjusted = true;
        }

        if (adjusted) {

            mView.onMeasureOfSuper(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public final void setMeasuredDimension(int w, int h) {

    }

    /**
     * Each setter triggers a layout so the next measure pass uses the new value; they need the
     * view given to the constructor.
     */
    public void setHeightRatioPercent(float heightRatioPercent) {
        mHeightRatioPercent = heightRatioPercent;
        mView.requestLayout();
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        mView.requestLayout();
    }

    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
        mView.requestLayout();
    }

    public void setMinHeight(int minHeight) {
        mMinHeight = minHeight;
        mView.requestLayout();
    }

    public void setMinWidth(int minWidth) {
        mMinWidth = minWidth;
        mView.requestLayout();
    }

    public void setWidthRatioPercent(float widthRatioPercent) {
        mWidthRatioPercent = widthRatioPercent;
        mView.requestLayout();
    }
}
