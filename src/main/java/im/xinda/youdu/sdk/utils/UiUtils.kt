/*
 * Holds UI helpers for chat link taps, watermarks, video-call checks, the phone-identify
 * permission, search-box styling and the status bar. A tap on a TouchableSpan passes through
 * onTouchableSpanClick, closeKeyBoardAndShowAction and showActionAndControl to the spanType
 * overload of showAction, which either opens a link, a chat or the contact dialog directly, or
 * builds an option list for the list overload's ChoiceDialog. ChatAdapter.isSpanClicking is the
 * shared lock: it is set on the tap and cleared once a link or chat opens or a dialog choice
 * arrives. The watermark functions share one tiled layout: drawWaterMark draws text straight onto
 * a canvas, while drawWaterMarkBitmap stamps a tile made by createWaterMarkItem.
 */
package im.xinda.youdu.sdk.utils

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.text.SpannableStringBuilder
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.ui.activities.BaseActivity
import im.xinda.youdu.ui.activities.PhoneIdentifyActivity
import im.xinda.youdu.ui.adapter.ChatAdapter

import f3.ButtonClickListener
import f3.ChoiceDialog
import f3.ContactDialog
import f3.PhoneIdentifyDialog

import l3.AlertHelper
import l3.ImagePicker

import u2.ActivityTracker

import x2.DimenRes
import x2.DrawableRes
import x2.DrawableRes
import x2.IdRes2
import x2.StringRes

import kotlin.math.max
import kotlin.math.min

object UiUtils {
    /**
     * Each bitmap is loaded once, when UiUtils is first accessed, and the same instance is then
     * shared by every caller.
     */
    val unselectedBitmap: Bitmap = getBitmap(DrawableRes.UNSELECTED_ICON)
    val selectedBitmap: Bitmap = getBitmap(DrawableRes.SELECTED_ICON)
    val fixedBitmap: Bitmap = getBitmap(DrawableRes.FIXED_ICON)
    val banBitmap: Bitmap = getBitmap(DrawableRes.BAN_ICON)
    val unselectedWithTickBitmap: Bitmap = getBitmap(DrawableRes.UNSELECTED_WITH_TICK_ICON)
    val logo: Bitmap = getBitmap(DrawableRes.LOGO)
    val mettingBitmap: Bitmap = getBitmap(DrawableRes.MEETING_ICON)


    /**
     * Draws text1 along a rising diagonal. It starts at the cell's bottom-left corner and ends
     * 3/11 of the cell beyond its right and top edges. With itemWidth 120, itemHeight 50 and an
     * origin of (20,20), the path runs from (20,70) to (172,7), using integer division. itemWidth
     * must be nonzero, because plus divides by it.
     */
    private fun drawText(canvas: Canvas, text1: String, text2: String, itemWidth: Int, itemHeight: Int, drawWidth: Int, drawHeight: Int, paint: Paint) {
        val path = Path()
        path.moveTo(drawWidth.toFloat(), (drawHeight + itemHeight).toFloat())
        path.lineTo((drawWidth + itemWidth + 3 * itemWidth / 11).toFloat(), (drawHeight - 3 * itemHeight / 11).toFloat())
        canvas.drawTextOnPath(text1, path, 0f, 0f, paint) //沿着path绘制文字

        // The second line is drawn whenever text2 differs from text1, including when text2 is
        // empty.
        if (text2 != text1) {
            // Both endpoints move right by plus and down by 46, so the second baseline stays
            // parallel to the first. With h=50 and w=120, plus is 19.
            val plus = 46 * itemHeight / itemWidth
            val path1 = Path()
            path1.moveTo((drawWidth + plus).toFloat(), (drawHeight + itemHeight + 46).toFloat())
            path1.lineTo((drawWidth + itemWidth + 3 * itemWidth / 11 + plus).toFloat(), (drawHeight - 3 * itemHeight / 11 + 46).toFloat())
            canvas.drawTextOnPath(text2, path1, 0f, 0f, paint) //沿着path2绘制文字
        }
    }

