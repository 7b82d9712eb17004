/*
 * Lets a user who is recovering a password pick which enterprise account to reset. handleIntent
 * first reads the lookup string, recovery method, password-strength flag and SMS code from the
 * launching intent. initSecondaryIfOvermuch then queries the enterprise accounts for that string.
 * A single result is selected at once, several are sorted and offered in a selector fragment, and
 * none or an error code shows a hint. The Next button stays disabled until selectedAccount is set
 * here or through setEnterprise; it then packs the account into JSON and forwards it, with the
 * lookup string, SMS code and strength flag, to the reset screen.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.jgapi.EntAccount;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.ui.fragment.EnterpriseSelectorFragment;
import im.xinda.youdu.ui.widget.ColorGradButton;

import java.util.ArrayList;
import java.util.Collections;

import im.xinda.youdu.R;

import app.chat.view.AppNavigator;

public class LoginForgotChooseAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Builds the label shown for an account, "name(account)" when the name is non-null and
     * non-empty (name "Sales", account "s01" gives "Sales(s01)"), otherwise the bare account.
     */
    public static String getEntName(EntAccount acc) {
        if (acc.getName() != null && acc.getName().length() != 0) {
            return acc.getName() + "(" + acc.getAccount() + ")";
        }
        return acc.getAccount();
    }

    private String searchText;
    private Context context = this;
    private TextView accountNameView;
    private ImageButton arrowButton;
    private ColorGradButton nextButton;
    private FrameLayout fragmentContainer;
    private TextView tipView;
    /**
     * Set only when the lookup returns more than one account; while it is null, tapping the name
     * or arrow does nothing.
     */
    private ArrayList enterpriseList;
    /**
     * Null until one account is chosen; the Next handler reads all of its fields.
     */
    private EntAccount selectedAccount;
    /**
     * Created lazily by the first showEnterpriseFragment call and reused after that.
     */
    private EnterpriseSelectorFragment enterpriseFragment;
    private String smsCode;
    private int findType;  //找回密码方式: 0 为手机, 否则为邮箱
    private boolean strongPwd = false; // 是否是强度密码

    @Override
    public void findViewsId() {
        this.accountNameView = (TextView) findViewById(R.id.activity_login_forgot_choose_account_textview_account_name);
        this.arrowButton = (ImageButton) findViewById(R.id.activity_login_forgot_choose_account_imagebutton_arrow);
        this.nextButton = (ColorGradButton) findViewById(R.id.activity_login_forgot_choose_account_button_next);
        this.fragmentContainer = (FrameLayout) findViewById(R.id.activity_login_forgot_choose_account_fragment_container);
        this.tipView = (TextView) findViewById(R.id.tipview);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_login_forgot_choose_account;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        searchText = intent.getStringExtra("findStr");
        // A missing findType extra defaults to 0, so the screen then behaves as phone recovery.
        findType = intent.getExtras().getInt("findType", 0);
        strongPwd = intent.getExtras().getBoolean("isStrongPwd", false);
        smsCode = intent.getExtras().getString("smsCode");
        return false;
    }

    @Override
    public void initSecondaryIfOvermuch() {
        if (searchText != null) {
            // Runs asynchronously; the callback receives a Pair of an Integer result code and, on
            // code 0, the list of matching accounts.
            YDLoginModel.getInstance().fetchEnterpriseInfoWithEmailNew(searchText, new TaskCallback() {
                @Override
                public void onFinished(Object result) {
                    handleEnterpriseResult((Pair) result);
                }

                private static int compareEntNames(EntAccount a1, EntAccount a2) {
                    return a1.getEntName().compareTo(a2.getEntName());
                }

                public void handleEnterpriseResult(Pair result) {
                    final Integer code = (Integer) result.first;
                    // Next is disabled before the result is examined; only the single-account
                    // branch enables it again, so with several accounts it waits for
                    // setEnterprise.
                    nextButton.setEnabled(false);
                    if (code == 0) {
                        ArrayList list = (ArrayList) result.second;
                        if (list.size() > 1) {
                            // Sorts ascending by enterprise name with String.compareTo, which is
                            // case-sensitive, so "Beta" sorts before "alpha".
                            Collections.sort(list, (acc1, acc2) -> compareEntNames((EntAccount) acc1, (EntAccount) acc2));
                            showEnterpriseFragment(list);
                            enterpriseList = list;
                        } else if (list.size() == 1) {
                            selectedAccount = (EntAccount) list.get(0);
                            accountNameView.setText(getEntName((EntAccount) list.get(0)));
                            nextButton.setEnabled(true);
                        } else {
                            // An empty list is reported with the no-mobile or no-email hint,
                            // chosen by findType.
                            showHintNoIcon(getString(findType == 0 ? R.string.activity_login_forgot_pwd_no_mobile : R.string.activity_login_forgot_pwd_no_email));
                        }
                    } else if (code == 25) {
                        // Code 25 always maps to the no-mobile hint and 26 to the no-email hint,
                        // whatever findType is; any other non-zero code takes its text from
                        // getPwdErrorCodeMessage.
                        showHintNoIcon(getString(R.string.activity_login_forgot_pwd_no_mobile));
                    } else if (code == 26) {
                        showHintNoIcon(getString(R.string.activity_login_forgot_pwd_no_email));
                    } else {
                        showHintNoIcon(YDLoginModel.getInstance().getPwdErrorCodeMessage(code));
                    }
                }
            });
        } else {
            // No lookup string came with the intent, so no query runs and a fixed error hint asks
            // the user to go back.
            showHintNoIcon("查询数据出错，请返回上一步");
        }
    }

    @Override
    public void initSetting(ToolbarConfig toolbarConfig) {
        toolbarConfig.title = this.getString(R.string.activity_login_forgot_choose_account_title);
        toolbarConfig.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void loadDataAndBindListeners() {
        this.accountNameView.setOnClickListener(this);
        this.arrowButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);

        // The explanatory tip matches the recovery method: findType 0 picks the mobile text, any
        // other value the email text.
        tipView.setText(getString(findType == 0 ? R.string.mobileForgetPwdHint : R.string.emailForgetPwdHint));
    }

    @Override
    public void onClick(View v) {
        final int t = v.getId();
        if (t == R.id.activity_login_forgot_choose_account_button_next) {
            // Serialises the chosen account under the keys account, buin, entname, name and gid;
            // the reset screen receives this as one JSON string.
            JSONObject json = new JSONObject();
            json.put("account", selectedAccount.getAccount());
            json.put("buin", selectedAccount.getBuin());
            json.put("entname", selectedAccount.getEntName());
            json.put("name", selectedAccount.getName());
            json.put("gid", selectedAccount.getGid());
            final String jsonString = json.toJSONString();

            AppNavigator.gotoResetPwd(context, strongPwd, jsonString, searchText, smsCode);
        } else if (t == R.id.activity_login_forgot_choose_account_textview_account_name || t == R.id.activity_login_forgot_choose_account_imagebutton_arrow) {
            // Only a multi-account result can be reopened; with a single or absent result the tap
            // is ignored.
            if (enterpriseList != null)
                showEnterpriseFragment(enterpriseList);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the Android back key. Only the first press closes an open selector, and
        // that event is consumed rather than passed on to super.
        if (keyCode == 4 && event.getRepeatCount() == 0 &&
                enterpriseFragment != null && enterpriseFragment.isShowing()) {
            enterpriseFragment.close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void closeEnterpriseFragment(boolean animated) {

    }

    /**
     * Records the chosen account, shows its label and enables Next, the same state the
     * single-result branch reaches.
     */
    public void setEnterprise(EntAccount account) {
        selectedAccount = account;
        accountNameView.setText(getEntName(account));
        nextButton.setEnabled(true);
    }

    public void showEnterpriseFragment(ArrayList<EntAccount> list) {
        // The fragment is added to the container only once; commitAllowingStateLoss lets the
        // commit go ahead even after the activity state has been saved. Later calls only refresh
        // the accounts and show the panel again.
        if (enterpriseFragment == null) {
            enterpriseFragment = new EnterpriseSelectorFragment();
            FragmentTransaction ft = ((LoginForgotChooseAccountActivity) context).getSupportFragmentManager().beginTransaction();
            ft.add(R.id.activity_login_forgot_choose_account_fragment_container, enterpriseFragment).commitAllowingStateLoss();
        }
        enterpriseFragment.setAccounts(list);
        enterpriseFragment.showPanel(fragmentContainer);
    }
}
