/*
 * Builds GradientDrawable shapes: a filled rectangle with rounded corners, with or without a
 * stroke. Each call creates a new drawable. The static createStrokeDrawableDefault forwards to the
 * stroke builder and substitutes 0 for the fill colour when bit 0 of defaultsMask is set.
 */
package im.xinda.youdu.sdk.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class ShapeDrawableFactory {
    public final static ShapeDrawableFactory instance = new ShapeDrawableFactory();

    private ShapeDrawableFactory() {
    }

    // bit 0 of defaultsMask set: color falls back to 0
    public static Drawable createStrokeDrawableDefault(ShapeDrawableFactory shapeDrawableFactory, int color, float radius, int lineColor, int lineWidth, int defaultsMask, Object marker) {
        int i = 0;
        // Example: defaultsMask 1 → fill 0, which is fully transparent as ARGB; defaultsMask 2 →
        // bit 0 is clear, so the given colour is used.
        if ((defaultsMask & 1) == 0) {
            i = color;
        }
        return shapeDrawableFactory.createStrokeDrawable(i, radius, lineColor, lineWidth);
    }

    public final Drawable createStrokeDrawable(int color, float radius, int lineColor, int lineWidth) {
        GradientDrawable gd = new GradientDrawable();

        gd.setColor(color);
        gd.setCornerRadius(radius);
        // The stroke is drawn with a width of lineWidth pixels in lineColor around the same
        // rounded outline as the fill.
        gd.setStroke(lineWidth, lineColor);

        return gd;
    }

    public final Drawable createRoundDrawable(int color, float radius) {
        GradientDrawable gd = new GradientDrawable();

        gd.setColor(color);
        gd.setCornerRadius(radius);

        return gd;
    }
}
