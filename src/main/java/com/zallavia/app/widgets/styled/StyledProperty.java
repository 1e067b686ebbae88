/*
 * Builds Android background drawables and text color lists for views from a color description and
 * a border shape description. Each description can come from preset tables by index, from XML
 * layout attributes, or from code. ColorProperty holds three ColorSet groups (background, border,
 * text) plus a ripple color, and BorderProperty holds the shape kind, four corner radii and a
 * stroke width in pixels. StyledProperty combines one of each, and getDrawable turns them into a
 * StateListDrawable of GradientDrawables, wrapped in a RippleDrawable on Lollipop and later when a
 * ripple color can be derived. Throughout, a color value of 0 means unset, so that state is left
 * out of the generated drawable or color list.
 */
package com.zallavia.app.widgets.styled;

import app.ui.util.DeviceUtils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zallavia.app.R;

public class StyledProperty
{    
    /**
     * Each STYLE_COLOR_* value is a row index into COLOR_VALUES, in the same order, so the table
     * must keep one row per constant; ColorProperty.setStyle ignores any index outside the table.
     */
    public static final int STYLE_COLOR_BLUE = 0;
    public static final int STYLE_COLOR_WHITE = 1;
    public static final int STYLE_COLOR_LIGHT_GRAY = 2;
    public static final int STYLE_COLOR_GRAY = 3;
    public static final int STYLE_COLOR_GREEN = 4;
    public static final int STYLE_COLOR_TRANSPARENT = 5;
    public static final int STYLE_COLOR_STRONG_WHITE = 6;
    public static final int STYLE_COLOR_STRONG_WHITE2 = 7;
    public static final int STYLE_COLOR_WHITE_DARK = 8;
    public static final int STYLE_COLOR_WHITE_2f333b = 9;
    public static final int STYLE_COLOR_BUTTON_FANCYD = 10;
    public static final int STYLE_COLOR_DARK_BLUE = 11;
    public static final int STYLE_COLOR_DARK_GRAY = 12;
    public static final int STYLE_COLOR_BUTTON_BLUE_BORDER = 13;
    public static final int STYLE_COLOR_BUTTON_WHITE_LOLLIPOP = 14;
    public static final int STYLE_COLOR_BUTTON_WHITE_BG_DARK_GRAY_TEXT_LOLLIPOP = 15;
    public static final int STYLE_COLOR_BLUE_NEW = 16;
    public static final int STYLE_COLOR_BUTTON_BLUE_NEW_BORDER = 17;
    
    // per style: bg, border and text colors (normal, pressed, disabled, unfocused), then the ripple color
    public static final int[][][] COLOR_VALUES = {
        { { -12286014, -12814421, -3026219, 0 }, { 0, 0, 0, 0 }, { -1, 0, -1, 0 }, { -13602656 } },
        { { -1, -657931, -1, 0 }, { -2236447, -2236447, -986638, 0 }, { -7300698, 0, -4407871, 0 }, { -2039584 } },
        { { -986380, -2170913, -2131692812, 0 }, { -3157292, -1907483, -3157292, 0 }, { -9142901, 0, -2139849333, 0 }, { -3092272 } },
        { { -1841946, -2499877, -1841946, 0 }, { 0, 0, 0, 0 }, { -10986138, 0, -2141692570, 0 }, { -3092272 } },
        { { -9854130, -10447532, -723723, 0 }, { 0, 0, 0, 0 }, { -1, 0, -7300698, 0 }, { -12287944 } },
        { { 0, -657931, 0, 0 }, { -2630690, -2630690, -986638, 0 }, { -7300698, 0, -4407871, 0 }, { -3092272 } },
        { { -1, -657931, -1, 0 }, { -2630690, -2630690, -986638, 0 }, { -10986138, 0, -2141692570, 0 }, { -986896 } },
        { { -1, -657931, -1, 0 }, { -3157292, -1907483, -3157292, 0 }, { -11709603, 0, -2142416035, 0 }, { -986896 } },
        { { -1, -1512982, -1, 0 }, { -2630690, -2630690, -986638, 0 }, { -7300698, 0, -4407871, 0 }, { -2039584 } },
        { { -1, -1512982, -3683895, 0 }, { -2630690, -2630690, -986638, 0 }, { -13683909, 0, -2144390341, 0 }, { -2039584 } },
        { { -1, -657931, -1, 0 }, { -4400396, -2630690, -986638, 0 }, { -14580516, 0, -4407871, 0 }, { -4400396 } },
        { { -12679731, -2143386163, -3026219, 0 }, { 0, 0, 0, 0 }, { -1, 0, -1, 0 }, { -13602656 } },
        { { -5131083, -6183771, -5131083, 0 }, { 0, 0, 0, 0 }, { -1, 0, -2130706433, 0 }, { -6250336 } },
        { { -1, -657931, -1, 0 }, { -12286014, -12286014, -986638, 0 }, { -12286014, 0, -12286014, 0 }, { -986896 } },
        { { -1, -657931, -1, 0 }, { -2236447, -2236447, -986638, 0 }, { -7958120, 0, -4209977, 0 }, { -986896 } },
        { { -1, -657931, -1, 0 }, { -2236447, -2236447, -986638, 0 }, { -13091512, 0, -4209977, 0 }, { -986896 } },
        { { -14580516, -12814421, -3026219, 0 }, { 0, 0, 0, 0 }, { -1, 0, -1, 0 }, { -13602656 } },
        { { -1, -657931, -1, 0 }, { -14580516, -14580516, -986638, 0 }, { -14580516, 0, -14580516, 0 }, { -986896 } },
    };
    
