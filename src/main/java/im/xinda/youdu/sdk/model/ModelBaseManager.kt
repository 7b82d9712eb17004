package im.xinda.youdu.sdk.model

import im.xinda.youdu.sdk.lib.utils.FileUtils
import im.xinda.youdu.sdk.storage.YDAccountInfo

/**
 * Each model is an abstract property that a subclass supplies, so callers depend only on these
 * abstract types.
 */
abstract class ModelBaseManager {
    abstract val agoraModel: AgoraModel
    abstract val selectModel: YDSelectModel
    abstract val vPNModel: YDVPNModel
    abstract val stateModel: YDStateModel
    abstract val orgModel: YDOrgModel
    abstract val msgModel: YDMessageModel
    abstract val attachmentModel: YDAttachmentModel
    abstract val avatarModel: YDAvatarModel
    abstract val sessionModel: YDSessionModel
    abstract val settingModel: YDSettingModel
    abstract val searchModel: YDSearchModel
    abstract val otherModel: YDOtherModel
    abstract val uploadModel: YDUploadModel
    abstract val upgradeModel: YDUpgradeModel
    abstract val collectionModel: YDCollectionModel
    abstract val applicationSessionModel: YDApplicationSessionModel
    abstract val assistantModel: YDAssistantModel
    abstract val ydAccountInfo: YDAccountInfo
    abstract fun getFileDirectory(pathType: FileUtils.PathType): String
    abstract val monitorModel: YDMonitorModel
    abstract fun dbsIsCreated(): Boolean
    /**
     * Error codes are stored and read back per request id; setErrorCode and getErrorCode must use
     * the same id.
     */
    abstract fun getErrorCode(requestId: String): Int
    abstract fun setErrorCode(requestId: String, errorCode: Int)
    abstract val openViduModel: YDOpenViduModel
}
