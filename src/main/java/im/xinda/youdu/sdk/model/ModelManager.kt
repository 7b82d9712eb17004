/*
 * Owns the state of one account: its account info, an AccountDataManager built from that info, a
 * map of error codes keyed by request id, and one instance of each feature model. Each model
 * getter uses double-checked locking on the manager itself, so the first call constructs the
 * concrete implementation and passes it this manager, and later calls return the same instance.
 * The data manager is assigned in the init block before any getter can be called from outside, so
 * models constructed later can rely on it.
 */
package im.xinda.youdu.sdk.model

import app.data.AccountDataManager
import im.xinda.youdu.sdk.lib.utils.FileUtils
import im.xinda.youdu.sdk.storage.YDAccountInfo
import java.util.concurrent.ConcurrentHashMap

class ModelManager(accountInfo: YDAccountInfo) : ModelBaseManager() {

    /**
     * Reads the flags from the data manager of AppSessionManager.getAccountModel(), not from this
     * instance's dataManager, and returns true only when the session, message, org and local
     * databases all report open.
     */
    override fun dbsIsCreated(): Boolean {
        val mm = AppSessionManager.getAccountModel().dataManager
        return mm.sessionDao.isDbOpen &&
                mm.messageDao.isDbOpen &&
                mm.orgDao.isOrgDbOpen &&
                mm.orgDao.isLocalDbOpen
    }

    /**
     * Written only by setErrorCode, where a later code for the same requestId replaces the earlier
     * one; ConcurrentHashMap lets request threads record and read codes without extra locking.
     */
    private val errorCodes = ConcurrentHashMap<String, Int>()

    /**
     * Assigned only in init and updateAccountInfo, each time to a new YDAccountInfo constructed
     * from the given info.
     */
    var accountInfo: YDAccountInfo
        private set

    /**
     * A val with no initializer, so the init block must assign it exactly once; it is never
     * replaced, and updateAccountInfo changes only its accountInfo.
     */
    val dataManager: AccountDataManager

    // Models are created on first access and reused afterwards.
    @Volatile private var orgModel: YDOrgModel? = null
    @Volatile private var sessionModel: YDSessionModel? = null
    @Volatile private var stateModel: YDStateModel? = null
    @Volatile private var msgModel: YDMessageModel? = null
    @Volatile private var upgradeModel: YDUpgradeModel? = null
    @Volatile private var searchModel: YDSearchModel? = null
    @Volatile private var collectionModel: YDCollectionModel? = null
    @Volatile private var selectModel: YDSelectModel? = null
    @Volatile private var settingModel: YDSettingModel? = null
    @Volatile private var attachmentModel: AttachmentModel? = null
    @Volatile private var otherModel: YDOtherModel? = null
    @Volatile private var avatarModel: YDAvatarModel? = null
    @Volatile private var uploadModel: YDUploadModel? = null
    @Volatile private var assistantModel: YDAssistantModel? = null
    @Volatile private var applicationSessionModel: YDApplicationSessionModel? = null
    @Volatile private var monitorModel: OnlineMonitorModel? = null
    @Volatile private var vpnModel: YDVPNModel? = null
    @Volatile private var agoraModel: AgoraModel? = null
    @Volatile private var openViduModel: YDOpenViduModel? = null

    override fun getAttachmentModel(): AttachmentModel {
        if (attachmentModel == null) {
            // Every getter locks the same monitor, so building one model briefly blocks building
            // any other; the lock is reentrant, so a model constructor may call another getter on
            // the same thread.
            synchronized(this) {
                if (attachmentModel == null) {
                    attachmentModel = AttachmentModel(this)
                }
            }
        }
        // Cannot throw here, because the field is only ever set to a non-null instance and never
        // cleared.
        return attachmentModel!!
    }

    override fun getAgoraModel(): AgoraModel {
        if (agoraModel == null) {
            synchronized(this) {
                if (agoraModel == null) {
                    agoraModel = AgoraModel(this)
                }
            }
        }
        return agoraModel!!
    }

    override fun getApplicationSessionModel(): YDApplicationSessionModel {
        if (applicationSessionModel == null) {
            synchronized(this) {
                if (applicationSessionModel == null) {
                    // The YDApplicationSessionModel contract is served by FileAppSessionModel;
                    // other getters map contracts to implementations in the same way, such as
                    // getMsgModel to MessageSender.
                    applicationSessionModel = FileAppSessionModel(this)
                }
            }
        }
        return applicationSessionModel!!
    }

    override fun getAssistantModel(): YDAssistantModel {
        if (assistantModel == null) {
            synchronized(this) {
                if (assistantModel == null) {
                    assistantModel = AssistantModelImpl(this)
                }
            }
        }
        return assistantModel!!
    }

