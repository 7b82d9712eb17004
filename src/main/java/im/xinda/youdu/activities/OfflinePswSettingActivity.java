/*
 * Shows a switch for the offline security password and handles taps on it and on the modify row.
 * The switch image is on when a non-empty offline password is stored for the current account;
 * refreshSwitchState re-reads it whenever views are found or a new intent arrives. A Boolean
 * fetched through a callback (pswEnabled) decides whether turning the password off is allowed, and
 * enableFetched marks that it has arrived. A tap made before that point fetches the flag again
 * before showing the dialog. Confirming the close clears the stored password and redraws the
 * switch.
 */
package im.xinda.youdu.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.b.BaseDialog;
import im.xinda.youdu.b.ConfirmDialog;
import im.xinda.youdu.g.IntentHelper;
import im.xinda.youdu.lib.utils.StringUtils;
import im.xinda.youdu.model.Callback;
import im.xinda.youdu.model.ModelFacade;
import im.xinda.youdu.utils.BaseActivity;

public class OfflinePswSettingActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout pswSwitchLayout, modifyPswLayout;
    private TextView pswSwitchText;
    private ImageButton pswSwitchButton;

    /**
     * Cached copy of the stored offline password; null or empty means the switch is drawn off and
     * a tap starts password creation instead of the close dialog.
     */
    private String offlinePsw;
    /**
     * When true, the close dialog only explains that policy forbids closing; it is meaningful only
     * once enableFetched is true.
     */
    private boolean pswEnabled = false;
    private boolean enableFetched = false;

    @Override
    public void findViewIds() {
        pswSwitchLayout = (LinearLayout) findViewById(R.id.llPswSwitch);
        modifyPswLayout = (LinearLayout) findViewById(R.id.llModifyPsw);
        pswSwitchText = (TextView) findViewById(R.id.tvPswSwitch);
        pswSwitchButton = (ImageButton) findViewById(R.id.ibPswSwitch);
        refreshSwitchState();
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // Re-reads the stored password so the switch matches it when the activity is reached again
        // with a new intent.
        refreshSwitchState();
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.offline_psw_setting;
    }

    @Override
    public void initSetting(TitleBarConfig config) {
        config.showTitle = true;
        config.title = "安全密码设置";
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void bindDataAndSetListeners() {
        pswSwitchButton.setOnClickListener(this);
        modifyPswLayout.setOnClickListener(this);
        ModelFacade.getModelMgr().getOtherModel().offlinePswEnable(new Callback<Boolean>() {
            @Override
            public void onFinished(Boolean result) {
                pswEnabled = result;
                enableFetched = true;
            }
        });
    }

    private void refreshSwitchState() {
        // Skips all work until findViewIds has assigned the button, so calls made earlier do
        // nothing and leave offlinePsw unchanged.
        if (pswSwitchButton != null) {
            offlinePsw = ModelFacade
                    .getModelMgr()
                    .getDataManager()
                    .getCollectionDataManager()
                    .getOfflinePassword(ModelFacade.getModelMgr().getYdAccountInfo());
            if (!StringUtils.isEmptyOrNull(offlinePsw)) {
                pswSwitchButton.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
            } else {
                pswSwitchButton.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            }
        }
    }

    @Override
    public void setPart() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibPswSwitch:
                // Three cases: no password opens creation with code 1; a password with the flag
                // already known opens the dialog at once; otherwise the flag is fetched first and
                // the dialog opens from its callback.
                if (StringUtils.isEmptyOrNull(offlinePsw)) {
                    IntentHelper.gotoCreatePsw(this, 1);
                } else if (enableFetched) {
                    showClosePswDialog();
                } else {
                    ModelFacade.getModelMgr().getOtherModel().offlinePswEnable(new Callback<Boolean>() {
                        @Override
                        public void onFinished(Boolean result) {
                            enableFetched = true;
                            pswEnabled = result;
                            showClosePswDialog();
                        }
                    });
                }
                break;
            case R.id.llModifyPsw:
                // Modifying uses code 3 on the same creation screen, whatever the switch state.
                IntentHelper.gotoCreatePsw(this, 3);
                break;
            default:
                break;
        }
    }

    private void showClosePswDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle("提示");
        // pswEnabled false offers a confirm and cancel pair that clears the password; true shows a
        // single button with no listener, so nothing changes.
        if (!pswEnabled) {
            dialog.setContent("关闭密码设置将清除密码")
                    .setOneButton("确定")
                    .setTwoButton("取消")
                    .setDialogButtonClick(new BaseDialog.DialogButtonListener() {
                        @Override
                        public void onClick(String button) {
                            if ("确定".equals(button)) {
                                ModelFacade.getModelMgr()
                                        .getDataManager()
                                        .getCollectionDataManager()
                                        .clearOffLinePassword();
                                // refreshSwitchState reads the stored value again, so once the
                                // clear has taken effect the switch shows off and the next tap
                                // goes to creation.
                                offlinePsw = "";
                                refreshSwitchState();
                            }
                        }
                    })
                    .show();
        } else {
            dialog.setContent("公司安全策略要求设置安全密码，无法关闭开关")
                    .setOneButton("确定")
                    .setDialogButtonClick(null)
                    .show();
        }

    }
}
