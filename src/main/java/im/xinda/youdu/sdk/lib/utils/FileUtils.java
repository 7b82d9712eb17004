/*
 * Builds the app's on-disk directory layout once, at class load, from the app's private files and
 * cache directories. It also offers static helpers for path handling, copying, zip and gzip
 * compression, deletion, MIME lookup, display strings and per-account file encryption. Per-account
 * paths are kept as templates containing REPLACE_KEY; getReplaceKeyPath turns them into real paths
 * by swapping that key for the account's buin and gid joined by an underscore. Files are encrypted
 * and decrypted with the current device id as key. The static block reads YDApiClient.INSTANCE's
 * context first, so that client must hold a context before any member of this class is touched.
 */
package im.xinda.youdu.sdk.lib.utils;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import eu.medsea.mimeutil.MimeUtil2;

import im.xinda.youdu.jgapi.CipherHttp;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.model.AppSessionManager;
import im.xinda.youdu.sdk.storage.YDAccountInfo;
import im.xinda.youdu.sdk.utils.DateUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    /**
     * 临时文件压缩路径
     */
    private static final String MESSAGE_ZIP_PATH = "message_zip";

    /**
     * Placeholder segment inside every per-account template. getReplaceKeyPath substitutes it, so
     * a template used without that call names a folder literally called by this placeholder rather
     * than any account's folder.
     */
    public static final String REPLACE_KEY = "00000000_00000";

    /**
     * Last segment of the sandbox root, produced by createRootName from the package name.
     */
    public static final String ROOT_NAME;

	/**
	 * Absolute path of the app's private files directory (Context.getFilesDir), which every root
	 * below hangs from; getExternalStorageDir returns this same value.
	 */
	public static final String _ROOT_;
    public static final String _CACHE_ROOT_;


    public static final String APP_ROOT;

    public static final String DB_PATH;

    public static final String ACACHE_PATH;

    public static final String INTERNAL_FILE_PATH;

    public static final String SANDBOX_FILE_ROOT;

    public static final String SAVE_ALBUM;

    public static final String LOG_ROOT;

    public static final String FILE_ROOT;

    public static final String WEB_FILE_ROOT;
    
    /**
     * Analytics folder template under APP_ROOT rather than under the sandbox tree;
     * getAnalyticsFilePath resolves it per account, and clearAnalytics removes its parent for all
     * accounts.
     */
    public static final String STASTICS_PATH;

    /**
     * apk保存目录
     */
    public static final String APK_PATH;

    /**
     * 每个用户的文件目录
     */
    public static final String FILE_ACCOUNT_PATH;

    /**
     * 用户相册目录
     */
    public static final String APP_ALBUM_PATH;

    /**
     * 图片缓存目录
     */
    public static final String CACHE_IMAGE_PATH;

    /**
     * 视频目录
     */
    public static final String APP_VIDEO_PATH;

    public static final String FILE_BINARY_MIME = "application/octet-stream";
    public static final String MIME_TYPE_GIF = "image/gif";
    public static final String MIME_TYPE_PNG = "image/png";

    /**
     * Private templates for each per-account subfolder, all built on FILE_ACCOUNT_PATH and still
     * holding REPLACE_KEY. Callers only receive resolved paths, through getReplaceKeyPath directly
     * or through getAccountDirectory.
     */
    private static final String IMAGE_PATH_TEMPLATE;
    private static final String FILE_PATH_TEMPLATE;
    private static final String AUDIO_PATH_TEMPLATE;
    private static final String VIDEO_PATH_TEMPLATE;
    private static final String VIDEO_PREVIEW_PATH_TEMPLATE;
    private static final String AVATAR_PATH_TEMPLATE;
    private static final String APP_LOGO_PATH_TEMPLATE;

    private static final String TMP_PATH_TEMPLATE;
    private static final String STICKER_PATH_TEMPLATE;
    private static final String BACKGROUND_PATH_TEMPLATE;
    private static final String DECRYPTION_PATH_PATH_TEMPLATE;
    private static final String BACKUP_PATH_TEMPLATE;
    private static final String THUMBNAIL_PATH_TEMPLATE;
    private static final String CHAT_PATH_TEMPLATE;
    private static final String PREVIEW_PATH_TEMPLATE;
    private static final String HEAD_PATH_TEMPLATE;
    private static final String STICKER_THUMB_PATH_TEMPLATE;

    /**
     * Fallback extension-to-MIME table that getFileMime reads only after the platform MimeTypeMap
     * returns null; keys are lower-case extensions without the dot, matching how getFileMime
     * extracts them.
     */
    private static final Map<String, String> SUPPLEMENT_FILE_MIMES;

    static {
        // Runs during class initialisation, so the client's context must already be set; any
        // exception here fails the whole class's initialisation.
        _ROOT_ = YDApiClient.INSTANCE.getContext().getFilesDir().getAbsolutePath();
        _CACHE_ROOT_ = YDApiClient.INSTANCE.getContext().getCacheDir().getAbsolutePath();

        APP_ROOT = _ROOT_ + "/youdu";
        DB_PATH = APP_ROOT + "/db";

        ACACHE_PATH = APP_ROOT + "/cache";

        INTERNAL_FILE_PATH = APP_ROOT + "/files";


        // Must be assigned before SANDBOX_FILE_ROOT, because the sandbox root and every path built
        // from it below concatenate this value.
        ROOT_NAME = createRootName();
        SANDBOX_FILE_ROOT = _ROOT_ + "/" + ROOT_NAME;

        SAVE_ALBUM = SANDBOX_FILE_ROOT + "/Youdu";

        LOG_ROOT = SANDBOX_FILE_ROOT + "/Logs";

        FILE_ROOT = SANDBOX_FILE_ROOT + "/file";

        WEB_FILE_ROOT = SANDBOX_FILE_ROOT + "/web";

        // Resolved per account by getAnalyticsFilePath; until then the last segment is the
        // placeholder.
        STASTICS_PATH = APP_ROOT + "/stastics/" + REPLACE_KEY;
   
        APK_PATH = YDApiClient.INSTANCE.getContext().getExternalFilesDir(null) + "/apks";

        // Per-account root inside the sandbox; for an account whose getBuin() is 100 and getGid()
        // is 5, getReplaceKeyPath turns its last segment into "100_5".
        FILE_ACCOUNT_PATH = FILE_ROOT + "/" + REPLACE_KEY;

        // Camera and video folders are placed under the private files root, not in the device's
        // shared DCIM folder.
        APP_ALBUM_PATH = _ROOT_ + "/DCIM/Camera";
        CACHE_IMAGE_PATH = _CACHE_ROOT_ + "/images";
        APP_VIDEO_PATH = _ROOT_ + "/DCIM/Video";

        // Every template below inherits the placeholder from FILE_ACCOUNT_PATH, so one
        // substitution resolves the whole path.
        IMAGE_PATH_TEMPLATE = FILE_ACCOUNT_PATH + "/images";
        FILE_PATH_TEMPLATE = FILE_ACCOUNT_PATH + "/files";
        AUDIO_PATH_TEMPLATE = FILE_ACCOUNT_PATH + "/audios";
        VIDEO_PATH_TEMPLATE = FILE_ACCOUNT_PATH + "/videos";
        VIDEO_PREVIEW_PATH_TEMPLATE = VIDEO_PATH_TEMPLATE + "/preview";

        AVATAR_PATH_TEMPLATE = FILE_ACCOUNT_PATH + "/avatar";
        APP_LOGO_PATH_TEMPLATE = FILE_ACCOUNT_PATH + "/logo";
        TMP_PATH_TEMPLATE = FILE_ACCOUNT_PATH + "/tmp";
        STICKER_PATH_TEMPLATE = FILE_ACCOUNT_PATH + "/sticker";
        BACKGROUND_PATH_TEMPLATE = FILE_ACCOUNT_PATH + "/background";
        DECRYPTION_PATH_PATH_TEMPLATE = FILE_ACCOUNT_PATH + "/decryption";
        BACKUP_PATH_TEMPLATE = FILE_ACCOUNT_PATH + "/backup";
        THUMBNAIL_PATH_TEMPLATE = FILE_ACCOUNT_PATH + "/thumbnail";

        // Chat, preview, head and sticker thumbnails nest under the thumbnail folder, so deleting
        // that folder removes all four.
        CHAT_PATH_TEMPLATE = THUMBNAIL_PATH_TEMPLATE + "/chat";
        PREVIEW_PATH_TEMPLATE = THUMBNAIL_PATH_TEMPLATE + "/preview";
        HEAD_PATH_TEMPLATE = THUMBNAIL_PATH_TEMPLATE + "/head";
        STICKER_THUMB_PATH_TEMPLATE = THUMBNAIL_PATH_TEMPLATE + "/sticker";

        SUPPLEMENT_FILE_MIMES = new HashMap<>();
        SUPPLEMENT_FILE_MIMES.put("wps","application/vnd.ms-works");
        SUPPLEMENT_FILE_MIMES.put("gz","application/x-gzip");
        SUPPLEMENT_FILE_MIMES.put("bz","application/x-bzip2");
        SUPPLEMENT_FILE_MIMES.put("bz2","application/x-bzip2");
        SUPPLEMENT_FILE_MIMES.put("tbz","application/x-bzip2");
        SUPPLEMENT_FILE_MIMES.put("7z","application/x-7z-compressed");
        SUPPLEMENT_FILE_MIMES.put("z","application/x-compress");
        SUPPLEMENT_FILE_MIMES.put("m4b","audio/mp4a-latm");
        SUPPLEMENT_FILE_MIMES.put("m4p","audio/mp4a-latm");
        SUPPLEMENT_FILE_MIMES.put("mp4a","audio/mp4");
        SUPPLEMENT_FILE_MIMES.put("tga","image/x-targa");
        SUPPLEMENT_FILE_MIMES.put("m4u","video/vnd.mpegurl");
        SUPPLEMENT_FILE_MIMES.put("mpg4","video/mp4");
        SUPPLEMENT_FILE_MIMES.put("mvk","video/x-matroska");
        SUPPLEMENT_FILE_MIMES.put("flv","video/x-flv");
        SUPPLEMENT_FILE_MIMES.put("rmvb","video/vnd.rn-realvideo");
        SUPPLEMENT_FILE_MIMES.put("sh","text/x-shellscript");
        SUPPLEMENT_FILE_MIMES.put("pl","text/x-perl");
        SUPPLEMENT_FILE_MIMES.put("sql","text/x-sql");
        SUPPLEMENT_FILE_MIMES.put("rb","text/x-ruby");
        SUPPLEMENT_FILE_MIMES.put("php","text/x-php");
        SUPPLEMENT_FILE_MIMES.put("js","text/javascript");
        SUPPLEMENT_FILE_MIMES.put("rtfd","text/rtfd");
        SUPPLEMENT_FILE_MIMES.put("py","text/x-python");
        SUPPLEMENT_FILE_MIMES.put("conf", "text/plain");
        SUPPLEMENT_FILE_MIMES.put("xml", "text/xml");
        SUPPLEMENT_FILE_MIMES.put("prop", "text/plain");
        SUPPLEMENT_FILE_MIMES.put("rc", "text/plain");
        SUPPLEMENT_FILE_MIMES.put("log", "text/plain");
        SUPPLEMENT_FILE_MIMES.put("mpc","application/vnd.mpohun.certificate");
        SUPPLEMENT_FILE_MIMES.put("class","application/octet-stream");
        SUPPLEMENT_FILE_MIMES.put("exe","application/octet-stream");
        SUPPLEMENT_FILE_MIMES.put("msg","application/vnd.ms-outlook");
        SUPPLEMENT_FILE_MIMES.put("jar","application/java-archive");
        SUPPLEMENT_FILE_MIMES.put("","*/*");
    }

    /**
     * Recursively writes the file or folder at oldPath + zipFilePath into zipStream, naming each
     * entry by zipFilePath alone, so archive paths are relative to oldPath. With keepDirStructure
     * false at the top, the folder name moves into oldPath and its children land at the archive
     * root. Zipping folder "b" with oldPath "/a/" yields entries "x.txt" and "sub/", not
     * "b/x.txt". Every recursive call passes true, so nested folders keep their own entries and
     * relative names.
     */
    private static void ZipFiles(String oldPath, String zipFilePath, ZipOutputStream zipStream, boolean keepDirStructure) throws Exception {
        if (zipStream == null) {
            return;
        }
        // The file is located by oldPath + zipFilePath, while the entry is named by zipFilePath
        // only.
        File file = new File(oldPath + zipFilePath);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(zipFilePath);
            try (FileInputStream inputStream = new FileInputStream(file)) {
                zipStream.putNextEntry(zipEntry);
                int len;
                // Contents are copied through a 1 MiB buffer between putNextEntry and closeEntry;
                // each entry must be closed before the next putNextEntry.
                byte[] buffer = new byte[1048576];
                while ((len = inputStream.read(buffer)) != -1) {
                    zipStream.write(buffer, 0, len);
                }
                zipStream.closeEntry();
            }
        } else {
            // File.list returns null when the path is not a directory or cannot be read; such a
            // path then adds nothing to the archive.
            String fileList[] = file.list();
            //add an entry for the directory itself
            if (keepDirStructure && (fileList != null) && (fileList.length >= 0)) {
                ZipEntry zipEntry = new ZipEntry(
                        zipFilePath + File.separator
                );
                zipStream.putNextEntry(zipEntry);
                zipStream.closeEntry();
            }

            //loop through all files in the folder and recursively compress them
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    // When the top call drops the folder name, it is appended to oldPath instead,
                    // so children are found on disk but named without it.
                    ZipFiles(
                            oldPath + (keepDirStructure ? "" : zipFilePath + "/"),
                            (keepDirStructure ? zipFilePath + "/" : "") + fileList[i],
                            zipStream,
                            true
                    );
                }
            }
        }
    }

    /**
     * Zips the contents of folderToZip into fileToSave, overwriting any existing file. Every
     * exception is logged and not rethrown, and the method returns nothing, so a caller learns of
     * a failure only from the log.
     */
    public static void ZipFolder(final File folderToZip, File fileToSave) {
        try (ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(fileToSave))) {
            ZipFiles(folderToZip.getParent() + File.separator, folderToZip.getName(), zipStream, false);
            zipStream.finish();
            zipStream.close();
        } catch (FileNotFoundException e){
            Logger.error(e);
        } catch (IOException e) {
            Logger.error(e);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Removes the statistics tree of every account and the multipart folder under the cache root.
     * Both go through deleteDirectory, so single files are removed via fileDelete.
     */
    public static void clearAnalytics() {
        File file = new File(APP_ROOT + "/stastics");
        boolean rest = deleteDirectory(file);
        if (rest) {
            Logger.info("remove all statics file");
        }
        file = new File(APP_ROOT + "/cache/multipart");
        rest = deleteDirectory(file);
        if (rest) {
            Logger.info("remove all multipart file");
        }
    }

    /**
     * Joins path and fileName with exactly one separator: ("/a", "b") and ("/a/", "/b") both give
     * "/a/b". Only one leading separator is dropped, so "//b" gives "/a//b". A null or empty
     * argument yields "" rather than null.
     */
    public static String combineFilePath(String path, String fileName) {
        if (StringUtils.isEmptyOrNull(path)) {
            return "";
        }
        if (StringUtils.isEmptyOrNull(fileName)) {
            return "";
        }
        final String separator = File.separator;
        if (!path.endsWith(separator)) {
            path = path + separator;
        }
        if (fileName.startsWith(separator)) {
            return path + fileName.substring(1);
        } else {
            return path + fileName;
        }
    }

    /**
     * Gzips source into target, overwriting target. Closing the GZIPOutputStream at the end of the
     * try block writes the gzip trailer, so the output is complete only after the block exits.
     */
    public static void compressGZIP(File source, File target) throws IOException {
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(target));
             FileInputStream in = new FileInputStream(source)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    /**
     * Creates target's parent folders, then overwrites target with everything read from in. The
     * stream in is closed here only after a successful copy; on an IOException it is left open and
     * false is returned.
     */
    public static boolean copy(InputStream in, String target) {
        try {
            File dir = new File(getDirectory(target));
            if (!dir.isDirectory() && !dir.mkdirs())
                return false;
            File distFile = new File(target);
            try (FileOutputStream out = new FileOutputStream(distFile)) {

                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                out.close();
            }
            in.close();
            return true;
        } catch (IOException ex) {
            Logger.error("failed to copy file to " + target, ex);
        }
        return false;
    }

    /**
     * Returns null when the path is null, empty or missing; otherwise returns whatever
     * CipherHttp.FileId computes for the file.
     */
    public static String countFileId(String path) {
        String id = null;
        if (isFileExists(path)) {
            id = CipherHttp.FileId(path);
        }
        return id;
    }

    /**
     * 创建消息压缩包路径
     *
     * @return 不带后缀名的压缩包路径
     */
    public static String createNewPathForMessageInfo() {
        // If the message_zip folder already exists, it is deleted together with every earlier
        // package. The mkdirs on the UUID path below recreates it, because mkdirs also creates
        // missing parents. Each call therefore leaves only its own fresh, empty, UUID-named folder
        // under the account's tmp folder.
        File file = new File(FileUtils.combineFilePath(FileUtils.getTmpPath(), MESSAGE_ZIP_PATH));
        if (file.exists()) {
            FileUtils.deleteDirectory(file);
        } else {
            FileUtils.mkdirs(file.getPath());
        }
        String path = FileUtils.combineFilePath(file.getPath(), UUID.randomUUID().toString());
        FileUtils.mkdirs(path);
        return path;
    }


    /**
     * Maps the package name to the sandbox folder name. A null name gives "im.null". A name
     * without a dot, or outside the expected prefix, gets "im." prepended, so "com.example.app"
     * becomes "im.com.example.app". Three exact names have fixed folders. Any other name under the
     * prefix becomes "im" plus its last dot-segment with the dot, so a last segment ".foo" yields
     * "im.foo".
     */
    public static String createRootName() {
        String pkgName = PackageUtils.getPackageName(YDApiClient.INSTANCE.getContext());
        if (pkgName == null) {
            return "im.null";
        }
        int lastDotIndex = pkgName.lastIndexOf(".");
        if (lastDotIndex == -1 || !pkgName.startsWith("im.xinda.youdu")) {
            return "im." + pkgName;
        }
        if ("im.xinda.youdu.internal.debug".equals(pkgName)) {
            return "youdu.debug";
        }
        if ("im.xinda.youdu.internal".equals(pkgName)) {
            return "youdu.internal";
        }
        if ("im.xinda.youdu".equals(pkgName)) {
            return "youdu";
        }
        return "im" + pkgName.substring(lastDotIndex);
    }

    /**
     * Reverse of compressGZIP, overwriting target. Resources open in order, so a source without a
     * gzip header throws from the GZIPInputStream constructor before target is opened.
     */
    public static void decompressGzip(File source, File target) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(source));
             FileOutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    /**
     * An existing file at dst is treated as already decrypted and returned without calling
     * CipherHttp. Otherwise the file is decrypted with the device id from getCurrentKey. Returns
     * null when CipherHttp reports failure.
     */
    public static String decryptFile(String src, String dstDir, String dstName) {
        mkdirs(dstDir);
        String dst = dstDir + "/" + dstName;
        File dstFile = new File(dst);
        if (dstFile.exists()) {
            return dst;
        }
        if (CipherHttp.DecryptFile(src, getCurrentKey(), dst)) {
            return dst;
        }
        return null;
    }

    /**
     * Returns the folder holding the decrypted copy, not the file path; the caller appends
     * fileName. Each call uses a new UUID folder, so decryptFile's existing-file shortcut never
     * applies here. Null is returned both for files that need no decryption and for failed
     * decryption.
     */
    public static String decryptFileIfNeeded(String src, String fileName) {
        if (isEncryptionFile(src)) {
            String dstDir = getCurrentAccountDirectory(PathType.Decryption) + "/" + UUID.randomUUID().toString();
            return decryptFile(src, dstDir, fileName) == null ? null : dstDir;
        } else {
            return null;
        }
    }

    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     *
     * @param dir 将要删除的文件目录
     * @return boolean Returns "true" if the directory itself was deleted,
     * or if its contents could not be listed.
     */
    public static boolean deleteDirectory(File dir) {
        // Subfolders are handled by recursion, with their results ignored. Plain files go through
        // fileDelete, which deletes only from its callback, so the final dir.delete can return
        // false if files are still present at that moment.
        if (dir.exists()) {
            File files[] = dir.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    if (Logger.DEBUG) {
                        Logger.debug("delete file " + files[i].getAbsolutePath());
                    }
                    fileDelete(files[i]);
                }
            }
        }
        // For a path that does not exist, this returns false, as File.delete does.
        return dir.delete();
    }

    /**
     * Null or empty paths are ignored; other paths go through fileDelete and its attachment-model
     * callback.
     */
    public static void deleteFile(String filePath) {
        if (StringUtils.isEmptyOrNull(filePath)) {
            return;
        }
        File file = new File(filePath);
        fileDelete(file);
    }

    /**
     * Returns true when nothing is left to delete: an empty path, a missing file, or a successful
     * delete. Files under the current account's sticker folder are never deleted here and report
     * false. Deletion uses File.delete directly, without fileDelete's callback.
     */
    public static boolean deleteFileForMessageDeleted(String path) {
        if (StringUtils.isEmptyOrNull(path)) {
            return true;
        }
        String stickerPath = getCurrentAccountDirectory(PathType.Sticker);
        if (path.startsWith(stickerPath)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        return file.delete();
    }

    /**
     * Decrypted GIF copies sit in a "gif" folder under the account's decryption folder, each named
     * by its fileId.
     */
    public static void deleteGifDecryptFile(String fileId) {
        String tmpGifDecryptDir = getCurrentAccountDirectory(PathType.Decryption) + "/gif";
        deleteFile(tmpGifDecryptDir + "/" + fileId);
    }

    /**
     * Unlike decryptFile, there is no existence check, so an existing dst is handed to
     * CipherHttp.EncryptFile again. Returns null when that call reports failure.
     */
    public static String encryptFile(String src, String dstDir, String dstName) {
        mkdirs(dstDir);
        String dst = dstDir + "/" + dstName;
        if (CipherHttp.EncryptFile(src, getCurrentKey(), dst)) {
            return dst;
        }
        return null;
    }

    public static String fileBrowserString(File f) {
        return fileBrowserString(f.getName(), f.lastModified(), f.length());
    }

    /**
     * Builds "extension    size    date". For "report.pdf" the suffix ".pdf" loses its dot and
     * gets four trailing spaces, then the formatted size and date follow. A name without a dot
     * starts directly with the size.
     */
    public static String fileBrowserString(String fileName, long lastModified, long length) {
        String s = FileUtils.getSuffix(fileName);
        text:{
            if(s.length() > 0){
                s = s.substring(1) + "    ";
            }
            s += DisplayUtils.formatSizeShort((int) length);
            s += "    " + DateUtils.formatDateTime(lastModified);
        }
       return s;
    }

    /**
     * Joins size, sender and date with " · " (U+00B7). The separator after the size is added only
     * when formatSizeShort returned a non-empty string.
     */
    public static String fileBrowserSenderString(String sender, long lastModified, long length) {
        text:{
            String s = DisplayUtils.formatSizeShort((int) length);
            if(s.length() > 0){
                s += " \u00B7 ";
            }
            s += sender + " \u00B7 " + DateUtils.formatDateTime(lastModified);
            return s;
        }
    }

    /**
     * Asks the attachment model to recover the file if it was modified. The file is deleted only
     * inside onFinished, whatever Boolean arrives, so deletion depends on that callback being
     * invoked.
     */
    private static void fileDelete(final File file) {
        if (!file.exists()) {
            return;
        }
        AppSessionManager.getInstance().getAttachmentModel().recoverFileIfModified(file.getPath(), new TaskCallback<Boolean>() {
            @Override
            public void onFinished(Boolean aBoolean) {
                file.delete();
            }
        });
    }

    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     *
     * @param dir 将要删除的文件目录
     * @return boolean Returns "true" if the directory itself was deleted,
     * or if its contents could not be listed.
     */
    public static boolean forceDeleteDirectory(File dir) {
        if (dir.exists()) {
            File files[] = dir.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    forceDeleteDirectory(files[i]);
                } else {
                    if (Logger.DEBUG) {
                        Logger.debug("delete file " + files[i].getAbsolutePath());
                    }
                    files[i].delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * Keys of the map built by getAccountDirectory; each constant there is paired with exactly one
     * template.
     */
    public enum PathType {
        Image, File, Audio, Video, VideoPreview, Avatar, AppLogo,
        Tmp, Decryption, Thumbnail, Chat, Preview, Head, Sticker, StickerThumb,
        Backup, Background
    }

    /**
     * Resolves every template for the given account into a new map, with one entry per PathType
     * constant; no folder is created.
     */
    public static Map<PathType, String> getAccountDirectory(YDAccountInfo info) {
        Map<PathType, String> resultMap = new HashMap<>();
        resultMap.put(PathType.Image, getReplaceKeyPath(IMAGE_PATH_TEMPLATE, info));
        resultMap.put(PathType.File, getReplaceKeyPath(FILE_PATH_TEMPLATE, info));
        resultMap.put(PathType.Audio, getReplaceKeyPath(AUDIO_PATH_TEMPLATE, info));
        resultMap.put(PathType.Video, getReplaceKeyPath(VIDEO_PATH_TEMPLATE, info));
        resultMap.put(PathType.VideoPreview, getReplaceKeyPath(VIDEO_PREVIEW_PATH_TEMPLATE, info));
        resultMap.put(PathType.Avatar, getReplaceKeyPath(AVATAR_PATH_TEMPLATE, info));
        resultMap.put(PathType.AppLogo, getReplaceKeyPath(APP_LOGO_PATH_TEMPLATE, info));
        resultMap.put(PathType.Sticker, getReplaceKeyPath(STICKER_PATH_TEMPLATE, info));
        resultMap.put(PathType.Background, getReplaceKeyPath(BACKGROUND_PATH_TEMPLATE, info));
        resultMap.put(PathType.Backup, getReplaceKeyPath(BACKUP_PATH_TEMPLATE, info));
        resultMap.put(PathType.Tmp, getReplaceKeyPath(TMP_PATH_TEMPLATE, info));
        resultMap.put(PathType.Decryption, getReplaceKeyPath(DECRYPTION_PATH_PATH_TEMPLATE, info));
        resultMap.put(PathType.Thumbnail, getReplaceKeyPath(THUMBNAIL_PATH_TEMPLATE, info));
        resultMap.put(PathType.Chat, getReplaceKeyPath(CHAT_PATH_TEMPLATE, info));
        resultMap.put(PathType.Preview, getReplaceKeyPath(PREVIEW_PATH_TEMPLATE, info));
        resultMap.put(PathType.Head, getReplaceKeyPath(HEAD_PATH_TEMPLATE, info));
        resultMap.put(PathType.StickerThumb, getReplaceKeyPath(STICKER_THUMB_PATH_TEMPLATE, info));
        return resultMap;
    }
    
    /**
     * Resolves the statistics path for the account held by the model manager.
     */
    public static String getAnalyticsFilePath() {
        return getReplaceKeyPath(STASTICS_PATH, YDApiClient.INSTANCE.getModelManager().getYdAccountInfo());
    }

    /**
     * Delegates to the account model, so the result follows whichever account the session
     * currently holds.
     */
    public static String getCurrentAccountDirectory(PathType pathType) {
        return AppSessionManager.getInstance().getAccountModel().getFileDirectory(pathType);
    }

    /**
     * encryptFile and decryptFile both pass this device id as the key, so both sides of a round
     * trip use the same value.
     */
    public static String getCurrentKey() {
        return AppSessionManager.getInstance().getAccountModel().getDataManager().getDeviceId();
    }
    
    /**
     * Returns the parent path via File.getParent: null for a null path or a bare name such as
     * "a.txt".
     */
    public static String getDirectory(String filePath) {
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        return file.getParent();
    }

    public static String getExternalStorageDir(){
        return _ROOT_;
    }

    /**
     * Reads line by line and appends '\n' after each line, so "\r\n" endings become "\n" and a
     * non-empty result always ends with a newline. On a read error the text read so far is
     * returned. Null is returned only for a null or missing file.
     */
    public static String getFileContent(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempLine;
            while ((tempLine = reader.readLine()) != null) {
                sb.append(tempLine);
                sb.append('\n');
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
        return sb.toString();
    }

    /**
     * 获取文件长度
     *
     * @param filePath 文件路径
     * @return 文件大小，单位B
     */
    public static long getFileLength(String filePath) {
        // Returns 0 both for a null path and for a file that does not exist.
        if (filePath == null) {
            return 0L;
        }
        File file = new File(filePath);
        return file.exists() ? file.length() : 0L;
    }

    public static String getFileMime(String name) {
        String extension = "";
        int pos = name.lastIndexOf(".");
        if (pos != -1) {
            extension = name.substring(pos + 1).toLowerCase(Locale.getDefault());
        }
        String result;
        if (extension.equals("dwg")) {
            result = "application/acad";
        } else {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            result = mime.getMimeTypeFromExtension(extension);
        }
        if (result == null) {
            result = SUPPLEMENT_FILE_MIMES.get(extension);
        }
        if(result == null) {
            result = "*/*";
        }
        return result;
    }

    /**
     * Accepts both separator styles: "C:\\dir\\a.txt" and "/dir/a.txt" both give "a.txt". A string
     * without a separator is returned whole, because the index -1 plus 1 is 0.
     */
    public static String getFileName(String fullPathName) {
        if (fullPathName == null) {
            return null;
        }
        return fullPathName.substring(indexOfLastSeparator(fullPathName) + 1);
    }

    /**
     * 获取显示文件大小
     *
     * @param length 文件大小
     * @return 文件大小字符串
     */
    public static String getFileSizeText(long length) {
        // Uses 1024-based units with strict "> 100" tests. 1536 gives "1.5 KB", 153600 gives "150
        // KB", and exactly 102400 gives "100.0 KB". String.format uses the default locale, so the
        // decimal mark may be a comma.
        String text;
        if (length >= 1073741824) {
            float f = (float) length / 1073741824;
            text = String.format("%.1f GB", f);
        } else if (length >= 1048576) {
            float f = (float) length / 1048576;
            if(f > 100) {
                text = String.format("%.0f MB", f);
            }else{
                text = String.format("%.1f MB", f);
            }
        } else if (length >= 1024) {
            float f = (float) length / 1024;
            if(f > 100) {
                text = String.format("%.0f KB", f);
            }else{
                text = String.format("%.1f KB", f);
            }
        } else {
            text = String.format("%d B", length);
        }
        return text;
    }

    public static String getFullPathUnderExternalStorage(String fileName) {
        return combineFilePath(getExternalStorageDir(), fileName);
    }

    /**
     * First asks MediaMetadataRetriever, which reads container metadata, and silences its
     * exceptions; release runs in finally either way. If that yields nothing, MimeUtil2's magic
     * detector probes the file's bytes. The result is lower-cased, and "" is returned for a null
     * path or when both probes fail.
     */
    public static String getMimeType(String path) {
        if (path == null) {
            return "";
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String result = "";
        try {
            try {
                mmr.setDataSource(path);
                result = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } finally {
                mmr.release();
            }
        }catch(Exception e){
        }

        if (!StringUtils.isEmptyOrNull(result)) {
            return result;
        }

        try {
            MimeUtil2 mimeUtil = new MimeUtil2();
            mimeUtil.registerMimeDetector("eu.medsea.mimeutil.detector.MagicMimeMimeDetector");
            Collection<?> mimeTypes = mimeUtil.getMimeTypes(path);
            result = MimeUtil2.getMostSpecificMimeType(mimeTypes).toString();
        } catch (Exception e) {
            Logger.error(e.toString());
        }

        return result == null ? "" : result.toLowerCase(Locale.getDefault());
    }

    /**
     * Returns null for a null path or a missing file, otherwise the last name component.
     */
    public static String getName(String path) {
        text: {
            if (path == null || !new File(path).exists()) {
                return null;
            }
            return new File(path).getName();
        }
    }

    /**
     * String.replace substitutes every occurrence of the placeholder; for getBuin() 100 and
     * getGid() 5, ".../file/<key>/tmp" becomes ".../file/100_5/tmp".
     */
    private static String getReplaceKeyPath(String path, YDAccountInfo accountInfo) {
        return path.replace(REPLACE_KEY, accountInfo.getBuin() + "_" + accountInfo.getGid());
    }

    /**
     * Keeps the dot: "a.tar.gz" gives ".gz", a name without a dot gives "".
     */
    public static String getSuffix(String name) {
        if (name == null) {
            return "";
        }
        int pos = name.lastIndexOf(".");
        if (pos != -1) {
            return name.substring(pos);
        } else {
            return "";
        }
    }

    /**
     * "a.tar.gz" gives "gz"; a name ending in a dot gives "".
     */
    public static String getSuffixWithoutDot(String name){
        if (name == null) {
            return "";
        }
        int pos = name.lastIndexOf(".");
        if (pos != -1) {
            return name.substring(pos + 1);
        } else {
            return "";
        }
    }

    /**
     * Resolved for the account held by the model manager; the folder is not created here.
     */
    public static String getTmpPath() {
        return getReplaceKeyPath(TMP_PATH_TEMPLATE, YDApiClient.INSTANCE.getModelManager().getYdAccountInfo());
    }

    /**
     * Determines the index of the last file separator, either Unix `/` or Windows `\`.
     *
     * @param fileName the fileName in which to look for a separator, may be {@code null}
     * @return the index of the last separator character, or -1 if there is no such character
     */
    private static int indexOfLastSeparator(final String fileName) {
        if (fileName == null) {
            return -1;
        }
        // Works on the raw string without touching the file system; the separator constants at the
        // end of the class are compile-time constants, so using them here is valid.
        final int lastUnixPos = fileName.lastIndexOf(UNIX_SEPARATOR);
        final int lastWindowsPos = fileName.lastIndexOf(WINDOWS_SEPARATOR);
        return Math.max(lastUnixPos, lastWindowsPos);
    }
    
    /**
     * Only paths under FILE_ROOT count. The parent path is then tested for substrings, so any
     * ancestor folder whose name begins with "tmp", "web" and so on also excludes the file, for
     * example ".../tmpx/a".
     */
    public static boolean isEncryptionFile(String path) {
        if (!path.startsWith(FILE_ROOT)) {
            return false;
        }
        String dir = getDirectory(path);
        return !(dir.contains("/decryption") || dir.contains("/tmp") || dir.contains("/apks") || dir.contains("/web"));
    }
    
    public static boolean isFileExists(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return false;
        } else {
            File file = new File(filePath);
            return file.exists();
        }
    }

    /**
     * Any MIME starting with "video" also counts as GIF. The ".gif" test is case-sensitive, so
     * "A.GIF" falls through to the content probe in getMimeType.
     */
    public static boolean isGif(String fullPath) {
        text:{
            if (fullPath.endsWith(".gif")) {
                return true;
            }
            String mime = getMimeType(fullPath);
            return mime != null && (MIME_TYPE_GIF.equals(mime) || mime.startsWith("video"));
        }
    }

    /**
     * A plain prefix test against FILE_ROOT; the file need not exist.
     */
    public static boolean isPathUnderYouduRoot(String path) {
        return !StringUtils.isEmptyOrNull(path) && path.startsWith(FILE_ROOT);
    }

    /**
     * Same as isGif, but only the exact PNG MIME matches after the case-sensitive ".png" test
     * fails.
     */
    public static boolean isPng(String fullPath) {
        text:{
            if (fullPath.endsWith(".png")) {
                return true;
            }
            String mime = getMimeType(fullPath);
            return mime != null && (MIME_TYPE_PNG.equals(mime));
        }
    }

    /**
     * The folder is resolved under the private files root; returns true if it already exists or
     * was created.
     */
    public static boolean makeDirUnderExternalStorage(String dirName) {
        String fullDirPath = combineFilePath(getExternalStorageDir(), dirName);
        File directory = new File(fullDirPath);
        return directory.exists() || directory.mkdirs();
    }

    /**
     * Creates the parent folders of a file path, not the file itself.
     */
    public static boolean makeDirectoryForFullPath(String fullFilePath) {
        String dir = getDirectory(fullFilePath);
        return mkdirs(dir);
    }

    /**
     * True when the path ends up as a folder; false when mkdirs fails or the path already exists
     * as a plain file.
     */
    public static boolean mkdirs(String directoryPath) {
        File file = new File(directoryPath);
        if (!file.exists()) {
            return file.mkdirs();
        } else {
            return file.isDirectory();
        }
    }

    /**
     * Same test as isFileExists: false for null or empty, otherwise File.exists.
     */
    public static boolean pathIsOK(String path) {
        return !(path == null || path.length() == 0) && new File(path).exists();
    }

    /**
     * Loads the whole file into memory, sizing the buffer from file.length(). A missing file
     * throws FileNotFoundException instead of returning null.
     */
    public static byte[] readFileByBytes(String fileName) throws IOException {
        File file = new File(fileName);
        if (!file.exists()) {
            throw new FileNotFoundException(fileName);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            int buf_size = 1024;
            byte[] buffer = new byte[buf_size];
            int len;
            while (-1 != (len = in.read(buffer, 0, buf_size))) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bos.close();
        }
    }

    /**
     * Returns File.renameTo's result; false means the move did not happen.
     */
    public static boolean renameTo(String src, String dst) {
        File file = new File(src);
        return file.renameTo(new File(dst));
    }

    /**
     * Overwrites the file with random 64-byte blocks before deleting it. Mode "rws" makes each
     * write synchronous. Writes continue while pos is below the original length, so a 100-byte
     * file gets two blocks and grows to 128 bytes before deletion. The result of the final delete
     * is ignored.
     */
    public static void secureDelete(File file) throws IOException {
        if (file.exists()) {
            long length = file.length();
            SecureRandom random = new SecureRandom();
            RandomAccessFile raf = new RandomAccessFile(file, "rws");
            try {
                raf.seek(0);
                raf.getFilePointer();
                byte[] data = new byte[64];
                int pos = 0;
                while (pos < length) {
                    random.nextBytes(data);
                    raf.write(data);
                    pos += data.length;
                }
                Logger.info("delete file " + file.getAbsolutePath());
            } finally {
                raf.close();
            }
            file.delete();
        }
    }

    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     *
     * @param dir 将要删除的文件目录
     * @return boolean Returns "true" if the directory itself was deleted,
     * or if its contents could not be listed.
     */
    public static boolean secureeleteDirectory(File dir) {
        if (dir.exists()) {
            File files[] = dir.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    secureeleteDirectory(files[i]);
                } else {
                    try {
                        FileUtils.secureDelete(files[i]);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return dir.delete();
    }

    /**
     * True only when the state is MEDIA_MOUNTED; read-only and other states give false. The check
     * concerns shared external storage, not the private root most paths here use.
     */
    public static boolean storageIsWritable() {
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable;
        boolean mExternalStorageWriteable;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    /**
     * Overwrites the file with string in the platform default charset. The parent folder must
     * already exist; otherwise an exception is logged and false is returned.
     */
    public static boolean writeStringToFile(String string, String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            OutputStreamWriter outStream = new OutputStreamWriter(new FileOutputStream(file));
            BufferedWriter bufferedWriter = new BufferedWriter(outStream);
            try {
                bufferedWriter.write(string);
                bufferedWriter.flush();
            } finally {
                outStream.close();
                bufferedWriter.close();
            }
            return true;
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return false;
    }

    /**
     * Returns false for a missing source. The inner copy creates target folders and closes the
     * stream; try-with-resources then closes it again, which a FileInputStream tolerates.
     */
    public static boolean copy(String from, String to) {
        File sourceFile = new File(from);
        if (!sourceFile.exists())
            return false;
        try (InputStream in = new FileInputStream(sourceFile)) {
            return copy(in, to);
        } catch (IOException ex) {
            Logger.error("failed to copy file to " + to, ex);
        }
        return false;
    }

    /** The Unix separator character. */
    private static final char UNIX_SEPARATOR = '/';

    /** The Windows separator character. */
    private static final char WINDOWS_SEPARATOR = '\\';

}
