/*
 * A background task that requests the login-device list through ActiveClientsHttpCallback and
 * sorts whatever list comes back. With no callback, the result is posted as a FETCHACTIVECLIENTS
 * notification. With a callback, NotifyActiveClientsTask is queued on the main executor instead.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.jgapi.ApiClient;
import im.xinda.youdu.sdk.jgapi_impl.PlatformApiImpl;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.Collections;
import java.util.List;

class FetchActiveClientsTask extends Task {

    final TaskCallback callback;
    final OtherModelImpl owner;

    FetchActiveClientsTask(OtherModelImpl owner, TaskCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        ApiClient client = new PlatformApiImpl().GetApiClient();
        // The callback gets this task so that it can write the parsed list into the owner's
        // activeClients cache.
        List result = (List) CipherHttpRequests.request(YDURL.Multiclient.LOGINDEVICES_LIST, new ActiveClientsHttpCallback(this, client));
        if (result != null) {
            Collections.sort(result);
        }
        if (this.callback == null) {
            NotificationCenter.post("FETCHACTIVECLIENTS", result);
        } else {
            // This path hands the callback the owner's cached list, not the local result, once it
            // runs on the main executor.
            TaskManager.getMainExecutor().post(new NotifyActiveClientsTask(this));
        }
    }
}
