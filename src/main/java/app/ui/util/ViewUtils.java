/*
 * Static helpers for Android views: inserting text with spans into a SpannableStringBuilder,
 * resolving theme attributes, reading and writing margins and padding, finding a view's position
 * relative to an ancestor, and filtering rapid clicks. The span helpers return the builder they
 * edit, so several calls can be chained on one builder. The position helpers climb the parent
 * chain recursively and subtract ScrollView scroll offsets along the way. SizeWatcher is a
 * self-posting Runnable that restarts an animation whenever its view changes size; ActionViewReset
 * stops it through its cancelled flag.
 */
package app.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.util.StringUtils;

public class ViewUtils {

    public static SpannableStringBuilder replacePlaceholderWithSpans(String value, CharSequence replacement, Object... spans) {
        return replacePlaceholder(new SpannableStringBuilder(value), "%s", replacement, spans);
    }
    
    public static SpannableStringBuilder replacePlaceholder(SpannableStringBuilder builder, String placeholder, CharSequence replacement, Object... spans) {
        int index = TextUtils.indexOf(builder, placeholder);
        if (index >= 0) {
            builder.replace(index, index + placeholder.length(), replacement);
            for (int i = 0; i < spans.length; ++i) {
                // For example, "Hi %s!" with "Ann" gives index 3: characters 3 to 5 become Ann and
                // each span covers 3 to 6. Setting the same span object again moves it, so sharing
                // a span across calls leaves it only on the last range.
                builder.setSpan(spans[i], index, index + replacement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
    
    public static SpannableStringBuilder replaceNumberedPlaceholder(String value, int index, CharSequence replacement, Object... spans) {
        return replaceNumberedPlaceholder(new SpannableStringBuilder(value), index, replacement, spans);
    }

    public static SpannableStringBuilder replaceNumberedPlaceholder(SpannableStringBuilder builder, int index, CharSequence replacement, Object... spans) {
        String placeholder = StringUtils.concat("%", index, "$s");
        
        int placeholderStart = TextUtils.indexOf(builder, placeholder);
        if (placeholderStart >= 0) {
            builder.replace(placeholderStart, placeholderStart + placeholder.length(), replacement);
            for (int i = 0; i < spans.length; ++i) {
                builder.setSpan(spans[i], placeholderStart, placeholderStart + replacement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        
        return builder;
    }

    public static SpannableStringBuilder appendWithSpans(SpannableStringBuilder builder, CharSequence replacement, Object... spans) {
        // The offset is read before appending, so the spans cover exactly the appended text.
        int offset = builder.length();
        builder.append(replacement);
        for (int i = 0; i < spans.length; ++i) {
            builder.setSpan(spans[i], offset, offset + replacement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
    
    public static int resolveThemeAttributeId(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // Returns 0 when the theme lacks the attribute, and also when it resolves to a plain value
        // with no resource id.
        if (theme.resolveAttribute(attrId, typedValue, true)) {
            return typedValue.resourceId;
        } else {
            return 0;
        }
    }

    /**
     * The view's layout params must be MarginLayoutParams; the other three margins are copied
     * over, so only the left one changes.
     */
    public static void setLeftMargin(View view, int leftMargin) {
        if (view == null) return;
        MarginLayoutParams p = (MarginLayoutParams) view.getLayoutParams();
        ViewUtils.setMargins(view, leftMargin, p.topMargin, p.rightMargin, p.bottomMargin);
    }

    public static void setTopMargin(View view, int topMargin) {
        if (view == null) return;
        MarginLayoutParams p = (MarginLayoutParams) view.getLayoutParams();
        ViewUtils.setMargins(view, p.leftMargin, topMargin, p.rightMargin, p.bottomMargin);
    }
    
    /**
     * Unlike the setters, this needs a non-null view, and it returns 0 only when the layout params
     * are missing.
     */
    public static int getLeftMargin(View view) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
        if (layoutParams == null) return 0;
        return layoutParams.leftMargin;
    }

    public static int getTopMargin(View view) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
        if (layoutParams == null) return 0;
        return layoutParams.topMargin;
    }
    
    /**
     * Sums getTop up the parent chain until baseView is the direct parent, subtracting the scroll
     * of each ScrollView met, baseView included. -99999 means no result: a view without a parent,
     * or a GONE view, baseView or ancestor, since each ancestor is checked as view in the
     * recursive call. For example, with a ScrollView base scrolled by 50, a child at top 0 and the
     * target at top 120 inside that child, the inner call gives 0 - 50 = -50 and the result is 120
     * - 50 = 70.
     */
    public static int getTopRelativeTo(View baseView, View view) {
        if (view.getParent() == null 
                || view.getVisibility() == View.GONE
                || baseView.getVisibility() == View.GONE) return -99999;
        
        if (view.getParent() == baseView) {
            if (baseView instanceof ScrollView) {
                return view.getTop() - baseView.getScrollY();
            }
            return view.getTop();
        }
        
        View parent = (View) view.getParent();
        
        int top = getTopRelativeTo(baseView, parent);
        if (top == -99999) return -99999;
        if (parent instanceof ScrollView) {
            top -= parent.getScrollY();
        }
        
        return view.getTop() + top;
    }
    
    /**
     * Same walk as getTopRelativeTo but on both axes, with null as the no-result value. Only
     * vertical ScrollView scroll is subtracted, so x is the plain sum of left offsets.
     */
    public static Point getLocationRelativeTo(View baseView, View view) {
        if (view.getParent() == null 
                || view.getVisibility() == View.GONE
                || baseView.getVisibility() == View.GONE) return null;
        
        if (view.getParent() == baseView) {
            Point pos = new Point(view.getLeft(), view.getTop());
            if (baseView instanceof ScrollView) {
                pos.y -= baseView.getScrollY();
            }
            return pos;
        }
        
        View parent = (View) view.getParent();
        
        Point pos = getLocationRelativeTo(baseView, parent);
        if (pos == null) return null;
        
        pos.x += view.getLeft();
        pos.y += view.getTop();
        
        if (parent instanceof ScrollView) {
            pos.y -= parent.getScrollY();
        }
        
        return pos;
    }
    
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Since not all Views reside within a LayoutParams, 
        // we want to verify the layout params
        MarginLayoutParams p = (MarginLayoutParams) view.getLayoutParams();
        if (p instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            // -1 means no gravity was set; TOP|LEFT is written explicitly so the margins are
            // measured from the top-left corner.
            if (params.gravity == -1) {
                params.gravity = Gravity.TOP | Gravity.LEFT;
            }
            params.leftMargin = left;
            params.topMargin = top;
            params.rightMargin = right;
            params.bottomMargin = bottom;
            // We need to layout the view again
            view.setLayoutParams(params);
        } else if (p instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.leftMargin = left;
            params.topMargin = top;
            params.rightMargin = right;
            params.bottomMargin = bottom;
            view.setLayoutParams(params);
        } else if (p instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.leftMargin = left;
            params.topMargin = top;
            params.rightMargin = right;
            params.bottomMargin = bottom;
            view.setLayoutParams(params);
        } else {
            // Any other MarginLayoutParams takes the margins directly; params of another type fail
            // at the cast above.
            p.leftMargin = left;
            p.topMargin = top;
            p.rightMargin = right;
            p.bottomMargin = bottom;
            view.setLayoutParams(p);
        }
    }
    
    /**
     * Gives the view LinearLayout params that fill its parent's width and/or height, and wrap
     * their content otherwise.
     */
    public static void setFill(View view, boolean fillWidth, boolean fillHeight) {
        // The new params replace the old ones, so any margins, gravity or weight set earlier are
        // lost.
        view.setLayoutParams(new LinearLayout.LayoutParams(
                fillWidth ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT,
                fillHeight ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** A list's fill in its parent: setFill's. */
    public static void configureList(View list, boolean fillWidth, boolean fillHeight) {
        setFill(list, fillWidth, fillHeight);
    }

    /** Sets the padding in dp, rounded to whole pixels. */
    public static void setPaddingDp(View view, float left, float top, float right, float bottom) {
        // For example, at density 1.5, 3dp gives 4.5 + 0.5 = 5 px; adding 0.5 before the int cast
        // rounds positive values to the nearest pixel.
        float density = view.getResources().getDisplayMetrics().density;
        view.setPadding((int) (left * density + 0.5f), (int) (top * density + 0.5f),
                (int) (right * density + 0.5f), (int) (bottom * density + 0.5f));
    }

    /** The tighter padding of a small screen's content: 4dp at the sides, 8dp above and below. */
    public static void setCompactPadding(View view) {
        setPaddingDp(view, 4, 8, 4, 8);
    }

    /** Gives the view the default style (StyledProperty's): a view that styles itself takes it, others keep their background. */
    public static void applyStyle(View view) {
        new com.zallavia.app.widgets.styled.StyledProperty().applyStyle(view);
    }

    public static void removeOverscroll(View view) {
        if (view != null) {
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    public static long lastClickTime;
    
    /**
     * One timestamp is shared by every caller. A rejected click does not update it, so the 500 ms
     * window runs from the last accepted click. For example, with no click before, clicks at 0,
     * 300 and 600 ms are accepted, rejected and accepted.
     */
    public static boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
    
    /**
     * Polls its view's size every 100 ms on the handler and restarts the animation when width or
     * height differs from the last values seen, starting from the size at construction. It must be
     * posted once to begin. Polling ends for good when cancelled is set, when the view is not
     * shown, since run then returns before reposting, or when an exception is caught.
     */
    public static class SizeWatcher implements Runnable {
        public Handler handler;
        public int lastWidth, lastHeight;
        public View view;
        public Animation animation;
        public boolean cancelled = false;
        
        public SizeWatcher(Handler handler, View view, Animation animation) {
            this.handler = handler;
            this.animation = animation;
            this.view = view;
            lastWidth = view.getWidth();
            lastHeight = view.getHeight();
        }

        @Override
        public void run() {
            try {
                if (cancelled) return;
                if (! view.isShown()) return;
                if (lastWidth != view.getWidth() || lastHeight != view.getHeight()) {
                    lastWidth = view.getWidth();
                    lastHeight = view.getHeight();
                    view.clearAnimation();
                    view.startAnimation(animation);
                }
                handler.postDelayed(this, 100);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }        
    }

}
