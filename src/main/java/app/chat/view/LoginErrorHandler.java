/*
 * Validates login form input and shows login errors as dialogs whose buttons depend on the error
 * code. showErrorCode maps a code to a dialog type, resolveErrorMessage cleans the server text,
 * and showTypedDialog builds the dialog on the context held weakly by the shared instance from
 * getInstance. Types 1 and 2 offer FAQ or server-setting navigation. Type 3 opens the
 * verification-code screen for the last account instead of a dialog. Any other type shows a retry
 * dialog whose button may send the user back to login. With no live context, nothing is shown and
 * null is returned.
 */
package app.chat.view;

import im.xinda.youdu.R;

import app.activity.SdkBootstrap;

import android.app.Activity;
import android.content.Context;

import im.xinda.youdu.jgapi.AccountInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.ApiWrapper;
import im.xinda.youdu.sdk.storage.YDAccountInfo;
import im.xinda.youdu.sdk.utils.SpannableStringParser;
import im.xinda.youdu.ui.activities.CodeReceiverActivity;
import im.xinda.youdu.ui.activities.LoginActivity;
import im.xinda.youdu.ui.activities.VerifyPasswordActivity;
import im.xinda.youdu.ui.dialog.BaseButtonDialog;

import app.dialog.AlertDialogBuilder;

import java.lang.ref.WeakReference;

import im.xinda.youdu.sdk.utils.ResourceUtils;

public class LoginErrorHandler {
    private static LoginErrorHandler instance;
    private WeakReference contextRef;

    public static synchronized LoginErrorHandler getInstance(Context ctx) {
        if (instance == null) {
            instance = new LoginErrorHandler();
        }
        instance.setContext(ctx);
        return instance;
    }

    private void redirectToLogin() {
        Activity currentActivity = SdkBootstrap.getCurrentActivity();
        // Logging out from the login or code-receiver screen would reopen the flow the user is
        // already in, so those screens are left alone.
        if ((!(currentActivity instanceof LoginActivity)) &&
                (!(currentActivity instanceof CodeReceiverActivity))) {
            AppNavigator.logout(SdkBootstrap.getCurrentActivity());
        }
    }

    /**
     * The pressed label is not used; any retry press ends here, and the password-verification
     * screen is kept as it is.
     */
    private void redirectUnlessVerifying(String btn) {
        Activity currentActivity = SdkBootstrap.getCurrentActivity();
        if (currentActivity instanceof VerifyPasswordActivity) {
            return;
        }

        redirectToLogin();
    }

    /**
     * Buttons are told apart by their localized label, so the FAQ button opens the FAQ and OK does
     * nothing more.
     */
    private static void handleAction(Context ctx, String choice) {
        if (ResourceUtils.getFormattedString(R.string.faq).equals(choice)) {
            AppNavigator.openFaq(ctx);
        }
    }

    private static void handleChoice(Context ctx, String choice) {
        if (ResourceUtils.getFormattedString(R.string.help_faq).equals(choice)) {
            AppNavigator.openFaq(ctx);
        } else if (ResourceUtils.getFormattedString(R.string.server_setting).equals(choice)) {
            AppNavigator.openServerSetting(ctx);
        }
    }

    /**
     * message must not be null, since contains is called on it first. Example: "jginfod:12:bad
     * password" drops the prefix to give "12:bad password", then everything up to the first colon,
     * giving "bad password". Code -1 always gets the forced-logout text, whatever the message
     * says.
     */
    private static String resolveErrorMessage(int code, String message) {
        final String prefix = "jginfod:";
        if (message.contains(prefix)) {
            message = message.substring(prefix.length());
            int position = message.indexOf(":");
            if (position != -1) {
                message = message.substring(position + 1); // the underlying string message.
            }
        }
        if (code == -1) {
            message = ResourceUtils.getFormattedString(R.string.forced_logout_message);
        } else if (StringUtils.isEmptyOrNull(message)) {
            // An empty message after cleanup falls back to a generic text carrying the code, e.g.
            // code 57 gives the format filled with "57".
            message = String.format(ResourceUtils.getFormattedString(R.string.login_error_code_format), code + "");
        }
        return message;
    }

    /**
     * Both arguments must be non-null. Checks run in order and stop at the first failure: empty
     * account, empty password, then the account must parse as a mobile number.
     */
    public boolean validateAccountFields(String username, String password) {
        if (username.length() == 0) {
            showMessage(ResourceUtils.getFormattedString(R.string.account_no_empty));
            return false;
        }
        if (password.length() == 0) {
            showMessage(ResourceUtils.getFormattedString(R.string.password_no_empty));
            return false;
        }

        if (!SpannableStringParser.isValidMobile(username)) {
            showMessage(ResourceUtils.getFormattedString(R.string.username_error_hint));
            return false;
        }

        return true;
    }

