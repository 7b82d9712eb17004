package im.xinda.youdu.sdk.utils;

/**
 * A user whose online state can be subscribed to, by gid.
 */
public interface Signable {
    long getUserGid();
}
