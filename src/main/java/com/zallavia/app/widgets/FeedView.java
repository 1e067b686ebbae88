/*
 * Draws one feed card: a FancyImageView child on top and a text area plus a two-button bar
 * underneath, with an optional hover badge and a border drawable painted over everything. onLayout
 * adds up font ascents and margins into textHeight and gives the image the height that is left.
 * onDraw paints the bar, buttons, comment count, price, description and title, and records the
 * button hit rectangles (areaFancy and areaList) that later hit tests read. dispatchDraw runs
 * after the child and adds the hover badge, a divider line and the border. Text sizes and icon
 * bitmaps are static, so all instances share them, and every constructor sets them.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallavia.app.R;
import app.ui.util.DeviceUtils;
import com.zallavia.app.util.ImageEffects;

import java.util.Locale;

public class FeedView extends ViewGroup {
    /**
     * Height reserved under the image, in px. onLayout sets it and dispatchDraw reuses it to place
     * the divider line; it stays 0 when noText is set.
     */
    private float textHeight;
    private int comments = 0;
    private String title = "";
    private String desc = "";
    private String priceInfo = null;
    /**
     * Field initializers run before the constructor body, so this copies the static price size as
     * it was before this instance's constructor set it; setPriceInfo recomputes it.
     */
    private float priceInfoTextSizeInSP = TEXT_PRICE_SIZE_SP;

    private boolean noText = false;
    private boolean fancyd;

    /**
     * Set during onDraw and read by isOverUsername, which returns false while either value is
     * still 0 before the first draw.
     */
    private int descWidth = 0, descHeight = 0;

    /**
     * Static and shared: each constructor overwrites these with 13 sp on large screens or 11 sp
     * otherwise, so every instance uses the latest values.
     */
    private static float TEXT_TITLE_SIZE_SP;
    private static float TEXT_DESCRIPTION_SIZE_SP;
    private static float TEXT_BOTTOM_SIZE_SP;
    private static float TEXT_PRICE_SIZE_SP;

    private final FancyImageView imageView;
    private float pressedY;
    /**
     * Hit rectangles of the two bottom buttons in view coordinates, rewritten on every onDraw.
     */
    private RectF areaFancy = new RectF(), areaList = new RectF();

    private static Bitmap iconComment = null;
    /**
     * Indexed by the ICON_INDEX constants; iconList leaves the ON slot null, so only the OFF and
     * PRESSED list icons are ever used.
     */
    private static Bitmap[] iconFancy = null;
    private static Bitmap[] iconList = null;
    private static final int ICON_INDEX_ON = 1;
    private static final int ICON_INDEX_OFF = 0;
    private static final int ICON_INDEX_PRESSED = 2;
    private final float dp;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
    /**
     * Display metrics used to turn sp sizes into px on every text-size change.
     */
    private final DisplayMetrics dm = getResources().getDisplayMetrics();
    private Drawable borderDrawable;
    private Rect textBounds = new Rect();
    private boolean smallMode;

    /**
     * Locale-based minimum widths per mode, valid only for the language code stored in
     * localCodeCache; 0 means not yet computed.
     */
    private static int minWidthCacheNormal = 0;
    private static int minWidthCacheSmall = 0;
    private static String localCodeCache = null;

    /**
     * Pixel values derived from dp in the constructor, then changed by setSmallMode.
     */
    private float marginWidth, marginHeight, marginUpDown;
    private float drawablePadding;

    private float pressedX;
    private boolean hovering;

    //hover
    private Drawable hoverIcon;
    private Drawable hoverIconEnabled;
    private String hoverText;
    private Paint hoverPaint;
    /**
     * Badge geometry in px, filled by setHover and read by dispatchDraw and setHoverPosition.
     */
    private int hoverSize, hoverTextWidth, hoverTextMargin, hoverBorder;
    private int hoverLeft, hoverWidth, hoverTop;
    private boolean hoverEnabled = false;

    /**
     * Created lazily on the first draw, using that draw's bar position.
     */
    private Shader buttonSeletionShader;

    /**
     * Padding of the current border drawable; all drawing, hit areas and the image layout are
     * inset by it.
     */
    private Rect borderPadding = new Rect();

    public FeedView(Context context) {
        super(context);

        // At this point the view has no size, so the border bounds are 0×0 until onSizeChanged
        // resets them.
        setBorder(context, R.drawable.rounded_table_border);

        hoverPaint = null;
        hoverIcon = null;
        hoverIconEnabled = null;

        // Density factor, e.g. 2.0 makes marginWidth 10.66 × 2 = 21.32 px.
        dp = context.getResources().getDisplayMetrics().density;

        if (DeviceUtils.isLargeScreen()) {
            TEXT_TITLE_SIZE_SP = 13;
            TEXT_DESCRIPTION_SIZE_SP = 13;
            TEXT_PRICE_SIZE_SP = 13;
            TEXT_BOTTOM_SIZE_SP = 13;
        } else {
            TEXT_TITLE_SIZE_SP = 11;
            TEXT_DESCRIPTION_SIZE_SP = 11;
            TEXT_PRICE_SIZE_SP = 11;
            TEXT_BOTTOM_SIZE_SP = 11;
        }


        this.smallMode = false;

        marginWidth = 10.66f * dp;
        marginHeight = 10.66f * dp;
        marginUpDown = 13.8f * dp;

        drawablePadding = 6.66f * dp;

        setWillNotDraw(false);

        // The shared bitmaps are decoded once; if any of the three holders is null, all are
        // decoded again.
        if (iconFancy == null || iconComment == null || iconList == null) {
            iconFancy = new Bitmap[]{
                    BitmapFactory.decodeResource(getResources(), R.drawable.feed_icon_fancy_off),
                    BitmapFactory.decodeResource(getResources(), R.drawable.feed_icon_fancy_on),
                    BitmapFactory.decodeResource(getResources(), R.drawable.feed_icon_fancy_pressed)
            };
            iconList = new Bitmap[]{
                    BitmapFactory.decodeResource(getResources(), R.drawable.feed_icon_list_off),
                    null,//no list icon for fancy'd
                    BitmapFactory.decodeResource(getResources(), R.drawable.feed_icon_list_pressed)
            };
            iconComment = BitmapFactory.decodeResource(getResources(), R.drawable.feed_icon_comment);
        }

        // Focusable for key navigation but not in touch mode; focus changes swap the border
        // drawable through the listener below.
        setFocusable(true);
        setFocusableInTouchMode(false);

        imageView = new FancyImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);

        setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                new StringBuilder("onFocusChange ").append(v.toString()).append(" ").append(hasFocus);
                FeedView.this.setBorder(hasFocus ? R.drawable.rounded_table_border_focused : R.drawable.rounded_table_border);
            }
        });

    }

    /**
     * Measures the bar labels for the current language and returns the smallest width, in px, that
     * fits them. A language change clears both caches and recomputes; otherwise a nonzero cached
     * value for the requested mode is returned. The cache is static, so a value measured with this
     * instance's margins and padding serves every instance.
     */
    public int getLocaleMinWidth(boolean smallMode) {
        final String lang = Locale.getDefault().getLanguage();

        //invalidate locale minWidth cache if language changed
        if (lang != null && (localCodeCache == null || !localCodeCache.equals(lang))) {
            minWidthCacheNormal = 0;
            minWidthCacheSmall = 0;
        } else if (!smallMode && minWidthCacheNormal != 0) {
            return minWidthCacheNormal;
        } else if (smallMode && minWidthCacheSmall != 0) {
            return minWidthCacheSmall;
        }

        localCodeCache = lang;

        final float BOTTOM_TEXT_SIZE_SP = TEXT_BOTTOM_SIZE_SP;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, BOTTOM_TEXT_SIZE_SP, dm));
        float w = 0;

        w += borderPadding.left;

        final Resources resources = getContext().getResources();
        final float widthFancyText = paint.measureText(resources.getString(R.string.feed_button_fancy));
        final float widthFancydText = paint.measureText(resources.getString(R.string.feed_button_fancyd));
        final float widthAddList = paint.measureText(resources.getString(R.string.feed_button_add_to_list));
        final float widthEditLists = paint.measureText(resources.getString(R.string.feed_button_editlists));
        // The larger pair is taken because either pair can be shown, depending on fancyd.
        final float availableTextWidth = Math.max(widthFancyText + widthAddList, widthFancydText + widthEditLists);
        // Four margins (one on each side of both buttons) plus two icon slots. For example, at
        // density 2: 4 × 21.32 = 85.28 px of margins.
        w += 4f * marginWidth + availableTextWidth + measureIconAtText(iconFancy[ICON_INDEX_OFF]) * 2;

        if (!smallMode) { //add comment count
            // Reserves room for a four-digit count, its icon slot and two margins; small mode has
            // no count.
            w += marginWidth * 2 + paint.measureText("0000") + measureIconAtText(iconComment);
        }

        w += borderPadding.right;

        // Rounds to the nearest pixel, e.g. 300.5 becomes 301.
        final int min = (int) (w + 0.5f);

        if (smallMode) {
            minWidthCacheSmall = min;
        } else {
            minWidthCacheNormal = min;
        }

        return min;
    }

    /**
     * Fixed floor in px; at density 2, 155 × 2 + 0.5 truncates to 310 in small mode and 444 in
     * normal mode.
     */
    private static int getConfiguredMinWidth(boolean smallMode, float dp) {
        if (smallMode)
            return (int) (155f * dp + 0.5f);
        else
            return (int) (222f * dp + 0.5f);
    }

    /**
     * The larger of the fixed floor and the locale width; onDraw compares the view width to it
     * before drawing the comment count.
     */
    public int getMinWidth() {
        final int lMin = getLocaleMinWidth(smallMode);
        final int dMin = getConfiguredMinWidth(smallMode, dp);
        return Math.max(dMin, lMin);
    }

    public FancyImageView getImageView() {
        return imageView;
    }

    private void setBorder(int resId) {
        setBorder(getContext(), resId);
    }

    /**
     * Loads the drawable, copies its padding into borderPadding, sizes it to the view and redraws.
     * A null context leaves everything unchanged.
     */
    private void setBorder(Context context, int resId) {
        if (context == null) {
            return;
        }
        borderDrawable = context.getResources().getDrawable(resId);
        borderDrawable.getPadding(borderPadding);
        borderDrawable.setBounds(0, 0, getWidth(), getHeight());

        invalidate();
    }

    /**
     * Width of an icon slot: the bitmap width plus the gap before the text.
     */
    private float measureIconAtText(Bitmap bitmap) {
        return bitmap.getWidth() + drawablePadding;
    }

    /**
     * Draws the icon ending at x, which is where the text starts, so the icon sits left of the
     * text. y is the text baseline; y + ascent/2 + descent/2 is the middle of the text box, and
     * subtracting half the bitmap height centers the icon on it. Returns the slot width.
     */
    private float drawIconAtText(Bitmap bitmap, Canvas canvas, final float x, final float y, final Paint paint) {
        final float wi = measureIconAtText(bitmap);
        final int bh = bitmap.getHeight();

        canvas.drawBitmap(bitmap, x - wi, y - (-paint.ascent() / 2) + (paint.descent() / 2) - bh / 2, paint);
        return wi;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Keeps the border drawable matching the new view size.
        borderDrawable.setBounds(0, 0, width, height);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // With noText set, no card background, bar or text is drawn.
        if (!noText) {
            int w = getWidth();
            int h = getHeight();

            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_BOTTOM_SIZE_SP, dm));
            final Paint.FontMetrics baseMetrics = paint.getFontMetrics();

            //draw bottom box
            float baseOfBottom = -baseMetrics.ascent + marginHeight + marginHeight;
            float topOfBottom = h - baseOfBottom;

            paint.setColor(0xffffffff);
            paint.setAntiAlias(false);
            paint.setStyle(Paint.Style.FILL);
            // White fill for the content area, stopping 1 px above the bar's top line.
            canvas.drawRect(borderPadding.left, borderPadding.top, w - borderPadding.right, topOfBottom - 1, paint);

            paint.setAntiAlias(true);
            paint.setColor(0xfffafafa);

            paint.setAntiAlias(false);
            canvas.drawRect(borderPadding.left, topOfBottom, w - borderPadding.right, topOfBottom + baseOfBottom - borderPadding.bottom, paint);

            paint.setColor(0xfff0f0f0);
            canvas.drawLine(borderPadding.left, topOfBottom, w - borderPadding.right, topOfBottom, paint);

            paint.setAntiAlias(true);
            // The gradient is built once, so its vertical span follows this first draw's bar
            // position.
            if (buttonSeletionShader == null) {
                buttonSeletionShader = new LinearGradient(0, topOfBottom, 0, topOfBottom + baseOfBottom - borderPadding.bottom, 0xffeeeeee, 0xfffafafa, Shader.TileMode.CLAMP);
            }

            final float BOTTOM_TEXT_SIZE_SP = TEXT_BOTTOM_SIZE_SP;

            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, BOTTOM_TEXT_SIZE_SP, dm));
            final Paint.FontMetrics bottomTextMetrics = paint.getFontMetrics();

            //left--------------------------------------------------------
            float xFancyText = borderPadding.left + marginWidth + measureIconAtText(iconFancy[ICON_INDEX_OFF]);
            // Baseline that centers the bar text vertically: half the bar height up from the
            // bottom, then half the ascent down, minus 1 px.
            float baseLine = h - borderPadding.bottom - baseOfBottom / 2 + (Math.abs(bottomTextMetrics.ascent)) / 2 - 1;

            String fancyTextString;

            if (fancyd) {
                fancyTextString = getContext().getResources().getString(R.string.feed_button_fancyd);
            } else {
                fancyTextString = getContext().getResources().getString(R.string.feed_button_fancy);
            }

            // areaFancy is updated later in this method, so this test uses the rectangle from the
            // previous draw.
            if (isPressed() && isOverBottomFancy(pressedX, pressedY)) {
                final float left = borderPadding.left;
                // The highlight's right edge is computed the same way as areaFancy.right below.
                final float right = borderPadding.left + marginWidth + measureIconAtText(iconFancy[ICON_INDEX_OFF]) + paint.measureText(fancyTextString) + marginWidth;

                paint.setShader(buttonSeletionShader);
                canvas.drawRect(left, topOfBottom, right, topOfBottom + baseOfBottom - borderPadding.bottom + 1, paint);
                paint.setShader(null);

                paint.setAntiAlias(false);
                paint.setColor(0xffd8d8d8);
                canvas.drawLine(left, topOfBottom, right, topOfBottom, paint);
                paint.setAntiAlias(true);
            }

            int textColor;

            // A fancied item always shows the ON icon in blue; the pressed look applies only when
            // it is not fancied.
            if (fancyd) {
                textColor = 0xff4488c2;

                drawIconAtText(iconFancy[ICON_INDEX_ON], canvas, xFancyText, baseLine, paint);
                fancyTextString = getContext().getResources().getString(R.string.feed_button_fancyd);
            } else if (isPressed() && isOverBottomFancy(pressedX, pressedY)) {
                textColor = 0xff535c68;
                drawIconAtText(iconFancy[ICON_INDEX_PRESSED], canvas, xFancyText, baseLine, paint);
            } else {
                textColor = 0xff81848b;
                drawIconAtText(iconFancy[ICON_INDEX_OFF], canvas, xFancyText, baseLine, paint);
            }

            paint.setFakeBoldText(true);
            ImageEffects.drawTextWithShadow(canvas, paint, fancyTextString, xFancyText, baseLine, textColor);

            // x moves past the label and its trailing margin, which becomes the end of the fancy
            // hit area and the start of the list button.
            xFancyText += paint.measureText(fancyTextString) + marginWidth;

            paint.setFakeBoldText(false);
            areaFancy.left = borderPadding.left + 1;
            areaFancy.right = xFancyText;

            // The hit area reaches borderPadding.bottom above the bar top and down to the bottom
            // padding.
            areaFancy.top = topOfBottom - borderPadding.bottom;
            areaFancy.bottom = h - borderPadding.bottom;

            areaList.left = xFancyText + 1;

            final String listTextString;

            if (fancyd) {
                listTextString = getContext().getResources().getString(R.string.feed_button_editlists);
            } else {
                listTextString = getContext().getResources().getString(R.string.feed_button_add_to_list);
            }

            if (isPressed() && isOverBottomList(pressedX, pressedY)) {
                final float left = areaList.left;
                final float right = left + marginWidth + measureIconAtText(iconList[ICON_INDEX_OFF]) + paint.measureText(listTextString) + marginWidth;

                paint.setShader(buttonSeletionShader);
                canvas.drawRect(left, topOfBottom, right, topOfBottom + baseOfBottom - borderPadding.bottom - 1, paint);
                paint.setShader(null);

                paint.setAntiAlias(false);
                paint.setColor(0xffd8d8d8);
                canvas.drawLine(left, topOfBottom, right, topOfBottom, paint);
                paint.setAntiAlias(true);
            }

            // Skips the leading margin and the icon slot; drawIconAtText then places the icon back
            // to the left of this x.
            xFancyText += marginWidth + measureIconAtText(iconList[ICON_INDEX_OFF]);

            paint.setFakeBoldText(true);

            if (isPressed() && isOverBottomList(pressedX, pressedY)) {

                textColor = 0xff535c68;
                // A white copy one dp lower, drawn first, gives the label a shadow under the
                // colored text.
                paint.setColor(0xffffffff);
                canvas.drawText(listTextString, xFancyText, baseLine + dp, paint);

                paint.setColor(textColor);
                canvas.drawText(listTextString, xFancyText, baseLine, paint);

                drawIconAtText(iconList[ICON_INDEX_PRESSED], canvas, xFancyText, baseLine, paint);
            } else {
                textColor = 0xff81848b;

                paint.setColor(0xffffffff);
                canvas.drawText(listTextString, xFancyText, baseLine + dp, paint);

                paint.setColor(textColor);
                canvas.drawText(listTextString, xFancyText, baseLine, paint);

                drawIconAtText(iconList[ICON_INDEX_OFF], canvas, xFancyText, baseLine, paint);
            }

            xFancyText += paint.measureText(listTextString) + marginWidth;

            paint.setFakeBoldText(false);

            areaList.right = xFancyText;
            areaList.top = topOfBottom - borderPadding.bottom;
            areaList.bottom = h - borderPadding.bottom;

            //right--------------------------------------------------------
            if (!smallMode && comments > 0 && w >= getMinWidth()) {
                final String cstr = String.valueOf(comments);
                final float BOTTOM_TEXT_SIZE_SP2 = TEXT_BOTTOM_SIZE_SP;
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, BOTTOM_TEXT_SIZE_SP2, dm));
                paint.setFakeBoldText(true);

                final Paint.FontMetrics metrics = paint.getFontMetrics();
                final float w2 = paint.measureText(cstr);
                // Right-aligns the number; its icon is then drawn in the slot just left of it.
                final float cp1x = w - marginWidth - borderPadding.right - w2;
                // Baseline that centers the ascent within the bar height.
                final float cpy = h - borderPadding.bottom - baseOfBottom + (baseOfBottom - Math.abs(metrics.ascent)) / 2 + Math.abs(metrics.ascent);

                ImageEffects.drawTextWithShadow(canvas, paint, cstr, cp1x, cpy, 0xff81848b);
                paint.setFakeBoldText(false);

                drawIconAtText(iconComment, canvas, cp1x, cpy, paint);
            }


            //draw texts
            float x = borderPadding.left + marginWidth;
            // The description baseline sits marginUpDown above the bar.
            float y = h - borderPadding.bottom - baseOfBottom - marginUpDown;

            if (priceInfo != null && priceInfo.length() > 0) {
                paint.setColor(0xff42454a);
                paint.setFakeBoldText(true);
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, priceInfoTextSizeInSP, dm));
                canvas.drawText(priceInfo, x, y, paint);

                // x advances by the ink bounds of the price text rather than its advance width.
                paint.getTextBounds(priceInfo, 0, priceInfo.length(), textBounds);
                x += textBounds.width();
                paint.setFakeBoldText(false);
            }

            paint.setColor(0xffa0a0a0);
            //draw description
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_DESCRIPTION_SIZE_SP, dm));
            if (priceInfo != null && priceInfo.length() > 0) {
                // Separator: a 5 dp gap, a dot of radius 0.75 dp at the text's vertical middle,
                // and another 5 dp gap.
                final int px = (int) (5 * dp + 0.5f);
                x += px;
                float dy = paint.ascent() / 2 + y + paint.descent() / 2;

                canvas.drawCircle(x, dy, 0.75f * dp, paint);
                x += px;
            }
            // ellipsize the description to the remaining width
            String ellipsize = getStringForWidth(paint, desc, w - x - marginWidth);
            descWidth = (int) paint.measureText(ellipsize);

            canvas.drawText(ellipsize, x, y, paint);
            // The title baseline is one description ascent plus 0.624 × marginHeight above the
            // description baseline.
            float titleYPos = y - (-paint.ascent() + marginHeight * 0.624f);

            // Band from the title baseline to the view bottom, used by isOverUsername.
            descHeight = getHeight() - (int) (titleYPos);

            //draw title
            paint.setColor(0xff67696c);

            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_TITLE_SIZE_SP, dm));

            // The available width is taken from x, which includes any price and separator offsets,
            // even though the title is drawn from the left margin.
            canvas.drawText(getStringForWidth(paint, title, w - x - drawablePadding), borderPadding.left + marginWidth, titleYPos, paint);
        }
    }

    /**
     * breakText gives how many characters fit. When more than 2 fit and at least two do not, two
     * more are dropped to make room for "…", and the result is trimmed. For example, 21 characters
     * with 10 fitting gives 8 kept plus "…". Otherwise the text is returned unchanged.
     */
    private String getStringForWidth(final Paint paint, String in, float availableWidth) {
        int n = paint.breakText(in, true, availableWidth, null);
        if (n > 2 && n + 1 < in.length()) {
            n-= 2;
            in = in.substring(0, n).trim() + "…";
        }
        return in;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = getWidth();
        int h = getHeight();

        if (changed) {
            textHeight = 0;
            if (!noText) {
                //calcualte text height for image view bottom
                paint.setFakeBoldText(false);

                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_BOTTOM_SIZE_SP, dm));
                textHeight += -paint.ascent() + marginHeight + marginHeight;

                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_DESCRIPTION_SIZE_SP, dm));
                textHeight += -paint.ascent() + marginUpDown;

                textHeight += marginHeight * 0.624f;

                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_TITLE_SIZE_SP, dm));
                textHeight += -paint.ascent() + marginUpDown;
            }


            imageView.layout(borderPadding.left, borderPadding.top, w - borderPadding.right, (int) (h - textHeight - borderPadding.bottom));
        }
    }

    /**
     * Changes only marginWidth and marginUpDown (marginHeight stays); it neither redraws nor
     * requests layout.
     */
    public void setSmallMode(boolean smallMode) {
        this.smallMode = smallMode;
        marginWidth = (smallMode ? 6.66f : 10.66f) * dp;
        marginUpDown = (smallMode ? 10.8f : 13.8f) * dp;
    }

    public boolean isSmallMode() {
        return smallMode;
    }

    public void setNoText(final boolean noText) {
        this.noText = noText;
    }

    public void setTitle(String title) {
        setTitle(title, null);
    }

    public void setTitle(String title, String titlePrefix) {
        this.title = title;
    }

    public void setDescription(String desc) {
        this.desc = desc;
    }

    /**
     * Final size is the base plus the offset, e.g. 11 + 2 = 13 sp.
     */
    public void setPriceInfo(String price, float priceInfoTextSizeOffsetInSP) {
        priceInfo = price;
        this.priceInfoTextSizeInSP = TEXT_PRICE_SIZE_SP + priceInfoTextSizeOffsetInSP;
    }

    public void setCommentCount(int len) {
        comments = len;
    }

    public void setFancyd(boolean fancyd) {
        this.fancyd = fancyd;

        // Rebuilds the badge, because its icons and text depend on fancyd.
        if (hovering) {
            setHover(hovering);
        }
    }

    public boolean isFancyd() {
        return fancyd;
    }

    public boolean isHovering() {
        return hovering;
    }

    /**
     * On: creates an 18 sp paint if needed and picks icons and text by fancyd. The badge is a
     * square plus a label, with a 3 dp border, 15 dp text margins and a 51 dp square, at least 150
     * dp wide, centered on the image. For example, at dp 2 with a 100 px label: max(300, 102 + 100
     * + 60) = 300. Off releases the paint and icons.
     */
    public void setHover(final boolean hover) {
        hovering = hover;

        if (hovering) {
            if (hoverPaint == null) {
                hoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
                hoverPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getContext().getResources().getDisplayMetrics()));
                hoverPaint.setFakeBoldText(true);
            }

            if (fancyd) {
                hoverIcon = getContext().getResources().getDrawable(R.drawable.hover_fancyd);
                hoverIconEnabled = getContext().getResources().getDrawable(R.drawable.hover_list);
                hoverText = "Fancy'd";
            } else {
                hoverIcon = getContext().getResources().getDrawable(R.drawable.hover_fancy);
                hoverIconEnabled = hoverIcon;
                hoverText = "Fancy it";
            }

            hoverTextWidth = (int) (hoverPaint.measureText(hoverText) + 0.5f);

            hoverBorder = (int) (dp * 3 + 0.5f);
            hoverTextMargin = (int) (dp * 15 + 0.5f);
            hoverSize = (int) (dp * 51 + 0.5f);

            hoverWidth = Math.max((int) (150f * dp + 0.5f), hoverSize + hoverTextWidth + hoverTextMargin * 2);
            // Centering uses the image view's current size, so the badge is placed correctly only
            // after layout.
            hoverTop = borderPadding.top + (imageView.getHeight() - hoverSize) / 2;
            hoverLeft = borderPadding.left + (imageView.getWidth() - hoverWidth) / 2;

        } else {
            hoverPaint = null;
            hoverIcon = null;
            hoverIconEnabled = null;
        }

        invalidate();
    }

    /**
     * Returns whether the point lies inside the badge rectangle and redraws only when that
     * changes; it always returns false while not hovering.
     */
    public boolean setHoverPosition(int x, int y) {
        boolean result = false;

        if (hovering) {
            result = x >= hoverLeft && x < hoverLeft + hoverWidth && y >= hoverTop && y < hoverTop + hoverSize;
            if (result != hoverEnabled) {
                hoverEnabled = result;
                invalidate();
            }
        }

        return result;
    }

    /**
     * The band starts at marginWidth and is descWidth wide, and runs from the bottom up through
     * descHeight, so it also includes the bar.
     */
    public boolean isOverUsername(int x, int y) {
        if (descWidth == 0 || descHeight == 0) {
            return false;
        }

        return x >= marginWidth && x < marginWidth + descWidth
                && y < getHeight() && y >= getHeight() - descHeight;
    }

    /**
     * Uses the rectangle recorded by the last onDraw.
     */
    public boolean isOverBottomFancy(float x, float y) {
        return areaFancy.contains(x, y);
    }

    public boolean isOverBottomList(float x, float y) {
        return areaList.contains(x, y);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Runs after the child is drawn, so the badge and border are painted over the image.
        super.dispatchDraw(canvas);

        if (hovering) {
            hoverPaint.setColor(0x99ffffff);

            // Badge layers: a translucent white outer frame, an inset colored body, the label
            // section right of the icon square, a square-cornered strip hiding that section's left
            // rounding, and a 1 px divider line.
            RectF rectF = new RectF(hoverLeft, hoverTop, hoverLeft + hoverWidth, hoverTop + hoverSize);
            canvas.drawRoundRect(rectF, hoverBorder * 2, hoverBorder * 2, hoverPaint);

            rectF.inset(hoverBorder, hoverBorder);
            hoverPaint.setColor(fancyd ? 0xff6d9d37 : 0xff4477b5);
            canvas.drawRoundRect(rectF, hoverBorder, hoverBorder, hoverPaint);

            hoverPaint.setColor(fancyd ? 0xff83b153 : (hoverEnabled ? 0xff4b7dbb : 0xff5f8fc5));
            rectF.left += (hoverSize - hoverBorder * 2);
            canvas.drawRoundRect(rectF, hoverBorder, hoverBorder, hoverPaint);

            rectF.right = rectF.left + hoverBorder * 2;
            canvas.drawRect(rectF, hoverPaint);

            hoverPaint.setColor(fancyd ? 0x0ff5e8eb : 0xff3566a6);
            rectF.right = rectF.left + 1;
            canvas.drawRect(rectF, hoverPaint);

            (hoverEnabled ? hoverIconEnabled : hoverIcon).setBounds(
                    hoverLeft + hoverBorder,
                    hoverTop + hoverBorder,
                    hoverLeft + hoverSize - hoverBorder,
                    hoverTop + hoverSize - hoverBorder
            );

            (hoverEnabled ? hoverIconEnabled : hoverIcon).draw(canvas);

            hoverPaint.setColor(0xffffffff);

            // Vertically centers the label in the square; a fancied item in the enabled state
            // reads "Edit".
            canvas.drawText((fancyd && hoverEnabled) ? "Edit" : hoverText, rectF.right + hoverTextMargin, hoverTop + (hoverSize - hoverPaint.ascent() - hoverPaint.descent()) / 2, hoverPaint);
        }

        //draw border
        int w = getWidth();
        int h = getHeight();

        paint.setColor(0x19000000);
        paint.setAntiAlias(false);
        // One-pixel line just above where the image ends.
        canvas.drawLine(borderPadding.left, h - textHeight - borderPadding.bottom - 1, w - borderPadding.right, h - textHeight - borderPadding.bottom - 1, paint);
        paint.setAntiAlias(true);

        //on foreground
        borderDrawable.draw(canvas);
    }

    /**
     * Stores the press point that onDraw's hit tests read, then enters the pressed state.
     */
    public void setPressedLocation(float x, float y) {
        pressedX = x;
        pressedY = y;

        setPressed(true);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The pressed border wins over focused, and focused wins over normal; setBorder also
        // redraws.
        setBorder(pressed ? R.drawable.rounded_table_border_pressed :
                isFocused() ? R.drawable.rounded_table_border_focused : R.drawable.rounded_table_border
        );
        invalidate();
    }
}
