/* Stand-in for the Meizu push SDK's UnRegisterStatus (see PushManager): the app reads none of its members. */
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}
