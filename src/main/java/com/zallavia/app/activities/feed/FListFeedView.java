/*
 * Draws a category feed card on a canvas: a header row with the category title and an item count,
 * an image area from the base view between two dividers, and a footer with one button whose label
 * and colours depend on whether the category is the user's own and whether it is followed. Layout
 * sizes live in one FeedMetrics instance shared by all views. It is built once and recomputed in
 * the constructor whenever the language changes, since label widths depend on the translated
 * strings. bind fills the fields from JSON and invalidates. onDraw, layoutImage and drawDividers
 * then read the same metrics so the header, image and footer line up, and the tap and key handlers
 * turn input into item selections.
 */
package com.zallavia.app.activities.feed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zallavia.app.R;
import com.zallavia.app.data.json.JsonObject;
import app.ui.util.DeviceUtils;
import com.zallavia.app.util.FeedCallback;
import com.zallavia.app.util.FontLoader;
import com.zallavia.app.util.NumberFormatter;
import com.zallavia.app.util.UserSettings;
import com.zallavia.app.widgets.feed.DrawingFeedView;
import com.zallavia.app.widgets.feed.FeedItem;

import java.util.Locale;

public class FListFeedView extends DrawingFeedView {

    /**
     * Pixel and sp sizes for the card layout. Text sizes are in sp and converted at each use,
     * while paddings and margins are pixel values from DeviceUtils.dpToPx; the derived heights and
     * widths are filled in by the constructor once a language is known.
     */
    private static final class FeedMetrics {
        public float titleTextSize;
        public float countTextSize;
        public float buttonTextSize;
        public int headerPaddingTop;
        public int headerPaddingBottom;
        public int titleLeft;
        public int titleCountGap;
        public int footerPaddingTop;
        public int footerPaddingBottom;
        public int buttonMargin;
        public int buttonPaddingTop;
        public int buttonPaddingBottom;
        public int labelPadding;
        public int strokeWidth;
        public int cornerRadius;
        public String language;
        /**
         * headerHeight is headerTextHeight plus the header's top and bottom padding; the top
         * divider sits right below it.
         */
        public int headerHeight;
        public int headerTextHeight;
        public int footerHeight;
        /**
         * Widest of the three button labels including padding on both sides, so the button fits
         * whichever label is shown.
         */
        public int maxLabelWidth;
        public int buttonHeight;
        public int dividerHeight;
        public int minContentWidth;
        // 1 means the minimum width does not include the border padding
        public int layoutMode;

        private FeedMetrics() {
            titleTextSize = 0.0f;
            countTextSize = 0.0f;
            buttonTextSize = 0.0f;
            language = null;
            headerHeight = 0;
            headerTextHeight = 0;
            footerHeight = 0;
            maxLabelWidth = 0;
            buttonHeight = 0;
        }
    }

    /**
     * Single slot holding the metrics shared by every instance, filled the first time metricsReady
     * is false.
     */
    private static final FeedMetrics[] sharedMetrics = new FeedMetrics[1];
    private final FeedMetrics metrics;

