package app.options;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for transforming loaded resources before they are returned to the caller.
 *
 * @param <T> The type of {@link Resource} that will be transformed.
 */
public interface Transformation<T> extends Key {
    /**
     * Returns a {@link Resource} containing the transformed resource.
     *
     * @param resource  The resource to transform.
     * @param outWidth  The ideal width of the transformed resource.
     * @param outHeight The ideal height of the transformed resource.
     */
    Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight);
}
