/*
 * A FutureTask that also carries a priority, a submit time, an optional dependency list and a done
 * callback. OperationDispatcher and SerialTaskThread both use it. compareTo orders tasks by
 * priority and then by submit time, which SerialTaskThread's queue sort relies on. The dispatcher
 * reads the dependency list to decide when a task may run.
 */
package im.xinda.youdu.sdk.utils.OperationManager;

import adapter.YDCallableAdapter;

import im.xinda.youdu.sdk.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class OperationTask<V> extends FutureTask<V> implements Comparable {

    private int priority;
    /**
     * Stays null until the first addDependency, so readers must treat null and empty alike, as the
     * dispatcher does.
     */
    private List dependencies;
    private long submitTime;

    private OnDoneListener doneListener;


    public void addDependency(OperationTask task) {
        if (dependencies == null) {
            dependencies = new ArrayList();
        }
        dependencies.add(task);
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public List<OperationTask> getDependencies() {
        return dependencies;
    }

    public OperationTask(YDCallable<V> yCallable) {
        // The callable is wrapped in YDCallableAdapter so that FutureTask can run it.
        super(new YDCallableAdapter(yCallable));
    }

    @Override
    public int compareTo(Object o) {
        OperationTask other = (OperationTask) o;
        // Lower priority values sort first, and ties go to the earlier submit time. For example,
        // (1, t=5) comes before (1, t=9), and both come before (2, t=1).
        if (priority < other.getPriority()) {
            return -1;
        } else if (priority > other.getPriority()) {
            return 1;
        } else {
            if (this.submitTime < other.getSubmitTime()) {
                return -1;
            } else if (this.submitTime > other.getSubmitTime()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public int getPriority() {
        return priority;
    }

    @Override
    protected void done() {
        // FutureTask calls done once the task completes normally, fails or is cancelled, so the
        // listener fires in each of these cases.
        super.done();
        OnDoneListener listener = this.doneListener;
        if (listener != null) {
            listener.onDone();
        }
    }

    public void setDoneListener(OnDoneListener doneListener) {
        this.doneListener = doneListener;
    }

    public interface OnDoneListener {
        void onDone();
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public V get(){
        try {
            // A caller that is already interrupted gets null without waiting.
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }
            return super.get();
        } catch (InterruptedException e) {
            Logger.error(e);
        } catch (ExecutionException e) {
            Logger.error(e);
        } catch (Exception e) {
            Logger.error(e);
        }
        // Any failure, including an exception thrown by the callable, is logged and turned into
        // null. A null result therefore does not tell a failed task from one that returned null.
        return null;
    }
}
