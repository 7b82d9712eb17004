package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.storage.YDAccountInfo;

/**
 * Each model is an abstract getter that a subclass supplies, so callers depend only on these
 * abstract types.
 */
public abstract class ModelBaseManager {
    public abstract AgoraModel getAgoraModel();
    public abstract YDSelectModel getSelectModel();
    public abstract YDVPNModel getVPNModel();
    public abstract YDStateModel getStateModel();
    public abstract YDOrgModel getOrgModel();
    public abstract YDMessageModel getMsgModel();
    public abstract YDAttachmentModel getAttachmentModel();
    public abstract YDAvatarModel getAvatarModel();
    public abstract YDSessionModel getSessionModel();
    public abstract YDSettingModel getSettingModel();
    public abstract YDSearchModel getSearchModel();
    public abstract YDOtherModel getOtherModel();
    public abstract YDUploadModel getUploadModel();
    public abstract YDUpgradeModel getUpgradeModel();
    public abstract YDCollectionModel getCollectionModel();
    public abstract YDApplicationSessionModel getApplicationSessionModel();
    public abstract YDAssistantModel getAssistantModel();
    public abstract YDAccountInfo getYdAccountInfo();
    public abstract String getFileDirectory(FileUtils.PathType pathType);
    public abstract YDMonitorModel getMonitorModel();
    public abstract boolean dbsIsCreated();
    /**
     * Error codes are stored and read back per request id; setErrorCode and getErrorCode must use
     * the same id.
     */
    public abstract int getErrorCode(String requestId);
    public abstract void setErrorCode(String requestId, int errorCode);
    public abstract YDOpenViduModel getOpenViduModel();
}
