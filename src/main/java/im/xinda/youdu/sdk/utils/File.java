/*
 * Describes one file for listings: path, size, modification time and id, plus optional message,
 * sender, session and collected fields, and fields used to build section headers. The name and
 * suffix are derived from the path unless a name has been set. Sorting puts newer files first.
 */
package im.xinda.youdu.sdk.utils;

import im.xinda.youdu.sdk.lib.utils.StringUtils;

import java.io.Serializable;

public class File implements Comparable, Serializable {
    public String sessionId;

    public String path;
    public boolean isFile;
    public long id;
    public long time;
    public long len;
    private boolean collected;
    private String name;
    private String sender;

    private long msgId;
    public long messageAttachmentId;

    private String fileId;

    public boolean nativeFile;//是否是本地的文件

    private int fileState;

    //for section header
    private int timeType = -1;
    private boolean sectionHeader = false;

    /**
     * A path-only file, with id, length and time all 0.
     */
    public File(String path) {
        this(0, path, 0, 0);
    }

    /**
     * Path, length and last-modified time come from the java.io.File. id stays 0, and isFile is
     * taken from the caller rather than checked on disk.
     */
    public File(java.io.File file, boolean isFile) {
        this.path = file.getPath();
        this.len = file.length();
        this.time = file.lastModified();
        this.isFile = isFile;
    }

    public File(long id, String path, long len, long time) {
        this.id = id;
        this.path = path;
        this.len = len;
        this.time = time;
    }

    public String getFileId() {
        return fileId;
    }

    public int getFileState() {
        return fileState;
    }

    public long getMessageAttachmentId() {
        return messageAttachmentId;
    }

    public long getMsgId() {
        return msgId;
    }

    /**
     * Uses the set name when it is non-empty, otherwise the text after the last '/', e.g.
     * /a/b/report.pdf gives report.pdf. A path with no '/' gives "" rather than the path itself.
     */
    public String getName() {
        if (!StringUtils.isEmptyOrNull(name)) {
            return name;
        }

        int index = path.lastIndexOf("/");
        if (index == -1) {
            return "";
        }

        index += 1;
        return path.substring(index);
    }

    /**
     * Suffix of getName() including the dot, taken from the last dot, e.g. report.final.pdf gives
     * .pdf. It is "" when the name has no dot.
     */
    public String getNameSuffix() {
        String name = getName();
        int index = name.lastIndexOf(".");
        if (index == -1) {
            return "";
        }

        return name.substring(index);
    }

    public String getSender() {
        return sender;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Reads the last dot of the whole path and ignores any name set through setName.
     */
    public String getSuffix() {
        int index = path.lastIndexOf(".");
        if (index == -1) {
            return "";
        }

        return path.substring(index);
    }

    public int getTimeType() {
        return timeType;
    }


    public boolean isCollected() {
        return collected;
    }

    public boolean isSectionHeader() {
        return sectionHeader;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileState(int fileState) {
        this.fileState = fileState;
    }

    public void setMessageAttachmentId(long messageAttachmentId) {
        this.messageAttachmentId = messageAttachmentId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSectionHeader(boolean sectionHeader) {
        this.sectionHeader = sectionHeader;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    /**
     * The arguments are swapped, which orders by time descending, e.g. times 100 and 200 sort as
     * 200 then 100. A non-File argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        File target = (File) another;
        return Long.compare(target.time, this.time);
    }

    @Override
    public String toString() {
        return "file:[id:" + id + ", path:" + path + ", len:" + len + ", time:" + time + "]";
    }
}
