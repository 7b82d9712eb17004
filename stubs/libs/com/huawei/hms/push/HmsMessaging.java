/*
 * Stand-in for Huawei HMS Core's messaging switch (see HmsInstanceId): there is no HMS Core to
 * start or stop. Only the members the app calls.
 */
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {
    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public void setAutoInitEnabled(boolean enabled) {
    }
}