    /**
     * One paint reused for all drawing, so each drawing step sets the colour, style, size and
     * anti-aliasing it needs rather than relying on earlier state.
     */
    private final Paint paint = new Paint(Paint.DEV_KERN_TEXT_FLAG
        | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    /**
     * Screen density factor, used by getMinWidth to turn the 155 dp floor into pixels.
     */
    private final float density;

    /**
     * Static guard so the dp conversions run once, not once per view.
     */
    private static boolean metricsReady = false;

    private String categoryName;
    private int count = 0;
    private boolean isMe;
    private boolean following;
    private int style;

    public FListFeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        getImageView().setBackgroundResource(R.drawable.card_background);

        getResources();

        // The first view builds the shared metrics; later views reuse them through sharedMetrics.
        if (!metricsReady) {
            final FeedMetrics v3Metrics = new FeedMetrics();
            sharedMetrics[0] = v3Metrics;

            // DeviceUtils is initialised with the application before the dpToPx conversions below.
            DeviceUtils.init((android.app.Application) getContext().getApplicationContext());
            v3Metrics.titleTextSize = 12.9f;
            v3Metrics.countTextSize = 11.5f;
            v3Metrics.buttonTextSize = 12.2f;

            v3Metrics.headerPaddingTop = DeviceUtils.dpToPx(10f);
            v3Metrics.headerPaddingBottom = DeviceUtils.dpToPx(8.33f);
            v3Metrics.titleLeft = DeviceUtils.dpToPx(9.66f);

            v3Metrics.footerPaddingTop = DeviceUtils.dpToPx(9.66f);
            v3Metrics.footerPaddingBottom = DeviceUtils.dpToPx(10f);

            v3Metrics.buttonMargin = DeviceUtils.dpToPx(10.33f);

            v3Metrics.buttonPaddingTop = DeviceUtils.dpToPx(7.66f);
            v3Metrics.buttonPaddingBottom = DeviceUtils.dpToPx(6.66f);
            v3Metrics.labelPadding = DeviceUtils.dpToPx(10f);

            v3Metrics.strokeWidth = DeviceUtils.dpToPx(1.3f);
            v3Metrics.cornerRadius = DeviceUtils.dpToPx(2f);

            // With layoutMode 2, getMinWidth adds the border padding to the minimum content width.
            v3Metrics.layoutMode = 2;

            metricsReady = true;
        }

        this.style = defStyle;

        metrics = sharedMetrics[0];
        density = context.getResources().getDisplayMetrics().density;

        // The user's language setting wins; the device locale is the fallback when the settings or
        // their language are null.
        final UserSettings settings = UserSettings.getInstance(context);
        final String language;
        if ((settings != null) && (settings.getLanguage() != null)) {
            language = settings.getLanguage();
        } else {
            language = Locale.getDefault().getLanguage();
        }
        // Derived sizes are rebuilt only when the language differs from the one they were last
        // built for, because label widths come from the translated strings. Since the metrics are
        // shared, a rebuild updates every view.
        if ((language == null) || !language.equals(metrics.language)) {
            metrics.language = language;

            final int followWidth = measureLabel(getContext().getResources()
                .getString(R.string.label_follow), paint);
            final int followingWidth = measureLabel(getContext().getResources()
                .getString(R.string.label_following), paint);
            final int myPinsWidth = measureLabel(getContext().getResources().getString(
                R.string.label_my_pins), paint);

            metrics.maxLabelWidth = Math.max(Math.max(followWidth, followingWidth),
                myPinsWidth);

            paint.setTypeface(FontLoader.getTypeface(getContext(), FontLoader.LABEL_FONT));
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, metrics.buttonTextSize,
                displayMetrics));
            // Button height is the label font spacing plus vertical padding, rounded to nearest:
            // spacing 32.4 with paddings 15 and 13 gives (int)(60.4 + 0.5) = 60.
            metrics.buttonHeight = (int) ((paint.getFontSpacing() + metrics.buttonPaddingTop + metrics.buttonPaddingBottom)
                + 0.5F);

            metrics.footerHeight = metrics.buttonHeight + metrics.footerPaddingTop + metrics.footerPaddingBottom;