    /**
     * Holds one color per view state. A value of 0 in any field means that state has no color of
     * its own, so a fully transparent color cannot be told apart from an unset one.
     */
    public static class ColorSet
    {
        public int normal;
        public int pressed;
        public int disabled;
        public int unfocused;
        public int selected;
        
        public ColorSet()
        {
            this(0, 0, 0, 0, 0);
        }
        
        public ColorSet(int normal_)
        {
            this(normal_, 0, 0, 0, 0);
        }
        
        public ColorSet(int normal_, int pressed_, int disabled_, int unfocused_, int selected_)
        {
            normal = normal_;
            pressed = pressed_;
            disabled = disabled_;
            unfocused = unfocused_;
            selected = selected_;
        }
        
        public ColorSet getClone()
        {
            return new ColorSet(normal, pressed, disabled, unfocused, selected);
        }
        
        /**
         * True only when all five states are 0; applyStyle uses this on the text set to decide
         * whether to touch a TextView's text color at all.
         */
        public boolean isUndefined()
        {
            return (normal == 0 && pressed == 0 && disabled == 0 && unfocused == 0 && selected == 0);
        }
    }
    
    /**
     * Holds colors for background, border stroke and text, plus the ripple color used on Lollipop
     * and later. The three ColorSet fields are non-null after every constructor, and the drawable
     * builders read them without null checks.
     */
    public static class ColorProperty
    {
        public ColorSet bg;
        public ColorSet border;
        public ColorSet text;
        
        public int ripple;
        
        public ColorProperty()
        {
            this(null, null, null);
        }
        
        public ColorProperty(Context context, AttributeSet attrs)
        {
            this(context, attrs, -1);
        }
        
        /**
         * Layers three sources of color. First comes the style argument, which the Fancy
         * color_style attribute replaces when present; then come the individual Shape color
         * attributes. Each attribute read passes the current value as its default, so an attribute
         * overrides the preset only where it is given. For example, STYLE_COLOR_GREEN plus only
         * bg_color keeps the preset's pressed, border and text colors. A style of -1 means no
         * preset, leaving every color 0 unless attributes set it.
         */
        public ColorProperty(Context context, AttributeSet attrs, int style)
        {
            bg = new ColorSet();
            border = new ColorSet();
            text = new ColorSet();
            
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Fancy);
            if (a != null) {
                style = a.getInt(R.styleable.Fancy_android_color_style, style);
                // A TypedArray must be recycled after reading and not used afterwards, which is
                // why the second lookup obtains a fresh one.
                a.recycle();
            }
            if (style != -1)
            {
                setStyle(style);
            }
            
            a = context.obtainStyledAttributes(attrs, R.styleable.Shape);
            if (a != null) {
                bg.normal = a.getColor(R.styleable.Shape_android_bg_color, bg.normal);
                bg.pressed = a.getColor(R.styleable.Shape_android_bg_color_pressed, bg.pressed);
                bg.disabled = a.getColor(R.styleable.Shape_android_bg_color_disabled, bg.disabled);
                bg.unfocused = a.getColor(R.styleable.Shape_android_bg_color_unfocused, bg.unfocused);
                bg.selected = a.getColor(R.styleable.Shape_android_bg_color_selected, bg.selected);
                
                border.normal = a.getColor(R.styleable.Shape_android_border_color, border.normal);
                border.pressed = a.getColor(R.styleable.Shape_android_border_color_pressed, border.pressed);
                border.disabled = a.getColor(R.styleable.Shape_android_border_color_disabled, border.disabled);
                border.unfocused = a.getColor(R.styleable.Shape_android_border_color_unfocused, border.unfocused);
                border.selected = a.getColor(R.styleable.Shape_android_border_color_selected, border.selected);
                
                text.normal = a.getColor(R.styleable.Shape_android_text_color, text.normal);
                text.pressed = a.getColor(R.styleable.Shape_android_text_color_pressed, text.pressed);
                text.disabled = a.getColor(R.styleable.Shape_android_text_color_disabled, text.disabled);
                text.unfocused = a.getColor(R.styleable.Shape_android_text_color_unfocused, text.unfocused);
                text.selected = a.getColor(R.styleable.Shape_android_text_color_selected, text.selected);
            
                ripple = a.getColor(R.styleable.Shape_android_ripple_color, ripple);
                
                a.recycle();
            }
        }
        
