/*
 * Sends account, security, QR-login and invitation requests to the server, and keeps a few local
 * account flags. Each network method builds a JSON body and posts it through CipherHttpRequests
 * with an anonymous YDHttpCallback. It returns the value that the callback's onSuccess or
 * onFailure hands back, so callers get a plain boolean, number, list or Pair instead of a
 * response. The flag methods read and write booleans in the private "Common" SharedPreferences of
 * the SDK context. The offline-password check goes through the owning manager's common-config
 * manager.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.DeviceInfo;
import im.xinda.youdu.sdk.item.WipeInfo;
import im.xinda.youdu.sdk.lib.utils.DeviceUtils;
import im.xinda.youdu.sdk.model.CipherHttpRequests;
import im.xinda.youdu.sdk.model.YDHttpCallback;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDURL;
import im.xinda.youdu.sdk.utils.FileCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络API
 */
public class AccountApi {

    /**
     * Owning data manager; isOfflinePswEnabled reaches its common-config manager through this
     * reference.
     */
    private AccountDataManager app;
    private FileCache store;
    
    protected AccountApi(AccountDataManager app) {
        this.app = app;
        this.store = this.app.getPrefStore();
    }

    /**
     * 扫码登录
     */
    public boolean confirmQrLogin(int type, String uuidString, int action) {
        // The body is {"req": {...}} with uuid and action passed through as given. For example,
        // uuid "abc", action 1 and type 3 give
        // {"req":{"uuid":"abc","action":1,"type":"login_monitor"}}.
        JSONObject req = new JSONObject();
        req.put("uuid", uuidString);
        req.put("action", action);
        // Only type 3 adds the type field; any other type value sends uuid and action alone.
        if (type == 3) {
            req.put("type", "login_monitor");
        }
        JSONObject params = new JSONObject();
        params.put("req", req);
        // The result is true exactly when the request reaches onSuccess; the response body is not
        // inspected, and every failure maps to false.
        boolean success = CipherHttpRequests.post(YDURL.QRCode.Confirm, params.toJSONString(), new YDHttpCallback<Boolean>() {

            @Override
            public Boolean onFailure(YDHttpResponse rsp) {
                return false;
            }

            @Override
            public Boolean onSuccess(YDHttpResponse rsp) {
                return true;
            }
        });
        return success;
    }

