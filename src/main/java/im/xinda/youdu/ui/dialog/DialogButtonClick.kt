package im.xinda.youdu.ui.dialog

/**
 * 对话框点击接口的回调
 */
fun interface DialogButtonClick {

    /**
     * 按钮被点击
     * @param buttonName 按钮名称
     */
    fun onButtonClick(buttonName: String)
}
