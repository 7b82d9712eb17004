/*
 * Receives runtime permission results, finds the callback that PermissionHelper registered under
 * the request code, and reports full grant, blocked prompting or plain refusal.
 */
package im.xinda.youdu.ui.utils

import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Bundle

class PermissionFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the instance across configuration changes so pending results still arrive here.
        retainInstance = true
    }

    /**
     * 权限申请
     * @param requestCode   请求码
     * @param permissions   申请权限列表
     * @param grantResults  申请结果集合
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val permissionCallback:PermissionCallback = PermissionHelper.instance.get(requestCode) ?: return
        // 是否授权
        var granted = grantResults.isNotEmpty()
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false
            }
        }
        if(granted){
            // 授权回调
            permissionCallback.success()
        } else {
            // If no rationale can be shown after a denial, further prompts are treated as blocked.
            if(!PermissionHelper.shouldShowRequestPermissionRationale(activity, permissions)){
                // 禁止询问回调
                permissionCallback.forbid()
            } else {
                // 拒绝则回调
                permissionCallback.fail()
            }
        }
        // Drops the callback so each request code is answered once.
        PermissionHelper.instance.delete(requestCode)
    }

}
