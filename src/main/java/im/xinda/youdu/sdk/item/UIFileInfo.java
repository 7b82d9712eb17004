/*
 * Holds a file attachment's name, size, path, id and server type, plus its download progress and
 * state, and passes them between Android components as a Parcelable. The parcel carries only size,
 * name, id, path, the isQiniuFile flag and svrType, so percent and state come back as 0 and null.
 * UIImageInfo and UINetdiskOperationInfo append their own fields after these and read this part
 * back through this class's CREATOR.
 */
package im.xinda.youdu.sdk.item;

import android.os.Parcel;
import android.os.Parcelable;

import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.loader.AttachmentDownloader;
import im.xinda.youdu.sdk.model.AppSessionManager;

public class UIFileInfo implements Parcelable {
    private String name;
    private int size;
    private String path;
    private String id;

    private int percent;
    private UIFileInfo.State state;

    private int svrType;
    private boolean isQiniuFile;

    public UIFileInfo() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        // Never returns null; a null or empty path reads as "".
        return StringUtils.isEmptyOrNull(path) ? "" : path;
    }

    public int getPercent() {
        return percent;
    }

    public int getSize() {
        return size;
    }

    public UIFileInfo.State getState() {
        return state;
    }

    public int getSvrType() {
        return svrType;
    }

    /**
     * Also returns true while the id is queued in the attachment downloader, even if state was
     * never set to DOWNLOADING.
     */
    public boolean isDownloading() {
        return state == UIFileInfo.State.DOWNLOADING || AttachmentDownloader.getInstance().isAlreadyInLine(id);
    }

    public boolean isFileExist() {
        // A missing path is filled in from the attachment model by id and kept, so later getPath
        // calls return it.
        if (StringUtils.isEmptyOrNull(path)) {
            path = AppSessionManager.getInstance().getAttachmentModel().requestFile(this.id).getFilePath();
        }

        return FileUtils.isFileExists(this.path);
    }

    public boolean isQiniuFile() {
        return isQiniuFile;
    }

    public boolean isValidFile() {
        return this.id != null && this.id.length() > 0;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setQiniuFile(boolean qiniuFile) {
        isQiniuFile = qiniuFile;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setState(UIFileInfo.State state) {
        this.state = state;
    }

    public void setSvrType(int svrType) {
        this.svrType = svrType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel below field for field, and the subclasses
        // rely on it too.
        dest.writeInt(size);
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(path);
        dest.writeInt(isQiniuFile ? 1 : 0);
        dest.writeInt(svrType);
    }

    public static final Creator<UIFileInfo> CREATOR = new Creator<UIFileInfo>() {
        @Override
        public UIFileInfo createFromParcel(Parcel source) {

            UIFileInfo info = new UIFileInfo();
            info.setSize(source.readInt());
            info.setName(source.readString());
            info.setId(source.readString());
            info.setPath(source.readString());
            // Booleans travel as 1 or 0 ints.
            info.setQiniuFile(source.readInt() == 1);
            info.setSvrType(source.readInt());

            return info;
        }

        @Override
        public UIFileInfo[] newArray(int size) {
            return new UIFileInfo[size];
        }
    };

    public enum State {
        PENDING, DOWNLOADING, NOT_IN_SERVER, FAILED, EXITS
    }
}
