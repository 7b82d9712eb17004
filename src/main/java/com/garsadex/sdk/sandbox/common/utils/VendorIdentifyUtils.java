/*
 * Identifies the device maker, either by lower-casing Build.BRAND or by asking mirror reflection
 * handles whether vendor-specific system service methods exist. Each check runs again on every
 * call; nothing is cached.
 */
package com.garsadex.sdk.sandbox.common.utils;

import android.os.Build;
import android.os.IInterface;

import com.garsadex.sdk.sandbox.base.mirror.HwPackageManager;
import com.garsadex.sdk.sandbox.base.mirror.clip.ClipboardManager;
import com.garsadex.sdk.sandbox.base.reflect.RefStaticMethod;

import java.util.Locale;

public class VendorIdentifyUtils {

    public static final String HUAWEI = "huawei";

    public static final String HONOR = "honor";

    public static final String XIAOMI = "xiaomi";

    public static final String REDMI = "redmi";

    // 获取手机品牌
    private static String getMobileBrand() {
        return Build.BRAND;
    }

    public static boolean isHuaweiBrand() {
        // Locale.ROOT keeps lower-casing independent of the user's locale, so "HONOR" always
        // becomes "honor" and matches.
        String brand = getMobileBrand().toLowerCase(Locale.ROOT);
        return HUAWEI.equals(brand) || HONOR.equals(brand);
    }

    public static boolean isXiaomiBrand() {
        String brand = getMobileBrand().toLowerCase(Locale.ROOT);
        return XIAOMI.equals(brand) || REDMI.equals(brand);
    }

    /**
     * Checks whether HwPackageManager.getService is available on this device.
     */
    public static boolean isHonor() {
        // Unlike isHuaweiBrand, this ignores Build.BRAND and relies only on whether the reflected
        // method resolved.
        RefStaticMethod<IInterface> getService = HwPackageManager.getService;
        return getService != null && getService.isExist();
    }

    public static boolean isMiuiMobile() {
        RefStaticMethod<IInterface> getInstance = ClipboardManager.MiuiClipServiceManagerExtra.getInstance;
        return getInstance != null && getInstance.isExist();
    }

    public static boolean isSansungMobile() {
        boolean isExist = false;
        // Android 9 (API 28) and later are probed through the Sem clipboard manager, while older
        // releases use getServiceEx. On each path, a null handle counts as not present.
        if (BuildCompat.isAtLeastP()) {
            RefStaticMethod<IInterface> getService = ClipboardManager.SamsungSemClipboardManager.getService;
            isExist = getService != null && getService.isExist();
        } else {
            RefStaticMethod<IInterface> getServiceEx = ClipboardManager.SamsungClipboardManager.getServiceEx;
            isExist = getServiceEx != null && getServiceEx.isExist();
        }
        return isExist;
    }
}
