package app.options;

import java.io.IOException;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for decoding resources.
 *
 * @param <T> The type of the data returned by
 *            the stream or file that will be used to decode the resource.
 * @param <Z> The type of the resource that will be decoded.
 */
public interface ResourceDecoder<T, Z> {

    /**
     * Returns true if this decoder can decode the given source.
     *
     * @param source  The data from which the resource will be decoded.
     * @param options The options specified for the load (see {@link Option}).
     */
    boolean handles(T source, Options options) throws IOException;

    /**
     * Returns a decoded resource.
     *
     * @param source        The data to decode
     * @param width         The requested width
     * @param height        The requested height
     * @param options       The set of options to apply when decoding and encoding this resource.
     * @see Option#getValue()
     */
    Resource<Z> decode(T source, int width, int height, Options options) throws IOException;
}