            paint.setTextSize(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, metrics.titleTextSize, displayMetrics));
            final float fontSpacing1 = paint.getFontSpacing();
            paint.setTextSize(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, metrics.countTextSize, displayMetrics));
            final float fontSpacing2 = paint.getFontSpacing();
            // The header text band is as tall as the taller of the title and count fonts, so both
            // fit side by side.
            metrics.headerTextHeight = (int) (Math.max(fontSpacing1, fontSpacing2) + 0.5F);

            metrics.headerHeight = metrics.headerTextHeight + metrics.headerPaddingTop + metrics.headerPaddingBottom;

            // Minimum content width leaves buttonMargin on each side of the widest label.
            metrics.minContentWidth = metrics.maxLabelWidth + (2 * metrics.buttonMargin);

            metrics.dividerHeight = 1;
        }
    }

    public FListFeedView(Context context) {
        this(context, null, 2);
    }

    @Override
    public int getStyle() {
        return style;
    }

    @Override
    public int getMinWidth() {
        final Rect borderPadding = getBorderPadding();
        final int width = metrics.layoutMode == 1 ? metrics.minContentWidth
            : borderPadding.left + borderPadding.right + metrics.minContentWidth;
        // The result is never below 155 dp, rounded: at density 2, 155 * 2 + 0.5 truncates to 310,
        // so with 20 px of total border padding and minContentWidth 200, the width 220 is raised
        // to 310.
        return Math.max((int) (155 * density + 0.5F), width);
    }

    /**
     * Measures one button label in the button font and size and adds labelPadding on both sides,
     * rounding to nearest: padding 20 and text width 61.3 give (int)(40 + 61.3 + 0.5) = 101. The
     * paint keeps that typeface and size afterwards.
     */
    private int measureLabel(String text, Paint textPaint) {
        textPaint.setTypeface(FontLoader.getTypeface(getContext(), FontLoader.LABEL_FONT));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, metrics.buttonTextSize,
            displayMetrics));
        return (int) (metrics.labelPadding * 2 + textPaint.measureText(text) + 0.5F);
    }

    /**
     * Y of the top divider, just below the header inside the border; also the top edge of the
     * image.
     */
    private int getTopDividerY() {
        return getBorderPadding().top + metrics.headerHeight;
    }

    /**
     * Y of the bottom divider, one divider height above the footer; also the bottom edge of the
     * image.
     */
    private int getBottomDividerY() {
        return getHeight() - getBorderPadding().bottom - metrics.footerHeight - metrics.dividerHeight;
    }

    @Override
    public int getHeightExcludingImage() {
        // Counts a single divider height alongside the header and footer.
        return metrics.headerHeight + metrics.footerHeight + metrics.dividerHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();
        final Rect borderPadding = getBorderPadding();

        // The card interior inside the border is filled with anti-aliasing off so its edges fall
        // on whole pixels. Anti-aliasing is turned back on for the rounded button and the text.
        paint.setColor(0xffffffff);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(borderPadding.left, borderPadding.top,
            width - borderPadding.right,
            height - borderPadding.bottom, paint);
        paint.setAntiAlias(true);

        final float labelLeft = borderPadding.left + metrics.buttonMargin;
        // The button's top is the footer's top plus its top padding, measured up from the bottom
        // border.
        final float labelTop = height - borderPadding.bottom - metrics.footerHeight + metrics.footerPaddingTop;

        // Own categories show the my-pins label whatever the following flag holds; otherwise the
        // label is following or follow.
        final String label;
        if (isMe) {
            label = getContext().getResources().getString(R.string.label_my_pins);
        } else if (following) {
            label = getContext().getResources().getString(R.string.label_following);
        } else {
            label = getContext().getResources().getString(R.string.label_follow);
        }

        // The rect for button 0 is overwritten with the footer button bounds, spanning the width
        // between the border and buttonMargin on each side; the same rect is then tested with
        // isPressedIn for the pressed look.
        final RectF buttonRect = getButtonRect(0);
        buttonRect.left = (0 + labelLeft);
        buttonRect.top = (0 + labelTop);
        buttonRect.right = (width - borderPadding.right - metrics.buttonMargin);
        buttonRect.bottom = (metrics.buttonHeight + labelTop);

        if (isMe) {
            final Paint paint = this.paint;
            final float cornerRadius = metrics.cornerRadius;
            // The pressed look is used only while the view is pressed and isPressedIn reports the
            // press inside the button; both branches draw a fill, then a stroked outline.
            if (isPressed() && isPressedIn(buttonRect)) {
                paint.setColor(0xffdedfdf);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, paint);
                paint.setColor(0xffd6dce0);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(metrics.strokeWidth);
                canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, paint);
            } else {
                paint.setColor(0xfff0f2f4);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, paint);
                paint.setColor(0xffd6dce0);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(metrics.strokeWidth);
                canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, paint);
            }

            final float left = buttonRect.left;

            paint.setFakeBoldText(false);
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(FontLoader.getTypeface(getContext(), FontLoader.LABEL_FONT));
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, metrics.buttonTextSize,
                displayMetrics));
            paint.setColor(0xff747980);
            // The label is centred horizontally within the button; the y value is the button's
            // centre minus half the font spacing, plus 0.3 dp.
            drawText(label,
                left + (buttonRect.right - left - paint.measureText(label)) / 2,
                buttonRect.centerY() - paint.getFontSpacing() / 2 + DeviceUtils.dpToPx(0.3f),
                canvas, paint);
        } else {
            final boolean followState = following;
            final Paint paint = this.paint;
            final float cornerRadius = metrics.cornerRadius;
            final boolean pressed = isPressed() && isPressedIn(buttonRect);

            // A followed category gets a fill with no outline, in one shade when pressed and
            // another at rest. An unfollowed one uses the same fill-and-outline pair as the
            // own-category button.
            if (followState) {
                if (pressed) {
                    paint.setColor(0xff3c77ab);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, paint);
                } else {
                    paint.setColor(0xff4487c2);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, paint);
                }
            } else if (pressed) {
                paint.setColor(0xffdedfdf);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, paint);
                paint.setColor(0xffd6dce0);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(metrics.strokeWidth);
                canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, paint);
            } else {
                paint.setColor(0xfff0f2f4);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, paint);
                paint.setColor(0xffd6dce0);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(metrics.strokeWidth);
                canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, paint);
            }

            final float left = buttonRect.left;

            paint.setFakeBoldText(false);
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(FontLoader.getTypeface(getContext(), FontLoader.LABEL_FONT));
            paint.setTextSize(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, metrics.buttonTextSize, displayMetrics));
            // The label colour depends on followState, matching the two button styles.
            paint.setColor(followState ? -1 : -9142901);
            drawText(label,
                left + ((buttonRect.right - left) - paint.measureText(label)) / 2,
                buttonRect.centerY() - paint.getFontSpacing() / 2 + DeviceUtils.dpToPx(0.3f),
                canvas, paint);
        }

        final float textLeft = borderPadding.left + metrics.titleLeft;
        final float textTop = borderPadding.top + metrics.headerPaddingTop;
        this.paint.setStyle(Paint.Style.FILL);
        // The count text is measured before the title is drawn so its width can be kept free on
        // the right.
        final String countText = NumberFormatter.format("" + count, false);
        final Rect boundsRect = new Rect(0, 0, 0, 0);
        this.paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, metrics.countTextSize,
            displayMetrics));
        this.paint.getTextBounds(countText, 0, countText.length(), boundsRect);
        // The title's width limit runs from textLeft to the right margin, less titleCountGap and
        // the count width; the width of the bounds drawLabel returns is the width the title
        // actually used.
        final float textWidth = drawLabel(this.categoryName, FontLoader.TITLE_FONT,
            -11973550, metrics.titleTextSize, textLeft, textTop,
            width - textLeft - borderPadding.right - metrics.buttonMargin - metrics.titleCountGap
                - boundsRect.width(), true, -1, canvas, this.paint).width();
        // The count is only drawn when it fits beside the title
        if (textLeft + textWidth + boundsRect.width()
            <= width - borderPadding.right - metrics.buttonMargin) {
            // For width 320, no border, textLeft 19, buttonMargin 20 and a count 30 wide, the
            // title may take 251. If it uses all of it, 19 + 251 + 30 = 300 equals the limit of
            // 300, so the count is still drawn, right-aligned at x 270.
            this.paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, metrics.countTextSize,
                displayMetrics));
            this.paint.setColor(-4933441);
            final float countHeight = this.paint.getFontSpacing();
            // Adding half the difference between headerTextHeight and the count font spacing to
            // textTop centres the count's line in the header text band.
            drawText(countText,
                width - borderPadding.right - metrics.buttonMargin - boundsRect.width(),
                textTop + (metrics.headerTextHeight - countHeight) / 2.0F, canvas, this.paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected final void layoutImage(ImageView imageView, int width, Rect padding) {
        // The image fills the band between the two divider positions, inset by the side border
        // padding. Its height is therefore the view height less the header, footer, one divider
        // and the top and bottom border.
        imageView.layout(padding.left, getTopDividerY(), width - padding.right, getBottomDividerY());
    }

    /**
     * Sets the category name
     */
    public void setCategoryName(String name) {
        this.categoryName = name;
    }

    /**
     * Sets the item count shown next to the category name
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Sets whether a category is the user's own
     */
    public void setIsMe(boolean isUser) {
        this.isMe = isUser;
    }

    /**
     * Set whether the user follows this category
     */
    public void setFollowing(boolean following) {
        this.following = following;
    }

    @Override
    protected final void drawDividers(Canvas canvas) {
        final Rect borderPadding = getBorderPadding();
        final int width = getWidth();

        // Dividers are drawn with anti-aliasing off, dividerHeight tall and the full inner width,
        // starting at the same y values that bound the image.
        paint.setAntiAlias(false);
        paint.setColor(436207616);
        paint.setStyle(Paint.Style.FILL);

        final int topDividerY = getTopDividerY();
        canvas.drawRect(borderPadding.left, topDividerY, width - borderPadding.right,
            topDividerY + metrics.dividerHeight, paint);

        final int bottomDividerY = getBottomDividerY();
        canvas.drawRect(borderPadding.left, bottomDividerY, width - borderPadding.right,
            bottomDividerY + metrics.dividerHeight, paint);

        paint.setAntiAlias(true);
    }

    @Override
    protected final void selectIndex(int index) {
        // For an own category, an index of 0 is passed on as 1.
        if ((index == 0) && (isMe)) {
            index = 1;
        }
        selectItem(index);
    }

    @Override
    protected final void handleTap(float x, float y) {
        // Taps above the top divider or below the bottom divider are ignored; a tap on either
        // divider line or between them selects item 99.
        if ((y < getTopDividerY())
            || (y > getBottomDividerY())) {
            return;
        }
        selectItem(99);
    }

    @Override
    protected final void onPressAt(final float x, final float y) {
    }

    @Override
    protected final boolean onKeyEvent(int keyCode) {
        // Two key codes map to selections and report the key as handled; any other code returns
        // false.
        if (keyCode == 183) {
            selectItem(0);
            return true;
        }
        if (keyCode == 23) {
            selectItem(99);
            return true;
        }

        return false;
    }

    @Override
    protected final void onReset() {

    }

    @Override
    public final void bind(FeedItem item, JsonObject json, FeedCallback callback) {
        setCategoryName(json.a("title"));
        setCount(json.d("num_collection"));

        int userId = json.d("user_id");
        int defaultUserId = item.defaultUserId;
        // A user id of zero or below falls back to the item's default user id before the
        // comparison with the current user.
        if (userId < 0 || userId == 0) {
            userId = item.defaultUserId;
        }
        // The following flag is set only for other users' categories. For the user's own category
        // it keeps its earlier value, which onDraw ignores because isMe takes precedence.
        if (userId == item.getCurrentUserId()) {
            setIsMe(true);
        } else {
            setIsMe(false);
            setFollowing(json.e("following"));
        }

        // invalidate schedules a redraw so onDraw picks up the new values.
        invalidate();
    }
}
