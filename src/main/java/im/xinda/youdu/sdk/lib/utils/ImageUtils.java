/*
 * Decodes an image file into a Bitmap. It returns null when the file does not exist, and also when
 * BitmapFactory cannot decode the data.
 */
package im.xinda.youdu.sdk.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtils {
    public static Bitmap getImageBitmap(String path) {
        Bitmap bitmap;

        File file = new File(path);
        if (file.exists()) {

            bitmap = BitmapFactory.decodeFile(path);
            return bitmap;
        }

        return null;
    }
}
