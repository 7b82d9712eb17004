/*
 * Callbacks a loader uses to ask whether a key can load, to download it, to resolve its path and
 * selection, and to pick a default drawable.
 */
package im.xinda.youdu.sdk.loader;

import android.graphics.drawable.Drawable;
import android.util.Pair;

public interface LoaderHelper {

    boolean canLoad(String key);

    boolean download(String key, int sizeType);

    Pair<String, Boolean> getPath(String key, int sizeType);

    boolean isSelected(String key);

    Drawable defaultDrawable(int type);

}
