/* Stand-in for the Xiaomi push SDK's command result (see MiPushClient): the app reads none of its members. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushCommandMessage implements Serializable {
}
