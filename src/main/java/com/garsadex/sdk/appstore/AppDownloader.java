/*
 * Downloads APK files over HTTP into a folder under the external store path, resuming partial
 * downloads from a temporary file and then verifying, renaming and announcing the result. A caller
 * registers listeners, then calls startDownload with a DownloadInfo, which marks that info as
 * downloading and runs a DownloadTask on AppStore's APK executor. The task writes to a hash-named
 * .temp file in the background and publishes progress. In onPostExecute it checks the MD5 or
 * length, renames the temp file to the name from makeFileName, confirms it parses as a package
 * archive and notifies listeners. DownloadInfo holds the state the task updates. stopDownload
 * cancels the task but keeps the temp file, so a later startDownload resumes with a Range request
 * from its current length.
 */
package com.garsadex.sdk.appstore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.sangforsdk.R;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.utils.IoUtils;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.http.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 *类的作用：APK的下载
 */

public class AppDownloader {
    private static final String TAG = "AppStore-Downloader";
    /**
     * Appended directly to the external store path string, so both slashes are needed to form a
     * valid directory path.
     */
    public static final String DOWNLOAD_DIR = "/garsadex-download/";

    // APK后缀
    private static final String DEFAULT_NAME = ".apk";

    /**
     * Weak references keep registration from holding listeners alive; cleared entries are skipped
     * when notifying and removed only by unregisterDownloadEventListener.
     */
    private List<WeakReference<DownloadEventListener>> mListeners = new ArrayList<WeakReference<DownloadEventListener>>();
    private Context mContext;

    /**
     * Handed to each DownloadTask as its mCacheDir; downloads themselves are written under
     * getDownloadDir().
     */
    private final File mCache;

    public AppDownloader(File cache, Context context) {
        this.mContext = context;
        this.mCache = cache;
    }

