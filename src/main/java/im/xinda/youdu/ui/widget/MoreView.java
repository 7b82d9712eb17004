/*
 * A single icon-and-label tile for the chat "more" panel, where the label text decides what a tap
 * on the icon does. handleMenuClick compares the label with localized strings and dispatches from
 * there. It can request permissions through actionHandler, navigate through AppNavigator, open a
 * lazily built bottom sheet for capture or calls, offer recent log files to send into the chat, or
 * switch receipt mode on the hosting ChatActivity. The two bottom sheets are built once, kept in
 * fields and reused, and each of their options dismisses the sheet after acting.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.chat.view.AppNavigator;
import app.chat.view.PermissionHelper;
import app.dialog.AlertDialogBuilder;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.ui.activities.BaseActivity;
import im.xinda.youdu.ui.activities.ChatActivity;
import im.xinda.youdu.ui.dialog.ListDialog;
import im.xinda.youdu.ui.utils.BottomSheetDialogs;
import im.xinda.youdu.ui.utils.ChatActionHandler;
import im.xinda.youdu.ui.utils.DialogOwners;

import notification.MessageNotifier;

import ui.chatsheet.ChatBottomSheetKt;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import im.xinda.youdu.R;

public class MoreView extends FrameLayout {

    private Context context;
    private int mode;
    private int subMode;
    private ImageView iconView;
    private TextView labelView;
    public ChatActionHandler actionHandler;

    /**
     * Chains to the AttributeSet constructor, which inflates the layout and wires the click, and
     * then records mode and subMode.
     */
    public MoreView(Context context, int mode, int subMode) {
        this(context, null);

        this.mode = mode;
        this.subMode = subMode;
    }

    public MoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // view_more must contain more_icon and more_label, because both views are looked up right
        // after inflating.
        LayoutInflater.from(context).inflate(R.layout.view_more, this);

        iconView = (ImageView) findViewById(R.id.more_icon);
        labelView = (TextView) findViewById(R.id.more_label);

        // Only the icon is clickable; taps on the label do nothing.
        iconView.setOnClickListener(v -> {
            handleMenuClick(context, v);
        });
        actionHandler = new ChatActionHandler(context);
    }

    private BottomSheetDialog menuDialog;
    private BottomSheetDialog actionDialog;

    /**
     * Builds the capture sheet on the first call only and never shows it. Callers must call
     * menuDialog.show() afterwards, which relies on the field being assigned here.
     */
    private void showMenuDialog() {
        if (menuDialog == null) {

            // The first option requests the camera with code 3 and the second requests camera and
            // microphone with code 7. Both clear the video-conference flag first, and the third
            // option only dismisses. The lambdas read the menuDialog field, which is assigned
            // below before the sheet can be shown.
            ComposeView view = ChatBottomSheetKt.createCamBottomSheetView(context, () -> {
                actionHandler.setVideoConferenceEnabled(false);
                PermissionHelper.request(actionHandler, PermissionHelper.CAMERA, 3, true);
                if (menuDialog != null) {
                    menuDialog.dismiss();
                }
                return null;
            }, () -> {
                actionHandler.setVideoConferenceEnabled(false);
                PermissionHelper.request(actionHandler, PermissionHelper.CAMERA_AND_MICROPHONE, 7, true);
                if (menuDialog != null) {
                    menuDialog.dismiss();
                }
                return null;
            }, () -> {
                if (menuDialog != null) {
                    menuDialog.dismiss();
                }
                return null;
            });
            // This local shadows the field, so it is copied into the field right after creation.
            BottomSheetDialog menuDialog = BottomSheetDialogs.Companion.createBuilder(context)
                .setContentView(view).setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setExpanded(true)
                .setDimAmount(0.5f)
                .create();
            this.menuDialog = menuDialog;
            // Attaches view-tree owners taken from context to the dialog, which the ComposeView
            // content depends on when it is shown.
            DialogOwners.setViewTreeOwners(menuDialog, context);
        }
    }

    private void showActionDialog() {
        if (actionDialog == null) {

            // The call sheet's first two options do nothing while no session is visible. Otherwise
            // they set the video-conference flag before requesting permissions. The third option
            // only dismisses.
            ComposeView view = ChatBottomSheetKt.createVoIPBottomSheetView(context, () -> {
                if (MessageNotifier.visibleSessionId == null) {
                    return null;
                }
                actionHandler.setVideoConferenceEnabled(true);
                // A visible id that is not a session gets a microphone-only request, while a
                // session asks for camera and microphone. Both use request code 5.
                if (!SessionInfo.isSession(MessageNotifier.visibleSessionId)) {
                    PermissionHelper.request(actionHandler, PermissionHelper.MICROPHONE, 5, true);
                } else {
                    PermissionHelper.request(actionHandler, PermissionHelper.CAMERA_AND_MICROPHONE, 5, true);
                }
                if (actionDialog != null) {
                    actionDialog.dismiss();
                }
                return null;
            }, () -> {
                if (MessageNotifier.visibleSessionId == null) {
                    return null;
                }
                actionHandler.setVideoConferenceEnabled(true);
                // Both branches make the same request: camera and microphone with code 7.
                if (!SessionInfo.isSession(MessageNotifier.visibleSessionId)) {
                    PermissionHelper.request(actionHandler, PermissionHelper.CAMERA_AND_MICROPHONE, 7, true);
                } else {

                    PermissionHelper.request(actionHandler, PermissionHelper.CAMERA_AND_MICROPHONE, 7, true);

                }
                if (actionDialog != null) {
                    actionDialog.dismiss();
                }
                return null;
            }, () -> {
                if (actionDialog != null) {
                    actionDialog.dismiss();
                }
                return null;
            });

            BottomSheetDialog actionDialog = BottomSheetDialogs.Companion.createBuilder(context)
                .setContentView(view).setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setExpanded(true)
                .setDimAmount(0.5f)
                .create();
            this.actionDialog = actionDialog;
            DialogOwners.setViewTreeOwners(actionDialog, context);
        }
    }

    public void setImageDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    /**
     * This overloads View.setTag(Object), so it sets only the label text and not the view tag.
     * That text is also the key handleMenuClick dispatches on.
     */
    public void setTag(String tag) {
        labelView.setText(tag);
    }

    /**
     * Receives the result of the audio/video availability check. A false result shows nothing;
     * otherwise the call sheet is built if needed and shown.
     */
    private void onActionResult(Boolean available) {
        if (!available) {
            return;
        }
        showActionDialog();
        actionDialog.show();
    }

    /**
     * The label must equal one of the localized strings below exactly. A label that matches none
     * of them makes the tap do nothing.
     */
    private void handleMenuClick(Context context, View v) {
        String tag = labelView.getText().toString();
        if (tag.equals(ResourceUtils.getString(R.string.camera))) {
            PermissionHelper.request(actionHandler, PermissionHelper.CAMERA, 3, true);
        } else if (tag.equals(ResourceUtils.getString(R.string.capture))) {
            showMenuDialog();
            menuDialog.show();
        } else if (tag.equals(ResourceUtils.getString(R.string.album))) {
            // The flag passed to the album reflects whether the hosting context is a ChatActivity.
            AppNavigator.openAlbum(context, false, 9, context instanceof ChatActivity, 2);
        } else if (tag.equals(ResourceUtils.getString(R.string.collection))) {
            AppNavigator.openCollections(context);
        } else if (tag.equals(ResourceUtils.getString(R.string.file))) {
            AppNavigator.openSdCard(context, 9, 3);
        } else if (tag.equals(ResourceUtils.getString(R.string.log))) {

            List<File> files = new ArrayList<>();

            // Only plain files ending in .log directly inside LOG_ROOT are collected, and any path
            // containing agora-rtc is skipped. Subdirectories are not searched.
            String dirPath = FileUtils.LOG_ROOT + "/";
            File fileDir = new File(dirPath);
            File[] fileArr = fileDir.listFiles();
            if (null != fileArr) {
                for (int i = 0; i < fileArr.length; i++) {
                    File file = fileArr[i];
                    if (file.isFile() && file.getPath().endsWith(".log") && !file.getPath().contains("agora-rtc")) {
                        files.add(file);
                    }
                }
            }
            if (files.size() > 0) {
                // File.compareTo orders by pathname, and every file here shares one directory, so
                // this sorts by file name. Names written as yyyy-MM-dd end up oldest first.
                Collections.sort(files, (o1, o2) -> compareFiles(o1, o2));


                List<String> list = new ArrayList<>();

                for (int i = 0; i < files.size(); i++) {
                    String fileName = files.get(i).getName();
                    // Drops the four-character ".log" suffix, so "app.log" is shown as "app".
                    list.add(fileName.substring(0, fileName.length() - 4));
                }

                // With exactly one log, the user only confirms, and that single file is sent.
                if (list.size() == 1) {
                    new AlertDialogBuilder(context)
                        .setTitle(ResourceUtils.getString(R.string.send_log))
                        .setPositiveText(ResourceUtils.getString(R.string.send))
                        .setNegativeText(ResourceUtils.getString(R.string.cancel))
                        .setOnButtonClickListener(which -> sendFirstFile(context, files, which))
                        .show();
                } else {
                    // Keeps the last five entries, which are the newest after sorting. list and
                    // files are trimmed together so that index i in both still refers to the same
                    // file, and sendMatchingFile depends on that.
                    while (list.size() > 5) {
                        list.remove(0);
                        files.remove(0);
                    }
                    //替换时间为今天和昨天
                    long currentTime = System.currentTimeMillis();
                    Format format = new SimpleDateFormat("yyyy-MM-dd");
                    String today = format.format(currentTime);
                    // Yesterday is the current time minus 86,400,000 ms, formatted in the default
                    // time zone. Only names that exactly equal today's or yesterday's formatted
                    // date get relabeled.
                    String yesterday = format.format(currentTime - 24 * 60 * 60 * 1000);
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).equals(today)) {
                            list.set(i, ResourceUtils.getString(R.string.today));
                        } else if (list.get(i).equals(yesterday)) {
                            list.set(i, ResourceUtils.getString(R.string.yesterday));
                        }
                    }
                    // The listener receives the displayed text, possibly the relabeled today or
                    // yesterday. sendMatchingFile maps it back to a file by position in list.
                    new ListDialog(context, list).setItemClickListener(text -> sendMatchingFile(list, context, files, text))
                        .setNegativeText(ResourceUtils.getString(R.string.cancel))
                        .setTitleText(ResourceUtils.getString(R.string.choose_log))
                        .show();

                }
            } else {
                ((BaseActivity) context).showHint(ResourceUtils.getString(R.string.no_log), false);
            }


        } else if (tag.equals(ResourceUtils.getString(R.string.location))) {
            // The location tap is only broadcast, with an empty argument array; observers of this
            // notification do the actual work.
            NotificationCenter.post("kChooseLocationClick", new Object[]{});
        } else if (tag.equals(ResourceUtils.getString(R.string.audio_video_call))) {
            // The availability check reports back through onActionResult, which opens the call
            // sheet only when calls are available.
            ChatViewUtils.INSTANCE.checkAudioVideoAvailable(context, this::onActionResult);
        } else if (tag.equals(ResourceUtils.getString(R.string.vote))) {
            // Voting needs a visible session id; a null or empty id ignores the tap. The context
            // is cast to BaseActivity.
            String sessionId = MessageNotifier.visibleSessionId;
            if (!StringUtils.isEmptyOrNull(sessionId)) {
                AppNavigator.openVoteEntrance((BaseActivity) context, sessionId);
            }
        } else if (tag.equals(ResourceUtils.getString(R.string.receipt)) || tag.equals(ResourceUtils.getString(R.string.cancel_receipt))) {
            // The receipt label turns receipt mode on and the cancel_receipt label turns it off.
            // Hosts other than ChatActivity ignore both.
            if (context instanceof ChatActivity) {
                ((ChatActivity) context).setReceiptMode(tag.equals(ResourceUtils.getString(R.string.receipt)));
            }
        }
    }

    /**
     * Called with the text of the pressed button. Only the send button sends the first file, and
     * only when the host is a ChatActivity.
     */
    private static void sendFirstFile(Context context, List<File> files, String choice) {
        if (choice.equals(ResourceUtils.getString(R.string.send))) {
            if (context instanceof ChatActivity) {
                ((ChatActivity) context).sendFile(files.get(0).getPath(), 0);
            }
        }
    }

    /**
     * Lexicographic pathname order as defined by File.compareTo.
     */
    private static int compareFiles(File o1, File o2) {
        return o1.compareTo(o2);
    }

    /**
     * Sends the file at the first index whose label equals text, then stops. If two labels are
     * equal, the earlier one always wins, and nothing is sent when no label matches.
     */
    private static void sendMatchingFile(List<String> list, Context context, List<File> files, String text) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(text)) {
                if (context instanceof ChatActivity) {
                    ((ChatActivity) context).sendFile(files.get(i).getPath(), 0);
                }
                break;
            }
        }
    }
}
