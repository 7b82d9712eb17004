/*
 * Asks the user to approve a login from another client, identified by the ctype and uuid extras.
 * Values 0 to 3 of ctype each pick a title and icon, and any other value finishes the screen.
 * Confirm and cancel both send the answer to confirmQrcode with the same ctype and uuid. The
 * kNotificationConfirmQrCode result then closes the screen, or on failure turns the confirm button
 * into a retry. The back key is swallowed, so the screen closes only through the close button or a
 * successful result.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.utils.ChatViewUtils;

import im.xinda.youdu.R;

public class ConfirmLoginActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Match the 0 and 1 values that sendConfirmResult passes for a refusal and an approval.
     */
    public static final int CANCEL_LOGIN = 0;
    public static final int CONFIRM_LOGIN = 1;
    private TextView closeBtn, cancelBtn, confirmBtn, titleView;
    private ImageView iconView;
    private String uuid;
    private int ctype;

    @Override
    public int getContentViewId() {
        return R.layout.activity_confirm_pc_login;
    }

    @Override
    public void findViewsId() {
        ChatViewUtils.INSTANCE.applyStatusBarColor(getWindow(), Color.WHITE, false);
        closeBtn = findViewById(R.id.close_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        confirmBtn = findViewById(R.id.confirm_btn);
        titleView = findViewById(R.id.login_title_view);
        iconView = findViewById(R.id.icon_view);
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // A missing ctype extra reads as -1 and makes handleIntent return true. uuid is null when
        // its extra is absent.
        ctype=intent.getIntExtra("ctype", -1);
        uuid=intent.getStringExtra("uuid");
        if(ctype==-1){
            return true;
        }
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(R.string.login_confirm_login_title);
        config.navigationIcon = NavigationIcon.CLOSE;
    }

    @Override
    public void initSecondaryIfOvermuch() {
        // Slides the screen in from the bottom while the previous screen holds still. The override
        // of finish plays the reverse slide.
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.hold_still);
    }

    @Override
    public void loadDataAndBindListeners() {
        closeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        if(ctype==0){
            titleView.setText(getString(R.string.login_confirm_login_web));
            iconView.setImageResource(R.drawable.login_ic_web);
        }else if(ctype==1){
            titleView.setText(getString(R.string.login_confirm_login_client));
            iconView.setImageResource(R.drawable.login_ic_desktop);
        }else if(ctype==2){
            titleView.setText(getString(R.string.login_confirm_login_google));
            iconView.setImageResource(R.drawable.login_ic_google);
        }else if(ctype==3){
            titleView.setText(getString(R.string.login_confirm_login_cloud));
            iconView.setImageResource(R.drawable.login_ic_cloud);
        }else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.confirm_btn){
            sendConfirmResult(true);
        }else if( id == R.id.cancel_btn){
            sendConfirmResult(false);
        }else if (id == R.id.close_btn){
            sendConfirmResult(false);
            finish();
        }
    }

    private void sendConfirmResult(boolean confirm) {
        // An approval is sent as 1 and a refusal as 0.
        YDApiClient.INSTANCE.getModelManager().getOtherModel().confirmQrcode(ctype, uuid, confirm?1:0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold_still, R.anim.slide_bottom_out);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key stops the screen from closing without sending any answer.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @NotificationHandler(name = "kNotificationConfirmQrCode")
    private void onConfirmLoginResult(boolean success, int errCode, String errMsg, int reqId) {        //确认结果回调
        if(success){
            finish();
        }else {
            showHint(getString(R.string.url_parse_failure), false);
            confirmBtn.setText(getString(R.string.try_again));
        }
    }
}
