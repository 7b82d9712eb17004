package helper;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent sizes to pixels for the widgets that size themselves in code.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
