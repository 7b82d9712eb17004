/*
 * Relays upload progress from CipherHttp to the MessageSender of one FileUploadTask, sending at
 * most one report per 100 ms.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.jgapi.CipherHttpCallback;

class UploadProgressCallback extends CipherHttpCallback {

    final FileUploadTask fileUploadTask;
    final String fileId, fileName;
    final long fileLength;

    private long lastProgressTime;

    UploadProgressCallback(FileUploadTask pfileUploadTask, String pfileId, String pfileName, long pfileLength) {
        fileUploadTask = pfileUploadTask;
        fileId = pfileId;
        fileName = pfileName;
        fileLength = pfileLength;
    }

    @Override
    public void OnProgress(double bytesRead, double contentLength, double speed, double progress) {
        // lastProgressTime starts at 0, so the first call always passes. With later calls 50 and
        // 120 ms after it, only the 120 ms one is sent.
        if (System.currentTimeMillis() - lastProgressTime > 100) {
            lastProgressTime = System.currentTimeMillis();
            MessageSender converter = fileUploadTask.converter;
            // Progress reports pass an empty server id and the reserved result code, unlike the
            // final report sent by FileUploadTask.
            converter.postUploadProgress("", fileUploadTask.msgId, fileUploadTask.filePath,
                    fileId, fileName, fileLength, progress, speed, converter.resultReserved, fileUploadTask.callback);
        }
    }
}
