/*
 * Splash screen that decides where the app starts. onCreate checks the app signature, goes
 * fullscreen, and then shows the terms dialog on first run or carries on directly once the
 * acceptance flag is stored. After that, a user who is not authed goes to login after a delay,
 * while an authed user waits briefly for the databases before the main screen opens. Delayed steps
 * run through the shared handler, which back clears, and the notification handlers registered in
 * onCreate are cleared on login success or in onDestroy.
 */
package im.xinda.youdu.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.chat.view.AppNavigator;
import app.dialog.AlertHelper;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.NetworkConfig;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.presenter.SessionPresenter;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.ui.dialog.DialogButtonClick;

import im.xinda.youdu.R;

public class LaunchActivity extends Activity {
    public static final String FINISH_COMMAND = "FINISH_COMMAND";
    /**
     * Created with the activity on the main thread, so delayed navigation posted here runs on the
     * UI thread.
     */
    private Handler handler = new Handler();
    private Context context = this;

    /**
     * Keeps the terms dialog from being shown a second time.
     */
    boolean dialogShown = false;

    private void showPrivacyDialog(String tips) {
        // A null or empty text shows nothing and leaves dialogShown false.
        if (dialogShown || StringUtils.isEmptyOrNull(tips)) return;
        AlertHelper dialog = new AlertHelper(context);
        dialog.setTitle(R.string.terms_dialog_title);
        dialog.setNegativeButtonText(getString(R.string.terms_negative_button));
        dialog.setPositiveButtonText(getString(R.string.terms_positive_button));
        dialog.setContent(tips).setContentTextSize(15);

        // Outside touches cannot close it, so the user must pick a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnButtonClick(new DialogButtonClick() {
            @Override
            public void onButtonClick(final String input) {
                // The click is handled on the main executor, and any exception while dismissing or
                // navigating is swallowed.
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    protected void run() {
                        try {
                            dialog.dismiss();
                            // The button is told apart by comparing the reported text with the
                            // positive label; anything else counts as a decline and closes this
                            // screen.
                            if (input.equals(dialog.getPositiveButtonText())) {
                                // Mode 0 is MODE_PRIVATE, so this writes the same file and key
                                // that onCreate reads, and later starts skip the dialog.
                                SharedPreferences.Editor editor = getSharedPreferences("Youdu_app_start_name", 0).edit();
                                editor.putBoolean("data_key", true);
                                editor.apply();
                                YDApiClient.INSTANCE.getModelManager().getCollectionModel().setHaShownTerm();
                                NetworkConfig.setOnline(false);
                                enterMainScreen();
                            } else {
                                finish();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }).show();

        dialogShown = true;
    }

    /**
     * Leaves fullscreen before opening login, as the other methods that open login or main do.
     */
    private void enterMainScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppNavigator.openLogin(context);
    }

    private void exitApp() {
        finish();
    }

    /**
     * Same steps as enterMainScreen; it is posted with an 800 ms delay for users who are not
     * authed.
     */
    private void enterMainScreenDelayed() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppNavigator.openLogin(context);
    }

    private void proceedAfterLaunch() {
        // Authed users reach the main screen after a background wait for the databases; others go
        // to login after 800 ms.
        if (YDLoginModel.isAuthed()) {
            SessionPresenter.setIsLoadSession(false);
            YDApiClient.INSTANCE.getModelManager();
            TaskManager.getGlobalExecutor().post(new Task() {
                private void enterMainFromTask() {
                    // Back may have closed the screen while the databases were polled.
                    if (isFinishing()) {
                        return;
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    AppNavigator.openMainFromIntent(context, getIntent());
                }

                @Override
                public void run() {
                    // 每100毫秒检查一次，最多等待约1秒，直到数据库创建完成
                    int count = 0;
                    while (count < 10 && !YDApiClient.INSTANCE.getModelManager().dbsIsCreated()) {
                        ++count;
                        try {
                            Thread.sleep(100);
                        } catch (Exception ignored) {
                        }
                    }

                    // A tenth of the time left from a one-second budget: count 0 gives 100 ms,
                    // count 3 gives 70 ms, and count 10 gives 0, so polling plus delay never
                    // exceeds about one second.
                    int restTime = (int) ((1000 - (long) count * 100) * 0.1);
                    long delay = Math.max(0, restTime);
                    // Runs on the global executor, so navigation is posted back to the main-thread
                    // handler.
                    handler.postDelayed(this::enterMainFromTask, delay);
                }
            });
        } else {
            handler.postDelayed(this::enterMainScreenDelayed, 800);
        }
    }

    private void showTermsDialog() {
        String userTerms = getString(R.string.user_terms);
        String userPrivacy = getString(R.string.user_privacy);
        String protectPersonal = getString(R.string.personal_protection);

        String contents = getString(R.string.terms_dialog_content, userTerms, userPrivacy, protectPersonal);
        showPrivacyDialog(contents);
    }

    @NotificationHandler(name = "kLoginFailNotification")
    private void onLoginFail(int reasonCode, String message) {

    }

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) {
        // Once login succeeds, no further notifications reach this screen, FINISH_COMMAND
        // included.
        NotificationCenter.clearHandlers(this);
    }

    @NotificationHandler(name = FINISH_COMMAND)
    private void onNextActivityPrepare() {
        // Another screen sends this command, and the splash closes 500 ms later.
        handler.postDelayed(this::exitApp, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!DisplayUtils.checkAppSignature()) {// 安全检查
            // A failed signature check opens TamperedShowActivity and skips handler registration
            // and everything after it.
            Intent intent = new Intent(this, TamperedShowActivity.class);
            startActivity(intent);
            return;
        }

        // Registers this class's notification handler methods so the login and finish
        // notifications reach it.
        NotificationCenter.scanHandlers(this);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setStatusBarColor(Color.WHITE);
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        setContentView(R.layout.activity_launch);

        // The acceptance flag written by the terms dialog decides whether the dialog is skipped.
        SharedPreferences pref = getSharedPreferences("Youdu_app_start_name", MODE_PRIVATE);
        if (pref.getBoolean("data_key", false)) {
            proceedAfterLaunch();
        } else {
            showTermsDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Any error from clearing handlers is logged, not rethrown, so destruction always
            // completes.
            NotificationCenter.clearHandlers(this);
        } catch (Exception e) {
            Log.i(String.valueOf(this), "onDestroy" + e.getLocalizedMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the launch screen at once and drops any delayed navigation still pending.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            handler.removeCallbacksAndMessages(null);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
