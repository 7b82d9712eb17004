package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import app.chat.view.AppNavigator;

/**
 * Navigation under the names the document and photo screens use; each opens the same screen as
 * AppNavigator.
 */
public class ActivityNavigator {

    private ActivityNavigator() {
    }

    public static void gotoAlbum(Context context, boolean single, int size, boolean showVideo, int requestCode) {
        AppNavigator.gotoAlbum(context, single, size, showVideo, requestCode);
    }

    public static void gotoFileSelect(Context context, int maxSelectedSize, int requestCode) {
        AppNavigator.gotoFileSelect(context, maxSelectedSize, requestCode);
    }

    public static void gotoDocMemberSelect(Context context, ArrayList<String> selectedIds, ArrayList<String> sessionIds, String docName,
                                           int type, int requestCode) {
        AppNavigator.openDocumentManage(context, selectedIds, sessionIds, docName, type, requestCode);
    }

    public static void gotoPhotoEdit(Context context, String path, String confirmText, int requestCode) {
        AppNavigator.openSinglePhoto(context, path, confirmText, requestCode);
    }

    public static void gotoScanQrCode(Activity activity, int type, boolean needResult) {
        AppNavigator.gotoScanQRCode(activity, type, needResult);
    }

    public static void takePicture(Context context, String fileName, int requestCode) {
        AppNavigator.takePhoto(context, fileName, requestCode);
    }

    public static void openCameraCapture(Context context, String fileName, int requestCode) {
        AppNavigator.takePhoto(context, fileName, requestCode);
    }

    public static void takeVideo(Context context, int requestCode) {
        AppNavigator.openVideoCapture(context, requestCode);
    }

    public static void openVideoCapture(Context context, int requestCode) {
        AppNavigator.openVideoCapture(context, requestCode);
    }

    public static void openLocationSettings(Activity activity, int requestCode) {
        AppNavigator.openLocationSettings(activity, requestCode);
    }

    public static void openOnlineDocWeb(Context context, String url, Object msgInfo, int position, int type, String title, boolean showMenu) {
        AppNavigator.openOnlineDoc(context, url, msgInfo, position, type, title, showMenu);
    }

    public static void openPhotoPreview(Context context, int position, boolean isSearch, int requestCode) {
        AppNavigator.openPhotoPreview(context, position, isSearch, requestCode);
    }

    /** A message's video. */
    public static void openSinglePhotoWithSession(Context context, String sessionId, long msgId, String fileId, String fileName,
                                                  boolean fromMessage, boolean finishImmediately) {
        AppNavigator.openVideoViewMsg(context, sessionId, msgId, fileId, fileName, fromMessage, finishImmediately);
    }

    public static void openWebFile(Context context, String url, String userAgent, String fileName) {
        AppNavigator.openWebFile(context, url, userAgent, fileName);
    }

    public static void openWebUrl(Context context, String url) {
        AppNavigator.openUrl(context, url);
    }

    public static void shareMessage(Context context, String sessionId, long msgId, int requestCode) {
        AppNavigator.shareMessage(context, sessionId, msgId, requestCode);
    }

    public static Intent buildInstallIntent(Context context, String apkPath) {
        return AppNavigator.createInstallIntent(context, apkPath);
    }

    public static void installFile(Context context, String apkPath) {
        AppNavigator.installApk(context, apkPath);
    }
}
