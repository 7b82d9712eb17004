package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.utils.TokenHelper;

/**
 * What a login hands on: the http token is published again (TokenHelper's flag), so the calls
 * waiting on it (VoIP, meetings) go ahead. Logging out clears it.
 */
final class PostLoginSync {

    static void start() {
        TokenHelper.INSTANCE.enableFlag();
    }
}
