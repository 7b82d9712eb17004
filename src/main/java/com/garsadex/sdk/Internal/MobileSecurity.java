/*
 * Wraps one native SDK instance behind a long handle and turns Java calls into native calls, on
 * top of a few Android device checks and a data migration step. initSDK must run first: it sets up
 * the helper singletons, works out the flag bits, and stores the handle from createInstanceNative.
 * Almost every later method calls ensureNativePtr and then forwards to a static native method with
 * that handle. A non-zero int result becomes an SFException. Listener methods keep maps from each
 * Java listener to the handle returned by native registration, so unregistering and clearing can
 * pass that handle back. close destroys the instance and zeroes the handle.
 */
package com.garsadex.sdk.Internal;

import mobile.core.device.cleanup.AppDataCleaner;
import mobile.core.device.emulator.EmulatorDetector;
import mobile.core.device.root.RootDetector;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.text.TextUtils;

import com.garsadex.sandbox.business.file.jni.CryptoFilesManager;
import com.garsadex.sandbox.common.SandboxInit;
import com.garsadex.sandbox.common.network.NetworkManager;
import com.garsadex.sdk.json.JsonUtils;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFException;
import com.garsadex.sdk.base.SFLineResultListener;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFRaiseAuthorListener;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFResetPasswordListener;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.base.SFTcpServerDisconnectListener;
import com.garsadex.sdk.base.SFTunnelStatus;
import com.garsadex.sdk.base.SFTunnelStatusListener;
import com.garsadex.sdk.base.SFUpdatePolicyErrorCode;
import com.garsadex.sdk.base.SFUploadLogListner;
import com.garsadex.sdk.base.SFVersionListener;
import com.garsadex.sdk.base.interval.AuthResultListener;
import com.garsadex.sdk.device.DeviceIdCacheManager;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.utils.IoUtils;
import com.garsadex.sdk.utils.SFLogN;

import java.io.Closeable;
import java.io.InputStream;
import java.net.IDN;
import java.util.HashMap;
import java.util.Map;

public class MobileSecurity implements Closeable {
	private static final String TAG = "MobileSecurity";
	private SFSDKMode mSDKMode;

	/**
	 * Handle returned by createInstanceNative. Zero means no instance exists yet or close has run,
	 * and ensureNativePtr rejects calls in that state. Every instance method that reaches native
	 * code passes this value as ptr.
	 */
	private long mNativePtr = 0;
	private AuthResultListener mAuthResultListener = null;
	/**
	 * Each map links a Java listener to the native registration handle for it. Each map is also
	 * used as its own lock inside the synchronized register and unregister methods.
	 */
	private Map<SFTunnelStatusListener, Long> mTunnelStatusListeners = new HashMap<SFTunnelStatusListener, Long>();
	private Map<SFTcpServerDisconnectListener, Long> mTcpServerDisconnectListeners = new HashMap<SFTcpServerDisconnectListener, Long>();
	private Map<SFVersionListener, Long> mVersionListeners = new HashMap<SFVersionListener, Long>();
	private Map<SFLogoutListener, Long> mLogoutListeners = new HashMap<SFLogoutListener, Long>();

	/**
	 * Static, so once any instance finishes initSDK, a later initSDK call on any instance logs a
	 * warning and returns early.
	 */
	private static boolean mInited = false;
	private Context mAppContext;
	/**
	 * Flag bits actually sent to native, after initSDK adds its process bit and default bit.
	 * updatePolicy reads this to check for 0x40.
	 */
	private int mFlags;

	protected MobileSecurity() {
		super();
	}

	static {
		// Runs when the class is initialized, so every native method below is bound before its
		// first use. If the library cannot be loaded, class initialization fails with
		// UnsatisfiedLinkError.
		System.loadLibrary("emmsdk");
	}

	/**
	 * Turns enum keys into their stringValue form for JNI. A null map returns null, which is
	 * passed on to native unchanged. A null key throws IllegalArgumentException. Values are copied
	 * as they are, including null.
	 */
	private Map<String, String> checkAndConvertExtraMap(Map<SFSDKExtras, String> iExtrasMap) {
		if(iExtrasMap == null){
			return null;
		}
		Map<String, String> nativeMap = new HashMap<String, String>();
		for(Map.Entry<SFSDKExtras, String> entry: iExtrasMap.entrySet()){
			if(entry.getKey() == null){
				throwIllegalArgumentException("key不能为空！");
			}
			nativeMap.put(entry.getKey().stringValue(), entry.getValue());
		}
		return nativeMap;
	}

