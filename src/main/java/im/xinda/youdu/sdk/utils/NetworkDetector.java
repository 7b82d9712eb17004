/*
 * Tracks whether the device has a network connection and broadcasts the answer. A lazily created
 * singleton, bound to the SDK context, reads the connection type on the calling thread. It then
 * passes a reachable or unreachable result through its serial executor to the main executor.
 * startDetecting guards detect with a static flag so that only one detection is in flight, and
 * posts kNetworkChangedNotification with the boolean when it ends.
 */
package im.xinda.youdu.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskExecutor;
import im.xinda.youdu.sdk.lib.task.TaskManager;

public class NetworkDetector {
    public interface NetworkDectorCallback {
        void onResult(boolean success);
    }
    private static volatile NetworkDetector instance;
    /**
     * Set by startDetecting and cleared in its callback on the main executor, so repeat calls made
     * before then return at once.
     */
    private static boolean detecting;
    
    private Context context;
    private TaskExecutor executor;
    /**
     * Latest value from queryNetworkType: 0 means none, 1 means wifi, and 2 means any other type.
     * detect writes it and its executor task reads it.
     */
    private int networkType;

    /**
     * 0:网络不可用     1:wifi网络          2:移动网络
     */
    public static int queryNetworkType(Context context) {
        // A missing active network or one that is neither connected nor connecting gives 0; any
        // connected type other than wifi, such as mobile, gives 2.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null) {
            return 0;
        }

        if (!info.isConnectedOrConnecting()) {
            return 0;
        }

        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        } else {
            return 2;
        }
    }

    private NetworkDetector(Context context) {
        this.context = context;
        this.networkType = queryNetworkType(this.context);  //初始化当前网络类型
        this.executor = TaskManager.createSerialExecutor("NetworkDetector");
    }

    /**
     * Double-checked locking on the volatile instance; the first call takes its context from
     * YDApiClient.INSTANCE.
     */
    public static NetworkDetector getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized(NetworkDetector.class) {
            if (instance == null) {
                instance = new NetworkDetector(YDApiClient.INSTANCE.getContext());
            }
        }

        return instance;
    }

    public void startDetecting() {
        if (detecting) {
            return;
        }

        detecting = true;

        detect(new NetworkDectorCallback() {
            @Override
            public void onResult(boolean success) {
                detecting = false;

                NotificationCenter.post("kNetworkChangedNotification", new Object[]{success});
            }
        });
    }

    /**
     * Refreshes networkType, then reports whether it is non-zero when the task runs; no request is
     * sent. The listener, which may be null, is called on the main executor.
     */
    public void detect(final NetworkDectorCallback listener) {
        this.networkType = queryNetworkType(this.context);
        Logger.info("网络状态：" + this.networkType);

        executor.post(new Task() {
            @Override
            public void run() {
                final boolean result = NetworkDetector.this.networkType != 0;   //在网络不可用（类型为0）的情况下，返回 false
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }
                });
            }
        });
    }
    
    public int getNetworkType() {
        return this.networkType;
    }
}
