// Host side: plain stand-in for the native GIF decoder of android-gif-drawable (its library
// libpl_droidsonroids_gif can't run on the JVM), at the place where the program opens a GIF:
// GifDrawable's GifInfoHandle, whose class loads the library and whose openFile opens the source.
// robolectric.properties instruments GifInfoHandle and registers this shadow: no library is loaded,
// and openFile refuses every file with the library's own error (NOT_GIF_FILE where the data is not
// a GIF, OPEN_FAILED for a GIF, which is not decoded here), so the program's image loader draws the
// picture as a still bitmap, as it does for any picture that the decoder refuses.
package im.xinda.youdu.host;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    /** The class's static block loads the native library: there is none to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Opens the file at path: refused, with the error that tells a GIF (OPEN_FAILED, 101) from other data (NOT_GIF_FILE, 103). */
    @Implementation
    protected static long openFile(String path) throws IOException {
        byte[] head = new byte[6];
        int read;
        try (FileInputStream in = new FileInputStream(path)) {
            read = in.readNBytes(head, 0, head.length);
        } catch (IOException e) {
            throw error(101);
        }
        String signature = new String(head, 0, read, StandardCharsets.US_ASCII);
        throw error(signature.equals("GIF87a") || signature.equals("GIF89a") ? 101 : 103);
    }

    private static IOException error(int code) {
        try {
            Class<?> type = Class.forName("pl.droidsonroids.gif.GifIOException");
            return ReflectionHelpers.callStaticMethod(type, "fromCode", ClassParameter.from(int.class, code));
        } catch (ClassNotFoundException e) {
            return new IOException(e);
        }
    }
}
