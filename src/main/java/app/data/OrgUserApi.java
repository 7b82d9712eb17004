/*
 * Fetches users, signatures, cross-enterprise lists, enterprise names and organization database
 * file ids from the server over encrypted HTTP posts, and also changes passwords, signatures and
 * user fields. Each request method builds a fastjson body, posts it through CipherHttpRequests and
 * turns the response into its return value inside a YDHttpCallback. User records fetched from the
 * server are written to the org DAO through tasks posted on the shared org executor. getUserDetail
 * waits on that executor until position rows are stored, and fetchUserList calls getUserDetail for
 * deleted and absent users before it queues the listed users for saving.
 */
package app.data;

import android.util.Base64;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import common.CommonHelper;
import im.xinda.youdu.jgapi.CipherHttpCallback;
import im.xinda.youdu.sdk.datastructure.tables.KVInfo;
import im.xinda.youdu.sdk.datastructure.tables.LocalUser;
import im.xinda.youdu.sdk.datastructure.tables.OrgDeptUserInfo;
import im.xinda.youdu.sdk.datastructure.tables.RcaInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.xutils.exception.DbException;
import im.xinda.youdu.sdk.model.CipherHttpRequests;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.model.YDHttpCallback;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDURL;
import im.xinda.youdu.sdk.storage.YDAccountInfo;
import im.xinda.youdu.sdk.utils.CryptoUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask;
import im.xinda.youdu.sdk.utils.OperationManager.YDCallable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stateless apart from the account manager; every network method blocks until CipherHttpRequests
 * returns the value produced by the matching callback.
 */
public class OrgUserApi {

    /**
     * Supplies the account info for request bodies, the org executor that runs all database
     * writes, and the org DAO those writes go to.
     */
    private AccountDataManager core;

    protected OrgUserApi(AccountDataManager core) {
        this.core = core;
    }

    /**
     * Copies the identity and contact fields of one user JSON object into a LocalUser, taking
     * mobile, email and phone exactly as the server sent them.
     */
    private LocalUser parseLocalUser(JSONObject userInfo) {
        LocalUser ret = new LocalUser();
        ret.setGid(userInfo.getLong("gid"));
        ret.setMobile(userInfo.getString("mobile"));
        ret.setGender(userInfo.getIntValue("gender"));
        ret.setChsName(userInfo.getString("chsName"));
        ret.setAccount(userInfo.getString("account"));
        ret.setEmail(userInfo.getString("email"));
        ret.setPhone(userInfo.getString("phone"));
        ret.setEngName(userInfo.getString("engName"));
        // shortCode is set only when the key is present, so a response without it leaves the
        // LocalUser default untouched rather than setting null.
        if (userInfo.containsKey("shortCode")) {
            ret.setShortCode(userInfo.getString("shortCode"));
        }
        return ret;
    }

    /**
     * Used when the response is flagged as encrypted: mobile, email and phone are passed through
     * CryptoUtils.decryptString, and all other fields are copied unchanged as in parseLocalUser.
     */
    private LocalUser parseLocalUserPlain(JSONObject userInfo) {
        LocalUser ret = new LocalUser();
        String mobile = CryptoUtils.decryptString(userInfo.getString("mobile"));
        String email = CryptoUtils.decryptString(userInfo.getString("email"));
        String phone = CryptoUtils.decryptString(userInfo.getString("phone"));
        ret.setGid(userInfo.getLong("gid"));
        ret.setMobile(mobile);
        ret.setGender(userInfo.getIntValue("gender"));
        ret.setChsName(userInfo.getString("chsName"));
        ret.setAccount(userInfo.getString("account"));
        ret.setEmail(email);
        ret.setPhone(phone);
        ret.setEngName(userInfo.getString("engName"));
        if (userInfo.containsKey("shortCode")) {
            ret.setShortCode(userInfo.getString("shortCode"));
        }
        return ret;
    }