	/**
	 * Sums the bits 1, 2, 4 and so on up to 0x2000, giving 0x3FFF (16383), and accepts only 1
	 * through 16383. For example, 0x402 (1026) passes, while 0x4000 or 0 throws
	 * IllegalArgumentException. The method returns true or throws; it never returns false.
	 */
	private boolean checkFlagsIsVaild(int flags) {
		int max_flags = 0, min_flags = 1;
		for(int i = min_flags; i < 0x00004000; i = i << 1) {
			max_flags += i;
		}

		if(flags > max_flags || flags < 1) {
			throwIllegalArgumentException("flags:" + flags + " is invalid.");
		}

		return true;
	}

	private final void ensureNativePtr() {
		if(mNativePtr == 0) {
			throw new SFException("native引用为空! 可能原因\n"
					+ "1.您未初始化(请初始化)\n2.初始化失败(检查初始化时传入参数是否正确)");
		}
	}

	/**
	 * Throws when mSDKMode is MODE_SANDBOX. The check is the same as in ensureVpnMode.
	 */
	private final void ensureSandboxMode() {
		if(mSDKMode == SFSDKMode.MODE_SANDBOX) {
			throw new SFException("模式错误! 当前模式不能调用此API");
		}
	}

	private final void ensureVpnMode() {
		if(mSDKMode == SFSDKMode.MODE_SANDBOX) {
			throw new SFException("模式错误! 当前模式不能调用此API");
		}
	}

