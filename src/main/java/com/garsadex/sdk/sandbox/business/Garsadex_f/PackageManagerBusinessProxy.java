/*
 * Filters and rewrites the results of hooked package-manager calls, so that code in the sandbox
 * sees only the activities the app filter allows, plus some designated secure apps. The
 * constructor stores the hook, filter and policy, then runs init. init reads the share-restriction
 * config and, on Honor devices only, obtains a second hook. install registers the handlers. The
 * Honor handler answers checkGetInstalledAppsPermission. The packageHook handlers cover
 * queryIntentActivities (fetch the original list, add secure camera, browser or WPS entries, then
 * drop disallowed packages) and resolveIntent (re-resolve when the chosen activity is a policy
 * component or disallowed). install relies on the state init set up in the constructor.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_f;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.garsadex.sdk.appadapter.SFSpecificAppAdapter;
import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.Garsadex_c.Garsadex_b;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.common.utils.VendorIdentifyUtils;
import com.garsadex.sdk.sandbox.config.ShareConfig;
import com.garsadex.sdk.sandbox.ui.ChooserActivity;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the two hook targets and the filter and policy objects shared by every handler that
 * install registers; install is where handlers get attached.
 */
class PackageManagerBusinessProxy extends com.garsadex.sdk.sandbox.common.Garsadex_a {
    private static final String TAG = "PackageManagerBusinessProxy";
    private static final String ACTION_IMAGE_CAPTURE = "android.media.action.IMAGE_CAPTURE";
    private static final String ACTION_VIDEO_CAPTURE = "android.media.action.VIDEO_CAPTURE";
    /**
     * Replacement actions used on Android R and later when a capture intent has no entry from the
     * secure media package.
     */
    private static final String SPECIFIC_FOR_ANDROID_R_CAPTURE = "android.media.action.GARSADEX_CAPTURE";
    private static final String SPECIFIC_FOR_ANDROID_R_VIDEO_CAPTURE = "android.media.action.GARSADEX_VIDEO_CAPTURE";
    /**
     * If any resolved entry comes from this package, the capture intent is left alone and no extra
     * lookup is made.
     */
    private static final String SECURE_MEDIA_PKG_NAME = "com.garsadex.emm.media";
    private Garsadex_i appFilter;
    private Garsadex_j policy;

    /**
     * May be null, in which case install registers neither the queryIntentActivities nor the
     * resolveIntent handler.
     */
    private com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_e.Garsadex_b packageHook;
    /**
     * Set only in init and only on Honor devices, so install skips the Honor handler elsewhere.
     */
    private com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_e.Garsadex_a honorHook;
    /**
     * Used by the resolveIntent handler for a separate MATCH_DEFAULT_ONLY query when the first
     * resolution is rejected.
     */
    private PackageManager packageManager;
    /**
     * Read once in init; both packageHook handlers consult it in isEnabled, so it must be non-null
     * before those handlers run.
     */
    private ShareConfig shareConfig;

    public PackageManagerBusinessProxy(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_e.Garsadex_b packageHook, Garsadex_i filter, Garsadex_j policy) {
        this.packageHook = packageHook;
        appFilter = filter;
        this.policy = policy;
        // init runs last, so shareConfig, packageManager and honorHook are set before any caller
        // can reach install.
        init();
    }

    private void init() {
        shareConfig = (ShareConfig) ConfigManager.getConfig("share_restriction");

        // Requires SandboxManager.getContext() to be available at construction time.
        packageManager = SandboxManager.getContext().getPackageManager();
        if (VendorIdentifyUtils.isHonor()) {
            Garsadex_b.Garsadex_c(TAG, "is honor device.");
            honorHook = com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_e.Garsadex_a.Garsadex_i();
            Garsadex_b.Garsadex_c(TAG, "is honor device. isHooked:" + Garsadex_a(honorHook));
        } else {
            Garsadex_b.Garsadex_c(TAG, "not honor device.");
        }
    }

