/*
 * Backs the collection model with ModelManager's data manager: favourite messages, frequent users,
 * departments and sessions, custom stickers, workbench apps and shortcuts, app notices, group
 * announcements, sticky sessions and a set of per-account flags. Most public methods post work to
 * the global executor. Many of them read a value from AppStateCache first and report it, then ask
 * the remote data API and report again, so a callback or NotificationCenter event can arrive twice
 * for one request. Results reach callers through a TaskCallback, often posted to the main
 * executor, or through named NotificationCenter events. The frequent-id vectors, the app notice
 * list and the lazily read phone-identify values are in-memory mirrors. fetchFreqUsersAndSessions
 * refills the vectors, and the add and remove methods patch them next to each remote call.
 */
package im.xinda.youdu.sdk.model;

import android.util.LongSparseArray;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;

import app.data.AppStateCache;
import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.impl.NotificationImpl;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.AnnouncementInfo;
import im.xinda.youdu.sdk.item.AppInfo;
import im.xinda.youdu.sdk.item.AppNotice;
import im.xinda.youdu.sdk.item.Banner;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.item.StickerInfo;
import im.xinda.youdu.sdk.item.UIDepartmentInfo;
import im.xinda.youdu.sdk.item.UIDepartmentNode;
import im.xinda.youdu.sdk.item.UISessionInfo;
import im.xinda.youdu.sdk.item.UISimpleSessionInfo;
import im.xinda.youdu.sdk.item.UISimpleUserInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.utils.CommonConfigResult;
import im.xinda.youdu.sdk.utils.OperationManager.OperationDispatcher;
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask;
import im.xinda.youdu.sdk.utils.OperationManager.YDCallable;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Final model class; every collaborator, from the data manager to the session and setting models,
 * is reached through the ModelManager stored at construction.
 */
public final class CollectionModelImpl extends YDCollectionModel {

    /**
     * Cached phone-identify switch; null means not read yet, and isOpenPhoneIdentify fills it from
     * AppStateCache on first use.
     */
    private Boolean phoneIdentifyOpen;
    /**
     * Cached vertical position of the phone-identify float; null until setPhoneIdentifyFloatY or
     * the first getPhoneIdentifyFloatY reads it.
     */
    private Integer phoneIdentifyFloatY;
    private ModelManager modelManager;
    /**
     * Notices of apps, null until reloadAppNotices or onAppNoticesChange loads them; while it is
     * null, getAppNoticeCopy returns null.
     */
    private List appNotices;
    /**
     * Once resetSysWorkbench sets it, getAppNoticeCopy stops filtering notices against the enabled
     * app list; nothing in this class sets it back to false.
     */
    private Boolean workbenchReset = false;
    /**
     * Keeps fetchFreqUsersAndSessions from starting a second refill while one is running;
     * onFreqDataReady clears it.
     */
    private boolean freqLoading = false;
    /**
     * The isFreqUser, isFreqDept and isFreqSession checks answer from these vectors. Each Vector
     * call is synchronized, since background tasks write them while other threads read them.
     */
    private Vector freqUserIds = new Vector();
    private Vector freqSessionIds = new Vector();
    private Vector freqItems = new Vector();
    private Vector freqDeptIds = new Vector();

