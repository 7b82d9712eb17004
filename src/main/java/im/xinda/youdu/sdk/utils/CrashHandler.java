/*
 * Replaces the process-wide default uncaught-exception handler with a singleton once init is
 * called, keeping the previous handler. On a crash, handleException logs the throwable and renders
 * its stack trace together with each cause. It then submits an OperationDispatcher task that sends
 * the trace and the current log file as crash feedback; release builds only. uncaughtException
 * then pauses three seconds and kills the process.
 */
package im.xinda.youdu.sdk.utils;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.model.YDFeedbackModel;
import im.xinda.youdu.sdk.utils.OperationManager.OperationDispatcher;
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask;
import im.xinda.youdu.sdk.utils.OperationManager.YDCallable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = null;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Properties properties = new Properties();
    private Context context;

    private CrashHandler() {

    }

    /**
     * Lazily creates the one instance. Nothing is installed until init is called on it.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }

        return instance;
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException as written returns true on every path, so a crash always ends in the
        // sleep-and-kill branch below.
        if (!handleException(ex) && defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e("CrashHandler", "Error : ", e);
            }

            // 退出程序
            Process.killProcess(Process.myPid());
            // Reached only if killProcess returns; exit status 10.
            System.exit(10);
        }

    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @return true:如果处理了该异常信息; 否则返回false
     */
    public boolean handleException(Throwable ex) {
        // A null throwable counts as handled without logging or sending anything, and the caller
        // still kills the process.
        if (ex == null) {
            return true;
        }

        Logger.error(ex);

        final String trace = stackTraceToString(ex);

        OperationTask task = new OperationTask(new YDCallable() {
            @Override
            public Object call() {
                do {
                    sendFeedback(trace, Logger.getCurrentLogFile());
                } while (false);
                return null;
            }
        });

        // The send runs as a dispatcher task; get() is called on it before returning, and its
        // result is discarded.
        OperationDispatcher.submit(task);
        task.get();
        return true;
    }

    private String stackTraceToString(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);

        // After the top-level trace, each cause in the chain is printed again as its own full
        // trace, outermost first, into the same writer.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        String result = writer.toString();
        printWriter.close();
        return result;
    }

    public static void sendFeedback(String description, String file) {
        // Feedback is sent only when Logger.DEBUG is false.
        if (!Logger.DEBUG) {
            YDFeedbackModel.created().sendCrashFeedBackInfo(description, file);
        }
    }

    public void init(Context context) {
        this.context = context;
        // The previous handler is read before this one replaces it; reading it afterwards would
        // return this object.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
}
