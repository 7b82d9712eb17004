package im.xinda.youdu.sdk.observer

import im.xinda.youdu.sdk.item.SmsInfo

/**
 * 短信接口
 */
interface SmsImpl {
    /**
     * 查询短信返回
     */
    fun onSms(requestId: Int, smsInfos: List<SmsInfo>)

    /**
     * 短信推送
     */
    fun onNewSms(smsInfo: SmsInfo)
}
