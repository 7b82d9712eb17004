package app.options;

import java.io.File;

/**
 * An interface for writing data from a resource to some persistent data store
 * (i.e. a local File cache).
 *
 * @param <T> The type of the data contained by the resource.
 */
public interface FileEncoder<T> {
    /**
     * Writes the given data to the given file.
     *
     * @param data    The data from the resource.
     * @param file    The file the data is written to.
     * @param options The set of options to apply when encoding.
     */
    boolean encode(T data, File file, Options options);
}
