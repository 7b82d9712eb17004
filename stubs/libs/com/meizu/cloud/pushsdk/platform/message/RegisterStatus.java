/* Stand-in for the Meizu push SDK's registration result (see PushManager). */
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus {
    private String pushId;

    public String getPushId() {
        return pushId;
    }
}
