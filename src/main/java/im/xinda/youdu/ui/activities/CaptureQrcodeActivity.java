/*
 * Scans QR codes with the camera through a CaptureManager bound to a CompoundBarcodeView, or
 * decodes one from a picture chosen in the album, and sends each decoded string to
 * handleScanResult. With the needResult extra the string is handed back as the activity result,
 * after a background token lookup when it contains a replaceable section. Otherwise server codes
 * lead to a confirm dialog that saves the server and logs out, while other codes open a web page,
 * a login request, a meeting page or a text display. After each result the camera waits until a
 * later decode() and onResume() pair rearms it.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.model.YDOtherModel;
import im.xinda.youdu.sdk.utils.Utils;

import app.chat.IntentNavigator;

import im.xinda.youdu.R;

/**
 * type=0则不需要返回结果，只负责转化显示
 * type=1,返回服务器信息
 * type=2,返回字符结果
 */
public class CaptureQrcodeActivity extends BaseActivity {

    /**
     * Values of the "type" extra. Only WEB_IMPL puts the scanned string into the returned Intent,
     * and only SERVER_INTO turns codes that are not server information into a notice.
     */
    public static final int SERVER_INTO = 1;
    public static final int WEB_IMPL = 2;
    public static final int DEFAULT = 0;

    /**
     * Drives camera decoding; it is created in onCreate and then paused, resumed, saved and
     * destroyed alongside the activity.
     */
    private CaptureManager captureManager;
    private CompoundBarcodeView barcodeView;

    /**
     * Start time of the current logout, used by onLogout to keep the loading dialog up for at
     * least one second.
     */
    private long logoutStartTime;

    private int type;
    private Intent intent;
    /**
     * When true, every scan result is returned to the caller instead of being acted on here.
     */
    private boolean needResult = false;

    private Bitmap frameBitmap;

    private Context context = this;

    private void doLogout() {
        // Without an authenticated session there is nothing to log out of, so the login screen
        // opens at once.
        if (!YDLoginModel.isAuthed()) {
            IntentNavigator.openLogin(this);
            return;
        }
        showLoadingDialog(getString(R.string.dialog_logout));
        logoutStartTime = System.currentTimeMillis();
        LoginActivity.showDisconnect = YDLoginModel.isAuthed();
        YDLoginModel.getInstance().logout();
    }

    @NotificationHandler(name = "onLogoutResult")
    private void onLogout(int code) {
        // Keeps the dialog visible for at least 1000 ms: a logout that answers after 300 ms waits
        // another 700 ms, while one that takes 1500 ms gives -500, clamped to 0.
        long remaining = 1000 - (System.currentTimeMillis() - logoutStartTime);
        TaskManager.getMainExecutor().postDelayed(new Task() {
            @Override
            public void run() {
                dismissLoadingDialog();
                IntentNavigator.openLogin(context);
            }
        }, Math.max(0, remaining));
    }

    private void returnResult(String result) {
        setResultAndFinish(result,true);
    }

    private void setResultAndFinish(String result,boolean toFinish){
        // Once the activity is finishing, later results are ignored, so no result is set and
        // finish is not called again.
        if (isFinishing()) return;

        // Result data is set only for WEB_IMPL with a non-null string; other types finish without
        // an explicit result.
        if(type == WEB_IMPL&&result!=null){
            Intent data = new Intent();
            data.putExtra("content", result);
            setResult(RESULT_OK, data);
        }
        // Passing false only sets the result, leaving the screen open while a dialog waits for the
        // user.
        if(toFinish){
            finish();
        }
    }