    /**
     * Same field mapping as parseLocalUser, plus customAttr, which is stored here still
     * Base64-encoded; decoding happens later in persistUsers or getUserDetail.
     */
    private UserInfo parseUserInfo(JSONObject userInfo) {
        UserInfo ret = new UserInfo();
        ret.setGid(userInfo.getLong("gid"));
        ret.setMobile(userInfo.getString("mobile"));
        ret.setGender(userInfo.getIntValue("gender"));
        ret.setChsName(userInfo.getString("chsName"));
        ret.setAccount(userInfo.getString("account"));
        ret.setEmail(userInfo.getString("email"));
        ret.setPhone(userInfo.getString("phone"));
        ret.setEngName(userInfo.getString("engName"));
        ret.setCustomAttr(userInfo.getString("customAttr"));
        if (userInfo.containsKey("shortCode")) {
            ret.setShortCode(userInfo.getString("shortCode"));
        }
        return ret;
    }

    /**
     * Encrypted-response variant of parseUserInfo: only mobile, email and phone are decrypted, and
     * customAttr stays in its raw encoded form.
     */
    private UserInfo parseUserInfoPlain(JSONObject userInfo) {
        UserInfo ret = new UserInfo();
        ret.setGid(userInfo.getLong("gid"));
        String mobile = CryptoUtils.decryptString(userInfo.getString("mobile"));
        String email = CryptoUtils.decryptString(userInfo.getString("email"));
        String phone = CryptoUtils.decryptString(userInfo.getString("phone"));
        ret.setMobile(mobile);
        ret.setGender(userInfo.getIntValue("gender"));
        ret.setChsName(userInfo.getString("chsName"));
        ret.setAccount(userInfo.getString("account"));
        ret.setEmail(email);
        ret.setPhone(phone);
        ret.setEngName(userInfo.getString("engName"));
        ret.setCustomAttr(userInfo.getString("customAttr"));
        if (userInfo.containsKey("shortCode")) {
            ret.setShortCode(userInfo.getString("shortCode"));
        }
        return ret;
    }

    /**
     * Turns server key/value items into KVInfo rows under the given name, keyed by the gid as a
     * decimal string. A null array gives null, not an empty list.
     */
    private List parseKvInfos(String name, JSONArray result) {
        if (result == null) {
            return null;
        }
        List retList = new ArrayList(result.size());
        for (int i = 0; i < result.size(); i++) {
            JSONObject item = result.getJSONObject(i);
            long gid = item.getLongValue("gid");
            // Items without a gid, or with gid 0, are dropped because they have no usable key.
            if (gid == 0)
                continue;
            long version = item.getLongValue("version");
            String value = item.getString("value");
            KVInfo kvInfo = new KVInfo();
            kvInfo.setName(name);
            // Example: an item {"gid":1024,"version":7,"value":"hi"} becomes a KVInfo with key
            // "1024", version 7 and value "hi".
            kvInfo.setKey(gid + "");
            kvInfo.setValue(value);
            kvInfo.setVersion(version);
            retList.add(kvInfo);
        }
        return retList;
    }

    /**
     * Unlike parseKvInfos, a null array gives an empty list, so callers get null only from the
     * HTTP callback itself.
     */
    private List parseRcaInfos(JSONArray result) {
        List retList = new ArrayList();
        if (result == null) {
            return retList;
        }
        for (int i = 0; i < result.size(); i++) {
            JSONObject item = result.getJSONObject(i);
            // Null array slots are skipped instead of producing an entry.
            if (item != null) {
                String pName = item.getString("name");
                if (pName == null) {
                    pName = "";
                }
                Boolean pShow = item.getBoolean("show");
                // A missing "show" counts as true. For example, {"entId":3} gives RcaInfo(3, "",
                // true), while {"entId":3,"show":false} gives RcaInfo(3, "", false).
                boolean show = pShow == null ? true : item.getBoolean("show");
                RcaInfo rcaInfo = new RcaInfo(item.getIntValue("entId"), pName, show);
                retList.add(rcaInfo);
            }
        }
        return retList;
    }

