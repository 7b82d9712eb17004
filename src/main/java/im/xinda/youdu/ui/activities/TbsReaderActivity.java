/*
 * Opens a local chat file in the app, first with the embedded TbsReaderView and, when that refuses
 * the file type, with TbsFileInterfaceImpl's reader drawn into a frame. handleIntent reads the
 * file path, name, session and message id; findViewsId builds the reader view and, when the file
 * watermark setting is on, a watermark with the account display name; loadDataAndBindListeners
 * then starts the open. Outcomes are posted through NotificationCenter, and failures lead to an
 * error dialog whose buttons depend on the file-forward setting, which also controls the forward
 * and export menu.
 */
package im.xinda.youdu.ui.activities;

import app.activity.ResourceIdsGroupL;
import app.activity.SdkBootstrap;
import app.dialog.AlertHelper;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.tencent.smtt.sdk.TbsReaderView;
import com.tencent.tbs.reader.ITbsReaderCallback;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.ui.dialog.DialogButtonClick;
import im.xinda.youdu.ui.utils.FileHelper;
import im.xinda.youdu.ui.widget.TextWaterMarkView;

import im.xinda.youdu.R;

public class TbsReaderActivity extends BaseActivity implements TbsReaderView.ReaderCallback {
    private String filePath;
    private String fileName;
    private String sessionId;
    private long msgId;
    private FrameLayout readerFrame;
    private TbsReaderView readerView;
    private RelativeLayout readerContainer;
    private RelativeLayout previewContainer;
    private boolean showWaterMark = false;
    private TextWaterMarkView waterMarkView;

    /**
     * 用于文件转发和导出
     */
    private FileHelper fileHelper;

