package im.xinda.youdu.sdk.model

import com.google.gson.Gson
import im.xinda.youdu.sdk.datastructure.tables.PhbCheckRecord
import im.xinda.youdu.sdk.entity.BindMobileRequest
import im.xinda.youdu.sdk.entity.CheckBindMobileYetRequest
import im.xinda.youdu.sdk.entity.GetCodeRequest
import im.xinda.youdu.sdk.entity.ProhibitedWordsResponseData
import im.xinda.youdu.sdk.entity.UploadProhibitedWordsCheckRequest
import im.xinda.youdu.sdk.entity.UploadProhibitedWordsCheckRequestLine
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.BlacklistRequest
import im.xinda.youdu.sdk.item.BlacklistResponse
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.utils.DeviceUtils
import im.xinda.youdu.sdk.lib.utils.DayTimeUtils
import im.xinda.youdu.sdk.network.apiservice.FixDomainService
import im.xinda.youdu.sdk.utils.CoroutineUtils
import im.xinda.youdu.sdk.utils.DateUtils
import im.xinda.youdu.sdk.utils.PreferenceStore
import im.xinda.youdu.sdk.utils.TaskCallback
import im.xinda.youdu.sdk.utils.ToastHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import records.PhbCheckRecordStore
import im.xinda.youdu.R
import java.util.LinkedList
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

object BlacklistManager {
    private val fixDomainService = FixDomainService.getService()

    private val blacklistCache = PreferenceStore(YDApiClient.context, "blackListTime")
    private val prohibitedWordsCache = PreferenceStore(YDApiClient.context, "pw")

    private val dnsResolver = ServerAddressFetcher

    private val blacklistChecking = AtomicBoolean(false)

    private var dnsServersCache: List<BlacklistRequest.Dn>? = null

    var refreshing = AtomicBoolean(false)

    private val prohibitedWordsFetching = AtomicBoolean(false)

    suspend fun bindMobile(mobile: String, code: String): Boolean = try {
        val requestBody = BindMobileRequest(fetchDnsServers(), mobile, code)
        val response = fixDomainService.bindMobile(requestBody)
        when (response.status?.code) {
            0 -> true
            // Code 1 means the mobile is already bound to an account.
            1 -> {
                ToastHelper.showResourceToast(R.string.error_mobile_already_bound)
                false
            }
            else -> {
                response.status?.message?.let { ToastHelper.showToast(it) }
                false
            }
        }
    } catch (e: Exception) {
        // Any failure shows its message, if any, and reports false.
        e.message?.let { ToastHelper.showToast(it) }
        false
    }

    suspend fun fetchProhibitedWords(): ProhibitedWordsResponseData? = withContext(Dispatchers.IO) {
        // 1. 获取账户信息并读取本地缓存
        val accountInfo = YDApiClient.modelManager.ydAccountInfo
        val gson = Gson()
        val localData: ProhibitedWordsResponseData? = gson.fromJson(
            prohibitedWordsCache.getString("PWC${accountInfo.buin}", ""),
            ProhibitedWordsResponseData::class.java
        )

        // 2. 判断是否需要刷新网络数据
        val shouldRefresh = DateUtils.isOlderThanThreeHours(
            prohibitedWordsCache.getLong("PWCFT${accountInfo.buin}", -1)
        )

        // A fresh cache is returned as is, which may be null when nothing was ever stored.
        if (!shouldRefresh) return@withContext localData

        var finalData: ProhibitedWordsResponseData? = null
        try {
            // 3. 请求服务器配置
            val response = fixDomainService.queryProhibitedWordsConfig(
                accountInfo.buin,
                localData?.batch
            )

            if (response.code == 0) {
                // 比较批次，更新数据
                finalData = if (response.data?.batch != null && response.data?.batch == localData?.batch) {
                    localData
                } else {
                    response.data
                }

                // 存入本地缓存
                prohibitedWordsCache.putString("PWC${accountInfo.buin}", gson.toJson(finalData))
                // The fetch time is stored only on code 0, so a failed or thrown request is
                // retried on the next call.
                prohibitedWordsCache.putLong("PWCFT${accountInfo.buin}", System.currentTimeMillis())
            }
        } catch (e: Exception) {
            Logger.error(e)
        }
        // 没有新数据时返回本地旧数据
        finalData ?: localData
    }

