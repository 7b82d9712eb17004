/*
 * Runs keep-alive work each time the wakeful intent service is triggered. It pings the session
 * layer on the service's worker thread, then posts a relogin check to the main executor. That
 * check does nothing for an unauthenticated account; otherwise it reconnects when the connection
 * state reports disconnected, then restarts network detection.
 */
package im.xinda.youdu.sdk.service;

import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import session.SessionManager;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.ApiWrapper;
import im.xinda.youdu.sdk.utils.NetworkDetector;

public class KeepAliveService extends WakefulIntentService {

    public KeepAliveService() {
        super("KeepAliveService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        SessionManager.getInstance().keepAlive();

        reloginIfNeeded();
    }

    /**
     * Static so it can run without a service instance; the work moves to the main executor, so the
     * caller returns without waiting for it.
     */
    public static void reloginIfNeeded() {
        TaskManager.getMainExecutor().post(new Task() {
            @Override
            public void run() throws Exception {
                if(Logger.DEBUG)
                    Logger.debug("start to relogin if needed");
                ApiWrapper apiWrapper = ApiWrapper.getInstance();
                if (! apiWrapper.getLastAccountInfo().IsAuthed())
                    return;

                int state = apiWrapper.connectState();
                Logger.info("connect state:" + state);
                // 3: disconnected
                if (state == 3)
                    ApiWrapper.getInstance().receiveKeepAliveAlarm();

                Logger.info("网络状态：");
                NetworkDetector.getInstance().startDetecting();
            }
        });
    }

}
