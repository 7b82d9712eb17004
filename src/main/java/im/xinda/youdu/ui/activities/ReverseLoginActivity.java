/*
 * Handles a login handed in from outside the app. It takes a hex-encoded token from the launching
 * intent's data URI or extras, decodes it to JSON, and logs out any current session. It then
 * stores the server settings the token carries and starts a reverse login with its login key.
 * While waiting, the logo spins. A login-success notification opens the main screen with the
 * original intent marked isLogin, and a logout result sends the user to the logout screen.
 * loadDataAndBindListeners reads the token field, so handleIntent must have set it first.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.analytics.YDAnalytics;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.lib.digest.Hex;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.utils.LanguageUtil;

import java.nio.charset.Charset;

import im.xinda.youdu.R;

import app.chat.view.AppNavigator;

public class ReverseLoginActivity extends BaseActivity {

    private ImageView logoImage;
    private TextView statusText;
    private String token;
    /**
     * Parses the text as JSON. If the result has a "token" key, that value is itself hex of UTF-8
     * JSON, so it is decoded and parsed again and the inner object is returned. If that inner
     * decoding fails, the error is logged and the outer object is returned instead. For example,
     * {"token":"<hex>"} yields the object the hex encodes, while {"buin":1} comes back unchanged.
     */
    private JSONObject decodeToken(String token){
        JSONObject object = JSON.parseObject(token);
        if (object.containsKey("token")){
            try {
                String decoded = new String(Hex.hexStringToBytes(object.getString("token")), Charset.forName("UTF-8"));
                return JSON.parseObject(decoded);
            } catch (Exception e) {
                Logger.error(getString(R.string.token_decode_failed));
            }
        }
        return object;
    }

    @Override
    public void findViewsId() {
        logoImage = findViewById(R.id.logo_image);
        statusText = findViewById(R.id.status_text);
        // The status message is formatted with the app name.
        statusText.setText(getString(R.string.reverse_login_status, LanguageUtil.getAppName()));
        show();
    }

    /**
     * With no authenticated session, this goes straight to the logout screen. Otherwise it shows a
     * progress dialog and asks the model to log out, and onLogout closes the dialog when the
     * result notification arrives.
     */
    private void doLogout() {
        if (!YDLoginModel.isAuthed()) {
            AppNavigator.logout(this);
        } else {
            showLoadingDialog(getString(R.string.logging_out));
            YDLoginModel.getInstance().logout();
        }
    }


    @Override
    public void initSecondaryIfOvermuch() {
    }

    /**
     * token 取自 data URI 的最后一段，没有 data 时取自 extras 中的 "token"。
     * @param intent
     * @return
     */
    @Override
    public boolean handleIntent(Intent intent) {
        String action = intent.getScheme();
        Uri uri = intent.getData();
        if (uri != null) {
            String host = uri.getHost();
            String dataString = intent.getDataString();
            // Everything after the last slash becomes the token, so a data string ending in
            // /abc123 gives abc123. With no slash, lastIndexOf returns -1 and the whole string is
            // used.
            String id = dataString.substring(dataString.lastIndexOf("/") + 1,
                    dataString.length());
            token = id;
        } else {
            Bundle bundle = intent.getExtras();
             token = bundle.getString("token");
        }
        return false;
    }


    @Override
    public void loadDataAndBindListeners() {
        String decodedToken = null;
        try {
            // If hex decoding fails, decodedToken stays null and the error is only logged.
            decodedToken =  new String(Hex.hexStringToBytes(token),
                    Charset.forName("UTF-8"));
        } catch (Exception e) {
            Logger.error(getString(R.string.token_decode_failed));
        }
        // Any existing session is logged out before the new server setting is saved and the
        // reverse login starts.
        doLogout();
        ServerInfo serverInfo = new ServerInfo();
        JSONObject obj = this.decodeToken(decodedToken);
        // buin and dnsport are read as ints and stored as strings, and a missing key reads as 0.
        // The display name reuses the buin.
        serverInfo.buin= ""+obj.getIntValue("buin");
        serverInfo.server  = obj.getString("dnshost");
        serverInfo.port = ""+obj.getIntValue("dnsport");
        serverInfo.name = ""+serverInfo.buin;
        serverInfo.intranet = "";
        // This local variable shadows the token field and holds the login key passed to
        // reverseLogin.
        String token = obj.getString("loginkey");
        YDLoginModel.getInstance().saveServerSetting(serverInfo);
        YDLoginModel.getInstance().reverseLogin(token,obj.getIntValue("buin"));

        YDAnalytics.getInstance().recordLoginStart(6);
    }


    @Override
    public int getContentViewId() {
        return R.layout.activity_reverse_login;
    }

    @Override
    public void initSetting(ToolbarConfig config) {

    }


    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long userId) {
        // Stops further notification delivery to this activity before passing its own intent,
        // flagged isLogin, to the main screen.
        NotificationCenter.clearHandlers(this);
        Intent intent = getIntent();
        intent.putExtra("isLogin", true);
        AppNavigator.openMainFromIntent(this, intent);
    }

    @NotificationHandler(name = "kLoginFailNotification")
    private void onLoginFail(int errCode, String msg) {
    }

    @NotificationHandler(name = "onLogoutResult")
    private void onLogout(int resultCode) {
        dismissLoadingDialog();
        AppNavigator.logout(this);
    }


    /**
     * Called from findViewsId after logoImage is looked up, so the view is already set when the
     * animation starts.
     */
    public void show() {
        Animation anima = AnimationUtils.loadAnimation(this,
                R.anim.loading);
        logoImage.startAnimation(anima);
    }
}
