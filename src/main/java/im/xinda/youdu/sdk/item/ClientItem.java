/*
 * Describes one client device where the account is logged in: its type code, device id, version,
 * login state, login time, and whether it is the current device. Its natural order puts the most
 * recent login first and breaks ties by ascending client type code.
 */
package im.xinda.youdu.sdk.item;

import java.io.Serializable;

public class ClientItem implements Comparable, Serializable {
    /**
     * Codes 1 to 4 (iPhone, iPad, Android phone, Android pad) are the range
     * ChatMsgInfo.isMobileClientType treats as mobile.
     */
    public static final int TYPE_PC            = 0;
    public static final int TYPE_IPHONE        = 1;
    public static final int TYPE_IPAD          = 2;
    public static final int TYPE_ANDROIDPHONE  = 3;
    public static final int TYPE_ANDROIDPAD    = 4;
    public static final int TYPE_MAC           = 5;
    public static final int TYPE_WEB           = 6;
    public static final int TYPE_WECHAT        = 7;

    public static final int TYPE_RTX             = 8;
    public static final int HUAWEI               = 9;
    public static final int XIAOMI               = 10;
    public static final int MEIZU                = 11;
    public static final int TYPE_LINUX           = 12;

    private int loginState;
    private int    clienType;
    private String deviceId;
    private String version;
    private long   loginTime;
    private boolean isCurrentDevice;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public int getClienType() {
        return clienType;
    }

    public void setClienType(int clienType) {
        this.clienType = clienType;
    }

    public boolean isCurrentDevice() {
        return isCurrentDevice;
    }

    public void setCurrentDevice(boolean isCurrentDevice) {
        this.isCurrentDevice = isCurrentDevice;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    @Override
    public int compareTo(Object another) {

        ClientItem item = (ClientItem)another;
        if (loginTime < item.getLoginTime()) {
            return 1;
        } else if (loginTime > item.getLoginTime()) {
            return -1;
        } else {
            if (clienType < item.clienType) {
                return -1;
            } else if (clienType > item.clienType) {
                return 1;
            } else {
                return 0;
            }
        }
    }

}
