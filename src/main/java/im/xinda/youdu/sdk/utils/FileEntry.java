/*
 * Holds a file's time in milliseconds, its name, its path and an encrypted flag, as public fields
 * set by the constructor.
 */
package im.xinda.youdu.sdk.utils;

/**
 * Description: 文件实体 */
public class FileEntry {
    public long timeMillis;
    public String fileName;
    public String filePath;
    public boolean encrypted;

    public FileEntry(long timeMillis, String fileName, String filePath, boolean encrypted) {
        this.timeMillis = timeMillis;
        this.fileName = fileName;
        this.filePath = filePath;
        this.encrypted = encrypted;
    }
}
