/*
 * Screens calls on Android N and later. For a call read as incoming, it reduces the caller's
 * handle to digits and searches users by that phone number. It then shows a floating
 * identification view on the main thread, no earlier than 300 ms after the search started. Every
 * path that reaches the end answers the call with a CallResponse built with builder defaults.
 */
package im.xinda.youdu.ui.service;

import android.net.Uri;
import android.os.Build;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.N)
public class MyCallScreeningService extends CallScreeningService {

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("CallDirection onDestroy 呼入电话 ");
    }

    @Override
    public void onScreenCall(@NonNull Call.Details callDetails) {
        // The direction API exists only from Android Q, so below Q the value stays -1 and the call
        // is logged as having an unknown direction.
        int callDirection = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            callDirection = callDetails.getCallDirection();
        }
        if (callDirection == Call.Details.DIRECTION_INCOMING) {
            Logger.info("CallDirection 呼入电话");
            Uri conn = callDetails.getHandle();
            // Returning here means respondToCall at the end of this method is not reached for this
            // call.
            if (conn == null) {
                return;
            } else {
                String originNumber = conn.getSchemeSpecificPart();
                // Example: a handle part of "+1 (555) 010-2000" becomes "15550102000".
                String phoneNumber = originNumber.replaceAll("\\D", "");
                Logger.info("PhoneNumber 纯电话号码: " + phoneNumber);
                // Captured so the search callback can work out how long the lookup took.
                final Long startTime = System.currentTimeMillis();

                YDApiClient.INSTANCE.getModelManager().getSearchModel().searchUsersForPhone(phoneNumber, new TaskCallback() {

                    // Reached only through onFinished below, which casts the result to a List, so
                    // a null result would fail at size().
                    public void onUsersFound(final List userModels) {
                        Logger.info("CallDirection 呼入电话 size: " + userModels.size() + " Phone number:" + callDetails.getHandle().toString());
                        Long delay = 0L;
                        // 从开始查询起至少延时300毫秒再处理
                        Long taskDurationTime = 300L;
                        Long currentTime = System.currentTimeMillis();
                        // Example: results arriving after 120 ms give a delay of 180 ms, while
                        // results after 450 ms leave the delay at 0.
                        if (currentTime - startTime < taskDurationTime) {
                            delay = taskDurationTime - (currentTime - startTime);
                        }

                        TaskManager.getMainExecutor().postDelayed(new Task() {
                            @Override
                            public void run() {
                                // Posted to the main executor because it creates or updates a
                                // view.
                                PhoneIdentifyFloatView.Companion.getOrCreate().showPhoneIdentifyFloatView(phoneNumber, userModels);
                            }
                        }, Math.max(delay, 0));
                    }

                    @Override
                    public void onFinished(Object result) {
                        onUsersFound((List) result);
                    }
                });

            }
        } else if (callDirection == Call.Details.DIRECTION_OUTGOING) {
            Logger.info("CallDirection 呼出电话");
        } else {
            Logger.info("CallDirection 未知呼叫方向");
        }

        // Builder defaults are used, so the response sets no screening options of its own.
        CallResponse.Builder callResponseBuilder = new CallResponse.Builder();
        CallResponse callResponse = callResponseBuilder.build();
        respondToCall(callDetails, callResponse);

    }
}
