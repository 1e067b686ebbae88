/*
 * Draws one store item as a feed card: an image on top, then a header, title and price footer, and
 * an optional row of buttons under a divider line. Every size comes from a static table of five
 * Metrics. The table is built once per process, partly re-measured when the language changes, and
 * indexed by the constructor's style argument. setItem turns a response map into the title,
 * header, footers and button states, which onMeasure, onLayout, onDraw and onDispatchDraw then lay
 * out and paint, with getDividerY marking where the image ends and the text begins.
 * dispatchTouchEvent tracks presses that start on the image, animating a dark overlay and raising
 * a long-press action after 400 ms, while the onFeed callbacks, keys and button clicks become
 * numbered fireActionEvent calls.
 */
package com.zallavia.app.activities.thingfeed;

import app.data.SaleHelper;
import app.data.StoreItemHelper;
import app.api.request.ImageLoader;
import lib.base.common.net.WebApi;
import app.feed.FeedHost;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;
import app.ui.util.FontUtils;
import app.ui.util.ImageViewLoader;
import app.util.StringUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.FeedView;
import com.zallavia.app.widgets.styled.StyledProperty;

import java.util.Locale;

/**
 * Children are added in a fixed order: the main image first, then the fancy, action and extra
 * buttons.
 */
public class ThingFeedView extends BaseFeedView {
    /**
     * Size set for one card style. Length fields hold pixels from DeviceUtils.dpToPx, and the text
     * sizes are plain numbers scaled where they are used. language, rowHeight, textAreaHeight,
     * minWidth and actionsWidth are filled in by the constructor, not by the table.
     */
    public static class Metrics {
        /**
         * Equals this entry's index in styles; onDispatchDraw and getMinWidth test it for 1 and 3.
         */
        public int variant;
        public int leftInset;
        public int sideMargin;
        public int bottomPadding;
        public int headerOffset;
        public int textPadding;
        public int lineGap;
        /**
         * Thickness of each divider line and of the space it takes in the layout; 0 until the
         * first view of this style is built, then 1.
         */
        public int rowHeight;
        public int buttonHeight;
        public int buttonGap;
        public int buttonPadding;
        public int drawablePadding;
        /**
         * Height of the header, title and footer block for the stored language; see the
         * constructor for how it is summed.
         */
        public int textAreaHeight;
        
        public float headerTextSize = 0.0f;
        public float titleTextSize = 0.0f;
        public float footerTextSize = 0.0f;
        public float buttonTextSize = 0.0f;
        public boolean showLabel = true;
        
        /**
         * Language that textAreaHeight was measured for; null until the first view of this style
         * is built.
         */
        public String language = null;
        /**
         * Both widths stay 0 until a view with buttons measures them. They are reset to 0 on a
         * language change so that the next such view measures again.
         */
        public int minWidth = 0;
        public int actionsWidth = 0;
    }
    
    /**
     * Shared by every instance and indexed by the style argument, so an index outside 0 to 4
     * throws in the constructor. Writes made through one view's style, such as the language
     * remeasure, are seen by all views of that style.
     */
    public static final Metrics[] styles = new Metrics[5];
    /**
     * Set once all five entries exist; the tablet check inside is made only at that moment.
     */
    public static boolean stylesReady = false;
    
    /**
     * Used by all drawing in this view. drawText changes its typeface, size and color, and onDraw
     * reads getFontSpacing right after each drawText call, so the spacing reflects any shrinking.
     */
    public final Paint paint;
    public final DisplayMetrics displayMetrics;
    public final Metrics style;
    
    /**
     * Distance in pixels a pending press may drift on each axis before it is dropped.
     */
    public int touchSlop;
    public final float density;
    
    /**
     * Both are non-null only while the card is selectable; that state also makes every single tap
     * fire action 9.
     */
    public Drawable selectedDrawable;
    public Drawable unselectedDrawable;

    public String title = "";
    public String header = null;
    public String leftFooter = null;
    public String rightFooter = null;
    
    public boolean showTitle;
    public boolean showButtons;
    public boolean selected;
    
    /**
     * Text block height used by getDividerY; 0 until onLayout runs with a size change, and it
     * stays 0 when the title is hidden.
     */
    public int textHeight;
    
    /**
     * Darkening of the image area, kept between 0 and 0.4 by animatePress and painted by
     * onDispatchDraw.
     */
    public float pressAlpha = 0;
    public int backgroundColor = Color.WHITE;
    /**
     * Applied to the background in onDraw and to the press overlay's top corners in
     * onDispatchDraw.
     */
    public int cornerRadius = 0;
    
    public FancyTextView fancyButton = null;
    public FancyTextView actionButton = null;
    public FancyTextView extraButton = null;
    
