package im.xinda.youdu.sdk.item;

/**
 * Voice message file entry: the file fields and its length in seconds.
 */
public class UIAudioInfo extends UIFileInfo {

    private int len;

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }
}