        /**
         * Passes the source's ColorSet objects by reference, so both ColorProperty objects share
         * them and see each other's changes; getClone is the way to get independent sets.
         */
        public ColorProperty(ColorProperty c)
        {
            this(c.bg, c.border, c.text);
            ripple = c.ripple;
        }
        
        public ColorProperty(ColorSet bg_)
        {
            this(bg_, null, null);
        }
        
        public ColorProperty(ColorSet bg_, ColorSet border_)
        {
            this(bg_, border_, null);
        }
        
        /**
         * Null arguments become an empty ColorSet so the fields stay non-null.
         */
        public ColorProperty(ColorSet bg_, ColorSet border_, ColorSet text_)
        {
            bg = (bg_ == null) ? new ColorSet() : bg_;
            border = (border_ == null) ? new ColorSet() : border_;
            text = (text_ == null) ? new ColorSet() : text_;
        }
        
        public ColorProperty getClone()
        {
            ColorProperty p = new ColorProperty(bg.getClone(), border.getClone(), text.getClone());
            p.ripple = ripple;
            return p;
        }
        
        /**
         * Text and ripple colors are not considered; only background and border colors decide
         * whether a shape drawable is needed.
         */
        public boolean isDrawableUndefined()
        {
            return (bg.isUndefined() && border.isUndefined());
        }
        
