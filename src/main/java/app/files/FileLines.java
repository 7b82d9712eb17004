/*
 * Exposes FileBase's static readLines as a public static method on FileLines, passing every
 * argument through unchanged.
 */
package app.files;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

public abstract class FileLines extends FileBase {
    public static List readLines(Path file, String type, int length, Object tail) throws IOException {
        return FileBase.readLines(file, type, length, tail);
    }
}
