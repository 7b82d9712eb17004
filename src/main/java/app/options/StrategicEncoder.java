package app.options;

import com.bumptech.glide.load.EncodeStrategy;

/**
 * An enhanced version of an encoder that specifies a strategy for the encoded data being stored
 * instead of just allowing transactional writes.
 *
 * @param <T> The type of the data returned by
 *            the stream or file that will be used to decode the resource.
 */
public interface StrategicEncoder<T> extends FileEncoder<T> {

    /**
     * Returns the encode strategy for the Encoder.
     *
     * @param options The set of options to apply when decoding and encoding the data.
     */
    EncodeStrategy getEncodeStrategy(Options options);
}
