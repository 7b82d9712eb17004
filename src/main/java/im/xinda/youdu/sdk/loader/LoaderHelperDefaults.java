/*
 * Static fallbacks for LoaderHelper methods, each ignoring its arguments. They report no download,
 * not selected, a null path and every key loadable.
 */
package im.xinda.youdu.sdk.loader;

import android.util.Pair;

public abstract class LoaderHelperDefaults {
    public static boolean download(LoaderHelper helper, String key, int sizeType) {
        return false;
    }

    public static boolean isSelected(LoaderHelper helper, String uri) {
        return false;
    }

    public static Pair getPath(LoaderHelper helper, String uri, int flag) {
        return null;
    }

    public static boolean canLoad(LoaderHelper helper, String uri) {
        return true;
    }
}
