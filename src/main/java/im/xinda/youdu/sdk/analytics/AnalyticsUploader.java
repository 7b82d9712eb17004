/*
 * Moves analytics files between the device and the server. requestCollectFile downloads a file
 * from the CollectGet endpoint into the analytics directory. On success it hands that file, with
 * the response's responseId header, to uploadFile. uploadFile sends it through YDRedirectHttp to
 * CollectToYoudu and then calls reportUploadResult with 1 or 0. submitCachedFile is a separate
 * path: it uploads a locally cached file to CollectDo and deletes it only when the response
 * reports no error.
 */
package im.xinda.youdu.sdk.analytics;

import im.xinda.youdu.jgapi.CipherHttpCallback;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.model.HttpRequester;
import im.xinda.youdu.sdk.model.YDHttpCallback;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDRedirectHttp;
import im.xinda.youdu.sdk.model.YDURL;
import im.xinda.youdu.sdk.utils.DisplayUtils;

public class AnalyticsUploader {
    public void requestCollectFile() {
        // The local file name is the current time in milliseconds followed by .dat, e.g.
        // 12345.dat, placed in the analytics directory.
        final String responseId = System.currentTimeMillis() + ".dat";
        final String filePath = FileUtils.combineFilePath(FileUtils.getAnalyticsFilePath(), responseId);
        HttpRequester.downloadFile(YDURL.JgStatics.CollectGet, String.valueOf(System.currentTimeMillis()), filePath,
                new YDHttpCallback() {
                    @Override
                    public Boolean onFailure(YDHttpResponse result) {
                        return Boolean.FALSE;
                    }

                    @Override
                    public Boolean onSuccess(YDHttpResponse result) {
                        // The id that is passed on and later reported is the one the server sends
                        // in the responseId header, not the local file name built above.
                        final String responseId = result.getHeader("responseId");
                        uploadFile(responseId, filePath);
                        return Boolean.TRUE;
                    }
                }
                , new CipherHttpCallback() {

                    @Override
                    public void OnProgress(double totalSize, double transferSize, double totalSpeed, double speed) {
                        Logger.info("");
                    }
                }
        );
    }

    public void reportUploadResult(final String responseId, final int result) {
        HttpRequester.post(new YDURL.ID() {

            @Override
            public String getUrl() {
                String url = YDURL.JgStatics.CollectDel.getUrl();
                // responseId and success are appended as query parameters, the body is an empty
                // JSON object, and both callbacks ignore the response.
                url = DisplayUtils.appendQueryParam(url, "responseId", responseId);
                url = DisplayUtils.appendQueryParam(url, "success", String.valueOf(result));
                return url;
            }
        }, "{}", new YDHttpCallback() {
            @Override
            public Object onSuccess(YDHttpResponse result) {
                return null;
            }

            @Override
            public Object onFailure(YDHttpResponse result) {
                return null;
            }
        });
    }

    public boolean submitCachedFile(String pathFilename) {

        // Both callbacks return the response itself, and the call's return value is cast to
        // YDHttpResponse so the error check below can read it.
        YDHttpResponse result = (YDHttpResponse) HttpRequester.uploadFile(YDURL.JgStatics.CollectDo, pathFilename, "", new YDHttpCallback() {

            @Override
            public YDHttpResponse onSuccess(YDHttpResponse result) {

                return result;
            }

            @Override
            public YDHttpResponse onFailure(YDHttpResponse result) {
                return result;
            }
        });
        // The cached file is deleted only when there is no error, so a failed upload leaves it on
        // disk for a later attempt; the same check is the return value.
        if (result.hasNoError()) {
            FileUtils.deleteFile(pathFilename);
        }
        return result.hasNoError();
    }

    public void uploadFile(final String responseId, final String filePath) {
        // The downloaded file is sent under the field name file to the CollectToYoudu URL.
        YDHttpResponse result = (YDHttpResponse) YDRedirectHttp.uploadFile(YDURL.JgStatics.CollectToYoudu.getUrl(), "file", filePath, new YDHttpCallback() {
            @Override
            public YDHttpResponse onSuccess(YDHttpResponse result) {
                // The file is deleted before success is reported as 1; on failure the file stays
                // on disk and 0 is reported.
                FileUtils.deleteFile(filePath);
                reportUploadResult(responseId, 1);
                return result;
            }

            @Override
            public YDHttpResponse onFailure(YDHttpResponse result) {
                reportUploadResult(responseId, 0);
                return result;
            }
        });
    }
}
