/*
 * Composes and sends an invitation to a set of user ids, with the current user always removed. The
 * ids come either from a session's members or from a list passed with the intent. The message,
 * link and SMS row are prefilled from the invitation config, and the send button stays enabled
 * only while the message text is non-empty. When a session-created notification reports success,
 * the text plus the link goes to that session, an SMS may also be sent, and the chat opens before
 * this screen finishes.
 */
package im.xinda.youdu.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.R;
import im.xinda.youdu.datastructure.tables.SessionInfo;
import im.xinda.youdu.common.Navigator;
import im.xinda.youdu.lib.utils.StringUtils;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.widget.ColorGradButton;
import im.xinda.youdu.widget.LoadingDialog;

import java.util.ArrayList;

public class InvitationEditActivity extends BaseActivity{
    Context context;
    Bitmap uncheckedBitmap;
    LoadingDialog progressDialog;
    Bitmap checkedBitmap;
    /**
     * Raw list of invitee ids. The removal below boxes the current user's gid as a Long, so only a
     * Long element equal to it is taken out.
     */
    ArrayList selectedIds;
    String sessionId;
    EditText messageInput;
    /**
     * Starts false. While true, sendInvitation also passes the ids and the raw message to
     * sendInviteMsg.
     */
    boolean sendSms;
    ImageButton sendMsgButton;
    /**
     * Cleared by both session-created handlers before they act on the result.
     */
    boolean sending;
    /**
     * Shown in the link view and appended to the chat message. It is replaced by the config's url
     * only when that url is non-empty.
     */
    String inviteUrl;
    private RelativeLayout smsLayout;
    private ColorGradButton sendButton;
    private TextView linkView;
    String emptyString;

    public InvitationEditActivity() {
        this.context = this;
        this.sendSms = false;
        this.inviteUrl = "https://invite.example/app/public";
        this.emptyString = "";
    }

    @Override
    public String getTag() {
        // No tag is supplied for this screen.
        return null;
    }

    @Override
    public void setContentView() {
        // Registers the @NotificationHandler methods here before the layout is set, so
        // session-created and invitation-config notifications reach this instance.
        NotificationCenter.scanHandlers(this);
        this.setContentView(R.layout.invitation_edit);
    }

    @Override
    public void setToolbar() {
        this.setToolbar("邀请好友", BaseActivity.NavigationIcon.BACK);
    }

    @Override
    public void findViewIds() {
        this.linkView = (TextView)this.findViewById(R.id.tvLink);
        this.linkView.setText(this.inviteUrl);
        this.sendMsgButton = (ImageButton)this.findViewById(R.id.cbSendMsg);
        this.messageInput = (EditText)this.findViewById(R.id.etInvitation);
        this.smsLayout = (RelativeLayout)this.findViewById(R.id.rlSendMsg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_confirm, menu);

        // The send button lives inside the menu item's action view, so its first enabled state can
        // only be set once the menu is inflated, reflecting any template already filled in.
        this.sendButton = (ColorGradButton) menu.findItem(R.id.actionSend).getActionView().findViewById(R.id.toolbar_text_button);
        this.sendButton.setOnClickListener(new SendInvitationClickListener(this));
        this.updateSendButton();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void bindDataAndSetListeners() {
        // Both bitmaps are kept so the SMS toggle can swap the checkbox image; the checked one is
        // shown first.
        this.checkedBitmap = ((BitmapDrawable)this.getResources().getDrawable(R.drawable.checkbox2)).getBitmap();
        this.uncheckedBitmap = ((BitmapDrawable)this.getResources().getDrawable(R.drawable.checkbox_click2)).getBitmap();
        // With no session id, the invitees arrive as a list of selected ids instead. With one,
        // they are the session's members.
        this.sessionId = this.getIntent().getExtras().getString("sessionId");
        if (StringUtils.isEmptyOrNull(this.sessionId)) {
            this.selectedIds = (ArrayList)this.getIntent().getSerializableExtra("SELECTED_IDS");
        }
        else {
            // The session's members are copied into a new list, so removing the current user below
            // changes only this copy.
            this.selectedIds = new ArrayList(ModelLocator.getModelMgr().getSessionModel().findSessionInfo(this.sessionId).getMember());
        }
        // the current user does not invite himself
        this.selectedIds.remove(Long.valueOf(ModelLocator.getModelMgr().getYdAccountInfo().getGid()));
        this.sendMsgButton.setImageBitmap(this.checkedBitmap);
        this.smsLayout.setOnClickListener(new SendSmsToggleListener(this));
        // Applies the config cached in the model at once; the same method runs again whenever
        // kNotificationInvitationGet is posted.
        this.didFetchInvitationGet(ModelLocator.getModelMgr().getOtherModel().getInvitationConfig());
        // Attached after the first prefill and whatever the config holds, so typing keeps the
        // send button in step.
        this.messageInput.addTextChangedListener(new InvitationTextWatcher(this));
    }

    /**
     * A null or empty message disables the button and drops its focus look; any other text turns
     * both on.
     */
    final void updateSendButton() {
        if (StringUtils.isEmptyOrNull(this.messageInput.getText().toString())) {
            this.sendButton.setEnabled(false);
            this.sendButton.setFocus(false);
        }
        else {
            this.sendButton.setFocus(true);
            this.sendButton.setEnabled(true);
        }
    }

    @NotificationHandler(name = "CREATE_MULTIPLE_SESSION_SUCCESS")
    public void onCreateMultipleSessionSuccess(boolean succ, SessionInfo session) {
        this.sending = false;
        this.progressDialog.dismiss();
        if (succ && session != null) {
            this.sendInvitation(session.getSessionId());
            this.finish();
        }
        else {
            this.showHint("创建失败," + this.getResources().getString(R.string.server_conect_error), false);
        }
    }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    public void onCreateSingleSessionSuccess(boolean succ, SessionInfo session) {
        this.sending = false;
        this.progressDialog.dismiss();
        if (succ && session != null) {
            this.sendInvitation(session.getSessionId());
            this.finish();
        }
        else {
            this.showHint("创建失败," + this.getResources().getString(R.string.server_conect_error), false);
        }
    }

    /**
     * The SMS carries only the typed text, while the chat message gets a newline and the link
     * appended. For example, "Join us" with link U is sent to the session as "Join us\nU", and
     * then the chat is opened.
     */
    private void sendInvitation(String sessionId) {
        String smsString = this.messageInput.getText().toString();
        if (this.sendSms) {
            ModelLocator.getModelMgr().getOtherModel().sendInviteMsg(this.selectedIds, smsString);
        }
        smsString += "\n" + this.inviteUrl;
        ModelLocator.getModelMgr().getMsgModel().sendText(sessionId, smsString);
        Navigator.gotoChat(this, sessionId);
    }

    @Override
    public void setPart() {
    }

    @NotificationHandler(name = "kNotificationInvitationGet")
    private void didFetchInvitationGet(JSONObject info) {
        if (info != null && info.getBooleanValue("enable")) {
            if (!StringUtils.isEmptyOrNull(info.getString("template"))) {
                this.messageInput.setText(info.getString("template"));
            }
            String url = info.getString("url");
            if (!StringUtils.isEmptyOrNull(url)) {
                this.inviteUrl = url;
            }
            this.linkView.setText(this.inviteUrl);
            if (info.getBooleanValue("enableSms")) {
                this.smsLayout.setVisibility(View.VISIBLE);
            }
            else {
                this.smsLayout.setVisibility(View.GONE);
            }
        }
    }

}
