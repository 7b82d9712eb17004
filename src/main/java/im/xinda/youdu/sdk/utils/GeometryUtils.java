package im.xinda.youdu.sdk.utils;

import android.graphics.PointF;

public class GeometryUtils {
    /**
     * The distance from the point to (x, y).
     */
    public static float distance(PointF p, float x, float y) {
        return (float) Math.hypot(p.x - x, p.y - y);
    }
}
