package im.xinda.youdu.sdk.jgapi_impl;

import im.xinda.youdu.jgapi.LogQueue;

/**
 * The LogQueue that PlatformApiImpl hands to the core.
 */
public class LogQueueImpl extends LogQueue {
}
