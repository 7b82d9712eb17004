/* Stand-in for the Meizu push SDK's switch status (see PushManager). */
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {
    private boolean switchNotificationMessage;

    public boolean isSwitchNotificationMessage() {
        return switchNotificationMessage;
    }
}
