/*
 * Holds the outcome of one HTTP request made through the native HttpResp object. handleResponse
 * copies the body, codes and message into fields, parses a JSON body and picks a user-facing
 * prompt. On each failure path it calls handleError, which records an HttpError and logs it unless
 * codeFilterMap lists the url together with the JSON status code. The success checks read the live
 * HttpResp, while hasNoError and most getters read the copied fields, so both depend on which
 * setter ran. Objects must be constructed off the main thread.
 */
package im.xinda.youdu.sdk.model;

import android.os.NetworkOnMainThreadException;
import android.util.SparseBooleanArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.R;
import im.xinda.youdu.jgapi.HttpResp;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class YDHttpResponse {

    /**
     * Maps a URL path to the JSON status codes whose failures handleError must not log. Lookups
     * use the exact url string passed to the constructor.
     */
    private static Map codeFilterMap;
    private String body;
    private String errorString;
    private int errorCode;
    private int jsonStatusCode;
    private int curlCode;
    private int httpStatusCode;
    private JSONObject json;
    private String prompt;
    private String url;
    private String errorMessage;
    private int retryCount;
    private String randomSequence;
    private String requestId;
    private HttpResp httpResp;

    // 这些接口返回指定的状态码时不记录错误日志
    static {
        codeFilterMap = new HashMap();
        SparseBooleanArray array = new SparseBooleanArray();
        array.append(6001, true);
        array.append(6002, true);
        codeFilterMap.put("/v3/api/jginfo/get.common.cfg", array);
        // A new array per URL keeps each path's codes separate.
        array = new SparseBooleanArray();
        array.append(4, true);
        codeFilterMap.put("/v3/api/jgapp/chatext/get", array);
    }

    public YDHttpResponse(String url) {
        // Throws NetworkOnMainThreadException on the main thread, so every response object is
        // created on a worker thread.
        if (TaskManager.isMainThread()) {
            throw new NetworkOnMainThreadException();
        }
        this.url = url;
    }

    /**
     * Prefers the live HttpResp. Without one it returns the field, which stays at its default 0
     * because only handleResponse sets it, and that method sets httpResp too.
     */
    public int getCurlCode() {
        return this.httpResp != null ? this.httpResp.CUrlCode() : this.curlCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorString() {
        return errorString;
    }

    /**
     * Reads straight from httpResp, so handleResponse or setResponseInfo must have run first.
     */
    public String getHeader(String key) {
        return httpResp.HeaderForKey(key);
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Returns -1 when no response is set, whereas getJsonStatusCode returns the copied field,
     * which is 0 until handleResponse runs.
     */
    public int getJsonStatusCodeFromResponse() {
        return httpResp != null ? httpResp.JsonStatusCode() : -1;
    }

    public int getJsonStatusCode() {
        return jsonStatusCode;
    }

    public String getPrompt() {
        return prompt;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * True only for a transport-level success whose body is not JSON, the opposite case to
     * isJsonSuccess.
     */
    public boolean isRawResponseOk() {
        return httpResp != null && httpResp.ErrorCode() == 0 && httpResp.CUrlCode() == 0 && httpResp.IsHttpOk() && !httpResp.IsJsonResponse();
    }

    /**
     * Based on the copied fields. A fresh response with no handleResponse call yields true, and
     * any handleError call or non-zero JSON status yields false.
     */
    public boolean hasNoError() {
        return (errorString == null || errorString.length() == 0) && jsonStatusCode == 0;
    }

    /**
     * isJsonSuccess and isSuccess check the same four conditions on the live HttpResp and are
     * false when none is set.
     */
    public boolean isJsonSuccess() {
        return httpResp != null
                && httpResp.ErrorCode() == 0
                && httpResp.CUrlCode() == 0
                && httpResp.IsHttpOk()
                && httpResp.IsJsonStatusCodeOk();
    }

    public boolean isSuccess() {
        return httpResp != null
                && httpResp.ErrorCode() == 0
                && httpResp.CUrlCode() == 0
                && httpResp.IsHttpOk()
                && httpResp.IsJsonStatusCodeOk();
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }


    /**
     * Overwrites errorString and errorCode with the enum's values, replacing the native code
     * copied by handleResponse, and only then checks the filter. For example, url
     * "/v3/api/jgapp/chatext/get" with jsonStatusCode 4 still records the error but writes no log.
     */
    public void handleError(HttpError httpError) {
        this.errorString = httpError.getErrorString();
        this.errorCode = httpError.getErrorCode();
        SparseBooleanArray array = (SparseBooleanArray) codeFilterMap.get(url);
        if (array != null && array.get(jsonStatusCode)) {
            return;
        }
        Logger.error("YDHttpResponse:" + url + "," + errorMessage + "," + httpError.errorString + "," + errorCode + "," + (httpResp != null ? httpResp.Body() : body));
        Logger.error("http request failed with random sequence : " + randomSequence + ", requestId:" + requestId);
    }

    public void handleResponse(HttpResp resp) {
        // httpResp is stored first so the methods that read it directly agree with the fields
        // copied below.
        httpResp = resp;
        this.body = resp.Body();
        this.errorCode = resp.ErrorCode();
        this.errorMessage = resp.ErrorMessage();
        jsonStatusCode = resp.JsonStatusCode();
        curlCode = resp.CUrlCode();
        httpStatusCode = resp.StatusCode();
        if (resp.IsHttpOk()) {
            if (resp.Body() != null && resp.Body().length() > 0) {
                // A non-zero JSON status is recorded as StatusCodeError, but parsing still goes
                // ahead, so json and prompt remain available.
                if (!resp.IsJsonStatusCodeOk()) {
                    handleError(HttpError.StatusCodeError);
                }
                try {
                    json = JSON.parseObject(resp.Body());
                    // A non-empty prompt field in the body wins. Otherwise status 1014 or 1044
                    // gets the shared jsonStatusErrorPrompt string, and any other status leaves
                    // prompt null.
                    String prompt_ = json.getString("prompt");
                    if (prompt_ != null && prompt_.length() > 0) {
                        prompt = prompt_;
                    } else if (jsonStatusCode == 1014 || jsonStatusCode == 1044) {
                        prompt = ResourceUtils.getFormattedString(R.string.jsonStatusErrorPrompt);
                    }
                } catch (Exception e) {
                    // A parse failure replaces any earlier StatusCodeError in errorString and
                    // errorCode, since handleError overwrites both.
                    Logger.error("YDHttpResponse- " + e);
                    handleError(HttpError.JsonParserError);
                }
            } else {
                // An OK status with a null or empty body becomes BodyIsEmpty without any JSON
                // parse.
                handleError(HttpError.BodyIsEmpty);
            }
        } else {
            // A 404 also gets a not-found prompt before HttpRequestFail is logged; other non-OK
            // statuses leave prompt unset.
            if (httpStatusCode == 404) {
                prompt = ResourceUtils.getFormattedString(R.string.httpNotFoundPrompt);
            }
            handleError(HttpError.HttpRequestFail);
        }
    }

    public void setRandomSequence(String randomSequence) {
        this.randomSequence = randomSequence;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Each constant pairs a numeric code, 0 or from 5020000 upward, with a message that
     * handleError copies into the response.
     */
    public enum HttpError {
        InternalError(0, "unkonw error"),
        UrlIsNull(5020000, "url is null"),
        StatusCodeError(5020001, "response status code is not zero"),
        JsonParserError(5020002, "parser response body error"),
        BodyIsEmpty(5020003, "response body is empty"),
        HttpRequestFail(5020004, "http request fail"),
        CallbackIsNull(5020005, "http callback is null"),
        ConnectTimeOut(5020006, "connected time out"),
        RequestIsNull(5020007, "request json is null"),
        CipherHttpIsNull(5020008, "cipher http is null"),
        RedirectHttpIsNull(5020009, "redirect http is null");

        private int errorCode;
        private String errorString;

        HttpError(int errorCode, String errorString) {
            this.errorCode = errorCode;
            this.errorString = errorString;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorString() {
            return errorString;
        }

        /**
         * Enum fields are shared by every use of the constant, so setting them changes what all
         * later handleError calls record.
         */
        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorString(String errorString) {
            this.errorString = errorString;
        }
    }

    /**
     * Copies only the body, error code and message. jsonStatusCode, curlCode, httpStatusCode, json
     * and prompt keep their earlier values, while isSuccess and getCurlCode read the new httpResp
     * directly.
     */
    public void setResponseInfo(HttpResp response) {
        httpResp = response;
        body = response.Body();
        errorCode = response.ErrorCode();
        errorMessage = response.ErrorMessage();
    }
}
