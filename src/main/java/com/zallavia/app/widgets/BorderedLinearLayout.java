/*
 * Gives a FancyLinearLayout the same background and border drawing: background under the children,
 * border over them, and the border's padding copied to the view's padding. Bounds are computed by
 * the private setDrawableBounds, which both setBorderDrawable and onSizeChanged call, so changing
 * the border never calls onSizeChanged. The background setters store the drawable and pass null to
 * the superclass, and state changes reach both drawables.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.zallavia.app.R;

public class BorderedLinearLayout extends FancyLinearLayout {

    public Drawable mBorderDrawable;
    public Drawable mBackgroundDrawable;
    public boolean mBgSetting = false;

    public BorderedLinearLayout(Context context) {
        super(context);
    }

    public BorderedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInit(Context context, AttributeSet attrs) {
        // Runs FancyLinearLayout's own setup first, then reads the border from the Shape
        // attributes of attrs, if any.
        super.onInit(context, attrs);
        Drawable border = null;
        if (null != attrs) {

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Shape);
            if (null != a) {
                // border drawable attribute of Shape
                border = a.getDrawable(11);
                // Recycling returns the TypedArray once the border has been read.
                a.recycle();
            }
        }
        setBorderDrawable(border);
    }

    @Override
    public void dispatchDraw(Canvas canvas)
    {
        // Drawing order is background, children, then border, so the border stays on top of the
        // children.
        if (null != mBackgroundDrawable) {
            mBackgroundDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
        if (null != mBorderDrawable) {
            mBorderDrawable.draw(canvas);
        }
    }

    public void setBorderDrawable(Drawable drawable) {
        mBorderDrawable = drawable;

        if (null != mBorderDrawable) {
            Rect padding = new Rect();
            if (mBorderDrawable.getPadding(padding)) {
                // The border's padding becomes the view's padding, so the children are laid out
                // inside the border.
                setPadding(padding.left, padding.top, padding.right, padding.bottom);
            }
        }

        // Before the first layout getWidth and getHeight are 0, so bounds stay empty until
        // onSizeChanged supplies the real size.
        setDrawableBounds(getWidth(), getHeight());
        invalidate();
    }

    public void setBorderDrawableResource(int resourceId) {
        setBorderDrawable(getResources().getDrawable(resourceId));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        setDrawableBounds(w, h);
    }

    /** Bounds for a w x h view; onSizeChanged's subclasses and listeners are not called. */
    private void setDrawableBounds(int w, int h) {
        if (null != mBorderDrawable) {
            mBorderDrawable.setBounds(0, 0, w, h);

            if (null != mBackgroundDrawable) {
                Rect padding = new Rect();
                // E.g. a border padded 8 px left and right and 2 px top and bottom on a 200 x 60
                // view gives background bounds (8, 2, 192, 58).
                if (mBorderDrawable.getPadding(padding)) {
                    // keep the background inside the border's padding
                    mBackgroundDrawable.setBounds(padding.left, padding.top, w - padding.right, h - padding.bottom);
                } else {
                    mBackgroundDrawable.setBounds(0, 0, w, h);
                }
            }
        } else {
            if (null != mBackgroundDrawable) {
                mBackgroundDrawable.setBounds(0, 0, w, h);
            }
        }

    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        if (null != mBorderDrawable) {
            mBorderDrawable.setState(getDrawableState());
        }
        if (null != mBackgroundDrawable) {
            mBackgroundDrawable.setState(getDrawableState());
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable d) {

        // setBackground goes through this method via View.setBackground; while mBgSetting is set,
        // the null it passes does not replace the stored drawable.
        if (!mBgSetting) {

            mBackgroundDrawable = d;

            if (null != mBackgroundDrawable) {
                mBackgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            }
        }

        // The superclass always receives null, leaving the drawing of mBackgroundDrawable to
        // dispatchDraw.
        super.setBackgroundDrawable(null);
    }

    @Override
    public void setBackground(Drawable background) {

        if (mBgSetting) {
            return;
        }
        // Marks the nested superclass call so setBackgroundDrawable keeps the drawable stored on
        // the next line.
        mBgSetting = true;
        mBackgroundDrawable = background;
        if (null != mBackgroundDrawable) {
            mBackgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
        }

        // Picks the superclass setter that exists on the running API level, with setBackground
        // from 16 on.
        if (Build.VERSION.SDK_INT >= 16) {
            super.setBackground(null);
        } else {
            super.setBackgroundDrawable(null);
        }

        mBgSetting = false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
