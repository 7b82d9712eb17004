/*
 * Shows the sessions a message can be forwarded to and handles the user's choice. onCreateView
 * builds a grouped RecyclerView around a ShareAdapter and asks the session model for the newest
 * sessions. That reply is filtered, given titles, and posted to the main executor as a
 * ShareMergeTask, which shows it and asks for a merge. The merged reply comes back through
 * handleMergedSessions and a ShareUpdateTask. Picking a session moves it to the top and checks
 * whether it is muted, then either shows a warning or asks for confirmation before calling the
 * OnShare listener.
 */
package im.xinda.youdu.ui.fragment;

import im.xinda.youdu.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.ui.adapter.ListGroupAdapter;
import im.xinda.youdu.ui.adapter.ShareAdapter;
import im.xinda.youdu.ui.decorations.ListGroupDecoration;

import java.util.ArrayList;
import java.util.List;


import app.ui.list.ListBuilder;
import app.ui.list.ChildAdapterHolder;

import app.dialog.AlertDialogBuilder;

import app.chat.view.AppNavigator;

/**
 * 转发消息列表
 */
public class ShareFragment extends Fragment {
    /**
     * Both adapters are created in onCreateView, so selectSession and updateShareList must not run
     * before it.
     */
    private ShareAdapter shareAdapter;

    private ListGroupAdapter listGroupAdapter;

    private TextView headerText;

    private LinearLayout footerLayout;

    private OnSearchShare onSearchShareListener;

    /**
     * Defaults to false, so file-app sessions are dropped from both loads unless this is set
     * before the replies arrive.
     */
    private boolean includeFileApps;

    private OnShare onShareListener;

    public void setOnSearchShareListener(OnSearchShare onSearchShareListener) {
        this.onSearchShareListener = onSearchShareListener;
    }

    public void setOnShareListener(OnShare onShareListener) {
        this.onShareListener = onShareListener;
    }

    public void setIncludeFileApps(boolean includeFileApps) {
        this.includeFileApps = includeFileApps;
    }

    public interface OnSearchShare {
        void onSearchToggled(boolean result);
    }

    public interface OnShare {
        void onShare(String cid);
    }

    /**
     * Only the positive button's caption leads to a share; onDialogConfirmed checks the caption of
     * the pressed button.
     */
    private void showConfirmDialog(final String sessionId, String titleName) {
        new AlertDialogBuilder(getActivity()).setMessage(getString(R.string.share_confirm_format, titleName))
                .setPositiveText(getString(R.string.share_confirm_button)).setNegativeText(getString(R.string.cancel))
                .setOnButtonClickListener(caption -> onDialogConfirmed(sessionId, caption)).show();
    }

    private void showSessionMutedDialog() {
        new AlertDialogBuilder(getActivity()).setMessage(getString(R.string.session_muted_message))
                .setPositiveText(getString(R.string.ok)).show();
    }

    /**
     * Filters the list in place and builds a title list that stays index-for-index with it.
     * Removing at i and stepping i back keeps the next item from being skipped. For example, with
     * [fileApp A, B] and includeFileApps false, A is removed, i goes to -1 and then 0, and B is
     * read at index 0. The result is posted so that the adapter update runs on the main executor.
     */
    private void handleNewestSessions(List sessions) {

        List titles = new ArrayList();
        for (int i = 0; i < sessions.size(); i++) {
            if (!includeFileApps && ((SessionInfo) sessions.get(i)).isFileApp()) {
                sessions.remove(i);
                i--;
                continue;
            }

            titles.add(UIModel.getTitleName((SessionInfo) sessions.get(i)));
        }

        TaskManager.getMainExecutor().post(new ShareMergeTask(this, sessions, titles));
    }

    /**
     * Filters the same way as handleNewestSessions, but posts a ShareUpdateTask, which only
     * refreshes the list and so ends the load chain.
     */
    private void handleMergedSessions(List sessions) {

        List titles = new ArrayList();

        for (int i = 0; i < sessions.size(); i++) {
            if (!includeFileApps && ((SessionInfo) sessions.get(i)).isFileApp()) {
                sessions.remove(i);
                i--;
                continue;
            }

            titles.add(UIModel.getTitleName((SessionInfo) sessions.get(i)));
        }

        TaskManager.getMainExecutor().post(new ShareUpdateTask(this, sessions, titles));
    }

