/*
 * Holds the outcome of a lookup for a common config key: a result code from the HTTP or native
 * side, plus the key, update time and version.
 */
package im.xinda.youdu.sdk.utils;

public class CommonConfigResult {
    public enum KeyCommonResult {
        HTTP_OK,
        HTTP_VersionNotChange,
        HTTP_KeyNotExist,
        HTTP_KeyInvalid,
        HTTP_Failure,

        NATIVE_OK,
        NATIVE_NotExist
    }

    public KeyCommonResult result;
    public String key;
    public long updateTime;
    public long version;
}
