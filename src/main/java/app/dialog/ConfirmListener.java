package app.dialog;

/**
 * 对话框回调
 */
public interface ConfirmListener {
    /**
     * 用户点击确认或取消回调
     *
     * @param result 按钮上的文本，取消：""，超时：""
     */
    void onClick(String result);
}
