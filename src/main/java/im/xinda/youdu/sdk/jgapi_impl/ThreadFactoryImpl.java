/*
 * Runs each AsyncTask on a new, unnamed thread that starts at once, so every call creates its own
 * thread.
 */
package im.xinda.youdu.sdk.jgapi_impl;

import im.xinda.youdu.jgapi.AsyncTask;
import im.xinda.youdu.jgapi.ThreadFactory;

public class ThreadFactoryImpl extends ThreadFactory {

	@Override
	public void StartThread(final AsyncTask threadTask) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				threadTask.Execute();
			}
		}).start();
	}
}