    /**
     * Types 1 (link) and 5 (open chat) first hide the keyboard and then act 85 ms later on the
     * main executor. Every other type acts immediately. For type 5, content must parse as a Long,
     * and context must be a BaseActivity.
     */
    private fun closeKeyBoardAndShowAction(spanType: Int, context: Context, content: String, enableSSO: Boolean, sessionId: String?, widget: View) {
        if (spanType == 1 || spanType == 5) {
            Utils.hideKeyboard(context, widget)
            TaskManager.getMainExecutor().postDelayed(object : Task() {
                override fun run() {
                    if (spanType == 5) {
                        // Type 5 skips showAction, so it releases the click lock itself.
                        ChatAdapter.isSpanClicking = false
                        AlertHelper.openChat(context as BaseActivity, sessionId, java.lang.Long.parseLong(content))
                    } else {
                        showActionAndControl(context, spanType, true, content, enableSSO)
                    }
                }
            }, 85)
        } else {
            showActionAndControl(context, spanType, true, content, enableSSO)
        }
    }

    /**
     * Type 1 acts at once and returns. Types 2, 3 and 4 become option lists, and type 3 is type 2
     * plus SEND. Any other type is logged and reaches the dialog with an empty list.
     */
    private fun showAction(context: Context, spanType: Int, showTitle: Boolean, content: String, enableSSO: Boolean, vararg parms: String?) {
        val stringList = ArrayList<String>()
        when (spanType) {
            1 -> {
                // No dialog follows for a link, so the lock must be released here.
                ChatAdapter.isSpanClicking = false
                if ("youdu://open_mobile" == content) {
                    openMobile(context)
                } else {
                    ChatAdapter.isOpeningUrl = true
                    AlertHelper.openUrl(context, Utils.toFullUrl(content), enableSSO)
                }
                return
            }
            3 -> {
                stringList.add(TouchableSpan.TAG_COPY)
                stringList.add(TouchableSpan.TAG_CALL)
                stringList.add(TouchableSpan.TAG_SEND)
                stringList.add(TouchableSpan.TAG_SAVE)
            }
            2 -> {
                stringList.add(TouchableSpan.TAG_COPY)
                stringList.add(TouchableSpan.TAG_CALL)
                stringList.add(TouchableSpan.TAG_SAVE)
            }
            4 -> {
                stringList.add(TouchableSpan.TAG_COPY)
                stringList.add(TouchableSpan.TAG_EMAIL)
            }
            else -> Logger.error("can't found span style error")
        }
        // parms pass through unchanged. The list overload reads parms[0] as the nickname and
        // parms[1] as the note.
        showAction(context, showTitle, content, stringList, *(parms))
    }

    /**
     * context must be an Activity, or the cast throws. If it is finishing, the action is deferred
     * to the next Activity that ActivityTracker reports. The callback then unregisters itself, so
     * it runs only once. Within this object, it is always called without parms.
     */
    private fun showActionAndControl(context: Context, spanType: Int, showTitle: Boolean, content: String, enableSSO: Boolean, vararg parms: String?) {
        if ((context as Activity).isFinishing) {
            ActivityTracker.register(object : TaskCallback<Activity> {
                override fun onFinished(result: Activity) {
                    showAction(result, spanType, showTitle, content, enableSSO, *parms)
                    ActivityTracker.unregister(this)
                }
            })
        } else {
            showAction(context, spanType, showTitle, content, enableSSO, *parms)
        }
    }

    /**
     * Answers through the callback after a series of checks: context present, audio/video enabled
     * in settings, no phone call in progress, agora model open, and RTC engine initialised. Each
     * failing synchronous check answers false once and returns. Only the last check answers
     * asynchronously, from initRtcEngine.
     */
    fun canGotoVideoConference(context: Context?, callback: TaskCallback<Boolean>) {

        if (null == context) {
            callback.onFinished(false)
            return
        }

        if (!YDApiClient.getModelManager().settingModel.showAudioVideo()) {
            callback.onFinished(false)
            return
        }

        //判断是否有通话
        val telephonyManager: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Any state other than idle, such as ringing or off-hook, blocks the conference.
        if (TelephonyManager.CALL_STATE_IDLE != telephonyManager.callState) {
            callback.onFinished(false)
            return
        }

        if (!YDApiClient.getModelManager().agoraModel.isOpen) {
            if (context is BaseActivity) {
                if (!context.isFinishing()) {
                    context.showAlertDialog(getString(StringRes.VIDEO_CONFERENCE_NOT_OPEN));
                }
            }
            // The agora info update is requested even though this call still answers false.
            YDApiClient.getModelManager().agoraModel.updateAgoraInfo()
            callback.onFinished(false)
            return
        }

        YDApiClient.getModelManager().agoraModel.workerThread.initRtcEngine { success ->
            if (!success) {
                if (context is BaseActivity) {
                    if (!context.isFinishing()) {
                        context.showAlertDialog(getString(StringRes.VIDEO_CONFERENCE_INIT_FAILED, 101));
                    }
                }
            }
            callback.onFinished(success)
        }
    }

