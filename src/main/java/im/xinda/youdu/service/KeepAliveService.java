/*
 * For each intent passed to a, posts a KeepAliveRunnable holding this service onto the main
 * executor.
 */
package im.xinda.youdu.service;

import android.content.Intent;

import im.xinda.youdu.lib.executor.GlobalExecutor;

public class KeepAliveService extends com.b.a.a.b {

    public KeepAliveService() {
        super("KeepAliveService");
    }

    @Override
    protected void a(Intent intent) {
        GlobalExecutor.getMainExecutor().post(new KeepAliveRunnable(this));
    }
}