    /**
     * Protected, so instances are created from this package or a subclass.
     */
    protected CollectionModelImpl(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    /**
     * Removes the favourite remotely. Only on success is the message's collect time in the search
     * index reset to 0, and REMOVE_FAV_MSG_RESULT carries the session id, message id and boolean
     * result either way.
     */
    @Override
    public void removeFavMsg(final String sessionId, final long msgId) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                JSONObject favMsg = new JSONObject();
                favMsg.put("sessionId", sessionId);
                favMsg.put("msgId", msgId);

                boolean result = modelManager.getDataManager().getRemoteDataApi().removeMessage(favMsg);
                if (result) {
                    modelManager.getDataManager().getMessageSearchDb().updateCollectTime(sessionId, msgId, 0);
                }
                postRemoveFavMsgResult(sessionId, msgId, result);
            }
        });
    }

    /**
     * Posts FETCH_FAV_MSGS twice: first from the cached favourite list, where messages not stored
     * locally are dropped, then from the remote list, where missing messages are fetched one by
     * one.
     */
    @Override
    public void fetchFavMsgs() {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                List msgs = modelManager.getDataManager().getAppStateCache().getFavMsgs();
                List<Pair<MessageInfo, Long>> favMsgs = loadFavMessages(msgs, false);
                postFavMsgs(favMsgs);

                msgs = modelManager.getDataManager().getRemoteDataApi().listMessages();
                favMsgs = loadFavMessages(msgs, true);

                postFavMsgs(favMsgs);
            }
        });
    }

    /**
     * Result 4 means the message was already a favourite in the cache, and 1 means the remote add
     * succeeded; other codes come straight from addMessage.
     */
    @Override
    public void addCollectForMsg(final String sessionId, final long msgId) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                String reqId = UUID.randomUUID().toString();
                int result = 0;
                // A favourite already in the cache short-circuits to result 4 with no remote call.
                if (modelManager.getDataManager().getAppStateCache().hasFavMsg(sessionId, msgId)) {
                    result = 4;
                } else {
                    // The same timestamp goes to the server and to the search index, so both
                    // record one collect time.
                    long now = System.currentTimeMillis();
                    result = modelManager.getDataManager().getRemoteDataApi().addMessage(sessionId, msgId, now, reqId);
                    if (result == 1) {
                        modelManager.getDataManager().getMessageSearchDb().updateCollectTime(sessionId, msgId, now);
                    }
                }
                // The error code is looked up by the request id generated above, which ties it to
                // this call's addMessage.
                postAddFavMsgResult(result, modelManager.getErrorCode(reqId));
            }
        });
    }

    @Override
    public void fetchLocalShortCuts(final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // A null callback ends the task before any shortcut is read.
                if (callback == null) {
                    return;
                }
                List shortCuts = getLocalShortCuts();
                // getLocalShortCuts runs on the background thread; only the callback moves to the
                // main thread.
                TaskManager.getMainExecutor().post(new Task() {
                    protected void run() {
                        callback.onFinished(shortCuts);
                    }
                });
            }
        });
    }

    @Override
    public void resetShortcuts(final List favApps) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // Listeners get the new list and true before the JSON is written under the
                // per-account shortcut key.
                NotificationCenter.post("SHORTCUT_CHANGED", new Object[]{favApps, Boolean.valueOf(true)});
                modelManager.getDataManager().getCommonConfigManager().setCommonConfig(shortcutGroupKey(), buildShortcutsJson(favApps));
            }
        });
    }

    /**
     * Turns off notice filtering in getAppNoticeCopy, then reloads notices and posts
     * APP_NOTICES_CHANGES.
     */
    @Override
    public void resetSysWorkbench() {
        workbenchReset = Boolean.TRUE;
        updateAppNotice();
    }

    @Override
    public void setOffLinePassword(final String psw) {
        modelManager.getDataManager().getAppStateCache().saveOfflinePassword(psw);
    }

    @Override
    public String getOfflinePassword() {
        return modelManager.getDataManager().getAppStateCache().getOfflinePassword();
    }

    /**
     * The comparison is delegated to AppStateCache; this class keeps no copy of the offline
     * password.
     */
    @Override
    public boolean iSamePsw(final String psw) {
        return modelManager.getDataManager().getAppStateCache().checkOfflinePassword(psw);
    }

    @Override
    public void clearOffLinePassword() {
        modelManager.getDataManager().getAppStateCache().clearOfflinePassword();
    }

    @Override
    public void addDepartment(final long deptId) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // The mirror gains the id only after the remote add succeeds, and
                // ADD_FREQ_DEPT_RESULT reports the id and outcome either way.
                boolean result = modelManager.getDataManager().getRemoteDataApi().addDepartments(deptId);
                if (result) {
                    freqDeptIds.add(deptId);
                }
                postAddFreqDeptResult(deptId, result);
            }
        });
    }

    @Override
    public void removeDepartments(final long deptId) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                boolean result = modelManager.getDataManager().getRemoteDataApi().removeDepartment(deptId);
                if (result) {
                    // deptId is a long, so it is boxed to Long and Vector.remove(Object) is chosen
                    // rather than remove(int index); removeUsers relies on the same rule for
                    // userId.
                    freqDeptIds.remove(deptId);
                }
                postRemoveFreqDeptsResult(deptId, result);
            }
        });
    }

    @Override
    public void addSession(final String sessionId) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // For sessions the remote API returns an int code where 0 means success, unlike
                // the boolean used for departments and contacts; the raw code is passed on in the
                // event.
                int result = modelManager.getDataManager().getRemoteDataApi().addSessions(sessionId);
                if (result == 0) {
                    freqSessionIds.add(sessionId);
                }
                postAddFreqSessionResult(sessionId, result);
            }
        });
    }

    @Override
    public void removeSession(final String sessionId) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // As in addSession, 0 is the success code, and only then is the id dropped from
                // the mirror.
                int result = modelManager.getDataManager().getRemoteDataApi().removeSession(sessionId);
                if (result == 0) {
                    freqSessionIds.remove(sessionId);
                }
                postRemoveFreqSessionResult(sessionId, result);
            }
        });
    }

    @Override
    public void removeUsers(final long userId) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // The mirror loses the id only after the remote removal succeeds.
                boolean result = modelManager.getDataManager().getRemoteDataApi().removeContact(userId);
                if (result) {
                    freqUserIds.remove(userId);
                }
                postRemoveFreqUsersResult(userId, result);
            }
        });
    }

    @Override
    public void fetchAllMultiSessions(final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                // Lists every session without filtering, keeps those whose isSession is true, and
                // hands them to callbackSimpleSessions for pinyin sorting and delivery on the main
                // thread.
                List allSessions = modelManager.getDataManager().getSessionDao().listSessionsNoFilter();
                List groups = new ArrayList();
                for (int i = 0; i < allSessions.size(); i++) {
                    SessionInfo info = (SessionInfo) allSessions.get(i);
                    if (info.isSession()) {
                        groups.add(info);
                    }
                }
                callbackSimpleSessions(groups, callback);
            }
        });
    }

    @Override
    public void addDepartments(final List freqDepts) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // The elements must be Long, because toArray into a Long[] throws
                // ArrayStoreException otherwise; addSessions needs String and addFreqUsers needs
                // Long for the same reason.
                Long[] ids = new Long[freqDepts.size()];
                freqDepts.toArray(ids);
                boolean result = modelManager.getDataManager().getRemoteDataApi().addDepartments(ids);
                if (result) {
                    // The mirror grows only when the whole batch succeeds.
                    freqDeptIds.addAll(freqDepts);
                }
                postAddFreqDeptsResult(result);
            }
        });
    }

    @Override
    public void addSessions(final List freqSessions) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                String[] sessionIds = new String[freqSessions.size()];
                freqSessions.toArray(sessionIds);
                int result = modelManager.getDataManager().getRemoteDataApi().addSessions(sessionIds);
                if (result == 0) {
                    freqSessionIds.addAll(freqSessions);
                }
                postAddFreqSessionCount(result);
            }
        });
    }

    @Override
    public void addFreqUser(final long userId) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // The id goes in before the remote call, so isFreqUser already answers true while
                // the request is running; a failed call removes it again.
                freqUserIds.add(userId);
                boolean result = modelManager.getDataManager().getRemoteDataApi().addContacts(userId);
                if (!result) {
                    freqUserIds.remove(userId);
                }
                postAddFreqUserResult(userId, result);
            }
        });
    }

    @Override
    public void addFreqUsers(final List freqUsers) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                Long[] userIds = new Long[freqUsers.size()];
                freqUsers.toArray(userIds);
                boolean result = modelManager.getDataManager().getRemoteDataApi().addContacts(userIds);
                if (result) {
                    freqUserIds.addAll(freqUsers);
                }
                postAddFreqUsersResult(result);
            }
        });
    }

    /**
     * Answers from the in-memory vector only, so it stays false until fetchFreqUsersAndSessions or
     * an add call has filled it.
     */
    @Override
    public boolean isFreqUser(final long userId) {
        return freqUserIds.contains(userId);
    }

    @Override
    public boolean isFreqDept(final long deptId) {
        return freqDeptIds.contains(deptId);
    }

    @Override
    public boolean isFreqSession(final String sessionId) {
        return freqSessionIds.contains(sessionId);
    }

    @Override
    public void fetchEntSession(final boolean groupOnly, final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // Calls back twice, first with the cached frequent sessions and then with the
                // remote list; a null remote list ends the task after the first callback. The
                // cached list is passed directly, so loadSessions removes the ids it finds from
                // it.
                List<String> sessionIds = modelManager.getDataManager().getAppStateCache().getFrequentSessions();
                List sessions = filterSessions(sessionIds, groupOnly);
                callbackSimpleSessions(sessions, callback);
                sessionIds = modelManager.getDataManager().getRemoteDataApi().getSessions();
                if (sessionIds == null) {
                    return;
                }
                sessions = filterSessions(sessionIds, groupOnly);
                callbackSimpleSessions(sessions, callback);
            }
        });
    }

    @Override
    public void fetchFrequentSessions(final boolean groupOnly, final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                List<String> sessionIds = modelManager.getDataManager().getAppStateCache().getFrequentSessions();
                // A copy is passed because loadSessions removes found ids from its argument, and
                // the untouched sessionIds is compared with the remote list below.
                List sessions = filterSessions(new ArrayList(sessionIds), groupOnly);
                callbackFrequentSessions(sessions, callback);
                List<String> freqSessionIdList = modelManager.getDataManager().getRemoteDataApi().getSessions();
                if (freqSessionIdList != null) {
                    // The second callback is skipped when the remote list has the same size and
                    // every remote id is in the cached list. Example: cached [a, b] and remote [b,
                    // a] give isSame true and no second callback; remote [a, c] gives false and a
                    // refreshed callback.
                    boolean isSame = freqSessionIdList.size() == sessionIds.size();
                    if (isSame) {
                        for (String sessionId : freqSessionIdList) {
                            if (!sessionIds.contains(sessionId)) {
                                isSame = false;
                                break;
                            }
                        }
                    }
                    if (isSame) {
                        return;
                    }
                    sessions = filterSessions(freqSessionIdList, groupOnly);
                    callbackFrequentSessions(sessions, callback);
                }
            }
        });
    }

    @Override
    public boolean saveStickerLastPositions(final List stickerIds) {
        return modelManager.getDataManager().getAppStateCache().saveStickerPositions(stickerIds);
    }

    @Override
    public List getStickerLastPositions() {
        return modelManager.getDataManager().getAppStateCache().getStickerPositions();
    }

    @Override
    public void fetchApps(final boolean isRefresh, final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // The cached enterprise apps are filtered in place and handed to the callback at
                // once, on this background thread. The fetched list is loaded only when isRefresh
                // is true or the cache was null or empty, and it is reported only when it is
                // non-null.
                List cache = modelManager.getDataManager().getAppStateCache().getEntApps(false);
                hideInvalidApps(cache);
                if (callback != null) {
                    callback.onFinished(cache);
                }
                if (!isRefresh && cache != null && !cache.isEmpty()) {
                    return;
                }
                List secondCache = modelManager.getDataManager().getAppStateCache().fetchEntApps();
                if (secondCache != null) {
                    secondCache.size();
                }
                hideInvalidApps(secondCache);
                if (secondCache != null && callback != null) {
                    callback.onFinished(secondCache);
                }
            }
        });
    }

    @Override
    public void fetchFavoriteUsers(final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // Reports cached frequent contacts and then the remote list, with no check for
                // whether the two differ.
                List<Long> frequentContacts = modelManager.getDataManager().getAppStateCache().getFrequentContacts();
                callbackUsers(frequentContacts, callback);
                List<Long> freqUsers = modelManager.getDataManager().getRemoteDataApi().getContacts();
                callbackUsers(freqUsers, callback);
            }
        });
    }

    @Override
    public void fetchFavoriteDepartments(final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                List<Long> freqDepts = modelManager.getDataManager().getAppStateCache().getFrequentDepts();
                callbackDepartments(freqDepts, callback);
                List<Long> freqDepts2 = modelManager.getDataManager().getRemoteDataApi().getDepartments();
                // The remote departments are reported only when they differ from the cached ones.
                // Example: cached [3, 5] and remote [5, 3] give isSame true and one callback;
                // remote [3, 6] gives a second callback.
                boolean isSame = freqDepts2.size() == freqDepts.size();
                if (isSame) {
                    Iterator it = freqDepts2.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Long deptId = (Long) it.next();
                        if (!freqDepts.contains(deptId)) {
                            isSame = false;
                            break;
                        }
                    }
                }
                if (isSame) {
                    return;
                }
                callbackDepartments(freqDepts2, callback);
            }
        });
    }

    @Override
    public void addStickerWithAlbum(final List paths) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // Works on a copy of the custom stickers, appends each new sticker to it, and
                // writes the whole list back once after the loop.
                List stickers = getStickerInfos();
                int failed = 0;
                int total = 0;
                int size = 0;
                int tooLargeCount = 0;
                // Each path is counted by the code addStickerFromFile returns: 0 added, 1 failed,
                // 2 duplicate (counted in size), 3 too large; any other code is not counted.
                for (String path : (List<String>) paths) {
                    int code = addStickerFromFile(stickers, path, false);
                    switch (code) {
                        case 0:
                            total++;
                            break;
                        case 1:
                            failed++;
                            break;
                        case 2:
                            size++;
                            break;
                        case 3:
                            tooLargeCount++;
                            break;
                        default:
                            break;
                    }
                }
                modelManager.getDataManager().getAppStateCache().setCustomStickers(stickers);
                // Builds one line for each nonzero counter in the order added, failed, duplicate,
                // too large, with newlines between them. Example: 3 added and 1 duplicate give two
                // lines and STICKER_UPDATED carries true; a batch with only failures carries
                // false.
                int lineCount = 0;
                StringBuilder sb = new StringBuilder();
                if (total > 0) {
                    lineCount = lineCount + 1;
                    sb.append(ResourceUtils.getFormattedString(R.string.stickerAddedFormat, new Object[]{Integer.valueOf(total)}));
                }
                if (failed > 0) {
                    if (lineCount > 0) {
                        sb.append("\n");
                    }
                    lineCount++;
                    sb.append(ResourceUtils.getFormattedString(R.string.stickerFailedFormat, new Object[]{Integer.valueOf(failed)}));
                }
                if (size > 0) {
                    if (lineCount > 0) {
                        sb.append("\n");
                    }
                    lineCount++;
                    sb.append(ResourceUtils.getFormattedString(R.string.stickerDuplicateFormat, new Object[]{Integer.valueOf(size)}));
                }
                if (tooLargeCount > 0) {
                    if (lineCount > 0) {
                        sb.append("\n");
                    }
                    sb.append(ResourceUtils.getFormattedString(R.string.stickerTooLargeFormat, new Object[]{Integer.valueOf(tooLargeCount)}));
                }
                NotificationCenter.post("STICKER_UPDATED", new Object[]{total > 0, sb.toString()});
            }
        });
    }

    @Override
    public void addStickerWithFileId(final String fid, final boolean isGif) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                int code;
                String path = null;
                // path stays null unless the attachment exists and its file is on disk. When
                // decryptFileIfNeeded returns a directory, the decrypted copy at dir/fid is used
                // instead of the stored file.
                Attachment attach = modelManager.getAttachmentModel().requestFile(fid);
                if (attach.isExist() && FileUtils.isFileExists(attach.getFilePath())) {
                    path = attach.getFilePath();
                    String dir = FileUtils.decryptFileIfNeeded(path, fid);
                    if (dir != null) {
                        path = dir + "/" + fid;
                    }
                }
                StringBuilder sbText = new StringBuilder();
                List stickers = getStickerInfos();
                code = addStickerFromFile(stickers, path, isGif);
                // Code 0 adds no text, so a success posts true with an empty message.
                switch (code) {
                    case 1:
                        sbText.append(ResourceUtils.getFormattedString(R.string.stickerFailedText, new Object[0]));
                        break;
                    case 2:
                        sbText.append(ResourceUtils.getFormattedString(R.string.stickerDuplicateText, new Object[0]));
                        break;
                    case 3:
                        sbText.append(ResourceUtils.getFormattedString(R.string.stickerTooLargeText, new Object[0]));
                        break;
                }

                // The sticker list is written back even when nothing was added.
                modelManager.getDataManager().getAppStateCache().setCustomStickers(stickers);
                NotificationCenter.post("STICKER_UPDATED", new Object[]{Boolean.valueOf(code == 0), sbText.toString()});
            }
        });
    }

    @Override
    public void sendHotList() {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // Runs only when message counts exist: it uploads them, clears the counts and
                // schedules itself again in 600000 ms, ten minutes, through the main executor,
                // which posts back to the global executor. With no counts the task returns without
                // scheduling, so the cycle stops until sendHotList is called again.
                if (modelManager.getDataManager().getAppStateCache().getMsgCounts().size() == 0) {
                    return;
                }
                modelManager.getDataManager().getRemoteDataApi().addHotContact();
                modelManager.getDataManager().getAppStateCache().getMsgCounts().clear();
                TaskManager.getMainExecutor().postDelayed(new Task() {
                    public void run() {
                        sendHotList();
                    }
                }, 600000L);
            }
        });
    }

    @Override
    public void getHelpList(final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            protected void run() {
                List list = modelManager.getDataManager().getRemoteDataApi().getHelpList();
                // The callback runs on the global executor thread, not the main thread as in
                // getAppWebUrl.
                callback.onFinished(list);
            }
        });
    }

    @Override
    public void getAppWebUrl(final String appId, final TaskCallback callback, final String name) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // The remote lookup runs in the background, and the resulting pair is delivered on
                // the main thread.
                final Pair pair = modelManager.getDataManager().getRemoteDataApi().getAppUrl(appId, name);
                TaskManager.getMainExecutor().post(new Task() {
                    public void run() {
                        callback.onFinished(pair);
                    }
                });
            }
        });
    }

    /**
     * This accessor and the launch, term and install flag accessors after it delegate straight to
     * AppStateCache and keep no state here.
     */
    @Override
    public boolean canShowLaunchTermDialog() {
        return modelManager.getDataManager().getAppStateCache().needsFirstLaunch();
    }

    @Override
    public boolean haShownTerm() {
        return modelManager.getDataManager().getAppStateCache().isTermShown();
    }

    @Override
    public void setHaShownTerm() {
        modelManager.getDataManager().getAppStateCache().markTermShown();
    }

    @Override
    public void setIsFirstLaunch() {
        modelManager.getDataManager().getAppStateCache().markFirstLaunchFinished();
    }

    @Override
    public void setNewInstalled(boolean isInstalled) {
        modelManager.getDataManager().getAppStateCache().setNewInstalled(isInstalled);
    }

    @Override
    public boolean isNewInstall() {
        return modelManager.getDataManager().getAppStateCache().isNewInstalled();
    }

    @Override
    public void fetchAnnouncement(final String sessionId, final boolean isForce, final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            protected void run() {
                // When a callback is given, the cached announcement, possibly null, is delivered
                // first on the main thread. Only when nothing was cached or isForce is set is the
                // announcement read again with the refresh flag, and a non-null result becomes a
                // second callback.
                final AnnouncementInfo info = modelManager.getDataManager().getAppStateCache().getAnnouncement(sessionId, false);
                if (callback != null) {
                    TaskManager.getMainExecutor().post(new Task() {
                        protected void run() {
                            callback.onFinished(info);
                        }
                    });
                }
                if (info != null && !isForce) {
                    return;
                }
                final AnnouncementInfo info2 = modelManager.getDataManager().getAppStateCache().getAnnouncement(sessionId, true);
                if (callback != null && info2 != null) {
                    TaskManager.getMainExecutor().post(new Task() {
                        protected void run() {
                            callback.onFinished(info2);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setAnnouncement(final String sessionId, final String title, final String content, final boolean isCheckFlag, final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            protected void run() {
                // ANNOUNCEMENT_UPDATE_NOTIFICATION is posted only when the save succeeds. A chat
                // announcement message is sent only if content is also non-empty and isCheckFlag
                // is set; content must be non-null, since isEmpty is called on it.
                final boolean isOk = modelManager.getDataManager().getAppStateCache().setAnnouncement(sessionId, title, content);
                if (isOk) {
                    NotificationCenter.post("ANNOUNCEMENT_UPDATE_NOTIFICATION", new Object[]{sessionId, title, content});
                    if (!content.isEmpty() && isCheckFlag) {
                        modelManager.getMsgModel().createAndSendAnnouncement(sessionId, title, content);
                    }
                }
                if (callback != null) {
                    TaskManager.getMainExecutor().post(new Task() {
                        protected void run() {
                            callback.onFinished(isOk);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void pullStickySession() {
        modelManager.getDataManager().getAppStateCache().pullStickySessions();
    }

    @Override
    public Map getStickyMap() {
        return modelManager.getDataManager().getAppStateCache().getStickySessions();
    }

    @Override
    public boolean isStickySession(final String sessionId) {
        return modelManager.getDataManager().getAppStateCache().hasStickyValue(sessionId);
    }

    /**
     * The write runs on the global executor, so isStickySession can still return the old value
     * right after this method returns.
     */
    @Override
    public void updateStickySession(final String sessionId, final boolean isSticky, final long value) {
        TaskManager.getGlobalExecutor().post(new Task() {
            protected void run() {
                modelManager.getDataManager().getAppStateCache().setStickySession(sessionId, isSticky, value);
            }
        });
    }

    @Override
    public String getPrivacyText() {
        // Submits the remote read to OperationDispatcher and returns, as a String, whatever
        // task.get yields for it.
        OperationTask task = new OperationTask(new YDCallable() {
            @Override
            public String call() {
                return modelManager.getDataManager().getRemoteDataApi().getPrivacyTerm();
            }
        });
        OperationDispatcher.submit(task);
        return (String) task.get();
    }

    @Override
    public void setAnnouncementModifiers(final String sessionId, final ArrayList modifiers) {
        TaskManager.getGlobalExecutor().post(new Task() {
            protected void run() {
                // Stored through the common config as the JSON object {"gids": [...]} under the
                // key announcementModifiers: followed by the session id.
                String key = "announcementModifiers:" + sessionId;
                JSONObject obj = new JSONObject();
                obj.put("gids", modifiers);
                modelManager.getDataManager().getCommonConfigManager().setCommonConfig(key, obj.toJSONString());
            }
        });
    }

    @Override
    public List syncGetAnnounceModifier(String sessionId) {
        return modelManager.getDataManager().getAppStateCache().getAnnouncementModifiers(sessionId);
    }

    @Override
    public void getAnnounceModifier(final String sessionId, final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            protected void run() {
                List modifiers = syncGetAnnounceModifier(sessionId);
                SessionInfo sinfo = modelManager.getSessionModel().findSessionInfo(sessionId);
                // Keeps only modifiers who are still members of the session, editing the returned
                // list in place. The loop runs backwards so removing index i does not move entries
                // not yet checked. Example: modifiers [1, 2, 3] with members {1, 3} leave [1, 3].
                Vector members = new Vector(sinfo.getMember());
                for (int i = modifiers.size() - 1; i >= 0; i--) {
                    if (!members.contains(modifiers.get(i))) {
                        modifiers.remove(i);
                    }
                }
                TaskManager.getMainExecutor().post(new Task() {
                    protected void run() {
                        callback.onFinished(modifiers);
                    }
                });
            }
        });
    }

    /**
     * The key has the form shortcut_group:<buin>:<gid>, so shortcuts are stored per account;
     * getLocalShortCuts and resetShortcuts both build it here, which keeps them on one key.
     */
    private String shortcutGroupKey() {
        return "shortcut_group:" + modelManager.getYdAccountInfo().getBuin() + ":" + modelManager.getYdAccountInfo().getGid();
    }

    /**
     * A null or empty list becomes the JSON text [] rather than null.
     */
    private String buildShortcutsJson(List favApps) {
        JSONArray jFavs = new JSONArray();
        if (favApps != null && !favApps.isEmpty()) {
            for (int i = 0; i < favApps.size(); i++) {
                jFavs.add(((AppInfo) favApps.get(i)).toShortcutJsonObject());
            }
        }
        return jFavs.toJSONString();
    }

    @Override
    public List getLocalShortCuts() {
        // Reads the stored shortcut list and filters it in place with hideInvalidApps before
        // returning it.
        Pair<?, List> appPair = modelManager.getDataManager().getAppStateCache().fetchAppList(shortcutGroupKey());
        hideInvalidApps((List) appPair.second);
        return (List) appPair.second;
    }

    @Override
    public void fetchShortCuts(final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // Uses fetchApps with isRefresh true, so the callback can fire twice, once for
                // cached apps and once for fetched ones. Each list is sorted on the main thread
                // before it reaches the callback, and a null callback skips the sort entirely,
                // which is how onAppChange calls this.
                fetchApps(true, new TaskCallback() {
                    public void onFinished(Object object) {
                        sortAndNotify((List) object);
                    }

                    private void sortAndNotify(final List apps) {
                        TaskManager.getMainExecutor().post(new Task() {
                            protected void run() {
                                if (callback != null) {
                                    if (apps != null) {
                                        // Enterprise apps first, system apps last
                                        Collections.sort(apps, new Comparator() {
                                            public int compare(final Object o1, final Object o2) {
                                                return compareApps((AppInfo) o1, (AppInfo) o2);
                                            }

                                            private int compareApps(final AppInfo app1, final AppInfo app2) {
                                                // XOR is true only when exactly one of the two apps
                                                // is a system app, and that one sorts after the
                                                // other; otherwise AppInfo's own ordering decides.
                                                if (app1.isSystem() ^ app2.isSystem()) {
                                                    return app1.isSystem() ? 1 : -1;
                                                }
                                                return app1.compareTo(app2);
                                            }
                                        });
                                    }
                                    callback.onFinished(apps);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void setIsOpenPhoneIdentify(final boolean isOpen) {
        // The field and the stored flag change together, so later reads can use the field without
        // going to the cache.
        phoneIdentifyOpen = isOpen;
        modelManager.getDataManager().getAppStateCache().setPhoneIdentified(isOpen);
    }

    @Override
    public boolean isOpenPhoneIdentify() {
        // The first read loads the stored flag; later reads return the field.
        if (phoneIdentifyOpen == null) {
            phoneIdentifyOpen = modelManager.getDataManager().getAppStateCache().isPhoneIdentified();
        }
        return phoneIdentifyOpen;
    }

    @Override
    public boolean isViewPhoneIdentify() {
        return modelManager.getDataManager().getAppStateCache().phoneIdentifyTipViewed();
    }

    @Override
    public void viewPhoneIdentify() {
        // Marks the tip as viewed before posting VIEW_PHONE_IDENTIFY_NOTIFICATION, so listeners
        // that query isViewPhoneIdentify see true.
        modelManager.getDataManager().getAppStateCache().markPhoneIdentifyTipViewed();
        NotificationCenter.post("VIEW_PHONE_IDENTIFY_NOTIFICATION", new Object[0]);
    }

    @Override
    public void setPhoneIdentifyFloatY(int floatY) {
        phoneIdentifyFloatY = Integer.valueOf(floatY);
        modelManager.getDataManager().getAppStateCache().setPhoneIdentifyFloatY(phoneIdentifyFloatY.intValue());
    }

    @Override
    public int getPhoneIdentifyFloatY() {
        // The first read loads the stored position; later reads return the field.
        if (phoneIdentifyFloatY == null) {
            phoneIdentifyFloatY = modelManager.getDataManager().getAppStateCache().getPhoneIdentifyFloatY();
        }
        return phoneIdentifyFloatY.intValue();
    }

    private List filterSessions(final List sessionIds, final boolean groupOnly) {
        // loadSessions resolves the ids and removes each found id from sessionIds. With groupOnly
        // the resolved list is replaced by all sessions from listSessions, and the loop below then
        // drops every entry that is not a group.
        List<SessionInfo> sessions = loadSessions(sessionIds);
        if (groupOnly) {
            sessions = modelManager.getDataManager().getSessionDao().listSessions();
        }
        int ix = 0;
        while (ix < sessions.size()) {
            SessionInfo sinfo = sessions.get(ix);
            if (groupOnly && !sinfo.isGroup()) {
                // ix is decremented before the removal so the ix++ below leaves it on the element
                // that slid into this slot.
                ix--;
                sessions.remove(sinfo);
            }
            ix++;
        }
        return sessions;
    }

    // Takes the known sessions from the local list and fetches the rest; found ids are removed from sessionIds
    private List loadSessions(final List sessionIds) {
        // Sessions found locally come first, in listSessions order, followed by the requested
        // ones, so the result does not follow the order of sessionIds.
        List sessions = new ArrayList(sessionIds.size());
        for (SessionInfo info : (List<SessionInfo>) modelManager.getDataManager().getSessionDao().listSessions()) {
            if (sessionIds.contains(info.getSessionId())) {
                sessions.add(info);
                // Each found id is removed, so what remains after the loop is exactly the set of
                // ids not found locally.
                sessionIds.remove(info.getSessionId());
            }
        }
        if (!sessionIds.isEmpty()) {
            List fetched = modelManager.getDataManager().getSessionDao().requestSessions(sessionIds);
            try {
                // A failed save is only logged; the fetched sessions are still returned.
                modelManager.getDataManager().saveSessions(fetched);
            } catch (Exception e) {
                Logger.error(e);
            }
            sessions.addAll(fetched);
        }
        return sessions;
    }

    // Resolves favorite entries into pairs of message and collect time
    private List loadFavMessages(final List favMsgs, final boolean fetchMissing) {
        List result = new ArrayList();
        List msgKeys = new ArrayList();
        for (JSONObject favMsg : (List<JSONObject>) favMsgs) {
            String sessionId = (String) favMsg.get("sessionId");
            // msgId is parsed from its string form, so it works whether the JSON holds a number or
            // a string.
            long msgId = Long.parseLong(favMsg.get("msgId").toString());
            msgKeys.add(new Pair(sessionId, Long.valueOf(msgId)));
        }
        // The lookup result is read by index against favMsgs, so it needs one slot per key in the
        // same order, with null for messages not stored locally.
        List messages = modelManager.getDataManager().getMessageDao().getMessagesByKeys(msgKeys);
        List fetchedMessages = new ArrayList();
        for (int i = 0; i < favMsgs.size(); i++) {
            MessageInfo info = (MessageInfo) messages.get(i);
            // Only the remote pass fetches missing messages one by one; on the cached pass they
            // are left out.
            if (info == null && fetchMissing) {
                String sessionId = (String) ((JSONObject) favMsgs.get(i)).get("sessionId");
                long msgId = Long.parseLong(((JSONObject) favMsgs.get(i)).get("msgId").toString());
                info = modelManager.getDataManager().getMessageDao().fetchMessage(sessionId, msgId);
                if (info != null) {
                    fetchedMessages.add(info);
                }
            }
            if (info != null) {
                // timex holds the collect time; fastjson's getLongValue yields 0 when the key is
                // absent.
                long collectTime = ((JSONObject) favMsgs.get(i)).getLongValue("timex");
                result.add(new Pair(info, Long.valueOf(collectTime)));
            }
        }
        // Messages fetched remotely are saved in one batch; on the cached pass this list is empty.
        modelManager.getDataManager().saveMessageList(fetchedMessages);
        return result;
    }

    private void postFavMsgs(final List favMsgs) {
        // Latest collected first
        Collections.sort(favMsgs, new Comparator() {
            public int compare(final Object o1, final Object o2) {
                return compareCollectTime((Pair) o1, (Pair) o2);
            }

            private int compareCollectTime(final Pair pair1, final Pair pair2) {
                // Example: collect times 100, 300, 200 sort to 300, 200, 100.
                if ((Long) pair1.second > (Long) pair2.second) {
                    return -1;
                }
                if ((Long) pair1.second < (Long) pair2.second) {
                    return 1;
                }
                return 0;
            }
        });
        List chatMsgs = new ArrayList();
        for (Pair pair : (List<Pair>) favMsgs) {
            MessageInfo info = (MessageInfo) pair.first;
            if (info == null) {
                continue;
            }
            ChatMsgInfo chatMsg = UIModel.toChatMsgInfo(info);
            chatMsg.setCollecTime((Long) pair.second);
            chatMsgs.add(chatMsg);
        }
        // Messages of type 4 are dropped after conversion; i steps back after each removal so the
        // element that moved into slot i is checked.
        for (int i = 0; i < chatMsgs.size(); i++) {
            if (((ChatMsgInfo) chatMsgs.get(i)).getMsgType() == 4) {
                chatMsgs.remove(i);
                i--;
            }
        }
        NotificationCenter.post("FETCH_FAV_MSGS", new Object[]{chatMsgs});
    }

    /**
     * These helpers only wrap results into NotificationCenter events; the order of each Object
     * array is the payload its listeners receive.
     */
    private void postRemoveFavMsgResult(String sessionId, long msgId, boolean result) {
        NotificationCenter.post("REMOVE_FAV_MSG_RESULT", new Object[]{sessionId, msgId, result});
    }

    private void postAddFavMsgResult(int result, int errorCode) {
        NotificationCenter.post("ADD_FAV_MSG_RESULT", new Object[]{result, errorCode});
    }

    private void postAddFreqDeptResult(long deptId, boolean result) {
        NotificationCenter.post("ADD_FREQ_DEPT_RESULT", new Object[]{deptId, result});
    }

    private void postAddFreqDeptsResult(boolean result) {
        NotificationCenter.post("ADD_FREQ_DEPTS_RESULT", new Object[]{result});
    }

    private void postAddFreqSessionResult(String sessionId, int result) {
        NotificationCenter.post("ADD_FREQ_SESSION_RESULT", new Object[]{sessionId, result});
    }

    private void postAddFreqSessionCount(int result) {
        // The batch result has its own event name and carries only the result code.
        NotificationCenter.post("ADD_FREQ_SESSIONS_RESULT", new Object[]{result});
    }

    private void postAddFreqUserResult(long userId, boolean result) {
        NotificationCenter.post("ADD_FREQ_USER_RESULT", new Object[]{userId, result});
    }

    private void postAddFreqUsersResult(boolean result) {
        NotificationCenter.post("ADD_FREQ_USERS_RESULT", new Object[]{result});
    }

    private void postRemoveFreqDeptsResult(long deptId, boolean result) {
        NotificationCenter.post("REMOVE_FREQ_DEPTS_RESULT", new Object[]{deptId, result});
    }

    private void postRemoveFreqSessionResult(String sessionId, int result) {
        NotificationCenter.post("REMOVE_FREQ_SESSION_RESULT", new Object[]{sessionId, result});
    }

    private void postRemoveFreqUsersResult(long userId, boolean result) {
        NotificationCenter.post("REMOVE_FREQ_USERS_RESULT", new Object[]{userId, result});
    }

    private void callbackSimpleSessions(final List sessions, final TaskCallback callback) {
        final List resultList = new ArrayList(sessions.size());
        for (Object session : sessions) {
            SessionInfo info = (SessionInfo) session;
            // The pinyin sort key comes from the raw title (empty for a session without one, such
            // as a group read back from the database), while the shown title comes from
            // UIModel.getTitleName.
            String groupName = DisplayUtils.getUpperCaseKey(info.getTitle());
            String pinyin = groupName == null ? "" : groupName;
            groupName = UIModel.getTitleName(info);
            if (groupName == null || groupName.length() == 0) {
                groupName = "";
            }
            UISimpleSessionInfo item = new UISimpleSessionInfo();
            item.setTitle(groupName);
            item.setType(info.getType());
            item.setSessionId(info.getSessionId());
            item.setPinyin(pinyin);
            item.setDeptGroup(info.isDeptGroup());
            item.setBelongDeptId(info.getBelongDeptId());
            resultList.add(item);
        }
        // Sessions with an empty pinyin key go after all others, and the rest sort by
        // String.compareTo on the key. Example: keys "", "B", "A" order as "A", "B", "".
        Collections.sort(resultList, new Comparator() {
            public int compare(final Object o1, final Object o2) {
                return comparePinyin((UISimpleSessionInfo) o1, (UISimpleSessionInfo) o2);
            }

            private int comparePinyin(final UISimpleSessionInfo user1, final UISimpleSessionInfo user2) {
                if (user1.getPinyin().length() == 0 && user2.getPinyin().length() == 0) {
                    return 0;
                }
                if (user1.getPinyin().length() == 0) {
                    return 1;
                }
                if (user2.getPinyin().length() == 0) {
                    return -1;
                }
                return user1.getPinyin().compareTo(user2.getPinyin());
            }
        });
        // Delivered on the main executor, after sorting has finished on the calling thread.
        TaskManager.getMainExecutor().post(new Task() {
            public void run() {
                callback.onFinished(resultList);
            }
        });
    }

    private void callbackDepartments(final List deptIds, final TaskCallback callback) {
        UIDepartmentInfo deptList = new UIDepartmentInfo();
        deptList.setDeptId(-1);
        // Builds a root with dept id -1 that holds the listed departments as found under parent 0,
        // turns it into a UI node tree, and delivers it on the main thread if a callback was
        // given.
        deptList.setDepartments(modelManager.getOrgModel().findUIDepartmentList(0, deptIds));
        final UIDepartmentNode result = UIDepartmentNode.Companion.create(deptList);
        TaskManager.getMainExecutor().post(new Task() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinished(result);
                }
            }
        });
    }

    private void callbackUsers(final List userIds, final TaskCallback callback) {
        // Looks users up in one map call and skips deleted ones. The order is the map's index
        // order, which for LongSparseArray is ascending user id.
        LongSparseArray<UserInfo> infos = modelManager.getDataManager().getOrgDao().getUserMap(userIds, false);
        final List users = new ArrayList(infos.size());
        for (int ix = 0; ix < infos.size(); ix++) {
            UserInfo userInfo = infos.valueAt(ix);
            if (!userInfo.isDeleted()) {
                UISimpleUserInfo simpleUserInfo = UISimpleUserInfo.Companion.create(userInfo);
                users.add(simpleUserInfo);
            }
        }
        TaskManager.getMainExecutor().post(new Task() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinished(users);
                }
            }
        });
    }

    private void callbackFrequentSessions(final List sessionInfoList, final TaskCallback callback) {
        final List recentChatMembers = new ArrayList(sessionInfoList.size());
        for (final Object sinfo : sessionInfoList) {
            SessionInfo sessionInfo = (SessionInfo) sinfo;
            String title = UIModel.getTitleName(sessionInfo);
            if (title == null || title.length() == 0) {
                title = "";
            }
            // Each row takes its silent flag from the setting model; empty titles become "", so
            // they sort first.
            recentChatMembers.add(new UISessionInfo(sessionInfo.getSessionId(), 0, title, sessionInfo.getOtherGid(), "", "", sessionInfo.getActiveTime(), sessionInfo.getUnreadSize(), modelManager.getSettingModel().isSilentSession(sessionInfo.getSessionId()), false, sessionInfo.getType(), sessionInfo.getRecoverTime(), sessionInfo.isDeptGroup(), sessionInfo.getBelongDeptId()));
        }
        Collections.sort(recentChatMembers, new Comparator() {
            public int compare(final Object o1, final Object o2) {
                return compareTitles((UISessionInfo) o1, (UISessionInfo) o2);
            }

            private int compareTitles(final UISessionInfo o1, final UISessionInfo o2) {
                // String.compareTo orders by UTF-16 code units, so case and script decide the
                // order, not locale rules.
                return o1.getTitle().compareTo(o2.getTitle());
            }
        });
        TaskManager.getMainExecutor().post(new Task() {
            public void run() {
                callback.onFinished(recentChatMembers);
            }
        });
    }

    @Override
    public void getCompanyBanner() {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // A cached banner is posted at once; a second kFetchCompanyBanner follows only
                // when the remote read returns HTTP_OK.
                Banner cacheBanner = modelManager.getDataManager().getAppStateCache().getWorkPanelBanner();
                if (cacheBanner != null) {
                    NotificationCenter.post("kFetchCompanyBanner", new Object[]{cacheBanner});
                }
                CommonConfigResult fetchedBanner = modelManager.getDataManager().getCommonConfigManager().getCommonConfig("ydEntAppWorkPanel", true);
                if (fetchedBanner.result == CommonConfigResult.KeyCommonResult.HTTP_OK) {
                    // The text handed to parseBanner is the result's key field.
                    NotificationCenter.post("kFetchCompanyBanner", new Object[]{AppStateCache.parseBanner(fetchedBanner.key)});
                }
            }
        });
    }

    private void onFreqDataReady() {
        // Clears the guard before announcing, so a listener may start another refill.
        freqLoading = false;
        NotificationCenter.post("FREQ_DATA_READY", new Object[0]);
    }

    @Override
    public void fetchFreqUsersAndSessions() {
        // A call made while a refill is running is ignored; the flag stays set until
        // onFreqDataReady runs after all three vectors are reloaded.
        if (!freqLoading) {
            freqLoading = true;
            TaskManager.getGlobalExecutor().post(new Task() {
                public void run() {
                    // The DAO results are discarded, and the ids come from the app state read
                    // right after each call. Each vector is cleared before it is refilled.
                    modelManager.getDataManager().getRemoteDataApi().getDepartments();
                    freqDeptIds.clear();
                    freqDeptIds.addAll(modelManager.getDataManager().getAppStateCache().getFrequentDepts());
                    modelManager.getDataManager().getRemoteDataApi().getContacts();
                    freqUserIds.clear();
                    freqUserIds.addAll(modelManager.getDataManager().getAppStateCache().getFrequentContacts());
                    modelManager.getDataManager().getRemoteDataApi().getSessions();
                    freqSessionIds.clear();
                    freqSessionIds.addAll(modelManager.getDataManager().getAppStateCache().getFavoriteSessions());
                    onFreqDataReady();
                }
            });
        }
    }

    @Override
    public void onCommonConfigChanged(final byte[] content) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                // The bytes are decoded with the platform default charset, UTF-8 on Android, and
                // must form a JSON object with a key field; a null parse ends the task.
                JSONObject obj = JSON.parseObject(new String(content));
                if (obj == null) {
                    return;
                }
                String key = obj.getString("key");
                if (key != null) {
                    // Only the key prefix picks the action, and a key matching no prefix does
                    // nothing.
                    if (key.startsWith("sticky_session:")) {
                        pullStickySession();
                    } else if (key.startsWith("announcement:")) {
                        // Example: announcement:abc has a 13-character prefix, so substring(13)
                        // gives the session id abc, whose announcement is re-read with refresh and
                        // posted if found.
                        String sessionId = key.substring(13);
                        AnnouncementInfo info = modelManager.getDataManager().getAppStateCache().getAnnouncement(sessionId, true);
                        if (info != null) {
                            NotificationCenter.post("ANNOUNCEMENT_UPDATE_NOTIFICATION", new Object[]{sessionId, info.getTitle(), info.getContent()});
                        }
                    } else if (key.startsWith("sensitiveWordCfg")) {
                        modelManager.getSettingModel().fetchTabooWords();
                    } else if (key.startsWith("mute:")) {
                        // mute: is 5 characters, so name is everything after it; an empty name
                        // posts nothing.
                        String name = key.substring(5, key.length());
                        if (!StringUtils.isEmptyOrNull(name)) {
                            NotificationCenter.post("NOTIFICATION_MUTE_CFG_CHANGED", new Object[]{name});
                        }
                    } else if (key.startsWith("chatMsgMenuCfg")) {
                        modelManager.getSettingModel().fetchChatMenu();
                    } else if (key.startsWith("onlineDocBtnCfg")) {
                        modelManager.getSettingModel().fetchOnLineDocBtnCfg();
                    } else if (key.startsWith("pwdStrengthen")) {
                        modelManager.getOtherModel().checkChangeStrongPsw();
                    }
                }
            }
        });
    }

    @Override
    public void fetchFavSession(final TaskCallback taskCallback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                // Same two-pass pattern as fetchEntSession, reading favourite sessions without
                // group filtering; a null remote list ends the task after the cached callback.
                List<String> sessionIds = modelManager.getDataManager().getAppStateCache().getFavoriteSessions();
                List sessions = filterSessions(sessionIds, false);
                callbackSimpleSessions(sessions, taskCallback);
                sessionIds = modelManager.getDataManager().getRemoteDataApi().getFavoriteSessions();

                if (sessionIds == null) {
                    return;
                }
                sessions = filterSessions(sessionIds, false);
                callbackSimpleSessions(sessions, taskCallback);
            }
        });
    }

    @Override
    public void fetchRTXSession(final TaskCallback taskCallback) {
        // Delegates to fetchFrequentSessions with groupOnly set, so only group sessions are
        // returned.
        fetchFrequentSessions(true, taskCallback);
    }

    @Override
    public void onAppChange(final byte[] content) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                JSONObject obj = JSON.parseObject(new String(content));
                if (obj != null) {
                    Integer type = obj.getInteger("type");
                    if (type != null) {
                        // Types 4 and 5 also refresh the online document style before the app
                        // refresh below.
                        if (type.intValue() == 4 || type.intValue() == 5) {
                            YDApiClient.INSTANCE.getModelManager().getSettingModel().fetchOnLineDocStyle();
                        }
                        // Type 7 refreshes shortcuts; every other type, including 4 and 5,
                        // refreshes the app list with no callback.
                        if (type.intValue() == 7) {
                            fetchShortCuts(null);
                        } else {
                            fetchApps(true, null);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void updateAppNotice() {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // Reloads from the remote API and posts the shared list itself, not a copy.
                reloadAppNotices();
                NotificationCenter.post("APP_NOTICES_CHANGES", new Object[]{appNotices});
            }
        });
    }

    @Override
    public void onAppNoticesChange(final byte[] content) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                try {
                    // The list is loaded lazily from the cache, or started empty, so an incoming
                    // notice can be merged even before updateAppNotice has run.
                    if (appNotices == null) {
                        appNotices = modelManager.getDataManager().getAppStateCache().getAppNotices();
                    }
                    if (appNotices == null) {
                        appNotices = new ArrayList();
                    }
                    // This handler decodes the bytes explicitly as UTF-8; any parse or lookup
                    // failure below is caught and logged.
                    JSONObject jdata = JSON.parseObject(new String(content, Charset.forName("UTF-8")));
                    AppNotice notice = new AppNotice();
                    notice.setAppId(jdata.getString("appId"));
                    notice.setCount(jdata.getIntValue("count"));
                    notice.setTip(jdata.getString("tip"));
                    // A notice without appId is dropped. Otherwise it replaces the entry with the
                    // same appId or is appended. Example: [x:2] plus {x, 5} gives [x:5], while
                    // [x:2] plus {y, 1} gives [x:2, y:1].
                    if (notice.getAppId() != null) {
                        boolean found = false;
                        for (int i = 0; i < appNotices.size(); i++) {
                            if (((AppNotice) appNotices.get(i)).getAppId().equals(notice.getAppId())) {
                                found = true;
                                appNotices.set(i, notice);
                                break;
                            }
                        }
                        if (!found) {
                            appNotices.add(notice);
                        }
                        NotificationCenter.post("APP_NOTICES_CHANGES", new Object[]{appNotices});
                        // The system notification uses the app's name when findAppInfo finds it,
                        // disabled apps included, and the default notice name otherwise.
                        String appName = ResourceUtils.getFormattedString(R.string.defaultAppNoticeName);
                        AppInfo app = modelManager.getCollectionModel().findAppInfo(notice.getAppId(), true);
                        if (app != null) {
                            appName = app.getAppName();
                        }
                        NotificationImpl notification = YDApiClient.INSTANCE.getNotificationImpl();
                        if (notification != null) {
                            notification.onAppNotice(notice, appName);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });
    }

    private void reloadAppNotices() {
        // A null remote result keeps the previous list, or starts an empty one if none was loaded
        // yet.
        List tmp = modelManager.getDataManager().getRemoteDataApi().getAppNotices();
        if (tmp != null) {
            appNotices = tmp;
        } else if (appNotices == null) {
            appNotices = new ArrayList();
        }
    }

    @Override
    public List getAppNoticeCopy() {
        if (appNotices == null) {
            return null;
        }
        // Returns a copy so callers can change it without touching the shared list. Before a
        // workbench reset, notices whose app is missing from the cached app list or is disabled
        // are dropped; after a reset, every notice is returned.
        List tmp = new ArrayList(appNotices);
        if (!workbenchReset) {
            List appList = getAppInfos();
            int ix = 0;
            while (ix < tmp.size()) {
                AppInfo appInfo = UIModel.findAppInfo(appList, ((AppNotice) tmp.get(ix)).getAppId());
                if (appInfo != null && appInfo.isEnable()) {
                    ix++;
                } else {
                    tmp.remove(ix);
                }
            }
        }
        return tmp;
    }

    @Override
    public void setHasNewApp(boolean hasNewApp, boolean refresh) {
        modelManager.getDataManager().getAppStateCache().setHasNewApp(hasNewApp, refresh);
    }

    @Override
    public boolean hasNewApp() {
        return modelManager.getDataManager().getAppStateCache().hasNewApp();
    }

    @Override
    public void setAppActivityOpen(final String appId) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // The remote call runs in the background and its result is not reported.
                modelManager.getDataManager().getRemoteDataApi().openAppSession(appId);
            }
        });
    }

    @Override
    public Set getUnreadedAppIds() {
        return modelManager.getDataManager().getAppStateCache().getUnreadAppIds();
    }

    @Override
    public Set getNewAppIds() {
        return modelManager.getDataManager().getAppStateCache().getNewAppIds();
    }

    @Override
    public void setAppRead(String appId) {
        modelManager.getDataManager().getAppStateCache().removeNewAppId(appId);
    }

    // Returns 0 when added, 1 when the sticker could not be created, 2 when it already exists, 3 when it is too large
    private int addStickerFromFile(List entity, String path, boolean isGif) {
        // The pair's second value is the encrypted sticker path and its first the original file
        // id; a null pair or null path counts as failure.
        Pair p = ImagePresenter.createStickerAndEncrypt(path, isGif);
        if (p == null || p.second == null) {
            return 1;
        }
        String sticker_path = (String) p.second;
        // 1048576 bytes is 1 MiB, and a file of exactly that size already counts as too large.
        if (new File(sticker_path).length() >= 1048576) {
            return 3;
        }
        String sticker_file_id = FileUtils.getFileName(sticker_path);
        // A sticker is a duplicate only when its file id is listed and the file is still in the
        // account's sticker directory; a listed id whose file is gone is appended again.
        if (UIModel.containSticker(entity, sticker_file_id)
                && FileUtils.isFileExists(FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Sticker) + "/" + sticker_file_id)) {
            return 2;
        }
        StickerInfo sticker = new StickerInfo();
        sticker.setFileId(sticker_file_id);
        sticker.setOriginalFileId((String) p.first);
        sticker.setGif(isGif);
        entity.add(sticker);
        return 0;
    }

    @Override
    public List getStickerInfos() {
        List stickerList = modelManager.getDataManager().getAppStateCache().getCustomStickers();
        // Returns a new list, so callers can append to it without changing the stored stickers
        // until setCustomStickers is called.
        List ret = new ArrayList(stickerList);
        return ret;
    }

    @Override
    public void changeSticker(final List sortedList) {
        TaskManager.getGlobalExecutor().post(new Task() {
            public void run() {
                // Replaces the stored sticker list and order in one write and posts
                // STICKER_UPDATED with true and an empty message.
                modelManager.getDataManager().getAppStateCache().setCustomStickers(sortedList);
                NotificationCenter.post("STICKER_UPDATED", new Object[]{Boolean.valueOf(true), ""});
            }
        });
    }

    @Override
    public List getReEditList() {
        // Re-edit entries are held only in AppStateCache, keyed by the Long id passed to these
        // methods.
        return modelManager.getDataManager().getAppStateCache().getReEditList();
    }

    @Override
    public String getReEditText(Long dataId) {
        return modelManager.getDataManager().getAppStateCache().getReEditContent(dataId);
    }

    @Override
    public Pair getReEditPair(Long magicId) {
        return modelManager.getDataManager().getAppStateCache().getReEditMessage(magicId);
    }

    @Override
    public void putReEditText(Long magicId, Pair chatmsg) {
        modelManager.getDataManager().getAppStateCache().addReEditEntry(magicId, chatmsg);
    }

    @Override
    public void removeReEdit(Long magicId) {
        modelManager.getDataManager().getAppStateCache().removeReEditEntry(magicId);
    }

    @Override
    public void setIsFinished(boolean isFinished) {
        modelManager.getDataManager().getAppStateCache().setSettingLaunchFinished(isFinished);
    }

    @Override
    public void setDeleteSessionIsPulled(String sessionId) {
        modelManager.getDataManager().getAppStateCache().clearUnpulledFlag(sessionId);
    }

    @Override
    public List getDeletedSessionIds() {
        return modelManager.getDataManager().getAppStateCache().getDeletedSessions();
    }

    @Override
    public void onSessionSystemReadChanged(final byte[] content) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                JSONObject object = JSON.parseObject(new String(content));
                if (object == null) {
                    return;
                }
                // Only type 10 messages whose content has a non-empty sessionid post
                // NOTIFICATION_SESSION_SYSTEM_READ_CHANGED; other types are ignored.
                int type = object.getIntValue("type");
                if (type == 10) {
                    JSONObject content = object.getJSONObject("content");
                    if (content.containsKey("sessionid")) {
                        String sessionId = content.getString("sessionid");
                        if (!StringUtils.isEmptyOrNull(sessionId)) {
                            NotificationCenter.post("NOTIFICATION_SESSION_SYSTEM_READ_CHANGED", new Object[]{sessionId});
                        }
                    }
                }
            }
        });
    }

    @Override
    public AppInfo findAppInfo(String appId, boolean withDisabledApp) {
        return modelManager.getDataManager().getAppStateCache().findAppInfo(appId, withDisabledApp);
    }

    @Override
    public void saveLastLocation(LatLng latLng) {
        modelManager.getDataManager().getAppStateCache().saveLastLocation(latLng);
    }

    @Override
    public LatLng getLastLocation() {
        return modelManager.getDataManager().getAppStateCache().getLastLocation();
    }

    @Override
    public void getNoneAdminList(final String sessionId, final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                SessionInfo info = modelManager.getSessionModel().findSessionInfo(sessionId);
                // Members found in the admin set are removed, walking backwards so removals do not
                // skip entries. Example: members [1, 2, 3] with admins {2} give [1, 3].
                Set<Long> admins = info.getAllAdmins();
                List allUsers = new ArrayList<>(info.getMember());
                for (int i = allUsers.size() - 1; i >= 0; i--) {
                    if (admins.contains(allUsers.get(i))) {
                        allUsers.remove(i);
                    }
                }
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    protected void run() {
                        callback.onFinished(allUsers);
                    }
                });
            }
        });
    }

    // Drops built-in entries and disabled apps, then entries without an id and duplicates
    @Override
    public void hideInvalidApps(List apps) {
        if (apps == null) {
            return;
        }
        AppStateCache appState = modelManager.getDataManager().getAppStateCache();
        // The cached enterprise app list decides whether an app of the checked types is enabled.
        List<AppInfo> chechApps = appState.getEntApps(false);
        int i = 0;
        while (i < apps.size()) {
            AppInfo appInfo = (AppInfo) apps.get(i);
            // Types 7 to 10 are always dropped. Types 0, 1, 2 and 11 stay only when their id
            // matches an enabled cached app, and then take that app's fields through copy; every
            // other type passes through unchanged.
            if (appInfo.getAppType() == 7 || appInfo.getAppType() == 8 || appInfo.getAppType() == 9 || appInfo.getAppType() == 10) {
                apps.remove(i);
                // Stepping back before the shared i++ keeps the index on the element that moved
                // into this slot.
                i--;
            } else {
                if (appInfo.getAppType() == 2 || appInfo.getAppType() == 1 || appInfo.getAppType() == 0 || appInfo.getAppType() == 11) {
                    boolean enabled = false;
                    if (!StringUtils.isEmptyOrNull(appInfo.getAppId())) {
                        if (chechApps != null) {
                            for (AppInfo checkApp : chechApps) {
                                if (appInfo.getAppId().equals(checkApp.getAppId())) {
                                    enabled = checkApp.isEnable();
                                    appInfo.copy(checkApp);
                                    break;
                                }
                            }
                        }
                    }
                    if (!enabled) {
                        apps.remove(i);
                        i--;
                    }
                }
            }
            i++;
        }
        int ix = 0;
        while (ix < apps.size()) {
            // Drops null entries and entries without an id. For each kept entry, every later
            // entry with the same id is removed.
            if (apps.get(ix) == null || ((AppInfo) apps.get(ix)).getAppId() == null) {
                apps.remove(ix);
            } else {
                // Removing at jx moves the next entry into jx, so continue checks the same index
                // again. Example: [A, B, A, A] becomes [A, B].
                int jx = ix + 1;
                while (jx < apps.size()) {
                    if (apps.get(jx) == null || !((AppInfo) apps.get(ix)).getAppId().equals(((AppInfo) apps.get(jx)).getAppId())) {
                        jx++;
                    } else {
                        apps.remove(jx);
                        continue;
                    }
                }
                ix++;
            }
        }
    }

    @Override
    public void findHtmlApp() {
        // Looks the desk assistant app up in the cached enterprise apps and posts whatever the
        // lookup returns.
        AppInfo info = UIModel.findAppInfo(getAppInfos(), "sysHtmlDeskAssistant");
        NotificationCenter.post("kNotificationHtmlAppUpdated", new Object[]{info});
    }

    @Override
    public AnnouncementInfo getAnnouncement(String sessionId) {
        // A null session id returns null without reading the cache; otherwise only the cached copy
        // is read, with no refresh.
        if (sessionId == null) {
            return null;
        }
        return modelManager.getDataManager().getAppStateCache().getAnnouncement(sessionId, false);
    }

    @Override
    public List getDraftList() {
        return modelManager.getDataManager().getAppStateCache().getDrafts();
    }

    @Override
    public List getAppInfos() {
        return modelManager.getDataManager().getAppStateCache().getEntApps(false);
    }

    @Override
    public ConcurrentHashMap loadLastNotificationMsgIdMap() {
        // The notification message-id map is loaded and saved as a whole through AppStateCache.
        return modelManager.getDataManager().getAppStateCache().getNotificationMap();
    }

    @Override
    public void saveLastNotificationMsgIdMap(Map map) {
        modelManager.getDataManager().getAppStateCache().saveNotificationList(map);
    }
}