    suspend fun uploadProhibitedWords(data: ProhibitedWordsResponseData?) {
        withContext(Dispatchers.IO) {
            val batch = data?.batch ?: return@withContext
            val catalogs = data.catalogs ?: return@withContext
            val accountInfo = YDApiClient.modelManager.ydAccountInfo

            // Nothing is scanned while the account has no buin or gid.
            if (accountInfo.buin == 0 || accountInfo.gid == 0L) return@withContext

            val db = PhbCheckRecordStore
            val records = db.queryRecords(listOf(batch), accountInfo.buin.toLong()).associateBy { it.startTimeMills }
            val pastDays = DayTimeUtils.getPastDaysMidnightTimestamps(7)

            // 重点：找出还没检查过的天数
            val missingDays = pastDays.filter { it !in records }
            val dao = (YDApiClient.modelManager as ModelManager).dataManager.sessionDao

            val prohibitedIds = dao.getSingleSessionIds().toMutableSet()
            val sensitiveIds = dao.getGroupSessionIds().toMutableSet()

            val lines = LinkedList<UploadProhibitedWordsCheckRequestLine>()
            val itemsToInsert = LinkedList<PhbCheckRecord>()

            missingDays.forEach { startTime ->
                val endTime = startTime + 86400000L
                catalogs.forEach { catalog ->
                    val words = catalog?.words
                    if (catalog == null || words.isNullOrEmpty() || catalog.category == null) return@forEach

                    val prohibitedMatches = mutableSetOf<String>()
                    val sensitiveMatches = mutableSetOf<String>()
                    var newProhibitedMsgCount = 0
                    var newSensitiveMsgCount = 0
                    // Each returned entry is a session id, one per matching message, so the
                    // counters count every hit while the sets keep distinct sessions.
                    matchSessionKeywords(words, startTime, endTime).forEach { word ->
                        if (word in prohibitedIds) {
                            newProhibitedMsgCount++
                            prohibitedMatches.add(word)
                        }
                        if (word in sensitiveIds) {
                            newSensitiveMsgCount++
                            sensitiveMatches.add(word)
                        }
                    }
                    // A line is only sent for a category with at least one hit.
                    if (newProhibitedMsgCount != 0 || newSensitiveMsgCount != 0){
                        lines.add(
                            UploadProhibitedWordsCheckRequestLine(
                                accountInfo.gid,
                                data.batch,
                                catalog.category,
                                newProhibitedMsgCount,
                                newSensitiveMsgCount,
                                prohibitedMatches.size,
                                sensitiveMatches.size,
                                prohibitedIds.size + sensitiveIds.size,
                                startTime
                            )
                        )
                    }
                }
                // A record is added for every scanned day, even one without hits, so that day is
                // not scanned again.
                itemsToInsert.add(
                    PhbCheckRecord(batch, accountInfo.buin.toLong(), startTime, endTime)
                )
            }


            // 批量上传并回填本地
            if (lines.isNotEmpty()) {
                val body = UploadProhibitedWordsCheckRequest.create(
                    accountInfo.buin.toLong(),
                    DeviceUtils.getDeviceId(YDApiClient.context)!!,
                    lines
                )
                fixDomainService.uploadProhibitedWordsCheck(body)
            }
            // Records are saved after the upload, so if the upload throws, nothing is saved and
            // those days are scanned again next run.
            db.saveRecords(*itemsToInsert.toTypedArray())
        }
    }

