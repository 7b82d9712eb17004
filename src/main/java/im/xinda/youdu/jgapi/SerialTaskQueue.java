package im.xinda.youdu.jgapi;

/**
 * 按名称区分的串行任务队列
 */
public abstract class SerialTaskQueue {
    public abstract void Post(AsyncTask task);
}
