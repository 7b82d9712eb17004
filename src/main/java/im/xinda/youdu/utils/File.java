/*
 * Serializable, sortable record of a file or attachment: path, size and timestamp plus list and
 * message fields such as section header, time group, message, session and attachment ids. Name and
 * suffix come from path unless a name is set, and natural ordering is by time, newest first.
 */
package im.xinda.youdu.utils;

import java.io.Serializable;

import im.xinda.youdu.lib.text.StringUtils;

public class File implements Serializable, Comparable {
    public long id;

    public String path;

    public long len;

    public long time;

    public boolean isFile;

    private String name;

    /**
     * Stays -1 until setTimeType is called.
     */
    private int timeType = -1;

    private boolean sectionHeader = false;

    private long msgId;

    private boolean collected;

    public boolean nativeFile;

    public String sessionId;

    private String fileId;

    public long messageAttachmentId;

    public File(long id, String path, long len, long time) {
        this.id = id;
        this.path = path;
        this.len = len;
        this.time = time;
    }

    /**
     * Copies path, size and modification time at construction; id stays 0 and later changes on
     * disk are not seen.
     */
    public File(java.io.File file, boolean isFile) {
        this.path = file.getPath();
        this.len = file.length();
        this.time = file.lastModified();
        this.isFile = isFile;
    }

    public File(String path) {
        this(0, path, 0, 0);
    }

    public String toString() {
        return "file:[id:" + this.id + ", path:" + this.path + ", len:" + this.len + ", time:" + this.time + "]";
    }

    /**
     * Returns from the last "." in the whole path to the end, dot included: "/sdcard/a.tar.gz"
     * gives ".gz"; no dot gives "".
     */
    public String getSuffix() {
        int i = this.path.lastIndexOf(".");
        return (i == -1) ? "" : this.path.substring(i, this.path.length());
    }

    /**
     * Same as getSuffix but on getName, so a name set with setName decides the suffix.
     */
    public String getNameSuffix() {
        String fileName = getName();
        int i = fileName.lastIndexOf(".");
        return (i == -1) ? "" : fileName.substring(i, fileName.length());
    }

    public String getName() {
        // An empty or null name falls back to the text after the last "/" in path:
        // "/sdcard/doc.pdf" gives "doc.pdf"; a path without "/" gives "".
        if (StringUtils.isEmptyOrNull(this.name)) {
            int i = this.path.lastIndexOf("/");
            return (i == -1) ? "" : this.path.substring(i + 1, this.path.length());
        }
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getMessageAttachmentId() {
        return this.messageAttachmentId;
    }

    public void setMessageAttachmentId(long messageAttachmentId) {
        this.messageAttachmentId = messageAttachmentId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public boolean isSectionHeader() {
        return sectionHeader;
    }

    public void setSectionHeader(boolean sectionHeader) {
        this.sectionHeader = sectionHeader;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    // Newest first
    @Override
    public int compareTo(Object o) {
        // Arguments are swapped so a larger time sorts first: times 100 and 200 order as 200, 100;
        // a non-File argument throws ClassCastException.
        return Long.compare(((File) o).time, this.time);
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileId() {
        return fileId;
    }
}
