/*
 * Draws a round avatar with a name's first character on a colored disk. setText picks both the
 * character and the color from the name, and onDraw fills the largest circle that fits the view
 * and centers the text in it.
 */
package cn.velvanex.meeting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 文字头像：彩色圆底上居中画名字的首字，颜色由名字决定。
 */
public class CharAvatarView extends View {

    private static final int[] COLORS = {0xFF1ABC9C, 0xFF3498DB, 0xFF9B59B6, 0xFFE67E22, 0xFFE74C3C, 0xFF34495E};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int color = COLORS[0];

    public CharAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null is treated like an empty name, so the avatar draws an empty disk.
     */
    public void setText(String name) {
        if (name == null) {
            name = "";
        }
        // Only the first UTF-16 unit is taken, so a name starting with a surrogate pair shows half
        // of it.
        text = name.isEmpty() ? "" : name.substring(0, 1).toUpperCase();
        // Clearing the sign bit keeps the index non-negative, even for a negative hashCode. The
        // same name therefore always gets the same of the six colors.
        color = COLORS[(name.hashCode() & 0x7fffffff) % COLORS.length];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        // The text height follows the radius, so the letter scales with the view size.
        paint.setTextSize(r);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative and descent positive, so shifting the baseline by half their sum puts
        // the glyph's middle on the circle's center.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, paint);
    }
}