    override fun getAvatarModel(): YDAvatarModel {
        if (avatarModel == null) {
            synchronized(this) {
                if (avatarModel == null) {
                    avatarModel = AvatarModelImpl(this)
                }
            }
        }
        return avatarModel!!
    }

    override fun getCollectionModel(): YDCollectionModel {
        if (collectionModel == null) {
            synchronized(this) {
                if (collectionModel == null) {
                    collectionModel = CollectionModelImpl(this)
                }
            }
        }
        return collectionModel!!
    }

    override fun getMsgModel(): YDMessageModel {
        if (msgModel == null) {
            synchronized(this) {
                if (msgModel == null) {
                    msgModel = MessageSender(this)
                }
            }
        }
        return msgModel!!
    }

    override fun getMonitorModel(): OnlineMonitorModel {
        if (monitorModel == null) {
            synchronized(this) {
                if (monitorModel == null) {
                    monitorModel = OnlineMonitorModel(this)
                }
            }
        }
        return monitorModel!!
    }

    override fun getOpenViduModel(): YDOpenViduModel {
        if (openViduModel == null) {
            synchronized(this) {
                if (openViduModel == null) {
                    openViduModel = ConferenceReminderModel(this)
                }
            }
        }
        return openViduModel!!
    }

    override fun getOrgModel(): YDOrgModel {
        if (orgModel == null) {
            synchronized(this) {
                if (orgModel == null) {
                    orgModel = OrgTreeModel(this)
                }
            }
        }
        return orgModel!!
    }

    override fun getOtherModel(): YDOtherModel {
        if (otherModel == null) {
            synchronized(this) {
                if (otherModel == null) {
                    otherModel = OtherModelImpl(this)
                }
            }
        }
        return otherModel!!
    }

    override fun getSearchModel(): YDSearchModel {
        if (searchModel == null) {
            synchronized(this) {
                if (searchModel == null) {
                    searchModel = SearchModelImpl(this)
                }
            }
        }
        return searchModel!!
    }

    override fun getSelectModel(): YDSelectModel {
        if (selectModel == null) {
            synchronized(this) {
                if (selectModel == null) {
                    selectModel = RecommendedUserModel(this)
                }
            }
        }
        return selectModel!!
    }

    override fun getSessionModel(): YDSessionModel {
        if (sessionModel == null) {
            synchronized(this) {
                if (sessionModel == null) {
                    sessionModel = SessionModelImpl(this)
                }
            }
        }
        return sessionModel!!
    }

    override fun getSettingModel(): YDSettingModel {
        if (settingModel == null) {
            synchronized(this) {
                if (settingModel == null) {
                    settingModel = SettingModelImpl(this)
                }
            }
        }
        return settingModel!!
    }

    override fun getStateModel(): YDStateModel {
        if (stateModel == null) {
            synchronized(this) {
                if (stateModel == null) {
                    stateModel = UserStateModel(this)
                }
            }
        }
        return stateModel!!
    }

    override fun getUpgradeModel(): YDUpgradeModel {
        if (upgradeModel == null) {
            synchronized(this) {
                if (upgradeModel == null) {
                    upgradeModel = UpgradeModelImpl(this)
                }
            }
        }
        return upgradeModel!!
    }

    override fun getUploadModel(): YDUploadModel {
        if (uploadModel == null) {
            synchronized(this) {
                if (uploadModel == null) {
                    uploadModel = QiniuUploadModel(this)
                }
            }
        }
        return uploadModel!!
    }

    override fun getVPNModel(): YDVPNModel {
        if (vpnModel == null) {
            synchronized(this) {
                if (vpnModel == null) {
                    vpnModel = VpnModelImpl(this)
                }
            }
        }
        return vpnModel!!
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so errorCodes and
     * the null model fields are already set when this block runs.
     */
    init {
        this.accountInfo = YDAccountInfo(accountInfo)
        this.dataManager = AccountDataManager(this.accountInfo)
    }

    fun updateAccountInfo(info: YDAccountInfo) {
        accountInfo   = YDAccountInfo(info);
        // dataManager receives the passed object itself, while accountInfo holds the new instance
        // built on the line above.
        dataManager.accountInfo = info;
    }


    override fun getYdAccountInfo(): YDAccountInfo = accountInfo

    /**
     * Returns the stored code or -1 when none was recorded; after setErrorCode("r1", 5), "r1"
     * gives 5 and an unseen id gives -1.
     */
    override fun getErrorCode(requestId: String): Int =
        if (errorCodes.get(requestId) != null) {
            errorCodes.get(requestId)!!
        } else {
            -1
        }

    /**
     * Resolves the directory from the account data manager, which picks the path for the given
     * PathType.
     */
    override fun getFileDirectory(pathType: FileUtils.PathType): String {
        val path: String = dataManager.getAccountPath(pathType)
        return path
    }

    override fun setErrorCode(requestId: String, errorCode: Int) {
        errorCodes[requestId] = errorCode
    }
}
