/*
 * Forwards the base loop's tasks to TaskManager's main executor, wrapping each AsyncTask in a Task
 * whose run calls Execute.
 */
package im.xinda.youdu.sdk.jgapi_impl;

import im.xinda.youdu.jgapi.AsyncTask;
import im.xinda.youdu.jgapi.MainLoop;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;

public class MainLoopImpl extends MainLoop {

	@Override
	public void Post(final AsyncTask task) {
		TaskManager.getMainExecutor().post(new Task() {
			@Override
			public void run() throws Exception {
				task.Execute();
			}
		});
	}

	@Override
	public void PostDelayed(final AsyncTask task, int delayMillis) {
		// Wraps the task the same way as Post and hands the delay, in milliseconds, to the
		// executor.
		TaskManager.getMainExecutor().postDelayed(new Task() {
			@Override
			public void run() throws Exception {
				task.Execute();
			}
		}, delayMillis);
	}
}
