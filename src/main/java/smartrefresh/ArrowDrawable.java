/*
 * Draws a filled downward arrow scaled to the bounds, with its tip at bottom center, wings at
 * mid-height and a shaft up to the top, painted with the shared Paint.
 */
package smartrefresh;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

public class ArrowDrawable extends PaintDrawable {
    private int cachedWidth = 0;
    private int cachedHeight = 0;
    private Path path = new Path();

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        float w = width;

        // Rebuild the arrow path only when the bounds change
        if (this.cachedWidth != width || this.cachedHeight != height) {
            // The stroke width is 30/225 of the width, using integer division; a 225-pixel width
            // gives 30.
            int lineWidth = width * 30 / 225;
            this.path.reset();
            float stroke = lineWidth;
            // 0.70710677 is about 1/√2, so diagonal is the leg of a 45-degree triangle whose
            // hypotenuse is the stroke, and hypotenuse is the reverse.
            float diagonal = 0.70710677f * stroke;
            float hypotenuse = stroke / 0.70710677f;
            float centerX = w / 2.0f;
            float centerY = height / 2.0f;
            this.path.moveTo(centerX, height);
            this.path.lineTo(0.0f, centerY);
            float wingY = centerY - diagonal;
            this.path.lineTo(diagonal, wingY);
            float halfStroke = stroke / 2.0f;
            float leftX = centerX - halfStroke;
            // For 225 x 225 bounds, the shaft ends near y = 225 - 42.4 - 15 = 167.6.
            float shaftBottom = (height - hypotenuse) - halfStroke;
            this.path.lineTo(leftX, shaftBottom);
            this.path.lineTo(leftX, 0.0f);
            float rightX = centerX + halfStroke;
            this.path.lineTo(rightX, 0.0f);
            this.path.lineTo(rightX, shaftBottom);
            this.path.lineTo(w - diagonal, wingY);
            this.path.lineTo(w, centerY);
            this.path.close();

            this.cachedWidth = width;
            this.cachedHeight = height;
        }

        canvas.drawPath(path, mPaint);
    }
}