    /**
     * Runs only for an authed user who has phone identify switched on. If either permission is
     * missing, the feature is turned off first. Afterwards, a non-cancelable dialog names the
     * missing permission or permissions.
     */
    fun checkPhoneIdentifyPermissionAndTurnOffIfCancelAuthored(context: Context) {

        if (YDLoginModel.isAuthed() && YDApiClient.getModelManager().collectionModel.isOpenPhoneIdentify()) {
            val hasPermission = ImagePicker.isSystemPermissionGranted()
            val isStoragePermissionOn = ImagePicker.isPermissionGranted(context, ImagePicker.PHONE_PERMISSION)

            if (!isStoragePermissionOn || !hasPermission) {
                YDApiClient.getModelManager().collectionModel.setIsOpenPhoneIdentify(false)
                val permissionTip: String
                // When both are missing, the two-permission format names both. Otherwise the tip
                // names only the missing one.
                permissionTip = if (!isStoragePermissionOn && !hasPermission) {
                    getString(StringRes.TWO_PERMISSIONS_FORMAT, getString(StringRes.PHONE_PERMISSION_NAME), getString(StringRes.SYSTEM_PERMISSION_NAME))
                } else {
                    getString(if (!isStoragePermissionOn) StringRes.PHONE_PERMISSION_NAME else StringRes.SYSTEM_PERMISSION_NAME)
                }

                // The dialog appears on the Activity that ActivityTracker reports next. The
                // callback unregisters itself, so the dialog is shown once.
                ActivityTracker.register(object : TaskCallback<Activity> {
                    override fun onFinished(result: Activity) {
                        val permissionDialog = PhoneIdentifyDialog(result)
                                .setMessage(getString(StringRes.PERMISSION_TURNED_OFF_TIP, LanguageUtil.getAppName(), permissionTip))
                                .setNegativeButton(getString(StringRes.CANCEL))
                                .setPositiveButton(getString(StringRes.GO_TO_SETTINGS))
                                .setOnButtonClickListener(object : ButtonClickListener {
                                    override fun onClick(buttonName: String) {
                                        // Buttons are matched by their localized label, so this
                                        // string must equal the one passed to setPositiveButton.
                                        if (buttonName == getString(StringRes.GO_TO_SETTINGS)) {
                                            if (result is PhoneIdentifyActivity) {
                                                // Request code 8 is used when the user is already on
                                                // PhoneIdentifyActivity. From anywhere else, the
                                                // settings screen opens from the original context.
                                                ImagePicker.requestPermission(result, 8)
                                            } else {
                                                AlertHelper.openPhoneIdentifySettings(context)
                                            }
                                        }
                                    }

                                })
                        permissionDialog.setCancelable(false)
                        permissionDialog.show()
                        ActivityTracker.unregister(this)
                    }
                })
            }
        }
    }


    /**
     * Clamps the mean background gray to 40..240. A light background (>127) gets text 90 darker
     * and a watermark 60 lighter than the text. A dark background gets the mirror image. Example:
     * 200 gives text rgb 110 and watermark argb(76,170,170,170). Example: 10 clamps to 40, giving
     * text 130 and watermark 70. Every channel stays within 0..255.
     */
    fun countTextAndWaterColor(meanColor: Int): Pair<Int, Int> {
        var blue1 = meanColor
        blue1 = max(min(blue1, 240), 40)
        if (blue1 > 127) {
            blue1 -= 90
            return Pair(Color.rgb(blue1, blue1, blue1), Color.argb(76, blue1 + 60, blue1 + 60, blue1 + 60))
        } else {
            blue1 += 90
            return Pair(Color.rgb(blue1, blue1, blue1), Color.argb(76, blue1 - 60, blue1 - 60, blue1 - 60))
        }
    }

    /**
     * Renders a full-size watermark in one call, with offset 0, so the pattern is not scrolled.
     */
    fun createWaterMark(width: Int, height: Int, WaterMarkText: String, textSize: Float, paintColor: Int, backColor: Int): Bitmap {
        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(mask)
        //创建一个画笔
        val paint = Paint()
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.LEFT
        paint.textSize = textSize

        drawWaterMark(c, paint, WaterMarkText, 0, paintColor, backColor)

        return mask
    }

