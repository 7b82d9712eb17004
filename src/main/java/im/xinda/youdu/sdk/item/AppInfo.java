/*
 * Holds one entry of the app and shortcut list: an app id, display name, logo, type and sort
 * order, plus launch details. The launch details (action, package, class, url, gid, department,
 * session) are unpacked by setParam from a Base64 JSON string. Lists sort by sortId through
 * compareTo. equals matches on appId, or, for entries without one, on a key that depends on the
 * type. The Parcel constructor and writeToParcel move the same fields in the same order;
 * introduction, enable, system and edit are not parcelled.
 */
package im.xinda.youdu.sdk.item;

import im.xinda.youdu.R;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.utils.LanguageUtil;

import java.nio.charset.Charset;

public class AppInfo implements Comparable, Parcelable {
    /**
     * Values stored in appType; equals gives kTypeContact, kTypeDept and kTypeSession their own
     * matching keys.
     */
    public static final int kTypeFreqContactEntry = 8;
    public static final int kTypeFreqSessionEntry = 9;
    public static final int kTypeFreqDeptEntry = 10;
    public static final int kTypeWebRequestEntry = 11;
    public static final int kTypeMessageApp = 2;
    public static final int kTypeDept = 5;
    public static final int kTypeContact = 6;
    public static final int kTypeSession = 4;
    public static final int kTypeRTXEntry = 7;
    public static final int kTypeWebEntry = 3;
    public static final int kAppTypeNativeApp = 0;
    public static final int kAppTypeWebApp = 1;
    public static final int kAppTypeViewAllApps = 1001;
    public static final int kAppTypeShortCutManager = 1002;
    public static final int kAppTypeMoreShotCut = 1003;
    /**
     * ClockIn and SysClockAssistant hold the same string, so both names match the same app id.
     */
    public static final String SysClockAssistant = "sysClockAssistant";
    public static final String ClockIn = "sysClockAssistant";
    public static final String NetDisk = "sysNetdisk";
    public static final String SysAppPwd = "sysAppPwd";
    public static final String TaskAssistant = "sysTaskAssistant";
    public static final String MeetingAssistant = "sysMeetingAssistant";
    public static final String SysHtmlDeskAssistant = "sysHtmlDeskAssistant";
    public static final String FileAssistant = "sysFileAssistant";
    public static final String ShortCutMore = "ShortCutMore";
    public static final String SysCustomMenu = "sysChatMsgMenu";
    public static final String DAILY_REPORT_APP_ID = "sysDailyReportAssistant";
    public static final String SysSessionFileSpace = "sysSessionFileSpace";
    public static final String ExmailAssistant="sysExmailAssistant";

    private String introduction;
    private boolean enable;
    private boolean system;
    private boolean edit;
    private String appId;
    private String appName;
    private int appType;
    private String logoId;
    private int sortId;
    private boolean isSso;
    private String param;
    private String action;
    private String packageName;
    private String url;
    private String cls;
    private String downloadUrl;
    private long gid;
    private long deptId;
    private String sessionId;


    public AppInfo() {

    }

    /**
     * Reads in exactly the order writeToParcel writes, so a change to one must be made to the
     * other. Fields that are not parcelled come back as null or false.
     */
    protected AppInfo(Parcel in) {
        this.appId = in.readString();
        this.appName = in.readString();
        this.logoId = in.readString();
        this.appType = in.readInt();
        this.sortId = in.readInt();
        // isSso travels as a byte, and any nonzero value reads back as true.
        this.isSso = in.readByte() != 0;
        this.param = in.readString();
        this.action = in.readString();
        this.packageName = in.readString();
        this.downloadUrl = in.readString();
        this.url = in.readString();
        this.cls = in.readString();
        this.gid = in.readLong();
        this.deptId = in.readLong();
        this.sessionId = in.readString();
    }


    /**
     * 系统密码应用
     */
    public static AppInfo getSysPassModifyApp() {
        // The name comes from a string resource through the client's context, so that context must
        // be available when this is called.
        AppInfo app = new AppInfo();
        app.setAppId(SysAppPwd);
        app.setAppName(YDApiClient.INSTANCE.getContext().getString(R.string.sysAppPwdName));
        app.setSso(true);
        return app;
    }

    public static boolean hideMenu(String appId) {
        // This is a prefix match, so an id such as "sysNetdisk2" also hides the menu. The appId
        // must be non-null.
        return appId.startsWith(NetDisk)
                || appId.startsWith(SysClockAssistant)
                || appId.startsWith(SysAppPwd);
    }

    @Override
    public int compareTo(Object another) {
        // Orders ascending by sortId. For example, sortId 3 against 7 gives -1, and equal sortIds
        // give 0. The argument must be an AppInfo.
        AppInfo other = (AppInfo) another;
        if (sortId < other.sortId)
            return -1;
        else if (sortId > other.sortId)
            return 1;
        else
            return 0;
    }

