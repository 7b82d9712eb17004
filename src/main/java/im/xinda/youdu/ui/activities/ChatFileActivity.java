/*
 * Shows a chat file attachment, downloads it when it is not on disk, and hands it to a viewer
 * chosen from its type. After handleIntent reads the file from the intent,
 * loadDataAndBindListeners binds the views and calls initButton. For a file already on disk,
 * initButton sends it through openFile and openFileReader to the system, the in-app image or audio
 * screen, or the TBS file reader. Downloads go through startDownload, and their progress and
 * result come back as notifications handled by updateForDownload and updateForDownloadFile.
 * updateForDownloadFile calls initButton again, so a finished file is opened the same way.
 * Encrypted files are decrypted off the main thread into decryptedPath, which the album and
 * forward actions reuse.
 */
package im.xinda.youdu.ui.activities;

import app.activity.SdkBootstrap;
import app.chat.view.AppNavigator;
import app.chat.view.PermissionHelper;
import app.dialog.AlertDialogBuilder;
import app.dialog.OneButtonConfirmDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsVideo;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.UIFileInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.loader.AttachmentDownloader;
import im.xinda.youdu.sdk.model.YDAttachmentModel;
import im.xinda.youdu.sdk.model.CipherHttpRequests;
import im.xinda.youdu.sdk.utils.FileIconHelper;
import im.xinda.youdu.sdk.utils.NetworkDetector;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.ui.dialog.ListDialog;
import im.xinda.youdu.ui.utils.FileHelper;
import im.xinda.youdu.ui.utils.ViewAnimations;
import im.xinda.youdu.ui.widget.BarChart;
import im.xinda.youdu.ui.widget.RoundedImageView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;


import im.xinda.youdu.R;

/**
 * 聊天文件查看界面
 */
