package im.xinda.youdu.sdk.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Target the loaders write into; locally drawn avatars get their uri set before their drawable.
 * The optional members do nothing by default and isLarge reports false.
 */
public interface Thumbnail {

    String getUri();

    void setBitmap(Bitmap bitmap, boolean animation);

    default void setBorderColor(int color) {
    }

    default void setBorderWidth(int width) {
    }

    void setDrawable(Drawable drawable);

    void setUri(String uri);

    default void setSelect(boolean select) {
    }

    default boolean isLarge() {
        return false;
    }

    default void onDownloading() {
    }

    default void setCommon(boolean is) {
    }
}