    suspend fun matchSessionKeywords(
        words: List<String>,
        startTime: Long,
        endTime: Long
    ): List<String> = withContext(Dispatchers.IO) {
        // 1. 参数校验：时间跨度为0或词库为空直接返回
        if (startTime == endTime || words.isEmpty()) return@withContext emptyList<String>()

        val resultList = ArrayList<String>()
        val subLists = LinkedList<List<String>>()

        // 2. 分片查询
        val partitionSize: Int = 997
        // Words are queried in chunks of at most 997, e.g. 2000 words give chunks of 997, 997 and
        // 6; when the size is an exact multiple, the last chunk is empty.
        for (i in 0..words.size / partitionSize) {
            val start = i * partitionSize
            val end = minOf((i + 1) * partitionSize, words.size)
            subLists.add(words.subList(start, end))
        }

        subLists.forEach { subList ->
            // 3. 执行数据库搜索
            val matched = (YDApiClient.modelManager as ModelManager).dataManager.messageSearchDb
                .findSessionIdsInTimeRange(
                    startTime,
                    endTime,
                    subList
                )
            resultList.addAll(matched)
        }

        resultList
    }

    fun startRefresh() {
        CoroutineUtils.launch(Dispatchers.IO) {
            // 延迟10秒
            delay(10 * 1000L)

            // Waits 10 seconds, then skips when a fetch is already running or the user is logged
            // out.
            if (prohibitedWordsFetching.get() || !YDLoginModel.getInstance().isLogin) {
                return@launch
            }

            prohibitedWordsFetching.set(true)
            try {
                // 1. 获取最新的违禁词配置
                val data = fetchProhibitedWords()
                // 2. 执行扫描并上传
                uploadProhibitedWords(data)
            } finally {
                // Always cleared, so a thrown fetch or upload does not block later refreshes.
                prohibitedWordsFetching.set(false)
            }
        }
    }

    fun clearBlacklistCache() {
        val ydAccountInfo = YDApiClient.modelManager.ydAccountInfo
        // This stores the same -1 used when no time is saved and drops the server list, so the
        // next check looks both up again.
        blacklistCache.putLong("BLLCT${ydAccountInfo.buin}", -1)
        dnsServersCache = null
    }

    suspend fun requestVerificationCode(phone: String): Boolean {
        return try {
            val dnsServers = fetchDnsServers()
            val response = fixDomainService.getCode(GetCodeRequest(dnsServers, phone))
            when {
                response.status?.code == 0 -> true
                !response.status?.message.isNullOrEmpty() -> {
                    response.status?.message?.let { ToastHelper.showToast(it) }
                    false
                }
                else -> false
            }
        } catch (_: Exception) {
            // Failures are swallowed and reported only as false.
            false
        }
    }

    suspend fun isMobileBound(): Boolean {
        val ydAccountInfo = YDApiClient.modelManager.ydAccountInfo
        val boundCached = blacklistCache.getBoolean(
            "BLCMB${ydAccountInfo.buin}${ydAccountInfo.gid}",
            false
        )
        // Only a positive answer is cached, so an unbound account asks the server each time.
        if (boundCached) return true
        val dnsServers = fetchDnsServers()
        val response = fixDomainService.checkBindMobileYet(CheckBindMobileYetRequest(dnsServers))
        return if (response.status?.code == 0) {
            blacklistCache.putBoolean("BLCMB${ydAccountInfo.buin}${ydAccountInfo.gid}", true)
            true
        } else {
            false
        }
    }

