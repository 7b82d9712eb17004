/*
 * Carries a shared online document through Android parcels, adding document fields to the file
 * fields it inherits from UIFileInfo. writeToParcel first lets the base class write its fields and
 * then appends the document fields. The CREATOR reads them back by running the base creator on the
 * same parcel, copying its six base values into a new instance, and then reading the document
 * fields in the same order. A field added on one side must be added at the same position on the
 * other.
 */
package im.xinda.youdu.sdk.item;

import android.os.Parcel;
import android.os.Parcelable;

public class UIOnLineDocInfo extends UIFileInfo implements Parcelable {

    private int itemType; // 共享文件类型
    private String docUrl; // 共享文件网络链接
    private String docUrlName; // 共享链接名称
    private String fileId;
    private String docOwner;
    private String docOwnerName; // 共享人
    private int percent;
    private long filesize;

    public String getDocOwner() {
        return docOwner;
    }

    public String getDocOwnerName() {
        return docOwnerName;
    }

    public String getDocUrl() {
        // Returns an empty string instead of null when no link has been set, so callers can use
        // the result directly.
        return docUrl == null ? "" : docUrl;
    }

    public String getDocUrlName() {
        return docUrlName;
    }

    public String getFileId() {
        // Like getDocUrl, an unset id comes back as an empty string instead of null.
        return fileId == null ? "" : fileId;
    }

    public long getFilesize() {
        return filesize;
    }

    public int getItemType() {
        return itemType;
    }

    public void setDocOwner(String docOwner) {
        this.docOwner = docOwner;
    }

    public void setDocOwnerName(String docOwnerName) {
        this.docOwnerName = docOwnerName;
    }

    public void setDocUrl(String docUrl) {
        this.docUrl = docUrl;
    }

    public void setDocUrlName(String docUrlName) {
        this.docUrlName = docUrlName;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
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
        // The base fields must be written first, because createFromParcel reads them through
        // UIFileInfo.CREATOR before any of the fields below.
        super.writeToParcel(dest, flags);

        dest.writeInt(itemType);
        dest.writeString(docUrl);
        dest.writeString(docUrlName);
        dest.writeString(docOwner);
        dest.writeString(docOwnerName);
        dest.writeString(fileId);
        dest.writeLong(filesize);
    }

    /**
     * Rebuilds instances written by writeToParcel. newArray only allocates an array of the
     * requested size.
     */
    public static final Creator<UIOnLineDocInfo> CREATOR = new Creator<UIOnLineDocInfo>() {
        public UIOnLineDocInfo[] newArray(int size) {
            return new UIOnLineDocInfo[size];
        }

        public UIOnLineDocInfo createFromParcel(Parcel source) {
            // The base creator consumes the base fields from the same parcel; they are then copied
            // from that temporary object.
            UIFileInfo fileInfo = UIFileInfo.CREATOR.createFromParcel(source);
            UIOnLineDocInfo newOnLineDocInfo = new UIOnLineDocInfo();

            newOnLineDocInfo.setName(fileInfo.getName());
            newOnLineDocInfo.setSize(fileInfo.getSize());
            newOnLineDocInfo.setPath(fileInfo.getPath());
            newOnLineDocInfo.setId(fileInfo.getId());
            newOnLineDocInfo.setQiniuFile(fileInfo.isQiniuFile());
            newOnLineDocInfo.setSvrType(fileInfo.getSvrType());

            // read in the same order as writeToParcel writes
            newOnLineDocInfo.setItemType(source.readInt());
            newOnLineDocInfo.setDocUrl(source.readString());
            newOnLineDocInfo.setDocUrlName(source.readString());
            newOnLineDocInfo.setDocOwner(source.readString());
            newOnLineDocInfo.setDocOwnerName(source.readString());
            newOnLineDocInfo.setFileId(source.readString());
            newOnLineDocInfo.setFilesize(source.readLong());
            return newOnLineDocInfo;
        }
    };

}
