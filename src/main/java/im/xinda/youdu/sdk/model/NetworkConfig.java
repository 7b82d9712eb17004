/*
 * Holds process-wide network state in static fields shared by all callers, read and written
 * through plain getters and setters. The setters apply no validation or synchronization, so
 * readers see whatever value the last call stored. Every flag starts false and the timeout starts
 * at 60 seconds until setTimeoutSeconds replaces it. The class is abstract and has only static
 * members, so it is used without creating instances.
 */
package im.xinda.youdu.sdk.model;

public abstract class NetworkConfig {

    private static boolean active = false;
    private static boolean connected = false;
    private static boolean online = false;
    private static boolean syncing = false;
    private static boolean ready = false;
    private static boolean muted = false;
    /**
     * Unit is seconds; any int is accepted by the setter, including zero or negative values.
     */
    private static int timeoutSeconds = 60;
    private static String serverAddress;

    public static int getTimeoutSeconds() {
        return NetworkConfig.timeoutSeconds;
    }

    public static boolean isActive() {
        return NetworkConfig.active;
    }

    public static boolean isOnline() {
        return NetworkConfig.online;
    }

    public static boolean isSyncing() {
        return NetworkConfig.syncing;
    }

    public static boolean isMuted() {
        return NetworkConfig.muted;
    }

    public static void setServerAddress(String serverAddress) {
        NetworkConfig.serverAddress = serverAddress;
    }

    public static void setActive(boolean active) {
        NetworkConfig.active = active;
    }

    public static void setConnected(boolean connected) {
        NetworkConfig.connected = connected;
    }

    public static void setOnline(boolean online) {
        NetworkConfig.online = online;
    }

    public static void setSyncing(boolean syncing) {
        NetworkConfig.syncing = syncing;
    }

    public static void setMuted(boolean muted) {
        NetworkConfig.muted = muted;
    }

    public static void setReady(boolean ready) {
        NetworkConfig.ready = ready;
    }

    public static void setTimeoutSeconds(int timeoutSeconds) {
        NetworkConfig.timeoutSeconds = timeoutSeconds;
    }
}
