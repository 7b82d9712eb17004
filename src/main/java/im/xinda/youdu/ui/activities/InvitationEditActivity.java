/*
 * Screen where the user edits an invitation text and sends it into a chat session, either an
 * existing one or one built from chosen contacts. handleIntent fills sessionId and selectedGids,
 * and loadDataAndBindListeners prefills the text from the invitation config. onCreateOptionsMenu
 * wires the send button, whose enabled state follows the text. Sending into an existing session
 * happens at once; otherwise createConversation runs, and whichever creation notification arrives
 * sends the message and closes the screen. Two flags are shared state: submitting blocks repeat
 * taps during creation, and showingSecondQr decides whether sendInviteMsg is also called.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import app.chat.view.AppNavigator;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.LanguageUtil;
import im.xinda.youdu.ui.widget.ColorGradButton;

import java.util.ArrayList;

import im.xinda.youdu.R;

/**
 * Raw types are used for selectedGids, which holds the boxed Long gids from the SELECTED_GIDS
 * extra, or the members of the session passed in.
 */
@SuppressWarnings("unchecked")
public class InvitationEditActivity extends BaseActivity {

    /**
     * Flipped by each tap on the SMS row; true while the SMS icon is shown, and only then does
     * sendInvitationMessage also call sendInviteMsg.
     */
    boolean showingSecondQr = false;
    /**
     * Fallback link used when the config gives no url; it is appended to the template and shown in
     * urlText.
     */
    String invitationUrl = "https://chat.example/app/public";
    private TextView urlText;
    private ColorGradButton sendButton;
    private ImageButton qrImage;
    private EditText messageEdit;
    private RelativeLayout smsLayout;
    private ArrayList selectedGids;
    private String sessionId;
    /**
     * Set while a new session is being created, so further taps on send are ignored until a
     * creation notification clears it.
     */
    private boolean submitting;

