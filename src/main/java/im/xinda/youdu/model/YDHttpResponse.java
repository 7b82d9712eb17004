/*
 * Holds the outcome of one HTTP call to a uri. setHttpResp copies the body and error fields from
 * the HttpResp, sorts the result into one HttpError case and parses a non-empty body into a JSON
 * object. setHttpError logs each failure and keeps only its text. The is...Ok checks and the curl
 * and status getters read the stored HttpResp each time they are called, not copied fields.
 */
package im.xinda.youdu.model;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.jgapi.HttpResp;
import im.xinda.youdu.lib.log.Logger;

public class YDHttpResponse {
    private String uri;
    private HttpResp httpResp;
    private String body;
    private JSONObject jsonResult;
    private int errorCode;
    private String errorMessage;
    private int curlCode;
    private String curlMessage;
    private String errorString;

    public YDHttpResponse(String uri) {
        this.uri = uri;
    }

    /**
     * Copies fields only; unlike setHttpResp it does no checks, leaves jsonResult unparsed and
     * sets no error string.
     */
    public void setResponse(HttpResp response) {
        this.httpResp = response;
        this.body = response.Body();
        this.errorCode = response.ErrorCode();
        this.errorMessage = response.ErrorMessage();
    }

    public void setHttpResp(HttpResp resp) {
        this.httpResp = resp;
        this.body = resp.Body();
        this.errorCode = resp.ErrorCode();
        this.errorMessage = resp.ErrorMessage();
        if (resp.IsHttpOk()) {
            if (resp.Body() != null && resp.Body().length() > 0) {
                // A non-zero JSON status records StatusCodeError but parsing still goes on, so a
                // response can have both jsonResult and an error string.
                if (!resp.IsJsonStatusCodeOk()) {
                    setHttpError(HttpError.StatusCodeError);
                }
                try {
                    jsonResult = JSONObject.parseObject(resp.Body());
                } catch (Exception ex) {
                    Logger.error("YDHttpResponse- " + ex);
                    // A parse failure replaces any StatusCodeError text set just above, as only
                    // the latest error is kept.
                    setHttpError(HttpError.JsonParserError);
                }
            } else {
                setHttpError(HttpError.BodyIsEmpty);
            }
        } else {
            setHttpError(HttpError.HttpRequestFail);
        }
    }

    public void setHttpError(HttpError error) {
        // Logs even when no response is set yet, e.g. a null callback, appending an empty body in
        // that case.
        Logger.error("YDHttpResponse:" + uri + "," + errorMessage + "," + error.getErrorString() + (httpResp != null ? httpResp.Body() : ""));
        errorString = error.getErrorString();
    }

    public boolean isJsonRequestOk() {
        return httpResp != null && httpResp.ErrorCode() == 0 && httpResp.CUrlCode() == 0 && httpResp.IsHttpOk() && httpResp.IsJsonStatusCodeOk();
    }

    public boolean isDownloadOk() {
        // Unlike the JSON and upload checks, a download counts as OK only when the response is not
        // JSON at all.
        return httpResp != null && httpResp.ErrorCode() == 0 && httpResp.CUrlCode() == 0 && httpResp.IsHttpOk() && !httpResp.IsJsonResponse();
    }

    public boolean isUploadOk() {
        return httpResp != null && httpResp.ErrorCode() == 0 && httpResp.CUrlCode() == 0 && httpResp.IsHttpOk() && httpResp.IsJsonStatusCodeOk();
    }

    public String getUri() {
        return uri;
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

    public int getCurlCode() {
        // Uses the live response when one is set, else the stored field.
        return httpResp != null ? httpResp.CUrlCode() : curlCode;
    }

    public String getCurlMessage() {
        return httpResp != null ? httpResp.CUrlErrorMessage() : curlMessage;
    }

    public int getJsonStatus() {
        // -1 means no response has been set.
        return httpResp != null ? httpResp.JsonStatusCode() : -1;
    }

    public JSONObject getJsonResult() {
        return jsonResult;
    }

    public enum HttpError {
        InternalError("unkonw error"),
        CipherHttpIsNull("cipher http is null"),
        RedirectHttpIsNull("redirect http is null"),
        RequestIsNull("request json is null"),
        ConnectTimeOut("connected time out"),
        CallbackIsNull("http callback is null"),
        HttpRequestFail("http request fail"),
        BodyIsEmpty("response body is empty"),
        JsonParserError("parser response body error"),
        StatusCodeError("response status code is not zero");
        String message;

        HttpError(String message) {
            this.message = message;
        }

        public String getErrorString() {
            return message;
        }
    }
}
