/*
 * Keeps upgrade-check state in the process-wide FileCache taken from the SDK context. It stores a
 * last-check timestamp as a decimal string and a serialized UpgradeInfo object. Each method
 * fetches the global cache again instead of holding one. The account manager and path given to the
 * constructor are never used to read or write.
 */
package app.data;

import im.xinda.youdu.sdk.datastructure.tables.UpgradeInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.utils.FileCache;

public class UpgradeCache {
    private AccountDataManager client;

    protected UpgradeCache(AccountDataManager dataManager, String path) {
        client = dataManager;
    }

    public long getSavedUpgradeTime() {
        FileCache cache = FileCache.getGlobal(YDApiClient.INSTANCE.getContext());
        try {
            String value = cache.getString("saveUpgradeTime");
            if (StringUtils.isEmptyOrNull(value)) {
                return 0;
            } else {
                return Long.parseLong(value);
            }
        } catch (Exception e) {
            // If parsing fails, for example on a non-numeric string, the stored value is reset to
            // "0", so later reads return 0 without throwing.
            cache.putString("saveUpgradeTime", "0");
            Logger.error(e.toString());
            return 0;
        }
    }

    public UpgradeInfo getSavedUpgradeInfo() {
        FileCache cache = FileCache.getGlobal(YDApiClient.INSTANCE.getContext());
        try {
            UpgradeInfo info = (UpgradeInfo) cache.getObject("upgrade_info");
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public void saveUpgradeInfo(UpgradeInfo upgradeInfo) {
         FileCache.getGlobal(YDApiClient.INSTANCE.getContext()).putObject("upgrade_info", upgradeInfo);
    }


    public void markUpgradeTime() {
        FileCache cache = FileCache.getGlobal(YDApiClient.INSTANCE.getContext());
        cache.putString("saveUpgradeTime", "" + System.currentTimeMillis());
    }
}
