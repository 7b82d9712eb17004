package im.xinda.youdu.jgapi;

/**
 * 后台任务队列
 */
public abstract class TaskQueue {
    public abstract void Post(AsyncTask task);
}
