/*
 * Shows one broadcast (type 0, fields taken from intent extras) or one session announcement (type
 * 1, taken from the stored announcement) in a header view above an otherwise empty list.
 * handleIntent fills the shared fields type, gid, title, content and time, and
 * loadDataAndBindListeners later renders them, so it relies on those fields already being set. For
 * type 0 the receiver line sits in a panel that slides between a collapsed offset and full view,
 * and a touch anywhere else collapses it. A long press offers copying, and the options menu leads
 * either to editing the announcement or to creating a chat with the sender, whose outcome arrives
 * through a notification.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import app.dialog.ListDialog;

import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.AnnouncementInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.SimpleUser;
import im.xinda.youdu.sdk.utils.SpannableStringParser;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.TimeUtils;
import im.xinda.youdu.sdk.utils.Utils;
import im.xinda.youdu.ui.widget.ColorGradButton;

import java.util.ArrayList;
import java.util.List;

import app.chat.IntentNavigator;

import im.xinda.youdu.R;

public class BroadcastMsgActivity extends BaseActivity implements View.OnLongClickListener,View.OnTouchListener{
    /**
     * Values of the "type" extra: 0 means every field comes from the intent, 1 means the
     * announcement is looked up by sessionId; any other value leaves the fields unset.
     */
    private final int ACTION_TYPE_ANNOUNCEMENT = 0;
    private final int ACTION_TYPE_SESSION = 1;

    private int type;
    private String title;

    private String content;
    private String time;
    /**
     * True when the stored announcement had no title, so title holds a placeholder; sharing then
     * passes an empty title instead of that placeholder.
     */
    private boolean titleEmpty;
    private String receiverText;
    private boolean editable;
    private String sessionId;
    private long gid;

    private ListView listView;
    private TextView userNameView;
    private TextView timeView;
    private TextView contentView;
    private TextView titleView;
    private TextView receiverView;
    private LinearLayout receiverContainer;
    private ImageView expandArrowView;

    //向上折叠动画
    private int collapsedHeight;
    /**
     * Milliseconds for each slide of the receiver panel in setReceiverHeight; the first placement
     * of the panel uses 0 instead.
     */
    private int animationDuration = 250;

    private Context context = this;

    /**
     * Whether the receiver panel is slid fully into view; it starts false to match the collapsed
     * placement made in loadDataAndBindListeners.
     */
    private boolean receiverExpanded;

    @NotificationHandler(name = "ANNOUNCEMENT_UPDATE_NOTIFICATION")
    private void onAnnouncementUpdated(String sessionId, String oldTitle, String newTitle) {
        // Only the screen showing the updated session's announcement closes; type 0 screens never
        // set sessionId and so ignore the notification.
        if (this.sessionId == null || !this.sessionId.equals(sessionId))
            return;
        finish();
    }

    private void onExpandClicked(View view) {
        expandReceiver();
    }

    private void onShareClicked(View view) {
        // Passes an empty title when the real one was empty, so the placeholder text is not sent
        // on as a title.
        IntentNavigator.openAnnouncementModify(context, sessionId, (titleEmpty ? "" : title), content);
    }

    private void onCopyMenuChosen(ListDialog dialog, String value) {
        // The "/out_side" value returns without dismissing the dialog or copying anything.
        if (value.equals("/out_side"))
            return;
        dialog.dismiss();
        if (value.equals(getString(R.string.popup_menu_copy))) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // toString drops the spans, so only the plain text of the content reaches the
            // clipboard.
            cmb.setText(contentView.getText().toString());
            showHint(getString(R.string.copy_to_clipboard),true);
        }
    }

    private void onCreateSessionMenuChosen(ListDialog dialog, String value) {
        if (value.equals("/out_side"))
            return;
        dialog.dismiss();
        // The request is asynchronous: the loading dialog stays up until
        // onCreateSingleSessionSuccess dismisses it.
        if (getString(R.string.broadcast_create_session).equals(value)) {
            showLoadingDialog("");
            YDApiClient.INSTANCE.getModelManager().getSessionModel().createSingleSession(gid);
        }
    }

    private void computeCollapsedHeight(){

        // The collapsed offset is 192 dp minus 52 dp, less one pixel; if dpToPx returns 384 and
        // 104 on a device, the panel is pushed down 279 px.
        collapsedHeight = DisplayUtils.dpToPx(context,192.0F) - DisplayUtils.dpToPx(context,52.0F) - 1;

    }
    public void expandReceiver() {



        // Toggles the panel: expanding swaps the arrow icon and slides the panel to offset 0 with
        // scrolling text, while collapsing slides it back to collapsedHeight on one line.
        // setReceiverHeight treats any value other than 1 as expand.
        if (!receiverExpanded) {

            receiverExpanded = true;
            expandArrowView.setImageDrawable(drawableOf(R.drawable.ic_expand_more_gray));
            setReceiverHeight(12);


        } else {
            receiverExpanded = false;
            expandArrowView.setImageDrawable(drawableOf(R.drawable.ic_expand_less_gray));
            setReceiverHeight(1);

        }



    }

    @Override
    public void findViewsId() {
        listView = (ListView) findViewById(R.id.listView);
        View header = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_broadcast_header, null);
        userNameView = (TextView) header.findViewById(R.id.userNameOrTitle);
        timeView = (TextView) header.findViewById(R.id.broadcastTime);
        contentView = (TextView) header.findViewById(R.id.broadcastContent);
        titleView = (TextView) header.findViewById(R.id.broadcastTitle);
        receiverView = (TextView) findViewById(R.id.receiver);
        expandArrowView = (ImageView) findViewById(R.id.arrow);
        receiverContainer = (LinearLayout) findViewById(R.id.receiver_container);


        // ListView needs headers added before setAdapter on older platform levels; with a header
        // present even a null adapter gets wrapped, so the list shows only this header.
        listView.addHeaderView(header);
        listView.setAdapter(null);

        // The header and the content text both open the same copy menu through onLongClick.
        header.setOnLongClickListener(this);
        contentView.setOnLongClickListener(this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_broadcast_msg;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // -1 marks a missing type; the method returns true for it and for a session with no stored
        // announcement, and false otherwise.
        type = intent.getIntExtra("type", -1);
        if (type == ACTION_TYPE_ANNOUNCEMENT) {
            gid = intent.getLongExtra("gid", 0);
            title = intent.getStringExtra("title");
            content = intent.getStringExtra("content");
            time = intent.getStringExtra("time");
            // The receiver extra is formatted into a resource string before it is shown in the
            // receiver panel.
            receiverText = getString(R.string.group_announcement_receiver, intent.getStringExtra("receiver"));
        } else if (type == ACTION_TYPE_SESSION) {
            sessionId = intent.getStringExtra("sessionId");
            editable = intent.getBooleanExtra("edit", false);
            // For type 1 every displayed field comes from the stored announcement for sessionId,
            // not from the intent.
            AnnouncementInfo announcementInfo = YDApiClient.INSTANCE.getModelManager().getCollectionModel().getAnnouncement(sessionId);
            if (announcementInfo == null)
                return true;
            gid = announcementInfo.getGid();
            // An empty or null title shows a fixed placeholder, while titleEmpty keeps the real
            // state for onShareClicked.
            title = StringUtils.isEmptyOrNull(announcementInfo.getTitle()) ? "无标题" : announcementInfo.getTitle();
            titleEmpty = StringUtils.isEmptyOrNull(announcementInfo.getTitle());
            content = announcementInfo.getContent();
            time = TimeUtils.getTimeStringForSystem(announcementInfo.getTime(), true);
        }
        return type == -1;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        // Any type other than 0 gets the system broadcast title.
        config.title = getString(type == ACTION_TYPE_ANNOUNCEMENT ? R.string.broadcast_title : R.string.system_broadcast);
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void initSecondaryIfOvermuch() {

    }

    @Override
    public void loadDataAndBindListeners() {
        // The sender is looked up by gid, which defaults to 0 when a type 0 intent lacks the
        // extra.
        SimpleUser sendUser = UIModel.toSimpleUser(YDApiClient.INSTANCE.getModelManager().getOrgModel().findUserInfo(gid));
        userNameView.setText(getString(R.string.owner_is, sendUser.name));

        timeView.setText(time);
        // The parser writes its spans for the title into ssb, which is what the title view then
        // shows.
        SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        new SpannableStringParser().changeExpressionSmall(context, title, ssb);
        titleView.setText(ssb);

        // Only type 0 has a receiver panel; for other types it is removed from the layout.
        receiverContainer.setVisibility(type == ACTION_TYPE_ANNOUNCEMENT ? View.VISIBLE : View.GONE);

        // LinkMovementMethod makes clickable spans in the content respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        switch (type) {
            case ACTION_TYPE_ANNOUNCEMENT:
                JSONArray jsonArray = null;
                try {
                    // Type 0 content is a JSON array; a null or unparsable value leaves jsonArray
                    // null and it is passed on as null.
                    if (content != null) {
                        jsonArray = JSON.parseArray(content);
                    }
                } catch (Exception e) {
                    Logger.error(e.toString());
                }
                SpannableStringBuilder builder = UIModel.getSystemText(this, jsonArray);
                contentView.setText(builder);

                float allReceiverHeight = Utils.getTextLength(receiverView,receiverText);
                // The arrow appears only when the receiver text will not fit on one line: its
                // measured length in dp is compared with the screen width in dp minus 30, or it
                // contains a line break. On a 360 dp wide screen, text measuring over 330 dp shows
                // the arrow.
                if(Utils.px2dip(context,allReceiverHeight)>(Utils.px2dip(context,Utils.getDeviceWidth(context)) - 30) || receiverText.contains("\n")){
                    expandArrowView.setVisibility(View.VISIBLE);

                }else{
                    expandArrowView.setVisibility(View.GONE);
                }

                receiverView.setText(receiverText);
                expandArrowView.setOnClickListener(v -> onExpandClicked(v));
                // The list and every header view report touches to onTouch, so any tap outside the
                // panel collapses it; the panel itself is registered so that its own touches are
                // consumed.
                receiverContainer.setOnTouchListener(this);

                listView.setOnTouchListener(this);
                contentView.setOnTouchListener(this);
                titleView.setOnTouchListener(this);
                timeView.setOnTouchListener(this);
                userNameView.setOnTouchListener(this);

                computeCollapsedHeight();
                // Duration 0 places the panel at the collapsed offset at once;
                // computeCollapsedHeight must run first, or the offset would be 0 and the panel
                // would start fully shown.
                receiverContainer.animate().translationY(collapsedHeight).setDuration(0).start();
                break;
            case ACTION_TYPE_SESSION:
                // builder was declared under case 0 and the switch shares one scope, so here it is
                // only assigned. Type 1 content is parsed from text into spans rather than read as
                // JSON.
                builder = new SpannableStringParser().match(context, content, false);
                contentView.setText(builder);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Session screens show a share button only when the edit extra was true; broadcast screens
        // inflate their menu only when the sender is not the current account.
        if (type == ACTION_TYPE_SESSION) {
            if (editable) {
                getMenuInflater().inflate(R.menu.menu_broadcast, menu);
                MenuItem item = menu.findItem(R.id.share);
                // The share item uses an action view, so its click is wired on the inner button
                // rather than going through onOptionsItemSelected.
                ColorGradButton btn = (ColorGradButton) item.getActionView().findViewById(R.id.share_btn);
                btn.setEnabled(true);
                btn.setText(getString(R.string.share));
                btn.setOnClickListener(v -> onShareClicked(v));
            }
        } else {
            boolean isSelf = YDApiClient.INSTANCE.getModelManager().getYdAccountInfo().getGid() == gid;
            if (!isSelf) {
                getMenuInflater().inflate(R.menu.menu_broadcast_self,menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    public void onCreateSingleSessionSuccess(boolean success, SessionInfo sessionInfo, int state) {
        if (type == ACTION_TYPE_SESSION) {
            // Creating a chat is only offered on broadcast screens, so session screens skip this
            // reply.
            return; //公告界面不接收此通知
        }
        dismissLoadingDialog();
        if (success && sessionInfo != null) {
            // Closes the broadcast list screen by its tag before opening the new chat, then closes
            // this screen with RESULT_OK.
            NotificationCenter.post("BaseActivity.CLOSE_ACTIVITY", new Object[] { UIModel.getTagByActivityClass(SystemAndBroadcastActivity.class) });
            IntentNavigator.openSessionChat(this, sessionInfo.getSessionId());
            this.getWindow().setWindowAnimations(R.anim.fade_slide_enter);
            setResult(RESULT_OK);
            finish();
        } else {
            String text = getString(R.string.broadcast_create_session_failed);
            showHint(text,false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View v) {
        // The copy dialog has a single entry; the choice is handled in onCopyMenuChosen.
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.popup_menu_copy));
        ListDialog dialog = new ListDialog(context, list);
        dialog.setListener(value -> onCopyMenuChosen(dialog, value));
        dialog.show();
        // Returning true consumes the long press.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The create_group item only opens a one-entry list; the chat itself is requested in
        // onCreateSessionMenuChosen.
        if(item.getItemId()==R.id.create_group){
            List<String> datas = new ArrayList<>();
            datas.add(getString(R.string.broadcast_create_session));
            ListDialog dialog = new ListDialog(context, datas);
            dialog.setListener(value -> onCreateSessionMenuChosen(dialog, value));
            dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Touches on the panel are consumed so they never collapse it.
        if(view.getId()==R.id.receiver_container){
            return true;
        }
        // Any touch elsewhere first collapses an expanded panel, then the event goes on to the
        // activity's own touch handling.
        if (receiverExpanded){
            expandReceiver();
        }
        return super.onTouchEvent(event);
    }

    public void setReceiverHeight(int line){

        // 1 collapses: scrolling is removed and the text is kept to one line before the panel
        // slides down. Other values allow multi-line scrolling text and slide the panel to offset
        // 0.
        if (line==1) {
            receiverView.setMovementMethod(null);
            receiverView.setSingleLine(true);
            receiverContainer.animate().translationY(collapsedHeight).setDuration(animationDuration).start();
        }else{
            receiverView.setMovementMethod(ScrollingMovementMethod.getInstance());
            receiverView.setSingleLine(false);
            receiverContainer.animate().translationY(0).setDuration(animationDuration).start();
        }

    }
}
