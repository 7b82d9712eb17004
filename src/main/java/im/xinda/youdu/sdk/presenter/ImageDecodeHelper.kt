package im.xinda.youdu.sdk.presenter

import android.graphics.Point

/**
 * 图片解码相关类
 */
interface ImageDecodeHelper {
    /**
     * 返回解码后的图片保存目录
     */
    fun getSaveDir(): String?

    /**
     * 解码后，以传入的原尺寸大小为基础，设置新的尺寸
     */
    fun getOutPoint(original: Point): Point
}
