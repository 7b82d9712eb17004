/*
 * Reads an app's menu from the shared common config store, keyed by the app behind a session, and
 * posts an app id and menu key to the app menu endpoint to report whether that request succeeded.
 */
package app.data;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.model.YDHttpCallback;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDURL;
import im.xinda.youdu.sdk.model.CipherHttpRequests;
import im.xinda.youdu.sdk.utils.CommonConfigResult;

public class AppMenuManager {

    private AccountDataManager manager;

    protected AppMenuManager(AccountDataManager manager) {
        this.manager = manager;
    }

    /**
     * The key is "appMenu:" plus the app id taken from the session id, so every session of one app
     * shares one menu entry.
     */
    private String menuKey(String sessionId) {
        return "appMenu" + ":" + SessionInfo.getAppId(sessionId);
    }

    /**
     * Passes false to getCommonConfig, while getMenuAndRefresh passes true for the same key.
     */
    public CommonConfigResult getMenu(String sessionId) {
        return manager.getCommonConfigManager().getCommonConfig(menuKey(sessionId), false);
    }

    public CommonConfigResult getMenuAndRefresh(String sessionId, long callbackId) {
        return manager.getCommonConfigManager().getCommonConfig(menuKey(sessionId), true);
    }

    /**
     * Sends {"req":{"appId":..,"key":..}} and returns true if the success callback runs, false if
     * the failure callback runs.
     */
    public boolean checkAppMenu(String appid, String menu_key){
        JSONObject reqJson = new JSONObject();
        JSONObject reqJsonReq = new JSONObject();
        reqJsonReq.put("appId", appid);
        reqJsonReq.put("key", menu_key);
        reqJson.put("req", reqJsonReq);

        return (Boolean) CipherHttpRequests.post(YDURL.AppSession.GetAppMenuMsg, reqJson.toJSONString(), new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onFailure(YDHttpResponse response) {
                return false;
            }

            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                return true;
            }
        });
    }
}
