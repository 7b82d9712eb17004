/*
 * Adds a netdisk item's id, name, type and size to the file parcel. Parceling follows the same
 * pattern as UIImageInfo: the base fields are written and read first through UIFileInfo.CREATOR,
 * followed by the four item fields.
 */
package im.xinda.youdu.sdk.item;

import android.os.Parcel;
import android.os.Parcelable;

public class UINetdiskOperationInfo extends UIFileInfo implements Parcelable {
    public enum OperationItemType {
        NetdiskDirFileNoneType, NetdiskDirFileType, NetdiskDirFileFolderType
    }

    private int itemType;
    /**
     * itemSize is a long kept separately from the inherited int size, and both are parceled.
     */
    private long itemSize;
    private String itemId;
    private String itemName;

    public UINetdiskOperationInfo() {
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public long getItemSize() {
        return itemSize;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemSize(long itemSize) {
        this.itemSize = itemSize;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first because createFromParcel hands the parcel to UIFileInfo.CREATOR
        // before it reads the item fields.
        super.writeToParcel(dest, flags);
        // same order as read in CREATOR
        dest.writeString(itemId);
        dest.writeString(itemName);
        dest.writeInt(itemType);
        dest.writeLong(itemSize);
    }

    public static final Creator<UINetdiskOperationInfo> CREATOR = new Creator<UINetdiskOperationInfo>() {
        @Override
        public UINetdiskOperationInfo createFromParcel(Parcel source) {
            // Copies the six parceled base fields. Percent and state stay unset, and a null path
            // becomes "".
            UIFileInfo info = UIFileInfo.CREATOR.createFromParcel(source);
            UINetdiskOperationInfo netdiskInfo = new UINetdiskOperationInfo();
            netdiskInfo.setName(info.getName());
            netdiskInfo.setSize(info.getSize());
            netdiskInfo.setPath(info.getPath());
            netdiskInfo.setId(info.getId());
            netdiskInfo.setQiniuFile(info.isQiniuFile());
            netdiskInfo.setSvrType(info.getSvrType());

            netdiskInfo.setItemId(source.readString());
            netdiskInfo.setItemName(source.readString());
            netdiskInfo.setItemType(source.readInt());
            netdiskInfo.setItemSize(source.readLong());

            return netdiskInfo;
        }

        @Override
        public UINetdiskOperationInfo[] newArray(int size) {
            return new UINetdiskOperationInfo[size];
        }
    };
}
