/*
 * A database row in the table "attachment" for a file, keyed by file id. It stores the name, an
 * image name, a GIF flag, the size variant, the download state, a local path and a type code.
 * fileState holds an AttachmentState value as a plain int, and isExist checks it against READY.
 */
package im.xinda.youdu.sdk.datastructure.tables;

import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "attachment")
public class Attachment implements Serializable {

    /**
     * Each state carries a fixed int, and that int, not the enum object, is what fileState stores.
     * Changing a number would make rows already stored read as a different state.
     */
    public enum AttachmentState {

        READY(0),//已下载
        PENDING(1),//正在下载
        FAILED(2),//下载失败
        VOICE_UN_PLAY(3),
        VOICE_PLAYED(4),
        NOT_EXIST_IN_SVR(5),
        NOT_DOWNLOAD_BANNED(6);

        private int value;

        private AttachmentState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The codes sizeType takes, named for preview, resize and original.
     */
    public static final int SIZE_PREVIEW  = 0;
    public static final int SIZE_RESIZE   = 1;
    public static final int SIZE_ORIGINAL = 2;

    @Id(column = "fileId")
    private String fileId;
    @Column(column = "name")
    private String name;
    @Column(column = "imgname")
    private String imgname;
    @Column(column = "isGIF")
    private boolean isGIF;
    @Column(column = "sizeType")
    private int sizeType;
    @Column(column = "fileState")
    private int fileState;
    @Column(column = "filePath")
    private String filePath;
    @Column(column = "attachmenType")
    private int attachmenType;

    public int getAttachmenType() {
        return this.attachmenType;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileState() {
        return fileState;
    }

    public String getName() {
        return name;
    }

    public int getSizeType() {
        return sizeType;
    }

    public String getimgName() {
        return imgname;
    }

    public boolean getisGIF() {
        return isGIF;
    }

    /**
     * True only when fileState equals READY's value, 0. PENDING, FAILED, the voice states and the
     * server or banned states all return false here.
     */
    public boolean isExist() {
        return fileState == AttachmentState.READY.getValue();
    }

    public void setAttachmenType(int attachmenType) {
        this.attachmenType = attachmenType;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileState(int fileState) {
        this.fileState = fileState;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSizeType(int sizeType) {
        this.sizeType = sizeType;
    }

    public void setimgName(String imgname) {
        this.imgname = imgname;
    }

    public void setisGIF(boolean isGIF) {
        this.isGIF = isGIF;
    }

}
