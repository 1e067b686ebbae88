/*
 * A FrameLayout that draws its background drawable itself below the children and an optional
 * border drawable above them, instead of letting View draw the background. The border's padding
 * becomes the view's padding, so children sit inside the border. onSizeChanged sizes the border to
 * the whole view and the background to the area inside the border's padding. Both background
 * setters store the drawable in mBackgroundDrawable and pass null to the superclass, and
 * drawableStateChanged forwards the view's state to both drawables.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zallavia.app.R;

public class BorderedFrameLayout extends FrameLayout {

    public Drawable mBorderDrawable;
    public Drawable mBackgroundDrawable;
    public boolean mBgSetting = false;

    public BorderedFrameLayout(Context context) {
        super(context);
        onInit(context, null);
    }

    public BorderedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context, attrs);
    }

    public void onInit(Context context, AttributeSet attrs) {
        Drawable border = null;
        // Without attrs, as in code-only construction, no border is read, but setBorderDrawable
        // still runs with null.
        if (null != attrs) {

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Shape);
            if (null != a) {
                // border drawable attribute of Shape
                border = a.getDrawable(11);
                // The TypedArray must be recycled once the value is read.
                a.recycle();
            }
        }
        setBorderDrawable(border);
    }

    @Override
    public void dispatchDraw(Canvas canvas)
    {
        // Order matters: background first, then children, then border, so the border is painted
        // over the children.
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
                // Applied only when the drawable reports padding; a border without padding leaves
                // the view's padding unchanged.
                setPadding(padding.left, padding.top, padding.right, padding.bottom);
            }
        }

        // Reuses onSizeChanged with the current size to recompute bounds; before the first layout
        // both are 0, and the real size arrives with the next onSizeChanged.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    public void setBorderDrawableResource(int resourceId) {
        setBorderDrawable(getResources().getDrawable(resourceId));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);

        if (null != mBorderDrawable) {
            mBorderDrawable.setBounds(0, 0, w, h);

            if (null != mBackgroundDrawable) {
                Rect padding = new Rect();
                // E.g. a border with 4 px padding on every side of a 100 x 50 view gives
                // background bounds (4, 4, 96, 46).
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
            // Lets stateful drawables such as selectors follow the view's pressed or focused
            // state.
            mBorderDrawable.setState(getDrawableState());
        }
        if (null != mBackgroundDrawable) {
            mBackgroundDrawable.setState(getDrawableState());
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable d) {

        // View.setBackground passes its drawable on to setBackgroundDrawable, so this guard stops
        // the null passed to super in setBackground from overwriting the drawable just stored
        // there.
        if (!mBgSetting) {

            mBackgroundDrawable = d;

            if (null != mBackgroundDrawable) {
                mBackgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            }
        }

        // The superclass always gets null, so View never draws a background itself; dispatchDraw
        // draws mBackgroundDrawable instead.
        super.setBackgroundDrawable(null);
    }

    @Override
    public void setBackground(Drawable background) {

        if (mBgSetting) {
            return;
        }
        // Set while calling super so the nested setBackgroundDrawable(null) leaves
        // mBackgroundDrawable alone, and a nested call to this method returns at once.
        mBgSetting = true;
        mBackgroundDrawable = background;
        if (null != mBackgroundDrawable) {
            mBackgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
        }

        // View.setBackground exists from API 16; older versions only have setBackgroundDrawable.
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