public class ChatFileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Notification name posted with the file id and fileInfo when a download ends in failure or
     * cancel, so other screens can update that file's state.
     */
    public static final String FILE_STATUS = "FILE_STATUS";
    /**
     * Modes accepted by openFile and openFileReader; any other value falls to the default branch,
     * which opens the same way as SYSTEM_OPEN.
     */
    public static final int QB_OPEN = 1;
    public static final int TB_VIDEO_OPEN = 2;
    public static final int SYSTEM_OPEN = 0;
    public static final int YD_IMAGE_OPEN = 3;
    public static final int YD_AUDIO_OPEN = 4;
    public static final int SYSTEM_SHARE = 5;
    // 0: QB没有加载, 1: X5内核初始化完成, 2: QB可用
    public static int QB_STATUS;
    /**
     * Cached result of the background package check in loadDataAndBindListeners: -1 until it has
     * run, then 1 if the package is installed and 0 otherwise. Being static, later screens skip
     * the check once it is set.
     */
    public static int installQb = -1;


    private TextView nameText;
    private TextView sizeText;
    private TextView actionButton;
    private TextView progressText;
    private TextView forwardButton;
    private TextView bottomButton;
    private TextView cancelButton;
    private LinearLayout progressLayout;
    private LinearLayout infoLayout;
    private LinearLayout tbsLayout;
    private BarChart chart;
    private RoundedImageView iconView;


    /**
     * The file being shown, read from the intent's bundle; its state, path and percent are updated
     * in place as a download progresses and finishes.
     */
    private UIFileInfo fileInfo;

    /**
     * Kept as a Context so anonymous tasks and callbacks can reach the activity; startDownload
     * casts it back to BaseActivity for the permission helper.
     */
    private Context context = this;
    /**
     * Set by initButton from the file's MIME type; isVideo feeds canGotoTbsPlayer and the
     * save-to-album menu entry, isAudio selects the audio screen.
     */
    private boolean isVideo = false;
    private boolean isAudio = false;
    private String sessionId;
    private long msgId;

    /**
     * Set true by updateUI(true) and cleared on cancel, on a missing-on-server result and on
     * success; onNetWorkChange restarts a download only while it is true.
     */
    private boolean downloadStarted = false; // 是否正在下载


    /**
     * Created in handleIntent and used only for the SYSTEM_SHARE mode.
     */
    private FileHelper fileOpener;
    private int launchState = -1;
    private boolean pausedFlag = false;
    /**
     * Makes updateForDownloadFile report a non-ready result as canceled instead of failed; the
     * next action-button tap resets it.
     */
    private boolean cancelRequested = false; // 是否点击取消按钮

    /**
     * Remembered so the permission failure callback can build a FAILED attachment for the id being
     * fetched.
     */
    private String downloadingFileId;
    /**
     * Output of the last decryption in openFile, null until one succeeds; saveToAlbum and
     * recoverAndForward reuse it.
     */
    private String decryptedPath;


    @Override
    public void findViewsId() {
        nameText = (TextView) findViewById(R.id.name);
        sizeText = (TextView) findViewById(R.id.size);
        iconView = (RoundedImageView) findViewById(R.id.icon);
        actionButton = (TextView) findViewById(R.id.actionButton);
        cancelButton = (TextView) findViewById(R.id.cancelButton);
        progressLayout = (LinearLayout) findViewById(R.id.ll_chatfile_progress);
        chart = (BarChart) findViewById(R.id.chart);
        progressText = (TextView) findViewById(R.id.progress);
        infoLayout = (LinearLayout) findViewById(R.id.ll_file_info);
        forwardButton = (TextView) findViewById(R.id.tv_bottomfile_forward);
        tbsLayout = (LinearLayout) findViewById(R.id.ll_extfileopen);
        bottomButton = (TextView) findViewById(R.id.extOpen);
    }


    /**
     * Returns true only when the bundle holds no file, false otherwise. An intent with the
     * reader's menu action is handled first: it forwards when the menu id equals MENU_FORWARD_ID
     * and returns before any extra is read, so the fields set by an earlier intent stay as they
     * are.
     */
    @Override
    public boolean handleIntent(Intent intent) {

        if ("ReaderSdkMenuClicked".equals(intent.getAction())) {
            /// 菜单点击事件
            int index = intent.getIntExtra("menuId", -1);
            if (index == MENU_FORWARD_ID) {
                recoverAndForward();
            }
            return false;
        }

        fileOpener = new FileHelper(SdkBootstrap.getAppContext());

        sessionId = intent.getStringExtra("sessionId");
        msgId = intent.getLongExtra("msgId", 0);


        Bundle argument = new Bundle();
        Bundle bundle = intent.getBundleExtra("file");
        // The bundle must know UIFileInfo's class loader before getParcelable, or Android cannot
        // rebuild the parcelled object from it.
        bundle.setClassLoader(UIFileInfo.class.getClassLoader());

        fileInfo = bundle.getParcelable("file");

        if (fileInfo == null) {
            return true;
        }

        return false;
    }


    /**
     * Sets the labels and visibility of the action, forward and TBS buttons from the file's state
     * and MIME type, then starts the matching open flow for a file on disk. It runs on first load
     * and again after each download result, so each branch rewrites the visibility it controls.
     * Example: an existing report.pdf with forwarding off gets the plain open label, so the action
     * button is hidden and the forward text reads as share.
     */
    public void initButton() {

        boolean allowForward = YDApiClient.INSTANCE.getModelManager().getSettingModel().enableFileForward();

        boolean isFileExist = fileInfo.isFileExist();
        boolean isAPK = fileInfo.getName().endsWith(".apk");
        String mime = FileUtils.getFileMime(fileInfo.getPath());
        isVideo = mime.contains("video");
        isAudio = mime.contains("audio");

        String openString;
        if (isFileExist) {
            if (isAPK) {
                openString = getString(R.string.app_install);
            } else if (isVideo || isAudio) {
                openString = getString(R.string.app_open_external);
            } else {
                openString = getString(R.string.app_open);
            }
        } else {
            openString = getString(R.string.str_file_download);
        }
        actionButton.setText(openString);


        // Compares against the label chosen just above: only the plain open label is hidden, and
        // only when forwarding is disabled; the install, external-open and download labels stay
        // visible.
        if (actionButton.getText().equals(getString(R.string.app_open)) && !allowForward) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
        }


        String forwardString;
        if (allowForward) {
            forwardString = getString(R.string.file_forward);
        } else {
            forwardString = getString(R.string.file_share);
        }


        // The forward button only shows for a file on disk that is not an APK, video or audio
        // file.
        forwardButton.setVisibility((isFileExist && !isAPK && !isVideo && !isAudio) ? View.VISIBLE : View.GONE);
        forwardButton.setText(forwardString);

        // The TBS bar starts hidden and is shown below only once the extension is known to be
        // readable.
        tbsLayout.setVisibility(View.GONE);
        bottomButton.setText(forwardString);

        //如果文件不存在
        if (!isFileExist) {
            return;
        }

        // From here the file exists, so the caller receives its id and name as the activity result
        // even if no viewer opens.
        setResultFileInfo();


        //打开安装APP流程
        if (isAPK) {
            // APK files go straight to the SYSTEM_OPEN mode and skip the reader checks below.
            openFile(fileInfo.getPath(), SYSTEM_OPEN);
            return;
        }

        //打开图片流程
        if (mime.contains("image/")) {
            // Images and audio open in this app's own screens, and both modes finish this activity
            // after handing off.
            openFile(fileInfo.getPath(), YD_IMAGE_OPEN);
            return;
        }

        //打开音频流程
        if (isAudio) {
            openFile(fileInfo.getPath(), YD_AUDIO_OPEN);
            return;
        }


        // A path without a suffix leaves the TBS bar hidden and opens nothing.
        String fileExt = FileUtils.getSuffix(fileInfo.getPath());
        if (fileExt.isEmpty()) {
            return;
        }

        // The suffix is passed to both SDK checks without its first character.
        boolean isQBReader = QbSdk.isSuportOpenFile(fileExt.substring(1), 1);
        //腾讯文件浏览服务是否支持该格式
        if (!TbsFileInterfaceImpl.canOpenFileExt(fileExt.substring(1)) && !isQBReader || canGotoTbsPlayer()) {
            Logger.error("failed FileExt X5 in youduApp ： " + fileExt);
            return;
        }
        tbsLayout.setVisibility(View.VISIBLE);

        // QB_STATUS 0 means nothing is loaded yet, so this branch starts the reader engine or the
        // X5 core before opening. Status 2 opens at once, and status 1 (core done, view not yet
        // reported) only logs.
        if (QB_STATUS == 0) {
            //QB没有加载
            bottomButton.setText(getString(R.string.open_with_QB));
            if (!SdkBootstrap.x5EngineReady) { //qb 是否初始化OK
                TbsFileInterfaceImpl.setLicenseKey("YOUR_TBS_LICENSE_KEY");
                // ret keeps -1 when the engine is already loaded, so that case also takes the
                // failure branch below.
                int ret = -1;
                if (!TbsFileInterfaceImpl.isEngineLoaded()) {
                    ret = TbsFileInterfaceImpl.initEngine(SdkBootstrap.getAppContext());
                }


                // A failed engine start falls back to the X5 core, but only when the QB reader
                // supports the extension; otherwise nothing opens and the bar stays visible with
                // the QB label.
                if (ret != 0) {
                    Logger.info("初始化Engine失败 ret = " + ret);
                    QB_STATUS = 0;
                    SdkBootstrap.x5EngineReady = false;

                    if (isQBReader) {
                        if (!QbSdk.isTbsCoreInited()) {
                            Logger.info("failed init X5 in youduApp");
                            // A one-element array lets the anonymous callback set the flag. The
                            // delayed task calls openWithTbs after 3000 ms, whether or not
                            // onViewInitFinished has reported true by then.
                            final boolean[] initFlag = {false};
                            QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
                                @Override
                                public void onCoreInitFinished() {
                                    QB_STATUS = 1;
                                    Logger.info("X5 core init finished");
                                }

                                @Override
                                public void onViewInitFinished(boolean isX5Core) {
                                    if (isX5Core) {
                                        QB_STATUS = 2;
                                        initFlag[0] = true;
                                    }
                                    Logger.info("QB is X5 core:" + isX5Core);

                                }
                            });
                            TaskManager.getMainExecutor().postDelayed(new Task() {
                                @Override
                                protected void run() {
                                    openWithTbs();
                                }
                            }, 3000);
                        } else {
                            // The core is already initialised, so the status jumps to ready and
                            // the file opens without waiting.
                            QB_STATUS = 2;
                            openWithTbs();
                        }
                    }
                } else {
                    Logger.info("初始化Engine成功 ret = " + ret);
                    QB_STATUS = 2;
                    // The 2000 ms delay gives the freshly started engine time before openWithTbs
                    // runs; x5EngineReady is set right after posting, so later screens take the
                    // immediate branch.
                    TaskManager.getMainExecutor().postDelayed(new Task() {
                        @Override
                        protected void run() {
                            openWithTbs();
                        }
                    }, 2000);

                    SdkBootstrap.x5EngineReady = true;
                }
            } else {
                // The engine was started by an earlier screen, so the status is marked ready and
                // the file opens now.
                QB_STATUS = 2;
                openWithTbs();
            }

        } else if (QB_STATUS == 2) {
            openWithTbs();
        } else {
            Logger.info("QB status:" + QB_STATUS);
        }
    }


    /**
     * Runs once the reader is usable. A video the TBS player can take only hides the bar, leaving
     * playback to the action button; audio goes to the in-app audio screen and everything else to
     * the TBS reader through QB_OPEN.
     */
    public void openWithTbs() {
        //加载文件
        if (canGotoTbsPlayer()) {
            tbsLayout.setVisibility(View.GONE);
        } else {
            if (launchState == 3) {
                return;
            }
            if (isAudio) {
                openFile(fileInfo.getPath(), YD_AUDIO_OPEN);
            } else {
                openFile(fileInfo.getPath(), QB_OPEN);
            }
        }
    }


    /**
     * After the toolbar is styled, a missing file starts downloading on its own 100 ms later, but
     * only when isWifiActive reports true; otherwise the user taps the action button.
     */
    @Override
    public void initSecondaryIfOvermuch() {
        updateToolbarStyle();

        if (!fileInfo.isFileExist() && DisplayUtils.isWifiActive(context)) {
            TaskManager.getMainExecutor().postDelayed(new Task() {
                @Override
                public void run() {
                    downloadFile();
                }
            }, 100);
        }

    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = "";
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void loadDataAndBindListeners() {


        // Seeds the chart with two segments, green weighted 1 and grey weighted 0, before
        // setPercent draws any progress.
        List<Pair<Integer, Long>> data = new ArrayList<>();
        final Pair<Integer, Long> finish = new Pair<>(colorOf(R.color.green), 1L);
        final Pair<Integer, Long> clear = new Pair(colorOf(R.color.grey_7), 0L);
        data.add(finish);
        data.add(clear);

        chart.setData(data);

        //数据绑定到UI
        nameText.setText(fileInfo.getName());
        sizeText.setText(DisplayUtils.formatSizeOneDecimal(fileInfo.getSize()));


        // The icon is looked up from the suffix of the display name, not the stored path.
        Drawable drawable = drawableOf(FileIconHelper.getIconId(FileUtils.getSuffix(fileInfo.getName())));
        iconView.setCornerRadius(10);
        iconView.setImageDrawable(drawable);


        actionButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);


        // The package check runs on the global executor so it stays off the main thread; the
        // static field is filled in when it finishes.
        if (installQb == -1) {
            TaskManager.getGlobalExecutor().post(new Task() {
                @Override
                protected void run() {
                    installQb = DisplayUtils.isPackageInstalled(context, "com.tencent.mtt") ? 1 : 0;
                }
            });
        }

        tbsLayout.setOnClickListener(this);
        // initButton runs last because it needs the bound views and listeners, and it may open the
        // file and finish the activity.
        initButton();
    }


    /**
     * 打开文件之前的准备
     */

    public void openFile(final String path, final int mode) {

        // Prepares a path for openFileReader, and an empty or null path does nothing. Encrypted
        // files are decrypted on the global executor into the account's decryption directory plus
        // /file, keeping the same name. The result is handed back on the main executor, and a null
        // result shows the open-failed hint instead. Plain files open straight away.
        if (StringUtils.isEmptyOrNull(path)) {
            return;
        }

        if (FileUtils.isEncryptionFile(path)) {


            TaskManager.getGlobalExecutor().post(new Task() {
                @Override
                public void run() {

                    String name = FileUtils.getName(path);
                    String dir = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Decryption) + "/file";

                    // The result lands in the shared field, so album saving and forwarding later
                    // use the decrypted copy.
                    decryptedPath = FileUtils.decryptFile(path, dir, name);

                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        public void run() {

                            if (decryptedPath != null) {
                                openFileReader(decryptedPath, mode);
                            } else {

                                showHint(getString(R.string.doc_lock_open_failed), false);
                            }
                        }
                    });
                }
            });
        } else {
            openFileReader(path, mode);
        }
    }

    public void openFileReader(String path, int mode) {

        // Decryption can finish after the user has left, so a finishing activity opens nothing.
        if (isFinishing()) {
            return;
        }

        // Only the image and audio modes finish this activity after handing off; the other modes
        // leave it open behind the viewer.
        switch (mode) {
            case QB_OPEN:
                //QB 打开文件
                openTbsReader(path);
                break;
            case TB_VIDEO_OPEN:
                //TBS视频播放器
                TbsVideo.openVideo(this, path);

                break;
            case SYSTEM_OPEN:
                AppNavigator.openFile(this, path);
                break;
            case YD_IMAGE_OPEN:
                AppNavigator.openSinglePhotoWithSession(this, path, "", 1, null, 0);
                finish();
                break;
            case YD_AUDIO_OPEN:
                AppNavigator.openFileVoice(context, path, fileInfo.getName(), sessionId, msgId, 0);
                finish();
                break;
            case SYSTEM_SHARE:
                fileOpener.shareFile(path);
                break;
            default:
                AppNavigator.openFile(this, path);
                break;
        }
    }

    /**
     * True only for a video that the TBS player reports it can play from this activity.
     */
    public boolean canGotoTbsPlayer() {
        return isVideo && TbsVideo.canUseTbsPlayer(this);
    }


    /**
     * Menu id that the reader's menu event must carry for handleIntent to forward the message.
     */
    public static int MENU_FORWARD_ID = 3;

    /**
     * Looks up a vendor build class by reflection and returns true only when that class's loader
     * has no parent and its getOsBrand returns "harmony". Any reflection failure is swallowed and
     * yields false. The class loader is printed to standard output on every successful lookup.
     */
    public static boolean isHarmonyOS() {
        boolean isHarmonyOS = false;
        try {
            Class buildExClass = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildExClass.getMethod("getOsBrand");
            ClassLoader appClassLoader = buildExClass.getClassLoader();
            System.out.println("classLoader: " + appClassLoader);
            if (appClassLoader != null && appClassLoader.getParent() == null) {
                isHarmonyOS = "harmony".equals(getOsBrand.invoke(buildExClass));
            }
        } catch (Exception e) {
        }
        return isHarmonyOS;
    }

    public void openTbsReader(String path) {

        YDApiClient app = YDApiClient.INSTANCE;

        if (!app.getModelManager().getSettingModel().showFileWaterMark() && app.getModelManager().getSettingModel().enableFileForward()) {
            isHarmonyOS();
        }
        // Opens the reader screen, passing the session id, message id and display name along with
        // the path.
        AppNavigator.openTbsReader(context, path, sessionId, msgId, fileInfo.getName());


    }


    @Override
    public void onPause() {
        super.onPause();
        if (launchState == 1) {
            finish();
        }

    }


    @Override
    public int getContentViewId() {
        return R.layout.activity_chat_file;
    }


    /**
     * Gives the toolbar a white background and a blue back arrow. On API levels above 23 the
     * window also draws the status bar background itself and requests dark status bar icons, so
     * they stay visible on white.
     */
    public void updateToolbarStyle() {

        getSupportActionBar();
        Window window = getWindow();

        int colorToolbar = Color.parseColor("#ffffff");


        toolbar.setBackgroundColor(colorToolbar);


        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT > 23) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏的字体颜色
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        toolbar.setNavigationIcon(R.drawable.backarrow_blue);

    }


    /**
     * Asks before a large download; otherwise it starts right away with the file's id, name,
     * storage flag and server type.
     */
    public void downloadFile() {
        // 1024 * 1024 is 1 MiB; a 3 MiB file asks before downloading unless hasPromptCellularEnv is
        // already set. That flag is static in BaseActivity, so one confirmation covers later
        // downloads until onNetWorkChange clears it.
        if (fileInfo.getSize() > 1024
                * 1024 && DisplayUtils.isNetworkConnected() && !BaseActivity.hasPromptCellularEnv) {

            // The dialog is shown on the activity that SdkBootstrap reports as current, and its
            // answer goes to onCellularConfirmed.
            new AlertDialogBuilder(SdkBootstrap.getCurrentActivity())
                    .setMessage(getString(R.string.download_size_confirm, DisplayUtils.formatSizeShort(fileInfo.getSize()))).setConfirmText(getString(R.string.download_continue)).setCancelText(getString(R.string.cancel)).setOnButtonClickListener(caption -> onCellularConfirmed(caption)).show();
            return;
        }
        startDownload(fileInfo.getId(), fileInfo.getName(), fileInfo.isQiniuFile(), fileInfo.getSvrType());
    }

    /**
     * Only the continue caption starts the download and remembers the answer; cancel leaves the
     * file undownloaded.
     */
    private void onCellularConfirmed(String caption) {
        if (caption.equals(ChatFileActivity.this.getString(R.string.download_continue))) {
            BaseActivity.hasPromptCellularEnv = true;

            startDownload(fileInfo.getId(), fileInfo.getName(), fileInfo.isQiniuFile(), fileInfo.getSvrType());
        }
    }

    @Override
    public void onClick(View v) {
        // An existing file opens in the TBS video player when canGotoTbsPlayer allows it, else
        // through SYSTEM_OPEN. A missing file whose label reads open is handled only for .dwg
        // names, and any other missing file downloads.
        if (v.getId() == R.id.actionButton) {
            Logger.info("下载点击");
            if (fileInfo.isFileExist()) {
                openFile(fileInfo.getPath(), canGotoTbsPlayer() ? TB_VIDEO_OPEN : SYSTEM_OPEN);
            } else if (actionButton.getText().equals(getString(R.string.app_open))) {
                if (fileInfo.getName().endsWith(".dwg")) {
                    openFile(fileInfo.getPath(), SYSTEM_OPEN);
                }
            } else {
                downloadFile();
            }

            cancelRequested = false;

        } else if (v.getId() == R.id.cancelButton) {
            // Cancel clears both download flags and cancels the HTTP request keyed by the file id;
            // cancelRequested then makes the next non-ready result read as canceled.
            downloadStarted = false;
            cancelRequested = true;
            CipherHttpRequests.cancelRequest(fileInfo.getId());
        }
    }

    /**
     * Switches to the progress panel on the first call, then moves the chart and shows
     * downloaded/total size. Example: a 2,000,000-byte file at 45 percent shows 900,000 bytes as
     * done; the downloaded figure is estimated from the percent, not measured.
     */
    public void updateForDownload(final int percent) {

        if (progressLayout.getVisibility() == View.GONE) {
            updateUI(true);
        }

        chart.setPercent(percent);
        // percent / 100.0 is floating-point division, so 45 gives 0.45 rather than the 0 that
        // integer division would give.
        String currentSize = DisplayUtils.formatSizeOneDecimal((int) ((float) fileInfo.getSize() * (float) (percent / 100.0)));
        String totalSize = DisplayUtils.formatSizeOneDecimal(fileInfo.getSize());
        progressText.setText(getString(R.string.file_downloading) + "(" + currentSize + "/" + totalSize + ")");
    }

    /**
     * Handles a download result for this file only, ignoring results for other ids. It switches
     * back to the info panel, clears the percent, and sets one of three outcomes: missing on the
     * server, ready with a usable path, or failed or canceled. initButton at the end relabels the
     * buttons and, for a ready file, runs the open flow.
     */
    public void updateForDownloadFile(String fileId, Attachment attachment) {

        if (!fileId.equals(fileInfo.getId())) {
            return;
        }

        updateUI(false);

        fileInfo.setPercent(0);


        // NOT_IN_SERVER is kept on fileInfo, so startDownload refuses later attempts with the same
        // hint.
        if (attachment.getFileState() == Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()) {
            downloadStarted = false;
            fileInfo.setState(UIFileInfo.State.NOT_IN_SERVER);

            showHint(context.getString(R.string.file_cant_download), false);
        } else if (attachment.getFileState() == Attachment.AttachmentState.READY.getValue() && FileUtils.pathIsOK(attachment.getFilePath())) {
            //已存在下载完成
            fileInfo.setState(UIFileInfo.State.EXITS);
            // A ready state counts only when pathIsOK accepts the path; the new path replaces the
            // old one, so initButton below sees an existing file and opens it.
            fileInfo.setPath(attachment.getFilePath());
            downloadStarted = false;
            setResultFileInfo();

        } else {
            // A non-ready result after the user pressed cancel is reported as canceled and the
            // file returns to PENDING. Otherwise the file is FAILED, with a separate dialog when
            // the server bans the download.
            if (!cancelRequested) {
                fileInfo.setState(UIFileInfo.State.FAILED);
                if (attachment.getFileState() == Attachment.AttachmentState.NOT_DOWNLOAD_BANNED.getValue()) {

                    new OneButtonConfirmDialog(this).setButtonListener(caption -> noOp(caption)).show();
                } else {
                    showHint(getString(R.string.file_download_failed), false);
                }
            } else {
                fileInfo.setState(UIFileInfo.State.PENDING);
                showHintNoIcon(getString(R.string.file_download_canceled));
            }
            // Only failure and cancel are broadcast on FILE_STATUS; the other two outcomes post
            // nothing here.
            NotificationCenter.post(FILE_STATUS, new Object[]{fileId, fileInfo});
            progressText.setText("");
        }

        initButton();


    }

    /**
     * Starts a download unless one is running or the server already reported the file missing. The
     * UI switches to progress at 0 percent before permissions are requested. With permission
     * granted, an attachment whose path from requestFile is already usable counts as downloaded at
     * once. Otherwise the navigator starts the download, and its progress and result return as
     * notifications.
     */
    private void startDownload(String id, String name, boolean isQiniu, int mSvrType) {

        if (fileInfo.isDownloading()) {
            return;
        }

        if (fileInfo.getState() == UIFileInfo.State.NOT_IN_SERVER) {
            showHint(context.getString(R.string.file_cant_download), false);
            return;
        }

        fileInfo.setState(UIFileInfo.State.DOWNLOADING);


        updateUI(true);
        updateForDownload(0);
        downloadingFileId = id;

        PermissionHelper.requestPermissions(new PermissionHelper.PermissionCallback() {
            @Override
            public BaseActivity getActivity() {
                return (BaseActivity) context;
            }

            @Override
            public void onPermissionGranted(int resultCode, boolean isPermission) {

                Attachment attachment = YDApiClient.INSTANCE.getModelManager().getAttachmentModel().requestFile(id);

                if (FileUtils.pathIsOK(attachment.getFilePath())) {
                    updateForDownloadFile(id, attachment);
                    setResultFileInfo();
                    return;
                }

                AppNavigator.downloadAttachment(id, name, isQiniu, sessionId, msgId, fileInfo.getSvrType());
            }

            @Override
            public void onRequestFailed(int resultCode) {
                super.onRequestFailed(resultCode);
                // Only resultCode 1 becomes a failure: a FAILED attachment for downloadingFileId
                // goes through updateForDownloadFile, which restores the info panel and shows the
                // failure hint unless cancel was pressed.
                if (resultCode == 1) {

                    Attachment currentAttachmentModel = new Attachment();
                    currentAttachmentModel.setFileId(downloadingFileId);
                    currentAttachmentModel.setFileState(Attachment.AttachmentState.FAILED.getValue());
                    updateForDownloadFile(downloadingFileId, currentAttachmentModel);
                }
            }

            @Override
            public void onPermissionDenied(BaseActivity activity, int resultCode, String[] permissions) {
                super.onPermissionDenied(activity, resultCode, permissions);
                // A denial is routed through onRequestFailed so both paths share the failure
                // handling.
                onRequestFailed(resultCode);
            }

        }, PermissionHelper.DEFAULT_PERMISSIONS, 1, true);
    }


    /**
     * Toggles between the progress panel and the info panel with a 100 ms fade-in. Only the
     * downloading case touches downloadStarted; the paths that end a download clear it themselves.
     */
    public void updateUI(boolean isDownloading) {
        if (isDownloading) {
            downloadStarted = true;
        }

        if (isDownloading) {
            progressLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            ViewAnimations.fadeIn(progressLayout, 100L);
        } else {
            progressLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            ViewAnimations.fadeIn(infoLayout, 100L);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu only appears for a file tied to a real message (non-empty session, msgId above
        // 0) when forwarding is enabled; its first item gets the file-options icon.
        if (!StringUtils.isEmptyOrNull(sessionId) && msgId > 0) {
            YDApiClient app = YDApiClient.INSTANCE;
            if (app.getModelManager().getSettingModel().enableFileForward()) {
                getMenuInflater().inflate(R.menu.fav_share_menu, menu);
                MenuItem item = menu.getItem(0);
                item.setIcon(R.drawable.menu_fileopt);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Dispatches a choice from the options dialog by comparing it with the same localized strings
     * used to build the list. The /out_side caption is ignored, and open, share and save check
     * again that the file is on disk.
     */
    private void onFileActionChosen(String caption) {
        if (caption.equals("/out_side")) {
            return;
        }

        if (getString(R.string.favorite_forward).equals(caption)) {
            recoverAndForward();
        } else if (getString(R.string.app_open).equals(caption)) {
            if (fileInfo.isFileExist()) {
                openFile(fileInfo.getPath(), SYSTEM_OPEN);
            }
        } else if (getString(R.string.share_to_other).equals(caption)) {
            if (fileInfo.isFileExist()) {
                openFile(fileInfo.getPath(), SYSTEM_SHARE);
            }
        } else if (getString(R.string.save_file_to_album).equals(caption)) {
            if (fileInfo.isFileExist()) {
                saveToAlbum(fileInfo.getPath());
            }
        }
    }

    private void saveToAlbum(String videoPath) {
        // Saves the decrypted copy when openFile produced one, else the given path; a null path
        // does nothing.
        if (videoPath == null) return;

        YDAttachmentModel model = YDApiClient.INSTANCE.getModelManager().getAttachmentModel();
        String path = this.decryptedPath != null ? this.decryptedPath : videoPath;
        model.saveVideoToAlbum(path, this::onAlbumSaved);
    }

    private void onAlbumSaved(Boolean success) {

        showHint(getString(R.string.has_saved_to_album), true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen. The more item builds the option list: forward always, open and
        // share only for a file on disk, and save to album only for a video when settings allow
        // saving.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.menu_more) {
            List list = new ArrayList();
            list.add(getString(R.string.favorite_forward));
            if (fileInfo.isFileExist()) {
                list.add(getString(R.string.app_open));
                list.add(getString(R.string.share_to_other));
            }
            if (isVideo && YDApiClient.INSTANCE.getModelManager().getSettingModel().enableFileSave()) {
                list.add(getString(R.string.save_file_to_album));
            }

            ListDialog dialog = new ListDialog(this, list);

            dialog.setItemClickListener(s -> onFileActionChosen(s));
            dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }


    private void recoverAndForward() {
        // Forwarding needs the file on disk. The attachment model is asked to recover the file if
        // it was modified, given decryptedPath, and forwardFile runs in its callback.
        if (fileInfo != null && fileInfo.isFileExist()) {
            YDApiClient.INSTANCE.getModelManager().getAttachmentModel().recoverFileIfModified(decryptedPath, this::forwardFile);
        } else {

            showHint(getString(R.string.file_dontexist), false);
        }
    }

    private void forwardFile(Boolean success) {
        // Opens the share screen for the whole message, identified by session id and message id.
        AppNavigator.shareMessage(context, sessionId, msgId, 7);
    }

    private static void noOp(String caption) {
    }


    /**
     * Download-finished notification; the id check inside updateForDownloadFile drops results for
     * other files.
     */
    @NotificationHandler(name = "ON_FILE_DOWNLOADED")
    private void onFileDownload(String fileId, Attachment attachment) {
        updateForDownloadFile(fileId, attachment);
    }


    /**
     * Maps favorite-add result codes 0 to 4 to hints, and code 0 also shows the count; other codes
     * show nothing.
     */
    @NotificationHandler(name = "ADD_FAV_MSG_RESULT")
    private void onAddFavMsgResult(int code, int count) {
        switch (code) {
            case 0:
                showHint(getString(R.string.favorite_added) + '，' + getString(R.string.function_save_file_favorite_added, String.valueOf(count)), false);

                break;
            case 1:
                showHint(getString(R.string.favorite_beyond_limit), true);
                break;
            case 2:
                showHint(getString(R.string.favorite_info_too_large), false);
                break;

            case 3:
                showHint(getString(R.string.favorite_file_dontexist), false);
                break;

            case 4:
                showHint(getString(R.string.file_oversize), true);
                break;
        }
    }


    /**
     * Offers to close the screen when the message behind this file is revoked. It acts only when
     * result is 0, messageInfo is present, this screen has a real session and message id, and both
     * ids match.
     */
    @NotificationHandler(name = "NONOTIFICATION_REVOCATION_MESSAGE")
    private void onRevocationMessage(Integer result, MessageInfo messageInfo) {
        if (result.intValue() != 0) {
            return;
        }

        if (messageInfo == null) {
            return;
        }

        if (StringUtils.isEmptyOrNull(sessionId) || msgId <= 0) {
            return;
        }

        if (messageInfo.getSessionId().equals(sessionId) && messageInfo.getMsgId() == msgId) {
            String message = getString(R.string.message_revoke_tip);

            showConfirmDialog(message, s -> onRevokeConfirmed(s), getString(R.string.confirm));
        }
    }

    private void onRevokeConfirmed(String str) {
        // Only the confirm caption closes the screen.
        if (str.equals(getString(R.string.confirm))) {
            finish();
        }
    }

    /**
     * Sets RESULT_OK with the file's id and name; it is called whenever the file is known to
     * exist, so the caller receives them.
     */
    private void setResultFileInfo() {
        Intent intent = new Intent();
        intent.putExtra("fileId", fileInfo.getId());
        intent.putExtra("fileName", fileInfo.getName());
        this.setResult(RESULT_OK, intent);
    }


    /**
     * networkType is BaseActivity's last known type; when it was 1, the cellular prompt flag is
     * cleared before the type is refreshed. If a download was under way and the network is
     * reachable again, the file goes back to PENDING and its key is removed from the attachment
     * downloader. downloadFile then starts over, including the size prompt.
     */
    @NotificationHandler(name = "kNetworkChangedNotification")
    private void onNetWorkChange(boolean isReachNet) {
        if (networkType == 1) {
            BaseActivity.hasPromptCellularEnv = false;
        }
        networkType = NetworkDetector.queryNetworkType(this);

        if (downloadStarted && isReachNet) {
            fileInfo.setState(UIFileInfo.State.PENDING);
            AttachmentDownloader.getInstance().removeKey(fileInfo.getId());
            downloadFile();
        }
    }

    /**
     * Time the last progress update was drawn, used to throttle progress notifications.
     */
    long lastProgressTime = 0;


    /**
     * Progress notification for downloads. Other files' ids are ignored, and 0 percent is skipped
     * because startDownload already drew it. Updates closer than 20 ms apart are dropped unless
     * they reach 100. Example: an update at t=1000 ms is drawn, one at t=1010 ms with 60 percent
     * is dropped, and 100 at t=1012 ms is still drawn.
     */
    @NotificationHandler(name = "DOWNLOAD_ATTACHMENT_PROGRESS")
    public void updateForDownload(String fileId, int percent) {

        if (!fileId.equals(fileInfo.getId())) {
            return;
        }

        if (percent == 0) {
            return;
        }

        if (System.currentTimeMillis() - lastProgressTime < 20 && percent != 100) {
            return;
        }


        lastProgressTime = System.currentTimeMillis();
        updateForDownload(percent);


    }

    @NotificationHandler(name = "NOTIFICATION_REPOST_FINISH")
    void onRepostFinish() {
        showHint(getString(R.string.forward_success), true);
    }

    public static final int FILEID_TYPE = 0;

    @NotificationHandler(name = "YD_OPEN_CHATFILE_FAIL")
    private void onFileOpenFail() {
        // The reader failed to open the file, so the TBS bar is hidden and the info panel stays in
        // view.
        tbsLayout.setVisibility(View.GONE);
    }


    /**
     * 文件打开成功
     */
    @NotificationHandler(name = "YD_OPEN_CHATFILE_SUCCESS")
    private void onFileOpenSuccess() {
        // Closes this screen once the reader reports that it has opened the file.
        finish();
    }


}
