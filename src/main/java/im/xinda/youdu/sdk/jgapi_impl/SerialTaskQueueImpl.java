/*
 * Gives each named queue its own serial executor from TaskManager and posts every AsyncTask to it,
 * wrapped in a Task that calls Execute.
 */
package im.xinda.youdu.sdk.jgapi_impl;

import im.xinda.youdu.jgapi.AsyncTask;
import im.xinda.youdu.jgapi.SerialTaskQueue;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskExecutor;
import im.xinda.youdu.sdk.lib.task.TaskManager;

public class SerialTaskQueueImpl extends SerialTaskQueue {

	private final TaskExecutor taskExecutor;

	public SerialTaskQueueImpl(String queueName) {
		// Each instance gets a new executor; PlatformApiImpl caches instances by name.
		taskExecutor = TaskManager.createSerialExecutor(queueName);
	}

	@Override
	public void Post(final AsyncTask task) {
		taskExecutor.post(new Task() {
			@Override
			public void run() throws Exception {
				task.Execute();
			}
		});
	}
}