    /**
     * Decodes each user's customAttr on the calling thread and then queues one database task per
     * user, so the method returns before anything is written.
     */
    private void persistUsers(List<UserInfo> userInfos) {
        for (final UserInfo user : userInfos) {
            String tempCustomAttr = user.getCustomAttr();
            if (tempCustomAttr != null) {
                try {
                    // If the Base64 decode succeeds but JSON.parseArray fails, tempCustomAttr
                    // already holds the decoded text, and that text is what gets saved as the
                    // custom field.
                    tempCustomAttr = new String(Base64.decode(tempCustomAttr, Base64.NO_WRAP));
                    user.setCustomAttrFields(JSON.parseArray(tempCustomAttr));
                } catch (Exception e) {
                    // keep whatever value was decoded so far
                }
            }
            // A final copy is needed because the anonymous Task captures it; tempCustomAttr itself
            // is reassigned above.
            final String customAttr = tempCustomAttr;
            core.getOrgExecutor().post(new Task() {
                @Override
                public void run() {
                    // For deleted users the gid is only marked deleted in the user table rather
                    // than saved, but the LocalUser copy is still written so the name stays
                    // resolvable.
                    if (user.isDeleted()) {
                        core.getOrgDao().markUsersDeleted(Arrays.asList(user.getGid()));
                        core.getOrgDao().saveLocalUser(new LocalUser(user));
                    } else {
                        core.getOrgDao().saveUsers(Arrays.asList(user));
                        core.getOrgDao().saveLocalUser(new LocalUser(user));
                    }
                    // Runs for deleted and live users alike; a null customAttr is passed through
                    // unchanged.
                    core.getOrgDao().saveCustomField(user.getGid(), customAttr);
                }
            });

        }
    }

    /**
     * Blocks until the download finishes and returns true only when the success callback fires.
     */
    public boolean downloadSearchIndex(String fileId, String toPath) {
        return CipherHttpRequests.downloadFile(YDURL.Download.Org, fileId, toPath,
                new YDHttpCallback<Boolean>() {
                    @Override
                    public Boolean onFailure(YDHttpResponse response) {
                        return false;
                    }

                    @Override
                    public Boolean onSuccess(YDHttpResponse response) {
                        return true;
                    }
                }, new CipherHttpCallback() {
                    @Override
                    public void OnProgress(double sendOrRecv, double total, double onceSendOrRecv, double progressRate) {
                        // Every progress tick posts the bytes transferred so far and the total
                        // size, so listeners can draw a progress bar; the per-chunk size and the
                        // rate are not forwarded.
                        NotificationCenter.post("kDownloadSearchIndex", new Object[] {sendOrRecv, total});
                    }
                });
    }

    /**
     * Looks the enterprise name up by the account's buin. The result is null on HTTP failure, on
     * an empty body, or when the body has no "name" field.
     */
    public String getEnterpriseName() {
        YDAccountInfo info = core.getAccountInfo();
        JSONObject jo = new JSONObject();
        jo.put("buin", info.getBuin());
        return CipherHttpRequests.post(YDURL.Organization.EnterpriseName, jo.toJSONString(),
                new YDHttpCallback<String>() {
                    @Override
                    public String onFailure(YDHttpResponse response) {
                        return null;
                    }

                    @Override
                    public String onSuccess(YDHttpResponse response) {
                        if (response.getJson() != null) {
                            return response.getJson().getString("name");
                        } else {
                            return null;
                        }
                    }
                });
    }

