/*
 * Draws a clickable text span in one color normally and in another, over a background color, while
 * it is pressed, and supplies a movement method that drives that pressed state from touches. On a
 * down event the nested movement method finds the span under the finger, marks it pressed and
 * selects its text. Moving off the span clears both. On release it hands the event to
 * LinkMovementMethod, which calls onClick, and onClick forwards to the listener.
 */
package app.ui.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ClickableColorSpan extends ClickableSpan {
    static public class SpanLinkMovementMethod extends LinkMovementMethod {
        public ClickableColorSpan activeSpan;

        /**
         * Turns view coordinates into a text offset by removing padding and adding scroll. For
         * example, a touch at x 120 with left padding 20 and no scroll becomes x 100, and y 50
         * with top padding 10 and scrollY 30 becomes y 70. Returns the first span of this type at
         * that offset, or null when there is none.
         */
        public final ClickableColorSpan findSpanAt(TextView widget, Spannable buffer, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableColorSpan[] link = buffer.getSpans(off, off, ClickableColorSpan.class);
            ClickableColorSpan span = link.length > 0 ? link[0] : null;
            return span;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            ClickableColorSpan span;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                span = findSpanAt(widget, buffer, event);

                if ((activeSpan = span) != null) {
                    span.pressed = true;
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(activeSpan),
                            buffer.getSpanEnd(activeSpan));
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                span = findSpanAt(widget, buffer, event);

                // A move only cancels a press, when the finger leaves the span it started on. It
                // never starts a new press.
                if (activeSpan != null && span != activeSpan) {
                    activeSpan.pressed = false;
                    activeSpan = null;
                    Selection.removeSelection(buffer);
                }
            } else {
                // The click goes through super only while the span is still active, so a press
                // cancelled by a move never fires onClick.
                if (activeSpan != null) {
                    activeSpan.pressed = false;
                    super.onTouchEvent(widget, buffer, event);
                }
                activeSpan = null;
                Selection.removeSelection(buffer);
            }
            // Returns true for every event, so the widget consumes all touches.
            return true;
        }

    }

    /**
     * Set by SpanLinkMovementMethod and read in updateDrawState to pick the colors.
     */
    public boolean pressed;
    public int pressedBgColor = 0;
    public int normalColor = 0;
    public int pressedColor = 0;
    public View.OnClickListener clickListener;

    public ClickableColorSpan(int normalColor, int pressedColor, int pressedBgColor, View.OnClickListener clickListener) {
        super();
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.pressedBgColor = pressedBgColor;
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        // A bgColor of 0 paints no background, so only a pressed span shows a highlight. The
        // underline is always turned off.
        if (pressed) {
            ds.setColor(pressedColor);
            ds.bgColor = pressedBgColor;
        } else {
            ds.setColor(normalColor);
            ds.bgColor = 0;
        }
        ds.setUnderlineText(false);
    }
}
