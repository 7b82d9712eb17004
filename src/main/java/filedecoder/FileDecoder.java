/*
 * A Glide decoder that passes a File through unchanged: handles delegates to canHandle, which
 * accepts every source, and decode delegates to createResource, which wraps the same File in a
 * FileResource.
 */
package filedecoder;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;

public class FileDecoder implements ResourceDecoder<File, File> {

    @Override
    public boolean handles(File source, Options options) {
        return canHandle(source, options);
    }

    @Override
    public Resource<File> decode(File source, int width, int height, Options options) {
        return createResource(source, width, height, options);
    }

    public Resource<File> createResource(File source, int width, int height, Options options) {
        // Width, height and options are ignored.
        return new FileResource(source);
    }

    public boolean canHandle(File source, Options options) {
        return true;
    }
}