    /**
     *
     * @return  null：代表没有新的db文件或请求失败；
     *             其他：新版db文件的fileID
     */
    public String getDbFileId(long version) {
        // The body carries the organization id and the version the client already has, so the
        // server can decide whether a newer file exists.
        YDAccountInfo accountInfo = core.getAccountInfo();
        JSONObject jo = new JSONObject();
        jo.put("orgId", accountInfo.getOrgId());
        jo.put("version", version);
        return CipherHttpRequests.post(YDURL.Organization.DBFileIdGet, jo.toJSONString(),
                new YDHttpCallback<String>() {
                    @Override
                    public String onFailure(YDHttpResponse response) {
                        return null;
                    }

                    @Override
                    public String onSuccess(YDHttpResponse response) {
                        if (response.getJson() == null) {
                            return null;
                        } else {
                            // A true "wait" flag also yields null, so callers see the same result
                            // for "wait" as for a failed request.
                            if (response.getJson().getBooleanValue("wait")) {
                                return null;
                            } else {
                                return response.getJson().getString("fileId");
                            }
                        }
                    }
                });
    }

    /**
     * Fetches one user's full detail, persists the user, local user, custom field and department
     * positions, and returns the parsed UserInfo, or null on HTTP failure.
     */
    public UserInfo getUserDetail(final long gid) {
        JSONObject jo = new JSONObject();
        jo.put("gid", gid);
        jo.put("dd", "0");
        // Gids that UserInfo.isOtherEnt reports as belonging to another enterprise go to the RCA
        // endpoint; all others go to the organization endpoint.
        YDURL.ID url = UserInfo.isOtherEnt(gid) ? YDURL.RCA.UserDetail : YDURL.Organization.UserDetail;
        return CipherHttpRequests.post(url, jo.toJSONString(), new YDHttpCallback<UserInfo>() {
            @Override
            public UserInfo onFailure(YDHttpResponse response) {
                return null;
            }

            @Override
            public UserInfo onSuccess(YDHttpResponse response) {
                JSONObject jo = response.getJson();
                // Any value of "isEncrypted", even "false", selects the decrypting parsers; only a
                // missing key keeps the fields as sent.
                String isEncrypted = jo.getString("isEncrypted");
                JSONObject userDetail = jo.getJSONObject("userDetail");
                JSONObject userInfo = userDetail.getJSONObject("userInfo");
                final boolean deleted = userDetail.getBooleanValue("deleted");
                final boolean leave = userDetail.getBooleanValue("leave");
                final UserInfo ui;
                final LocalUser localUser;

                if (isEncrypted == null) {
                    ui = parseUserInfo(userInfo);
                    localUser = parseLocalUser(userInfo);
                } else {
                    ui = parseUserInfoPlain(userInfo);
                    localUser = parseLocalUserPlain(userInfo);
                }
                // deleted and leave come from the detail wrapper, not from the userInfo object,
                // and are copied onto both records so they agree.
                ui.setDeleted(deleted);
                ui.setLeave(leave);
                localUser.setDeleted(deleted);
                localUser.setLeave(leave);
                // Decoded here only to text, without parsing into fields as persistUsers does; on
                // a decode failure the raw string is saved.
                String tempCustomAttr = userInfo.getString("customAttr");
                if (tempCustomAttr != null) {
                    try {
                        tempCustomAttr = new String(Base64.decode(tempCustomAttr, Base64.NO_WRAP));
                    } catch (Exception e) {
                        // keep the raw value when it is not valid Base64
                    }
                }
                final String customAttr = tempCustomAttr;
                // User rows are written asynchronously, while position rows below are written
                // synchronously.
                core.getOrgExecutor().post(new Task() {
                    @Override
                    public void run() {
                        // A deleted user is marked deleted first, and then the fresh LocalUser and
                        // UserInfo rows are saved; a live user is saved directly.
                        if (deleted) {
                            core.getOrgDao().markUsersDeleted(Arrays.asList(ui.getGid()));
                            core.getOrgDao().saveLocalUser(localUser);
                            core.getOrgDao().saveUsers(Arrays.asList(ui));
                        } else {
                            core.getOrgDao().saveUsers(Arrays.asList(ui));
                            core.getOrgDao().saveLocalUser(localUser);
                        }
                        core.getOrgDao().saveCustomField(gid, customAttr);
                    }
                });

                JSONArray positions = userDetail.getJSONArray("positions");
                // A null or empty positions array leaves the stored department rows untouched
                // instead of clearing them.
                if (positions != null && !positions.isEmpty()) {
                    List<OrgDeptUserInfo> orgDeptUserInfos = new ArrayList<>();
                    for (int i = 0; i < positions.size(); i++) {
                        JSONObject deptObject = positions.getJSONObject(i);
                        OrgDeptUserInfo orgDeptUserInfo = new OrgDeptUserInfo();
                        orgDeptUserInfo.setDeptId(deptObject.getLongValue("deptId"));
                        orgDeptUserInfo.setPosition(deptObject.getString("position"));
                        orgDeptUserInfo.setPosWeight(deptObject.getIntValue("weight"));
                        // Every position row takes the gid of this user, whatever gid the server
                        // put in the entry.
                        orgDeptUserInfo.setGid(ui.getGid());
                        orgDeptUserInfo.setDeptName(deptObject.getString("deptName"));
                        orgDeptUserInfos.add(orgDeptUserInfo);
                    }
                    ui.setOrgDeptUserInfos(orgDeptUserInfos);
                    final List<OrgDeptUserInfo> list = orgDeptUserInfos;
                    OperationTask<Boolean> task = new OperationTask<>(new YDCallable<Boolean>() {
                        @Override
                        public Boolean call() throws DbException {
                            // The old rows are removed before the new list is saved, so a user who
                            // moved departments does not keep stale positions.
                            core.getOrgDao().removeDeptUser(gid);
                            core.getOrgDao().saveDeptUsers(UserInfo.getEntId(gid), list);
                            return true;
                        }
                    });
                    core.getOrgExecutor().post(task);
                    // Blocks the response callback until the department rows are written, so the
                    // returned UserInfo's positions already match the database.
                    task.get();
                }
                return ui;
            }
        });
    }

