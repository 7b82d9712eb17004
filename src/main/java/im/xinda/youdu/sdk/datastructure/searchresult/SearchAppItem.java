package im.xinda.youdu.sdk.datastructure.searchresult;

import im.xinda.youdu.sdk.item.AppInfo;

/**
 * An enterprise app found by a search.
 */
public class SearchAppItem extends SearchItem {
    private AppInfo appInfo;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
}
