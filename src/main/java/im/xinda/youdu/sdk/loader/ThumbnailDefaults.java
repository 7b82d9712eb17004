/*
 * Static counterparts of Thumbnail's optional members, each ignoring its arguments. isLarge always
 * reports false, and the setters and onDownloading do nothing.
 */
package im.xinda.youdu.sdk.loader;

public abstract class ThumbnailDefaults {


    public static boolean isLarge(Thumbnail t) {
        return false;
    }


    public static void setSelect(Thumbnail t, boolean select) {
    }

    public static void setBorderColor(Thumbnail t, int color) {

    }

    public static void setBorderWidth(Thumbnail t, int width) {

    }

    public static void onDownloading(Thumbnail t) {
    }

    public static void setCommon(Thumbnail t, boolean common) {
    }
}
