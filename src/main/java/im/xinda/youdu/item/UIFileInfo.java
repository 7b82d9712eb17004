/*
 * Carries a file's size, name, id, local path, download state, progress percent and qiniuFile flag
 * for the UI, and can be passed between Android components as a Parcel. Download status combines
 * the stored state with the DownloadManager queue; existence is checked on the file system through
 * the path.
 */
package im.xinda.youdu.item;

import android.os.Parcel;
import android.os.Parcelable;

import im.xinda.youdu.lib.utils.FileUtils;
import im.xinda.youdu.lib.utils.StringUtils;
import im.xinda.youdu.loader.DownloadManager;

public class UIFileInfo implements Parcelable {

    private int size;
    private String name;
    private String id;
    private String path;
    private UIFileInfo$State state;
    private boolean qiniuFile;
    private int percent;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        // Callers get an empty string instead of null; the field itself is left unchanged.
        if (StringUtils.isEmptyOrNull(path)) {
            return "";
        }
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDownloading() {
        // Also true when the state field says otherwise, as long as DownloadManager still has this
        // id queued.
        return state == UIFileInfo$State.DOWNLOADING || DownloadManager.getInstance().isAlreadyInLine(id);
    }

    public UIFileInfo$State getState() {
        return state;
    }

    public void setState(UIFileInfo$State state) {
        this.state = state;
    }

    public boolean isQiniuFile() {
        return qiniuFile;
    }

    public void setQiniuFile(boolean isQiniuFile) {
        this.qiniuFile = isQiniuFile;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public boolean isFileExist() {
        // A null or empty path answers false without touching the file system.
        return StringUtils.isEmptyOrNull(path) ? false : FileUtils.isFileExists(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only size, name, id and path go into the Parcel, in this order, so the reading side must
        // take them in the same order; state, qiniuFile and percent are not carried.
        dest.writeInt(this.size);
        dest.writeString(this.name);
        dest.writeString(this.id);
        dest.writeString(this.path);
    }

    public static final Parcelable.Creator CREATOR = new UIFileInfoCreator();
}
