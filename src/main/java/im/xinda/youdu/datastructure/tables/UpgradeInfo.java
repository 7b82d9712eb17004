/*
 * Stored record of an app upgrade offer, keyed by version name, with need and force flags, URLs, a
 * description, a last upgrade time and download state with the APK path. The m_-prefixed accessors
 * read and write the same fields as the plain ones. descUrl has no column annotation.
 */
package im.xinda.youdu.datastructure.tables;

import im.xinda.youdu.lib.xutils.db.annotation.Column;
import im.xinda.youdu.lib.xutils.db.annotation.Id;
import im.xinda.youdu.lib.xutils.db.annotation.NoAutoIncrement;
import im.xinda.youdu.lib.xutils.db.annotation.Table;
import im.xinda.youdu.lib.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.Date;

@Table(name = "upgradeInfo")
public class UpgradeInfo implements Serializable {
    @Column(column = "isNeedUpgrade")
    private boolean needUpgrade;
    @Column(column = "upgradeUrl")
    private String upgradeUrl;
    @Id(column = "versionName")
    @NoAutoIncrement
    private String versionName;
    @Column(column = "upgradeDesc")
    private String upgradeDesc;
    @Column(column = "lastUpgradeTime")
    private Date lastUpgradeTime;
    @Column(column = "isForce")
    private boolean force;
    @Column(column = "url")
    private String url;
    private String descUrl;
    @Column(column = "isDownloaded")
    private boolean downloaded;
    @Column(column = "apkPath")
    private String apkPath;
    /**
     * Not stored; an instance from either constructor starts as true until setIsLocal changes it.
     */
    @Transient
    private boolean local = true;
    

    /**
     * Strings become empty and needUpgrade false, while force, url, descUrl, downloaded and
     * apkPath keep Java defaults. lastUpgradeTime gets a fixed value from the deprecated Date(int,
     * int, int) constructor, not the current time.
     */
    public UpgradeInfo() {
        needUpgrade = false;
        upgradeUrl = "";
        versionName = "";
        upgradeDesc = "";
        lastUpgradeTime = new Date(0, 0, 0);
    }

    /**
     * The m_hisUrl argument goes to upgradeUrl, and url is stored separately. lastUpgradeTime gets
     * the same fixed start value as the no-argument constructor, and downloaded and apkPath stay
     * false and null.
     */
    public UpgradeInfo(boolean m_isNeedUpdate, String m_hisUrl, String m_versionName, boolean isForce, String url, String descUrl, String desc) {
        needUpgrade = m_isNeedUpdate;
        upgradeUrl = m_hisUrl;
        versionName = m_versionName;
        upgradeDesc = desc;
        lastUpgradeTime = new Date(0, 0, 0);

        force = isForce;
        this.url = url;
        this.descUrl = descUrl;
    }



    public boolean isNeedUpgrade() { return needUpgrade; }
    public String getUpgradeUrl() { return upgradeUrl; }
    public String getVersionName(){ return versionName; }
    public String getUpgradeDesc(){ return upgradeDesc; }
    
    public boolean isM_isNeedUpdate() {
        return needUpgrade;
    }

    public void setM_isNeedUpdate(boolean m_isNeedUpdate) {
        this.needUpgrade = m_isNeedUpdate;
    }

    public String getM_hisUrl() {
        return upgradeUrl;
    }

    public void setM_hisUrl(String m_hisUrl) {
        this.upgradeUrl = m_hisUrl;
    }

    public String getM_versionName() {
        return versionName;
    }

    public void setM_versionName(String m_versionName) {
        this.versionName = m_versionName;
    }

    public String getM_upgradeDesc() {
        return upgradeDesc;
    }

    public void setM_upgradeDesc(String m_descText) {
        this.upgradeDesc = m_descText;
    }

    public Date getM_lastUpgradeTime() {
        return lastUpgradeTime;
    }

    public void setM_lastUpgradeTime(Date m_lastTime) {
        this.lastUpgradeTime = m_lastTime;
    }

    public Date getLastUpgradeTime() {
        return lastUpgradeTime;
    }

    /**
     * The assert fires only when assertions are enabled; otherwise a null is stored.
     * setM_lastUpgradeTime writes the same field without any check.
     */
    public void setLastUpgradeTime(Date lastUpgradeTime) {
    	assert(lastUpgradeTime != null) : "time is null!";
        this.lastUpgradeTime = lastUpgradeTime;
    }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public boolean isForce() { return force; }

    public void setIsForce(boolean bForce) { this.force = bForce; }

    public boolean isDownloaded() { return downloaded; }

    public void setIsDownloaded(boolean downloaded) { this.downloaded = downloaded; }

    public String getApkPath() {  return apkPath; }

    public void setApkPath(String apkPath) { this.apkPath = apkPath; }

    public String getDescUrl() {
        return descUrl;
    }

    public void setDescUrl(String descUrl) {
        this.descUrl = descUrl;
    }

    public boolean isLocal() { return local;}
    public void setIsLocal(boolean isLocal) { this.local = isLocal; }
}
