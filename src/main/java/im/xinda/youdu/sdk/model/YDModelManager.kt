/*
 * Holds one account's model objects and builds each on first request, passing this manager to each
 * model's constructor. Every getter uses double-checked locking: it reads a volatile field without
 * a lock, then checks for null again inside synchronized(this), so concurrent first calls produce
 * one instance per field. All getters share the same lock, so building different models for the
 * first time happens one at a time. The manager also keeps its own YDAccountInfo built from the
 * one passed in, which updateAccountInfo replaces while also updating dataManager. Separately, it
 * keeps a table of error codes keyed by request id.
 */
package im.xinda.youdu.sdk.model

import app.attachment.AppContext
import im.xinda.youdu.sdk.lib.utils.FileUtils
import im.xinda.youdu.sdk.storage.YDAccountInfo
import java.util.concurrent.ConcurrentHashMap

class YDModelManager(accountInfo: YDAccountInfo) : ModelBaseManager() {
    @Volatile private var orgModel: YDOrgModel? = null
    @Volatile private var sessionModel: YDSessionModel? = null
    @Volatile private var stateModel: YDStateModel? = null
    @Volatile private var messageModel: YDMessageModel? = null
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
    @Volatile private var monitorModel: YDMonitorModelImpl? = null
    @Volatile private var vpnModel: YDVPNModel? = null
    @Volatile private var agoraModel: AgoraModel? = null
    @Volatile private var openViduModel: YDOpenViduModel? = null

    /**
     * This is a new YDAccountInfo constructed from the argument rather than the caller's object.
     * Only updateAccountInfo can replace it.
     */
    var accountInfo: YDAccountInfo = YDAccountInfo(accountInfo)
        private set

    /**
     * Keys are request ids. setErrorCode writes to this map and getErrorCode reads from it.
     * Nothing in this class removes entries, so the map gains one entry per distinct request id.
     */
    private val errorCodes: ConcurrentHashMap<String, Int> = ConcurrentHashMap()
    /**
     * Kotlin runs property initializers in declaration order, so accountInfo above is already set
     * when AppContext is built from it.
     */
    val dataManager: AppContext = AppContext(this.accountInfo)

    override fun getAttachmentModel(): AttachmentModel {
        // The unlocked check keeps the path for an already-built model free of locking. The second
        // check inside the lock stops a thread that was waiting on the lock from building a second
        // instance after another thread has finished.
        if (attachmentModel == null) {
            synchronized(this) {
                if (attachmentModel == null) {
                    attachmentModel = AttachmentModel(this)
                }
            }
        }
        // The field cannot be null here because the code above either found it set or assigned it
        // under the lock.
        return attachmentModel!!
    }

    /**
     * The return type is the concrete YDMonitorModelImpl, so callers can use its reloadOnlineList
     * and onNotice.
     */
    override fun getMonitorModel(): YDMonitorModelImpl {
        if (monitorModel == null) {
            synchronized(this) {
                if (monitorModel == null) {
                    monitorModel = YDMonitorModelImpl(this)
                }
            }
        }
        return monitorModel!!

    }

    /**
     * Returns true only when the user and session tables exist and the message table has both its
     * index and its trigger. It reads dataManager from the manager that
     * YouduAppManager.getModels() returns, not from this instance's field.
     */
    override fun dbsIsCreated(): Boolean {
        val dataManager: AppContext = YouduAppManager.getModels().dataManager
        return (dataManager.getUserTable().isCreated() &&
                dataManager.getSessionTable().isCreated() &&
                dataManager.getMessageTable().isIndexCreated &&
                dataManager.getMessageTable().isTriggerCreated)
    }

    /**
     * This manager stores a newly constructed YDAccountInfo, while dataManager.setAccountInfo
     * receives the caller's own object.
     */
    fun updateAccountInfo(accountInfo: YDAccountInfo) {
        this.accountInfo = YDAccountInfo(accountInfo)
        dataManager.setAccountInfo(accountInfo)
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
                    applicationSessionModel = ApplicationSessionModelImpl(this)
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
                    collectionModel = CollectionModel(this)
                }
            }
        }
        return collectionModel!!
    }

    /**
     * Returns -1 for any id that setErrorCode never stored. For example, after setErrorCode("r1",
     * 5), getErrorCode("r1") gives 5 and getErrorCode("r2") gives -1.
     */
    override fun getErrorCode(requestId: String): Int {
        if (errorCodes.get(requestId) != null) {
            return errorCodes.get(requestId)!!
        }

        return -1
    }

    override fun getFileDirectory(pathType: FileUtils.PathType): String {
        return dataManager.getFileDirectory(pathType)
    }

    override fun getMsgModel(): YDMessageModel {
        if (messageModel == null) {
            synchronized(this) {
                if (messageModel == null) {
                    messageModel = AssistantMessageUtils(this)
                }
            }
        }
        return messageModel!!
    }

    override fun getOpenViduModel(): YDOpenViduModel {
        if (openViduModel == null) {
            synchronized(this) {
                if (openViduModel == null) {
                    openViduModel = OpenViduModel(this)
                }
            }
        }
        return openViduModel!!
    }

    override fun getOrgModel(): YDOrgModel {
        if (orgModel == null) {
            synchronized(this) {
                if (orgModel == null) {
                    orgModel = OrgModel(this)
                }
            }
        }
        return orgModel!!
    }

    override fun getOtherModel(): YDOtherModel {
        if (otherModel == null) {
            synchronized(this) {
                if (otherModel == null) {
                    otherModel = OtherModel(this)
                }
            }
        }
        return otherModel!!
    }

    override fun getSearchModel(): YDSearchModel {
        if (searchModel == null) {
            synchronized(this) {
                if (searchModel == null) {
                    searchModel = SearchModel(this)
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
                    // Backed by GarsadexVpnModel.
                    vpnModel = GarsadexVpnModel(this)
                }
            }
        }
        return vpnModel!!
    }

    /**
     * Returns the accountInfo property, so it reflects the most recent updateAccountInfo call.
     */
    override val ydAccountInfo: YDAccountInfo
        get() = accountInfo

    /**
     * Calling this again with the same request id replaces the earlier code.
     */
    override fun setErrorCode(requestId: String, code: Int) {
        errorCodes.put(requestId, code)
    }
}
