/*
 * Maps one row of table t_kv_info through the xutils annotations: an id primary key, key and name
 * strings, an optional value and a numeric version.
 */
package im.xinda.youdu.sdk.datastructure.tables

import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table

import java.io.Serializable

@Table(name = "t_kv_info")
class KVInfo : Serializable {

    @Id(column = "id")
    var id: Long = 0

    @Column(column = "key")
    lateinit var key: String

    @Column(column = "name")
    lateinit var name: String

    @Column(column = "value")
    var value: String? = null

    @Column(column = "version")
    var version: Long = 0
}