    @Override
    public boolean handleIntent(Intent intent) {
        // Built with the application context from SdkBootstrap rather than this activity.
        fileHelper = new FileHelper(SdkBootstrap.getAppContext());
        filePath = intent.getStringExtra("filePath");
        fileName = intent.getStringExtra("fileName");
        sessionId = intent.getStringExtra("sessionId");
        msgId = intent.getLongExtra("msgId", 0);
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = fileName;
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_tbs_reader;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void findViewsId() {
        previewContainer = (RelativeLayout) findViewById(R.id.preview_contaniner);
        readerContainer = (RelativeLayout) findViewById(R.id.tbs_reader_contaniner);
        readerFrame = (FrameLayout) findViewById(R.id.content_view);


        // The activity passes itself as the callback, so the reader's events reach
        // onCallBackAction below.
        readerView = new TbsReaderView(this, this);
        previewContainer.addView(readerView, new
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // showWaterMark is true only when waterMarkView was created, and both open paths check it
        // before adding the overlay.
        showWaterMark = false;
        boolean waterMarkSwitch = YDApiClient.INSTANCE.getModelManager().getSettingModel().showFileWaterMark();
        if (waterMarkSwitch) {
            waterMarkView = new TextWaterMarkView(this);
            waterMarkView.setTextAndBackground(ChatViewUtils.INSTANCE.getAccountDisplayName(), 0);
            showWaterMark = true;
        }
    }

    /**
     * 用 TbsReaderView 打开，不支持时改用文件阅读器
     *
     */
    private void openWithPreview() {
        // Only one of the two containers is visible at a time; this path shows the preview one.
        readerContainer.setVisibility(View.GONE);
        previewContainer.setVisibility(View.VISIBLE);

        Bundle localBundle = new Bundle();
        localBundle.putString("filePath", filePath);
        localBundle.putString("tempPath", FileUtils.getTmpPath());
        // The suffix comes from filePath, e.g. "/tmp/report.pdf" gives "pdf". On false nothing is
        // added here and the fallback runs, so the watermark joins at most one container, as a
        // view can have only one parent.
        boolean result = readerView.preOpen(extractSuffix(filePath), false);
        if (result) {
            if (showWaterMark)
                previewContainer.addView(waterMarkView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

            readerView.openFile(localBundle);
            NotificationCenter.post("YD_OPEN_CHATFILE_SUCCESS");
        } else {
            openWithTbsReader();
        }
    }

    /**
     * 腾讯解码器
     */
    private void openWithTbsReader() {
        readerContainer.setVisibility(View.VISIBLE);
        previewContainer.setVisibility(View.GONE);

        String openFilePath = filePath;
        String suffix = FileUtils.getSuffix(openFilePath);
        Bundle localBundle = new Bundle();
        localBundle.putString("filePath", openFilePath);
        // This reader uses the app's external "temp" files directory as its temp path, unlike the
        // preview path.
        localBundle.putString("tempPath", getExternalFilesDir("temp").getAbsolutePath());
        ITbsReaderCallback callBack = new ITbsReaderCallback() {
            @Override
            public void onCallBackAction(Integer actionType, Object objValue, Object objValue1) {
                // Only a Bundle value is inspected; a typeId of 1 closes the activity.
                if (objValue instanceof Bundle) {
                    Bundle bundle = (Bundle) objValue;
                    int typeId = bundle.getInt("typeId");
                    if (1 == typeId) {
                        finish();
                    }
                }
            }
        };
        // A second extension comes from the display name, e.g. "report.docx" gives "docx" and a
        // name with no dot gives "". Trying both lets a file whose stored path lacks a usable
        // suffix still open by its display name.
        int index = fileName.lastIndexOf(".");
        String fileExt = "";
        if (index != -1) {
            fileExt = fileName.substring(index + 1);
        }

        localBundle.putString("fileExt", fileExt);
        // When neither extension is supported, the user is told, failure is posted and the
        // activity closes without opening anything.
        if (!TbsFileInterfaceImpl.canOpenFileExt(suffix) && !TbsFileInterfaceImpl.canOpenFileExt(fileExt)) {
            showHint("文件打开失败！", false);
            NotificationCenter.post("YD_OPEN_CHATFILE_FAIL");
            finish();
        } else {
            readerContainer.setVisibility(View.VISIBLE);
            if (showWaterMark)
                readerContainer.addView(waterMarkView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            // The frame's current height is handed to the reader under "set_content_view_height".
            localBundle.putInt("set_content_view_height", readerFrame.getHeight());
            int ret = TbsFileInterfaceImpl.getInstance().openFileReader(this, localBundle, callBack, readerFrame);
            // Any nonzero return is a failure; only 0 posts success.
            if (ret != 0) {
                handleReaderFailure();
            } else {
                NotificationCenter.post("YD_OPEN_CHATFILE_SUCCESS");
            }
        }
    }

    private void handleReaderFailure() {
        // Clears what the reader put in the frame and detaches the preview reader view before the
        // dialog appears.
        readerFrame.removeAllViews();
        previewContainer.removeView(readerView);
        boolean waterMarkSwitch = YDApiClient.INSTANCE.getModelManager().getSettingModel().showFileWaterMark();
        if (waterMarkSwitch)
            waterMarkView.setBackgroundResource(R.color.video_water_mark_bg);

        boolean forwardSwitch = YDApiClient.INSTANCE.getModelManager().getSettingModel().enableFileForward();
        // The message mentions forwarding only when forwarding is enabled, matching the buttons
        // showErrorDialog offers.
        int resId = forwardSwitch ? R.string.file_open_tips_forward : R.string.file_open_tips;
        showErrorDialog(getString(resId));
    }

    @Override
    public void loadDataAndBindListeners() {
        openWithPreview();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Forward and export entries exist only when forwarding is enabled, so
        // onOptionsItemSelected sees their ids only then.
        boolean forwardSwitch = YDApiClient.INSTANCE.getModelManager().getSettingModel().enableFileForward();
        if (forwardSwitch) {
            getMenuInflater().inflate(R.menu.tbs_reader_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_forward_file) {
            fileHelper.forwardFile(filePath);
        } else if (item.getItemId() == R.id.action_export_file) {
            fileHelper.exportFile(filePath);
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onCallBackAction(Integer actionType, Object objValue, Object objValue1) {
        Logger.info("tbs callback: code:" + actionType + " object: " + objValue + " object1: " + objValue1);
        // Every callback is logged, but only this action code opens an error dialog.
        if (actionType == 5025) {
            boolean forwardSwitch = YDApiClient.INSTANCE.getModelManager().getSettingModel().enableFileForward();
            int resId = forwardSwitch ? R.string.file_open_failed_tips_forward2 : R.string.file_open_failed_tips2;
            showErrorDialog(getString(resId));
        }
    }

    private String extractSuffix(String name) {
        // Empty or null input and a name with no dot give "", so preOpen receives an empty suffix
        // rather than an exception.
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int pos = name.lastIndexOf('.');
        if (pos <= 1) {
            return "";
        }

        return name.substring(pos + 1);
    }


    private void showErrorDialog(String msg) {
        boolean forwardSwitch = YDApiClient.INSTANCE.getModelManager().getSettingModel().enableFileForward();
        if (forwardSwitch) {
            // With forwarding on, back and outside touches cannot close the dialog, so the user
            // must pick cancel or forward, both routed to onErrorDialogButtonClick.
            Dialog dialog = new AlertHelper(this).setMessage(msg)
                    .setNegativeText(getString(R.string.cancel))
                    .setPositiveText(getString(R.string.file_forward)).createDialog((txt) -> onErrorDialogButtonClick(txt));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            // With forwarding off, the alert's button closes the activity.
            AlertHelper.showAlert(this, getString(R.string.reminder), msg, new DialogButtonClick() {
                @Override
                public void onButtonClick(String txt) {
                    if (forwardSwitch) {
                        fileHelper.exportFile(filePath);
                    } else {
                        TbsReaderActivity.this.finish();
                    }
                }
            });
        }
    }

    private void onErrorDialogButtonClick(String buttonTxt) {
        // Buttons are matched by label text. Any label other than the export or forward text
        // finishes the activity.
        if (buttonTxt.equals(getString(R.string.export_file))) {
            fileHelper.exportFile(filePath);
        } else if (buttonTxt.equals(getString(R.string.file_forward))) {
            fileHelper.forwardFile(filePath);
        } else if (buttonTxt.equals(getString(R.string.cancel))) {
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void initSecondaryIfOvermuch() {

    }


    @Override
    protected void onDestroy() {
        // Stops the preview reader, empties the frame and closes the fallback reader before the
        // superclass destroy runs.
        readerView.onStop();
        readerFrame.removeAllViews();
        TbsFileInterfaceImpl.getInstance().closeFileReader();
        super.onDestroy();
    }

    /**
     * Runs when NotificationCenter delivers the named notification and shows a repost-finished
     * hint.
     */
    @NotificationHandler(name = "NOTIFICATION_REPOST_FINISH")
    void onRepostFinish() {
        showHint(getString(R.string.repost_finish), true);
    }

}
