// Host side: Robolectric shadow of the native core's file helpers on CipherHttp (libjgapi_android is
// served by no registry and is not rebuilt). A plain stand-in: FileId is the id that the core's
// stand-in server keeps a content under (FilesArea.fileId), and the core's file cipher passes the
// bytes through (EncryptFile and DecryptFile copy the file), so that what the app keeps "encrypted"
// reads back as it was written. Registered in src/test/resources/robolectric.properties.
package im.xinda.youdu.jgapi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CipherHttp.class, isInAndroidSdk = false)
public class ShadowCipherHttp {

    @Implementation
    protected static String FileId(String path) {
        try {
            return FilesArea.fileId(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            return "";
        }
    }

    @Implementation
    protected static String FileIdFromBinary(byte[] buffer) {
        return FilesArea.fileId(buffer);
    }

    /** The callers pass (source, key, destination). */
    @Implementation
    protected static boolean EncryptFile(String path, String key, String savePath) {
        return copy(path, savePath);
    }

    /** The callers pass (source, key, destination). */
    @Implementation
    protected static boolean DecryptFile(String path, String key, String savePath) {
        return copy(path, savePath);
    }

    private static boolean copy(String from, String to) {
        try {
            Files.createDirectories(Paths.get(to).toAbsolutePath().getParent());
            Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
