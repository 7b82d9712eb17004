/*
 * Holds an Agora app id and cert. isOk checks only for a non-empty app id.
 */
package im.xinda.youdu.sdk.item

class AgoraInfo(var appId: String?, var cert: String?) {

     fun isOk(): Boolean {
         return appId != null && appId!!.isNotEmpty()
     }


}
