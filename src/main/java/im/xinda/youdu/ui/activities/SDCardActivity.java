/*
 * Lets the user pick files to send, either through the app's own file browser or the system
 * content picker, and returns them to the caller as a result intent. The selection lives in two
 * static lists reached through static helpers: selectedPath holds local file paths and
 * selectedFile holds attachment-backed File items. Both lists reject duplicates and are cleared in
 * onDestroy. A file picked through the system picker is copied into the temp directory and sent at
 * once. send() checks the online-document setting and the file suffixes to choose convert flag 0
 * or 1 for the result, sometimes asking the user first.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.documentfile.provider.DocumentFile;

import com.alibaba.fastjson.JSONArray;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.MoreInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.utils.File;
import im.xinda.youdu.sdk.utils.OnLineDocIconHelper;
import im.xinda.youdu.sdk.utils.LanguageUtil;
import im.xinda.youdu.ui.adapter.SdcardFileAdapter;
import im.xinda.youdu.ui.adapter.MoreInfoAdapter;
import im.xinda.youdu.ui.utils.ViewAnimations;
import im.xinda.youdu.ui.utils.IntentFactory;
import im.xinda.youdu.ui.widget.ColorGradButton;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

import app.chat.view.AppNavigator;
import app.dialog.AlertHelper;

public class SDCardActivity extends BaseActivity implements View.OnClickListener {
    public static final int YOUDU_AT = 1;
    public static final int SD_CARD_AT = 2;

    private Context context = this;
    private ListView moreList;
    private ListView selectedListView;
    private ColorGradButton sendButton;
    private Button activityTitleButton;
    private SdcardFileAdapter selectedAdapter;
    /**
     * Static, so the selection survives independently of any one instance until onDestroy clears
     * it.
     */
    public static ArrayList<String> selectedPath = new ArrayList<String>();
    public static ArrayList<File> selectedFile = new ArrayList<File>();
    /**
     * Upper bound shown in the send button and used by isEqualMaxSize; it is set from the
     * launching intent and defaults to 9.
     */
    private static int maxSelectedSize;
    /**
     * True while the selected-files list overlays the screen; the back key then closes the overlay
     * instead of leaving.
     */
    private boolean selectedViewShown;
    private ActivityResultLauncher<String> filePickerLauncher;

    /**
     * For example, a provider name a/b.txt becomes b.txt. When the provider gives no name, a fixed
     * fallback is used, so two unnamed picks write to the same temp file.
     */
    private String getFileName(Uri uri) {
        DocumentFile documentFile = DocumentFile.fromSingleUri(this, uri);
        if (documentFile != null && documentFile.getName() != null) {
            // Solo l'ultima parte del nome, per non uscire dalla directory temporanea
            return new java.io.File(documentFile.getName()).getName();
        } else {
            return "default_filename";
        }
    }

    @Override
    public void findViewsId() {
        moreList = findViewById(R.id.more_list);
        activityTitleButton = findViewById(R.id.selected_button);
        selectedListView = findViewById(R.id.selected_list);
        sendButton = findViewById(R.id.send_button);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_sdcard;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        maxSelectedSize = intent.getIntExtra("maxSelectedSize", 9);
        Logger.debug("maxSize is " + maxSelectedSize);
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(R.string.sdcard_title);
        config.navigationIcon = NavigationIcon.CLOSE;
    }
    /**
     * The GetContent contract delivers null when the user cancels, which simply leaves the screen
     * as it was.
     */
    private void onUriPicked(Uri uri) {
        if (uri == null) {
            return;
        }
        copyUriToTempFile(uri);
    }
    private void copyUriToTempFile(Uri uri) {
        if (uri == null) {
            return;
        }
        // The copy goes into the temp directory under the picked file's name.
        String destinationFilename = FileUtils.combineFilePath(FileUtils.getTmpPath(), getFileName(uri));
        java.io.File destinationFile = new java.io.File(destinationFilename);

        // Controlla se la directory di destinazione esiste, altrimenti creala
        java.io.File parentDir = destinationFile.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        // Try-with-resources closes both streams. On an IOException the stack trace is printed and
        // neither addFile nor send runs.
        try (InputStream inputStream = getContentResolver().openInputStream(uri);
             OutputStream outputStream = new FileOutputStream(destinationFile)) {

            // Copia il contenuto dell'InputStream nell'OutputStream
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read signals end of stream with -1.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            // il file copiato si aggiunge una volta sola, come percorso
            addFile(destinationFilename);
            // Invia solo dopo che il file è stato copiato
            send();

        } catch (IOException e) {
            // Gestisci eventuali errori di lettura/scrittura
            e.printStackTrace();
        }
    }
    /**
     * The app-files label opens the in-app browser with request code 1, whose result is handled in
     * onActivityResult. Any other label launches the system content picker.
     */
    private void onMoreItemSelected(String info) {
        boolean isLocalFileSelection =
                info.equals(LanguageUtil.prefixAppName(getString(R.string.app_files)));
        if (isLocalFileSelection) {
            AppNavigator.openFileBrowserGallery(context, 1);
        } else {
            launchFilePicker();
        }
    }

    private void onSendClick(View v) {
        send();
    }

    /**
     * Receives the dialog's button text. "不需要" returns convert flag 0 and "需要" returns flag 1,
     * each finishing the activity; any other text leaves the activity open.
     */
    private void onConvertChoice(String choice) {
        if (choice.equals("不需要")) {
            setResult(RESULT_OK, IntentFactory.buildSendPathsAndIdsIntent(selectedPath, selectedFile, 0));
            finish();
        }
        if (choice.equals("需要")) {
            setResult(RESULT_OK, IntentFactory.buildSendPathsAndIdsIntent(selectedPath, selectedFile, 1));
            finish();
        }
    }

    /**
     * The path argument is ignored; the button label and the list are refreshed from the static
     * lists.
     */
    private void onSelectionChanged(String path) {
        updateToolbar();
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadDataAndBindListeners() {
        ArrayList<MoreInfo> infos = new ArrayList<MoreInfo>();
        infos.add(new MoreInfo(0, "", false));
        infos.add(new MoreInfo(R.drawable.ic_app_files, LanguageUtil.prefixAppName(getString(R.string.app_files)), true));
        infos.add(new MoreInfo(R.drawable.ic_system_files, getString(R.string.system_files), true));
        infos.add(new MoreInfo(R.drawable.ic_other_files, getString(R.string.other_files), true));
        // The launcher has to be registered before launchFilePicker can use it. AndroidX also
        // requires registration before the activity reaches STARTED.
        filePickerLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(),
                this::onUriPicked);

        MoreInfoAdapter adapter = new MoreInfoAdapter(this, infos);
        adapter.setOnItemClickListener(this::onMoreItemSelected);
        moreList.setAdapter(adapter);
        activityTitleButton.setOnClickListener(this);
        // Send stays disabled until updateToolbar sees at least one selected item.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this::onSendClick);
        updateToolbar();
    }

    /**
     * requestCode 为 1 时是应用内文件浏览的返回，否则 data 中带有选择的文件 URI。
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code other than 1 carries a content URI, which is copied and sent, and super
        // is not called. For code 1, the counters are re-read from the static lists, and the
        // selection is sent only on RESULT_OK.
        if(requestCode != 1){
            if (resultCode == RESULT_OK && data != null) {
                Uri sourceUri = data.getData();
                copyUriToTempFile(sourceUri);
            }
           return;
        }
        updateToolbar();
        updateTextView();
        if (resultCode == RESULT_OK) {
            send();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void launchFilePicker() {
        filePickerLauncher.launch("*/*"); // "*/*" è una stringa che rappresenta qualsiasi tipo di file
    }

    public void closeSelectedView() {
        if (selectedViewShown) {
            selectedViewShown = false;
            activityTitleButton.setText(getString(R.string.show_selected));
            updateToolbar();
            updateTextView();
            selectedListView.setAdapter(selectedAdapter);
            ViewAnimations.slideOutToBottomAndHide(selectedListView, 300);
        }
    }

    /**
     * Skips a File whose attachment id is already present. No max-size check is made here.
     */
    public static void addFile(File file) {
        if (!contain(file)) {
            selectedFile.add(file);
        }
    }

    public static boolean contain(File file) {
        return getPosition(file) != -1;
    }

    public static int getMaxSize() {
        return maxSelectedSize;
    }

    /**
     * Linear search that matches by message attachment id and returns -1 when nothing matches.
     */
    public static int getPosition(File file) {
        for (int i = 0; i < selectedFile.size(); i++) {
            if (selectedFile.get(i).getMessageAttachmentId() == file.getMessageAttachmentId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts both lists, so two paths plus one File gives 3.
     */
    public static int getSeletedSize() {
        return selectedFile.size() + selectedPath.size();
    }

    /**
     * Uses >=, so reaching the limit counts as full: with a maximum of 9, nine selected items
     * return true.
     */
    public static boolean isEqualMaxSize() {
        return (getSeletedSize() >= getMaxSize());
    }

    public static void remove(File file) {
        int index = getPosition(file);
        if (index != -1) {
            selectedFile.remove(index);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.selected_button) {
            toggleSelectedView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static lists outlive the activity, so they are emptied here to let the next visit
        // start with nothing selected.
        selectedFile.clear();
        selectedPath.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, while the overlay is shown is consumed,
        // and it just closes the overlay.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 && selectedViewShown) {
            closeSelectedView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 发送选中的文件。
     * 配置模式为1时不转换，直接返回；
     * 否则若有文件后缀匹配在线文档类型：模式为2时直接按转换返回，其余情况弹窗询问是否转换。
     */
    public void send() {
        // Mode 1 returns the paths and ids with flag 0 straight away, so later code never sees
        // mode 1.
        int cfgMode = YDApiClient.INSTANCE.getModelManager().getSettingModel().getOnLineDocBtnCfgMode();
        if(cfgMode == 1){//强制不转换，直接返回。
            setResult(RESULT_OK, IntentFactory.buildSendPathsAndIdsIntent(selectedPath, selectedFile, 0));
            finish();
            return;
        }
        JSONArray suffixs = YDApiClient.INSTANCE.getModelManager().getSettingModel().getOnlineDocSuffixsCfg();
        boolean enableOfficesuffix = YDApiClient.INSTANCE.getModelManager().getSettingModel().isOnLineDocFileSuffixsEnable();
        boolean matchoffice = false;
        if(selectedPath != null){
            // When the suffix setting is disabled, a path matches if the icon helper maps its
            // getSuffix value to a known icon. When it is enabled, the array must contain the
            // path's getSuffixWithoutDot value. A null or empty array matches nothing.
            for (String path : selectedPath){
                String suffix = FileUtils.getSuffix(path);
                if(!enableOfficesuffix){
                    if(OnLineDocIconHelper.getIconId(suffix) != OnLineDocIconHelper.Icon.unknown.getId()){
                         matchoffice = true;
                     }
                    continue;
                }
                if(suffixs == null || suffixs.size() <= 0){
                    continue;
                }
                if(suffixs.contains(FileUtils.getSuffixWithoutDot(path))){
                    matchoffice = true;
                    break;
                }
            }
        }
        // File items are checked only when no path matched, using the same two rules on each
        // file's name.
        if(!matchoffice && selectedFile != null){
            for (File f : selectedFile){
                String suffix = FileUtils.getSuffix(f.getName());
                if(!enableOfficesuffix){
                    if(OnLineDocIconHelper.getIconId(suffix) != OnLineDocIconHelper.Icon.unknown.getId()){
                        matchoffice = true;
                    }
                    continue;
                }
                if(suffixs == null || suffixs.size() <= 0){
                    continue;
                }
                if(suffixs.contains(FileUtils.getSuffixWithoutDot(f.getName()))){
                    matchoffice = true;
                }
            }
        }
        // Mode 2 sends with flag 1 without asking. Any other mode shows a dialog, and
        // onConvertChoice then sets the result.
        if(matchoffice && cfgMode != 1){//有匹配的后缀，且未禁用转换。
            if(cfgMode == 2){
                setResult(RESULT_OK, IntentFactory.
                        buildSendPathsAndIdsIntent(selectedPath, selectedFile, 1));
                finish();
                return;
            }
            AlertHelper dialog;
            dialog = new AlertHelper(context);
            dialog.setMessage("需要转为在线文档发送吗？").setConfirmText("需要").setCancelText("不需要").
                    setOnButtonClickListener(this::onConvertChoice).
                    show();
            return;
        }
        // Reached when no suffix matched. Because mode 1 returned earlier, the conditional
        // evaluates to 1 here.
        setResult(RESULT_OK, IntentFactory.
                buildSendPathsAndIdsIntent(selectedPath, selectedFile, (cfgMode == 1? 0:1)));
        finish();
    }


    /**
     * Builds a fresh combined list with the attachment File items first, then each path wrapped as
     * a native File, and gives it a new adapter each time the list opens.
     */
    public void showSelectedView() {
        if (selectedViewShown) {
            return;
        }
        selectedViewShown = true;
        activityTitleButton.setText(getString(R.string.hide_selected));
        List<File> selectedFileList = new ArrayList<File>();
        for (int i = 0; i < selectedFile.size(); i++) {
            selectedFileList.add(selectedFile.get(i));
        }
        for (int i = 0; i < selectedPath.size(); i++) {
            File file = new File(new java.io.File(selectedPath.get(i)), true);
            file.nativeFile = true;
            selectedFileList.add(file);
        }
        selectedAdapter = new SdcardFileAdapter(this, selectedFileList);
        selectedAdapter.setOnItemClickListener(this::onSelectionChanged);
        selectedListView.setAdapter(selectedAdapter);
        selectedListView.setVisibility(View.VISIBLE);
        ViewAnimations.slideInFromBottom(selectedListView, 300);

    }

    public void toggleSelectedView() {
        if (selectedViewShown) {
            setActionBarTitle(getString(R.string.sdcard_title));
            closeSelectedView();
        } else {
            // The list opens only when something is selected, while closing it is always allowed.
            if (getSeletedSize() > 0) {
                setActionBarTitle(getString(R.string.selected_title));
                showSelectedView();
            }
        }
    }

    public void updateTextView() {
        if (getSeletedSize() > 0) {
            activityTitleButton.setTextColor(colorOf( R.color.selected_text));
        } else {
            activityTitleButton.setTextColor(Color.GRAY);
        }
    }

    public void updateToolbar() {
        String head = getString(R.string.send);
        if (getSeletedSize() > 0) {
            // With 3 selected and a maximum of 9, the label becomes the send text followed by
            // (3/9).
            head += ("(" + getSeletedSize() + "/" + maxSelectedSize + ")");
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
        sendButton.setText(head);
    }


    @Override
    public void initSecondaryIfOvermuch() {
    }

    public static boolean contain(String path) {
        return getPosition(path) != -1;
    }

    /**
     * Ignores a path that is already selected, using exact string comparison.
     */
    public static void addFile(String path) {
        if (!contain(path)) {
            selectedPath.add(path);
        }
    }

    public static void remove(String path) {
        int index = getPosition(path);
        if (index != -1) {
            selectedPath.remove(index);
        }
    }

    /**
     * A null or empty path gives -1, and empty stored entries are skipped. Matching is by exact
     * string, so the same file reached through two different path strings counts twice.
     */
    public static int getPosition(String path) {
        if (StringUtils.isEmptyOrNull(path)) {
            return -1;
        }
        for (int i = 0; i < selectedPath.size(); i++) {
            if (StringUtils.isEmptyOrNull(selectedPath.get(i))) {
                continue;
            }
            if (path.equals(selectedPath.get(i))) {
                return i;
            }
        }
        return -1;
    }

}
