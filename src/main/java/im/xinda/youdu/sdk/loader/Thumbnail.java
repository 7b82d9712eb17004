package im.xinda.youdu.sdk.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Target the loaders write into; locally drawn avatars get their uri set before their drawable.
 */
public interface Thumbnail {

    String getUri();

    void setBitmap(Bitmap bitmap, boolean issame);

    void setBorderColor(int color);

    void setBorderWidth(int width);

    void setDrawable(Drawable drawable);

    void setUri(String uri);

    void setSelect(boolean select);

    boolean isLarge();

    void onDownloading();

    void setCommon(boolean is);
}