    /**
     * Splits gids with DisplayUtils.splitOtherEnt: the first list is fetched from the organization
     * endpoint and the second from the RCA endpoint. Organization results come first in the
     * combined list.
     */
    public List fetchUsers(List<Long> gids) {
        Pair<List<Long>, List<Long>> p = DisplayUtils.splitOtherEnt(gids);
        List users = new ArrayList();
        if (!p.first.isEmpty()) {
            users.addAll(fetchUserList(false, p.first));
        }
        if (!p.second.isEmpty()) {
            users.addAll(fetchUserList(true, p.second));
        }
        return users;
    }

    public List fetchUserList(boolean isRca, List<Long> gids) {
        // A null or empty gid list returns an empty list without sending a request.
        if (gids == null || gids.size() == 0) {
            return new ArrayList();
        }
        JSONObject jo = new JSONObject();
        jo.put("gids", gids);
        YDURL.ID url = isRca ? YDURL.RCA.UserList : YDURL.Organization.UserList;
        return CipherHttpRequests.post(url, jo.toJSONString(),
                new YDHttpCallback<List>() {
                    @Override
                    public List onFailure(YDHttpResponse response) {
                        // Failure still returns a list. With status code 1009, each gid in
                        // "notFrdGids" gets a placeholder from UIModel.getDeletedUserByGid; any
                        // other failure gives an empty list.
                        List ret = new ArrayList();
                        if (response.getJson() != null) {
                            try {
                                JSONObject statusJson = response.getJson().getJSONObject("status");
                                int code = statusJson.getIntValue("code");
                                if (code == 1009) {
                                    JSONArray notFrdGids = response.getJson().getJSONArray("notFrdGids");
                                    for (int i = 0; i < notFrdGids.size(); i++) {
                                        ret.add(UIModel.getDeletedUserByGid(notFrdGids.getLong(i)));
                                    }
                                }
                            } catch (Exception e) {
                                // A malformed failure body is only logged, and whatever
                                // placeholders were added before the exception are still returned.
                                Logger.error(e);
                            }
                        }
                        return ret;
                    }

                    @Override
                    public List onSuccess(YDHttpResponse response) {
                        List ret = new ArrayList();
                        JSONObject jo = response.getJson().getJSONObject("userInfoListAck");
                        JSONArray userJA = jo.getJSONArray("user");
                        if (userJA != null) {
                            for (int i = 0; i < userJA.size(); i++) {
                                JSONObject userInfo = userJA.getJSONObject(i);
                                UserInfo ui = parseUserInfo(userInfo);
                                // Users in the "user" array are returned as present, neither left
                                // nor deleted.
                                ui.setLeave(false);
                                ui.setDeleted(false);
                                ret.add(ui);
                            }
                        }
                        JSONArray deleteJA = jo.getJSONArray("deleteList");
                        JSONArray absenceJA = jo.getJSONArray("absence");
                        if (deleteJA != null) {
                            for (int i = 0; i < deleteJA.size(); i++) {
                                JSONObject userInfo = deleteJA.getJSONObject(i);
                                LocalUser lu = parseLocalUser(userInfo);
                                // Each deleted user is fetched again through getUserDetail, which
                                // stores it; the result is not added to the returned list.
                                getUserDetail(lu.getGid());
                            }
                        }
                        if (absenceJA != null) {
                            for (int i = 0; i < absenceJA.size(); i++) {
                                boolean isDelUser = false;
                                long absentGid = absenceJA.getLong(i);
                                // Gids found in both absence and deleteList are skipped so each
                                // user is fetched only once. For example, with deleteList gids [5]
                                // and absence [5, 7], only gid 7 is fetched here.
                                if (deleteJA != null) {
                                    for (int j = 0; j < deleteJA.size(); j++) {
                                        long delGid = deleteJA.getJSONObject(j).getLongValue("gid");
                                        if (delGid == absentGid) {
                                            isDelUser = true;
                                            break;
                                        }
                                    }
                                }
                                if (isDelUser) continue;
                                UserInfo absent = UIModel.getDeletedUserByGid(absenceJA.getLong(i));
                                // The gid is read back from the placeholder user rather than taken
                                // from absenceJA directly.
                                getUserDetail(absent.getGid());
                            }
                        }
                        // Only the users from the "user" array are queued for saving here; deleted
                        // and absent users were already stored by getUserDetail.
                        persistUsers(ret);
                        return ret;
                    }
                });
    }

