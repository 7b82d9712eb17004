/*
 * Adds image details to File: pixel width and height, a directory, a type code and a selection
 * flag. Constructors that take no size leave width and height at 0, and Image(String) keeps only
 * the path with id 0.
 */
package im.xinda.youdu.sdk.utils;

public class Image extends File {
    public boolean isSelected = false;
    public String dir;
    public int width;
    public int height;
    public int type;

    public Image(long id, String path, int width, int height) {
        this(id, path, 0, 0, width, height);
    }

    public Image(long id, String path, long len, long time, String dir) {
        super(id, path, len, time);
        this.dir = dir;
    }

    public Image(long id, String path, long len, long time, int width, int height) {
        super(id, path, len, time);
        this.width = width;
        this.height = height;
    }

    public Image(String path) {
        this(0, path, 0, 0);
    }

    @Override
    public String toString() {
        return super.toString() + " image:[width:" + width + ", height:" + height + ", dir:" + dir + "]";
    }
}
