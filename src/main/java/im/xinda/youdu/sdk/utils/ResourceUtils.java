package im.xinda.youdu.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import im.xinda.youdu.sdk.impl.YDApiClient;

/**
 * The app's resources read through the application context, for code that holds no context of
 * its own.
 */
public class ResourceUtils {
    private static Context context() {
        return YDApiClient.INSTANCE.getContext();
    }

    public static String getString(int id) {
        return context().getString(id);
    }

    public static String getFormattedString(int id, Object... args) {
        return context().getString(id, args);
    }

    public static String[] getStringArray2(int id) {
        return context().getResources().getStringArray(id);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(context(), id);
    }

    public static Bitmap getBitmap2(int id) {
        return BitmapFactory.decodeResource(context().getResources(), id);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(context(), id);
    }

    public static float getDimension(int id) {
        return context().getResources().getDimension(id);
    }

    public static float getDimension2(int id) {
        return context().getResources().getDimension(id);
    }

    public static int dp2px(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context().getResources().getDisplayMetrics()));
    }

    public static int sp2px(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context().getResources().getDisplayMetrics()));
    }
}
