/*
 * Extends the file parcel with image width, height and gif, original and sticker flags.
 * writeToParcel writes the base fields first and then these five. createFromParcel reads the base
 * part through UIFileInfo.CREATOR into a temporary object, copies it over, then reads the five in
 * the same order.
 */
package im.xinda.youdu.sdk.item;

import android.os.Parcel;
import android.os.Parcelable;

public class UIImageInfo extends UIFileInfo implements Parcelable {
    private int width;
    private int height;
    private boolean isGif;
    private boolean isOriginal;
    private boolean isSticker;

    public UIImageInfo() {

    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isGif() {
        return isGif;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    public boolean isSticker() {
        return isSticker;
    }

    public void setGif(boolean gif) {
        isGif = gif;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOriginal(boolean original) {
        isOriginal = original;
    }

    public void setSticker(boolean sticker) {
        isSticker = sticker;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This call must come first, because the base creator consumes exactly the base fields
        // before the image fields are read.
        super.writeToParcel(dest, flags);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(isGif ? 1 : 0);
        dest.writeInt(isOriginal ? 1 : 0);
        dest.writeInt(isSticker ? 1 : 0);
    }

    public static final Creator<UIImageInfo> CREATOR = new Creator<UIImageInfo>() {

        @Override
        public UIImageInfo createFromParcel(Parcel source) {
            // The copy goes through getPath, so a null path arrives as "". Percent and state are
            // not carried.
            UIFileInfo info = UIFileInfo.CREATOR.createFromParcel(source);
            UIImageInfo imageInfo = new UIImageInfo();
            imageInfo.setName(info.getName());
            imageInfo.setSize(info.getSize());
            imageInfo.setPath(info.getPath());
            imageInfo.setId(info.getId());
            imageInfo.setQiniuFile(info.isQiniuFile());
            imageInfo.setSvrType(info.getSvrType());
            // Reads width and height, then the three flags as 1 or 0 ints. Changing the order in
            // writeToParcel shifts every value after the change.
            imageInfo.setWidth(source.readInt());
            imageInfo.setHeight(source.readInt());
            imageInfo.setGif(source.readInt() == 1);
            imageInfo.setOriginal(source.readInt() == 1);
            imageInfo.setSticker(source.readInt() == 1);
            return imageInfo;
        }

        @Override
        public UIImageInfo[] newArray(int size) {
            return new UIImageInfo[size];
        }
    };
}
