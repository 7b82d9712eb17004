/*
 * Abstract contract for VPN handling. It covers login and logout with a VPNInfo, the must-connect
 * setting, setup with an Android Context and delegate, hooking checks both synchronously and
 * through a TaskCallback, network and online state, and verification codes. It also defines two
 * notification name constants.
 */
package im.xinda.youdu.sdk.model;

import android.content.Context;

import im.xinda.youdu.sdk.item.VPNInfo;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.sdk.utils.YDVPNDelegate;

import org.jetbrains.annotations.NotNull;

public abstract class YDVPNModel {
    public static final String NOTIFICATION_SET_MUST_CONNECT_VPN = "NOTIFICATION_SET_MUST_CONNECT_VPN";
    public static final String NOTIFICATION_VPN_RESULT = "NOTIFICATION_VPN_RESULT";

    public abstract void vpnLogin(@NotNull VPNInfo vpnInfo);

    public abstract void vpnLogout();

    public abstract void setMustConnectVPN(boolean value);

    public abstract boolean mustConnectVPN();

    public abstract void initVPN(Context c);

    public abstract void setupVPN(Context c, YDVPNDelegate vpnDelegate);

    public abstract void setYouduReloginIfNeeded();

    public abstract boolean syncIsVpnHooking();

    public abstract void isVpnHooking(TaskCallback<Boolean> taskCallback);

    public abstract void setNetworkAvailable(boolean value);

    public abstract boolean getIsVpnOnline();

    public abstract void verifyCode(String code);

    public abstract void requestCodeAgain();

    @NotNull
    public abstract VPNInfo getVpnInfo();
}
