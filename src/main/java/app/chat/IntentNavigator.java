package app.chat;

import android.app.Activity;
import android.content.Context;

import app.chat.view.AppNavigator;

/**
 * Navigation under the names some screens use; each opens the same screen as AppNavigator.
 */
public class IntentNavigator {

    private IntentNavigator() {
    }

    public static void openLogin(Context context) {
        AppNavigator.openLogin(context);
    }

    public static void openSessionChat(Context context, String sessionId) {
        AppNavigator.openChatSession(context, sessionId);
    }

    public static void openChatMessage(Context context, String sessionId, long msgId) {
        AppNavigator.openChatMessage(context, sessionId, msgId);
    }

    public static void openProfile(Context context) {
        AppNavigator.openProfile(context);
    }

    public static void openSignatureModify(Context context, String lastValue) {
        AppNavigator.openSignatureModify(context, lastValue);
    }

    public static void openSettings(Context context) {
        AppNavigator.openSettings(context);
    }

    public static void openAbout(Context context) {
        AppNavigator.openAbout(context);
    }

    public static void openCollections(Context context) {
        AppNavigator.openCollections(context);
    }

    public static void openFileBrowser(Context context, String title, int type, boolean selectable, int mode, int requestCode) {
        AppNavigator.openFileBrowser(context, title, type, selectable, mode, 0, requestCode);
    }

    public static void openBrowserUrl(Context context, String url) {
        AppNavigator.openBrowser(context, url);
    }

    public static void openWebUrlSimple(Context context, String url) {
        AppNavigator.openUrl(context, url);
    }

    public static void openWebUrl(Context context, String url, int type, String title, boolean showMenu, boolean titleStyle) {
        AppNavigator.openWebDefault(context, url, type, title, showMenu, titleStyle);
    }

    public static void openWebPage(Context context, String url, int type, String title, boolean showMenu) {
        AppNavigator.openWebView(context, url, type, title, showMenu);
    }

    public static void openChatWebPage(Context context, String url, Object msgInfo, int position, int type, String title, boolean showMenu) {
        AppNavigator.openOnlineDoc(context, url, msgInfo, position, type, title, showMenu);
    }

    public static void openAnnouncementModify(Context context, String sessionId, String title, String content) {
        AppNavigator.gotoEditAnnouncement(context, sessionId, title, content);
    }

    public static void openForgotChooseAccount(Context context, String findStr, int findType, boolean isStrongPwd, String smsCode) {
        AppNavigator.openForgotChooseAccount(context, findStr, findType, isStrongPwd, smsCode);
    }

    public static void openForgotResetPwd(Context context, boolean isStrongPwd, String accounts, String findStr, String smsCode) {
        AppNavigator.openForgotResetPassword(context, isStrongPwd, accounts, findStr, smsCode);
    }

    public static void openAlbumWithText(Context context, boolean single, int size, boolean showVideo, String confirmText, int requestCode) {
        AppNavigator.openAlbumWithText(context, single, size, showVideo, confirmText, requestCode);
    }

    public static void openChatPhotoPreview(Context context, int position, boolean isSearch, int requestCode) {
        AppNavigator.openChatPhotoPreview(context, position, isSearch, requestCode);
    }

    public static void openConfirmLogin(Context context, int ctype, String uuid) {
        AppNavigator.openConfirmLogin(context, ctype, uuid);
    }

    public static void openQrcodeDisplay(Context context, String content) {
        AppNavigator.openQrcodeDisplay(context, content);
    }

    public static void openFaq(Context context) {
        AppNavigator.openFaq(context);
    }

    public static void openEnterpriseSearch(Context context) {
        AppNavigator.openEnterpriseSearch(context);
    }

    public static void openServerQrcode(Context context) {
        AppNavigator.openServerQrcode(context);
    }

    public static void openVpnLoginCheck(Activity activity) {
        AppNavigator.openVpnLoginChecked(activity);
    }

    public static void showRadioOptions(Activity activity, boolean enterprise, int requestCode) {
        AppNavigator.showServerTypes(activity, enterprise, requestCode);
    }

    public static void startQrScan(Activity activity, int type, boolean needResult) {
        AppNavigator.startQrScan(activity, type, needResult);
    }

    public static void gotoSelectMember(Context context, String sessionId, String title, boolean showAll, int requestCode) {
        AppNavigator.gotoSelectMember(context, sessionId, title, showAll, requestCode);
    }

    public static void openMapLocation(Context context, String sessionId) {
        AppNavigator.openMapLocation(context, sessionId);
    }

    public static void openVideoCapture(Context context, int requestCode) {
        AppNavigator.openVideoCapture(context, requestCode);
    }

    public static void takePhoto(Context context, String fileName, int requestCode) {
        AppNavigator.takePhoto(context, fileName, requestCode);
    }
}
