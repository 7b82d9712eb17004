/*
 * Holds one YDVPNResult listener and lists the states it may be told about, from logging in to
 * password renewal.
 */
package im.xinda.youdu.sdk.utils;

public class YDVPNDelegate {
    public enum State {
        Logging,
        Success,
        Failed,
        LogOut,
        TimeOut,
        ShowCodeVerifyUI,
        RenewPassword
    }

    private YDVPNResult result;

    public YDVPNResult getResult() {
        return result;
    }

    public void setResult(YDVPNResult result) {
        this.result = result;
    }

}
