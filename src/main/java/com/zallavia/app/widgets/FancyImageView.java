/*
 * An ImageView that loads its bitmap from a URL through ImageLoader, can fade it in, and can clip
 * everything it draws to a circle or rounded corners. setImageUrl resets the view and gives the
 * loader an ImageLoadHandler that holds the view weakly; the handler's onImageLoaded installs the
 * bitmap only while the URL still matches mUrl. A circle or corner radius in the style sets
 * mClipContent, which keeps the background out of the View's own background slot. In that case
 * onDraw paints background, image and hover into an offscreen bitmap, erases the area outside a
 * mask path, then copies the result to the screen. Motion events passed to onRippleTouchEvent
 * drive a delayed pressed state and the hover hotspot, and setTranslateX/Y shift everything drawn.
 */
package com.zallavia.app.widgets;

import app.api.request.ImageLoader;
import app.data.UserParser;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zallavia.app.widgets.extscroll.ExtendedScrollEffector;
import com.zallavia.app.widgets.styled.StyledProperty;

import java.lang.ref.WeakReference;

public class FancyImageView extends ImageView implements StyledProperty.StyleAppliable,
        SizeConstraint.SizeConstrainable, ExtendedScrollEffector.VerticalParallaxable {

    public final static String TAG = "FancyImageView";

    /**
     * Current image URL with spaces replaced by "%20"; onImageLoaded compares against it to drop
     * results for older requests.
     */
    public String mUrl;
    public SizeConstraint mSizeConstraint;
    public StyledProperty mStyle;
    public Animation mInAnimation = null;
    public boolean mForceAnimation = false;
    public float mDensity;
    public ImageViewCallback mCallback;
    /**
     * URL remembered for reload(), kept even after reset() clears mUrl.
     */
    public String mLastUrl;
    /**
     * When true, onDraw renders through the offscreen bitmap and mask, and setBackground passes
     * null to the View so the background is drawn only in onDraw.
     */
    public boolean mClipContent;
    public boolean mImageHidden = false;
    /**
     * Background kept apart from the View's own background so onDraw can draw it into the clipped
     * offscreen bitmap.
     */
    public Drawable mBackgroundDrawable = null;
    public boolean mShowHover = false;
    public Drawable mHoverDrawable = null;
    /**
     * Mask built by prepareOffscreen: the full view rect plus the wanted shape, using even-odd
     * fill so only the area outside the shape is filled and later cleared.
     */
    public Path mMaskPath = null;
    public Paint mMaskPaint = null;
    /**
     * Offscreen bitmap, canvas and paint are created and dropped together by prepareOffscreen and
     * clearOffscreen; a null canvas means drawing falls back to the unclipped path.
     */
    public Bitmap mOffscreenBitmap = null;
    public Canvas mOffscreenCanvas = null;
    public Paint mOffscreenPaint = null;
    public Paint mFocusPaint = null;
    public int mTranslateX = 0;
    public int mTranslateY = 0;
    /**
     * Identity token: SetPressedRunnable only acts while it is still the stored instance, so
     * clearing this field cancels a pending delayed press.
     */
    public SetPressedRunnable mSetPressedState;
    public UnsetPressedRunnable mUnsetPressedState;

    /**
     * Size of the last installed bitmap; both are zero while nothing is loaded, which isLoaded
     * relies on.
     */
    public int mBitmapWidth;
    public int mBitmapHeight;

    /**
     * Handler for the request in flight; replaced on each new URL and flagged cancelled by
     * reset().
     */
    public ImageLoadHandler mHandler = null;

    public FancyImageView(Context context) {
        super(context);
        onInit(context, null, -1, -1);
    }

    public FancyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context, attrs, -1, -1);
    }

    /**
     * Recycles the bitmap and nulls every offscreen and mask field, so the next onDraw or
     * onSizeChanged rebuilds them from the current size and style.
     */
    private void clearOffscreen() {
        if (mOffscreenBitmap != null) {
            mOffscreenBitmap.recycle();
            mOffscreenBitmap = null;
        }
        mOffscreenCanvas = null;
        mOffscreenPaint = null;
        mMaskPaint = null;
        mMaskPath = null;
    }

    /**
     * Shared by both constructors. The SizeConstraint is built before styles are applied, and the
     * display density is kept for scaling the focus stroke in onDraw.
     */
    private void onInit(Context context, AttributeSet attrs, int defStyleAttr, int defStyle) {

        mClipContent = false;
        mTranslateX = 0;
        mTranslateY = 0;
        mSizeConstraint = new SizeConstraint(this, context, attrs);

        if (attrs != null) {
            StyledProperty sp = new StyledProperty(context, attrs, -1, -1);
            sp.applyStyle(this);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        mDensity = dm.density;

        mUrl = null;
        mCallback = null;
    }

    /**
     * Rebuilds the mask for the current size and style. It leaves everything null, so drawing
     * stays unclipped, when the size is zero, clipping is off, no style is set or the shape needs
     * no mask. Bitmap creation failures are caught and also leave everything null.
     */
    private void prepareOffscreen() {

        clearOffscreen();

        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }

        if (!mClipContent || mStyle == null) {
            return;
        }

        // Circle: for a 200 x 100 view the radius is min(200, 100) / 2 = 50, centred at (100, 50).
        // Even-odd fill of rect plus circle leaves the corners outside the circle filled. Integer
        // division makes a 101-wide view use radius 50.
        if (mStyle.border.shapeStyle == 1) {
            float radius = Math.min(w, h) / 2;
            mMaskPath = new Path();
            mMaskPath.addRect(0, 0, w, h, Path.Direction.CCW);
            mMaskPath.addCircle(w/2, h/2, radius, Path.Direction.CCW);
            mMaskPath.close();
            mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        } else if (!mStyle.border.isCornerUndefined()) {
            Rect r = new Rect(0, 0, w, h);
            RectF rf = new RectF(r);
            mMaskPath = new Path();
            // In the layout editor the path stays empty, so the offscreen pass runs but the mask
            // clears nothing.
            if (!isInEditMode()) {
                mMaskPath.addRect(0, 0, w, h, Path.Direction.CCW);
                // Each corner radius appears twice because addRoundRect takes an x and a y radius
                // per corner, ordered top-left, top-right, bottom-right, bottom-left.
                mMaskPath.addRoundRect(rf, new float[]{
                        mStyle.border.cornerRadiusTopLeft, mStyle.border.cornerRadiusTopLeft,
                        mStyle.border.cornerRadiusTopRight, mStyle.border.cornerRadiusTopRight,
                        mStyle.border.cornerRadiusBottomRight, mStyle.border.cornerRadiusBottomRight,
                        mStyle.border.cornerRadiusBottomLeft, mStyle.border.cornerRadiusBottomLeft},
                        Path.Direction.CCW);
                mMaskPath.close();
            }
            mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        } else {
            mMaskPath = null;
        }

        if (mMaskPath == null) {
            return;
        }

        try {
            mOffscreenBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mOffscreenCanvas = new Canvas(mOffscreenBitmap);
            mOffscreenPaint = new Paint();

            mMaskPaint = new Paint();
            // CLEAR mode makes drawing the mask path erase those pixels in the offscreen bitmap to
            // transparent.
            mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mMaskPaint.setAntiAlias(true);
        } catch (Throwable tr) {
            clearOffscreen();
        }
    }

    /**
     * Installs a hover drawable with no border and a fixed default ripple color; it is used when
     * no styled ripple color is given.
     */
    private void prepareStyledHoverDrawable() {
        StyledProperty.BorderProperty bp = new StyledProperty.BorderProperty();
        StyledProperty.ColorProperty cp = new StyledProperty.ColorProperty();

        cp.ripple = 0x40101010;
        setHover(new StyledProperty(cp, bp).getDrawable());
    }

    /**
     * Detaches the old drawable so it no longer invalidates this view, then gives the new one this
     * view as callback, the current state and visibility, and full-view bounds, as the View does
     * for its own background.
     */
    private void setOffscreenBackground(Drawable d) {

        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.setCallback(null);
            unscheduleDrawable(mBackgroundDrawable);
        }

        if (d != null) {
            d.setCallback(this);
            if (d.isStateful()) {
                d.setState(getDrawableState());
            }
            d.setVisible(getVisibility() == VISIBLE, false);
            d.setBounds(0, 0, getWidth(), getHeight());
        }

        mBackgroundDrawable = d;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void drawableHotspotChanged (float x, float y) {
        // Hotspots exist only from Lollipop on; both extra drawables follow the touch point, and
        // the hover ripple is confined to the padded area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.drawableHotspotChanged(x, y);
            if (mBackgroundDrawable != null) {
                mBackgroundDrawable.setHotspot(x, y);
            }
            if (mHoverDrawable != null) {
                mHoverDrawable.setHotspot(x, y);
                mHoverDrawable.setHotspotBounds(getPaddingLeft(), getPaddingTop(),
                        getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            }
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        boolean needInvalidate = false;
        int[] state = getDrawableState();
        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.setState(state);
            needInvalidate = true;
        }
        if (mHoverDrawable != null) {
            mHoverDrawable.setState(state);
            needInvalidate = true;
        }
        if (needInvalidate) {
            invalidate();
        }
    }

    public String getImageUrl() {
        return mUrl;
    }

    public float getScaleFactor() {
        // Reports the horizontal scale of the image matrix; setScaleFactor treats it as the
        // uniform scale.
        Matrix matrix = getImageMatrix();
        float[] values = new float[9];
        if (matrix == null) {
            return 0;
        }
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public int getTranslateX() {
        return mTranslateX;
    }

    @Override
    public int getTranslateY() {
        return mTranslateY;
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        if (dr == mBackgroundDrawable || dr == mHoverDrawable) {
            invalidate();
        } else {
            super.invalidateDrawable(dr);
        }
    }

    /**
     * True only after a bitmap was installed by setImageManually, the cache path of setImageUrl or
     * onImageLoaded.
     */
    public boolean isLoaded() {
        return (mBitmapWidth > 0 && mBitmapHeight > 0);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The translation applies to everything drawn here, including the focus rect, and is
        // undone by the restore at the end. The nested call on the offscreen canvas skips it, as
        // the offscreen bitmap is drawn onto the translated canvas.
        canvas.save();
        // The nested call from super.draw(mOffscreenCanvas) reaches this method with the offscreen
        // canvas; in that pass the outer branch already drew background and hover, so only the
        // image is drawn below.
        if (canvas != mOffscreenCanvas) {
            canvas.translate(mTranslateX, mTranslateY);
        }

        // Builds the mask lazily, for example after setStyle cleared it. If building fails,
        // mOffscreenCanvas stays null and the else branch draws unclipped.
        if (mClipContent) {
            if (mOffscreenCanvas == null || mMaskPath == null) {
                prepareOffscreen();
            }
        }

        if (canvas != mOffscreenCanvas && mOffscreenCanvas != null && mClipContent) {
            // draw everything offscreen, then cut out the mask
            if (mMaskPath == null) {
                prepareOffscreen();
            }

            // Wipes the previous frame, since the bitmap is reused across draws.
            mOffscreenCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            if (mBackgroundDrawable != null) {
                mBackgroundDrawable.draw(mOffscreenCanvas);
            }

            if (!mImageHidden) {
                // draw rather than onDraw, so the View's full draw pass renders into the bitmap;
                // its own background is null while clipping, so nothing is drawn twice.
                super.draw(mOffscreenCanvas);
            }

            if (mShowHover && mHoverDrawable != null) mHoverDrawable.draw(mOffscreenCanvas);
            // Erases everything outside the shape before the bitmap is copied onto the translated
            // screen canvas.
            mOffscreenCanvas.drawPath(mMaskPath, mMaskPaint);
            canvas.drawBitmap(mOffscreenBitmap, 0, 0, mOffscreenPaint);
        } else {
            if (mBackgroundDrawable != null && canvas != mOffscreenCanvas) {
                mBackgroundDrawable.draw(canvas);
            }

            if (!mImageHidden) {
                super.onDraw(canvas);
            }

            if (mShowHover && mHoverDrawable != null && canvas != mOffscreenCanvas)
                mHoverDrawable.draw(canvas);
        }

        // The focus rectangle is drawn unclipped over the whole view, e.g. a 6 px stroke at
        // density 2.
        if (isFocused()) {
            if (mFocusPaint == null) {
                mFocusPaint = new Paint();
                mFocusPaint.setStrokeWidth(3 * mDensity);
                mFocusPaint.setColor(0xFF46A5E3);
                mFocusPaint.setStyle(Paint.Style.STROKE);
            }
            canvas.drawRect(0, 0, getWidth(), getHeight(), mFocusPaint);
        }

        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measurement goes through SizeConstraint, which applies the width or height ratio.
        mSizeConstraint.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onMeasureOfSuper(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Must be called by the owner with touch events. DOWN delays the pressed state by 80 ms, so a
     * scroll that cancels soon after never shows it. An UP before that delay sets pressed and
     * clears it at once, so a quick tap still flashes the hover state.
     */
    public void onRippleTouchEvent(MotionEvent event) {

        final float x = event.getX();
        final float y = event.getY();

        // A disabled view may still be pressed when the finger lifts, so that state is cleared
        // here.
        if (!isEnabled() && event.getAction() == MotionEvent.ACTION_UP && isPressed()) {
            setPressed(false);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drawableHotspotChanged(x, y);
                mSetPressedState = new SetPressedRunnable();
                postDelayed(mSetPressedState, 80);
                break;

            case MotionEvent.ACTION_MOVE:
                drawableHotspotChanged(x, y);
                break;

            case MotionEvent.ACTION_UP:
                if (!isPressed()) {
                    // No pending press and not pressed means the gesture was already cancelled, so
                    // nothing is released.
                    if (mSetPressedState == null) {
                        break;
                    }
                    setPressed(true);
                }
                mSetPressedState = null;
                if (mUnsetPressedState == null) {
                    mUnsetPressedState = new UnsetPressedRunnable();
                }
                mUnsetPressedState.run();
                break;

            case MotionEvent.ACTION_CANCEL:
                // Dropping the token makes a still-queued SetPressedRunnable do nothing when it
                // runs.
                mSetPressedState = null;
                setPressed(false);
                break;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The mask depends on width and height, so it is rebuilt on any size change; with clipping
        // off only the offscreen buffers are freed.
        if (!mClipContent) {
            clearOffscreen();
        } else if (mMaskPath == null || w != oldw || h != oldh) {
            prepareOffscreen();
        }

        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.setBounds(0, 0, w, h);
        }

        if (mHoverDrawable != null) {
            // Hover bounds become the full view here, though setHover gives them the padded area.
            mHoverDrawable.setBounds(0, 0, w, h);
        }
    }

    public void reload() {
        // Reloads the last URL; if it is null, setImageUrl just resets the view.
        setImageUrl(mLastUrl);
    }

    /**
     * Returns the view to an empty state: shows the image again, forgets the URL and size, flags
     * the pending request as cancelled, stops any fade-in, removes the bitmap and clears the
     * translate offset. mLastUrl is kept so reload() still works.
     */
    public void reset() {
        mImageHidden = false;
        mUrl = null;
        mBitmapWidth = mBitmapHeight = 0;

        if (mHandler != null) {
            mHandler.cancelled = true;
            mHandler = null;
        }

        clearAnimation();
        setImageDrawable(null);

        // Undoes the hardware layer that setImageBitmap turns on below KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(LAYER_TYPE_NONE, null);
        }

        mTranslateX = 0;
        mTranslateY = 0;
    }

    @Override
    public void setBackground(Drawable background) {
        // super.setBackground can call back into setBackgroundDrawable; the flag stops that nested
        // call from replacing the stored drawable a second time.
        if (mBgSetting) {
            // avoid nested settings
            return;
        }
        setOffscreenBackground(background);
        mBgSetting = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // While clipping, the View gets no background so its own draw pass cannot paint it
            // outside the mask; onDraw draws the stored one instead.
            super.setBackground(mClipContent ? null : background);
        } else {
            super.setBackgroundDrawable(mClipContent ? null : background);
        }
        mBgSetting = false;
    }

    /**
     * True only while setBackground is passing the drawable to the superclass.
     */
    public boolean mBgSetting = false;
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Direct callers store the drawable here; nested calls from setBackground skip this
        // because it was already stored.
        if (!mBgSetting) {
            setOffscreenBackground(background);
        }
        super.setBackgroundDrawable(mClipContent ? null : background);
    }

    public void setCallback(ImageViewCallback cb) {
        mCallback = cb;
    }

    public void setCircle() {
        setCircled(true);
    }

    /**
     * Shape style 1 is the value prepareOffscreen treats as a circle mask; setStyle then rebuilds
     * background and hover.
     */
    public void setCircled(boolean circled) {

        if (mStyle == null) {
            mStyle = new StyledProperty();
        }
        mStyle.border.shapeStyle = circled ? 1 : 0;
        setStyle(mStyle);
    }

    public void setCornerRadius(int radius) {
        if (mStyle == null) {
            mStyle = new StyledProperty();
        }
        mStyle.border.setCornerRadius(radius);
        setStyle(mStyle);
    }

    public void setDarkColorFilter(int mPressedDrawable) {
        // The argument is a color combined with the image in DARKEN mode.
        super.setColorFilter(mPressedDrawable, PorterDuff.Mode.DARKEN);
    }

    public void setFadeInAnimation(long duration) {
        setFadeInAnimation(duration, false);
    }

    /**
     * A zero duration turns the fade-in off and leaves mForceAnimation as it was. Otherwise each
     * later load runs one linear fade from 0.3 to full opacity; forceAnimation makes it run even
     * when the handler's inherited pending flag is set.
     */
    public void setFadeInAnimation(long duration, boolean forceAnimation) {

        if (duration == 0) {
            mInAnimation = null;
            return;
        }

        mForceAnimation = forceAnimation;
        mInAnimation = new AlphaAnimation(0.3f, 1.0f);
        mInAnimation.setDuration(duration);
        mInAnimation.setInterpolator(new LinearInterpolator());
        mInAnimation.setRepeatCount(0);
    }

    public void setHeightRatioPercent(float percent) {
        mSizeConstraint.setHeightRatioPercent(percent);
    }

    /**
     * Same attach steps as setOffscreenBackground, but with padded bounds, which onSizeChanged
     * later widens to the full view. The drawable must not be null.
     */
    public void setHover(Drawable drawable) {

        if (mHoverDrawable != null) {
            mHoverDrawable.setCallback(null);
            unscheduleDrawable(mHoverDrawable);
        }

        drawable.setCallback(this);
        if (drawable.isStateful()) {
            drawable.setState(getDrawableState());
        }
        drawable.setVisible(getVisibility() == VISIBLE, false);
        drawable.setBounds(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

        mHoverDrawable = drawable;
    }

    public void setHoverColor(int ripple) {
        if (mStyle == null) {
            mStyle = new StyledProperty();
        }
        mStyle.color.ripple = ripple;
        setStyle(mStyle);
    }

    /**
     * Rebuilds the default hover drawable each time, so a custom hover set through setHover or
     * setStyle is replaced.
     */
    public void setHoverEnabled(boolean enabled) {
        mShowHover = enabled;

        prepareStyledHoverDrawable();

        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Below KitKat a bitmap is drawn in a hardware layer and the layer is dropped when the
        // bitmap is cleared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (bm != null) {
                setLayerType(LAYER_TYPE_HARDWARE, null);
            } else {
                setLayerType(LAYER_TYPE_NONE, null);
            }
        }
        super.setImageBitmap(bm);
    }

    public void setImageHidden(boolean hidden) {
        mImageHidden = hidden;
        invalidate();
    }

    /**
     * Shows a bitmap that is already decoded, with no loader. Passing the current URL is a no-op;
     * a null URL clears mUrl. The bitmap must not be null.
     */
    public void setImageManually(Bitmap bitmap, String url) {
        if (url != null && url.equals(mUrl)) {
            return;
        }

        reset();
        if (url != null) {
            mUrl = url.replace(" ", "%20");
        } else {
            mUrl = null;
        }
        mBitmapWidth = bitmap.getWidth();
        mBitmapHeight = bitmap.getHeight();
        setImageBitmap(bitmap);
    }

    /** Shows the image at url in place of the one shown. */
    public void updateImageUrl(String url) {
        setImageUrl(url);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, 1);
    }

    /**
     * Null or empty clears the view, and the same URL as shown is ignored. Otherwise the view is
     * reset and a new handler is made; "a b.jpg" is stored as "a%20b.jpg". Priority 0 with a
     * cached entry is installed right away without the fade-in; any other case, or a cache miss,
     * queues a decode whose result arrives in onImageLoaded.
     */
    public void setImageUrl(String url, int priority) {

        if (url == null || url.length() == 0) {
            reset();
            return;
        }

        if (url.equals(mUrl)) {
            return;
        }

        reset();
        mUrl = url.replace(" ", "%20");
        mLastUrl = mUrl;
        mBitmapWidth = mBitmapHeight = 0;

        if (mHandler != null) {
            mHandler.cancelled = true;
        }
        mHandler = new ImageLoadHandler(this);

        // priority 0 may be served directly from the cache
        if (priority == 0 &&
            ImageLoader.isCached(url)) {
            Bitmap bmp = ImageLoader.loadBitmap(url, mHandler);
            if (bmp != null) {
                mBitmapWidth = bmp.getWidth();
                mBitmapHeight = bmp.getHeight();
                setImageBitmap(bmp);
                return;
            }
        }

        ImageLoader.queueDecode(url, mHandler, priority);
    }

    public void setImageUrlWithoutLoading(String url) {
        // Clears the image and records the URL so a later reload() fetches it.
        reset();
        mLastUrl = url;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);

        // A click listener turns the hover on, and removing it turns the hover off; the default
        // hover is built only if none exists.
        mShowHover = l != null;
        if (mShowHover && mHoverDrawable == null) {
            prepareStyledHoverDrawable();
        }
    }

    public void setScaleFactor(float sf) {
        setScaleFactor(sf, getWidth() / 2, getHeight() / 2);
    }

    /**
     * Scales about (px, py) so the final horizontal scale equals sf: with a current scale of 2 and
     * sf 3, the matrix is post-scaled by 1.5.
     */
    public void setScaleFactor(float sf, float px, float py) {

        Matrix matrix = getImageMatrix();
        if (matrix == null) {
            return;
        }
        float[] values = new float[9];
        matrix.getValues(values);

        sf /= values[Matrix.MSCALE_X];
        matrix.postScale(sf, sf, px, py);
        setImageMatrix(matrix);
        invalidate();
    }

    @Override
    public void setStyle(StyledProperty property) {
        setStyle(property, true);
    }

    /**
     * Circle or any corner radius turns clipping on. With allowHover the ripple color is split
     * out: the test drawable uses a copy with ripple 0, and the ripple goes to a separate hover
     * drawable that has the same shape style.
     */
    public void setStyle(StyledProperty property, boolean allowHover) {

        mStyle = property;
        if (mStyle.border.shapeStyle == 1 ||
                !mStyle.border.isCornerUndefined()) {
            mClipContent = true;
        }

        StyledProperty.BorderProperty bp = new StyledProperty.BorderProperty(property.border);
        StyledProperty.ColorProperty cp = new StyledProperty.ColorProperty(property.color);
        if (allowHover) {
            cp.ripple = 0;
        }

        // has color ?
        Drawable d = new StyledProperty(cp, bp).getDrawable();
        // A drawable from the copy means the style defines a background of its own; otherwise the
        // stored or XML background is passed through setBackground again so the new clipping
        // setting applies to it.
        if (d != null) {
            setBackground(property.getDrawable());
        } else {
            // --- Drawable has no styled color (= background). ----
            if (mBackgroundDrawable != null) {
                // restore existing custom background
                setBackground(mBackgroundDrawable);
            } else if (getBackground() != null) {
                // restore previous set background (from xml e.g.)
                setBackground(getBackground());
            }
        }

        if (allowHover) {

            if (mStyle.color.ripple != 0) {

                StyledProperty.BorderProperty hbp = new StyledProperty.BorderProperty();
                hbp.shapeStyle = mStyle.border.shapeStyle;
                StyledProperty.ColorProperty hcp = new StyledProperty.ColorProperty();
                hcp.ripple = mStyle.color.ripple;

                setHover(new StyledProperty(hcp, hbp).getDrawable());

            } else if (mHoverDrawable != null) {

                // restore default drawable color for hover.
                prepareStyledHoverDrawable();
            }
        }

        // Drops the old mask so the next draw builds it for the new shape.
        clearOffscreen();
        invalidate();
    }

    public void setTranslateX(int translateX) {
        // Skipping equal values avoids needless redraws when the offset is set on every scroll
        // step.
        if (mTranslateX == translateX) {
            return;
        }

        mTranslateX = translateX;
        invalidate();
    }

    @Override
    public void setTranslateY(int translateY) {
        if (mTranslateY == translateY) {
            return;
        }

        mTranslateY = translateY;
        invalidate();
    }

    public void setWidthRatioPercent(float percent) {
        mSizeConstraint.setWidthRatioPercent(percent);
    }

    /**
     * Loader callback that holds the view weakly, so a queued request does not keep the view from
     * being collected; each method does nothing, or returns a neutral value, once the view is
     * gone.
     */
    public static class ImageLoadHandler extends ImageLoader.ImageCallback {

        public final WeakReference<FancyImageView> viewRef;

        public ImageLoadHandler(FancyImageView view) {
            viewRef = new WeakReference<FancyImageView>(view);
        }

        @Override
        public Point getTargetSize(final int width, final int height) {
            FancyImageView view = viewRef.get();
            if (view == null) {
                return null;
            }
            if (view.mCallback != null) {
                return view.mCallback.queryPreferredSize(view, width, height);
            }
            return UserParser.getScaledSize(view, width, height);
        }

        @Override
        public void onImageLoaded(Bitmap bitmap, String url, int originalWidth, int originalHeight) {
            FancyImageView view = viewRef.get();
            if (view == null) {
                return;
            }

            // A result whose URL no longer matches mUrl belongs to an earlier request and is
            // ignored.
            if (url != null && url.equals(view.mUrl)) {

                view.mBitmapWidth = bitmap.getWidth();
                view.mBitmapHeight = bitmap.getHeight();
                view.setImageBitmap(bitmap);

                if (view.mCallback != null) {
                    view.mCallback.onImageLoaded(view, bitmap);
                }

                // The fade-in runs when forced or when the inherited pending flag is false.
                if (view.mInAnimation != null && (view.mForceAnimation || !pending)) {
                    view.startAnimation(view.mInAnimation);
                }
            }
        }

        @Override
        public void onImageError(String url, String desc) {
            FancyImageView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (view.mCallback != null) {
                view.mCallback.onImageFailed(view);
            }
        }

        @Override
        public boolean usesRgb565() {
            FancyImageView view = viewRef.get();
            if (view == null) {
                return false;
            }
            if (view.mCallback != null) {
                return view.mCallback.canUse16bitBitmap();
            }
            return false;
        }
    }

    /**
     * Default hooks for load events; subclasses override only what they need, and
     * queryPreferredSize falls back to the same scaled size the handler uses.
     */
    public static class ImageViewCallback {
        public Point queryPreferredSize(FancyImageView view, int width, int height) {
            return UserParser.getScaledSize(view, width, height);
        }

        public void onImageLoaded(FancyImageView view, Bitmap bitmap) {
        }

        public void onImageFailed(FancyImageView view) {
        }

        public boolean canUse16bitBitmap() {
            return false;
        }
    }

    public final class SetPressedRunnable implements Runnable {
        @Override
        public void run() {
            // Acts only if it is still the stored token; a newer DOWN, an UP or a CANCEL has
            // replaced or cleared it otherwise.
            if (mSetPressedState == this) {
                // just look for "pressed" state
                setPressed(true);
                mSetPressedState = null;
            }
        }
    }

    public final class UnsetPressedRunnable implements Runnable {
        @Override
        public void run() {
            // Run directly on UP, right after any forced press, so the pressed state ends at once.
            setPressed(false);
        }
    }
}