        /**
         * An out-of-range index, including the -1 that callers pass for no preset, leaves every
         * color unchanged. An in-range index copies row i into the first four states of each set
         * and takes the ripple from the single-element last group. In every table row the
         * unfocused entries and the text pressed entry are 0, so presets never define those
         * states.
         */
        public void setStyle(int i)
        {
            if (i >= 0 && i < COLOR_VALUES.length)
            {
                int[][] cv = COLOR_VALUES[i];
                
                bg.normal = cv[0][0];
                bg.pressed = cv[0][1];
                bg.disabled = cv[0][2];
                bg.unfocused = cv[0][3];
                // The table has no selected column, so a preset clears any selected color set
                // earlier.
                bg.selected = 0;
                
                border.normal = cv[1][0];
                border.pressed = cv[1][1];
                border.disabled = cv[1][2];
                border.unfocused = cv[1][3];
                border.selected = 0;
                
                text.normal = cv[2][0];
                text.pressed = cv[2][1];
                text.disabled = cv[2][2];
                text.unfocused = cv[2][3];
                text.selected = 0;
            
                ripple = cv[3][0];
            }
        }
    }
    
    /**
     * Shape kinds for BorderProperty.shapeStyle. RECTANGLE is 0, which is also the value of a
     * field that was never assigned.
     */
    public static final int STYLE_SHAPE_RECTANGLE = 0;
    public static final int STYLE_SHAPE_OVAL = 1;
    public static final int STYLE_SHAPE_BORDERLESS = 2;
    
    /**
     * Describes the shape of the generated drawable. Radii and width are in pixels; only the
     * preset path converts them from dp.
     */
    public static class BorderProperty
    {
        public int shapeStyle;
        public int cornerRadiusTopLeft;
        public int cornerRadiusTopRight;
        public int cornerRadiusBottomRight;
        public int cornerRadiusBottomLeft;
        
        public int width;
        
        /**
         * The borderless default counts as undefined, so a StyledProperty built with it draws no
         * shape unless background or border colors are set.
         */
        public BorderProperty()
        {
            shapeStyle = STYLE_SHAPE_BORDERLESS;
            cornerRadiusTopLeft = 0;
            cornerRadiusTopRight = 0;
            cornerRadiusBottomRight = 0;
            cornerRadiusBottomLeft = 0;
            width = 0;
        }
        
        public BorderProperty(Context context, AttributeSet attrs)
        {
            this(context, attrs, -1);
        }
        
        /**
         * Unlike the no-argument constructor, fields start at the Java default of 0 (rectangle,
         * zero radii, zero width) before any preset. The Fancy border_style attribute replaces the
         * style argument, and setStyle(Context, int) converts that preset from dp using the
         * display density.
         */
        public BorderProperty(Context context, AttributeSet attrs, int style)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Fancy);
            if (a != null) {
                style = a.getInt(R.styleable.Fancy_android_border_style, style);
                a.recycle();
            }
            if (style != -1)
            {
                setStyle(context, style);
            }
            
            a = context.obtainStyledAttributes(attrs, R.styleable.Shape);
            if (a != null) {
                // Read with rectangle as its default, this always overwrites shapeStyle, including
                // the value a preset just set; borderless results only when the attribute
                // explicitly gives that value.
                shapeStyle = a.getInt(R.styleable.Shape_android_shape, STYLE_SHAPE_RECTANGLE);
                if (shapeStyle == STYLE_SHAPE_OVAL)
                {
                    cornerRadiusTopLeft = 0;
                    cornerRadiusTopRight = 0;
                    cornerRadiusBottomRight = 0;
                    cornerRadiusBottomLeft = 0;
                }
                else
                {
                    // -1 marks the generic corners attribute as absent, so the preset radii or
                    // zero radii stay in place.
                    int arr = a.getDimensionPixelSize(R.styleable.Shape_android_border_corners, -1);
                    if (arr != -1)
                    {
                        cornerRadiusTopLeft = arr;
                        cornerRadiusTopRight = arr;
                        cornerRadiusBottomRight = arr;
                        cornerRadiusBottomLeft = arr;
                    }
                    // individual corner radius should override generic corners
                    cornerRadiusTopLeft = a.getDimensionPixelSize(R.styleable.Shape_android_border_corner_top_left, cornerRadiusTopLeft);
                    cornerRadiusTopRight = a.getDimensionPixelSize(R.styleable.Shape_android_border_corner_top_right, cornerRadiusTopRight);
                    cornerRadiusBottomRight = a.getDimensionPixelSize(R.styleable.Shape_android_border_corner_bottom_right, cornerRadiusBottomRight);
                    cornerRadiusBottomLeft = a.getDimensionPixelSize(R.styleable.Shape_android_border_corner_bottom_left, cornerRadiusBottomLeft);
                }
                // Width keeps the preset value when the attribute is absent, for oval shapes as
                // well as rectangles.
                width = a.getDimensionPixelSize(R.styleable.Shape_android_border_width, width);
            
                a.recycle();
            }
        }
        
        public BorderProperty(int radius)
        {
            this(radius, 0);
        }
        
        public BorderProperty(int radius, int width_)
        {
            this(radius, radius, radius, radius, width_);
        }
        
        /**
         * Always a rectangle, even when all radii and the width are 0.
         */
        public BorderProperty(int topLeft, int topRight, int bottomRight, int bottomLeft, int width_)
        {
            shapeStyle = STYLE_SHAPE_RECTANGLE;
            cornerRadiusTopLeft = topLeft;
            cornerRadiusTopRight = topRight;
            cornerRadiusBottomRight = bottomRight;
            cornerRadiusBottomLeft = bottomLeft;
            
            width = width_;
        }
        
        /**
         * Copies plain values, so the copy can be changed without affecting the source.
         */
        public BorderProperty(BorderProperty b)
        {
            shapeStyle = b.shapeStyle;
            cornerRadiusTopLeft = b.cornerRadiusTopLeft;
            cornerRadiusTopRight = b.cornerRadiusTopRight;
            cornerRadiusBottomLeft = b.cornerRadiusBottomLeft;
            cornerRadiusBottomRight = b.cornerRadiusBottomRight;
            width = b.width;
        }
        
        public BorderProperty getClone()
        {
            return new BorderProperty(this);
        }
         
        /**
         * Radii are cleared so isCornerUndefined reports true; applyShape and getRippleMask do not
         * read them for ovals.
         */
        public void setOval()
        {
            shapeStyle = STYLE_SHAPE_OVAL;
            cornerRadiusTopLeft = 0;
            cornerRadiusTopRight = 0;
            cornerRadiusBottomRight = 0;
            cornerRadiusBottomLeft = 0;
        }
        
        /**
         * Also switches the shape to rectangle, whether it was oval or borderless before.
         */
        public void setCornerRadius(int r)
        {
            shapeStyle = STYLE_SHAPE_RECTANGLE;
            cornerRadiusTopLeft = r;
            cornerRadiusTopRight = r;
            cornerRadiusBottomRight = r;
            cornerRadiusBottomLeft = r;
        }
        
        /**
         * Converts the preset's dp values to pixels with the display density, rounding to nearest
         * by adding 0.5 before the int cast. At density 2.0 the width 1.333 becomes (int)(2.666 +
         * 0.5) = 3, and a radius of 2 becomes 4. An out-of-range index such as -1 changes nothing.
         */
        public void setStyle(Context c, int i)
        {
            if (i >= 0 && i < BORDER_VALUES.length)
            {
                final float scale = c.getResources().getDisplayMetrics().density;
                float[] bv = BORDER_VALUES[i];
                
                shapeStyle = STYLE_SHAPE_RECTANGLE;
                cornerRadiusTopLeft = (int)(bv[0] * scale + 0.5);
                cornerRadiusTopRight = (int)(bv[1] * scale + 0.5);
                cornerRadiusBottomRight = (int)(bv[2] * scale + 0.5);
                cornerRadiusBottomLeft = (int)(bv[3] * scale + 0.5);
                width = (int)(bv[4] * scale + 0.5);
            }
        }
        
        /**
         * Uses the same preset lookup as setStyle(Context, int) but leaves the dp-to-pixel
         * conversion to DeviceUtils.dpToPx, so no Context is needed.
         */
        public void setStyle(int i)
        {
            if (i >= 0 && i < BORDER_VALUES.length)
            {
                float[] bv = BORDER_VALUES[i];
                
                shapeStyle = STYLE_SHAPE_RECTANGLE;
                cornerRadiusTopLeft = DeviceUtils.dpToPx(bv[0]);
                cornerRadiusTopRight = DeviceUtils.dpToPx(bv[1]);
                cornerRadiusBottomRight = DeviceUtils.dpToPx(bv[2]);
                cornerRadiusBottomLeft = DeviceUtils.dpToPx(bv[3]);
                width = DeviceUtils.dpToPx(bv[4]);
            }
        }
        
        /**
         * An oval never counts as undefined, whatever its width. A rectangle is undefined only
         * with all radii and the width at 0.
         */
        public boolean isUndefined()
        {
            return (shapeStyle == STYLE_SHAPE_BORDERLESS || 
                (shapeStyle == STYLE_SHAPE_RECTANGLE && isCornerUndefined() && width == 0));
        }
        
        public boolean isCornerUndefined()
        {
            return (cornerRadiusTopLeft == 0 && cornerRadiusTopRight == 0 && cornerRadiusBottomRight == 0 &&
                    cornerRadiusBottomLeft == 0);
        }
        
        /**
         * For rectangles, setCornerRadii takes four x/y pairs going clockwise from top-left. Each
         * corner radius is written to both slots of its pair, giving circular corners.
         */
        public void applyShape(GradientDrawable shape)
        {
            if (shapeStyle == StyledProperty.STYLE_SHAPE_OVAL)
            {
                shape.setShape(GradientDrawable.OVAL);
            }
            else
            {
                shape.setShape(GradientDrawable.RECTANGLE);
                float[] r = new float[8];
                r[0] = r[1] = (float)cornerRadiusTopLeft;
                r[2] = r[3] = (float)cornerRadiusTopRight;
                r[4] = r[5] = (float)cornerRadiusBottomRight;
                r[6] = r[7] = (float)cornerRadiusBottomLeft;
                shape.setCornerRadii(r);
            }
        }
    }
    
    /**
     * Each STYLE_BORDER_* value is a row index into BORDER_VALUES.
     */
    public static final int STYLE_BORDER_NORMAL = 0;
    public static final int STYLE_BORDER_LARGE = 1;
    public static final int STYLE_BORDER_NONE = 2;
    public static final int STYLE_BORDER_RECT = 3;
    
    /**
     * Each row holds the top-left, top-right, bottom-right and bottom-left radius, then the stroke
     * width. All are in dp and are converted to pixels by BorderProperty.setStyle.
     */
    public static final float[][] BORDER_VALUES = { 
        { 2, 2, 2, 2, 1.333f },
        { 3, 3, 3, 3, 1.333f },
        { 0, 0, 0, 0, 0f },
        { 0, 0, 0, 0, 1.333f }, // rectangle without corners
    };
        
    /**
     * Both fields are non-null after every constructor and are read directly by the drawable
     * builders.
     */
    public ColorProperty color;
    public BorderProperty border; 

    public StyledProperty()
    {
        color = new ColorProperty();
        border = new BorderProperty();
    }
    
    /**
     * -1 is out of range for BorderProperty.setStyle, so the border stays the borderless default
     * from this().
     */
    public StyledProperty(Context context, int colorStyle)
    {
        this();
        setStyle(context, colorStyle, -1);
    }
    
    public StyledProperty(Context context, int colorStyle, int borderStyle)
    {
        this();
        setStyle(context, colorStyle, borderStyle);
    }
    
    public StyledProperty(int colorStyle)
    {
        this();
        setStyle(colorStyle, -1);
    }
    
    public StyledProperty(int colorStyle, int borderStyle)
    {
        this();
        setStyle(colorStyle, borderStyle);
    }
    
    public StyledProperty(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1, -1);
    }
    
    /**
     * Attributes override the given preset indexes as described in the ColorProperty and
     * BorderProperty constructors; the built object is then applied to the view once and not kept.
     */
    public static void applyStyle(View view, Context context, AttributeSet attrs, int colorStyle, int borderStyle)
    {
        StyledProperty style = new StyledProperty(context, attrs, colorStyle, borderStyle);
        style.applyStyle(view);
    }
    
    /**
     * This constructor does not call this(); both parts come from attributes, so the border starts
     * from rectangle defaults rather than borderless.
     */
    public StyledProperty(Context context, AttributeSet attrs, int colorStyle, int borderStyle)
    {
        color = new ColorProperty(context, attrs, colorStyle);
        border = new BorderProperty(context, attrs, borderStyle);
    }
    
    public StyledProperty(ColorProperty color_)
    {
        color = (color_ == null) ? new ColorProperty() : color_;
        border = new BorderProperty();
    }
    
    public StyledProperty(ColorProperty color_, BorderProperty border_)
    {
        color = (color_ == null) ? new ColorProperty() : color_;
        border = (border_ == null) ? new BorderProperty() : border_;
    }
    
    /**
     * Deep copy: the color sets and border values are all new objects.
     */
    public StyledProperty getClone()
    {
        return new StyledProperty(color.getClone(), border.getClone());
    }
    
    public void setStyle(int color_, int border_)
    {
        color.setStyle(color_);
        border.setStyle(border_);
    }
    
    public void setStyle(Context context, int color_, int border_)
    {
        color.setStyle(color_);
        border.setStyle(context, border_);
    }
    
    /**
     * Entries are built in priority order because ColorStateList uses the first entry whose state
     * spec matches. len is counted first, with pressed adding 2 for its pressed and focused
     * entries. For example, normal A and pressed B with the others 0 give len 3: pressed→B,
     * focused→B, then the empty wildcard→A. Returns null when no text color is set.
     */
    public ColorStateList getTextColor()
    {
        int len = 0;
        if (color.text.normal != 0) len++;
        if (color.text.pressed != 0) len += 2;
        if (color.text.disabled != 0) len++;
        if (color.text.unfocused != 0) len++;
        if (color.text.selected != 0) len++;
        
        if (len == 0) return null;
        
        int[][] states = new int[len][];
        int[] colors = new int[len];
        
        int i = 0;
        if (color.text.disabled != 0)
        {
            // A negated attribute id matches views without that state. Disabled goes first so a
            // disabled view never shows pressed or normal text.
            states[i] = new int[] {-android.R.attr.state_enabled};
            colors[i] = color.text.disabled;
            i++;
        }
        
        if (color.text.pressed != 0)
        {
            states[i] = new int[] {android.R.attr.state_pressed};
            colors[i] = color.text.pressed;
            i++;
            
            states[i] = new int[] {android.R.attr.state_focused};
            colors[i] = color.text.pressed;
            i++;
        }
        
        if (color.text.selected != 0)
        {
            states[i] = new int[] {android.R.attr.state_selected};
            colors[i] = color.text.selected;
            i++;
        }
        
        if (color.text.unfocused != 0)
        {
            states[i] = new int[] {-android.R.attr.state_focused};
            colors[i] = color.text.unfocused;
            i++;
        }
        
        if (color.text.normal != 0)
        {
            // An empty spec matches every state, so it must stay last or it would hide every entry
            // after it.
            states[i] = new int[] {};
            colors[i] = color.text.normal;
            i++;
        }
        
        return new ColorStateList(states, colors);
    }
    
    /**
     * Only the border colors change, and selected is left as it was; getStaticDrawable draws them
     * only when border.width is above 0.
     */
    public void makeHighlightBorder()
    {
        color.border.normal = 0xffff0000;
        color.border.pressed = 0xffff0000;
        color.border.disabled = 0xffff0000;
        color.border.unfocused = 0xffff0000;
    }
    
    /**
     * Returns null when neither colors nor shape need drawing, unless a ripple color must be shown
     * as a static pressed state. Each defined state gets its own GradientDrawable with the same
     * shape, added in the same priority order as getTextColor. A stroke is added only when its
     * color is non-zero and the width is above 0.
     */
    private Drawable getStaticDrawable(boolean addSelectedPressed)
    {
        if (color.isDrawableUndefined() && border.isUndefined() && (!addSelectedPressed || color.ripple == 0)) return null;
        
        StateListDrawable d = new StateListDrawable();
        
        if (color.bg.pressed != 0 || 
            (color.border.pressed != 0 && border.width > 0) ||
            (addSelectedPressed && color.ripple != 0)) 
        {
            GradientDrawable s = new GradientDrawable();
            
            int c = 0;
            // addSelectedPressed true is the path without a RippleDrawable: pressed uses
            // bg.pressed, or the ripple color when that is 0. With false the RippleDrawable gives
            // the press feedback, and this layer uses bg.normal whenever it is non-zero.
            if (addSelectedPressed)
            {
                c = (color.bg.pressed != 0) ? color.bg.pressed : color.ripple;
            }
            else
            {
                c = (color.bg.normal != 0) ? color.bg.normal : color.bg.pressed;
            }
            s.setColor(c);
            
            border.applyShape(s);
            
            if (color.border.pressed != 0 && border.width > 0)
            {
                s.setStroke(border.width, color.border.pressed);
            }
            
            d.addState(new int[] { android.R.attr.state_pressed }, s);
            // Focused shares the pressed drawable, matching getTextColor, where focus also uses
            // the pressed color.
            d.addState(new int[] { android.R.attr.state_focused }, s);
        }
        
        if (color.bg.selected != 0 || 
            (color.border.selected != 0 && border.width > 0)) 
        {
            GradientDrawable s = new GradientDrawable();
            s.setColor(color.bg.selected);
            
            border.applyShape(s);
            
            if (color.border.selected != 0 && border.width > 0)
            {
                s.setStroke(border.width, color.border.selected);
            }
            
            // Selected comes after pressed and focused, so a selected view that is pressed shows
            // the pressed drawable.
            d.addState(new int[] { android.R.attr.state_selected }, s);
        }
        
        if (color.bg.disabled != 0 || 
            (color.border.disabled != 0 && border.width > 0)) 
        {
            GradientDrawable s = new GradientDrawable();
            s.setColor(color.bg.disabled);

            border.applyShape(s);
            
            if (color.border.disabled != 0 && border.width > 0)
            {
                s.setStroke(border.width, color.border.disabled);
            }
            
            // Disabled matches any view that is not enabled, but only after pressed, focused and
            // selected have been tried.
            d.addState(new int[] { -android.R.attr.state_enabled }, s);
        }
        
        if (color.bg.unfocused != 0 || 
            (color.border.unfocused != 0 && border.width > 0)) 
        {
            GradientDrawable s = new GradientDrawable();
            s.setColor(color.bg.unfocused);
            
            border.applyShape(s);
            
            if (color.border.unfocused != 0 && border.width > 0)
            {
                s.setStroke(border.width, color.border.unfocused);
            }
            
            // Matches any view not in the focused state, once the earlier entries have failed to
            // match.
            d.addState(new int[] { -android.R.attr.state_focused }, s);
        }
        
        if (color.bg.normal != 0 || 
            (color.border.normal != 0 && border.width > 0)) 
        {
            GradientDrawable s = new GradientDrawable();
            s.setColor(color.bg.normal);
                
            border.applyShape(s);
            
            if (color.border.normal != 0 && border.width > 0)
            {
                s.setStroke(border.width, color.border.normal);
            }
            
            // The empty spec is the fallback for every other state, so it must be added last.
            d.addState(new int[] { }, s);
        }
        
        return d;
    }
    
    /**
     * Uses the explicit ripple color when set. Otherwise it falls back to bg.pressed when that is
     * fully opaque or its RGB differs from bg.normal's. For example, pressed 0x40000000 with
     * normal 0xFF000000 has alpha 0x40 and the same RGB, so null is returned and no ripple is
     * made.
     */
    private ColorStateList getRippleColor()
    {
        if (color.ripple == 0)
        {
            if (color.bg.pressed == 0) return null;
            if ((color.bg.pressed & 0xFF000000) == 0xFF000000 || 
                    (color.bg.pressed & 0x00FFFFFF) != (color.bg.normal & 0x00FFFFFF)) 
            {
                // use background when changed
            }
            else
            {
                return null;
            }
        }
            
        int[][] states = new int[][] 
        {
            new int[] { android.R.attr.state_enabled } // enabled
        };
            
        int[] colors = new int[] 
        {
            (color.ripple != 0) ? color.ripple : color.bg.pressed
        };
            
        return new ColorStateList(states, colors);
    }
    
    /**
     * Sets the area the ripple is drawn in. It returns null for borderless, otherwise an oval, a
     * plain rectangle, or a rounded rectangle matching the corner radii.
     */
    private Drawable getRippleMask() 
    {
        // Null leaves the RippleDrawable without a mask layer.
        if (border.shapeStyle == StyledProperty.STYLE_SHAPE_BORDERLESS) return null;
        
        ShapeDrawable mask;
        if (border.shapeStyle == StyledProperty.STYLE_SHAPE_OVAL) 
        {
            OvalShape o = new OvalShape();
            mask = new ShapeDrawable(o);
        }
        else if (border.isCornerUndefined())
        {
            RectShape o = new RectShape();
            mask = new ShapeDrawable(o);
        }
        else
        {
            // Uses the same x/y pair layout as applyShape; a null inner rectangle and null inner
            // radii give a filled shape.
            float[] r = new float[8];
            r[0] = r[1] = (float)border.cornerRadiusTopLeft;
            r[2] = r[3] = (float)border.cornerRadiusTopRight;
            r[4] = r[5] = (float)border.cornerRadiusBottomRight;
            r[6] = r[7] = (float)border.cornerRadiusBottomLeft;
            RoundRectShape o = new RoundRectShape(r, null, null);
            mask = new ShapeDrawable(o);
        }
        return mask;
    }

    /**
     * Only reached from getDrawable when the SDK is Lollipop or newer, which the annotation
     * declares.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Drawable getDrawableForLollipop()
    {
        ColorStateList rippleColor = getRippleColor();
        if (rippleColor == null) 
        {
            return getStaticDrawable(true);
        }
        // The content layer is null when only a ripple color is defined.
        return new RippleDrawable(rippleColor, getStaticDrawable(false), getRippleMask());
    }
    
    /**
     * May return null when neither colors nor shape are defined, and callers must handle that.
     */
    public Drawable getDrawable() 
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
        {
            return getDrawableForLollipop();
        }
        else 
        {
            return getStaticDrawable(true);
        }
    }
    
    /**
     * Views implementing StyleAppliable receive this object and do their own styling. Other views
     * get a background only when getDrawable returns non-null, so an existing background is
     * otherwise kept.
     */
    public void applyStyle(View view)
    {
        if (view instanceof StyleAppliable)
        {
            ((StyleAppliable)view).setStyle(this);
        }
        else
        {
            Drawable bg = getDrawable();
            if (bg != null)
            {
                // setBackground exists only from Jelly Bean; older versions need
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
                {
                    view.setBackground(bg);
                }
                else
                {
                    view.setBackgroundDrawable(bg);
                }
            }
            
            // getTextColor cannot return null here because at least one text color is set.
            if (!color.text.isUndefined() && view instanceof TextView)
            {
                TextView text = (TextView)view;
                text.setTextColor(getTextColor());
            }
        }
        
        // Runs on both paths so the view redraws with its new style.
        view.invalidate();
    }
    
    /**
     * A shared instance created lazily on first call. Every caller gets the same object, so
     * changing its colors or border changes them for all users.
     */
    public static StyledProperty OVAL_SHAPE_STYLE = null;
    public static StyledProperty getOvalShapeProperty()
    {
        if (OVAL_SHAPE_STYLE == null)
        {
            OVAL_SHAPE_STYLE = new StyledProperty();
            // Sets shapeStyle directly rather than calling setOval; the radii are already 0 from
            // the default constructor.
            OVAL_SHAPE_STYLE.border.shapeStyle = STYLE_SHAPE_OVAL;
        }
        return OVAL_SHAPE_STYLE;
    }
    
    /**
     * Returns a new object on each call: a rectangle with all four corners set to radius. Its
     * colors stay 0, so its drawable has no state entries until colors are assigned.
     */
    public static StyledProperty getRectShapeProperty(int radius)
    {
        StyledProperty prop = new StyledProperty();
        prop.border.setCornerRadius(radius);
        return prop;
    }
    
    /**
     * Lets a view take over applying a StyledProperty itself instead of having its background and
     * text color set by applyStyle.
     */
    public interface StyleAppliable
    {
        void setStyle(StyledProperty prop);
    }
}