    /**
     * Only checks that username and password are non-empty, reporting the first one that is
     * missing.
     */
    public boolean validateFields(String server, String username, String password) {
        if (username.length() == 0) {
            showMessage(ResourceUtils.getFormattedString(R.string.username_no_empty));
            return false;
        }
        if (password.length() == 0) {
            showMessage(ResourceUtils.getFormattedString(R.string.needs_password));
            return false;
        }
        return true;
    }

    public Context getContext() {
        return (contextRef == null) ? null : (Context) contextRef.get();
    }

    public void setContext(Context context) {
        this.contextRef = new WeakReference(context);
    }

    public void showErrorCode(int code, final String responseBody) {
        // map the error code to a dialog type:
        // 0 plain, 1 faq / server setting, 2 faq / ok, 3 mobile verification
        int dialogType = 0;
        // Codes other than 302, 322 and 3 keep type 0, which ends in the retry dialog.
        switch (code) {
            case 302:
                dialogType = 1;
                break;
            case 322:
                dialogType = 3;
                break;
            case 3:
                dialogType = 2;
                break;
        }

        // responseBody must be non-null. Codes 315 and 316 are only logged, and a body of exactly
        // "LOGINRESULT" shows nothing.
        if ((code == 315) || (code == 316)) {
            Logger.info("Don't show mobile error Dialog");
        } else if (responseBody.equals("LOGINRESULT")) {
            // no dialog for this result
        } else {
            String message = resolveErrorMessage(code, responseBody);
            showMessageWithType(message, dialogType);
        }
    }

    /**
     * Always uses type 0, so this goes through the retry dialog path.
     */
    public void showErrorDialog(String title, int code, String responseBody) {
        String message = resolveErrorMessage(code, responseBody);
        showTypedDialog(title, message, 0);
    }

    /**
     * Uses the given ctx rather than the stored one, so it can show even when the weak reference
     * is gone.
     */
    public void showDialogWithRetry(String title, String message, Context ctx) {
        BaseButtonDialog dialog = new AlertDialogBuilder(ctx)
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(ResourceUtils.getFormattedString(R.string.retry));

        dialog.setButtonListener((String choice) -> redirectUnlessVerifying(choice));
        dialog.show();
    }

    public BaseButtonDialog showMessage(String message) {
        return showMessageWithType(message, 0);
    }

    public BaseButtonDialog showMessageWithType(String message, int dialogType) {
        String title = ResourceUtils.getFormattedString(R.string.hint);
        return showTypedDialog(title, message, dialogType);
    }

    public BaseButtonDialog showTypedDialog(String title, String message, int dialogType) {
        Context ctx = getContext();
        if (ctx == null) {
            return null;
        }

        BaseButtonDialog dialog = null;
        // Types 1 and 2 build a dialog that is shown and returned at the end. Types 3 and default
        // handle their own display and return null.
        switch (dialogType) {
            case 2:
                dialog = new AlertDialogBuilder(ctx)
                    .setMessage(message)
                    .setTitle(title)
                    .setNegativeButton(ResourceUtils.getFormattedString(R.string.faq))
                    .setPositiveButton(ResourceUtils.getFormattedString(R.string.ok))
                    .setOnButtonClickListener((String choice) -> handleAction(ctx, choice));
                break;
            case 1:
                dialog = new AlertDialogBuilder(ctx)
                        .setMessage(message)
                        .setTitle(title)
                        .setNegativeButton(ResourceUtils.getFormattedString(R.string.help_faq))
                        .setPositiveButton(ResourceUtils.getFormattedString(R.string.server_setting))
                        .setOnButtonClickListener((String choice) -> handleChoice(ctx, choice));
                break;
            case 3:
                // The destination comes from the last used account, not from the failed input.
                AccountInfo accountInfo = ApiWrapper.getInstance().getLastAccountInfo();
                YDAccountInfo ydAccountInfo = new YDAccountInfo(accountInfo);
                String mobile = ydAccountInfo.getMobile();
                String email = ydAccountInfo.getEmail();
                int pattern = 0;
                // Bit 1 marks a valid mobile and bit 2 a valid email. Both valid gives 3 and the
                // mobile is used; email only gives 2 and the email is used; neither gives 0 and
                // the email is still passed.
                if (SpannableStringParser.isValidMobile(mobile)) {
                    pattern = pattern | 0x1;
                }
                if (SpannableStringParser.isValidEmail(email)) {
                    pattern = pattern | 0x2;
                }
                // 当手机号无效时假定肯定能收到邮件验证码，因此使用邮箱地址
                String tempVerifyCodeString = ((pattern & 0x1) != 0) ?
                        mobile :
                        email;

                AppNavigator.openForgotPasswordCode(ctx, tempVerifyCodeString, null, pattern, 1);
                return null;
            default:
                // The retry dialog is shown but not returned, so callers get null for this type.
                showDialogWithRetry(title, message, ctx);
                return null;
        }

        dialog.show();
        return dialog;
    }
}
