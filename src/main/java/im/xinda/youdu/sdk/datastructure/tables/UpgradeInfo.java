/*
 * Stores the upgrade state for one app version in the upgradeInfo table, keyed by the version name
 * with no auto-increment. The state covers whether an upgrade is needed, the download and
 * description addresses, whether it is forced, and where the downloaded apk lives. The full
 * constructor trims the description text, and the no-argument constructor fills empty defaults.
 * isApkDownloaded checks the stored downloaded flag against the file system, and isLocal lives
 * only in memory.
 */
package im.xinda.youdu.sdk.datastructure.tables;

import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.NoAutoIncrement;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.Date;

@Table(name = "upgradeInfo")
public class UpgradeInfo implements Serializable {
    @Column(column = "isNeedUpgrade")
    private boolean m_isNeedUpdate;//是否需要升级
    @Column(column = "upgradeUrl")
    private String m_hisUrl;//升级地址
    @Id(column = "versionName")
    @NoAutoIncrement
    private String m_versionName;//app版本
    @Column(column = "upgradeDesc")
    private String m_upgradeDesc;//升级描述
    @Column(column = "lastUpgradeTime")
    private Date m_lastShowDialogTime;//最后显示对话框的时间
    @Column(column = "isForce")
    private boolean isForce;//是否是强制升级
    @Column(column = "url")
    private String url;//新版app在网络上的url
    @Column(column = "isDownloaded")
    private boolean isDownloaded; //是否已经下载

    public String getDescUrl() {
        return descUrl;
    }

    public void setDescUrl(String descUrl) {
        this.descUrl = descUrl;
    }

    private String descUrl; //desc的URL地址 //目标版本的描述文件
    @Column(column = "apkPath")
    private String apkPath; //本地apk地址
    /**
     * Starts as true for every new object whichever constructor is used, so setIsLocal must be
     * called to mark one as not local.
     */
    @Transient
    private boolean isLocal = true; //在加载时是否是从本地加载的

    public boolean isLocal() {
        return isLocal;
    }
    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * True only when the flag is set and a file exists at apkPath, so a deleted apk reads as not
     * downloaded even when the stored flag says it is.
     */
    public boolean isApkDownloaded(){
        return isDownloaded && FileUtils.isFileExists(apkPath);
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Fills non-null defaults so the string getters return "" rather than null, while url, descUrl
     * and apkPath stay null. The deprecated Date(int, int, int) constructor gives a fixed time
     * long in the past, computed in the local time zone.
     */
    public UpgradeInfo() {
        m_isNeedUpdate = false;
        m_hisUrl = "";
        m_versionName = "";
        m_upgradeDesc = "";
        m_lastShowDialogTime = new Date(0, 0, 0);
    }

    public boolean isForce() {
        return this.isForce;
    }

    public void setIsForce(boolean isForce){
        this.isForce = isForce;
    }

    /**
     * versionDesc must not be null because lastIndexOf is called on it. Everything from its last
     * newline onward is dropped, so "a\nb\nc" becomes "a\nb", and text with no newline is kept
     * whole. apkPath and isDownloaded keep their defaults.
     */
    public UpgradeInfo(boolean isNeedUpdate, String hisUrl, String versionName, boolean isForce, String url, String descUrl, String versionDesc) {
        this.m_isNeedUpdate = isNeedUpdate;
        this.m_hisUrl = hisUrl;
        this.m_versionName = versionName;
        int endIndexOfContent = versionDesc.lastIndexOf("\n");
        if(endIndexOfContent != -1) {
            versionDesc = versionDesc.substring(0, endIndexOfContent);//去掉最后一个换行及其后的内容
        }

        this.m_upgradeDesc = versionDesc;
        this.m_lastShowDialogTime = new Date(0, 0, 0);
        this.isForce = isForce;
        this.url = url;
        this.descUrl = descUrl; //设置url地址
    }

    public boolean isNeedUpgrade() {
        return this.m_isNeedUpdate;
    }

    public String getUpgradeUrl() {
        return this.m_hisUrl;
    }

    public String getVersionName() {
        return this.m_versionName;
    }

    public String getUpgradeDesc() {
        return this.m_upgradeDesc;
    }

    public Date getLastShowDialogTime() {
        return this.m_lastShowDialogTime;
    }

    /**
     * Reads the same field as isNeedUpgrade; each m_ accessor mirrors a plain-named one over the
     * same field.
     */
    public boolean isM_isNeedUpdate() {
        return m_isNeedUpdate;
    }

    public void setM_isNeedUpdate(boolean m_isNeedUpdate) {
        this.m_isNeedUpdate = m_isNeedUpdate;
    }

    public String getM_hisUrl() {
        return m_hisUrl;
    }

    public void setM_hisUrl(String m_hisUrl) {
        this.m_hisUrl = m_hisUrl;
    }

    public String getM_versionName() {
        return m_versionName;
    }

    public void setM_versionName(String m_versionName) {
        this.m_versionName = m_versionName;
    }

    public String getM_upgradeDesc() {
        return m_upgradeDesc;
    }

    public void setM_upgradeDesc(String m_upgradeDesc) {
        this.m_upgradeDesc = m_upgradeDesc;
    }

    public void setLastShowDialogTime(Date m_lastShowDialogTime) {
        this.m_lastShowDialogTime = m_lastShowDialogTime;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }
}
