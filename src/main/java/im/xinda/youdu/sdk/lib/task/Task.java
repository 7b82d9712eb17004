/*
 * Base unit of work for the executors: subclasses implement run, and the report flag makes
 * TaskWrapper pass a thrown exception to the crash handler as well as to the log.
 */
package im.xinda.youdu.sdk.lib.task;

public abstract class Task{

    private boolean reportToServer = false;

    protected abstract void run() throws Exception;

    public final void runTask() throws Exception{
        run();
    }

    public void setReportToServer(boolean reportToService) {
        this.reportToServer = reportToService;
    }

    public boolean isReportToServer() {
        return reportToServer;
    }
}
