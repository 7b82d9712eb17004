/*
 * Top-level helpers that resolve resources and convert between dp, sp and px through the
 * application context held by YDApiClient. The conversions add 0.5 before truncating, so positive
 * results round to the nearest integer.
 */
package im.xinda.youdu.sdk.utils

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import im.xinda.youdu.sdk.impl.YDApiClient

/**
 * With density 2.0, 10.3dp gives 20.6, plus 0.5 is 21.1, which truncates to 21.
 */
fun dip2px(dpValue: Float): Int = (dpValue * YDApiClient.context.resources.displayMetrics.density + 0.5f).toInt()

/**
 * The cast throws ClassCastException when the resource is not a BitmapDrawable, for instance a
 * vector drawable.
 */
fun getBitmap(resId: Int): Bitmap = (ContextCompat.getDrawable(YDApiClient.context, resId) as BitmapDrawable).bitmap

fun getColor(resId: Int): Int = ContextCompat.getColor(YDApiClient.context, resId)

fun getDimension(resId: Int): Float = YDApiClient.context.resources.getDimension(resId)

/**
 * Throws NullPointerException if ContextCompat returns null for the id.
 */
fun getDrawable(resId: Int): Drawable = ContextCompat.getDrawable(YDApiClient.context, resId)!!

fun getString(resId: Int, vararg values: Any?): String = LanguageUtil.formatText(YDApiClient.context, resId, *values)

fun getStringArray(resId: Int): Array<String> = YDApiClient.context.resources.getStringArray(resId)

fun px2dip(pxValue: Float): Int = (pxValue / YDApiClient.context.resources.displayMetrics.density + 0.5f).toInt()

fun px2sp(pxValue: Float): Int = (pxValue / YDApiClient.context.resources.displayMetrics.scaledDensity + 0.5f).toInt()

fun sp2px(spValue: Float): Int = (spValue * YDApiClient.context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
