/* Stand-in for the Xiaomi push SDK's message (see MiPushClient): the app reads none of its members. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
}
