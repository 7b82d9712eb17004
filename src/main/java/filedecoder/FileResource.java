package filedecoder;

import b0.f_2;

import java.io.File;

public class FileResource extends f_2 {

    /**
     * The file is passed unchanged to the superclass constructor.
     */
    public FileResource(File file) {
        super(file);
    }
}
