/*
 * Turns network error callbacks into one alert dialog on the main thread. Both OnError overloads
 * post a task to the main executor, and that task formats the invalid-network-data string with a
 * numeric code and passes it to showError. One shared instance keeps weak references to the latest
 * context and to the last dialog it built. While that dialog is still showing, later errors are
 * dropped instead of stacked. With no live context, nothing is shown.
 */
package app.chat.view;

import im.xinda.youdu.R;

import android.content.Context;

import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.presenter.ErrorCodePresentListener;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.ui.dialog.BaseButtonDialog;

import app.dialog.AlertDialogBuilder;

import java.lang.ref.WeakReference;


public class ErrorDialogPresenter implements ErrorCodePresentListener {

    private static ErrorDialogPresenter instance;
    private WeakReference contextRef;
    private WeakReference errorDialogRef;

    public static synchronized ErrorDialogPresenter getInstance(Context ctx) {
        if (instance == null) {
            instance = new ErrorDialogPresenter();
        }
        // Every call replaces the stored context, even on an existing instance, so the next dialog
        // opens on the most recent caller's context.
        instance.setContext(ctx);
        return instance;
    }

    @Override
    public void OnError(YDHttpResponse response) {
        if (response == null) {
            return;
        }

        TaskManager.getMainExecutor().post(new Task() {
            @Override
            protected void run() {
                // A response with a JSON body reports its JSON status code; otherwise the
                // transport error code is shown.
                int statusCode = (response.getJson() != null) ? response.getJsonStatusCode() : response.getErrorCode();
                String msg = ResourceUtils.getFormattedString(R.string.invalid_network_data, String.valueOf(statusCode));
                // 弹出错误提示
                showError(msg);
            }
        });
    }

    public Context getContext() {
        return (contextRef == null) ? null : (Context)contextRef.get();
    }

    public void setContext(Context context) {
        this.contextRef = new WeakReference(context);
    }

    public void showError(String message){
        BaseButtonDialog shownDialog = (errorDialogRef == null) ? null : (BaseButtonDialog)errorDialogRef.get();
        // Only one error dialog at a time: if the previous one is still on screen, this message is
        // discarded.
        if(shownDialog != null){
            if(shownDialog.isShowing()){
                return;
            }
        }

        Context ctx = getContext();
        // The context is held weakly, so it may already be collected; in that case no dialog is
        // shown.
        if (ctx == null){
            return;
        }

        BaseButtonDialog dialog = new AlertDialogBuilder(ctx)
                .setMessage(message)
                .setTitle(ResourceUtils.getFormattedString(R.string.app_name))
                .setPositiveButton(ResourceUtils.getFormattedString(R.string.ok));
        // Remembered before show so the next call can tell whether this dialog is still up.
        errorDialogRef = new WeakReference(dialog);
        dialog.show();
    }

    @Override
    public void OnError(int errorCode, String responseBody) {
        TaskManager.getMainExecutor().post(new Task() {
            @Override
            protected void run() {
                String msg = ResourceUtils.getFormattedString(R.string.invalid_network_data, String.valueOf(errorCode));
                // 弹出错误提示
                showError(msg);
            }
        });
    }
}
