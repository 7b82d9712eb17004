/*
 * Handles the login-remind query reply, copying its "on" value into the setting model's cache; a
 * failure changes nothing.
 */
package im.xinda.youdu.sdk.model;

import com.alibaba.fastjson.JSONObject;

class LoginRemindQueryCallback implements YDHttpCallback {
    final LoginRemindTask task;

    LoginRemindQueryCallback(LoginRemindTask task) {
        this.task = task;
    }

    @Override
    public Boolean onFailure(YDHttpResponse response) {
        return null;
    }

    @Override
    public Boolean onSuccess(YDHttpResponse response) {
        JSONObject json = response.getJson();
        // Clearing loginRemindLoaded makes later getLoginRemindPreference calls answer from this
        // cached value instead of querying again.
        if (json.containsKey("on")) {
            task.settingModel.loginRemindLoaded = false;
            task.settingModel.loginRemindEnabled = json.getBooleanValue("on");
        }

        return null;
    }
}