    /**
     * Runs on the config already held at start and again when the config notification arrives; a
     * null json or enable false leaves every view as it is.
     */
    @NotificationHandler(name = "kNotificationInvitationGet")
    private void didFetchInvitationGet(JSONObject json) {
        if (null != json && json.getBooleanValue("enable")) {
            String url = json.getString("url");
            if (!StringUtils.isEmptyOrNull(url)) {
                invitationUrl = url;
            }
            if (!StringUtils.isEmptyOrNull(json.getString("template"))) {
                // The message is template plus link joined with nothing in between, and the cursor
                // is then moved to the end of the prefilled text.
                String str = json.getString("template") + invitationUrl;
                messageEdit.setText(str);
                messageEdit.setSelection(str.length());
                // The 80-character limit is installed after setText, so it does not shorten the
                // prefill; it only bounds later edits.
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(80);
                messageEdit.setFilters(filters);
            }
            urlText.setText(invitationUrl);
            // When SMS is disabled the row is hidden, so toggleQrCode cannot be reached and
            // showingSecondQr stays false.
            if (json.getBooleanValue("enableSms")) {
                smsLayout.setVisibility(View.VISIBLE);
            } else {
                smsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swaps the image first and flips the flag after, so the flag always names the icon now on
     * screen.
     */
    private void toggleQrCode(View view) {
        if (showingSecondQr == false) {
            qrImage.setImageBitmap(ChatViewUtils.INSTANCE.getSmsIcon());
        } else {
            qrImage.setImageBitmap(ChatViewUtils.INSTANCE.getChatIcon());
        }

        showingSecondQr = !showingSecondQr;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_invitation_edit;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(R.string.invitation_edit_title);
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void initSecondaryIfOvermuch() {

    }

    @Override
    public void findViewsId() {
        urlText = (TextView) findViewById(R.id.url_text);
        qrImage = (ImageButton) findViewById(R.id.qr_image);
        messageEdit = (EditText) findViewById(R.id.message_edit);
        smsLayout = (RelativeLayout) findViewById(R.id.sms_layout);
    }

    @Override
    public void loadDataAndBindListeners() {
        // Starts on the chat icon, which matches showingSecondQr being false.
        qrImage.setImageBitmap(ChatViewUtils.INSTANCE.getChatIcon());
        smsLayout.setOnClickListener(this::toggleQrCode);

        // Applies whatever invitation config the model already holds; a later config notification
        // reruns the same method.
        didFetchInvitationGet(YDApiClient.INSTANCE.getModelManager().getOtherModel().getInvitationConfig());
        // The watcher is added after the first prefill, so that prefill does not call
        // updateSendButtonState before the menu has created sendButton.
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtonState();
            }
        });
    }

    @Override
    public boolean handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // When sessionId is empty, a new group will be built from the selected gids, minus the
        // current user. Otherwise the session's members, minus the current user, are invited.
        sessionId = bundle.getString("sessionId");
        if (StringUtils.isEmptyOrNull(sessionId)) {
            selectedGids = (ArrayList) intent.getSerializableExtra("SELECTED_GIDS");
        } else {
            selectedGids = new ArrayList(YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(sessionId).getMember());
        }
        // A boxed Long selects remove(Object) rather than remove(int), so the current user's gid
        // is dropped by value instead of being read as an index.
        selectedGids.remove(Long.valueOf(YDApiClient.INSTANCE.getModelManager().getYdAccountInfo().getGid()));

        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.invitation_edit, menu);
        // The send button lives inside the menu item's action view, so it exists only once the
        // menu is created.
        sendButton = (ColorGradButton) menu.findItem(R.id.menu_send).getActionView().findViewById(R.id.send_button);
        sendButton.setOnClickListener(this::sendInvitation);
        // Sets the enabled state for the prefilled text now that sendButton exists.
        updateSendButtonState();
        return super.onCreateOptionsMenu(menu);
    }

    private void sendInvitation(View view) {
        if (submitting) {
            return;
        }

        submitting = true;

        // Without a session a group is created asynchronously; the loading dialog and submitting
        // stay up until a creation notification arrives.
        if (StringUtils.isEmptyOrNull(sessionId)) {
            showLoadingDialog(getString(R.string.creating_session));
            String topic = getString(R.string.invitation_session_title, LanguageUtil.getAppName());
            YDApiClient.INSTANCE.getModelManager().getSessionModel().createConversation(selectedGids, topic);
        } else {
            // The existing-session path completes at once, so submitting is reset before the
            // screen closes.
            submitting = false;
            sendInvitationMessage(sessionId);
            finish();
        }
    }

    private void updateSendButtonState() {
        // Text changes before the menu is built have no button to update.
        if (sendButton == null) {
            return;
        }
        if (StringUtils.isEmptyOrNull(messageEdit.getText().toString())) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }

    /**
     * Clears submitting and the dialog before checking the result, so after a failure the user can
     * tap send again; only errorCode 0 with a session counts as success, any other code is shown
     * through getLimitMessage.
     */
    @NotificationHandler(name = "CREATE_MULTIPLE_SESSION_SUCCESS")
    public void onCreateMultipleSessionSuccess(int errorCode, SessionInfo session) {
        submitting = false;
        dismissLoadingDialog();
        if (errorCode == 0 && session != null) {
            sendInvitationMessage(session.getSessionId());
            finish();
        } else {
            showHint(DisplayUtils.getLimitMessage(errorCode), false);
        }
    }

    /**
     * Same flow as the multi-member handler, but success comes as a boolean and a failure shows a
     * fixed message without using reason.
     */
    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    public void onCreateSingleSessionSuccess(boolean success, SessionInfo session, int reason) {
        submitting = false;
        dismissLoadingDialog();
        if (success && session != null) {
            sendInvitationMessage(session.getSessionId());
            finish();
        } else {
            showHint(getString(R.string.create_session_failed) + "," + getString(R.string.create_session_failed_hint), false);
        }
    }

    private void sendInvitationMessage(String session) {
        String content = messageEdit.getText().toString();

        // sendInviteMsg uses selectedGids: the selected gids, or the members of the session passed
        // in.
        if (showingSecondQr) {
            YDApiClient.INSTANCE.getModelManager().getOtherModel().sendInviteMsg(selectedGids, content);
        }

        // The edited text is always posted as a text message into the session, whether or not
        // sendInviteMsg ran.
        YDApiClient.INSTANCE.getModelManager().getMsgModel().sendText(session, content);

        // The chat opens before the callers call finish, so the session replaces this screen.
        AppNavigator.openChatSession(this, session);
    }
}