	/**
	 * Finds this process's name by matching the process id against ActivityManager's list of
	 * running app processes. Returns null if no entry matches.
	 */
	private String getCurrentProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		for(ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
			if(appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	/**
	 * Static, so it works with no instance or handle. It goes straight to native code.
	 */
	public static long getForwardPort() {
		SFLogN.info(TAG, "getForwardPort invoke!");
		return getForwardPortNative();
	}

	/**
	 * Removes every whitespace run, not just the ends. For example, " host .x " becomes "host.x".
	 * Null or empty input is returned as it is.
	 */
	private String getStringWithoutSpace(String str) {
		if(TextUtils.isEmpty(str)) {
			return str;
		}
		return str.replaceAll("\\s+", "").trim();
	}

	/**
	 * Logs the content of the asset version.txt. Any failure to open or read it is swallowed, so a
	 * missing asset never stops initSDK. The stream is closed in every case.
	 */
	private void printVersionInfo() {
		InputStream versionInputStream = null;
		try {
			versionInputStream = mAppContext.getAssets().open("version.txt");
			String version = IoUtils.readString(versionInputStream, "UTF-8");
			SFLogN.info(TAG,"version:\n"+version);
		} catch(Exception e) {
		} finally {
			IoUtils.closeQuietly(versionInputStream);
		}
	}

	private final void throwIllegalArgumentException(String msg) {
		throw new IllegalArgumentException(msg);
	}

	private final void throwNativeExcuException() {
		throw new SFException("Native方法执行失败! 可能原因\n" + "1.内存不够 2.参数不合法");
	}

	// ------------ 外部访问函数 -----------------------

	protected synchronized boolean allowResetPassword() {
		ensureNativePtr();
		// The checks run in order. A public user is refused first. Then a user whose isLocal is
		// not "1" is refused. Only after both pass does chg_pwd_enable decide, and only the exact
		// string "1" allows a reset.
		if(TextUtils.equals(getInternalConf("isPubUser"), "1")) {
			//公共用户，不可以改密码
			SFLogN.debug(TAG, "pubUser not allowResetPassword");
			return false;
		}
		if(!TextUtils.equals(getInternalConf("isLocal"), "1")) {//不是员工用户
			SFLogN.debug(TAG, "external user not allowResetPassword");
			return false;
		}
		return TextUtils.equals(getInternalConf("chg_pwd_enable"), "1");
	}

	protected synchronized void cancelAuth() {
		ensureNativePtr();
		cancelNative(mNativePtr);
	}

	protected synchronized void clearApplicationData() {
		ensureNativePtr();
		// Cleans through the context held by GarsadexCore, which initSDK sets up, not through
		// mAppContext.
		AppDataCleaner cleaner = new AppDataCleaner(GarsadexCore.getContext());
		cleaner.clear();
	}

	protected synchronized void clearLogoutListeners() {
		ensureNativePtr();
		// Each non-zero handle is unregistered natively before the map is emptied. After that the
		// same listener objects can be registered again.
		synchronized(mLogoutListeners) {
			for(long lg : mLogoutListeners.values()) {
				if(lg != 0) {
					unregisterLogoutListenerNative(mNativePtr, lg);
				}
			}
			mLogoutListeners.clear();
		}
	}

	protected synchronized void clearTunnelStatusListeners() {
		ensureNativePtr();
		ensureVpnMode();
		synchronized(mTunnelStatusListeners) {
			for(long lg : mTunnelStatusListeners.values()) {
				if(lg != 0) {
					unregisterTunnelListenerNative(mNativePtr, lg);
				}
			}
			mTunnelStatusListeners.clear();
		}
	}

	@Override
	public synchronized void close() {
		if(mNativePtr != 0) {
			// Zeroing the handle makes close idempotent, and later calls that check the handle
			// throw SFException instead of using a destroyed instance.
			destroyInstanceNative(mNativePtr);
			mNativePtr = 0;
		}
	}


	public void doMigrateSandBoxData(Context iAppContext) {
		SFLogN.info(TAG, "doMigrateSandBoxData invoke!");
		// If waiting for the migration returns false, the process exits with status 0, so the
		// conversion below runs only after a successful wait.
		if (!CryptoFilesManager.getInstance().waitingMigratingIfNeed(false)){
			// 等待迁移失败则直接退出进程
			SFLogN.info(TAG, "migrating android 11 data error!");
			System.exit(0);
		}
		CryptoFilesManager.getInstance().doConVersionDataAndMigrate(iAppContext);
	}

	protected synchronized void doSecondaryAuth(SFAuthType type, Map<String, String> extras) {
		ensureNativePtr();
		if(type == SFAuthType.AUTH_TYPE_UNKNOWN) {
			throwIllegalArgumentException("参数错误! 可能原因　1.认证类型非法");
		}
		// extras goes to native as it is, with no key conversion, unlike the extras map given to
		// initSDK.
		int res = doSecondaryAuthNative(mNativePtr, type.intValue(), extras);
		if(res != 0) {
			throwNativeExcuException();
		}
	}

	protected void enableDebugLog(boolean enable) {
		if(enable) {
			SFLogN.info(TAG, "enableDebugLog true, open debug log");
			// Sends 3 to the native logger when enabled and 4 when disabled.
			SFLogN.setLogLevelNative(3);
		} else {
			SFLogN.info(TAG, "enableDebugLog false, close debug log");
			SFLogN.setLogLevelNative(4);
		}
	}

	protected synchronized void executeAction(String action) {
		ensureNativePtr();
		int res = executeActionNative(mNativePtr, action);
		if(res != 0) {
			throwNativeExcuException();
		}
	}

	protected synchronized SFAuthStatus getAuthStatus() {
		ensureNativePtr();
		int iStatus = getAuthStatusNative(mNativePtr);
		// The status is logged at error level even on success. Positive codes are mapped through
		// SFAuthStatus.valueOf, and zero or negative codes become AuthStatusNone.
		SFLogN.error(TAG, "getAuthStatus status:" + iStatus);
		if(iStatus > 0) {
			return SFAuthStatus.valueOf(iStatus);
		}
		return SFAuthStatus.AuthStatusNone;
	}

	protected String getAworkName() {
		// Calls native directly, without ensureNativePtr or the empty-key check that
		// getInternalConf applies.
		return getInternalConfNative(mNativePtr, "aworkName");
	}

	protected String getInternalConf(String confName) {
		ensureNativePtr();
		// A null or empty name returns null after logging; it does not throw.
		if(TextUtils.isEmpty(confName)) {
			SFLogN.error(TAG, "getInternalConf arg valid");
			return null;
		}
		return getInternalConfNative(mNativePtr, confName);
	}

	protected synchronized String getOptions(SFSDKOptions key) {
		ensureNativePtr();
		if(key == null) {
			throwIllegalArgumentException("key不能为空！");
		}
		// The option key is sent to native as its stringValue.
		return getOptionsNative(mNativePtr, key.stringValue());
	}

	protected String getSDKLogDir() {
		return SFLogN.getSDKLogDir();
	}

	protected synchronized String getSdkVersion() {
		ensureNativePtr();
		return getSdkVersionNative(mNativePtr);
	}

	protected String getSelectLineUrl() {
		return getInternalConfNative(mNativePtr, "selectLine");
	}

	protected String getVersionConf() {
		ensureNativePtr();
		return getVersionConfNative(mNativePtr);
	}

	protected synchronized String[] getWhiteAppList() {
		ensureNativePtr();
		return getWhiteAppListNative(mNativePtr);
	}

	protected synchronized String[] getWhiteSignatureList() {
		ensureNativePtr();
		return getWhiteSignatureListNative(mNativePtr);
	}

	protected synchronized void initSDK(Context context, SFSDKMode mode, int flags,
			Map<SFSDKExtras, String> extrasMap) {
		if(mInited) {
			SFLogN.warn(TAG, "You have initialized this object and cannot be initialized twice, this time will be ignored!");
			return;
		}

		// Uses the application context when there is one, so the long-lived field does not hold
		// the caller's own context.
		mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		GarsadexCore.init(context);
		DeviceIdCacheManager.getInstance().init(mAppContext);
		NetworkManager.getInstance().init(mAppContext);
		SandboxInit.init();

		// The caller's flags gain 0x400 when the process name equals the package name, and 0x1000
		// otherwise. 0x2 is then added when neither 0x2 nor 0x4 is set. For example, flags 0x40 in
		// the package-named process becomes 0x442.
		int iFlags = flags;
		boolean isSandbox = isMainProcess(context);
		if(isSandbox) {
			iFlags |= 0x400;
		} else {
			iFlags |= 0x1000;
		}

		// 未设置 0x2 与 0x4 时默认加上 0x2
		if((iFlags & 2) == 0 && (iFlags & 4) == 0) {
			iFlags |= 2;
		}

		// The range check runs on the adjusted flags, so a caller value plus the added bits must
		// still be within 1 to 0x3FFF.
		checkFlagsIsVaild(iFlags);
		Map<String, String> mapOfNative = checkAndConvertExtraMap(extrasMap);
		mNativePtr = createInstanceNative(mode.intValue(), iFlags, mapOfNative);
		// A negative handle throws SFException and a zero handle throws OutOfMemoryError. In both
		// cases mInited stays false and mNativePtr keeps the failed value.
		if(mNativePtr < 0) {
			throwNativeExcuException();
		} else if(mNativePtr == 0) {
			throw new OutOfMemoryError("out of memory.");
		}

		mSDKMode = mode;
		mInited = true; // 标记类实例化
		mFlags = iFlags;

		// Runs last, after the instance and mode are stored, so a failure to read the version can
		// no longer affect setup.
		printVersionInfo();
	}

	protected boolean isAutoLoginEnabled() {
		// Only the exact string "1" counts as enabled. Null or any other value gives false.
		return "1".equals(getInternalConfNative(mNativePtr, "enableautologin"));
	}

	protected synchronized boolean isDeviceRooted() {
		ensureNativePtr();
		return RootDetector.isRooted();
	}


	/**
	 * Reports the system KeyguardManager value and logs it. The native handle is checked but not
	 * otherwise used.
	 */
	public boolean isKeyguardSecure() {
		ensureNativePtr();
		KeyguardManager keyguardManager = (KeyguardManager) GarsadexCore.getContext().getSystemService(Context.KEYGUARD_SERVICE);
		boolean isKeyguardSecure = keyguardManager.isKeyguardSecure();
		SFLogN.info(TAG, "isKeyguardSecure safe:" + isKeyguardSecure);
		return isKeyguardSecure;
	}

	protected boolean isMainProcess(Context context) {
		if(context == null) {
			SFLogN.error(TAG, "isMainProcess arg valid");
			return false;
		}
		// Compares the package name with the current process name. A null name from
		// getCurrentProcessName simply gives false.
		if(context.getPackageName().equals(getCurrentProcessName(context))) {
			SFLogN.info(TAG, "isMainProcess is true");
			return true;
		}
		return false;
	}

	public boolean isNeedMigrateData(Context iAppContext) {

		SFLogN.info(TAG, "isNeedMigrateData invoke!");
		// Needs no native handle and can be called before initSDK.
		return CryptoFilesManager.getInstance().isNeedConversionDataOnAndroid11(iAppContext);
	}

	public boolean isOnline() {
		ensureNativePtr();
		// Only the exact string "2" for login_state counts as online. Any other value or null
		// gives false.
		return "2".equals(getInternalConfNative(mNativePtr, "login_state"));
	}

    public boolean isRunOnEmulator() {
	    ensureNativePtr();
        return EmulatorDetector.getInstance().isEmulator();
    }

	protected boolean isSavePwdEnabled() {
		return "1".equals(getInternalConfNative(mNativePtr, "enablesavepwd"));
	}

	protected synchronized boolean isSecureAppForCurrentHostApp() {
		ensureNativePtr();
		return isSecureAppForCurrentHostAppNative(mNativePtr);
	}

	protected boolean isSubApp(Context context) {
		// Any non-empty host_data meta-data value means a sub app. The value is not parsed.
		String hostJason = StoreInfoManager.getInstance().getMetaData(context, "host_data");
		if(TextUtils.isEmpty(hostJason)) {
			SFLogN.info(TAG, "isSubApp false");
			return false;
		}
		return true;
	}

	protected synchronized void logout() {
		ensureNativePtr();
		logoutNative(mNativePtr);
	}

	protected void nativeExit() {
		nativeExitNative();
	}

	protected synchronized String packLog(String zipPath) {
		if(TextUtils.isEmpty(zipPath)) {
			// A null or empty path logs an error and returns null, before SFLogN is called.
			SFLogN.error2(TAG, "packLog failed","zipPath is empty, path: " + zipPath);
			return null;
		}
		return SFLogN.packLog(zipPath);
	}

	protected synchronized SFTunnelStatus queryTunnelStatus() {
		ensureNativePtr();
		ensureVpnMode();
		int nativeStatus = queryTunnelStatusNative(mNativePtr);
		// A negative native status is logged and reported as OFFLINE instead of being passed to
		// valueOf.
		if(nativeStatus < 0) {
			SFLogN.error(TAG, "queryTunnelStatus error status " + nativeStatus);
			return SFTunnelStatus.OFFLINE;
		}
		return SFTunnelStatus.valueOf(nativeStatus);
	}

	protected synchronized void raiseAuthor(SFRaiseAuthorListener raiseAuthorListener) {
		ensureNativePtr();
		int res = raiseAuthorNative(mNativePtr, raiseAuthorListener);
		if(res != 0) {
			throwNativeExcuException();
		}
	}

	protected synchronized void regetRandCode(SFRegetRandCodeListener randCodeListener) {
		ensureNativePtr();
		int res = regetRandCodeNative(mNativePtr, randCodeListener);
		if(res != 0) {
			throwNativeExcuException();
		}
	}

	protected synchronized void regetSmsCode(SFRegetSmsListener smsCodeListener) {
		ensureNativePtr();
		int res = regetSmsCodeNative(mNativePtr, smsCodeListener);
		if(res != 0) {
			throwNativeExcuException();
		}
	}

	protected synchronized void registerLogoutListener(SFLogoutListener logoutListener) {
		ensureNativePtr();
		if(logoutListener == null) {
			SFLogN.error2(TAG, "registerLogoutListener failed","listener is null");
			return;
		}
		synchronized(mLogoutListeners) {
			// A duplicate registration is ignored. For this listener type native failure is
			// signalled by -1, and only other handles are stored, so a failed listener can be
			// registered again later.
			if(mLogoutListeners.get(logoutListener) != null) {
				SFLogN.warn(TAG, "listener already register, nothing to do.");
			} else {
				long l = registerLogoutListenerNative(mNativePtr, logoutListener);
				if(l == -1) {
					SFLogN.error2(TAG, "registerLogoutListenerNative failed", "maybe low memory!");
				} else {
					mLogoutListeners.put(logoutListener, l);
				}
			}
			SFLogN.debug(TAG, "after registerLogoutListener size=%d", mLogoutListeners.size());
		}
	}

	protected synchronized void registerTcpServerDisconnectedListener(SFTcpServerDisconnectListener listener) {
		ensureNativePtr();
		synchronized(mTcpServerDisconnectListeners) {
			if(mTcpServerDisconnectListeners.get(listener) != null) {
				SFLogN.warn(TAG, "registerTcpServerDisconnectedListener already register, nothing to do.");
			} else {
				long lg = registerTcpDisconnectedListenerNative(mNativePtr, listener);
				// For this listener type a zero handle means failure, and the listener is not
				// stored.
				if(lg == 0) {
					SFLogN.error(TAG, "registerTcpDisconnectedListenerNative failed!");
				} else {
					mTcpServerDisconnectListeners.put(listener, lg);
				}
			}
		}
	}

	protected synchronized void registerTunnelStatusListener(SFTunnelStatusListener tunnelStatusListener) {
		ensureNativePtr();
		ensureVpnMode();
		synchronized(mTunnelStatusListeners) {
			if(mTunnelStatusListeners.get(tunnelStatusListener) != null) {
				SFLogN.warn(TAG, "already register, noting to do.");
			} else {
				long lg = registerTunnelListenerNative(mNativePtr, tunnelStatusListener);
				// Here the handle is stored even when it is zero. This makes later registrations
				// of the same listener count as duplicates, and unregister skips the native call
				// for the zero handle.
				if(lg == 0) {
					SFLogN.error(TAG, "register Native TunnelStatusListener failed!");
				}

				mTunnelStatusListeners.put(tunnelStatusListener, lg);
			}
		}
	}

	protected synchronized void registerVersionChangedListener(SFVersionListener versionListener) {
		ensureNativePtr();
		synchronized(mVersionListeners) {
			if(mVersionListeners.get(versionListener) != null) {
				SFLogN.warn(TAG, "registerVersionChangedListener already register, nothing to do.");
			} else {
				long lg = registerVersionChangedListenerNative(mNativePtr, versionListener);
				// A zero handle means failure and the listener is not stored, so registering it
				// again will retry natively.
				if(lg == 0) {
					SFLogN.error(TAG, "registerVersionChangedListener failed!");
				} else {
					mVersionListeners.put(versionListener, lg);
				}
			}
		}
	}

	protected synchronized void resetPassword(String oldPwd, String newPwd, SFResetPasswordListener resetPwdlistener) {
		ensureNativePtr();
		int res = resetPasswordNative(mNativePtr, oldPwd, newPwd, resetPwdlistener);
		if(res != 0) {
			throwNativeExcuException();
		}
	}

	protected void setAuthResultListener(final SFAuthResultListener authListener) {
		ensureNativePtr();
		if(authListener == null) {
			SFLogN.info(TAG, "setAuthResultListener listener is null, will no auth call back.");
		}
		// Wraps the caller's listener so that a null listener still gives native a non-null
		// callback object. Each callback checks for null before passing the call on. The wrapper
		// is kept in a field as well as being passed to native.
		mAuthResultListener = new AuthResultListener() {
			@Override
			public void onAuthFailed(SFAuthType authType, SFBaseMessage message) {
				if(authListener != null)
					authListener.onAuthFailed(authType, message);
			}

			@Override
			public void onAuthProgress(SFAuthType authType, SFBaseMessage message) {
				if(authListener != null)
					authListener.onAuthProgress(authType, message);
			}

			@Override
			public void onAuthSuccess(SFBaseMessage message) {
				if(authListener != null)
					authListener.onAuthSuccess(message);
			}

			@Override
			public boolean onAuthSuccessPre(SFBaseMessage message) {
				// Passes the call on only when the caller's listener also implements
				// AuthResultListener. Otherwise it returns true.
				if(authListener != null && authListener instanceof AuthResultListener)
					return ((AuthResultListener) authListener).onAuthSuccessPre(message);
				return true;
			}
		};
		setAuthListenerNative(mNativePtr, mAuthResultListener);
	}

	protected synchronized boolean setNetworkWhitelist(String whiteList) {
		ensureNativePtr();
		// Null or empty input returns false without calling native.
		if(TextUtils.isEmpty(whiteList)) {
			return false;
		}
		return setNetworkWhitelistNative(mNativePtr, whiteList);
	}

	protected synchronized void setSDKOptions(SFSDKOptions key, String value) {
		ensureNativePtr();
		if(key == null) {
			throwIllegalArgumentException("key不能为空！");
		}
		if(TextUtils.isEmpty(value)) {
			throwIllegalArgumentException("value不能为空！");
		}
		// 判断value值是否属于json值
		if(!JsonUtils.isJsonString(value)) {
			throwIllegalArgumentException("value不是json字符串");
		}
		setOptionsNative(mNativePtr, key.stringValue(), value);
	}

	protected synchronized void setWhiteAppList(String[] info, String[] signatures) {
		ensureNativePtr();
		// The app list is set before the signature list. If the first native call fails, the
		// exception is thrown before the signatures are sent.
		int res = setWhiteAppListNative(mNativePtr, info);
		if(res != 0) {
			throwNativeExcuException();
		}
		res = setWhiteSignatureListNative(mNativePtr, signatures);
		if(res != 0) {
			throwNativeExcuException();
		}
	}

	protected synchronized void startCertAuth(String url, String certPath, String certPwd) {
		ensureNativePtr();
		String formatUrl = getStringWithoutSpace(url);
		// The URL is stripped of all whitespace before it is checked, so an all-space URL is
		// rejected here.
		if(TextUtils.isEmpty(formatUrl)) {
			throwIllegalArgumentException("url不合法！");
		}
		if(TextUtils.isEmpty(certPath)) {
			throwIllegalArgumentException("证书路径不能为空！");
		}

		Map<String, String> paramMap = new HashMap<String, String>();
		// certPwd may be null and is put into the map as it is. Only certPath is required.
		paramMap.put("svpn_cert_path", certPath);
		paramMap.put("svpn_cert_password", certPwd);

		// IDN.toASCII converts Unicode labels to their ASCII form and throws
		// IllegalArgumentException for input it cannot convert.
		String host = IDN.toASCII(formatUrl);

		int res;
		try {
			res = startPrimaryAuthNative(mNativePtr, host, "/por/login_cert.csp", paramMap);
			if(res != 0) {
				throwNativeExcuException();
			}
		} catch(RuntimeException e) {
			e.printStackTrace();
			throw e;
		}
	}

	protected synchronized void startDingTalkAuth(String url, String code) {
		ensureNativePtr();
		String formatUrl = getStringWithoutSpace(url);
		if(TextUtils.isEmpty(formatUrl)) {
			throwIllegalArgumentException("url不合法！");
		}
		if(TextUtils.isEmpty(code)) {
			throwIllegalArgumentException("code不能为空！");
		}

		Map<String, String> paramMap = new HashMap<String, String>();
		// The code is sent under the key dingtalk_code with the fixed path
		// /por/login_dingtalk.csp.
		paramMap.put("dingtalk_code", code);

		String host = IDN.toASCII(formatUrl);

		int res;
		try {
			res = startPrimaryAuthNative(mNativePtr, host, "/por/login_dingtalk.csp", paramMap);
			if(res != 0) {
				throwNativeExcuException();
			}
		} catch(RuntimeException e) {
			e.printStackTrace();
			throw e;
		}
	}

	protected synchronized void startPasswordAuth(String url, String uname, String passWord) {
		ensureNativePtr();
		String formatUrl = getStringWithoutSpace(url);
		if(TextUtils.isEmpty(formatUrl)) {
			throwIllegalArgumentException("url不合法！");
		}
		if(TextUtils.isEmpty(uname)) {
			throwIllegalArgumentException("用户名不能为空！");
		}
		// Only null is refused, so an empty password is passed on to native. An empty user name is
		// refused.
		if(passWord == null) {
			throwIllegalArgumentException("passWord不能为空！");
		}

		String host = IDN.toASCII(formatUrl);

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("svpn_name", uname);
		paramMap.put("svpn_password", passWord);

		int res = startPrimaryAuthNative(mNativePtr, host, "/por/login_psw.csp", paramMap);
		if(res != 0) {
			throwNativeExcuException();
		}
	}

	protected synchronized void startPrimaryAuth(String url, String getAuthPath, String userContentData) {
		ensureNativePtr();
		String formatUrl = getStringWithoutSpace(url);
		if(TextUtils.isEmpty(formatUrl)) {
			throwIllegalArgumentException("url不合法！");
		}
		if(TextUtils.isEmpty(getAuthPath)) {
			throwIllegalArgumentException("认证路径不能为空！");
		}

		Map<String, String> paramMap = new HashMap<String, String>();
		// A null userContentData is sent as an empty string, so the key is always in the map. The
		// path is supplied by the caller, unlike the fixed-path variants above.
		if(userContentData == null) {
			userContentData = "";
		}
		paramMap.put("kAuthKeyUserContentData", userContentData);

		String host = IDN.toASCII(formatUrl);

		int res = startPrimaryAuthNative(mNativePtr, host, getAuthPath, paramMap);
		if(res != 0) {
			throwNativeExcuException();
		}
	}

	protected void startSelectLine(String url, SFLineResultListener lineResultlistener) {
		// Invalid input is only logged and never throws. The URL is not stripped of whitespace
		// here, and no handle check is made before the native call.
		if(TextUtils.isEmpty(url)) {
			SFLogN.error2(TAG, "startSelectLine failed", "host is empty:" + url);
			return;
		}
		if(lineResultlistener == null) {
			SFLogN.error2(TAG, "startSelectLine failed", "listener is null");
			return;
		}

		String host = IDN.toASCII(url);
		startSelectLineNative(mNativePtr, host, lineResultlistener);
	}

	protected synchronized boolean startTicketAuth() {
		ensureNativePtr();
		return startTicketAuthNative(mNativePtr);
	}

	protected synchronized boolean supportTicketAuth() {
		ensureNativePtr();
		return supportTicketAuthNative(mNativePtr);
	}

	protected synchronized void unregisterLogoutListener(SFLogoutListener logoutListener) {
		ensureNativePtr();
		if(logoutListener == null) {
			SFLogN.error2(TAG, "unregisterLogoutListener failed", "listener is null");
			return;
		}
		synchronized(mLogoutListeners) {
			// Nothing happens for a listener that was never registered. A stored zero handle is
			// removed from the map without a native call.
			Long lg = mLogoutListeners.get(logoutListener);
			if(lg != null) {
				if(lg != 0) {
					unregisterLogoutListenerNative(mNativePtr, lg);
				}
				mLogoutListeners.remove(logoutListener);
			}

			SFLogN.debug(TAG, "after unregisterLogoutListener size=%d", mLogoutListeners.size());
		}
	}

	protected synchronized void unregisterTcpServerDisconnectedListener(SFTcpServerDisconnectListener listener) {
		ensureNativePtr();
		synchronized(mTcpServerDisconnectListeners) {
			Long lg = mTcpServerDisconnectListeners.get(listener);
			if(lg != null) {
				if(lg != 0) {
					unregisterTcpDisconnectedListenerNative(mNativePtr, lg);
				}
				mTcpServerDisconnectListeners.remove(listener);
			}
		}
	}

	protected synchronized void unregisterTunnelStatusListener(SFTunnelStatusListener tunnelStatusListener) {
		ensureNativePtr();
		ensureVpnMode();
		synchronized(mTunnelStatusListeners) {
			Long lg = mTunnelStatusListeners.get(tunnelStatusListener);
			if(lg != null) {
				if(lg != 0) {
					unregisterTunnelListenerNative(mNativePtr, lg);
				}
				mTunnelStatusListeners.remove(tunnelStatusListener);
			}
		}
	}

	protected synchronized void unregisterVersionChangedListener(SFVersionListener versionListener) {
		ensureNativePtr();
		synchronized(mVersionListeners) {
			Long lg = mVersionListeners.get(versionListener);
			if(lg != null) {
				if(lg != 0) {
					unregisterVersionChangedListenerNative(mNativePtr, lg);
				}
				mVersionListeners.remove(versionListener);
			}
		}
	}

	protected synchronized SFUpdatePolicyErrorCode updatePolicy(String json) {
		// 0x40 must have been in the flags given to initSDK, because mFlags keeps the adjusted
		// value. Negative native results throw, and zero or positive ones are mapped through
		// SFUpdatePolicyErrorCode.valueOf.
		ensureNativePtr();
		// 0x40: FLAGS_SUPPORT_MANAGE_POLICY
		if((mFlags & 0x40) == 0) {
			throwIllegalArgumentException("FLAGS_SUPPORT_MANAGE_POLICY没有设置不能使用此接口");
		}
		if(TextUtils.isEmpty(json)) {
			throwIllegalArgumentException("参数不能为空！");
		}
		if(!JsonUtils.isJsonString(json)) {
			throwIllegalArgumentException("参数不是json字符串");
		}
		int result = updatePolicyNative(mNativePtr, json);
		if(result < 0) {
			throwNativeExcuException();
		}
		return SFUpdatePolicyErrorCode.valueOf(result);
	}

	protected void uploadLogReport(SFUploadLogListner listner) {
		SFLogN.uploadLogs(listner);
	}

	/**
	 * All are static. Instance state reaches native code only through the ptr argument, which is
	 * the handle from createInstanceNative.
	 */
	private static native void cancelNative(long ptr);

	/**
	 * The returned handle is checked in initSDK: negative means failure, zero means out of memory,
	 * and anything else is the live instance.
	 */
	private static native long createInstanceNative(int mode, int flags, Map<String, String> map);

	private static native void destroyInstanceNative(long ptr);

	private static native int doSecondaryAuthNative(long ptr, int type, Map<String, String> map);

	private static native int executeActionNative(long ptr, String action);

	private static native int getAuthStatusNative(long ptr);

	/**
	 * Public and takes no handle, unlike most natives here.
	 */
	public static native long getForwardPortNative();

	private static native String getInternalConfNative(long ptr, String key);

	private static native String getOptionsNative(long ptr, String key);

	private static native String getSdkVersionNative(long ptr);

	private static native String getVersionConfNative(long ptr);

	private static native String[] getWhiteAppListNative(long ptr);

	private static native String[] getWhiteSignatureListNative(long ptr);

	private static native boolean isSecureAppForCurrentHostAppNative(long ptr);

	private static native void logoutNative(long ptr);

	public static native void nativeExitNative();

	private static native int queryTunnelStatusNative(long ptr);

	private static native int raiseAuthorNative(long ptr, Object authorLis);

	private static native int regetRandCodeNative(long ptr, Object randCodeLis);

	private static native int regetSmsCodeNative(long ptr, Object smsCodeLis);

	/**
	 * Each of these returns the handle stored in a listener map. That handle is later passed back
	 * as nativePtr to the matching unregister native below.
	 */
	private static native long registerLogoutListenerNative(long ptr, Object logoutListener);

	private static native long registerTcpDisconnectedListenerNative(long ptr, Object disconnectedListener);

	private static native long registerTunnelListenerNative(long ptr, Object tunnelListener);

	private static native long registerVersionChangedListenerNative(long ptr, Object versionChangedListener);

	private static native int resetPasswordNative(long ptr, String oldPwd, String newPwd, Object lis);

	private static native long setAuthListenerNative(long ptr, Object authListener);

	private static native boolean setNetworkWhitelistNative(long ptr, String white_list);

	private static native void setOptionsNative(long ptr, String key, String valuse);

	private static native int setWhiteAppListNative(long ptr, String[] info);

	private static native int setWhiteSignatureListNative(long ptr, String[] signatures);

	/**
	 * Used by every primary-auth method. Each one supplies the ASCII host, a login path and a
	 * parameter map, and treats a non-zero result as failure.
	 */
	private static native int startPrimaryAuthNative(long ptr, String url, String getAuthPath, Map<String, String> attachParams);

	private static native void startSelectLineNative(long ptr, String host, Object lineResultListner);

	private static native boolean startTicketAuthNative(long ptr);

	private static native boolean supportTicketAuthNative(long ptr);

	/**
	 * nativePtr is the registration handle from the matching register native, not the instance
	 * handle, which goes in ptr.
	 */
	private static native void unregisterLogoutListenerNative(long ptr, long nativePtr);

	private static native void unregisterTcpDisconnectedListenerNative(long ptr, long nativePtr);

	private static native void unregisterTunnelListenerNative(long ptr, long nativePtr);

	private static native void unregisterVersionChangedListenerNative(long ptr, long nativePtr);

	/**
	 * Negative results are treated as failure by updatePolicy. Zero and above are error codes for
	 * SFUpdatePolicyErrorCode.
	 */
	private static native int updatePolicyNative(long ptr, String json);
}