    /**
     * Builds one tile whose cell size comes from WATERMARK_WIDTH and ignores width. If
     * WATERMARK_WIDTH is 240, the cell is 240x100 and the bitmap 312x172. Text is drawn from
     * (20,20). Only the first two lines of WaterMarkText are used.
     */
    fun createWaterMarkItem(width: Int, WaterMarkText: String, textSize: Float, textColorId: Int): Bitmap {
        val itemWidth: Int = getDimension(DimenRes.WATERMARK_WIDTH).toInt()
        val itemHeight: Int = itemWidth * 5 / 12
        val mask = Bitmap.createBitmap(itemWidth + 72, itemHeight + 72, Bitmap.Config.ARGB_8888)
        val c = Canvas(mask)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.LEFT
        paint.textSize = textSize
        paint.color = textColorId

        val text = WaterMarkText.split("\n")

        drawText(c, text[0], if (text.size > 1) text[1] else "", itemWidth, itemHeight, 20, 20, paint)

        return mask
    }

    //自定义搜索框的高度
    fun customMadeSearchView(context: Context?, searchView: SearchView) {
        // A null context leaves the search view untouched.
        if (context == null) {
            return
        }

        // Each looked-up child must exist, and its layoutParams must be LinearLayout.LayoutParams,
        // or the cast throws.
        val searchFrame = searchView.findViewById<View>(IdRes2.SEARCH_PLATE)
        searchFrame.setBackgroundResource(DrawableRes.SEARCH_BACKGROUND)
        val layoutParams = searchFrame.layoutParams as LinearLayout.LayoutParams
        layoutParams.setMargins(0, Utils.dip2px(context, 8f), Utils.dip2px(context, 16f), Utils.dip2px(context, 8f))
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        searchFrame.layoutParams = layoutParams
        // The outer frame's background is cleared, so only the plate's rounded background shows.
        val searchFrame1 = searchView.findViewById<View>(IdRes2.SEARCH_FRAME)
        searchFrame1.background = null

        val textView = searchView.findViewById<AutoCompleteTextView>(IdRes2.SEARCH_TEXT)

        val layoutParams2 = textView.layoutParams as LinearLayout.LayoutParams
        layoutParams2.gravity = Gravity.CENTER_VERTICAL
        layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams2.setMargins(0, 0, 0, 0)
        textView.layoutParams = layoutParams2
        textView.setPadding(Utils.dip2px(context, 2f), Utils.dip2px(context, 2f), Utils.dip2px(context, 2f), Utils.dip2px(context, 2f))
        textView.textSize = 14f

        val size = textView.textSize

        val ssb = SpannableStringBuilder(getString(StringRes.SEARCH_HINT))
        textView.hint = ssb//修改搜索框hint文字
        textView.setHintTextColor(ContextCompat.getColor(context, DrawableRes.HINT_TEXT_COLOR))


        val searchIcon = searchView.findViewById<ImageView>(IdRes2.SEARCH_ICON)
        searchIcon.setPadding(0, 0, 0, 0)
        val searchIconDrawable = getDrawable(DrawableRes.SEARCH_ICON_DRAWABLE)
        searchIcon.setImageDrawable(searchIconDrawable)
    }

    /**
     * Tiles diagonal text over the canvas in staircase rows. Each row holds five cells, stepping
     * 2/3 of a cell right and half a cell down. Rows repeat every 7/3 of a cell height, and offset
     * scrolls the pattern. Canvas width must be at least 9 px, or rowHeight is 0 and the modulo
     * throws.
     */
    fun drawWaterMark(c: Canvas, paint: Paint, WaterMarkText: String, offset: Int, paintColor: Int, backColor: Int) {
        val bottom = c.height - 1
        //设置画板背景颜色
        if (0 != backColor) {
            paint.color = backColor
            c.drawRect(0f, 0f, c.width.toFloat(), bottom.toFloat(), paint)
        }

        //绘制文字
        paint.color = paintColor

        //格子大小
        val itemWidth = c.width / 3
        val itemHeight = itemWidth * 5 / 12

        //每一个格子的行间距和列间距
        val height = itemHeight / 2
        val rowHeight = itemHeight * 7 / 3

        //计算开始的位置
        var currentHeight = -(offset % rowHeight)
        currentHeight -= rowHeight


        // Rows continue past the bottom because each cell is pulled 100 px up. A row starting just
        // below the canvas can therefore still show its first cells.
        while (currentHeight <= bottom + rowHeight) {
            for (charCount in 0..4) {
                //计算当前行每一个格子的开始位置
                val drawWidth = itemWidth * charCount * 2 / 3 - 50
                val drawHeight = height * charCount + currentHeight - 100

                // In the example, every cell of the first row ends above 0 and is skipped. The
                // second row starts at -34, and its charCount 1 cell is the first one drawn, at
                // drawHeight -84.
                if (drawHeight + itemHeight < 0) {
                    continue
                }
                // drawHeight only grows with charCount, so once one cell is below the canvas, the
                // rest of the row is too.
                if (drawHeight > bottom) {
                    break
                }

                drawText(c, WaterMarkText, "", itemWidth, itemHeight, drawWidth, drawHeight, paint)
            }
            currentHeight += rowHeight
        }
    }