    @Override
    public void install() {

        // Non-null only on Honor devices, per init.
        if (honorHook != null) {
            // Always enabled; it returns 0 for every call without invoking the original method or
            // reading its arguments.
            honorHook.Garsadex_a(new com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.Garsadex_a() {
                @Override
                public boolean isEnabled() {
                    return true;
                }

                @Override
                public Object invoke(Object proxy, Method method, Object... args) {
                    Garsadex_b.Garsadex_a(TAG, "Honor HwPackageManager invoke method:" + method.getName());
                    return 0;
                }

                @Override
                public String getMethodName() {
                    return "checkGetInstalledAppsPermission";
                }
            });
        }

        if (packageHook != null) {

            // Handler for queryIntentActivities, switched on or off per method name in
            // shareConfig.
            packageHook.Garsadex_a(new com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.Garsadex_a() {
                @Override
                public String getMethodName() {
                    return "queryIntentActivities";
                }

                @Override
                public boolean isEnabled() {
                    return shareConfig.isMethodEnable(getMethodName());
                }

                // Acts only for image or video capture on Android R and later, and only when no
                // entry from the secure media package is present. It rewrites the same intent
                // object that args[0] holds, runs the original query again and appends its
                // results. For example, IMAGE_CAPTURE resolving to one camera app becomes
                // GARSADEX_CAPTURE with the component from Garsadex_b.Garsadex_a(); any matches
                // are added after the camera entry, and then the intent is restored.
                private void dealImageCapture(Object proxy, Method method, Intent intent, List<ResolveInfo> list, Object[] args) {
                    String intentAction = intent.getAction();
                    ComponentName intentComponent = intent.getComponent();
                    if (!(ACTION_IMAGE_CAPTURE.equals(intentAction) || ACTION_VIDEO_CAPTURE.equals(intentAction))) {
                        return;
                    }
                    // Below Android R the list is returned unchanged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        boolean hasSafeCommunication = false;
                        for (ResolveInfo ri : list) {
                            if (ri.activityInfo.packageName.equals(SECURE_MEDIA_PKG_NAME)) {
                                hasSafeCommunication = true;
                                break;
                            }
                        }
                        if (hasSafeCommunication) {
                            return;
                        }
                        String targetAction = "";
                        ComponentName targetComponent = null;
                        switch (intentAction) {
                            case ACTION_IMAGE_CAPTURE:
                                targetAction = SPECIFIC_FOR_ANDROID_R_CAPTURE;
                                targetComponent = com.garsadex.sdk.sandbox.common.Garsadex_i.Garsadex_b.Garsadex_a();
                                break;
                            case ACTION_VIDEO_CAPTURE:
                                targetAction = SPECIFIC_FOR_ANDROID_R_VIDEO_CAPTURE;
                                targetComponent = com.garsadex.sdk.sandbox.common.Garsadex_i.Garsadex_b.Garsadex_b();
                                break;
                            default:
                                break;
                        }
                        // Mutating in place is enough because invokeOriginal passes args, whose
                        // first element is this same intent.
                        intent.setAction(targetAction);
                        intent.setComponent(targetComponent);
                        List<ResolveInfo> infos = (List<ResolveInfo>) invokeOriginal(proxy, method, args);
                        if (infos != null && !infos.isEmpty()) {
                            list.addAll(infos);
                        }
                        // Restoring the action and component leaves the caller's intent as it came
                        // in, and the later ACTION_VIEW checks see the original action.
                        intent.setAction(intentAction);
                        intent.setComponent(intentComponent);
                    }
                }

                @Override
                public Object invoke(Object proxy, Method method, Object... args) {

                    // Intents that Garsadex_r rejects bypass all filtering and reach the original
                    // method untouched.
                    if (!appFilter.Garsadex_r((Intent) args[0])) {
                        return super.invoke(proxy, method, args);
                    }
                    Intent intent = (Intent) args[0];
                    Garsadex_b.Garsadex_c(TAG, "queryIntentActivities: " + intent);
                    // All three flags are computed from the untouched intent before any deal
                    // method changes it or args[0].
                    boolean isCompatibilityApp = appFilter.Garsadex_k(intent);
                    boolean isOpenBrowser = Garsadex_f.Garsadex_c().Garsadex_b(intent);
                    boolean isOpenQQ = Garsadex_f.Garsadex_c().Garsadex_a(intent);

                    // The original result is fetched before the secure-app additions, and the
                    // filter loop below runs after them. Any entry appended by the three deal
                    // methods must therefore still pass appFilter.Garsadex_a to reach the caller.
                    List<ResolveInfo> resolveList = invokeOriginal(proxy, method, args);

                    // Secure-app additions happen only for intents with no selector and no
                    // explicit package or component.
                    if (isSafeIntent(intent)) {
                        dealImageCapture(proxy, method, intent, resolveList, args);
                        dealSecureBrowser(proxy, method, intent, resolveList, args);
                        dealSecureWps(proxy, method, intent, resolveList, args);
                    }

                    // Removes entries in place through the iterator, so the list from
                    // invokeOriginal must be mutable; appended entries are checked the same way.
                    for (Iterator<ResolveInfo> iterator = resolveList.iterator(); iterator.hasNext();) {
                        ResolveInfo info = iterator.next();
                        Garsadex_b.Garsadex_c(TAG,"queryIntentActivities ResolveInfo info: " + info.activityInfo.packageName);
                        if (!appFilter.Garsadex_a(info.activityInfo.packageName, isCompatibilityApp, isOpenBrowser, isOpenQQ)) {
                            iterator.remove();
                            Garsadex_b.Garsadex_c(TAG, "queryIntentActivities ResolveInfo remove: " + info.activityInfo.packageName);
                        }
                    }
                    // In Garsadex_e() mode the list is converted back so the caller gets the
                    // representation the original method returned.
                    if (com.garsadex.sdk.sandbox.business.Garsadex_f.Garsadex_e()){
                        return com.garsadex.sdk.sandbox.business.Garsadex_f.Garsadex_k.Garsadex_a.Garsadex_a(resolveList);
                    }
                    return resolveList;
                }

                // Calls through with whatever args holds at that moment, which is why the deal
                // methods either mutate args[0] or swap a copy into it first.
                private List<ResolveInfo> invokeOriginal(Object proxy, Method method, Object[] args) {
                    List<ResolveInfo> resolveList;
                    // When Garsadex_e() is true, the raw result goes through
                    // Garsadex_k.Garsadex_a.Garsadex_a before it is used as a list. The value
                    // returned from invoke goes through the same converter in that mode, so both
                    // ends stay in the same representation.
                    if (com.garsadex.sdk.sandbox.business.Garsadex_f.Garsadex_e()) {
                        resolveList = com.garsadex.sdk.sandbox.business.Garsadex_f.Garsadex_k.Garsadex_a.Garsadex_a(super.invoke(proxy, method, args));
                    } else {
                        resolveList = (List<ResolveInfo>) super.invoke(proxy, method, args);
                    }
                    return resolveList;
                }

                // Returns false for a null intent, for any selector, or for an explicit target.
                // For example, an intent with setPackage set gets no secure-app additions at all.
                private boolean isSafeIntent(Intent intent) {
                    if (intent == null) {
                        return false;
                    }
                    if (intent.getSelector() != null) {
                        Garsadex_b.Garsadex_c(TAG, "isIntentDealSafeApp, intent has selector:" + intent.getSelector());
                        //selector不为空，判定为不安全selector，不安全返回false
                        return false;
                    }
                    String targetPkg = getTargetPackage(intent);
                    if (!TextUtils.isEmpty(targetPkg)) {
                        Garsadex_b.Garsadex_c(TAG, "isIntentDealSafeApp, intent has target package:" + targetPkg);
                        return false;
                    }
                    return true;
                }

                // Checks the package first and then the component's package; returns null when
                // neither is set.
                private String getTargetPackage(Intent intent) {
                    if (intent == null) {
                        return null;
                    }
                    String targetPackage;
                    targetPackage = intent.getPackage();
                    if (!TextUtils.isEmpty(targetPackage)) {
                        return targetPackage;
                    }
                    ComponentName componentName = intent.getComponent();
                    if (componentName != null && !TextUtils.isEmpty(componentName.getPackageName())) {
                        Garsadex_b.Garsadex_c(TAG, "intent component:" + componentName);
                        return componentName.getPackageName();
                    }
                    return null;
                }

                // For ACTION_VIEW only, when the secure browser is not already listed, this
                // queries again with a copy aimed at that browser and appends only its entries.
                // For example, a VIEW of a web URL resolving to another browser gets a
                // com.garsadex.chrome entry added if that query returns one.
                private void dealSecureBrowser(Object proxy, Method method, Intent intent, List<ResolveInfo> list, Object[] args) {
                    if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
                        return;
                    }
                    String secureBrowserPkgName = "com.garsadex.chrome";
                    boolean hasSafeCommunication = false;
                    for (ResolveInfo ri : list) {
                        if (ri.activityInfo.packageName.equals(secureBrowserPkgName)) {
                            hasSafeCommunication = true;
                            break;
                        }
                    }
                    if (hasSafeCommunication) {
                        return;
                    }
                    // A copy is used so the caller's intent keeps its package unset; it goes into
                    // args[0] because invokeOriginal reads the target from args.
                    Intent newIntent = new Intent(intent);
                    Garsadex_b.Garsadex_c(TAG, "dealSecureBrowser intent:" + intent);
                    newIntent.setPackage(secureBrowserPkgName);
                    Garsadex_b.Garsadex_c(TAG, "dealSecureBrowser setPackage after newIntent:" + newIntent);
                    args[0] = newIntent;
                    List<ResolveInfo> newInfos = (List<ResolveInfo>) invokeOriginal(proxy, method, args);
                    if (newInfos != null && !newInfos.isEmpty()) {
                        for (ResolveInfo newInfo : newInfos) {
                            if (newInfo.activityInfo.packageName.equals(secureBrowserPkgName)) {
                                Garsadex_b.Garsadex_c(TAG, "dealSecureBrowser, add info:" + newInfo);
                                list.add(newInfo);
                            }
                        }
                    }
                    // Restores args[0] so dealSecureWps and the caller see the original intent
                    // object.
                    args[0] = intent;
                }

                // Same pattern as dealSecureBrowser for the WPS package name supplied by
                // SFSpecificAppAdapter, limited to ACTION_VIEW on Android S and later.
                private void dealSecureWps(Object proxy, Method method, Intent intent, List<ResolveInfo> list, Object[] args) {
                    if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        return;
                    }
                    String secureWpsPkgName = SFSpecificAppAdapter.getInstance().getWPSPackageName();
                    boolean hasSafeCommunication = false;
                    for (ResolveInfo ri : list) {
                        // TextUtils.equals tolerates a null on either side, unlike the equals call
                        // used for the browser.
                        if (TextUtils.equals(ri.activityInfo.packageName, secureWpsPkgName)) {
                            hasSafeCommunication = true;
                            break;
                        }
                    }
                    if (hasSafeCommunication) {
                        return;
                    }
                    // Copy, swap into args and restore afterwards, as in dealSecureBrowser.
                    Intent newIntent = new Intent(intent);
                    newIntent.setPackage(secureWpsPkgName);
                    args[0] = newIntent;
                    List<ResolveInfo> newResolveList = (List<ResolveInfo>) invokeOriginal(proxy, method, args);
                    if (newResolveList != null && !newResolveList.isEmpty()) {
                        for (ResolveInfo newInfo : newResolveList) {
                            if (TextUtils.equals(newInfo.activityInfo.packageName, secureWpsPkgName)) {
                                Garsadex_b.Garsadex_c(TAG, "dealSecureWPS, add info:" + newInfo);
                                list.add(newInfo);
                            }
                        }
                    }
                    args[0] = intent;

                }
            });

            // Handler for resolveIntent, also switched per method name in shareConfig.
            packageHook.Garsadex_a(new com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.Garsadex_a() {
                @Override
                public boolean isEnabled() {
                    return shareConfig.isMethodEnable(getMethodName());
                }

                @Override
                public String getMethodName() {
                    return "resolveIntent";
                }

                // Only for apps the adapter marks as verse apps. It turns the MIUI chooser action
                // into ACTION_CHOOSER aimed at the sandbox ChooserActivity. The change is made on
                // args[0] itself, so the original resolve sees it.
                private void fixIntentIfNeeded(Intent intent) {
                    if (!SFSpecificAppAdapter.getInstance().isVerseApp()) {
                        return;
                    }
                    if (TextUtils.equals(intent.getAction(), "miui.intent.action.MIUI_CHOOSER")) {
                        intent.setAction(Intent.ACTION_CHOOSER);
                        Garsadex_b.Garsadex_c(TAG, "fixIntentIfNeeded, resolveIntent: " + intent);
                        intent.setClass(SandboxManager.getContext(), ChooserActivity.class);
                    }
                }

                @Override
                public Object invoke(Object proxy, Method method, Object... args) {
                    if (!appFilter.Garsadex_r((Intent) args[0])) {
                        return super.invoke(proxy, method, args);
                    }
                    Intent intent = (Intent) args[0];
                    Garsadex_b.Garsadex_c(TAG, "resolveIntent: " + intent);

                    fixIntentIfNeeded(intent);
                    // Computed after fixIntentIfNeeded, so it reflects the rewritten intent.
                    boolean isCompatibilityApp = appFilter.Garsadex_k(intent);
                    ResolveInfo ri = (ResolveInfo) super.invoke(proxy, method, args);
                    // A null result, or one without an activity, passes through unchanged.
                    if (ri == null || ri.activityInfo == null) {
                        return ri;
                    }

                    // Built from the application's package and the activity class name so it can
                    // be compared with the policy components.
                    ComponentName resolveCpn = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
                    // The result is replaced when it equals either policy component or the
                    // two-argument filter check rejects its package.
                    if (resolveCpn.equals(policy.Garsadex_c()) || resolveCpn.equals(policy.Garsadex_a())
                            || !appFilter.Garsadex_a(ri.activityInfo.packageName, isCompatibilityApp)) {
                        // The outcome depends on how many matches the fresh query returns. No
                        // match gives null, meaning nothing resolves. One match is returned as is.
                        // Several matches give a copy of policy.Garsadex_d().
                        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (resolveInfoList.size() > 0) {
                            if (resolveInfoList.size() == 1) {
                                // 如果查询出的list仅有一个，那么就直接将这一个返回
                                ri = resolveInfoList.get(0);
                            } else {
                                // 如果查询出的list有多个，返回policy提供的ResolveInfo
                                ri = new ResolveInfo(policy.Garsadex_d());
                            }
                        } else {
                            ri = null;
                        }
                    }

                    // Either the original resolution or the replacement picked above, which can be
                    // null.
                    return ri;
                }
            });
        }


    }


}