    /**
     * Deletes the direct entries of the download folder; a missing folder makes listFiles return
     * null and is treated as empty. The same success toast is shown in both branches.
     */
    public static void clearCache(Context context) {
        String path = StoreInfoManager.getInstance().getExternStorePath() + DOWNLOAD_DIR;
        File lFile = new File(path);
        File[] files = lFile.listFiles();
        if (files == null || files.length == 0) {
            Toast.makeText(context, R.string.setting_clean_cache_success, Toast.LENGTH_SHORT).show();
            return;
        }
        for (File file : files) {
            file.delete();
        }
        Toast.makeText(context, R.string.setting_clean_cache_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves the name inside getDownloadDir(), which may create the folder. Returns true only
     * when a regular file existed and was deleted; an empty name, missing folder, directory entry
     * or exception gives false.
     */
    public static boolean deleteAPKFile(String fileName) {
        SFLogN.info(TAG, "deleteAPKFile " + fileName);
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        try {
            File file = getDownloadDir();
            if (file == null) {
                return false;
            }
            File f = new File(file, fileName);
            if (!f.exists() || !f.isFile()) {
                return false;
            }
            if (f.delete()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The mkdirs result is not checked, so the returned File may still not exist; null is returned
     * only when an exception is thrown.
     */
    public static File getDownloadDir() {
        String path = StoreInfoManager.getInstance().getExternStorePath();
        try {
            File file = new File(path + DOWNLOAD_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        } catch (Exception e) {
            SFLogN.warn(TAG, "Make directory fail. ", e);
        }
        return null;
    }

    /**
     * Final APK location, the same path renameFile moves the download to; unlike getDownloadDir it
     * never creates the folder, and a null appInfo gives null.
     */
    public static File getFilePath(AppInfo appInfo) {
        File file = null;
        if (appInfo == null) {
            return file;
        }

        String path = StoreInfoManager.getInstance().getExternStorePath();
        try {
            file = new File(path + DOWNLOAD_DIR, makeFileName(appInfo));
        } catch (Exception e) {
            SFLogN.error(TAG, "getFilePath failed", e);
        }
        return file;
    }

    /**
     * True for any existing entry, including a directory, whereas deleteAPKFile requires a regular
     * file.
     */
    public static boolean isAPKFileExists(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        try {
            File file = getDownloadDir();
            if (file == null) {
                return false;
            }
            File f = new File(file, fileName);
            if (f.exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps appMark only from its sixth character on; e.g. appName " Mail " and appMark "abcde1.2"
     * give "Mail1.2.apk". A null, empty or up to five character appMark adds nothing. The same
     * name and suffix always give the same file, which downloadAPK treats as already downloaded.
     */
    public static String makeFileName(AppInfo appInfo) {
        if (appInfo == null) {
            return null;
        }
        String verName = "";
        if (!TextUtils.isEmpty(appInfo.appMark)) {
            if (appInfo.appMark.length() > 5) {
                verName = appInfo.appMark.substring(5);
            }
        }
        return String.format("%s%s%s", appInfo.appName.trim(), verName, DEFAULT_NAME);
    }

    /**
     * 生成临时文件名，与最终的APK文件名不同
     */
    protected static String makeTempFileName(AppInfo appInfo) {
        // Every call with a null info shares this one fixed temp name.
        if (appInfo == null) {
            return "tmp.temp";
        }
        // The name depends only on appMark and appId, so a restarted download of the same app
        // finds its earlier partial file and resumes from it.
        String originString = appInfo.appMark + appInfo.appId;
        String hash = HttpRequest.Digest.digest(originString);
        return String.format("%s.temp", hash);
    }

    /**
     * Moves the finished temp file to its final name, first by renameTo and, when that fails, by
     * copying and then deleting the source. If fileCopy throws, the exception is caught and false
     * is returned.
     */
    private boolean renameFile(File file, AppInfo appInfo) {

        if (!file.exists() || appInfo == null) {
            return false;
        }

        try {
            File savedFile = getDownloadDir();
            if (savedFile == null) {
                return false;
            }
            File newFile = new File(savedFile, makeFileName(appInfo));
            // 进行文件重命名
            boolean rst = file.renameTo(newFile);
            SFLogN.info(TAG, "Rename result:" + rst);
            if (rst) {
                return true;
            } else {
                // 将下载后文件复制到用户下载文件夹
                fileCopy(file, newFile);
                if (file.exists()) {
                    file.delete();
                }
                return true;
            }
        } catch (Exception e) {
            SFLogN.error(TAG, "Failed to rename. ", e);
        }
        return false;
    }

    /**
     * Copies the whole file in one transferFrom starting at position 0 for fileIn.size() bytes;
     * FileOutputStream truncates any existing destination. A null or missing source or a null
     * destination returns without copying or error, and copy failures are rethrown as IOException.
     */
    public void fileCopy(File srcFile, File destFile) throws IOException {
        if (srcFile == null || (!srcFile.exists()) || destFile == null) {
            return;
        }
        FileChannel fileIn = null;
        FileChannel fileOut = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            fileIn = fis.getChannel();
            fileOut = fos.getChannel();
            fileOut.transferFrom(fileIn, 0, fileIn.size());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            if (null != fis) {
                fis.close();
            }
            if (null != fos) {
                fos.close();
            }

            if (null != fileIn) {
                fileIn.close();
            }
            if (null != fileOut) {
                fileOut.close();
            }
        }
    }

    /**
     * Registering the same listener twice adds two entries, and each is notified.
     */
    public void registerDownloadEventListener(DownloadEventListener listener) {
        mListeners.add(new WeakReference<DownloadEventListener>(listener));
    }

    /**
     * A download already running or finished is ignored. The state is set to DOWNLOADING before
     * the task starts, so a second call made before it ends is rejected. Per AsyncTask rules,
     * executeOnExecutor must be called on the main thread.
     */
    public void startDownload(DownloadInfo info, AppInfo appinfo, boolean isPushUpdate) {
        SFLogN.info(TAG, "info.state = " + info.state);
        if (info.state == DownloadInfo.STATE_DOWNLOADING || info.state == DownloadInfo.STATE_DOWNLOADED) {
            SFLogN.warn(TAG, "ignore startDownload on a started DownloadInfo");
            return;
        }
        // reset clears only state and task; byte counts, file and other fields keep their previous
        // values.
        info.reset();
        info.setPushUpdate(isPushUpdate);
        info.state = DownloadInfo.STATE_DOWNLOADING;
        info.task = new DownloadTask(info, appinfo);

        info.task.executeOnExecutor(AppStore.APK_DOWNLOAD_TASK_EXECUTOR);
    }

    /**
     * cancel(true) interrupts the background work, and the progress listener also disconnects once
     * isCancelled is true. A cancelled AsyncTask gets no onPostExecute, so listeners are not
     * notified; the temp file stays for resuming. Does nothing when no task is attached.
     */
    public void stopDownload(DownloadInfo info) {
        if (info.task != null) {
            info.task.cancel(true);
            info.task = null;
            info.setState(DownloadInfo.STATE_DOWNLOAD_PAUSE);
        }
    }

    /**
     * Removes every entry equal by identity to the listener, and also prunes references whose
     * listener has been collected.
     */
    public void unregisterDownloadEventListener(DownloadEventListener listener) {
        Iterator<WeakReference<DownloadEventListener>> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
            DownloadEventListener item = iterator.next().get();
            if (item == listener || item == null) {
                iterator.remove();
            }
        }
    }

    /**
     * 回调接口： 下载完成、失败等
     */
    public interface DownloadEventListener {
        /**
         * Called from onPostExecute on the main thread once the file passed all checks and the
         * state is DOWNLOADED.
         */
        public void onDownloadCompleted(DownloadInfo info, AppInfo appInfo);

        /**
         * Called after the state is set to DOWNLOAD_FAILED, for a null result, a hash or length
         * mismatch, a failed rename or a file that is not a package archive.
         */
        public void onDownloadFailed(DownloadInfo info, AppInfo appInfo);

        /**
         * Called on the main thread after recvedBytes and totalBytes were set from the published
         * values.
         */
        public void onProgressUpdate(DownloadInfo info, AppInfo appInfo);
    }

    /**
     * Mutable per-download record shared by the caller and its DownloadTask; the task changes its
     * fields on the main thread.
     */
    public static class DownloadInfo {
        public static final int STATE_NONE = 0;
        public static final int STATE_DOWNLOADING = 1;
        public static final int STATE_DOWNLOADED = 2;
        public static final int STATE_DOWNLOAD_FAILED = 3;
        public static final int STATE_DOWNLOAD_PAUSE = 4;

        private boolean mIsPushUpdate;
        /**
         * Set to DOWNLOADING by startDownload, to DOWNLOADED or DOWNLOAD_FAILED by the task, to
         * DOWNLOAD_PAUSE by stopDownload, and back to NONE by reset or updateState.
         */
        private int state = STATE_NONE;
        private File file;
        /**
         * Taken from the second progress value, which includes the resume offset, and replaced by
         * the real file length after success.
         */
        private long totalBytes;
        private long recvedBytes;
        /**
         * The running task, or null when none; startDownload sets it and stopDownload and reset
         * clear it.
         */
        private DownloadTask task;
        private final AppInfo mAppInfo;

        public DownloadInfo(AppInfo appInfo) {
            this.mAppInfo = appInfo;
        }

        public File getFile() {
            return file;
        }

        public long getRecvedBytes() {
            return recvedBytes;
        }

        public int getState() {
            return state;
        }

        public long getTotalBytes() {
            return totalBytes;
        }

        public String getUrl() {
            return mAppInfo.getAppDownloadUrl();
        }

        public boolean isPushUpdate() {
            return mIsPushUpdate;
        }

        public void reset() {
            state = STATE_NONE;
            task = null;
        }

        public void setPushUpdate(boolean isPushUpdate) {
            this.mIsPushUpdate = isPushUpdate;
        }

        public void setState(int state) {
            this.state = state;
        }

        /** 状态为已下载但APK文件不存在时，重置状态。 */
        public void updateState() {
            // Other states are left unchanged, even if the file is missing.
            if (state == STATE_DOWNLOADED) {
                File file = AppDownloader.getFilePath(mAppInfo);
                if (file == null || !file.exists()) {
                    SFLogN.warn(TAG, "state is downloaded but apk file missing, reset state");
                    state = STATE_NONE;
                    return;
                }
            }
        }
    }

    /**
     * Pairs the downloaded file with the MD5 from HttpRequest.md5OfFile, which onPostExecute
     * compares against appMd5.
     */
    private static class DownloadResult {
        public final File file;
        public final String md5;

        private DownloadResult(File file, String md5) {
            this.file = file;
            this.md5 = md5;
        }
    }

    /**
     * doInBackground runs on the executor thread; onProgressUpdate and onPostExecute run on the
     * main thread, where mInfo and the listeners are touched.
     */
    private class DownloadTask extends AsyncTask<Void, Long, DownloadResult> {
        private final File mCacheDir;
        private final DownloadInfo mInfo;
        private final AppInfo mAppInfo;

        public DownloadTask(DownloadInfo info, AppInfo appinfo) {
            mInfo = info;
            mAppInfo = appinfo;
            mCacheDir = mCache;
        }

        /**
         * A failed delete is only logged and not reported to the caller.
         */
        private void deleteFile(File file) {
            SFLogN.info(TAG, "deleteFile " + file.getAbsolutePath());
            if (file != null && file.exists()) {
                if (!file.delete()) {
                    SFLogN.warn(TAG, "delete apk file fail");
                }
            }
        }

        private DownloadResult downloadAPK() {

            // When the final APK already exists, no request is made and it is returned directly
            // for the checks in onPostExecute.
            String appName = makeFileName(mAppInfo);
            if (AppDownloader.isAPKFileExists(appName)) {
                SFLogN.info(TAG, "APK file is exists, do not download!");
                return makeDownloadResult(getFilePath(mAppInfo));
            }

            String url = mInfo.getUrl();
            SFLogN.info(TAG, "Download url:" + url);

            File tmpFile = null;
            try {

                File fileDir = getDownloadDir();
                if (fileDir == null) {
                    SFLogN.warn2(TAG, "downloadAPK failed", "download directory is null");
                    return null;
                }

                // An existing temp file is kept so its length becomes the resume offset; an
                // IOException here is only logged and the download continues.
                tmpFile = new File(fileDir, makeTempFileName(mAppInfo));
                if (!tmpFile.exists()) {
                    if (!tmpFile.createNewFile()) {
                        SFLogN.warn(TAG, "create new file fail.");
                    }
                } else {
                    SFLogN.debug(TAG, "tempFile is exist, no need create: " + tmpFile.length());
                }
            } catch (IOException e1) {
                SFLogN.error(TAG, "make dir or create file fail. ", e1);
            }

            HttpRequest httpRequest = initHttpRequest(url);
            if (httpRequest == null) {
                SFLogN.error(TAG, "init http url connection fail.");
                return null;
            }

            // Resume offset; e.g. 3000000 bytes left from an earlier attempt produce the header
            // "Range: bytes=3000000-".
            long tempFileLen = 0;
            if (!tmpFile.exists()) {
                tempFileLen = 0;
            } else {
                tempFileLen = tmpFile.length();
            }
            HttpURLConnection connect = httpRequest.getConnection();
            connect.addRequestProperty("Range", String.format(Locale.getDefault(), "bytes=%d-", tempFileLen));

            // 服务器返回的内容长度
            int fileSizeFromServer = httpRequest.getContentLength();
            // A zero length returns the temp file as it is; a negative value is treated as
            // failure.
            if (fileSizeFromServer == 0) {
                SFLogN.error(TAG, "downloadAPK ret length == 0");
                return makeDownloadResult(tmpFile);
            } else if (fileSizeFromServer < 0) {
                SFLogN.warn2(TAG, "downloadAPK failed", "length is error: " + fileSizeFromServer);
                return null;
            }

            FileOutputStream os = null;
            try {
                // Accepts a normal success or 206 Partial Content, and opens the temp file in
                // append mode so new bytes follow the existing ones.
                if (isHttpConnected(httpRequest)) {
                    os = new FileOutputStream(tmpFile, true/* 支持断点续传 */);
                    httpRequest.setRangeStart(tempFileLen);
                    final long tempFileLenTmp = tempFileLen;
                    httpRequest.setProgressListener(new HttpRequest.ProgressListener() {
                        // threshold is fixed on the first callback at total/20, so progress is
                        // published about every 5 percent; e.g. total 20000000 gives one update
                        // per 1000000 bytes. The final callback, with uploaded equal to total, is
                        // always published.
                        private long lastUploaded = 0, threshold = 0;

                        @Override
                        public void onUpload(long uploaded, long total) {
                            if (isCancelled()) {
                                httpRequest.disconnect();
                                return;
                            }
                            if (threshold == 0) {
                                threshold = total / 20;
                            }

                            // 不频繁唤醒UI线程
                            if (uploaded - lastUploaded < threshold && total != uploaded) {
                                return;
                            }

                            lastUploaded = uploaded;
                            // The published total adds the resume offset; e.g. 7000000 remaining
                            // after 3000000 already saved publishes 10000000.
                            publishProgress(uploaded, total + tempFileLenTmp);
                        }
                    });

                    httpRequest.writeTo(os);

                    // Makes the file readable by every user, not only the owner.
                    tmpFile.setReadable(true, false);

                    return makeDownloadResult(tmpFile);
                }
            } catch (Exception e) {
                SFLogN.error(TAG, "Download apk fail.", e);
                // After a failure the response code is logged if available, and null is returned
                // once the finally block runs.
                HttpURLConnection connection = httpRequest.getConnection();
                if (connection != null) {
                    try {
                        SFLogN.error(TAG, "downloadAPK responsecode:" + connection.getResponseCode());
                    } catch (IOException e1) {
                    }
                }
            } finally {
                // Runs on every path, including the successful return, so the stream is closed and
                // the connection released before hashing the result matters.
                IoUtils.close(os);
                httpRequest.disconnect();
            }
            SFLogN.warn2(TAG, "downloadAPK failed", "httpconnect is false");
            return null;
        }

        /**
         * Marks the info failed and notifies each listener that is still alive.
         */
        private void downloadFailed() {
            this.mInfo.state = DownloadInfo.STATE_DOWNLOAD_FAILED;
            Iterator<WeakReference<DownloadEventListener>> iter = mListeners.iterator();
            while (iter.hasNext()) {
                WeakReference<DownloadEventListener> refer = iter.next();
                DownloadEventListener listener = refer.get();
                if (listener != null) {
                    listener.onDownloadFailed(this.mInfo, mAppInfo);
                }
            }
        }

        /**
         * Connect timeout 30 s, read timeout 60 s, and redirects are followed; an empty URL or
         * setup exception gives null.
         */
        private HttpRequest initHttpRequest(String url) {
            HttpRequest httpRequest = null;

            if (TextUtils.isEmpty(url)) {
                return httpRequest;
            }

            try {
                httpRequest = HttpRequest.create(url);
                httpRequest.setConnectTimeout(30000);
                httpRequest.setReadTimeout(60000);
                httpRequest.getConnection().setInstanceFollowRedirects(true); /* 允许自动跳转 */
            } catch (Exception e) {
                SFLogN.error(TAG, "init http connection failed. ", e);
                return null;
            }

            return httpRequest;
        }

        /**
         * A non-null PackageInfo from getPackageArchiveInfo means the file parsed as a package
         * archive; any exception counts as not an APK.
         */
        private boolean isApk(Context context, File apkFile) {
            if (context == null || apkFile == null) {
                return false;
            }

            PackageInfo packageInfo = null;
            try {
                PackageManager packageMgr = context.getPackageManager();
                packageInfo = packageMgr.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return packageInfo != null;
        }

        private boolean isHttpConnected(HttpRequest request) {
            if (request == null) {
                return false;
            }
            boolean connected = false;
            try {
                // An exception disconnects the request and leaves the result false.
                connected = request.isResponseOk() || request.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            } catch (Exception e) {
                request.disconnect();
                SFLogN.error(TAG, "Http connection is abnormal. ", e);
            }
            return connected;
        }

        private DownloadResult makeDownloadResult(File file) {
            if (file == null) {
                SFLogN.warn2(TAG, "makeDownloadResult failed", "file is null");
                return null;
            }
            // Hashes the whole file, so a resumed download's MD5 also covers bytes saved in
            // earlier attempts.
            String md5 = HttpRequest.md5OfFile(file);

            return new DownloadResult(file, md5);
        }

        @Override
        protected DownloadResult doInBackground(Void... params) {
            String state = Environment.getExternalStorageState();
            SFLogN.info(TAG, "state = " + state);
            // Read-only mounted storage is also accepted; any other state fails without a request.
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                return downloadAPK();
            } else {
                SFLogN.error(TAG, "storage error, no sdcard");
                return null;
            }
        }

        @Override
        protected void onPostExecute(DownloadResult result) {

            // Checks run in order: null result, then MD5 when the server gave one or else length,
            // then rename, then package parsing; each failure deletes the file and notifies
            // failure.
            if (result == null) {
                SFLogN.info(TAG, "download failed");
                downloadFailed();
                return;
            }

            if (!TextUtils.isEmpty(mAppInfo.appMd5)) {
                if (!TextUtils.equals(mAppInfo.appMd5, result.md5)) {
                    SFLogN.error(TAG, "Hash [%s] is unmatched server's [%s].", result.md5, mAppInfo.appMd5);
                    deleteFile(result.file);
                    downloadFailed();
                    return;
                }
            } else {

            // Compared with the total from the last progress update; e.g. total 10000000 and file
            // 9999000 fails. When no progress arrived (total 0) this check is skipped.
            if (this.mInfo.getTotalBytes() > 0 && result.file.length() != this.mInfo.getTotalBytes()) {
                    SFLogN.error(TAG, "downlaod file over,result file len:%d server len:%d", result.file.length(),
                            this.mInfo.getTotalBytes());
                    deleteFile(result.file);
                downloadFailed();
                return;
            }
            }

            boolean rst = renameFile(result.file, mAppInfo);
            SFLogN.info(TAG, "Rename APK file: " + rst);
            if (!rst) {
                deleteFile(result.file);
                downloadFailed();
                return;
            }

            // Checked on the final path after renaming; reset sets NONE, but downloadFailed then
            // sets DOWNLOAD_FAILED.
            boolean bIsApk = isApk(mContext, getFilePath(mAppInfo));
            if (!bIsApk) {
                SFLogN.info(TAG, "download failed");
                deleteFile(getFilePath(mAppInfo));
                this.mInfo.reset();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.appstore_download_not_apk),
                        Toast.LENGTH_LONG).show();
                downloadFailed();
                return;
            }

            this.mInfo.file = getFilePath(mAppInfo);
            // The real file length replaces the published total, and recvedBytes is set to match
            // so progress reads complete.
            if (this.mInfo.file.length() > 0 && this.mInfo.totalBytes != this.mInfo.file.length()) {
                this.mInfo.totalBytes = this.mInfo.file.length();
            }
            this.mInfo.recvedBytes = this.mInfo.totalBytes;
            this.mInfo.state = DownloadInfo.STATE_DOWNLOADED;
            Iterator<WeakReference<DownloadEventListener>> iter = mListeners.iterator();
            while (iter.hasNext()) {
                WeakReference<DownloadEventListener> refer = iter.next();
                DownloadEventListener listener = refer.get();
                if (listener != null) {
                    listener.onDownloadCompleted(this.mInfo, mAppInfo);
                }
            }
        }

        @Override
        protected void onProgressUpdate(final Long... values) {
            // values[0] is the received count and values[1] the total including the resume offset,
            // as published by the progress listener.
            mInfo.recvedBytes = values[0];
            mInfo.totalBytes = values[1];
            Iterator<WeakReference<DownloadEventListener>> iter = mListeners.iterator();
            while (iter.hasNext()) {
                WeakReference<DownloadEventListener> refer = iter.next();
                DownloadEventListener listener = refer.get();
                if (listener != null) {
                    listener.onProgressUpdate(mInfo, mAppInfo);
                }
            }
        }
    } // class DownloadTask

}