    /**
     *
     * @return 0 : OK
     * 404 : HTTP 404
     * others : failed
     */
    public Integer updatePassword(long gid, String curPwdPlain, String newPwdPlain) {
        // The current password goes in two encodings, encodeStdPwd and encodeRtxPwd, while the new
        // password is sent in the std encoding only.
        JSONObject reqJO = new JSONObject();
        reqJO.put("gid", gid);
        reqJO.put("oldStdPwd", CommonHelper.encodeStdPwd(curPwdPlain));
        reqJO.put("oldRtxPwd", CommonHelper.encodeRtxPwd(curPwdPlain));
        reqJO.put("newStdPwd", CommonHelper.encodeStdPwd(newPwdPlain));

        JSONObject jo = new JSONObject();
        jo.put("req", reqJO);

        return CipherHttpRequests.post(YDURL.Organization.AuthUpdate, jo.toJSONString(),
                new YDHttpCallback<Integer>() {
                    @Override
                    public Integer onFailure(YDHttpResponse response) {
                        // A server status error returns the JSON status code from the body. An
                        // HTTP 404 returns 404, and any other failure returns -1.
                        if (YDHttpResponse.HttpError.StatusCodeError.getErrorString().equals(response.getErrorString())) {
                            return response.getJsonStatusCode();
                        } else if (response.getHttpStatusCode() == 404) {
                            return 404;
                        } else {
                            return -1;
                        }
                    }

                    @Override
                    public Integer onSuccess(YDHttpResponse response) {
                        return 0;
                    }
                });
    }

