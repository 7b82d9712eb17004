/*
 * Holds one account's identity and profile fields, which can only be read through getters once the
 * object is built. It is filled from the native AccountInfo, from a JSON object with short keys,
 * or by copying another instance. The no-argument constructor gives a placeholder account.
 */
package im.xinda.youdu.sdk.storage;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.jgapi.AccountInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.utils.DeviceUtils;

/**
 * SDK 返回的账号信息对象，该对象包括账号的一些基本信息（用户名、email等）
 */  
public class YDAccountInfo {

    /**
     * The statistics model reads this as the "buin" field and sends it when fetching the upload
     * flag.
     */
    private int buin;
    private long gid;
    private int orgId;
    private String identifyToken;

    private String userName;
    private String chsName;
    private String engName;
    private String email;
    private int gender;
    private String phone;
    private String mobile;
    private String serverType;
    private long serverVersion;

    /**
     * Placeholder with buin 0, gid 1 and the device's first UUID as the user name; every other
     * field stays null or 0.
     */
    public YDAccountInfo(){
        userName = DeviceUtils.getFirstUUIDFrom(YDApiClient.INSTANCE.getContext());
        gid = 1;
    }

    public int getBuin() {
        return buin;
    }

    public String getChsName() {
        return chsName;
    }

    public String getEmail() {
        return email;
    }

    public String getEngName() {
        return engName;
    }

    public int getGender() {
        return gender;
    }

    public long getGid() {
        return gid;
    }

    public String getIdentifyToken() {
        return identifyToken;
    }

    public String getMobile() {
        return mobile;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getPhone() {
        return phone;
    }

    public String getServerType() {
        return serverType;
    }

    public long getServerVersion() {
        return serverVersion;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Copies each field through the native object's Get methods, including identifyToken, which
     * the JSON constructor does not set.
     */
    public YDAccountInfo(AccountInfo accountInfo) {
        buin = accountInfo.GetBuin();
        gid = accountInfo.GetGid();
        orgId = accountInfo.GetOrgId();
        userName = accountInfo.GetUserName();
        identifyToken = accountInfo.GetIdentifyToken();

        chsName = accountInfo.GetChsName();
        engName = accountInfo.GetEngName();
        email = accountInfo.GetEmail();
        gender = accountInfo.GetGender();

        phone = accountInfo.GetPhone();
        mobile = accountInfo.GetMobile();
        serverType = accountInfo.GetServerType();
        serverVersion = accountInfo.GetServerVer();
    }

    /**
     * Keys differ from the field names ("org", "user", "chs", "eng"). In fastjson, missing numeric
     * keys read as 0 and missing strings as null. identifyToken is not read here, so it stays
     * null.
     */
    public YDAccountInfo(JSONObject jsonObject) {
        buin = jsonObject.getIntValue("buin");
        gid = jsonObject.getLongValue("gid");
        orgId = jsonObject.getIntValue("org");
        userName = jsonObject.getString("user");

        chsName = jsonObject.getString("chs");
        engName = jsonObject.getString("eng");
        email = jsonObject.getString("email");
        gender = jsonObject.getIntValue("gender");

        phone = jsonObject.getString("phone");
        mobile = jsonObject.getString("mobile");
        serverType = jsonObject.getString("serverType");
        serverVersion = jsonObject.getIntValue("serverVersion");
    }

    /**
     * Field-by-field copy; string fields share references with the source, and the class has no
     * setters to change them afterwards.
     */
    public YDAccountInfo(YDAccountInfo accountInfo) {
        buin = accountInfo.getBuin();
        gid = accountInfo.getGid();
        orgId = accountInfo.getOrgId();
        identifyToken = accountInfo.getIdentifyToken();
        userName = accountInfo.getUserName();

        chsName = accountInfo.getChsName();
        engName = accountInfo.getEngName();
        email = accountInfo.getEmail();
        gender = accountInfo.getGender();

        phone = accountInfo.getPhone();
        mobile = accountInfo.getMobile();
        serverType = accountInfo.getServerType();
        serverVersion = accountInfo.getServerVersion();
    }
}