    private String buildServerInfoText(ServerInfo info) {
        // Lists each non-empty field among name, server, intranet and port as its label, ": " and
        // the value, with a newline only between entries; a code carrying only a name "A" and port
        // "80" gives two lines, the name line then the port line.
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmptyOrNull(info.name)) {
            sb.append(getString(R.string.server_info_name));
            sb.append(": ");
            sb.append(info.name);
        }
        if (!StringUtils.isEmptyOrNull(info.server)) {
            if (sb.length() > 0)
                sb.append("\n");
            sb.append(getString(R.string.server_info_server));
            sb.append(": ");
            sb.append(info.server);
        }
        if (!StringUtils.isEmptyOrNull(info.intranet)) {
            if (sb.length() > 0)
                sb.append("\n");
            sb.append(getString(R.string.server_info_intranet));
            sb.append(": ");
            sb.append(info.intranet);
        }
        if (!StringUtils.isEmptyOrNull(info.port)) {
            if (sb.length() > 0)
                sb.append("\n");
            sb.append(getString(R.string.server_info_port));
            sb.append(": ");
            sb.append(info.port);
        }
        return sb.toString();
    }

    private void onServerConfirmed(String qrcode, Pair<Integer, ServerInfo> serverInfo, String value) {
        // Cancel rearms decoding; confirming saves the server together with the raw code and then
        // logs out, which ends on the login screen.
        if (value.equals(getString(R.string.app_cancel))) {
            captureManager.decode();
            captureManager.onResume();
        } else {
            YDApiClient.INSTANCE.getModelManager().getOtherModel().saveServerInfo(qrcode, serverInfo.second);
            doLogout();
        }
    }

    /**
     * Called when the single-button notice closes; the chosen value is not used.
     */
    private void restartScanning(String value) {
        captureManager.decode();
        captureManager.onResume();
    }

    protected void handleScanResult(String qrcodeStr) {
        Utils.vibrator(200);

        if(needResult){
            // In this mode an empty string is dropped without setting a result.
            if (StringUtils.isEmptyOrNull(qrcodeStr)) return;
            // A non-null pair gives the start and end indexes of a section to replace: the text
            // before first, the URL-encoded "$token$" marker and the text from second onward form
            // the lookup string. With the pair (10, 15), characters 10 to 14 are swapped for the
            // marker.
            Pair<Integer, Integer> pair = Utils.containTokenReplaceKey(qrcodeStr);
            if (pair!=null) {

                // The token lookup runs on the global executor, and its result is posted back to
                // the main executor, where returnResult runs.
                TaskManager.getGlobalExecutor().post(new Task() {
                    @Override
                    protected void run() {
                        String result = YDOtherModel.getTokenFor(qrcodeStr.substring(0,pair.first)+(Utils.toURLEncoded("$token$"))+qrcodeStr.substring(pair.second));

                        TaskManager.getMainExecutor().post(new Task() {

                            @Override
                            protected void run() {
                                returnResult(result);
                            }
                        });
                    }
                });

            } else {

                returnResult(qrcodeStr);
            }
            return;
        }

        Pair<Integer, ServerInfo> serverInfo = null;
        String alertContent = null;

        // For a server code the first value picks the message: 0 shows the server fields for
        // confirmation, 1 and 2 show fixed notices, and any other value leaves alertContent null.
        if (StringUtils.isYouduServer(qrcodeStr)) {
            serverInfo = YDApiClient.INSTANCE.getModelManager().getOtherModel().checkServerInfo(qrcodeStr, true);
            switch (serverInfo.first) {
                case 0:
                    alertContent = buildServerInfoText(serverInfo.second);
                    break;
                case 1:
                    alertContent = getString(R.string.opposite_side_not_support);
                    break;
                case 2:
                    alertContent = getString(R.string.server_has_saved);
                    break;
                default:
                    break;
            }
        } else if(type == SERVER_INTO) {

            alertContent = getString(R.string.not_server_info);

        }
        // With no notice and a type other than SERVER_INTO, the content decides the action; a
        // server code with an unlisted check value also lands here.
        if (type != SERVER_INTO && alertContent == null) {
            if (Utils.isFullUrl(qrcodeStr)) {
                IntentNavigator.openWebUrlSimple(context, qrcodeStr);
                returnResult("");
            } else if (StringUtils.isYouduLogin(qrcodeStr)) {
                // A login code waits for the kNotificationScanCode reply in onScan, which
                // dismisses this loading dialog.
                showLoadingDialog(getString(R.string.dialog_wait));
                YDApiClient.INSTANCE.getModelManager().getOtherModel().scanQrcode(qrcodeStr);
            }else if(StringUtils.isYouduMeeting(qrcodeStr)){
                IntentNavigator.openWebPage(context, Utils.parseYouduQrcodeContent(qrcodeStr, "youdu_meeting://"), 1, null, false);
                returnResult("");
            } else if (!StringUtils.isEmptyOrNull(qrcodeStr)){
                IntentNavigator.openQrcodeDisplay(this,qrcodeStr);
                returnResult("");
            }else {
                // An empty string, such as an album picture that could not be decoded, ends in a
                // failure alert and the screen stays open.
                showAlertDialog(getString(R.string.scan_qrcode_fail));
            }
        } else {
            // SERVER_INTO with a server code whose check value was unlisted has no message to
            // show, so nothing further happens.
            if (alertContent == null)
                return;
            if (serverInfo != null && serverInfo.first == 0) {
                setResultAndFinish("", false);
                // serverInfo is reassigned above and so cannot be captured by the lambda; this
                // copy is effectively final.
                Pair<Integer, ServerInfo> confirmedServerInfo = serverInfo;
                showConfirmDialog(alertContent, value -> onServerConfirmed(qrcodeStr, confirmedServerInfo, value), getString(R.string.app_confirm), getString(R.string.app_cancel));
            } else {
                // Notices only need acknowledging, and closing one rearms scanning.
                showConfirmDialog(alertContent, value -> restartScanning(value), getString(R.string.app_knownit));
            }
        }
    }

    @Override
    public void findViewsId() {
        barcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_capture_qrcode;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        this.intent = intent;
        // A missing type gives -1 and makes this return true.
        type = intent.getIntExtra("type", -1);
        needResult = intent.getBooleanExtra("needResult",false);

        return type == -1;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(R.string.app_title_qrcode);
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnIntent) {
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // 2 is the request code passed to the album picker in onOptionsItemSelected;
                    // "size" counts the chosen pictures, and only the first path is decoded, with
                    // a null decode becoming an empty string.
                    case 2:
                        int size = imageReturnIntent.getIntExtra("size", 0);
                        if (size == 0)
                            break;
                        String path = imageReturnIntent.getStringExtra("path0");
                        String url = YDOtherModel.qrcodePictureToString(path);
                        if (url==null){
                            url = "";
                        }
                        handleScanResult(url);
                        break;
                    default:
                        break;
                }
                // The base class is only reached for RESULT_OK; other result codes are dropped
                // here.
                super.onActivityResult(requestCode, resultCode, imageReturnIntent);
                break;

            default:
                break;
        }
    }

    @Override
    public void initSecondaryIfOvermuch() {

    }

    @Override
    public void loadDataAndBindListeners() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses barcodeView and intent, which findViewsId and handleIntent assign. Both must have
        // run before this point.
        // A scan comes back to onReturnResult instead of closing the screen.
        captureManager = new CaptureManager(this, barcodeView) {
            @Override
            protected void returnResult(BarcodeResult rawResult) {
                // resultIntent packs the raw scan into an Intent that onReturnResult parses back.
                onReturnResult(resultIntent(rawResult, null));
            }
        };
        captureManager.initializeFromIntent(intent, savedInstanceState);

        // The layout's viewfinder must be a QrcodeViewfinderView or these casts throw; it receives
        // the frame and laser images drawn over the preview.
        frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qrcode_frame);
        ((QrcodeViewfinderView) barcodeView.getViewFinder()).setFrameBitmap(frameBitmap);
        ((QrcodeViewfinderView) barcodeView.getViewFinder()).setLaserBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.qrcode_line));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_qrcode, menu);
        menu.findItem(R.id.qrcode_take_album).setTitle(getString(R.string.qrcode_take_album));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets each key first; only keys it does not consume reach the activity.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.qrcode_take_album) {
            IntentNavigator.openAlbumWithText(this, true, 1, false, getString(R.string.app_confirm), 2);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // decode() arms one decode before the camera resumes; each later restart repeats this pair
        // because a decode delivers a single result.
        captureManager.decode();
        captureManager.onResume();
    }

    public void onReturnResult(Intent data) {
        // Parsing with the library's own request code and RESULT_OK lets the intent built by
        // resultIntent pass its checks; a scan without contents is ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, RESULT_OK, data);
        if (result != null) {
            if (result.getContents() != null) {
                handleScanResult(result.getContents());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        captureManager.onSaveInstanceState(savedInstanceState);
    }

    @NotificationHandler(name = "kNotificationScanCode")
    void onScan(boolean success, int scanId, String imgUrl) {
        dismissLoadingDialog();
        // A scanId of -1 shows the can_not_find_this_login hint; this and every other failure path
        // rearms scanning before showing its hint.
        if (scanId == -1) {
            captureManager.decode();
            captureManager.onResume();
            showHint(getString(R.string.can_not_find_this_login),false);
            return;
        }
        if (StringUtils.isEmptyOrNull(imgUrl)) {
            captureManager.decode();
            captureManager.onResume();
            showHint(getString(R.string.please_try_again),false);
            return;
        }
        // On success the confirm-login screen opens with the image URL, and this screen closes.
        if (success) {
            IntentNavigator.openConfirmLogin(this, scanId, imgUrl);
            returnResult("");
        } else {
            captureManager.decode();
            captureManager.onResume();
            showHint(getString(R.string.get_picture_fail),false);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back key.
        onBackPressed();
        return true;
    }
}
