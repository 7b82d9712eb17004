/*
 * Keeps the process-wide network-connected flag in one singleton. Each detect call queries
 * ConnectivityManager, stores the result, logs it and posts NetworkStatusChangeNotification, so
 * observers read the new value through isConnected.
 */
package im.xinda.youdu.sdk.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;

public class NetworkStatus {
    public static final String NetworkStatusChangeNotification = "NetworkStatusChangeNotification";
    private static final NetworkStatus networkInfo = new NetworkStatus();
    /**
     * Read and written only through synchronized methods, so readers on other threads see the
     * latest detect result.
     */
    private boolean connected;

    public static NetworkStatus getInstance() {
        return networkInfo;
    }

    private NetworkStatus() {
    }

    private synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * A null active network counts as disconnected; otherwise only isConnected() decides the flag.
     * The notification is posted after every call, even when the value is unchanged, and carries a
     * null payload.
     */
    public void detect(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null) {
            Logger.info("active network is null, current network status is disconnected.");
            setConnected(false);
        } else {
            boolean flag = networkInfo.isConnected();
            if (!flag) {
                networkInfo.isConnectedOrConnecting();
            }
            setConnected(flag);
        }
        Logger.info(String.format("finished detecting network status, connected value is %s", isConnected()));
        NotificationCenter.post(NetworkStatusChangeNotification, null);
    }

    public synchronized boolean isConnected() {
        return connected;
    }
}
