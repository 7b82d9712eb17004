/*
 * Drives a two-row login screen: row 0 is either an account/password form or a mobile/SMS-code
 * form, chosen by loginType, and row 1 is a footer with the login button and links. The adapter
 * keeps the bound holders in fields and serves as the text watcher, click listener and touch
 * listener for all of them, so every edit, tap or touch runs through the same few refresh methods.
 * Those methods read the shared focusIndex, loginType and per-number countdown map to update clear
 * buttons, the SMS request button and the login button. LoginActivity, which must be the context,
 * supplies prefilled values and performs the actual login and SMS requests, then calls back here
 * with the results.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import config.DeviceConfig;

import app.chat.view.AppNavigator;
import app.chat.view.LoginErrorHandler;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.SpannableStringParser;
import im.xinda.youdu.ui.activities.BaseActivity;
import im.xinda.youdu.ui.activities.LoginActivity;
import im.xinda.youdu.ui.widget.ColorGradButton;

import java.util.HashMap;
import java.util.Map;

import im.xinda.youdu.R;

public class LoginAdapter extends RecyclerView.Adapter implements View.OnClickListener,View.OnTouchListener,TextWatcher {

    /**
     * Kept so the footer can apply it when it is bound later, since the setter may run before the
     * footer exists.
     */
    private boolean footerIconVisible;

    /**
     * Holds the views of the account/password form and hides the logo or the version-hint
     * container as DeviceConfig requests.
     */
    class AccountViewHolder extends RecyclerView.ViewHolder{
        EditText accountInput;
        EditText passwordInput;
        ImageButton clearAccountButton;
        ImageButton clearPasswordButton;
        TextView companyView;
        TextView switchLoginView;
        ImageView logoView;

        TextView hintView;
        LinearLayout extraContainer;

        public AccountViewHolder(View itemView) {
            super(itemView);
            accountInput = itemView.findViewById(R.id.login_account);
            passwordInput = itemView.findViewById(R.id.login_passwd);
            clearAccountButton = itemView.findViewById(R.id.clear_account);
            clearPasswordButton = itemView.findViewById(R.id.clear_passwd);
            companyView = itemView.findViewById(R.id.login_company_name);
            logoView = itemView.findViewById(R.id.login_logo);
            switchLoginView = itemView.findViewById(R.id.switch_login_type);

            hintView = itemView.findViewById(R.id.tv_version_hint);
            extraContainer = itemView.findViewById(R.id.ll_version_hint);
            DeviceConfig instance = DeviceConfig.instance;
            if (instance.hidesLogo())
                logoView.setVisibility(View.GONE);
            if(instance.hidesExtra())
                extraContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the views of the mobile/SMS-code form; its logoView is the view with id
     * iv_version_hint, which onClick routes to the FAQ.
     */
    class MobileViewHolder extends RecyclerView.ViewHolder {
        EditText mobileInput;
        EditText smsInput;
        ImageButton clearMobileButton;
        ImageButton clearSmsButton;
        ImageView logoView;
        TextView switchLoginView;
        Button sendSmsButton;
        TextView companyView;
        ProgressBar countdownProgress;
        RelativeLayout smsContainer;

        TextView hintView;
        LinearLayout extraContainer;

        public MobileViewHolder(View itemView) {
            super(itemView);
            mobileInput = itemView.findViewById(R.id.login_mobile);
            smsInput = itemView.findViewById(R.id.login_smscode);
            clearMobileButton = itemView.findViewById(R.id.clear_mobile);
            clearSmsButton = itemView.findViewById(R.id.clear_smscode);
            logoView = itemView.findViewById(R.id.iv_version_hint);
            sendSmsButton = itemView.findViewById(R.id.request_smscode);
            companyView = itemView.findViewById(R.id.login_company_name);
            countdownProgress = itemView.findViewById(R.id.loading_countdown);
            smsContainer = itemView.findViewById(R.id.view_request_sms_button);

            hintView = itemView.findViewById(R.id.tv_mobile_version_hint);
            switchLoginView = itemView.findViewById(R.id.switch_mobile_login_type);
            extraContainer = itemView.findViewById(R.id.ll_mobile_version_hint);
            DeviceConfig instance = DeviceConfig.instance;
            if (instance.hidesLogo())
                logoView.setVisibility(View.GONE);
            if(instance.hidesExtra())
                extraContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the footer's login button, loading bar, forgot-password link, server-switch link and
     * its icon.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder{

        ColorGradButton loginButton;

        ProgressBar loadingBar;

        TextView requestCodeView;

        TextView switchView;

        ImageView iconView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loginButton = itemView.findViewById(R.id.login_button);
            loadingBar = itemView.findViewById(R.id.pb_loading_view);
            requestCodeView = itemView.findViewById(R.id.request_password);
            switchView = itemView.findViewById(R.id.switch_enterprise);
            iconView = itemView.findViewById(R.id.icon_enterprise);
            // Starts disabled; updateSubmitState enables it once the active form's fields are
            // filled.
            loginButton.setEnabled(false);
            DeviceConfig instance = DeviceConfig.instance;
            if (instance.hidesExtra())
                requestCodeView.setVisibility(View.GONE);
        }
    }

    /**
     * Expected to be a LoginActivity, because many methods cast it to that class.
     */
    private Context context;

    /**
     * Set on the first bind of row 0 in account mode and null until then, which is why several
     * methods check it.
     */
    private AccountViewHolder accountHolder;

    private MobileViewHolder mobileHolder;

    private FooterViewHolder footerHolder;

    /**
     * Starts at 0, which matches no field, so no clear button shows until a field is touched or
     * focusInput runs.
     */
    private int focusIndex;    //获取焦点的index  :  2-accountInput 3-accountPassword 4-mobileInput 5-smsCodeInput

    /**
     * Set to the number that last passed the mobile-number check, or the number an SMS was just
     * sent to.
     */
    private String pendingMobile;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * adapter; both the countdown ticks and the delayed keyboard display run on it.
     */
    private Handler handler = new Handler();

    /**
     * The one pending tick, kept so it can be removed before a new countdown starts and two chains
     * don't run at once.
     */
    private CountdownTask countdownTask;

    /**
     * Maps each mobile number to the absolute time in milliseconds at which its SMS resend wait
     * ends, so every number keeps its own countdown across edits.
     */
    private Map countdownEnds = new HashMap();

    /**
     * Also decides which holder type row 0 gets in onCreateViewHolder and which branch of
     * onBindViewHolder runs.
     */
    private int loginType;   //0-账号登录  1-验证码登录

    public LoginAdapter(Context context, int loginType) {
        this.context = context;
        this.loginType = loginType;
    }

    /**
     * Holds the number and the seconds currently displayed; each run shows one second fewer.
     */
    class CountdownTask implements Runnable{

        int remainingSeconds;
        private String phone;

        public CountdownTask(String phone, int remainingSeconds) {
            super();
            this.phone = phone;
            this.remainingSeconds = remainingSeconds;
        }

        @Override
        public void run() {
            tickCountdown(phone, remainingSeconds - 1);
        }
    }

    /**
     * Shows the seconds left and schedules the next tick one second later, so the label counts
     * down once per second until 0. For example, seconds 3 shows 3, then 2, then 1; the 0 call
     * removes the map entry, re-enables the SMS button and restores its label.
     */
    private void tickCountdown(String phone, int seconds) {
        // Stops the chain if the user has since typed a different number; refreshSmsState resumes
        // it from the stored end time if they return.
        if(!mobileHolder.mobileInput.getText().toString().equals(phone))
            return;
        // Stops the chain once clearCountdown or the zero case has removed the entry, even though
        // a task may still be queued.
        if(!this.countdownEnds.containsKey(phone))
            return;
        if (seconds == 0) {
            this.countdownEnds.remove(phone);
            setLoginButtonEnabled(true);
            mobileHolder.sendSmsButton.setText(ResourceUtils.getFormattedString(R.string.login_request_sms_code));
        } else {
            mobileHolder.sendSmsButton.setText(ResourceUtils.getFormattedString(R.string.request_sms_with_countdown, "" + seconds));
            this.countdownTask = new CountdownTask(phone, seconds);
            handler.postDelayed(this.countdownTask, 1000);
        }
    }

    private void toggleLoginType(){
        // XOR with 1 flips 0 to 1 and 1 to 0.
        setLoginType(loginType ^ 1);
        updateClearButtons();
        //保存登陆模式记录
        YDLoginModel.getInstance().saveLoginType(loginType);
    }

    /**
     * Does nothing until the footer has been bound.
     */
    private void refreshFooterText(){
        if(footerHolder==null)
            return;
        footerHolder.requestCodeView.setText(ResourceUtils.getFormattedString(R.string.forget_password));
    }

    /**
     * Shows the button only when the field has text and is the focused one, hides it when the
     * field is empty, and otherwise leaves it as it was.
     */
    private void updateClearButton(EditText editText, ImageButton button, int inputIndex)
    {
        if (editText.length() > 0 && focusIndex == inputIndex)
            button.setVisibility(View.VISIBLE);
        else if (editText.length() == 0)
            button.setVisibility(View.GONE);
    }

    /**
     * Hides every clear button whose field is not focused before updateClearButton runs, so at
     * most one clear button, the focused field's, is visible afterwards.
     */
    private void updateClearButtons(){
        if(accountHolder!=null){
            if(focusIndex!= 2)
                accountHolder.clearAccountButton.setVisibility(View.GONE);
            if(focusIndex!=3)
                accountHolder.clearPasswordButton.setVisibility(View.GONE);

            updateClearButton(accountHolder.accountInput, accountHolder.clearAccountButton,2);
            updateClearButton(accountHolder.passwordInput, accountHolder.clearPasswordButton,3);
        }

        if(mobileHolder!=null){
            if(focusIndex!=4)
                mobileHolder.clearMobileButton.setVisibility(View.GONE);
            if(focusIndex!=5)
                mobileHolder.clearSmsButton.setVisibility(View.GONE);
            updateClearButton(mobileHolder.mobileInput, mobileHolder.clearMobileButton,4);
            updateClearButton(mobileHolder.smsInput, mobileHolder.clearSmsButton,5);
        }
    }

    /**
     * Despite the name, this switches the SMS request button between a blue, enabled look and a
     * gray, disabled look; it does nothing before the mobile form is bound.
     */
    private void setLoginButtonEnabled(boolean enabled) {
        if(mobileHolder==null)
            return;
        mobileHolder.smsContainer.setBackgroundResource(enabled ? R.drawable.bg_button_stroke_blue : R.drawable.bg_button_stroke_gray);
        mobileHolder.sendSmsButton.setEnabled(enabled);
        mobileHolder.sendSmsButton.setTextColor(ResourceUtils.getColor(enabled ? R.color.chinese_blue : R.color.gray));
    }

    /**
     * Returns true only when field validation passes for the current mode; any early redirect, or
     * a loginType other than 0 or 1, returns false, so onClick starts no login.
     */
    private boolean tryLogin(){
        boolean validateSuccess=false;
        switch (loginType) {
            case 0: {         //账号登陆   ，返回值为登陆验证信息是否成功
                int buin = ((LoginActivity)context).getBuin();
                // If a VPN is required but offline, the typed credentials are saved on
                // LoginActivity before the VPN screen opens, so they can be restored afterwards.
                if(YDApiClient.INSTANCE.getModelManager().getVPNModel().mustConnectVPN()
                        &&!YDApiClient.INSTANCE.getModelManager().getVPNModel().getIsVpnOnline()){
                    LoginActivity.loginFailAccount = accountHolder.accountInput.getText().toString();
                    LoginActivity.loginFailPassword = accountHolder.passwordInput.getText().toString();
                    AppNavigator.openVpnLoginChecked((BaseActivity) context);
                    break;
                }
                // With no enterprise setting and a buin of 0, no server is configured, so the user
                // is sent to server settings and validation is skipped.
                if (!((LoginActivity)context).isEnterprise() && buin == 0) {
                    LoginActivity.loginFailAccount = accountHolder.accountInput.getText().toString();
                    LoginActivity.loginFailPassword = accountHolder.passwordInput.getText().toString();
                    AppNavigator.openServerSetting(context);
                }else {
                    validateSuccess = LoginErrorHandler.getInstance(context).validateFields(null, accountHolder.accountInput.getText().toString(), accountHolder.passwordInput.getText().toString());
                }
            }
            break;
            // SMS mode validates only the mobile number and the code.
            case 1:{         //验证码登陆
                validateSuccess = LoginErrorHandler.getInstance(context).validateAccountFields(mobileHolder.mobileInput.getText().toString(),mobileHolder.smsInput.getText().toString());
            }
            break;
        }
        return validateSuccess;
    }

    /**
     * 处理发送验证码按钮逻辑
     *
     */
    private void refreshSmsState(){
        // Does nothing before the mobile form is bound.
        if(mobileHolder==null)
            return;
        String phone = mobileHolder.mobileInput.getText().toString();
        if (SpannableStringParser.isMobileNumber(phone)) {
            this.pendingMobile = phone;
            int remainingSeconds = 0;
            if (countdownEnds.containsKey(this.pendingMobile)){
                // Converts the stored end time into whole seconds, rounding up: 4500 ms left gives
                // 4 + 1 = 5, while exactly 4000 ms gives 4.
                long millisecondsRemaining = ((long)countdownEnds.get(pendingMobile)) - System.currentTimeMillis();
                remainingSeconds = (int)(millisecondsRemaining / 1000) + (millisecondsRemaining%1000==0?0:1);
            }
            // An unfinished wait cancels any queued tick and restarts the countdown from the
            // remaining seconds.
            if (remainingSeconds > 0) {
                setLoginButtonEnabled(false);
                handler.removeCallbacks(countdownTask);
                tickCountdown(this.pendingMobile, remainingSeconds);
            } else {
                setLoginButtonEnabled(true);
                mobileHolder.sendSmsButton.setText(ResourceUtils.getFormattedString(R.string.login_request_sms_code));
            }
        } else {
            // For input that fails the mobile check, the button is enabled only at exactly 11
            // characters, and its label is reset only when the length is not 11.
            boolean enabled = phone.length()==11;
            setLoginButtonEnabled(enabled);
            if (phone.length()!=11)
                mobileHolder.sendSmsButton.setText(ResourceUtils.getFormattedString(R.string.login_request_sms_code));
        }
    }
    /**
     * Focuses the first empty field of the active form, or the second field if the first has text,
     * and records that choice in focusIndex.
     */
    private void focusInput()
    {
        EditText input = null;
        if (loginType == 0) {
            if (accountHolder.accountInput.getText().length() == 0) {
                input = accountHolder.accountInput;
                focusIndex = 2;
            } else {
                input = accountHolder.passwordInput;
                focusIndex = 3;
            }
        }
        else
        {
            if (mobileHolder.mobileInput.getText().length() == 0) {
                input = mobileHolder.mobileInput;
                focusIndex = 4;
            } else {
                input = mobileHolder.smsInput;
                focusIndex = 5;
            }
        }

        if (input != null) {
            final EditText finalInput = input;
            // Requests focus and shows the keyboard 300 ms later, after the current bind has
            // returned.
            handler.postDelayed(() -> showKeyboardFor(finalInput), 300);
        }
    }



    private void showKeyboardFor(EditText input)
    {
        DisplayUtils.requestViewFocus(input);
        DisplayUtils.showKeyboard(context, input);
    }

    /**
     * Applies the flag at once if the footer exists; otherwise onBindViewHolder applies it later.
     */
    public void setFooterIconVisible(boolean footerIconVisible) {
        this.footerIconVisible = footerIconVisible;
        if(footerHolder!=null)
            footerHolder.iconView.setVisibility(footerIconVisible?View.VISIBLE:View.GONE);
    }

    /**
     * Enables the login button only when both fields of the active form have text; in SMS mode,
     * LoginActivity must also report a requested code for the current number. The mobile check
     * runs only after the field check has passed, which guarantees mobileHolder is bound.
     */
    public void updateSubmitState(){
        if(footerHolder==null)
            return;
        boolean enabled=false;
        if (loginType == 0) {
            if(accountHolder!=null){
                enabled = accountHolder.accountInput.getText().length() != 0 && accountHolder.passwordInput.getText().length() != 0;
            }
        }else{
            if(mobileHolder!=null){
                enabled = mobileHolder.mobileInput.getText().length()!=0&&mobileHolder.smsInput.getText().length()!=0;
            }
            if(enabled)
                enabled = ((LoginActivity)context).isRequestSMSCode(this.getMobile());
        }
        footerHolder.loginButton.setEnabled(enabled);
    }

    /**
     * Shared by all four inputs, so any edit refreshes the clear buttons, then the SMS button,
     * then the login button.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateClearButtons();
        refreshSmsState();
        updateSubmitState();
    }

    /**
     * Disables every input and link whatever the argument; the argument only decides whether the
     * loading bar shows. The footer must already be bound.
     */
    public void setLoadingState(boolean loading){
        if(accountHolder!=null){
            accountHolder.accountInput.setEnabled(false);
            accountHolder.passwordInput.setEnabled(false);
            accountHolder.clearAccountButton.setEnabled(false);
            accountHolder.clearPasswordButton.setEnabled(false);
        }
        if(mobileHolder!=null){
            mobileHolder.mobileInput.setEnabled(false);
            mobileHolder.clearMobileButton.setEnabled(false);
            mobileHolder.smsInput.setEnabled(false);
            mobileHolder.clearSmsButton.setEnabled(false);
            mobileHolder.sendSmsButton.setEnabled(false);
        }
        footerHolder.loginButton.lockDisabled();
        footerHolder.requestCodeView.setEnabled(false);
        footerHolder.switchView.setEnabled(false);
        footerHolder.loadingBar.setVisibility(loading?View.VISIBLE:View.GONE);
    }

    /**
     * Assumes the mobile form has been bound, unlike getPassword, which returns null.
     */
    public String getMobile()
    {
        return mobileHolder.mobileInput.getText().toString();
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Returns null before the account form is bound.
     */
    public String getPassword() {
        if(accountHolder==null)
            return null;
        return accountHolder.passwordInput.getText().toString();
    }

    /**
     * Assumes the mobile form is bound.
     */
    public String getSmsCode() {
        return mobileHolder.smsInput.getText().toString();
    }

    /**
     * Assumes the account form is bound.
     */
    public String getAccount() {
        return accountHolder.accountInput.getText().toString();
    }

    /**
     * Called with the outcome of an SMS request: the spinner is always hidden; with reset true, a
     * countdown of the given seconds starts for the current number.
     */
    public void onSmsSent(boolean reset, int countdown){
        this.setLoginButtonEnabled(true);
        mobileHolder.countdownProgress.setVisibility(View.GONE);
        if(reset) {
            String mobile = this.getMobile();
            // Stores an absolute end time, so for a countdown of 60 the wait ends 60000 ms from
            // now and refreshSmsState can recompute the remaining seconds later.
            countdownEnds.put(mobile, System.currentTimeMillis() + countdown * 1000);
            pendingMobile = mobile;
            this.setLoginButtonEnabled(false);
            this.handler.removeCallbacks(countdownTask);
            this.tickCountdown(mobile, countdown);
        }
        else {
            mobileHolder.sendSmsButton.setText(ResourceUtils.getFormattedString(R.string.login_request_sms_code));
            refreshSmsState();
        }
    }

    /**
     * Blanks the label and shows the spinner inside the button while a request is pending.
     */
    public void resetSmsButton() {
        if(mobileHolder!=null){
            mobileHolder.sendSmsButton.setText("");
            mobileHolder.smsContainer.setBackgroundResource(R.drawable.bg_button_stroke_blue);
            mobileHolder.countdownProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The code must be non-null; the cursor is placed after its last character.
     */
    public void fillSmsCode( String code) {
        mobileHolder.smsInput.setText(code);
        mobileHolder.smsInput.setSelection(code.length());
    }

    /**
     * Removing the entry makes any queued tick stop at its map check, and the refresh then
     * re-enables the SMS button.
     */
    public void clearCountdown() {
        this.countdownEnds.remove(mobileHolder.mobileInput.getText().toString());
        mobileHolder.smsInput.setText("");
        refreshSmsState();
    }

    /**
     * Counterpart of setLoadingState; the login button is recomputed by updateSubmitState instead
     * of simply being enabled.
     */
    public void enableInputs() {
        if(accountHolder!=null){
            accountHolder.accountInput.setEnabled(true);
            accountHolder.passwordInput.setEnabled(true);
            accountHolder.clearAccountButton.setEnabled(true);
            accountHolder.clearPasswordButton.setEnabled(true);
        }
        if(mobileHolder!=null){
            mobileHolder.mobileInput.setEnabled(true);
            mobileHolder.clearMobileButton.setEnabled(true);
            mobileHolder.smsInput.setEnabled(true);
            mobileHolder.clearSmsButton.setEnabled(true);
            mobileHolder.sendSmsButton.setEnabled(true);
        }
        updateSubmitState();
        footerHolder.requestCodeView.setEnabled(true);
        footerHolder.switchView.setEnabled(true);
        footerHolder.loadingBar.setVisibility(View.GONE);
    }

    /**
     * Ignores a call with the current type.
     */
    public void setLoginType(int loginType) {
        if(this.loginType == loginType) {
            return;
        }
        this.loginType = loginType;
        // Rebinds row 0, whose bind logic depends on loginType.
        notifyItemChanged(0);
        refreshFooterText();
        updateSubmitState();
    }

    /**
     * Cuts the password to its first 15 characters and returns true only if it was longer; setText
     * fires afterTextChanged and the refreshes run again.
     */
    public boolean trimPasswordLength() {
        if(accountHolder==null)
            return false;
        String pswText = accountHolder.passwordInput.getText().toString();
        int length = pswText.length();
        if (length>15) {
            accountHolder.passwordInput.setText(pswText.substring(0, 15));
            return true;
        }
        return false;
    }

    /**
     * Always two rows: the form at position 0 and the footer at position 1.
     */
    @Override
    public int getItemCount() {
        return 2;
    }

    /**
     * Uses the position as the view type, so types 0 and 1 mean form and footer.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The form layout is chosen from loginType at creation time; any other view type yields null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case 0:
                if(loginType == 0){
                    return new AccountViewHolder(LayoutInflater.from(context).inflate(R.layout.itemview_account_option, parent, false));
                }else {
                    return new MobileViewHolder(LayoutInflater.from(context).inflate(R.layout.itemview_mobile_option, parent, false));
                }
            case 1: return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.itemview_login_footer, parent, false));
            default: return null;
        }
    }

    /**
     * Stores each bound holder in its field and connects this adapter as its listener.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (position){
            case 0:{
                String companyName = ((LoginActivity)context).getCompanyName();
                if(loginType == 0) {
                    accountHolder = (AccountViewHolder) holder;
                    // Each watcher is removed before it is added, so rebinding the same holder
                    // does not register the adapter twice.
                    accountHolder.passwordInput.removeTextChangedListener(this);
                    accountHolder.passwordInput.addTextChangedListener(this);
                    accountHolder.accountInput.removeTextChangedListener(this);
                    accountHolder.accountInput.addTextChangedListener(this);
                    accountHolder.passwordInput.setOnTouchListener(this);
                    accountHolder.accountInput.setOnTouchListener(LoginAdapter.this);
                    accountHolder.clearPasswordButton.setOnClickListener(LoginAdapter.this);
                    accountHolder.clearAccountButton.setOnClickListener(LoginAdapter.this);
                    accountHolder.logoView.setOnClickListener(LoginAdapter.this);
                    accountHolder.switchLoginView.setOnClickListener(LoginAdapter.this);

                    // Prefills from LoginActivity only into empty fields, so text typed before a
                    // rebind is kept.
                    if (accountHolder.accountInput.getText().length() == 0)
                        accountHolder.accountInput.setText(((LoginActivity)context).getUserName());
                    if (accountHolder.passwordInput.getText().length() == 0)
                        accountHolder.passwordInput.setText(((LoginActivity)context).getPassword());
                    // The clearPsw flag is consumed once: the password is emptied and the flag
                    // reset.
                    if (LoginActivity.clearPsw) {
                        accountHolder.passwordInput.setText("");
                        LoginActivity.clearPsw = false;
                    }
                    if (companyName.length() > 0)
                        accountHolder.companyView.setText(companyName);
                    else
                        accountHolder.companyView.setText(ResourceUtils.getFormattedString(R.string.app_name_pre,ResourceUtils.getFormattedString(R.string.app_name)));
                } else {
                    mobileHolder = (MobileViewHolder) holder;
                    mobileHolder.sendSmsButton.setOnClickListener(this);
                    mobileHolder.mobileInput.setOnTouchListener(this);
                    mobileHolder.mobileInput.removeTextChangedListener(this);
                    mobileHolder.mobileInput.addTextChangedListener(this);
                    mobileHolder.smsInput.setOnTouchListener(this);
                    mobileHolder.smsInput.removeTextChangedListener(this);
                    mobileHolder.smsInput.addTextChangedListener(this);
                    mobileHolder.logoView.setOnClickListener(this);
                    mobileHolder.clearMobileButton.setOnClickListener(this);
                    mobileHolder.clearSmsButton.setOnClickListener(this);
                    mobileHolder.switchLoginView.setOnClickListener(this);

                    if (mobileHolder.mobileInput.getText().length() == 0){
                        String mobile = ((LoginActivity)context).getMobile();
                        try {
                            // Drops everything up to and including the first ")"; for "(1)234"
                            // this gives "234", and with no ")" the index of -1 plus 1 keeps the
                            // whole string.
                            mobile = mobile.substring(mobile.indexOf(")") + 1, mobile.length());
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                        mobileHolder.mobileInput.setText(mobile);
                    }

                    if (companyName.length() > 0) {
                        mobileHolder.companyView.setText(companyName);
                        mobileHolder.companyView.setVisibility(View.VISIBLE);
                    }else
                        mobileHolder.companyView.setText(ResourceUtils.getFormattedString(R.string.app_name_pre,ResourceUtils.getFormattedString(R.string.app_name)));
                }
                focusInput();
            }
            break;
            case 1:{
                footerHolder = (FooterViewHolder) holder;
                footerHolder.requestCodeView.setOnClickListener(LoginAdapter.this);
                footerHolder.loginButton.setOnClickListener(LoginAdapter.this);
                footerHolder.switchView.setOnClickListener(LoginAdapter.this);
                // Applies the visibility set by setFooterIconVisible before the footer existed.
                footerHolder.iconView.setVisibility(footerIconVisible?View.VISIBLE:View.GONE);
                refreshFooterText();
            }
            break;
        }
    }

    /**
     * Unused callbacks of TextWatcher; all refresh work happens in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Dispatches on view id, since one listener serves both forms and the footer.
     */
    @Override
    public void onClick(View v) {
        if (v.getId()  == R.id.request_password) {
            int buin = ((LoginActivity)context).getBuin();
            // Without a configured server, the forgot-password link opens server settings first
            // instead of asking LoginActivity.
            if (!((LoginActivity)context).isEnterprise() && buin == 0)  //先进行服务器设置
                AppNavigator.openServerSetting(context);
            else {
                ((LoginActivity)context).fetchForgotIsOpen();
            }
        }
        else if(v.getId() == R.id.login_button){
            // The login runs only if tryLogin passed validation without redirecting.
            boolean isLoginValid = tryLogin();
            if (isLoginValid) {
                if (loginType == 0) {
                    ((LoginActivity)context).loginForUser();
                } else {
                    ((LoginActivity)context).loginforMobile();
                }
            }
        }
        else if(v.getId() == R.id.login_logo){
            AppNavigator.openFaq(context);
        }
        else if(v.getId() == R.id.clear_account){
            accountHolder.accountInput.setText("");
        }
        else if(v.getId() == R.id.clear_passwd){
            accountHolder.passwordInput.setText("");
        }
        else if(v.getId()==R.id.clear_mobile){
            mobileHolder.mobileInput.setText("");
        }
        else if(v.getId() == R.id.clear_smscode)
        {
            mobileHolder.smsInput.setText("");
        }
        else if (v.getId()==R.id.request_smscode) {
            // The tapped button is disabled at once so a second tap cannot send another request
            // while this one is pending.
            v.setEnabled(false);
            this.resetSmsButton();
            ((LoginActivity)context).requestSMSCode();
        }
        else if(v.getId()==R.id.iv_version_hint){
            AppNavigator.openFaq(context);
        }
        else if(v.getId()==R.id.switch_enterprise){
            if (accountHolder!=null) {
                LoginActivity.loginFailAccount = accountHolder.accountInput.getText().toString();
                LoginActivity.loginFailPassword = accountHolder.passwordInput.getText().toString();
            }
            AppNavigator.openServerSetting(context);
        }
        else if(v.getId()==R.id.switch_login_type||v.getId()==R.id.switch_mobile_login_type){
            toggleLoginType();
        }
    }

    /**
     * Records which field was touched in focusIndex, so the matching clear button can appear.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.login_account) {
            focusIndex = 2;
        } else if (id == R.id.login_passwd) {
            focusIndex = 3;
        } else if (id == R.id.login_mobile) {
            focusIndex = 4;
        } else if (id == R.id.login_smscode) {
            focusIndex = 5;
        }
        updateClearButtons();
        // Returning false leaves the touch unconsumed, so the EditText still handles focus and
        // cursor placement.
        return false;
    }
}