    /**
     * The dialog reports the caption of the pressed button. Because only the confirm text matches,
     * cancel does nothing, and nothing is shared when no OnShare listener is set.
     */
    private void onDialogConfirmed(final String sessionId, String caption) {
        if (caption.equals(getString(R.string.share_confirm_button))) {
            if (onShareListener != null)
                onShareListener.onShare(sessionId);
        }
    }

    /**
     * The mute check is asynchronous and keyed by the session and the current account's gid. A
     * muted session gets only a notice and never the confirm dialog.
     */
    public void checkSessionMute(final String sessionId, final String titleName) {
        YDApiClient client = YDApiClient.INSTANCE;
        client.getModelManager().getSettingModel()
                .isSessionMute(sessionId, client.getModelManager().getYdAccountInfo().getGid(), new TaskCallback() {
                    @Override
                    public void onFinished(Object result) {
                        handleMuteResult((Boolean) result);
                    }

                    private void handleMuteResult(Boolean mute) {
                        if (mute)
                            showSessionMutedDialog();
                        else
                            showConfirmDialog(sessionId, titleName);
                    }
                });
    }

    /**
     * An unknown id is ignored. Otherwise the session is put first in the list before the mute
     * check runs. The group adapter is the one notified because it is built around shareAdapter
     * and is the adapter set on the RecyclerView.
     */
    public void selectSession(String sessionId) {

        SessionInfo session = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(sessionId);
        if (session == null)
            return;

        String titleName = UIModel.getTitleName(session);

        shareAdapter.addSessionToTop(session, titleName);
        listGroupAdapter.notifyDataSetChanged();

        checkSessionMute(sessionId, titleName);
    }

    public void updateShareList(ArrayList sessions, ArrayList titles) {
        shareAdapter.setData(sessions, titles);
        listGroupAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root.
        View root = inflater.inflate(R.layout.fragment_share, null);

        RecyclerView listView = (RecyclerView) root.findViewById(R.id.share_recycler_view);

        shareAdapter = new ShareAdapter(getActivity(), this);

        List adapters = new ArrayList();
        adapters.add(new ListBuilder().setGroupHelper(new ChildAdapterHolder() {
            @Override
            public RecyclerView.Adapter getAdapter() {
                return shareAdapter;
            }

            @Override
            public View createHeaderView() {
                // headerText and footerLayout are set only here, when the group's header view is
                // created; both come from the same share_header layout.
                View v = View.inflate(getActivity(), R.layout.share_header, null);
                headerText = (TextView) v
                        .findViewById(R.id.create_session_text);

                headerText
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                onCreateSessionClick(v);
                            }
                        });

                footerLayout = (LinearLayout) v
                        .findViewById(R.id.search_layout);
                footerLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onSearchClick(v);
                    }
                });

                return v;
            }

            private void onCreateSessionClick(View v) {

                AppNavigator.openSessionCreatorType3(getActivity(), 1);

            }

            // Does nothing when no OnSearchShare listener is set; otherwise it always reports
            // true.
            private void onSearchClick(View v) {
                if (onSearchShareListener != null)
                    onSearchShareListener.onSearchToggled(true);
            }

        }).setTipsPosition(0));


        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setHasFixedSize(true);
        listView.addItemDecoration(new ListGroupDecoration());

        listGroupAdapter = new ListGroupAdapter(
                getActivity(), adapters);
        listView.setAdapter(listGroupAdapter);

        // Starts the two-stage load, whose first reply arrives in handleNewestSessions.
        YDApiClient.INSTANCE.getModelManager().getSessionModel()
                .findNewestSessionsForShare(sessions -> handleNewestSessions(sessions));

        return root;
    }

    /**
     * Called by ShareMergeTask with the first-stage list; the merged reply goes to
     * handleMergedSessions.
     */
    public void mergeNewestSessions(ArrayList sessionIds) {

        YDApiClient.INSTANCE.getModelManager().getSessionModel()
                .mergeNewestSessionsForShare(sessionIds, sessions -> handleMergedSessions(sessions));
    }

}
