/*
 * Answers the base client's device and app identity queries from Android Build fields and from
 * helpers that read the shared client's context.
 */
package im.xinda.youdu.sdk.jgapi_impl;

import android.os.Build;

import im.xinda.youdu.jgapi.ApiClient;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.utils.DeviceUtils;
import im.xinda.youdu.sdk.lib.utils.PackageUtils;
import im.xinda.youdu.sdk.utils.LanguageUtil;

public final class ApiClientImpl extends ApiClient {

	/**
	 * Within this class only the first three constants are read, all by DeviceType.
	 */
	public static final String HUAWEI = "huawei";
	public static final String XIAOMI = "xiaomi";
	public static final String MEIZU = "meizu";
	public static final String OPPO = "oppo";
	public static final String VIVO = "vivo";
	public static final String HONOR = "HONOR";
	public static final String SAMSUNG = "samsung";

	@Override
	public String DeviceId() {
		return DeviceUtils.getDeviceId(YDApiClient.INSTANCE.getContext());
	}

	@Override
	public String DeviceName() {
		return Build.MODEL;
	}

	/**
	 * Compares Build.MANUFACTURER with HUAWEI, XIAOMI and MEIZU in that order, ignoring case, and
	 * gives 9, 10 or 11. Any other value gets 3.
	 */
	@Override
	public int DeviceType() {
		int type;
		final String manufacturer = Build.MANUFACTURER;
		if (HUAWEI.equalsIgnoreCase(manufacturer)) {
			type = 9;
		} else if (XIAOMI.equalsIgnoreCase(manufacturer)) {
			type = 10;
		} else if (MEIZU.equalsIgnoreCase(manufacturer)) {
			type = 11;
		} else {
			type = 3;
		}
		return type;
	}

	@Override
	public String LabelName() {
		// Both parts are uppercased and joined by a hyphen, so manufacturer "Acme" with model "x1"
		// gives "ACME-X1".
		return Build.MANUFACTURER.toUpperCase() + "-" + Build.MODEL.toUpperCase();
	}

	@Override
	public String Lcid() {
		return LanguageUtil.getLanguageCode();
	}

	@Override
	public String OsVersion() {
		return Build.VERSION.RELEASE;
	}

	@Override
	public String Version() {
		return PackageUtils.getVersionCodeName(YDApiClient.INSTANCE.getContext());
	}

	@Override
	public int VersionNumber() {
		return PackageUtils.getVersionCode(YDApiClient.INSTANCE.getContext());
	}

	@Override
	public String MACAddress() {
		return null;
	}


}
