/*
 * Permission request callback that, whatever the outcome, passes the index captured at
 * construction back to the fragment's handlePermissionResult.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.ui.activities.BaseActivity
import app.dialog2.PermissionUtils

class SessionFragmentPermissionLoader(private val fragment: SessionFragment,index:Int) :
PermissionUtils.RequestCallback()
    {
        private var index:Int=index
    override fun getBaseActivity(): BaseActivity {
        return fragment.activity as BaseActivity
    }

    /**
     * requestCode and result are ignored.
     */
    override fun onResult(requestCode: Int, result: Boolean) {
        fragment.handlePermissionResult(index)
    }
}
