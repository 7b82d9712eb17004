/*
 * Builds two static tables once, at class load: a list of system package names to whitelist and a
 * map from package name to the set of page class names filed under it. Entries in ANDROID are
 * always added, then at most one manufacturer's lists, chosen by a case-insensitive match on
 * Build.MANUFACTURER in an if-else chain. Both getters hand out the static collections themselves,
 * so a change one caller makes is seen by every other caller.
 */
package com.garsadex.sdk.appstore;

import android.os.Build;
import android.text.TextUtils;

import com.garsadex.sdk.utils.SFLogN;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SystemWhiteAppManager {
    private static final String TAG = "SystemWhiteAppManager";
    /**
     * Keyed by package name; each set holds fully qualified page class names, or the package name
     * itself for a '*' entry.
     */
    private static HashMap<String, Set<String>> forbidPermissionPages = new HashMap();
    /**
     * Mutable list that receives addAll copies of the fixed-size Arrays.asList constants below.
     */
    private static ArrayList<String> systemWhiteApplist = new ArrayList(0);

    static {
        systemWhiteApplist.clear();
        systemWhiteApplist.addAll(ANDROID.ANDROID_SYSTEM_APPLIST);
        forbidPermissionPages.clear();
        addForbidPages(forbidPermissionPages, ANDROID.ANDROID_PERMISSION_PAGES);
        // Only the first matching branch runs; a manufacturer matching none keeps only the generic
        // entries, and only the third branch also extends the page map.
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            systemWhiteApplist.addAll(HUAWEI.HUAWEI_SYSTEM_APPLIST);
        } else if ("OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
            systemWhiteApplist.addAll(OPPO.OPPO_SYSTEM_APPLIST);
        } else if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            systemWhiteApplist.addAll(VIVO.VIVO_SYSTEM_APPLIST);
            addForbidPages(forbidPermissionPages, VIVO.VIVO_ANDROID_PERMISSION_PAGES);
        } else if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            systemWhiteApplist.addAll(XIAOMI.XIAOMI_SYSTEM_APPLIST);
        } else if ("Meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
            systemWhiteApplist.addAll(MEIZU.MEIZU_SYSTEM_APPLIST);
        } else if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            systemWhiteApplist.addAll(SAMSUNG.SAMSUNG_SYSTEM_APPLIST);
        }
    }

    /**
     * Parses each entry as package/class and files the class under its package; null or empty
     * entries are skipped silently, and an entry whose split on '/' does not give exactly two
     * parts is logged and skipped, e.g. "a/b/c", or "pkg/" whose trailing empty part split drops.
     */
    private static void addForbidPages(HashMap<String, Set<String>> pageMap, List<String> items) {
        for (String jsonPlist : items) {
            if (!TextUtils.isEmpty(jsonPlist)) {
                String[] path = jsonPlist.split("/");
                if (path.length != 2) {
                    SFLogN.error(TAG, "getJSONObject failed, jsonPlist:%s", jsonPlist);
                } else {
                    String packageName = path[0];
                    String className = path[1];
                    // A leading dot means a class in the same package, so
                    // "com.android.settings/.Settings$UsageAccessSettingsActivity" becomes key
                    // com.android.settings with value
                    // com.android.settings.Settings$UsageAccessSettingsActivity; '*' stands for
                    // the package name, and anything else is kept as written.
                    if (className.startsWith(".")) {
                        className = packageName + className;
                    } else if (TextUtils.equals(className, "*")) {
                        className = packageName;
                    }
                    // Entries that share a package go into one set, so duplicates collapse; the
                    // generic usage-access page and the third branch's page both land under
                    // com.android.settings.
                    Set<String> subPages = pageMap.get(packageName);
                    if (subPages != null) {
                        subPages.add(className);
                    } else {
                        Set<String> pageSet = new HashSet();
                        pageSet.add(className);
                        pageMap.put(packageName, pageSet);
                    }
                }
            }
        }
    }

    /**
     * Returns the live static map, not a copy.
     */
    public static Map<String, Set<String>> getSystemForbidPages() {
        return forbidPermissionPages;
    }

    /**
     * Returns the live static list in insertion order: generic packages first, then the matched
     * manufacturer's.
     */
    public static List<String> getSystemWhiteApplist() {
        return systemWhiteApplist;
    }

    /**
     * Entries applied on every device; the private name constants repeat values written out again
     * inside the public lists, and only the lists are read by the static block.
     */
    static class ANDROID {
        private static final String PACKAGE_SYSTEM_ANDROID = "android";
        private static final String PACKAGE_SYSTEM_ANDROID_PHONE = "com.android.phone";
        private static final String PACKAGE_SYSTEM_DIALOG_VPNDIALOGS = "com.android.vpndialogs";
        private static final String PACKAGE_SYSTEM_INSTALLER = "com.android.packageinstaller";
        private static final String PACKAGE_SYSTEM_PREMISSION_CONTROLLER = "com.android.permissioncontroller";
        private static final String PACKAGE_SYSTEM_SETTINGS = "com.android.settings";
        private static final String PACKAGE_SYSTEM_SYSTEMUI = "com.android.systemui";
        /**
         * Whitelisted package names; the bare "android" entry is the platform's own package.
         */
        public static final List<String> ANDROID_SYSTEM_APPLIST = Arrays.asList(new String[]{"com.android.settings", "com.android.packageinstaller", "com.android.systemui", "com.android.vpndialogs", "com.android.phone", "android", "com.android.permissioncontroller"});
        private static final String SETTINGS_PAGES_USAGE = "com.android.settings/.Settings$UsageAccessSettingsActivity";
        /**
         * Page entries in the package/class form parsed by addForbidPages.
         */
        public static final List<String> ANDROID_PERMISSION_PAGES = Arrays.asList(new String[]{"com.android.settings/.Settings$UsageAccessSettingsActivity"});

        ANDROID() {
        }
    }

    /**
     * This and the following nested classes supply lists appended to the whitelist only when
     * Build.MANUFACTURER matches the branch that names them.
     */
    static class HUAWEI {
        private static final String HUAWEI_HWID = "com.huawei.hwid";
        private static final String HUAWEI_SYSTEM_MANAGER = "com.huawei.systemmanager";
        private static final String HUAWEI_SYSTEM_UPDATE = "com.huawei.android.hwouc";
        public static final List<String> HUAWEI_SYSTEM_APPLIST = Arrays.asList(new String[]{"com.huawei.systemmanager", "com.huawei.android.hwouc", "com.huawei.hwid"});

        HUAWEI() {
        }
    }

    static class OPPO {
        private static final String OPPO_SYSTEM_MANAGER = "com.coloros.phonemanager";
        private static final String OPPO_SYSTEM_NOTIFICATIONER = "com.coloros.notificationmanager";
        private static final String OPPO_SYSTEM_OTA_UPDATE = "com.oppo.ota";
        private static final String OPPO_SYSTEM_PERMISSIONER = "com.coloros.securitypermission";
        private static final String OPPO_SYSTEM_RECENTS = "com.coloros.recents";
        private static final String OPPO_SYSTEM_SAFECENTER = "com.coloros.safecenter";
        private static final String OPPO_SYSTEM_SIM_SETTINGS = "com.coloros.simsettings";
        private static final String OPPO_SYSTEM_WIRELESS_SETTINGS = "com.coloros.wirelesssettings";
        public static final List<String> OPPO_SYSTEM_APPLIST = Arrays.asList(new String[]{"com.coloros.phonemanager", "com.coloros.safecenter", "com.coloros.securitypermission", "com.coloros.notificationmanager", "com.coloros.wirelesssettings", "com.coloros.simsettings", "com.oppo.ota", "com.coloros.recents"});

        OPPO() {
        }
    }

    /**
     * The only manufacturer class with a page list, read by the third branch of the static block.
     */
    static class VIVO {
        private static final String VIVO_SETTINGS_PAGES_USAGE = "com.android.settings/com.vivo.settings.VivoSubSettingsForImmersiveBar";
        private static final String VIVO_SYSTEM_ACCOUNT = "com.bbk.account";
        private static final String VIVO_SYSTEM_MANAGER = "com.vivo.permissionmanager";
        private static final String VIVO_SYSTEM_MULTI_TASK = "com.vivo.upslide";
        private static final String VIVO_SYSTEM_WIFI_SETTINGS = "com.android.wifisettings";
        /**
         * The class part has no leading dot, so it is stored unchanged under com.android.settings.
         */
        public static final List<String> VIVO_ANDROID_PERMISSION_PAGES = Arrays.asList(new String[]{"com.android.settings/com.vivo.settings.VivoSubSettingsForImmersiveBar"});
        public static final List<String> VIVO_SYSTEM_APPLIST = Arrays.asList(new String[]{"com.vivo.permissionmanager", "com.vivo.upslide", "com.android.wifisettings", "com.bbk.account"});

        VIVO() {
        }
    }

    static class XIAOMI {
        private static final String XIAOMI_SYSTEM_GOOGLE_ANDROID_INSTALLER = "com.google.android.packageinstaller";
        private static final String XIAOMI_SYSTEM_INSTALLER = "com.miui.packageinstaller";
        private static final String XIAOMI_SYSTEM_MANAGER = "com.miui.securitycenter";
        private static final String XIAOMI_SYSTEM_SECURITY_MIUI = "com.lbe.security.miui";
        public static final List<String> XIAOMI_SYSTEM_APPLIST = Arrays.asList(new String[]{"com.miui.securitycenter", "com.miui.packageinstaller", "com.lbe.security.miui", "com.google.android.packageinstaller"});

        XIAOMI() {
        }
    }

    static class MEIZU {
        private static final String MEIZU_SYSTEM_CONNECT_SETTINGS = "com.meizu.connectivitysettings";
        private static final String MEIZU_SYSTEM_MANAGER = "com.meizu.safe";
        public static final List<String> MEIZU_SYSTEM_APPLIST = Arrays.asList(new String[]{"com.meizu.safe", "com.meizu.connectivitysettings"});

        MEIZU() {
        }
    }

    /**
     * Unlike the other nested classes, these name constants are public, though the static block
     * reads only the list.
     */
    static class SAMSUNG {
        public static final String SAMSUNG_SYSTEM_INSTALLER = "com.samsung.android.packageinstaller";
        public static final String SAMSUNG_SYSTEM_PERMISSION_CONTROLLER = "com.samsung.android.permissioncontroller";
        public static final List<String> SAMSUNG_SYSTEM_APPLIST = Arrays.asList(new String[]{"com.samsung.android.packageinstaller", "com.samsung.android.permissioncontroller"});

        SAMSUNG() {
        }
    }
}