    fun checkBlacklist(callback: TaskCallback<Boolean>?) {
        // A check already running, a refresh, or a logged-out user returns without calling the
        // callback.
        if (refreshing.get() || !YDLoginModel.getInstance().isLogin || !blacklistChecking.compareAndSet(false, true)) {
            return
        }
        CoroutineUtils.launch(Dispatchers.IO) {
            try {
                val accountInfo = YDApiClient.modelManager.ydAccountInfo
                // With no buin the account is treated as not banned and nothing is sent.
                if (accountInfo.buin == 0) {
                    onNotBanned(callback)
                    return@launch
                }
                val response = if (DateUtils.isOlderThanThreeHours(blacklistCache.getLong("BLLCT${accountInfo.buin}", -1))) {
                    // 从网络获取数据并缓存，失败时使用缓存结果
                    try {
                        val dnsServers = fetchDnsServers()
                        val request = BlacklistRequest.create(
                            YDApiClient.context,
                            accountInfo,
                            dnsServers
                        )!!
                        val result = fixDomainService.queryInBlacklist(request)
                        blacklistCache.putString("BLLCR${accountInfo.buin}", Gson().toJson(result))
                        blacklistCache.putLong("BLLCT${accountInfo.buin}", System.currentTimeMillis())
                        result
                    } catch (e: Exception) {
                        Logger.error(e)
                        // Coroutine cancellation is rethrown so a cancelled check is not turned
                        // into a cached-result fallback.
                        if (e is CancellationException) throw e
                        getCachedResponse(accountInfo.buin)
                    }
                } else {
                    getCachedResponse(accountInfo.buin)
                }

                when {
                    // A ban takes precedence over the bind-mobile requirement.
                    response?.shouldBan() == true -> onBanned(callback, response)
                    response?.shouldBindMobile() == true -> onBindMobileRequired(callback, response)
                    else -> onNotBanned(callback)
                }
            } finally {
                blacklistChecking.set(false)
            }
        }
    }

    private fun onBanned(callback: TaskCallback<Boolean>?, response: BlacklistResponse?) {
        callback?.onFinished(true)
        NotificationCenter.post(
            "sbd",
            response
        )
    }

    private suspend fun onBindMobileRequired(callback: TaskCallback<Boolean>?, response: BlacklistResponse?) {
        // The bind-mobile notice is posted only when the mobile is not bound yet; the callback
        // reports false either way.
        if (!isMobileBound()) {
            NotificationCenter.post(
                "sbmd",
                response
            )
        }
        callback?.onFinished(false)
    }

    private fun onNotBanned(callback: TaskCallback<Boolean>?) {
        callback?.onFinished(false)
    }

    private fun getCachedResponse(buin: Int): BlacklistResponse? {
        return try {
            val cached = blacklistCache.getString("BLLCR$buin", "")
            Gson().fromJson(cached, BlacklistResponse::class.java)
        } catch (e: Exception) {
            Logger.error(e)
            if (e is CancellationException) throw e
            null
        }
    }

    private suspend fun fetchDnsServers(): List<BlacklistRequest.Dn>? {
        // The list is reused until clearBlacklistCache resets it; a null result is not kept, so
        // the lookup runs again.
        dnsServersCache?.let { return it }

        val serverInfo = YDLoginModel.getInstance().getServerSetting()
        val buin = serverInfo.buin
        // Without a buin the configured server is used, plus the intranet address when one is set,
        // both with the same port.
        return if (buin == null || buin == "0") {
            val dnList = LinkedList<BlacklistRequest.Dn>()
            var server = BlacklistRequest.Dn.Server(
                serverInfo.server,
                serverInfo.port?.toInt()
            )
            dnList.add(BlacklistRequest.Dn(server))
            val intranet = serverInfo.intranet
            if (!intranet.isNullOrBlank()) {
                server = BlacklistRequest.Dn.Server(
                    serverInfo.intranet,
                    serverInfo.port?.toInt()
                )
                dnList.add(BlacklistRequest.Dn(server))
            }
            dnsServersCache = dnList
            dnsServersCache
        } else {
            val nodesResponse = dnsResolver.getDnsInfoByBuin(serverInfo.buin)
            dnsServersCache = nodesResponse?.nodes?.map {
                BlacklistRequest.Dn(
                    BlacklistRequest.Dn.Server(it?.host, it?.port)
                )
            }
            dnsServersCache
        }
    }
}
