package im.xinda.youdu.jgapi;

/**
 * 主线程队列
 */
public abstract class MainLoop {
    public abstract void Post(AsyncTask task);

    public abstract void PostDelayed(AsyncTask task, int delayMillis);
}
