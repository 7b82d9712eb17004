/*
 * Sends a JSON POST through a RedirectHttp that AccountManager builds for one of three Type
 * targets, then hands a YDHttpResponse to the caller's callback and returns what the callback
 * returns. A null callback throws. A missing RedirectHttp or a null body goes to onFailure without
 * any request. Otherwise the response is sorted by isJsonRequestOk into onSuccess or onFailure.
 */
package im.xinda.youdu.model;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.jgapi.HttpResp;
import im.xinda.youdu.jgapi.RedirectHttp;
import im.xinda.youdu.model.YDHttpResponse.HttpError;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YDRedirectHttp {

    /**
     * The switch covers all three Type values; the result is null only when AccountManager returns
     * null.
     */
    private static RedirectHttp createRedirectHttp(Type type, String uri) {
        RedirectHttp redirectHttp = null;
        switch (type) {
            case Helper:
                redirectHttp = AccountManager.getInstance().
                        createHelperHttp(uri);
                break;
            case Upgrade:
                redirectHttp = AccountManager.getInstance().
                        createUpgradeHttp(uri);

                break;
            case Statis:
                redirectHttp = AccountManager.getInstance().
                        createStatisHttp(uri);
                break;
        }
        return redirectHttp;
    }

    public static Object post(Type type, YDCipherHttp cipherHttp, YDCipherHttpCallback callback) {
        // Posts the text of an empty JSON object, "{}".
        return post(type, cipherHttp, new JSONObject().toJSONString(), callback);
    }

    public static Object post(Type type, YDCipherHttp cipherHttp, String jsonText, YDCipherHttpCallback callback) {
        Object ret = null;
        String timeSent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        YDHttpResponse ydHttpResponse = new YDHttpResponse(cipherHttp.getUrl());
        if (callback == null) {
            // Logs the error before throwing, so the caller gets an exception, not a callback
            // result.
            ydHttpResponse.setHttpError(HttpError.CallbackIsNull);
            throw new NullPointerException("YDCipherHttpCallback is null");
        }
        RedirectHttp redirectHttp = createRedirectHttp(type, cipherHttp.getUrl());
        // Checked before jsonText, so a null RedirectHttp is reported even when the body is also
        // null.
        if (redirectHttp == null) {
            ydHttpResponse.setHttpError(HttpError.RedirectHttpIsNull);
            ret = callback.onFailure(ydHttpResponse);
        } else if (jsonText == null) {
            ydHttpResponse.setHttpError(HttpError.RequestIsNull);
            ret = callback.onFailure(ydHttpResponse);
        } else {
            long before = System.currentTimeMillis();
            // Blocking call: the callback runs on this thread after Post returns.
            HttpResp IMHttpResp = redirectHttp.Post(jsonText);
            long after = System.currentTimeMillis();
            ydHttpResponse.setHttpResp(IMHttpResp);
            ret = ydHttpResponse.isJsonRequestOk() ? callback.onSuccess(ydHttpResponse) : callback.onFailure(ydHttpResponse);
        }
        return ret;
    }

    public enum Type {
        Helper,
        Upgrade,
        Statis;
    }
}
