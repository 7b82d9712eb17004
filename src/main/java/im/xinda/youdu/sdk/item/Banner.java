package im.xinda.youdu.sdk.item;

/**
 * The company banner of the work panel: its image file, caption and display type, and whether it
 * came from the network or the local cache. Type 0 hides the banner; a config without a type
 * shows it.
 */
public class Banner {

    private String appName;
    private String fileId;
    private int type = 1;
    private boolean netWork = true;

    public boolean show() {
        return type != 0;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isNetWork() {
        return netWork;
    }

    public void setNetWork(boolean netWork) {
        this.netWork = netWork;
    }
}
