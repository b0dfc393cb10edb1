/*
 * Stand-in for MaterialDrawableBuilder of steamcrafted's MaterialIconLib (net.steamcrafted.materialiconlib,
 * not served by any registry): the icon names, and a plain drawn placeholder per icon (its short
 * label in a ring, struck through for the "off" icon) in one colour, so that each icon and its
 * tint can be told apart.
 */
package net.steamcrafted.materialiconlib;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialDrawableBuilder {

    /**
     * Only these ten icon names exist here, so valueOf with any other name throws
     * IllegalArgumentException, whereas the library's IconValue lists the whole Material Design
     * Icons set.
     */
    public enum IconValue {
        REPEAT("R"), REPEAT_OFF("R"), REPEAT_ONCE("R1"), SHUFFLE("S"), SKIP_PREVIOUS("|<"), SKIP_NEXT(">|"),
        PLAYLIST_PLAY("Q"), INFORMATION_OUTLINE("i"), DELETE("X"), HEART("<3");

        final String label;

        IconValue(String label) {
            this.label = label;
        }
    }

    static class IconDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final IconValue icon;

        IconDrawable(IconValue icon, int color) {
            this.icon = icon;
            paint.setColor(color);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        void setColor(int color) {
            paint.setColor(color);
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float r = Math.min(b.width(), b.height()) / 2f, cx = b.exactCenterX(), cy = b.exactCenterY();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 8);
            canvas.drawCircle(cx, cy, r * 0.9f, paint);
            if (icon == IconValue.REPEAT_OFF) {
                canvas.drawLine(cx - r * 0.6f, cy + r * 0.6f, cx + r * 0.6f, cy - r * 0.6f, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(r * (icon.label.length() > 1 ? 0.8f : 1.1f));
            canvas.drawText(icon.label, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return 96;
        }

        @Override
        public int getIntrinsicHeight() {
            return 96;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            paint.setColorFilter(filter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
