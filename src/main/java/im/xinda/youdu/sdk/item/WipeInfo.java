/*
 * Carries a pair of ids, buin and gid, across Android parcels. writeToParcel writes the two longs
 * in that order, and the Parcel constructor, reached through CREATOR, reads them back in the same
 * order.
 */
package im.xinda.youdu.sdk.item;

import android.os.Parcel;
import android.os.Parcelable;

public class WipeInfo implements Parcelable {

    private long buin;
    private long gid;

    public WipeInfo(long buin, long gid) {
        this.buin = buin;
        this.gid = gid;
    }

    public long getBuin() {
        return buin;
    }

    public long getGid() {
        return gid;
    }

    public void setBuin(long buin) {
        this.buin = buin;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.buin);
        dest.writeLong(this.gid);
    }

    /**
     * The no-argument constructor leaves both ids at 0.
     */
    public WipeInfo() {

    }

    /**
     * The reads must mirror writeToParcel, buin first and then gid, or the two ids come back
     * swapped.
     */
    protected WipeInfo(Parcel in) {
        this.buin = in.readLong();
        this.gid = in.readLong();
    }

    public static final Parcelable.Creator<WipeInfo> CREATOR = new Parcelable.Creator<WipeInfo>() {
        @Override
        public WipeInfo createFromParcel(Parcel source) {
            return new WipeInfo(source);
        }

        @Override
        public WipeInfo[] newArray(int size) {
            return new WipeInfo[size];
        }
    };
}