    /**
     * Follows the same grid as drawWaterMark but stamps the prebuilt tile. For multi-line text,
     * the cell size comes from WATERMARK_WIDTH instead of the canvas. If WATERMARK_WIDTH is 240,
     * cells are 440x150, with a 293 px column step and a 350 px row step.
     */
    fun drawWaterMarkBitmap(c: Canvas, WaterMarkText: String, paint: Paint, offset: Int, WaterMark: Bitmap) {
        val bottom = c.height - 1


        //格子大小
        var itemWidth: Int = c.width / 3
        var itemHeight: Int = itemWidth * 5 / 12

        val texts = WaterMarkText.split("\n")

        if (texts.size > 1) {
            itemWidth = getDimension(DimenRes.WATERMARK_WIDTH).toInt() + 200
            itemHeight = getDimension(DimenRes.WATERMARK_WIDTH).toInt() * 5 / 12 + 50
        }

        //每一个格子的行间距和列间距
        val height = itemHeight / 2
        val rowHeight = itemHeight * 7 / 3

        //计算开始的位置
        var currentHeight = -(offset % rowHeight)
        currentHeight -= rowHeight


        while (currentHeight <= bottom + rowHeight) {
            for (charCount in 0..4) {
                //计算当前行每一个格子的开始位置
                val drawWidth = itemWidth * charCount * 2 / 3 - 50
                val drawHeight = height * charCount + currentHeight - 100

                if (drawHeight + itemHeight < 0) {
                    continue
                }
                if (drawHeight > bottom) {
                    break
                }
                // The -20 cancels the (20,20) origin inside the createWaterMarkItem tile. The text
                // therefore lands where drawWaterMark would draw it.
                c.drawBitmap(WaterMark, drawWidth.toFloat() - 20, drawHeight.toFloat() - 20, paint)
            }
            currentHeight += rowHeight
        }
    }

    val waterMarkText: String
        get() {
            val ydAccountInfo = YDApiClient.getModelManager().ydAccountInfo
            // The result always contains a newline, even without chsName. Passed to
            // drawWaterMarkBitmap, it therefore always selects the multi-line grid.
            return ydAccountInfo.userName + "\n" + if (ydAccountInfo.chsName == null) "" else ydAccountInfo.chsName
        }

    /**
     * isSpanClicking blocks every tap until the current action releases it. skipSpanClick and
     * skipSpanClickOnce each swallow exactly one tap and reset themselves. In this code, the two
     * skip flags behave the same.
     */
    fun onTouchableSpanClick(context: Context, widget: View, touchableSpan: TouchableSpan) {
        if (ChatAdapter.isSpanClicking) return

        if (ChatAdapter.skipSpanClick) {
            ChatAdapter.skipSpanClick = false
            return
        }

        if (ChatAdapter.skipSpanClickOnce) {
            ChatAdapter.skipSpanClickOnce = false
            return
        }

        ChatAdapter.isSpanClicking = true
        val spanType = touchableSpan.spanType
        val enableSSO = touchableSpan.enableSSO
        val sessionId = touchableSpan.sessionId

        closeKeyBoardAndShowAction(spanType, context, touchableSpan.content, enableSSO, sessionId, widget)
    }

