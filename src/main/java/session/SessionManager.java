package session;

import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.ApiWrapper;

/**
 * The login session with the server: it knows whether the last login succeeded and, while it did,
 * passes each keep-alive alarm to the core.
 */
public class SessionManager {
    private static SessionManager instance;
    private volatile boolean loggedIn;

    public static synchronized void initialize() {
        if (instance == null) {
            instance = new SessionManager();
        }
    }

    public static SessionManager getInstance() {
        initialize();
        return instance;
    }

    public void reportLoginResult(boolean succeeded) {
        loggedIn = succeeded;
    }

    /**
     * The core is called on the main thread only.
     */
    public void keepAlive() {
        if (!loggedIn) {
            return;
        }
        TaskManager.getMainExecutor().post(new Task() {
            @Override
            public void run() throws Exception {
                ApiWrapper.getInstance().receiveKeepAliveAlarm();
            }
        });
    }
}