    /**
     * Returns null on failure or an empty body; a body without "lst" gives an empty list.
     */
    public List getRcaList() {
        return CipherHttpRequests.postEmptyJson(YDURL.RCA.List,
                new YDHttpCallback<List>() {
                    @Override
                    public List onFailure(YDHttpResponse response) {
                        return null;
                    }

                    @Override
                    public List onSuccess(YDHttpResponse response) {
                        if (response.getJson() == null) {
                            return null;
                        } else {
                            return parseRcaInfos(response.getJson().getJSONArray("lst"));
                        }
                    }
                });
    }

    public List getSignatureList(List<Long> gids) {
        // A null or empty gid list returns null without sending a request.
        if (gids == null || gids.isEmpty()) {
            return null;
        }
        JSONArray gidItemList = new JSONArray();
        for (long gid : gids) {
            JSONObject gidItem = new JSONObject();
            gidItem.put("gid", gid);
            // Every gid is sent with version 0, whatever version may be stored locally.
            gidItem.put("version", 0L);
            gidItemList.add(gidItem);
        }
        JSONObject jo = new JSONObject();
        jo.put("gidList", gidItemList);
        return CipherHttpRequests.post(YDURL.Organization.SignatureList, jo.toJSONString(),
                new YDHttpCallback<List>() {
                    @Override
                    public List onFailure(YDHttpResponse response) {
                        return null;
                    }

                    @Override
                    public List onSuccess(YDHttpResponse response) {
                        if (response.getJson() == null) {
                            return null;
                        } else {
                            JSONArray kvItems = response.getJson().getJSONArray("itemList");
                            // Each item becomes a KVInfo named "signature" keyed by gid; a missing
                            // "itemList" gives null.
                            return parseKvInfos("signature", kvItems);
                        }
                    }
                });
    }

    /**
     *
     * @return Pair(0, version) : success
     *          Pair(code, 0) : failure with error code (404 for HTTP 404, -1 otherwise)
     */
    public Pair setSignature(String signature) {
        JSONObject jo = new JSONObject();
        jo.put("sign", signature);
        return CipherHttpRequests.post(YDURL.Organization.SignatureSet, jo.toJSONString(),
                new YDHttpCallback<Pair>() {
                    @Override
                    public Pair onFailure(YDHttpResponse response) {
                        int code;
                        // Maps failures the same way as updatePassword, but wraps the code in a
                        // Pair with version 0.
                        if (YDHttpResponse.HttpError.StatusCodeError.getErrorString().equals(response.getErrorString())) {
                            code = response.getJsonStatusCode();
                        } else if (response.getHttpStatusCode() == 404) {
                            code = 404;
                        } else {
                            code = -1;
                        }
                        return new Pair(code, 0L);
                    }

                    @Override
                    public Pair onSuccess(YDHttpResponse response) {
                        long version = 0;
                        // A success without a body still reports success, with version 0.
                        if (response.getJson() != null) {
                            version = response.getJson().getLongValue("version");
                        }
                        return new Pair(0, version);
                    }
                });
    }

    /**
     * Sends the caller's JSON object unchanged under "req" and returns 0 on success or the failure
     * code as in updatePassword; the Integer result is unboxed to int.
     */
    public int updateUser(JSONObject joReq) {
        JSONObject jo = new JSONObject();
        jo.put("req", joReq);
        return CipherHttpRequests.post(YDURL.Organization.UserUpdate, jo.toJSONString(),
                new YDHttpCallback<Integer>() {
                    @Override
                    public Integer onFailure(YDHttpResponse response) {
                        if (YDHttpResponse.HttpError.StatusCodeError.getErrorString().equals(response.getErrorString())) {
                            return response.getJsonStatusCode();
                        } else if (response.getHttpStatusCode() == 404) {
                            return 404;
                        } else {
                            return -1;
                        }
                    }

                    @Override
                    public Integer onSuccess(YDHttpResponse response) {
                        return 0;
                    }
                });
    }
}
