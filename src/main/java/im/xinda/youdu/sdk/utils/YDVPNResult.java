/*
 * Callback that receives a YDVPNDelegate.State together with an info string.
 */
package im.xinda.youdu.sdk.utils;

public interface YDVPNResult {
    void onResult(YDVPNDelegate.State state, String info);
}
