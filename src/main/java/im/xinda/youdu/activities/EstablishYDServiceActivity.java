/*
 * Screen for requesting the service. Tapping the phone number places a call, and submitting asks
 * for a work email in an input dialog and sends it with AppController.requestManualEmail. A
 * loading dialog covers the request until the NOTIFICATION_SUBMIT_EMAIL result arrives.
 * onSubmitResult keeps that dialog up for at least 1.5 seconds before showing a success or failure
 * hint.
 */
package im.xinda.youdu.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.dialog.InputDialog;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.widget.LoadingDialog;
import im.xinda.youdu.lib.executor.GlobalExecutor;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.helper.Navigator;
import im.xinda.youdu.utils.DensityUtils;

public class EstablishYDServiceActivity extends BaseActivity{

    LoadingDialog loadingDialog;
    long lastSubmitTime = 0L;
    InputDialog inputDialog;

    TextView phoneView;

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void setContentView() {
        NotificationCenter.scanHandlers(this);
        setContentView(R.layout.establish_service);
    }

    @Override
    public void setToolbar() {
        setToolbar("开通服务", NavigationIcon.CLOSE);
    }

    @Override
    public void findViewIds() {
        phoneView=(TextView) findViewById(R.id.phone);
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials the shown number directly instead of opening the dialer with
                // the number filled in.
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:"+phoneView.getText().toString());
                intent.setData(data);
                startActivity(intent);
            }
        });
    }

    @Override
    public void bindDataAndSetListeners() {

    }

    @Override
    public void setPart() {

    }

    public void onClickQuickStart(View view) {
        Navigator.gotoQuickStart(this);
    }

    public void onSubmit(View view) {
        // The keyboard is hidden first so it does not cover the dialog; each call builds a new
        // InputDialog.
        DensityUtils.hideKeyboard(this, view);
        inputDialog = new InputDialog(this);
        inputDialog.setTitle("请输入您的工作邮箱\n以便获取开通指南");
        inputDialog.setHint("邮箱地址");
        inputDialog.setCancelTitle("取消");
        inputDialog.setDialogButtonClick(new InputDialog.DialogButtonClick() {
            @Override
            public void onSubmit(String input) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(EstablishYDServiceActivity.this);
                }
                loadingDialog.show("正在提交..");
                // Stamped just before the request so onSubmitResult can measure how long the
                // dialog has been showing.
                lastSubmitTime = System.currentTimeMillis();
                AppController.getInstance().requestManualEmail(input);
            }

            @Override
            public void onCancel() {

            }
        });
        inputDialog.show();

    }

    @NotificationHandler(name = "NOTIFICATION_SUBMIT_EMAIL")
    void onSubmitResult(boolean suc) {
        long cur = System.currentTimeMillis();
        if (cur - lastSubmitTime < 1500L) {
            final boolean succ = suc;
            GlobalExecutor.getMainExecutor().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            onSubmitResult(succ);
                        }
                    }, 1500L - (cur - lastSubmitTime));
        } else {
            loadingDialog.dismiss();
            if (suc == true) {
                showHint("开通指南已发到您的邮箱");
            } else {
                showHint("发送失败", false);
            }

        }
    }
}
