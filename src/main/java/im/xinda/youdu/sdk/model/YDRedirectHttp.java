/*
 * Sends POST requests through RedirectHttp objects built by ApiWrapper and wraps each reply in a
 * YDHttpResponse. The response goes to a YDHttpCallback, and whatever onSuccess or onFailure
 * returns becomes the method's return value. fetchByType picks the RedirectHttp factory from a
 * Type, fetchByUrl uses a full URL, and uploadFile posts a file part. Each call blocks on the
 * request and times it. The two fetch methods report every request that gets a reply, with its
 * duration, to ApiStatisticsReporter.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.jgapi.HttpResp;
import im.xinda.youdu.jgapi.RedirectHttp;
import im.xinda.youdu.sdk.lib.log.Logger;
import statistics.ApiStatisticsReporter;

public abstract class YDRedirectHttp {

    /**
     * Statis maps to the secondary statistics factory and Analytics to the primary one, so the
     * enum names don't match the factory method names one to one.
     */
    public static enum  Type {
        Helper, Upgrade,
        Statis, Analytics
    }

    /**
     * Returns whatever the chosen ApiWrapper factory returns, including null, which callers treat
     * as a failure.
     */
    private static RedirectHttp selectRedirectHttp(Type type, String url){
        RedirectHttp redirectHttp = null;
        switch (type){
            case Helper:
                redirectHttp = ApiWrapper.getInstance().createHelperRedirectHttp(url);
                break;
            case Upgrade:
                redirectHttp = ApiWrapper.getInstance().createUpgradeRedirectHttp(url);
                break;
            case Statis:
                redirectHttp = ApiWrapper.getInstance().createStatisRedirectHttpSecondary(url);
                break;
            case Analytics:
                redirectHttp = ApiWrapper.getInstance().createStatisRedirectHttp(url);
                break;
            default:
                break;
        }
        return redirectHttp;
    }

    // 按类型选择 RedirectHttp 发起请求
    public static <T> T fetchByType(Type type, YDURL.ID urlID, String json, YDHttpCallback<T> httpCallback) {

        if (Logger.DEBUG) Logger.debug("YDRedirectHttp fetch " + urlID.getUrl());

        YDHttpResponse httpResponse = new YDHttpResponse(urlID.getUrl());

        // A null callback can't receive a failure, so the error is recorded on the response and a
        // NullPointerException is thrown instead. This check runs before any RedirectHttp is
        // created.
        if (null == httpCallback){
            httpResponse.handleError(YDHttpResponse.HttpError.CallbackIsNull);
            throw new NullPointerException("YDHttpCallback is null");
        }

        RedirectHttp redirectHttp = selectRedirectHttp(type, urlID.getUrl());

        // A missing RedirectHttp or a null body is not thrown. It goes to onFailure before any
        // network call is made.
        if (null == redirectHttp) {
            httpResponse.handleError(YDHttpResponse.HttpError.RedirectHttpIsNull);
            return httpCallback.onFailure(httpResponse);
        }

        if (json == null) {
            httpResponse.handleError(YDHttpResponse.HttpError.RequestIsNull);
            return httpCallback.onFailure(httpResponse);
        }

        // The elapsed time covers only the Post call and is cast to int milliseconds for the
        // reporter.
        long startTime = System.currentTimeMillis();
        HttpResp httpResp = redirectHttp.Post(json);
        long fetchSpend = System.currentTimeMillis()-startTime;
        httpResponse.handleResponse(httpResp);

        if (Logger.DEBUG) Logger.debug("YDRedirectHttp(" + urlID.getUrl() + ") spend time:" + (fetchSpend) + "ms");

        // Success here means the body is a JSON success, not merely an HTTP OK; fetchByUrl checks
        // IsHttpOk instead.
        if (httpResponse.isJsonSuccess()) {
            ApiStatisticsReporter.getInstance().reportRequest(json, httpResponse, true, (int)(fetchSpend));
            return httpCallback.onSuccess(httpResponse);
        } else {
            Logger.error("http request failed with requestId : " + redirectHttp.RequestId());
            ApiStatisticsReporter.getInstance().reportRequest(json, httpResponse, false, (int)(fetchSpend));
            return httpCallback.onFailure(httpResponse);
        }
    }

    // 上传文件
    public static <T> T uploadFile(String url, String key, String filePath, YDHttpCallback<T> httpCallback){
        // Unlike the fetch methods, this sends the file attached by AddMultiFilePart, reports
        // nothing to ApiStatisticsReporter, and judges the outcome with isSuccess.
        if (Logger.DEBUG) Logger.debug("YDRedirectHttp- upload " + url);

        YDHttpResponse response = new YDHttpResponse(url);
        RedirectHttp redirectHttp = ApiWrapper.getInstance().createRedirectHttpWithFullUrl(url);
        redirectHttp.AddMultiFilePart(key,filePath);

        if (Logger.DEBUG) Logger.debug("YDRedirectHttp- " + url + " path:" + filePath);
        long uploadTime = System.currentTimeMillis();
        HttpResp httpResp = redirectHttp.PostFile("");
        long uploadSpend = System.currentTimeMillis()-uploadTime;
        if (Logger.DEBUG) Logger.debug("YDRedirectHttp- " + url + " spend time:" + (uploadSpend) + "ms");

        response.handleResponse(httpResp);

        if(response.isSuccess()){
            return httpCallback.onSuccess(response);
        } else {
            return httpCallback.onFailure(response);
        }

    }

    // 直接利用 url 发起请求
    public static <T> T fetchByUrl(String url, String json, YDHttpCallback<T> httpCallback){
        if (Logger.DEBUG) Logger.debug("YDRedirectHttp fetch " + url);
        YDHttpResponse response = new YDHttpResponse(url);

        if (null == httpCallback){
            response.handleError(YDHttpResponse.HttpError.CallbackIsNull);
            throw new NullPointerException("YDHttpCallback is null");
        }

        // A null url throws, like a null callback, because no request can be built without it.
        if (null == url) {
            response.handleError(YDHttpResponse.HttpError.UrlIsNull);
            throw new NullPointerException("url is null");
        }

        RedirectHttp redirectHttp = ApiWrapper.getInstance().createRedirectHttpWithFullUrl(url);

        if (null == redirectHttp) {
            response.handleError(YDHttpResponse.HttpError.RedirectHttpIsNull);
            return httpCallback.onFailure(response);
        }

        if (json == null) {
            response.handleError(YDHttpResponse.HttpError.RequestIsNull);
            return httpCallback.onFailure(response);
        }

        long startTime = System.currentTimeMillis();
        // Sends the body with PostString, where fetchByType uses Post.
        HttpResp httpResp = redirectHttp.PostString(json);
        long fetchSpend = System.currentTimeMillis()-startTime;
        response.handleResponse(httpResp);

        if (Logger.DEBUG) Logger.debug("YDRedirectHttp(" + url + ") spend time:" + (fetchSpend) + "ms");

        if (httpResp.IsHttpOk()) {
            ApiStatisticsReporter.getInstance().reportRequest(json, response, true, (int)(fetchSpend));
            return httpCallback.onSuccess(response);
        } else {
            Logger.error("http request failed with requestId : " + redirectHttp.RequestId());
            ApiStatisticsReporter.getInstance().reportRequest(json, response, false, (int)(fetchSpend));
            return httpCallback.onFailure(response);
        }
    }

}