    fun openMobile(context: Context) {
        val dialog = ContactDialog(context)
        dialog
                .setPositiveButton(getString(StringRes.SEND))
                .setTitleText(getString(StringRes.CONTACT_DIALOG_TITLE))
                .setNegativeButton(getString(StringRes.CONTACT_DIALOG_CLOSE))
                .setOnButtonClickListener(object : ButtonClickListener {
                    // Sends a message only when the SEND button is pressed.
                    override fun onClick(buttonName: String) {
                        if (buttonName == getString(StringRes.SEND)) {
                            // Only non-empty fields are included, joined by newlines. Entering
                            // only a mobile number and an email gives two lines. If all fields are
                            // empty, nothing is sent.
                            val builder = StringBuilder()
                            if (!StringUtils.isEmptyOrNull(dialog.qq)) {
                                builder.append(getString(StringRes.QQ_FORMAT, dialog.qq))
                            }
                            if (!StringUtils.isEmptyOrNull(dialog.mobile)) {
                                if (builder.isNotEmpty()) {
                                    builder.append("\n")
                                }
                                builder.append(getString(StringRes.MOBILE_FORMAT, dialog.mobile))
                            }
                            if (!StringUtils.isEmptyOrNull(dialog.email)) {
                                if (builder.isNotEmpty()) {
                                    builder.append("\n")
                                }
                                builder.append(getString(StringRes.EMAIL_FORMAT, dialog.email))
                            }
                            if (builder.isNotEmpty()) {
                                YDApiClient.getModelManager().assistantModel.sendText(builder.toString())
                            }
                        }
                    }

                }).show()
    }

    fun setStatusBarColorIfSupported(window: Window, color: Int, isDarkBackground: Boolean = false) {
        // Below Android M, the window is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        // The light-status-bar flag is only ever added here, never cleared. A dark background
        // keeps whatever flag is already set.
        if (!isDarkBackground) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    fun showAction(context: Context, title: Boolean, content: String, list: List<String>, vararg params: String?) {
        // The dialog's title is the tapped content itself.
        val dialog = ChoiceDialog(context, list)
        if (title) dialog.setTitleText(content)
        dialog
                .setOnChoiceListener { result ->
                    ChatAdapter.isSpanClicking = false
                    if ("/out_side" == result) return@setOnChoiceListener
                    dialog.dismiss()
                    if (TouchableSpan.TAG_CALL == result) {
                        // ACTION_DIAL only opens the dialer with the number filled in.
                        val data = Uri.parse("tel:$content")
                        context.startActivity(Intent(Intent.ACTION_DIAL, data))
                    } else if (TouchableSpan.TAG_SEND == result) {
                        val data = Uri.parse("smsto:$content")
                        AlertHelper.startIntentOrHint(context, Intent(Intent.ACTION_SENDTO, data), getString(StringRes.SMS_APP_NOT_FOUND))
                    } else if (TouchableSpan.TAG_COPY == result) {
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // For this result, context must be a BaseActivity for the hint to show.
                        clipboard.text = content
                        (context as BaseActivity).showHint(getString(StringRes.COPIED), true)
                    } else if (TouchableSpan.TAG_EMAIL == result) {
                        val data = Uri.parse("mailto:$content")
                        AlertHelper.startIntentOrHint(context, Intent(Intent.ACTION_SENDTO, data), getString(StringRes.MAIL_APP_NOT_FOUND))
                    } else if (TouchableSpan.TAG_SAVE == result) {
                        val stringList = ArrayList<String>()
                        stringList.add(TouchableSpan.TAG_CREATE)
                        stringList.add(TouchableSpan.TAG_EXIST)
                        // Saving opens a second ChoiceDialog, which asks whether to create a new
                        // contact or add to an existing one.
                        val choiceDialog = ChoiceDialog(context, stringList)
                        choiceDialog.setOnChoiceListener { uid ->
                            if ("/out_side" == uid) return@setOnChoiceListener
                            choiceDialog.dismiss()
                            // When showAction is reached from a span tap, params is empty, so both
                            // values are null.
                            val nickName: String? = if (params.isNotEmpty()) params[0] else null
                            val note: String? = if (params.size > 1) params[1] else null
                            if (TouchableSpan.TAG_CREATE == uid) {
                                AlertHelper.saveToNewContact(context, note, nickName, content)
                            } else if (TouchableSpan.TAG_EXIST == uid) {
                                // An existing contact receives only the number, without nickname
                                // or note.
                                AlertHelper.saveToExistingContact(context, null, null, content)
                            }
                        }
                        choiceDialog.show()
                    }
                }
        dialog.show()
    }
}
