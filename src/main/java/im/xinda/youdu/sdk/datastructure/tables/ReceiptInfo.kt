/*
 * Maps one row of table receipt_info: an optional receipt string stored against a session id and
 * message id, with id as the primary key.
 */
package im.xinda.youdu.sdk.datastructure.tables

import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table

import java.io.Serializable

@Table(name = "receipt_info")
class ReceiptInfo : Serializable {

    @Id(column = "id")
    var id: Long = 0

    @Column(column = "sessionId")
    var sessionId: String? = null

    @Column(column = "msgId")
    var msgId: Long = 0

    @Column(column = "receipt")
    var receipt: String? = null
}
