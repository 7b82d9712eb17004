package im.xinda.youdu.ui.fragment

import dialog.ButtonClickListener
import im.xinda.youdu.sdk.utils.TaskCallback
import im.xinda.youdu.R.string as StringRes

class ConfirmClickListener(private val callback: TaskCallback, private val fragment: DocFragment) : ButtonClickListener {

    override fun onClick(buttonName: String) {
        // True only for the confirm label. Any other button reports false.
        val sure = buttonName == fragment.getString(StringRes.confirm)
        callback.onFinished(sure)
    }
}
