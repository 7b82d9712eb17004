/*
 * Holds a byte array with an int, both set once in the constructor.
 */
package im.xinda.youdu.jgapi;

import java.nio.charset.StandardCharsets;

public final class TransmitInfo {

    final byte[] mContent;
    final int mDataType;

    public TransmitInfo(
        byte[] content,
        int datatype)
    {
        // Stored without copying; getContent returns the same array.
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
        return "TransmitInfo" + "{" +
			"mContent=" + new String(mContent, StandardCharsets.UTF_8) + "," +
			"mDataType=" + mDataType + "}";
    }
}
