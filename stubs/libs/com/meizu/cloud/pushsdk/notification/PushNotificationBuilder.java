/* Stand-in for the Meizu push SDK's notification builder (see PushManager): the app sets nothing on it. */
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
}
