// Stand-in for BadgeView's QBadgeView (q.rorbin.badgeview, not served): a count drawn in a coloured circle over a target view.
// The library declares mColorBackground and mBadgeBackgroundPaint protected; the app sets them from outside, so here they are public.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View {
    /** The badge colour. */
    public int mColorBackground = Color.RED;
    /** Paints the badge colour over the badge's shape. */
    public final Paint mBadgeBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private boolean shadow = true;
    private int gravity = Gravity.TOP | Gravity.END;
    private float offsetX;
    private float offsetY;

    public QBadgeView(Context context) {
        super(context);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().density);
    }

    /** Shows count; 0 hides the badge. */
    public void setBadgeNumber(int count) {
        this.count = count;
        invalidate();
    }

    /** Draws a shadow under the badge or not. */
    public void setShowShadow(boolean shadow) {
        this.shadow = shadow;
        invalidate();
    }

    /** Where the badge sits in the target, as Gravity flags. */
    public void setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    /** The badge's distance from the edges its gravity names, in dp or pixels. */
    public void setGravityOffset(float x, float y, boolean dp) {
        float scale = dp ? getResources().getDisplayMetrics().density : 1f;
        offsetX = x * scale;
        offsetY = y * scale;
        invalidate();
    }

    /** Draws the badge over target. */
    public void bindTarget(View target) {
        if (target instanceof ViewGroup) {
            ((ViewGroup) target).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (target.getParent() instanceof ViewGroup) {
            ((ViewGroup) target.getParent()).getOverlay().add(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count == 0) {
            return;
        }
        String text = count > 99 ? "99+" : String.valueOf(count);
        float height = textPaint.getTextSize() * 1.6f;
        float width = Math.max(height, textPaint.measureText(text) + height / 2);
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        float left = horizontal == Gravity.LEFT ? offsetX
                : horizontal == Gravity.RIGHT ? getWidth() - offsetX - width
                : (getWidth() - width) / 2 + offsetX;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        float top = vertical == Gravity.TOP ? offsetY
                : vertical == Gravity.BOTTOM ? getHeight() - offsetY - height
                : (getHeight() - height) / 2 + offsetY;
        RectF shape = new RectF(left, top, left + width, top + height);
        shapePaint.setColor(mColorBackground);
        shapePaint.setShadowLayer(shadow ? height / 8 : 0, 0, shadow ? height / 16 : 0, 0x55000000);
        canvas.drawRoundRect(shape, height / 2, height / 2, shapePaint);
        int layer = canvas.saveLayer(shape, null);
        canvas.drawRoundRect(shape, height / 2, height / 2, shapePaint);
        mBadgeBackgroundPaint.setColor(mColorBackground);
        canvas.drawRoundRect(shape, height / 2, height / 2, mBadgeBackgroundPaint);
        canvas.restoreToCount(layer);
        canvas.drawText(text, shape.centerX(), shape.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
