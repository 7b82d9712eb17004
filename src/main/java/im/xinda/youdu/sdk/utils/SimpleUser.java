package im.xinda.youdu.sdk.utils;

/**
 * A user as lists show him: global id and display name.
 */
public class SimpleUser {
    public final long gid;
    public final String name;

    public SimpleUser(long gid, String name) {
        this.gid = gid;
        this.name = name;
    }
}
