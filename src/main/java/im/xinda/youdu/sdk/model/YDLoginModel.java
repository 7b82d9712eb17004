/*
 * Defines the login side of the SDK as an abstract model: notification key strings, server-setting
 * and token operations, and several login flows (account and hash, reverse token, SMS or email
 * code, mobile and multi-enterprise). Callers reach the one shared instance through getInstance,
 * which lazily builds a DefaultLoginModel and keeps it in a volatile static field. Two static
 * helpers read the current group id and auth flag straight from ApiWrapper's last account info
 * rather than from the model instance. Results of the asynchronous operations come back either
 * through TaskCallback arguments or as notifications posted under the key constants.
 */
package im.xinda.youdu.sdk.model;

import android.util.Pair;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.jgapi.EntAccount;
import im.xinda.youdu.jgapi.ServInfo;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.storage.YDAccountInfo;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.ArrayList;

public abstract class YDLoginModel {

	public abstract YDAccountInfo getAccountInfo();

	/**
	 * Two distinct int mode values, 0 and 1; getLoginType and saveLoginType use plain ints, and
	 * nothing in this class binds them to these constants.
	 */
	public final static int BUIN_MODE = 0;
	public final static int MOBILE_MODE = 1;

	/**
	 * 验证码类型：短信验证码
	 */
	public static final String kSendSmsLoginCodeSucc = "kSendSmsLoginCodeSucc";
	public static final String kSendSmsLoginCodeFailed = "kSendSmsLoginCodeFailed";
	/**
	 * 验证码类型：邮箱或短信
	 */
	public static final String kVerifySmsCodeSuccess = "kVerifySmsCodeSuccess";
	public static final String kVerifySmsCodeFailed = "kVerifySmsCodeFailed";
	public static final String kSendSmsOrEmailLoginCodeSucc = "kSendSmsOrEmailLoginCodeSucc";
	public static final String kSendSmsOrEmailLoginCodeFailed = "kSendSmsOrEmailLoginCodeFailed";
	public static final String kLoginFailNotification = "kLoginFailNotification";

	public static final String kLoginPwdDayLineNotification = "kLoginPwdDayLineNotification";

	public static final String kLoginSuccNotification = "kLoginSuccNotification";

	public final static String kFetchServerInfoSucc = "kFetchServerInfoSucc";

	public final static String kPushMessageClick = "kPushMessageClick";

	/**
	 * Unlike its neighbours, this key's string value is not the constant's own name, so
	 * subscribers must use the constant rather than a literal copy of its name.
	 */
	public final static String kOnLogoutResult = "onLogoutResult";

	public static final String kConnectStateChangeNotification = "kConnectStateChangeNotification";

	public static final String kFetchEnterpriseList = "kFetchEnterpriseList";

	public abstract void onLogin();

	public abstract void onLogout();

	public abstract void logout();

	public abstract boolean isLogin();

	public abstract int getLoginType();

	public abstract String getMobile();

	public abstract void saveLoginType(int type);

	/**
	 * The boolean varargs let callers omit the demo flag entirely; then the implementation
	 * receives an empty array, and it decides what that means.
	 */
	public abstract ServerInfo getServerSetting(boolean... isDemo);

	public abstract void saveServerSetting(ServerInfo info, boolean... isDemo);

	public abstract void saveServerSettingForCloud(int serviceType);

	public abstract void setServerSettingIfExists(boolean... isDemo);

	public abstract String getHttpToken();

	public abstract void fetchServerInfo(String email);

	public abstract void loginForUser(String username, int loginType,
			String hash);

	public abstract void reverseLogin(String token, int dateline);

	public abstract void loginForSMSCode(String smsCode);

	public abstract void loginForSMSOrEmailCode(String code);

	public abstract void requestExtraSMSCode();

	public abstract void requestLoginSmsCode(String phone, int type);

	public abstract void clearServerSetting();

	public abstract void fetchEnterpriseInfo(String email);

	/**
	 * A final modifier on an abstract method's parameter does not bind implementations, since
	 * overriding methods may declare the parameter without it.
	 */
	public abstract void loginForMobileWithAccount(final String enterpriseAndEmail,
			String account);

	public abstract void loginForMobile(String code);

	public abstract void disconnectAndStopRelogin();

	public abstract String getPwdErrorCodeMessage(int error_code);

	public abstract void requestNeedSecondVerifySmsCode();

	public abstract void resetLastAccount(boolean reset);
    public abstract void loginForMobileWithMultiEnterprise(String account);

	/**
	 * The two-argument overload below delegates here, so implementations of this form serve both
	 * call shapes.
	 */
	public abstract void setToken(String serviceType, String token, String host, String token2);

	/**
	 * The form for push services that have no channel or secret: the token and its push type.
	 */
	public void setToken(String token, String pushType) {
		// Passes null for the last two parameters, host and token2, so implementations of the
		// four-argument form must accept null in both.
		setToken(token, pushType, null, null);
	}

	/**
	 * Double-checked locking: the first call creates the instance, and every later call returns
	 * the same object without taking the lock.
	 */
	public static YDLoginModel getInstance() {
		// The unlocked check keeps synchronization off the common path once the instance exists.
		if (loginModel == null) {
			// Two threads can both see null above; the second check inside the lock makes the
			// later one reuse the object the first created instead of building another.
			synchronized (DefaultLoginModel.class) {
				if (loginModel == null) {
					loginModel = new DefaultLoginModel();
				}
			}
		}
		// The concrete DefaultLoginModel is handed out typed as the abstract base.
		return loginModel;
	}

	/**
	 * Reads the value fresh from ApiWrapper on every call with no caching here, so it reflects
	 * whatever last-account object ApiWrapper holds at that moment.
	 */
	public static long getGid() {
		return ApiWrapper.getInstance().getLastAccountInfo().GetGid();
	}

	public static boolean isAuthed() {
		return ApiWrapper.getInstance().getLastAccountInfo().IsAuthed();
	}

	/**
	 * Volatile is what makes the unlocked read in getInstance valid under the Java memory model: a
	 * thread that sees a non-null reference also sees the object's constructed state.
	 */
	private static volatile DefaultLoginModel loginModel;

	public abstract void setPwdUpdateWithAccountDic(JSONObject jsonObject,
                                                    String oldPwd, String newPwd, TaskCallback<Pair<Integer, String>> callback);

	public abstract void fetchForgotPwdOpenfinishBlock(
			TaskCallback<Pair<Integer, String>> callback);

	// 邮箱验证
	public abstract void fetchVerificationWithEmailOrPhoneNew(String email,
                                                              TaskCallback<Pair<Integer, String>> callback);

	public abstract void fetchVerifycodeCheckWithEmailOrPhoneNew(String code,
                                                                 int xd_uid, String xda_token, TaskCallback<Pair<Pair<Boolean, Integer>, String>> callback);

	public abstract void fetchEnterpriseInfoWithEmailNew(String email,
                                                         TaskCallback<Pair<Integer, ArrayList<EntAccount>>> callback);

	public abstract JSONArray toJSONArray(ArrayList<ServInfo> servList);
}
