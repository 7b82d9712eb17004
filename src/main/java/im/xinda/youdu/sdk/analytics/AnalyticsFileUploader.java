/*
 * Moves collected analytics data between servers and uploads local record files. sendCollectedData
 * downloads collected data through the cipher client into a file named after the current time in
 * the analytics directory. On success it passes the response's responseId and that path to
 * sendFileToYoudu, which re-uploads the file through the redirect client. That method then deletes
 * the local file on success and calls deleteRecord with 1, or with 0 on failure. uploadRecordFile
 * is separate: it uploads one record file and deletes it only when the upload succeeds.
 */
package im.xinda.youdu.sdk.analytics;

import app.chat.helper.DensityUtils;

import im.xinda.youdu.jgapi.CipherHttpCallback;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.model.YDCipherHttp;
import im.xinda.youdu.sdk.model.YDHttpCallback;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDRedirectHttp;
import im.xinda.youdu.sdk.model.YDURL;

public class AnalyticsFileUploader {
    public void sendCollectedData() {
        // Millisecond time as the name gives each download its own file, unless two calls land in
        // the same millisecond.
        String fileName = System.currentTimeMillis() + ".dat";
        final String filePath = FileUtils.combineFilePath(FileUtils.getAnalyticsFilePath(), fileName);
        YDCipherHttp.downloadFile(YDURL.JgStatics.CollectGet,
                String.valueOf(System.currentTimeMillis()),
                filePath,
                new YDHttpCallback<Boolean>() {
                    @Override
                    public Boolean onSuccess(YDHttpResponse rsp) {
                        // The forward upload runs from inside the download callback, so it starts
                        // only after a successful download. The callback returns true whatever
                        // that upload does.
                        String responseId = rsp.getString("responseId");
                        sendFileToYoudu(responseId, filePath);
                        return true;
                    }

                    @Override
                    public Boolean onFailure(YDHttpResponse rsp) {
                        return false;
                    }
                },
                new CipherHttpCallback() {
                    @Override
                    public void OnProgress(double written, double expectWriteSize, double totalWritten, double totalExpectWriteSize) {
                        Logger.info("");
                    }
                });
    }

    /**
     * Reports the outcome for a responseId (1 for success, 0 for failure). The body is an empty
     * JSON object, and both callbacks return null, so nothing is acted on.
     */
    public void deleteRecord(final String responseId, final int success) {
        YDCipherHttp.postJson(new YDURL.ID() {
            @Override
            public String getUrl() {
                // Parameters are added in order, for example the CollectDel URL, then
                // responseId=abc, then success=0.
                return DensityUtils.appendUrlParam(
                        DensityUtils.appendUrlParam(YDURL.JgStatics.CollectDel.getUrl(), "responseId", responseId),
                        "success", String.valueOf(success));
            }
        }, "{}", new YDHttpCallback<Object>() {
            @Override
            public Object onSuccess(YDHttpResponse rsp) {
                return null;
            }

            @Override
            public Object onFailure(YDHttpResponse rsp) {
                return null;
            }
        });
    }

    /**
     * Both callbacks pass the response through unchanged, so the caller gets the response whether
     * the upload succeeded or failed.
     */
    public boolean uploadRecordFile(String file) {
        YDHttpResponse rsp = YDCipherHttp.uploadFile(YDURL.JgStatics.CollectDo,
                file,
                "",
                new YDHttpCallback<YDHttpResponse>() {
                    @Override
                    public YDHttpResponse onSuccess(YDHttpResponse rsp) {
                        return rsp;
                    }

                    @Override
                    public YDHttpResponse onFailure(YDHttpResponse rsp) {
                        return rsp;
                    }
                });

        // A failed upload leaves the file in place, so a later call can send it again.
        if (rsp.isSuccess()) {
            FileUtils.deleteFile(file);
        }

        return rsp.isSuccess();
    }

    public void sendFileToYoudu(final String responseId, final String filePath) {
        // The file goes in the multipart field "file". The returned response is not used; all
        // follow-up work happens in the callbacks.
        YDHttpResponse rsp = YDRedirectHttp.uploadFile(YDURL.JgStatics.CollectToYoudu.getUrl(),
                "file",
                filePath,
                new YDHttpCallback<YDHttpResponse>() {
                    @Override
                    public YDHttpResponse onSuccess(YDHttpResponse rsp) {
                        // The local copy is removed before success is reported. On failure the
                        // file is kept and only the 0 result is reported.
                        FileUtils.deleteFile(filePath);
                        deleteRecord(responseId, 1);
                        return rsp;
                    }

                    @Override
                    public YDHttpResponse onFailure(YDHttpResponse rsp) {
                        deleteRecord(responseId, 0);
                        return rsp;
                    }
                });
    }
}
