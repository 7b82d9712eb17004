/*
 * Provides device facts for the SDK: a persisted device id and first-install id, OS and model
 * strings, network type, RAM and storage size, and the SIM line number. The two ids are kept in
 * the global FileCache under the keys "deviceId" and "first_uuid" and are created on first need.
 * The id-with-gid form joins the stored id with the account gid from YDApiClient. isOtherDevice
 * checks an incoming id against both forms. Network type and device type read state held by
 * YDApiClient and the shared PlatformApiImpl.
 */
package im.xinda.youdu.sdk.lib.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import im.xinda.youdu.jgapi.PlatformApi;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.jgapi_impl.PlatformApiImpl;
import im.xinda.youdu.sdk.utils.FileCache;

import java.util.UUID;

public class DeviceUtils {
    /**
     * One PlatformApiImpl is shared by all callers of getDeviceType.
     */
    private static final PlatformApi platformApi = new PlatformApiImpl();

    public static boolean hasHoneycomb() {
        return true;
    }

    /**
     * Overwrites any stored id with a new random UUID, so later getDeviceId calls return the new
     * value.
     */
    public static void generateDeviceId(Context context) {

        String deviceId = UUID.randomUUID().toString();
        FileCache.getGlobal(context).putString("deviceId", deviceId);
    }

    /**
     * Returns the stored id, or creates and stores a random UUID when the stored value is null or
     * empty. Later calls then return that same value.
     */
    public static String getDeviceId(Context context) {
        String deviceId = getDeviceIdFromLocal(context);
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            FileCache.getGlobal(context).putString("deviceId", deviceId);
        }
        return deviceId;
    }

    public static String getDeviceIdFromLocal(Context context) {
        return FileCache.getGlobal(context).getString("deviceId");
    }

    /**
     * Builds "<storedId>-<gid>", e.g. stored "abc" and gid 7 give "abc-7". It does not create an
     * id when none is stored.
     */
    public static String getDeviceIdFromLocalWithGid(Context context) {
        String deviceGID = FileCache.getGlobal(context).getString("deviceId");
        String deviceId = deviceGID + "-" + YDApiClient.INSTANCE.getModelManager().getYdAccountInfo().getGid();
        return deviceId;
    }

    /**
     * Returns true only when the given id matches neither the bare local id nor the id-with-gid
     * form.
     */
    public static boolean isOtherDevice(Context context, String deviceId) {
        String localDeviceId = getDeviceIdFromLocal(context);
        String localDeviceIdWithGid = getDeviceIdFromLocalWithGid(context);
        return !localDeviceId.equals(deviceId) && !localDeviceIdWithGid.equals(deviceId);
    }

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Never returns null: a missing or empty model gives "", and any other model is trimmed.
     */
    public static String getDeviceModel() {
        String model = Build.MODEL;
        if (StringUtils.isEmptyOrNull(model)) {
            return "";
        }
        return model.trim();
    }

    /**
     * Matches by substring, e.g. model "XY-200 Pro" matches the argument "200". An empty argument
     * matches any model, because indexOf("") is 0.
     */
    public static boolean isDevice(String... models) {
        String curModel = getDeviceModel();
        if (models == null || curModel == null) {
            return false;
        }

        for (String model : models) {
            if (curModel.indexOf(model) != -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Disables the keyguard, then acquires and at once releases a dim wake lock; the
     * ACQUIRE_CAUSES_WAKEUP flag turns the screen on at acquire time.
     */
    public static void wakeUpAndUnlock(Context context) {

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        kl.disableKeyguard();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "im.xinda.youdu:bright");
        wl.acquire();
        wl.release();
    }

    /**
     * These codes sit outside the TelephonyManager network-type range, so callers can tell Wi-Fi
     * and no-network apart from mobile subtypes.
     */
    private final static int NETWORK_TYPE_WIFI = -101;
    private final static int NETWORK_TYPE_UNAVAILABLE = -1;
    public final static int NETWORK_TYPE_UNKNOWN = 0;
    @android.annotation.SuppressLint("MissingPermission")
    public static int getNeworkType() {
        int netType = NETWORK_TYPE_UNKNOWN;
        try {
            YDApiClient ydApiClient = YDApiClient.INSTANCE;
            ConnectivityManager connectivityManager = (ConnectivityManager) ydApiClient.getContext().
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
                netType = NETWORK_TYPE_UNAVAILABLE;
            } else {
                int nType = networkInfo.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    netType = NETWORK_TYPE_WIFI;
                } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager) ydApiClient.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    netType = telephonyManager.getNetworkType();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netType;
    }

    //运行内存容量
    public static String getTotalMemory(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // Rounds up to whole GiB, e.g. a totalMem of 3.6 GiB gives "4GB".
        String TotalRAM = (int) Math.ceil((mi.totalMem * 1.0) / (1024 * 1024 * 1024)) + "GB";

        return TotalRAM;
    }

    //存储容量
    public static String getInternalToatalSpace(Context context) {
        String path = Environment.getDataDirectory().getPath();
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long toatalBlocks = stat.getBlockCount();
        stat.getAvailableBlocks();

        // The block count is multiplied by the block size as longs before the double division. For
        // example, 15,000,000 blocks of 4096 bytes are 61,440,000,000 bytes, which is about 57.2
        // GiB and rounds up to "58GB".
        int toatalBlocks2 = (int) Math.ceil(toatalBlocks * blockSize * 1.0 / 1024 / 1024 / 1024);

        return toatalBlocks2 + "GB";
    }

    //手机号
    public static String getPhoneNum(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any one of READ_SMS, READ_PHONE_NUMBERS or READ_PHONE_STATE is enough to continue; "" is
        // returned only when all three are denied.
        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            int permissionState1 = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS);
            if (permissionState1 != PackageManager.PERMISSION_GRANTED) {
                int permissionState2 = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                if (permissionState2 != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
            }
        }

        String phoneNumber = "";
        // A null line number stays "" and is returned by the empty check below.
        if (telephonyManager.getLine1Number() != null) {
            phoneNumber = telephonyManager.getLine1Number();
        }
        if (StringUtils.isEmptyOrNull(phoneNumber)) {
            return phoneNumber;
        }
        // Keeps characters 3 to 13, e.g. "+8613812345678" gives "13812345678". A number shorter
        // than 14 characters is returned as it is.
        if (phoneNumber.length() >= 14) {
            phoneNumber = phoneNumber.substring(3, 14);
        }
        return phoneNumber;
    }

    /**
     * Creates the id only when none is stored. The check runs outside the lock, which only wraps
     * the generate-and-store step.
     */
    public static String getFirstUUIDFrom(Context context) {
        String firstUUID = FileCache.getGlobal(context).getString("first_uuid");
        if (StringUtils.isEmptyOrNull(firstUUID)) {
            synchronized (DeviceUtils.class) {
                firstUUID = UUID.randomUUID().toString();
                FileCache.getGlobal(context).putString("first_uuid", firstUUID);
            }
        }
        return firstUUID;
    }

    public static int getDeviceType() {
        // Reads the device type code from the API client of the shared platformApi.
        int deviceType = platformApi.GetApiClient().DeviceType();
        return deviceType;
    }
}
