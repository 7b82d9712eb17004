/*
 * Posts each AsyncTask to TaskManager's shared global executor, wrapped in a Task whose run calls
 * Execute; no per-name executor is involved.
 */
package im.xinda.youdu.sdk.jgapi_impl;

import im.xinda.youdu.jgapi.AsyncTask;
import im.xinda.youdu.jgapi.TaskQueue;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;

public class TaskQueueImpl extends TaskQueue {

	@Override
	public void Post(final AsyncTask task) {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			public void run() throws Exception {
				task.Execute();
			}
		});
	}
}
