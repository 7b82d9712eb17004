/*
 * Carries a video file through Android parcels: the inherited UIFileInfo fields, followed by
 * length, width and height. The creator reads the base fields through UIFileInfo.CREATOR and
 * copies the six base values into a new UIVideoInfo. It then reads the three ints in the order
 * writeToParcel wrote them.
 */
package im.xinda.youdu.sdk.item;

import android.os.Parcel;
import android.os.Parcelable;

public class UIVideoInfo extends UIFileInfo implements Parcelable {

    private int len;
    private int width;
    private int height;

    public int getHeight() {
        return height;
    }

    public int getLen() {
        return len;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLen(int len) {
        this.len = len;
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
        // The base fields go first; the creator depends on this order.
        super.writeToParcel(dest, flags);

        dest.writeInt(len);
        dest.writeInt(width);
        dest.writeInt(height);

    }

    public static final Creator<UIVideoInfo> CREATOR = new Creator<UIVideoInfo>() {
        public UIVideoInfo[] newArray(int size) {
            return new UIVideoInfo[size];
        }

        public UIVideoInfo createFromParcel(Parcel source) {
            // Consumes the base portion of the parcel so that the reads below start at len.
            UIFileInfo fileInfo = UIFileInfo.CREATOR.createFromParcel(source);
            UIVideoInfo newVideoInfo = new UIVideoInfo();
            newVideoInfo.setName(fileInfo.getName());
            newVideoInfo.setSize(fileInfo.getSize());
            newVideoInfo.setPath(fileInfo.getPath());
            newVideoInfo.setId(fileInfo.getId());
            newVideoInfo.setQiniuFile(fileInfo.isQiniuFile());
            newVideoInfo.setSvrType(fileInfo.getSvrType());

            // Reading order must match the writes: len, then width, then height, or the values
            // land in the wrong fields.
            newVideoInfo.setLen(source.readInt());
            newVideoInfo.setWidth(source.readInt());
            newVideoInfo.setHeight(source.readInt());
            return newVideoInfo;
        }

    };
}
