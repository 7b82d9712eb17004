/*
 * Holds a byte array together with an int, both fixed at construction.
 */
package im.xinda.youdu.jgapi;

import java.nio.charset.StandardCharsets;

public final class NoticeInfo {

    final byte[] mContent;
    final int mDataType;

    public NoticeInfo(
        byte[] content,
        int datatype)
    {
        // Stored without copying; getContent returns this same array.
        this.mContent = content;
        this.mDataType = datatype;
    }

    public byte[] getContent()
    {
        return mContent;
    }

    public int getDataType()
    {
        return mDataType;
    }

    @Override
    public String toString() {

        // Decoding as UTF-8 throws on a null array.
        return "NoticeInfo" + "{" +
			"mContent=" + new String(mContent, StandardCharsets.UTF_8) + "," +
			"mDataType=" + mDataType + "}";
    }
}