    /**
     * 修改密码
     */
    public boolean changePassword() {
        JSONObject params = new JSONObject();

        Boolean changePswResult = CipherHttpRequests.post(YDURL.Security.ChangePsw, params.toJSONString(), new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onFailure(YDHttpResponse rsp) {
                return false;
            }

            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                // A successful request is not enough: the answer is the server's "value" boolean,
                // and a missing body or field gives false, because getBooleanValue defaults to
                // false.
                if (response.getJson() != null) {
                    boolean value = response.getJson().getBooleanValue("value");
                    return value;
                }
                return false;
            }
        });

        return changePswResult;
    }

    /**
     * 获取邀请配置
     */
    public JSONObject getInvitationConfig() {
        // No parameters are sent. A failure returns null, so callers must null-check before
        // reading the config.
        JSONObject obj = CipherHttpRequests.postEmptyJson(YDURL.Invitation.INVITATION_GET, new YDHttpCallback<JSONObject>() {


            @Override
            public JSONObject onFailure(YDHttpResponse rsp) {
                return null;
            }

            @Override
            public JSONObject onSuccess(YDHttpResponse response) {
                // Copies only enable, template, url and enableSms into a fresh object and drops
                // any other response fields; absent booleans become false and absent strings null.
                boolean enable = response.getJson().getBooleanValue("enable");
                String template = response.getJson().getString("template");
                String url = response.getJson().getString("url");
                boolean enableSms = response.getJson().getBooleanValue("enableSms");
                JSONObject result = new JSONObject();
                result.put("enable", enable);
                result.put("template", template);
                result.put("url", url);
                result.put("enableSms", enableSms);
                return result;
            }
        });
        return obj;
    }

    /**
     * Builds one DeviceInfo per items entry, in array order. A null array yields null, but an
     * empty array yields an empty list; a missing loginTime or flag reads as 0.
     */
    private List parseDeviceList(JSONArray array) {
        if (array == null) return null;
        List<DeviceInfo> plist = new ArrayList<DeviceInfo>();
        for (int i = 0; i < array.size(); ++i) {
            DeviceInfo info = new DeviceInfo();
            JSONObject obj = array.getJSONObject(i);
            info.setDeviceId(obj.getString("deviceId"));
            info.setDeviceName(obj.getString("deviceName"));
            info.setDeviceLabel(obj.getString("deviceLabel"));
            info.setLoginTime(obj.getLongValue("loginTime"));
            info.setFlag(obj.getIntValue("flag"));
            plist.add(info);
        }
        return plist;
    }


    /**
     * Returns the parsed device list, or null when the request fails or the response has no items
     * array.
     */
    public List getDeviceList() {
        JSONObject params = new JSONObject();
        List listObj = CipherHttpRequests.post(YDURL.Security.DeviceList, params.toJSONString(), new YDHttpCallback<List>() {
            @Override
            public List onFailure(YDHttpResponse rsp) {
                return null;
            }

            @Override
            public List onSuccess(YDHttpResponse response) {
                JSONObject o = response.getJson();
                JSONArray array = o.getJSONArray("items");
                List<DeviceInfo> plist = parseDeviceList(array);
                return plist;
            }
        });

        return listObj;
    }

    /**
     * Reads the flag that setMustConnectVPN stores, from the same file and key; it is false until
     * a value has been saved.
     */
    public boolean isMustConnectVPN() {
       return YDApiClient.INSTANCE.getContext().getSharedPreferences("Common", Context.MODE_PRIVATE)
                .getBoolean("mustConnectVPN",false);
    }

    /**
     * Returns the server's integer "value" for one named setting. -1 means the request failed or
     * carried no JSON, so a real setting of -1 looks the same as a failure; a missing field gives
     * 0.
     */
    public int getCommonConfig(String key){
        JSONObject params = new JSONObject();
        params.put("key",key);
        Integer obj = CipherHttpRequests.post(YDURL.Setting.CommonCfg, params.toJSONString(), new YDHttpCallback<Integer>() {
            @Override
            public Integer onFailure(YDHttpResponse ydHttpResponse) {
                return -1;
            }

            @Override
            public Integer onSuccess(YDHttpResponse ydHttpResponse) {
                if (ydHttpResponse.getJson() != null) {
                    return ydHttpResponse.getJson().getIntValue("value");
                }
                return -1;
            }
        });
        return obj;
    }

    /**
     * Both callbacks return null and the post result is dropped, so the caller cannot learn
     * whether the SMS request succeeded.
     */
    public void sendInviteSms(List gids,String content){
        JSONObject params = new JSONObject();
        params.put("gids",gids);
        params.put("content",content);
        CipherHttpRequests.post(YDURL.Invitation.INVITE_SMSSEND, params.toJSONString(), new YDHttpCallback<Object>() {

            @Override
            public Object onFailure(YDHttpResponse rsp) {
                return null;
            }

            @Override
            public Object onSuccess(YDHttpResponse response) {
                return null;
            }
        });
    }

    /**
     * True when the wipe request for this device id gets a successful response; the body is not
     * read.
     */
    public boolean wipeDevice(String deviceId) {
        JSONObject params = new JSONObject();
        params.put("deviceId",deviceId);
        Boolean wipeResult = CipherHttpRequests.post(YDURL.Security.DeviceWipe, params.toJSONString(), new YDHttpCallback<Boolean>() {

            @Override
            public Boolean onFailure(YDHttpResponse ydHttpResponse) {
                return false;
            }

            @Override
            public Boolean onSuccess(YDHttpResponse ydHttpResponse) {
                return true;
            }
        });
        return wipeResult;
    }

    /**
     * Goes through postAlternate. True only means the request succeeded, whatever the response
     * body says.
     */
    public boolean isDeviceWiped(long gid, String deviceId) {
        JSONObject params = new JSONObject();
        params.put("deviceId",deviceId);
        params.put("gid",gid);
        Boolean wipeResult = CipherHttpRequests.postAlternate(YDURL.Security.DeviceWiped, params.toJSONString(), new YDHttpCallback<Boolean>() {

            @Override
            public Boolean onFailure(YDHttpResponse ydHttpResponse) {
                return false;
            }

            @Override
            public Boolean onSuccess(YDHttpResponse ydHttpResponse) {
                return true;
            }
        });
        return wipeResult;
    }


    /**
     * Follows the same pattern as parseDeviceList: null in gives null out, and each entry keeps
     * only buin and gid, with missing values read as 0.
     */
    private List parseWipeList(JSONArray array) {
        if (array == null) return null;
        List<WipeInfo> plist = new ArrayList<WipeInfo>();
        for (int i = 0; i < array.size(); ++i) {
            WipeInfo info = new WipeInfo();
            JSONObject obj = array.getJSONObject(i);
            info.setBuin(obj.getLongValue("buin"));
            info.setGid(obj.getLongValue("gid"));
            plist.add(info);
        }
        return plist;
    }

    /**
     * The Pair's first item tells whether the request failed at transport level (curl code
     * non-zero, or error code equal to HttpRequestFail); the second is the WipeInfo list or null.
     * For example, curl code 0 with any other error code gives false.
     */
    public Pair getWipeList() {
        JSONObject params = new JSONObject();
        params.put("deviceId", DeviceUtils.getDeviceId(YDApiClient.INSTANCE.getContext()));
        Pair pair = CipherHttpRequests.postAlternate(YDURL.Security.WIPELIST, params.toJSONString(), new YDHttpCallback<Pair>() {
            @Override
            public Pair onFailure(YDHttpResponse ydHttpResponse) {
                return new Pair(
                        ydHttpResponse.getCurlCode() != 0 ||
                                ydHttpResponse.getErrorCode() == YDHttpResponse.HttpError.HttpRequestFail.getErrorCode(),
                        null);
            }

            @Override
            public Pair onSuccess(YDHttpResponse ydHttpResponse) {
                JSONObject obj = ydHttpResponse.getJson();
                if (obj == null) {
                    // By De Morgan, !(curl == 0 && err != fail) equals curl != 0 || err == fail,
                    // so this flag is computed exactly as in onFailure.
                    return new Pair<>(
                            !(ydHttpResponse.getCurlCode() == 0
                                    && ydHttpResponse.getErrorCode() != YDHttpResponse.HttpError.HttpRequestFail.getErrorCode()),
                            null);
                } else {
                    // A body without items still yields a Pair, with a null list.
                    JSONArray array = ydHttpResponse.getJson().getJSONArray("items");
                    List<WipeInfo> plist = parseWipeList(array);
                    return new Pair<>(
                            !(ydHttpResponse.getCurlCode() == 0
                                    && ydHttpResponse.getErrorCode() != YDHttpResponse.HttpError.HttpRequestFail.getErrorCode()),
                            plist);
                }
            }
        });
        return pair;
    }

    /**
     * Reads the "hasEnterDeviceList" key that setHasEnteredDeviceList writes; it is false when
     * never set.
     */
    public boolean hasEnteredDeviceList() {
        SharedPreferences sp = YDApiClient.INSTANCE.getContext().getSharedPreferences("Common", Context.MODE_PRIVATE);
        return sp.getBoolean("hasEnterDeviceList", false);
    }

    public void setHasEnteredDeviceList(boolean isSet) {
        SharedPreferences sp = YDApiClient.INSTANCE.getContext().getSharedPreferences("Common", Context.MODE_PRIVATE);
        // apply() updates the in-memory value at once and writes to disk asynchronously.
        sp.edit().putBoolean("hasEnterDeviceList", isSet).apply();
    }

    public void setVideoConferenceFeature(boolean isSet) {
        SharedPreferences sp = YDApiClient.INSTANCE.getContext().getSharedPreferences("Common", Context.MODE_PRIVATE);
        sp.edit().putBoolean("hasVideoConferenceFeature", isSet).apply();
    }

    public void setMustConnectVPN(boolean isSet) {
        SharedPreferences sp = YDApiClient.INSTANCE.getContext().getSharedPreferences("Common", Context.MODE_PRIVATE);
        sp.edit().putBoolean("mustConnectVPN", isSet).apply();
    }

    /**
     * Enabled only when the entry's key equals "true" ignoring case; any other text, such as "1",
     * counts as disabled.
     */
    public boolean isOfflinePswEnabled() {
        return "true".equalsIgnoreCase(app.getCommonConfigManager().getCommonConfig("offlinePswEnable", true).key);
    }

    /**
     * Sends just the uuid, while confirmQrLogin wraps the same field under req with an action.
     * True once the request succeeds, and the body is ignored.
     */
    public boolean scanQrCode(String uuidString) {
        JSONObject params = new JSONObject();
        params.put("uuid", uuidString);
        boolean success = CipherHttpRequests.post(YDURL.QRCode.Scan, params.toJSONString(), new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onFailure(YDHttpResponse rsp) {
                return false;
            }

            @Override
            public Boolean onSuccess(YDHttpResponse rsp) {
                return true;
            }
        });
        return success;
    }
}
