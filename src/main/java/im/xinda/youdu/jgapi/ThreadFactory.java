package im.xinda.youdu.jgapi;

/**
 * 创建线程
 */
public abstract class ThreadFactory {
    public abstract void StartThread(AsyncTask threadTask);
}
