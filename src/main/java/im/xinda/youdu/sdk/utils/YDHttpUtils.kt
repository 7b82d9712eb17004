package im.xinda.youdu.sdk.utils

import okhttp3.Headers

import app.data.FileDownloader

object YDHttpUtils {

    /**
     * 使用SDK提供的OkHttp实例下载指定路径的文件.
     *
     * @param url      下载文件地址(全路径)
     * @param dir      下载后文件存储的目录
     * @param name     下载后文件存储的名称
     * @param callback 下载文件结果回调
     * @param listener 下载过程中进度回调
     */
    fun download(url: String, dir: String, name: String,
                 callback: TaskCallback<Boolean>?, listener: TaskCallback<Int>?, headers: Headers? = null) {
        // Every argument is passed through unchanged. callback, listener and headers may be null.
        FileDownloader.download(url, dir, name, callback, listener, headers)
    }
}
