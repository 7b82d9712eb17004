/*
 * Merges an externally supplied ShareConfig into the live config registered under
 * "share_restriction" in ConfigManager, then asks ConfigPersister to persist. A null argument or a
 * missing live config makes the call a logged no-op, and nothing is persisted in either case.
 */
package com.garsadex.sandbox;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.business.persist.ConfigPersister;
import com.garsadex.sandbox.config.ShareConfig;
import com.garsadex.sdk.utils.SFLogN;

public class ExternConfigManager {

    private static final String TAG = "ExternConfigManager";

    private static class ExternConfigManagerHolder {
        static final ExternConfigManager INSTANCE = new ExternConfigManager();
    }

    public static ExternConfigManager getInstance() {
        return ExternConfigManagerHolder.INSTANCE;
    }

    private ExternConfigManager() {
    }

    public void updateShareConfig(ShareConfig shareConfig) {
        if (shareConfig == null) {
            SFLogN.warn2(TAG, "updateShareConfig need do nothing", "shareConfig is null");
            return;
        }
        // The cast assumes the object stored under this key is a ShareConfig; any other type
        // throws ClassCastException here.
        ShareConfig config = (ShareConfig) ConfigManager.getConfig("share_restriction");
        if (config == null) {
            SFLogN.warn2(TAG, "updateShareConfig need do nothing", "config is null");
            return;
        }
        // Each value is written onto the existing config object rather than replacing the
        // registered instance, so code already holding that object sees the new values.
        config.setRedirectActivityName(shareConfig.getRedirectActivityName());
        config.setActivityRedirectEnabled(shareConfig.isActivityRedirectEnabled());
        config.addNoRedirectActivity(shareConfig.getNoRedirectActivities());
        config.setSaveUserActivityTokenCallback(shareConfig.getSaveUserActivityTokenCallback());
        // Persisting runs only after all four values have been copied.
        ConfigPersister.getInstance().persist();
    }
}