    /**
     * Inflation path: style 2 with the title shown and buttons off.
     */
    public ThingFeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 2, true, 1, false);
    }

    public ThingFeedView(Context context, int style, boolean showTitle, int description, boolean showButtons) {
        this(context, null, style, showTitle, description, showButtons);
    }
    
    /**
     * Time the last tracked press ended; a down within 200 ms of it is not tracked.
     */
    public long lastTapTime = 0;
    /**
     * True from a tracked ACTION_DOWN until the press ends; longPressRunnable leaves it set, so
     * the next event is swallowed.
     */
    public boolean pressPending = false;
    public boolean longTapEnabled = true;
    public boolean longPressFired;
    public float touchDownX;
    public float touchDownY;
    /**
     * Copy of the down event, already turned into ACTION_CANCEL, kept for when a long press fires;
     * it is recycled and cleared whenever the press ends.
     */
    public MotionEvent pressEvent;
    /**
     * Posted 400 ms after a tracked down and removed when the press ends before that.
     */
    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressPending) {
                longPressFired = true;
                if (pressEvent != null) {
                    // The children receive the saved cancel, which ends their touch sequence
                    // before the long-press action is sent.
                    pressEvent.setAction(MotionEvent.ACTION_CANCEL);
                    ThingFeedView.super.dispatchTouchEvent(pressEvent);
                    pressEvent.recycle();
                    pressEvent = null;
                }
                // Reported with the down position, not where the finger is now.
                fireActionEvent(8, touchDownX, touchDownY);
            }
        }
    };
    
    /**
     * style must index styles; showButtons is forced off for style 2, whatever is passed.
     */
    public ThingFeedView(Context context, AttributeSet attrs, int style, boolean showTitle, int description, boolean showButtons) {
        super(context, attrs, style);
        
        cornerRadius = 0;
        selected = false;
        
        final Resources resources = getResources();
        
        // The five entries differ only in their numbers. Entries 2 and 4 set showLabel false, so
        // their fancy button shows only an icon, and entry 4 has no left inset.
        if (!stylesReady) {
            Metrics metrics;
            
            metrics = new Metrics();
            styles[0] = metrics;
            if (DeviceUtils.isTablet()) {
                metrics.headerTextSize = 11.5f;
                metrics.titleTextSize = 13.0f;
                metrics.footerTextSize = 13.0f;
                metrics.buttonTextSize = 13.0f;
                metrics.leftInset = DeviceUtils.dpToPx(13.3f);
                metrics.sideMargin = DeviceUtils.dpToPx(4.66f);
                metrics.bottomPadding = 0;
                metrics.headerOffset = DeviceUtils.dpToPx(11.33f);
                metrics.textPadding = DeviceUtils.dpToPx(11.66f);
                metrics.lineGap = DeviceUtils.dpToPx(2.66f);
                metrics.buttonHeight = DeviceUtils.dpToPx(50.0f);
                metrics.buttonGap = 0;
                metrics.drawablePadding = DeviceUtils.dpToPx(6.0f);
                metrics.buttonPadding = DeviceUtils.dpToPx(8.66f);
                metrics.showLabel = true;
            } else {
                metrics.headerTextSize = 11.0f;
                metrics.titleTextSize = 12.5f;
                metrics.footerTextSize = 12.5f;
                metrics.buttonTextSize = 12.2f;
                metrics.leftInset = DeviceUtils.dpToPx(13.3f);
                metrics.sideMargin = DeviceUtils.dpToPx(4.66f);
                metrics.bottomPadding = 0;
                metrics.headerOffset = DeviceUtils.dpToPx(11.33f);
                metrics.textPadding = DeviceUtils.dpToPx(11.66f);
                metrics.lineGap = DeviceUtils.dpToPx(2.66f);
                metrics.buttonHeight = DeviceUtils.dpToPx(41.66f);
                metrics.buttonGap = 0;
                metrics.drawablePadding = DeviceUtils.dpToPx(6.0f);
                metrics.buttonPadding = DeviceUtils.dpToPx(8.66f);
                metrics.showLabel = true;
            }
            metrics.variant = 0;

            metrics = new Metrics();
            styles[1] = metrics;
            if (DeviceUtils.isTablet()) {
                metrics.headerTextSize = 11.5f;
                metrics.titleTextSize = 13.0f;
                metrics.footerTextSize = 13.0f;
                metrics.buttonTextSize = 13.0f;
                metrics.leftInset = DeviceUtils.dpToPx(13.3f);
                metrics.sideMargin = DeviceUtils.dpToPx(4.66f);
                metrics.bottomPadding = 0;
                metrics.headerOffset = DeviceUtils.dpToPx(11.33f);
                metrics.textPadding = DeviceUtils.dpToPx(11.66f);
                metrics.lineGap = DeviceUtils.dpToPx(2.66f);
                metrics.buttonHeight = DeviceUtils.dpToPx(50.0f);
                metrics.buttonGap = 0;
                metrics.drawablePadding = DeviceUtils.dpToPx(6.0f);
                metrics.buttonPadding = DeviceUtils.dpToPx(8.66f);
                metrics.showLabel = true;
            } else {
                metrics.headerTextSize = 11.0f;
                metrics.titleTextSize = 13.0f;
                metrics.footerTextSize = 13.0f;
                metrics.buttonTextSize = 12.2f;
                metrics.leftInset = DeviceUtils.dpToPx(13.3f);
                metrics.sideMargin = DeviceUtils.dpToPx(4.66f);
                metrics.bottomPadding = 0;
                metrics.headerOffset = DeviceUtils.dpToPx(11.33f);
                metrics.textPadding = DeviceUtils.dpToPx(11.66f);
                metrics.lineGap = DeviceUtils.dpToPx(2.66f);
                metrics.buttonHeight = DeviceUtils.dpToPx(41.66f);
                metrics.buttonGap = 0;
                metrics.drawablePadding = DeviceUtils.dpToPx(6.0f);
                metrics.buttonPadding = DeviceUtils.dpToPx(8.66f);
                metrics.showLabel = true;
            }
            metrics.variant = 1;

            metrics = new Metrics();
            styles[2] = metrics;
            if (DeviceUtils.isTablet()) {
                metrics.headerTextSize = 11.5f;
                metrics.titleTextSize = 13.0f;
                metrics.footerTextSize = 13.0f;
                metrics.buttonTextSize = 13.0f;
                metrics.leftInset = DeviceUtils.dpToPx(13.3f);
                metrics.sideMargin = DeviceUtils.dpToPx(4.66f);
                metrics.bottomPadding = 0;
                metrics.headerOffset = DeviceUtils.dpToPx(11.33f);
                metrics.textPadding = DeviceUtils.dpToPx(11.66f);
                metrics.lineGap = DeviceUtils.dpToPx(2.66f);
                metrics.buttonHeight = DeviceUtils.dpToPx(50.0f);
                metrics.buttonGap = 0;
                metrics.drawablePadding = DeviceUtils.dpToPx(6.0f);
                metrics.buttonPadding = DeviceUtils.dpToPx(8.66f);
                metrics.showLabel = false;
            } else {
                metrics.headerTextSize = 11.0f;
                metrics.titleTextSize = 11.5f;
                metrics.footerTextSize = 11.5f;
                metrics.buttonTextSize = 11.0f;
                metrics.leftInset = DeviceUtils.dpToPx(9.66f);
                metrics.sideMargin = DeviceUtils.dpToPx(4.66f);
                metrics.bottomPadding = 0;
                metrics.headerOffset = DeviceUtils.dpToPx(9.66f);
                metrics.textPadding = DeviceUtils.dpToPx(10.0f);
                metrics.lineGap = DeviceUtils.dpToPx(1.66f);
                metrics.buttonHeight = DeviceUtils.dpToPx(41.66f);
                metrics.buttonGap = 0;
                metrics.drawablePadding = DeviceUtils.dpToPx(6.0f);
                metrics.buttonPadding = DeviceUtils.dpToPx(8.66f);
                metrics.showLabel = false;
            }
            metrics.variant = 2;

            metrics = new Metrics();
            styles[3] = metrics;
            if (DeviceUtils.isTablet()) {
                metrics.headerTextSize = 11.5f;
                metrics.titleTextSize = 13.0f;
                metrics.footerTextSize = 13.0f;
                metrics.buttonTextSize = 13.0f;
                metrics.leftInset = DeviceUtils.dpToPx(12.0f);
                metrics.sideMargin = DeviceUtils.dpToPx(4.66f);
                metrics.bottomPadding = 0;
                metrics.headerOffset = DeviceUtils.dpToPx(11.33f);
                metrics.textPadding = DeviceUtils.dpToPx(11.66f);
                metrics.lineGap = DeviceUtils.dpToPx(2.66f);
                metrics.buttonHeight = DeviceUtils.dpToPx(50.0f);
                metrics.buttonGap = 0;
                metrics.drawablePadding = DeviceUtils.dpToPx(6.0f);
                metrics.buttonPadding = DeviceUtils.dpToPx(8.66f);
                metrics.showLabel = true;
            } else {
                metrics.headerTextSize = 11.0f;
                metrics.titleTextSize = 13.0f;
                metrics.footerTextSize = 13.0f;
                metrics.buttonTextSize = 12.2f;
                metrics.leftInset = DeviceUtils.dpToPx(12.0f);
                metrics.sideMargin = DeviceUtils.dpToPx(4.66f);
                metrics.bottomPadding = 0;
                metrics.headerOffset = DeviceUtils.dpToPx(11.33f);
                metrics.textPadding = DeviceUtils.dpToPx(11.66f);
                metrics.lineGap = DeviceUtils.dpToPx(2.66f);
                metrics.buttonHeight = DeviceUtils.dpToPx(41.66f);
                metrics.buttonGap = 0;
                metrics.drawablePadding = DeviceUtils.dpToPx(6.0f);
                metrics.buttonPadding = DeviceUtils.dpToPx(8.66f);
                metrics.showLabel = true;
            }
            metrics.variant = 3;

            metrics = new Metrics();
            styles[4] = metrics;
            if (DeviceUtils.isTablet()) {
                metrics.headerTextSize = 11.5f;
                metrics.titleTextSize = 13.0f;
                metrics.footerTextSize = 13.0f;
                metrics.buttonTextSize = 13.0f;
                metrics.leftInset = 0;
                metrics.sideMargin = DeviceUtils.dpToPx(4.66f);
                metrics.bottomPadding = 0;
                metrics.headerOffset = DeviceUtils.dpToPx(11.33f);
                metrics.textPadding = DeviceUtils.dpToPx(11.66f);
                metrics.lineGap = DeviceUtils.dpToPx(2.66f);
                metrics.buttonHeight = DeviceUtils.dpToPx(50.0f);
                metrics.buttonGap = 0;
                metrics.drawablePadding = DeviceUtils.dpToPx(6.0f);
                metrics.buttonPadding = DeviceUtils.dpToPx(8.66f);
                metrics.showLabel = false;
            } else {
                metrics.headerTextSize = 10.0f;
                metrics.titleTextSize = 11.5f;
                metrics.footerTextSize = 11.5f;
                metrics.buttonTextSize = 11.0f;
                metrics.leftInset = 0;
                metrics.sideMargin = DeviceUtils.dpToPx(4.66f);
                metrics.bottomPadding = 0;
                metrics.headerOffset = DeviceUtils.dpToPx(9.66f);
                metrics.textPadding = DeviceUtils.dpToPx(10.0f);
                metrics.lineGap = DeviceUtils.dpToPx(1.66f);
                metrics.buttonHeight = DeviceUtils.dpToPx(41.66f);
                metrics.buttonGap = 0;
                metrics.drawablePadding = DeviceUtils.dpToPx(6.0f);
                metrics.buttonPadding = DeviceUtils.dpToPx(8.66f);
                metrics.showLabel = false;
            }
            metrics.variant = 4;
            
            stylesReady = true;
        }
        
        // Shared with every other view of the same style, not copied.
        this.style = styles[style];
                
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        displayMetrics = getResources().getDisplayMetrics();
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        
        // A locale forced in AppPreferences takes priority over the system language.
        String locale = null;
        AppPreferences prefs = AppPreferences.getInstance(context);
        if (prefs != null && prefs.getForceLocale() != null) {
            locale = prefs.getForceLocale();
        } else {
            locale = Locale.getDefault().getLanguage();
        }
        
        // text area height depends on the language, so it is measured again when the language changes
        if (locale == null || !locale.equals(this.style.language)) {
            this.style.language = locale;
            // Also runs for the first view of each style, because language starts as null.
            this.style.rowHeight = 1;
            
            // Sums the header offset, the font spacing of the three text sizes, two line gaps and
            // the text padding, then rounds to the nearest pixel. Example: offset 34, spacings 44,
            // 50 and 50, gaps 8 and padding 35 give 34+44+8+50+8+50+35 = 229.
            float top = this.style.headerOffset;
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.style.headerTextSize, displayMetrics));
            top += paint.getFontSpacing();
            top += this.style.lineGap;
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.style.titleTextSize, displayMetrics));
            top += paint.getFontSpacing();
            top += this.style.lineGap;
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.style.footerTextSize, displayMetrics));
            top += paint.getFontSpacing();
            this.style.textAreaHeight = (int)(top + this.style.textPadding + 0.5f);
            
            // Cleared so the button widths below are measured again with labels in the new
            // language.
            this.style.actionsWidth = 0;
            this.style.minWidth = 0;
        }
        
        this.showTitle = showTitle;
        this.showButtons = (style != 2) && showButtons;
        
        // The image is the first child; dispatchSetPressed skips it and layoutImage sizes it.
        FancyImageView mainImage = new FancyImageView(context);
        addView(mainImage);
        setMainImageView(mainImage);
        getMainImageView().setHoverColor(0x80E0E0E0);
        getMainImageView().setHoverEnabled(true);
        
        // The last argument of each call is the action code its click sends. The extra button
        // never shows a label, and the fancy button shows one only when the style allows it.
        fancyButton = createButton(context, 1, R.drawable.ic_fancy_normal, this.style.showLabel, 1);
        actionButton = createButton(context, 1, R.drawable.ic_cart_feed, true, 3);
        extraButton = createButton(context, 1, R.drawable.ic_fancy_more, false, 10);
        
        // measure the widest button states once per style to get the minimum width
        if (this.showButtons && this.style.actionsWidth == 0) {
            // Each button state is applied and measured at its natural width. The fancy button is
            // left in its not-fancyd state and the action button in type 3 until setItem changes
            // them.
            updateFancyButton(true);
            fancyButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w1 = fancyButton.getMeasuredWidth();
            updateFancyButton(false);
            fancyButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w2 = fancyButton.getMeasuredWidth();
            updateActionButton(1);
            actionButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w3 = actionButton.getMeasuredWidth();
            updateActionButton(2);
            actionButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w4 = Math.max(w3, actionButton.getMeasuredWidth());
            updateActionButton(3);
            actionButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            w3 = Math.max(w4, actionButton.getMeasuredWidth());
            
            int w5 = 0;
            if (extraButton != null) {
                extraButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                w5 = extraButton.getMeasuredWidth();
            }
            this.style.actionsWidth = Math.max(w2, w1);
            // Fancy button width is the wider of its two states, and w3 is the widest of three
            // action states. Example: fancy 120 and 150, action max 260, extra 90, side margin 14,
            // gap 0 gives 28 + 0 + 150 + 260 + 90 = 528.
            this.style.minWidth = (int)(2 * this.style.sideMargin + 2 * this.style.buttonGap + this.style.actionsWidth + (w3 + w5) + 0.5f);
        }
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setDescription(int count) {
        count = Math.max(0, count);
    }
    
    public void setFancyd(boolean fancyd) {
        updateFancyButton(fancyd);
    }
    
    /**
     * The first switch on loads both backgrounds and sizes them to the image area. Before layout
     * these bounds use a width of 0, and onLayout sets them again when the size changes.
     */
    public void setSelectable(boolean selectable) {
        if (selectable && (( selectedDrawable == null || unselectedDrawable == null))) {
            selectedDrawable = getResources().getDrawable(R.drawable.feed_selected_item_bg);
            unselectedDrawable = getResources().getDrawable(R.drawable.feed_unselected_item_bg);
            Rect padding = getBorderPadding();
            int y = getDividerY();
            int w = getWidth();
            selectedDrawable.setBounds(padding.left, padding.top, w - padding.right, y);
            unselectedDrawable.setBounds(padding.left, padding.top, w - padding.right, y);
        } else if (!selectable && ((selectedDrawable != null || unselectedDrawable != null))) {
            selectedDrawable = null;
            unselectedDrawable = null;
        }
    }
    
    /**
     * Keeps its own flag without calling the base class or redrawing; only onDispatchDraw reads
     * it.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
    @Override
    public boolean isSelected() {
        return selected;
    }
    
    /**
     * Does not call the base class; the color is painted by onDraw over the whole area inside the
     * border padding.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        invalidate();
    }
    
    @Override
    public void setOnActionListener(FeedView.OnActionListener listener) {
        super.setOnActionListener(listener);
    }
    
    @Override
    public void setItem(FeedHost source, WebApi.ResponseMap data, ImageViewLoader options) {
        setItem(data);
    }
    
    @Override
    public String getMainImageUrl(WebApi.ResponseMap data) {
        return StoreItemHelper.getImageUrl(data);
    }
    
    /**
     * Builds one button from this.style, so style must already be assigned. The button is added as
     * a child of this view and its clicks go to fireActionEvent with actionType. The gap beside
     * the icon is set only when a label will be shown.
     */
    public final FancyTextView createButton(Context context, int colorId, int resId, boolean showLabel, final int actionType) {
        FancyTextView button = new FancyTextView(context);
        StyledProperty properties = new StyledProperty();
        properties.color.setStyle(colorId);
        properties.border.shapeStyle = 2;
        button.setStyle(properties);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.buttonTextSize);
        button.setMediumFont();
        if (showLabel) {
            button.setCompoundDrawablePadding(style.drawablePadding);
        }
        button.setPadding(style.buttonPadding, 0, style.buttonPadding, 0);
        // A resId of 0 or less leaves the button without an icon.
        if (resId > 0) {
            button.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        button.setFocusable(true);
        button.setSingleLine();
        button.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                fireActionEvent(actionType);
            }
        });
        
        addView(button);
        return button;
    }
    
    /**
     * Swaps the icon, the color style (10 when fancyd, 1 otherwise) and the label, which is null
     * in styles without labels. Returns unchanged before fancyButton exists, and requests a layout
     * because the label changes the button's width.
     */
    public final void updateFancyButton(boolean fancyd) {
        if (fancyButton == null) {
            return;
        }
        
        if (fancyd) {
            fancyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fancy_tiny_fancyd, 0, 0, 0);
            StyledProperty properties = new StyledProperty();
            properties.color.setStyle(10);
            fancyButton.setStyle(properties);
            if (style.showLabel) {
                fancyButton.setText(R.string.fancy_action_fancyd);
            } else {
                fancyButton.setText(null);
            }
        } else {
            fancyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fancy_normal, 0, 0, 0);
            StyledProperty properties = new StyledProperty();
            properties.color.setStyle(1);
            fancyButton.setStyle(properties);
            if (style.showLabel) {
                fancyButton.setText(R.string.fancy_action_fancy);
            } else {
                fancyButton.setText(null);
            }
        }
        
        requestLayout();
    }
    
    /**
     * Types 1, 2 and 3 show the add-to-cart, contact and purchased states. Any other value, such
     * as the 0 that setItem passes, hides the button with GONE, and onLayout then skips it. No
     * layout is requested here.
     */
    public final void updateActionButton(int type) {
        switch (type) {
        case 3:
            actionButton.setText(R.string.feed_action_purchased);
            actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cart_buyd, 0, 0, 0);
            actionButton.setVisibility(View.VISIBLE);
            break;
        case 2:
            actionButton.setText(R.string.feed_action_contact);
            actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cart_email, 0, 0, 0);
            actionButton.setVisibility(View.VISIBLE);
            break;
        case 1:
            actionButton.setText(R.string.add_to_cart);
            actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cart_feed, 0, 0, 0);
            actionButton.setVisibility(View.VISIBLE);
            break;
        default:
            actionButton.setText(null);
            actionButton.setVisibility(View.GONE);
            break;
        }
    }
    
    /**
     * In selectable mode any tap fires 9. Otherwise only taps at or above the divider, which is
     * the image area, fire 7, so taps on the text or buttons do nothing here.
     */
    @Override
    public void onFeedSingleTap(float x, float y) {
        if (selectedDrawable != null || unselectedDrawable != null) {
            fireActionEvent(9);
        } else {
            if (y <= getDividerY()) {
                fireActionEvent(7);
            }
        }
    }   
    
    @Override
    public void onFeedDoubleTap(float x, float y) {
        // Same image-area limit as single taps, but the position is passed along.
        if (y <= getDividerY()) {
            fireActionEvent(0, x, y);
        }
    }
    
    /**
     * Empty; long presses are raised by longPressRunnable from dispatchTouchEvent.
     */
    @Override
    public void onFeedLongPress(float x, float y) {
    }
    
    @Override
    public void onFeedClicked(int action) {
        fireActionEvent(action);
    }
    
    /**
     * Stores the footers for onDraw without redrawing; setItem invalidates afterwards. A null or
     * empty left footer hides both footers.
     */
    public void setFooters(int type, String left, String right) {
        updateActionButton(type);
        leftFooter = left;
        rightFooter = right;
    }
    
    public void setLongTapEnabled(boolean enabled) {
        longTapEnabled = enabled;
    }
    
    /**
     * Keys not listed return false so the caller can handle them.
     */
    @Override
    public boolean onFeedKey(int keyCode) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
            fireActionEvent(7);
            return true;
        case KeyEvent.KEYCODE_PROG_RED:
            fireActionEvent(1);
            return true;
        case KeyEvent.KEYCODE_PROG_GREEN:
            fireActionEvent(2);
            return true;
        default:
            return false;
        }
    }
    
    /**
     * Animates pressAlpha from its current value to the target, capped at 0.4, after cancelling
     * any running animation. Duration is proportional to the distance: 0 to 0.4 takes 360 ms, 0.1
     * back to 0 takes 90 ms, and no change gives 0 ms.
     */
    public final void animatePress(final float to) {
        Animation animation;
        final float from = pressAlpha;
        clearAnimation();
        
        final float maxBlendAlpha = 0.4f;
        final float maxBlendTime = 360.0f;
        final float maxDist = maxBlendAlpha;
        
        animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation arg1) {
                pressAlpha = StringUtils.lerp(Math.min(maxBlendAlpha, to), from, interpolatedTime, from);
                // Each frame redraws, so onDispatchDraw paints the new alpha.
                invalidate();
            }
            
            @Override
            public boolean willChangeBounds() {
                return false;
            }
        };
        
        final float deltaAlpha = Math.abs(from - Math.min(maxBlendAlpha, to));
        final int animTime = (int)((deltaAlpha / maxDist) * maxBlendTime);
        
        animation.setDuration(animTime);
        startAnimation(animation);
    }
    
    /**
     * Copies the pressed state to every child except the image. While pressing, clickable or
     * long-clickable children are skipped, which covers all three buttons, so a press on the card
     * does not highlight them. A release clears every child.
     */
    @Override
    public void dispatchSetPressed(boolean pressed) {
        FancyImageView imageView = getMainImageView();
        int count = getChildCount();
        for (int i = 0; i < count; i ++) {
            View view = getChildAt(i);
            if (view != imageView) {
                if (pressed && (view.isClickable() || view.isLongClickable())) {
                    continue;
                }
                view.setPressed(pressed);
            }
        }
        
        invalidate();
    }
    
    /**
     * Tracks a press only when it starts on the image area. The return paths that skip super are
     * the ones that swallow events after a long press.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        FancyImageView imageView = getMainImageView();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            longPressFired = false;
            // Touches below the divider, on the text or buttons, go to the children without press
            // tracking.
            if (event.getY() <= getDividerY()) {
                // Example: a press ended at 1000 ms and a new down at 1150 ms is within 200 ms, so
                // it is neither tracked nor given a ripple, and it only reaches super.
                if (System.currentTimeMillis() - lastTapTime > 200) {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    pressPending = true;
                    if (longTapEnabled) {
                        animatePress(0.4f);
                        // A copy is kept because the passed event belongs to the framework. It is
                        // turned into a cancel now so that it can later end the children's touch.
                        pressEvent = MotionEvent.obtain(event);
                        if (pressEvent != null) {
                            pressEvent.setAction(MotionEvent.ACTION_CANCEL);
                        }
                        postDelayed(longPressRunnable, 400);
                    }
                    getMainImageView().onRippleTouchEvent(event);
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // A drift under touchSlop on both axes keeps the press going. A larger move, or a move
            // after a long press, falls into the default branch and ends it.
            if (pressPending && !longPressFired) {
                if (Math.abs(touchDownX - event.getX()) < touchSlop && Math.abs(touchDownY - event.getY()) < touchSlop) {
                    imageView.onRippleTouchEvent(event);
                    return super.dispatchTouchEvent(event);
                }
            }
            // fall through
        default:
            // Reached on up, on cancel, on any other action, and on moves that left the slop or
            // came after a long press.
            if (pressPending) {
                lastTapTime = System.currentTimeMillis();
                pressPending = false;
                removeCallbacks(longPressRunnable);
                // Example trace: a down is followed by 400 ms with no end, so the runnable fires
                // 8. The next event arrives here with pressPending still true and is swallowed;
                // later events take the else branch below and are swallowed until the next down.
                if (longPressFired) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        // Keeps a scrolling parent from taking over the rest of this gesture.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }

                    if (pressEvent != null) {
                        pressEvent.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(pressEvent);
                        pressEvent.recycle();
                        pressEvent = null;
                    }
                    return true;
                }
                // A normal end discards the unused cancel copy and fades the overlay back to 0.
                if (pressEvent != null) {
                    pressEvent.recycle();
                    pressEvent = null;
                }
                animatePress(0.0f);
            } else {
                if (longPressFired) {
                    return true;
                }
            }

            // Ends or updates the image ripple for every event that reaches here.
            imageView.onRippleTouchEvent(event);
            break;
        }
        
        return super.dispatchTouchEvent(event);
    }
     
    @Override
    public void onDispatchDraw(Canvas canvas) {
        // Paints the press overlay, the selection background and the divider lines, all limited to
        // the area above dividerY except the optional top line.
        Rect padding = getBorderPadding();
        int width = getWidth();
        int dividerY = getDividerY();
        
        // draw pressed alpha overlay
        if (pressAlpha > 0) {
            paint.setAntiAlias(false);
            // pressAlpha becomes the alpha byte of black: 0.4 × 255 truncates to 102, giving
            // 0x66000000.
            paint.setColor(((int)(pressAlpha * 255)) << 24);
            paint.setStyle(Paint.Style.FILL);
            if (cornerRadius <= 0) {
                canvas.drawRect(padding.left, padding.top, width - padding.right, dividerY, paint);
            } else {
                Path path = new Path();
                RectF rect = new RectF(padding.left, padding.top, width - padding.right, dividerY);
                float r = cornerRadius;
                // Radii pairs run top-left, top-right, bottom-right, bottom-left, so only the two
                // top corners are rounded, as setRoundedCorner does for the image.
                float[] corners = {r, r, r, r, 0.0f, 0.0f, 0.0f, 0.0f};
                path.addRoundRect(rect, corners, Path.Direction.CCW);
                canvas.drawPath(path, paint);
            }
        }
        
        // selected/unselected rectangle
        if (selected && selectedDrawable != null) {
            selectedDrawable.draw(canvas);
        } else if (!selected && unselectedDrawable != null) {
            unselectedDrawable.draw(canvas);
        }
        
        // When getStyle() returns 4, no divider line is drawn.
        if (getStyle() == 4) {
            return;
        }
        
        // top line
        int y = dividerY - style.rowHeight;
        // The line covers the rowHeight pixels just above dividerY, which is the bottom edge of
        // the image.
        paint.setAntiAlias(false);
        paint.setColor(0x1a000000);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(padding.left, y, width - padding.right, y + style.rowHeight, paint);

        // Variants 1 and 3 add a line of the same color along the top border; getMinWidth also
        // treats these two variants apart.
        if (style.variant == 1 || style.variant == 3) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(padding.left, padding.top, width - padding.right, padding.top + style.rowHeight, paint);
        }
        
        paint.setAntiAlias(true);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // With both hidden, getDividerY is the full height and nothing below the image exists to
        // paint.
        if (!showTitle && !showButtons) {
            return;
        }
        
        final int width = getWidth();
        final int height = getHeight();
        final float dividerY = getDividerY();
        final Rect padding = getBorderPadding();
        
        // paint window background
        paint.setColor(backgroundColor);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        // The background spans the whole bordered area, under the image and the buttons.
        if (cornerRadius <= 0) {
            canvas.drawRect(padding.left, padding.top, width - padding.right, height - padding.bottom, paint);
        } else {
            RectF oval = new RectF(padding.left, padding.top, width - padding.right, height - padding.bottom);
            canvas.drawRoundRect(oval, cornerRadius, cornerRadius, paint);
        }
        paint.setAntiAlias(true);
        
        // draw title texts
        float x, y;
        if (showTitle) {
            x = padding.left + style.leftInset;
            // The first baseline sits headerOffset below the divider line.
            y = dividerY + style.rowHeight + style.headerOffset;
            Rect bounds = null;
            
            // A null or empty header takes no line, so the title moves up.
            if (header != null && header.length() > 0) {
                // Keeps leftInset free on both sides. Example: width 400, padding 4 on each side,
                // inset 40 gives x = 44 and 400 - 44 - 4 - 40 = 312.
                float maxwidth = width - x - padding.right - style.leftInset;
                // The header may shrink down to size 11 and the title down to 6 before either is
                // cut with an ellipsis.
                drawText(header, FontUtils.regularFontName, 0xFF9099A6, style.headerTextSize, x, y, maxwidth, true, 11, canvas, paint);
                y += paint.getFontSpacing();
                y += style.lineGap;
            }
            drawText(title, FontUtils.regularFontName, 0xFF2F333B, style.titleTextSize, x, y, width - x - padding.right - style.leftInset, true, 6, canvas, paint);
            y += paint.getFontSpacing();
            y += style.lineGap;

            // The left footer's color depends on whether a right footer exists.
            final int leftFooterColor = rightFooter != null ? 0xFFEC3F3F : 0xFF2C3038;
            final int cellphoneColor = 0xFF9099A6;

            // A gap of 5 dp rounded to pixels; density 2 gives 10.
            final int hgap = (int)(5 * density + 0.5);
            if (leftFooter != null && leftFooter.length() > 0) {
                bounds = drawText(leftFooter, FontUtils.mediumFontName, leftFooterColor, style.footerTextSize, x, y, -1, canvas, paint);
                x += bounds.width();
                paint.setFakeBoldText(false);
                if (rightFooter != null) {
                    // right footer is drawn struck through
                    paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    bounds = drawText(rightFooter, FontUtils.regularFontName, cellphoneColor, style.footerTextSize, x + hgap, y, -1, canvas, paint);
                    x += bounds.width();
                    paint.setFlags(paint.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
        }
        
        // line above the buttons
        if (showButtons) {
            // The line sits directly on top of the button row, rowHeight tall, inset by leftInset
            // on both sides.
            int top = getHeight() - padding.bottom - style.bottomPadding - style.buttonHeight - style.rowHeight;
            
            paint.setAntiAlias(false);
            paint.setColor(0xffebedef);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(padding.left + style.leftInset, top, width - padding.right - style.leftInset, top + style.rowHeight, paint);
        }
    }
    
    @Override
    public void onLayout (boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // textHeight is refreshed only when the size changes, and the selection backgrounds
            // follow the new image area.
            textHeight = showTitle ? style.textAreaHeight : 0;

            if (selectedDrawable != null || unselectedDrawable != null) {
                Rect padding = getBorderPadding();
                int y = getDividerY();
                if (selectedDrawable != null) {
                    selectedDrawable.setBounds(padding.left, padding.top, right - left - padding.right, y);
                }
                if (unselectedDrawable != null) {
                    unselectedDrawable.setBounds(padding.left, padding.top, right - left - padding.right, y);
                }
            }
        }
        
        // Buttons share one row at the bottom. Fancy and action run from the left side margin, and
        // extra is right-aligned at getWidth() minus the side margin. All use widths from
        // onMeasure.
        if (showButtons) {
            Rect padding = getBorderPadding();
            int x = padding.left + style.sideMargin;
            int y = getHeight() - padding.bottom - style.bottomPadding - style.buttonHeight;
            int w;
            
            if (fancyButton != null) {
                w = fancyButton.getMeasuredWidth();
                fancyButton.layout(x, y, x + w, y + style.buttonHeight);
                x += w + style.buttonGap;
            }
            if (actionButton != null && actionButton.getVisibility() == View.VISIBLE) {
                w = actionButton.getMeasuredWidth();
                actionButton.layout(x, y, x + w, y + style.buttonHeight);
            }
            x = getWidth() - style.sideMargin;
            if (extraButton != null && extraButton.getVisibility() == View.VISIBLE) {
                w = extraButton.getMeasuredWidth();
                extraButton.layout(x -w, y, x, y + style.buttonHeight);
            }
        }
        
        super.onLayout(changed, left, top, right, bottom);
    }
    
    @Override
    public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure runs first; then each button is measured at its natural width and
        // exactly buttonHeight tall.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        if (fancyButton != null) {
            fancyButton.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(style.buttonHeight, MeasureSpec.EXACTLY));
        }
        if (actionButton != null) {
            actionButton.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(style.buttonHeight, MeasureSpec.EXACTLY));
        }
        if (extraButton != null) {
            extraButton.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(style.buttonHeight, MeasureSpec.EXACTLY));
        }
    }
    
    @Override
    public int getBorderResource() {
        // For style 4 no border resource is returned.
        if (getStyle() == 4) {
            return 0;
        }
        return super.getBorderResource();
    }
    
    @Override
    public void setRoundedCorner(int radius) {
        // Stores the radius for onDraw and onDispatchDraw and rounds the image's top corners, and
        // for style 4 its bottom corners as well.
        cornerRadius = radius;
        FancyImageView ImageView = getMainImageView();
        StyledProperty properties = new StyledProperty();
        properties.border.cornerRadiusTopLeft = radius;
        properties.border.cornerRadiusTopRight = radius;
        if (getStyle() == 4) {
            properties.border.cornerRadiusBottomLeft = radius;
            properties.border.cornerRadiusBottomRight = radius;
        }
        ImageView.setStyle(properties);
        invalidate();
    }

    /**
     * Without buttons this is the toDimenPixels floor. With buttons it is the measured button row
     * width, plus the side border padding except in variants 1 and 3, and never below that floor.
     * Example: a floor of 310 and minWidth 528 with padding 4 + 4 give 536.
     */
    @Override
    public int getMinWidth() {
        if (!showButtons) {
            return toDimenPixels(density);
        }
        
        Rect padding = getBorderPadding();
        int w = 0;
        if (style.variant == 1 || style.variant == 3) {
            w = style.minWidth;
        } else {
            w = (padding.left + padding.right) + style.minWidth;
        }
        return Math.max(toDimenPixels(density), w);
    }

    @Override
    public int getHeightExcludingImage() {
        if (!showTitle && !showButtons) {
            return 0;
        }
        // A zero textHeight, before the first layout or with the title hidden, is replaced by
        // textAreaHeight. Example: 0 + 229 + (125 + 1) = 355.
        return style.bottomPadding + (textHeight == 0 ? style.textAreaHeight : textHeight) + (showButtons ? (style.buttonHeight + style.rowHeight) : 0);
    }
    
    /**
     * Y where the image ends and the text block begins. Example: height 800, border bottom 4,
     * bottomPadding 0, textHeight 229, buttonHeight 125 and rowHeight 1 give 800 - 4 - 0 - 229 -
     * 126 - 1 = 440.
     */
    private int getDividerY() {
        int height = getHeight();
        if (!showTitle && !showButtons) {
            return height;
        }
        Rect padding = getBorderPadding();
        return height - padding.bottom - style.bottomPadding - textHeight - (showButtons ? (style.buttonHeight + style.rowHeight) : 0) - style.rowHeight;
    }
    
    @Override
    public void layoutImage(ImageView imageView, int width, int height, Rect padding) {
        // The image fills the bordered width from the top padding down to the divider.
        imageView.layout(padding.left, padding.top, width - padding.right, getDividerY());
    }

    /**
     * Floor width of 155 dp on phones and 176 dp on tablets, rounded; density 2 gives 310 and 352.
     */
    public static int toDimenPixels(float density) {
        return (int)(((DeviceUtils.isTablet()) ? 176.f : 155.f) * density + 0.5f);
    }

    /**
     * Static, so the image can be queued before any view exists.
     */
    public static void preloadImage(WebApi.ResponseMap response) {
        ImageLoader.queueDownload((String) response.get("image_url"));
    }
    
    /**
     * Reads the "fancys" count and the "fancyd" flag; the flag sets the fancy button's state. A
     * null map changes nothing.
     */
    public void bindCounts(WebApi.ResponseMap response) {
        if (response == null) {
            return;
        }
        
        int fancysNum = response.getInt("fancys");
        boolean isFancyd = response.getBoolean("fancyd");
        
        setDescription(fancysNum - 1);
        setFancyd(isFancyd);
                
        invalidate();
    }
    
    /**
     * Title and counts are always set from the map; header, footers and the action button depend
     * on the sale type. A null map changes nothing.
     */
    public void setItem(WebApi.ResponseMap data) {
        if (data == null) {
            return;
        }

        Resources resources = getResources();
        setTitle(StoreItemHelper.getName(data));
        bindCounts(data);

        // Sale data is read only when text or buttons are shown.
        if (showButtons || showTitle) {
            // cases are sale type ordinals
            switch (StoreItemHelper.getSaleType(data).ordinal()) {
            case 0:
                // data now holds the first sale, so the SaleHelper calls below read that sale.
                data = StoreItemHelper.getFirstSale(data);
                String lowPrice = SaleHelper.getPriceMin(data);
                String highPrice = SaleHelper.getPriceMax(data);
                // Equal minimum and maximum prices leave the minimum as it is. Different ones pass
                // it through StringUtils.withPrefix with "from ".
                if (!lowPrice.equals(highPrice)) {
                    lowPrice = StringUtils.withPrefix("from ", lowPrice);
                }
                String footerLeft = lowPrice;
                // This price becomes the struck-through right footer, and its presence changes the
                // left footer's color in onDraw.
                String footerRight = SaleHelper.getFormattedMinRetailPrice(data);
                header = StoreItemHelper.getBrandName(SaleHelper.getSeller(data));
                setFooters(1, footerLeft, footerRight);
                break;
            case 3:
                header = null;
                setFooters(1, resources.getString(R.string.feed_footer_on_private), null);
                break;
            case 1:
                setFooters(1, null, null);
                header = null;
                break;
            // Ordinals not listed leave the header, footers and action button as the previous item
            // set them.
            case 7:
                header = null;
                setFooters(0, null, null);
            }
        }

        // setTransitionName exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            getMainImageView().setTransitionName(null);
        }

        invalidate();
    }

    /**
     * Draws text with its baseline at (x, y) in the named font, the color and the size in dp, and
     * returns its bounds (advance width, line height). With a positive maxWidth and shrink set, the
     * size steps down to minSize until the text fits; text still too wide is cut with an ellipsis.
     */
    public Rect drawText(String text, String fontName, int color, float size, float x, float y,
                         float maxWidth, boolean shrink, int minSize, Canvas canvas, Paint paint) {
        paint.setTypeface(FontUtils.loadFont(getContext(), fontName));
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        float textSize = size;
        // The size is multiplied by display density here; the same paint keeps this size after the
        // call.
        paint.setTextSize(textSize * density);
        if (maxWidth > 0) {
            // Steps down by 0.5 while the text is too wide. Example: size 12.5 with minSize 6
            // tries 12.0, 11.5 and so on until it fits or reaches 6.
            while (shrink && textSize > minSize && paint.measureText(text) > maxWidth) {
                textSize = Math.max(minSize, textSize - 0.5f);
                paint.setTextSize(textSize * density);
            }
            // Runs whether or not shrinking happened, once the text still does not fit.
            if (paint.measureText(text) > maxWidth) {
                text = TextUtils.ellipsize(text, new TextPaint(paint), maxWidth, TextUtils.TruncateAt.END).toString();
            }
        }
        canvas.drawText(text, x, y, paint);
        // The width is that of the text actually drawn, ellipsis included, so callers can place
        // the next piece right after it.
        return new Rect(0, 0, (int) Math.ceil(paint.measureText(text)), (int) Math.ceil(paint.getFontSpacing()));
    }

    public Rect drawText(String text, String fontName, int color, float size, float x, float y,
                         float maxWidth, Canvas canvas, Paint paint) {
        // Shrinking is turned off; a maxWidth of -1, as onDraw passes, also turns off the
        // ellipsis.
        return drawText(text, fontName, color, size, x, y, maxWidth, false, 0, canvas, paint);
    }
}
