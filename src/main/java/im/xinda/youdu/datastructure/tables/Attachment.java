/*
 * Database row for one attachment, keyed by file id, with its local path, state, size type, kind
 * and name. The state is kept as the int of an Attachment$AttachmentState rather than the enum
 * itself.
 */
package im.xinda.youdu.datastructure.tables;

import im.xinda.youdu.lib.xutils.db.annotation.Column;
import im.xinda.youdu.lib.xutils.db.annotation.Id;
import im.xinda.youdu.lib.xutils.db.annotation.Table;

@Table(name = "attachment")
public class Attachment {

    @Id(column = "fileId")
    private String fileId;
    @Column(column = "filePath")
    private String filePath;
    @Column(column = "fileState")
    private int fileState;
    @Column(column = "sizeType")
    private int sizeType;
    /**
     * The stored column is named attachmenType, not attachmentType; existing tables use that
     * column name, so the annotation must keep it.
     */
    @Column(column = "attachmenType")
    private int attachmentType;
    @Column(column = "name")
    private String name;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }


    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileState() {
        return fileState;
    }

    public void setFileState(int fileState) {
        this.fileState = fileState;
    }

    public int getSizeType() {
        return sizeType;
    }


    public void setSizeType(int sizeType) {
        this.sizeType = sizeType;
    }

    public int getAttachmenType() {
        return attachmentType;
    }

    public void setAttachmenType(int type) {
        this.attachmentType = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) { this.name = name; }

    /**
     * True only when fileState is READY's value 0; PENDING, FAILED, both voice states and
     * NOT_EXIST_IN_SVR all count as not existing.
     */
    public boolean isExist() {
        return fileState == Attachment$AttachmentState.READY.getValue();
    }
}
