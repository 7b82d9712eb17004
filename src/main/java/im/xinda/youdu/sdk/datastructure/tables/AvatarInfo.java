/*
 * A database row in t_avatar_info, keyed by an avatar key. It stores a file id, an update time, a
 * type code and a second file id held as theNewFileId. A key that isn't numeric is treated as a
 * session. A numeric key can be turned into a gid with avatarKeyToGid.
 */
package im.xinda.youdu.sdk.datastructure.tables;

import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table;
import im.xinda.youdu.sdk.utils.DisplayUtils;

import java.io.Serializable;

@Table(name = "t_avatar_info")
public class AvatarInfo implements Serializable {

    @Id(column = "avatarKey")
    private String avatarKey;
    @Column(column = "fileId")
    private String fileId;
    @Column(column = "updateTime")
    private long updateTime;
    @Column(column = "type")
    private int type;
    @Column(column = "theNewFileId")
    private String theNewFileId;

    /**
     * The result depends entirely on DisplayUtils.isNumeric: any key it accepts is reported as not
     * a session.
     */
    public static boolean isSession(String avatarKey) {
        return !DisplayUtils.isNumeric(avatarKey);
    }

    /**
     * Applies the static parse to this row's own key.
     */
    public long avatarKeyToGid() {
        return avatarKeyToGid(this.avatarKey);
    }

    /**
     * Parses the key as a long and returns 0 on any failure. "12345" gives 12345; "abc", null, or
     * a number too large for a long gives 0.
     */
    public static long avatarKeyToGid(String avatarKey) {
        try {
            return Long.parseLong(avatarKey);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getAvatarKey() {
        return avatarKey;
    }

    public String getFileId() {
        return fileId;
    }

    public String getTheNewFileId() {
        return theNewFileId;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setAvatarKey(String avatarKey) {
        this.avatarKey = avatarKey;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setTheNewFileId(String theNewFileId) {
        this.theNewFileId = theNewFileId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
