/*
 * Stand-in for the vivo push SDK, which no registry serves: the vendor's push service can't be had
 * here, so turning push on fails at once and no token is issued. Only the members the app calls.
 */
package com.vivo.push;

import android.content.Context;

import com.vivo.push.util.VivoPushException;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize(PushConfig config) throws VivoPushException {
    }

    /** Null: no id is issued without the vendor's service. */
    public String getRegId() {
        return null;
    }

    /** Reports a non-zero state: there is no vivo push service to turn on. */
    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(-1);
    }
}
