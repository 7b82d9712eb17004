/*
 * Runs on the main executor after SessionSilentTask has written a session's silent flag: it
 * reports Pair(result code, requested flag) to the optional callback and, when the code is 0,
 * cancels that session's notifications and broadcasts kSessionSilentModeChange.
 */
package im.xinda.youdu.sdk.model;

import android.util.Pair;

import im.xinda.youdu.sdk.impl.NotificationImpl;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;

class SessionSilentResultTask extends Task {
    final SessionSilentTask task;
    final int result;

    SessionSilentResultTask(SessionSilentTask task, int result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        if (this.task.callback != null) {
            this.task.callback.onFinished(new Pair<Integer, Boolean>(result, this.task.enabled));
        }

        // Any nonzero code skips both the cancel and the broadcast.
        if (result == 0) {

           NotificationImpl notificationImpl = YDApiClient.INSTANCE.getNotificationImpl();
           if (notificationImpl != null){
               notificationImpl.cancel(task.sessionId);
           }

            NotificationCenter.post("kSessionSilentModeChange",this.task.sessionId, this.task.enabled);
        }
    }
}
