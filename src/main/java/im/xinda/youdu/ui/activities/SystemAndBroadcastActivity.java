package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.UISystemMsgInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.ui.adapter.SystemBroadcastAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import im.xinda.youdu.R;

/**
 * The list screen of a system, broadcast or SMS session's messages, newest first. A tap opens a
 * message's detail and marks it read; a long press offers copy, delete and a multi-selection that
 * deletes the chosen messages. BroadcastMsgActivity closes it by its tag (the simple class name)
 * before it opens a chat.
 */
public class SystemAndBroadcastActivity extends BaseActivity {
    public enum Type { System, Broadcast, Sms }

    private String sessionId;
    private Type type;
    private RecyclerView listView;
    private View deleteButton;
    private SystemBroadcastAdapter adapter;

    @Override
    public boolean handleIntent(Intent intent) {
        sessionId = intent.getStringExtra("sessionId");
        type = SessionInfo.isBroadcast(sessionId) ? Type.Broadcast : SessionInfo.isSms(sessionId) ? Type.Sms : Type.System;
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_system_and_broadcast;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(type == Type.Broadcast ? R.string.broadcast_title : type == Type.Sms ? R.string.sms_messages : R.string.system_broadcast);
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void findViewsId() {
        listView = findViewById(R.id.system_msg_list);
        deleteButton = findViewById(R.id.system_msg_delete);
    }

    @Override
    public void initSecondaryIfOvermuch() {
    }

    @Override
    public void loadDataAndBindListeners() {
        adapter = new SystemBroadcastAdapter(this, type, new ArrayList());
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        deleteButton.setOnClickListener(v -> deleteSelected());
        YDApiClient.INSTANCE.getModelManager().getSessionModel().pushHasRead(sessionId);
        SessionInfo session = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(sessionId);
        long maxMsgId = session == null ? 0 : session.getMaxMsgId();
        YDApiClient.INSTANCE.getModelManager().getMsgModel().findMessageInfos(sessionId, 0, maxMsgId, result -> {
            List<UISystemMsgInfo> items = new ArrayList<>();
            if (result != null && result.second != null) {
                for (MessageInfo info : result.second) if (info != null) items.add(UIModel.toUISystemMsgInfo(info));
            }
            Collections.sort(items, (a, b) -> Long.compare(b.getMsgId(), a.getMsgId()));
            TaskManager.getMainExecutor().post(new Task() {
                @Override
                protected void run() {
                    adapter.addMessages(items);
                }
            });
        });
    }

    @NotificationHandler(name = "RECEIVE_NEW_MSG")
    private void onNewMessage(MessageInfo info, boolean isNew) {
        if (adapter != null && sessionId.equals(info.getSessionId())) adapter.addMessage(UIModel.toUISystemMsgInfo(info));
    }

    /** The adapter reached the last row: every message of the session is already listed. */
    public void onScolledEnd() {
    }

    /** A message opened from the list is read, here and on the server. */
    public void addReadMsg(long msgId) {
        YDApiClient.INSTANCE.getModelManager().getMsgModel().setIsReadAndPushToServer(sessionId, Collections.singletonList(msgId));
    }

    /** The bar that deletes the chosen messages shows while any is chosen. */
    public void setShowMoreBar(boolean show) {
        deleteButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Starts choosing messages with the one long-pressed, or ends it. */
    public void setMultiMode(boolean multiMode, UISystemMsgInfo first) {
        adapter.setMultiMode(multiMode);
        adapter.notifyDataSetChanged();
        if (multiMode && first != null) adapter.select(first.getMsgId());
        if (!multiMode) setShowMoreBar(false);
    }

    private void deleteSelected() {
        for (Object msgId : adapter.getSelectedIdList()) {
            YDApiClient.INSTANCE.getModelManager().getMsgModel().deleteMessageInfo(sessionId, (Long) msgId);
            adapter.removeItem((Long) msgId);
        }
        setMultiMode(false, null);
    }

    @Override
    public void onBackPressed() {
        if (adapter != null && adapter.isMultiMode()) setMultiMode(false, null);
        else super.onBackPressed();
    }
}