    public void copy(AppInfo app) {
        // Nothing is copied unless both entries carry the same non-null appId. setParam runs last
        // on the copied param, so the launch fields are derived again from it.
        if (appId != null && appId.equals(app.appId)) {
            setAppName(app.getAppName());
            setAppType(app.getAppType());
            setLogoId(app.getLogoId());
            setSortId(app.getSortId());
            setSso(app.isSso());
            setIntroduction(app.getIntroduction());
            setEnable(app.isEnable());
            setEdit(app.isEdit());
            setSystem(app.isSystem());
            setParam(app.getParam());
        }
    }

    @Override
    public boolean equals(Object o) {

        // The argument is cast directly, so it is expected to be a non-null AppInfo.
        AppInfo other = (AppInfo) o;
        // Without an appId, two entries match only when neither has an appId and their types
        // agree. Contacts then compare by gid, departments by deptId and sessions by sessionId.
        // Any other type returns false, even when compared with itself. For example, two kTypeDept
        // entries with deptId 42 are equal.
        if (this.appId == null) {
            if (other.getAppId() != null)
                return false;
            if (appType != other.getAppType())
                return false;
            switch (appType) {
                case AppInfo.kTypeContact:
                    if (other.getGid() == getGid())
                        return true;
                    break;
                case AppInfo.kTypeDept:
                    if (other.getDeptId() == getDeptId())
                        return true;
                    break;
                case AppInfo.kTypeSession:
                    if (other.getSessionId().equals(getSessionId()))
                        return true;
                    break;
                default:
                    break;
            }
            return false;
        }
        // When an appId is present, only the appIds are compared, whatever the type or other
        // fields.
        return this.appId.equals(other.getAppId());
    }

    public String getAction() {
        return action;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        // Under a US locale the file assistant shows a fixed English name; every other case
        // returns the stored name unchanged.
        String tmpName = appName;
        if (FileAssistant.equals(appId) && LanguageUtil.isUsLocale())
            tmpName = "File Transfer";
        return tmpName;
    }

    public int getAppType() {
        return appType;
    }

    public String getCls() {
        return cls;
    }

    public long getDeptId() {
        return deptId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getGid() {
        return gid;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getLogoId() {
        return logoId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getParam() {
        return param;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getSortId() {
        return sortId;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEdit() {
        return edit;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isSso() {
        return isSso;
    }

    public boolean isSystem() {
        // Four built-in assistant ids count as system even when the flag is false, so
        // setSystem(false) cannot clear it for them.
        return system || FileAssistant.equals(appId)
                || ExmailAssistant.equals(appId)
                || TaskAssistant.equals(appId)
                || MeetingAssistant.equals(appId);


    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setCls(String cls) {
        this.cls = cls;
    }

    public void setDeptId(long deptId) {
        this.deptId = deptId;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setParam(String param) {
        // The raw string is kept as given. An empty or null param leaves the derived fields as
        // they were.
        this.param = param;

        if (!StringUtils.isEmptyOrNull(param)) {
            try {
                // The param is Base64 without line wrapping, decoded as UTF-8 JSON text. If
                // decoding or parsing fails, the error is logged before any setter runs, so the
                // earlier launch fields stay unchanged.
                String json = new String(Base64.decode(param, Base64.NO_WRAP), Charset.forName("UTF-8"));
                JSONObject paramObj = JSON.parseObject(json);
                String action = paramObj.getString("action");
                String packageName = paramObj.getString("packageName");
                String url = paramObj.getString("url");
                String downloadUrl = paramObj.getString("downloadUrl");

                String cls = paramObj.getString("className");
                // A missing gid or deptId becomes 0 rather than failing.
                long gid = paramObj.getLongValue("gid");
                long deptId = paramObj.getLongValue("deptId");
                String sessionId = paramObj.getString("sessionId");
                setGid(gid);
                setDeptId(deptId);
                setSessionId(sessionId);
                setAction(action);
                setCls(cls);
                setPackageName(packageName);
                // url and downloadUrl become "" when absent, while action, packageName, className
                // and sessionId stay null.
                setUrl(url == null ? "" : url);
                setDownloadUrl(downloadUrl == null ? "" : downloadUrl);
            } catch (Exception e) {
                Logger.error(e);
            }

        }

    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public void setSso(boolean isSso) {
        this.isSso = isSso;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public JSONObject toShortcutJsonObject() {
        // Only these four fields are written. appName is the raw stored name, not the localized
        // one, and param is left out, so an entry rebuilt from this JSON has no launch details.
        JSONObject jobj = new JSONObject();
        jobj.put("appId", appId);
        jobj.put("appName", appName);
        jobj.put("logoId", logoId);
        jobj.put("appType", appType);
        return jobj;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format that the Parcel constructor reads back.
        dest.writeString(this.appId);
        dest.writeString(this.appName);
        dest.writeString(this.logoId);
        dest.writeInt(this.appType);
        dest.writeInt(this.sortId);
        dest.writeByte(this.isSso ? (byte) 1 : (byte) 0);
        dest.writeString(this.param);
        dest.writeString(this.action);
        dest.writeString(this.packageName);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.url);
        dest.writeString(this.cls);
        dest.writeLong(this.gid);
        dest.writeLong(this.deptId);
        dest.writeString(this.sessionId);
    }


    /**
     * Rebuilds entries through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            return new AppInfo(source);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
