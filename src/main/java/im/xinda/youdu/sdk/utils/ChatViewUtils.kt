/*
 * Turns taps on clickable chat spans into actions, and holds chat-screen helpers for calls,
 * permissions, watermarks and window styling. A tap flows onSpanTouched → onSpanClick →
 * openSpanLinkSafely → openSpanLink, which opens a link, shows the contact-info dialog, or builds
 * a ListDialog whose item handlers dial, send SMS, copy, mail or insert a contact.
 * ChatAdapter.ready is the shared gate: it is set when a tap is accepted and cleared by the
 * handler that finishes it, so other taps are ignored in between. Work that needs a live activity
 * is queued with SdkBootstrap.registerCallback and unregistered by markCallbackFinished after it
 * runs.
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

import app.activity.SdkBootstrap
import app.chat.view.AppNavigator
import app.chat.view.PermissionHelper
import app.dialog.ContactDialogBuilder
import app.dialog.MessageDialog

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.ui.activities.BaseActivity
import im.xinda.youdu.ui.activities.PhoneIdentifyActivity
import im.xinda.youdu.ui.adapter.ChatAdapter
import im.xinda.youdu.ui.dialog.DialogButtonClick
import im.xinda.youdu.ui.dialog.ListDialog

import im.xinda.youdu.R.color as ColorRes
import im.xinda.youdu.R.dimen as DimenIds
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.string as StringRes

/**
 * Apart from the icon bitmaps below, holds no state of its own; tap state lives in ChatAdapter's
 * shared flags.
 */
object ChatViewUtils {

    // --- Span click handlers ---

    private fun openSpanLink(context: Context, spanType: Int, secondActivity: Boolean, content: String, positionStart: Boolean, vararg spanOrAnchor: String) {
        // Starts empty; each branch adds menu entries in display order, and an unknown type
        // reaches showContactMenu with no entries at all.
        val labels = ArrayList<String>()
        // Type 1 acts directly; types 2, 3 and 4 differ only in which entries the menu offers, and
        // handleContactAction maps each label to its action.
        when (spanType) {
            1 -> {
                // Cleared here because type 1 shows no ListDialog whose click handler would clear
                // it.
                ChatAdapter.ready = false
                // This exact content opens the contact-info dialog instead of a browser.
                if ("youdu://open_mobile" == content) {
                    showContactInfoDialog(context)
                } else {
                    ChatAdapter.webOpened = true
                    // ensureHttpPrefix normalizes the text before navigation; positionStart is
                    // passed on unchanged and receives the span's underlined flag from
                    // onSpanClick.
                    val url = DisplayUtils.ensureHttpPrefix(content)
                    AppNavigator.openLink(context, url, positionStart)
                }
            }
            // Type 4 menu: copy (emailLabel) and compose mail (linkLabel).
            4 -> {
                labels.add(ClickableLinkSpan.emailLabel)
                labels.add(ClickableLinkSpan.linkLabel)
                showContactMenu(context, secondActivity, content, labels, *spanOrAnchor)
            }
            // Type 3 menu: copy, dial (urlLabel), SMS (phoneLabel) and the add-contact submenu
            // (mailLabel).
            3 -> {
                labels.add(ClickableLinkSpan.emailLabel)
                labels.add(ClickableLinkSpan.urlLabel)
                labels.add(ClickableLinkSpan.phoneLabel)
                labels.add(ClickableLinkSpan.mailLabel)
                showContactMenu(context, secondActivity, content, labels, *spanOrAnchor)
            }
            // Type 2 offers the same entries as type 3, without SMS.
            2 -> {
                labels.add(ClickableLinkSpan.emailLabel)
                labels.add(ClickableLinkSpan.urlLabel)
                labels.add(ClickableLinkSpan.mailLabel)
                showContactMenu(context, secondActivity, content, labels, *spanOrAnchor)
            }
            else -> {
                // The menu is still shown but has no entries; ready stays true until that dialog
                // reports a click such as "/out_side".
                Logger.error("can't found span style error")
                showContactMenu(context, secondActivity, content, labels, *spanOrAnchor)
            }
        }
    }

    /**
     * Precondition: context must be an Activity, or the cast throws. If it is finishing, the span
     * is replayed on the activity that SdkBootstrap delivers next, and the callback unregisters
     * itself after one run. Every caller here passes true for stringBuilderString, so the menu
     * title is always set.
     */
    private fun openSpanLinkSafely(context: Context, spanStyle: Int, stringBuilderString: Boolean, content: String, mailType: Boolean, vararg spanOrAnchor: String) {
        if ((context as Activity).isFinishing) {
            // Wait for the next activity and handle the span there
            SdkBootstrap.registerCallback(object : TaskCallback<Activity> {
                override fun onFinished(activity: Activity) {
                    openSpanLink(activity, spanStyle, stringBuilderString, content, mailType, *spanOrAnchor)
                    SdkBootstrap.markCallbackFinished(this)
                }
            })
        } else {
            openSpanLink(context, spanStyle, stringBuilderString, content, mailType, *spanOrAnchor)
        }
    }

    // --- Audio/video ---

    fun checkAudioVideoAvailable(context: Context?, taskCallback: TaskCallback<Boolean>) {
        // Answers through taskCallback: false at once when the context is null, the audio/video
        // setting is off, the phone is not idle, or agoraModel is not open; otherwise the answer
        // comes later through RtcInitFinished.
        if (context == null) {
            taskCallback.onFinished(false)
            return
        }

        if (YDApiClient.getModelManager().settingModel.showAudioVideo()) {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // An ongoing or ringing phone call leaves the state non-idle and yields false.
            if (tm.callState == TelephonyManager.CALL_STATE_IDLE) {
                // When Agora is not open, the user is alerted if the activity is alive, and fresh
                // Agora info is requested so that a later attempt can succeed.
                if (!YDApiClient.getModelManager().agoraModel.isOpen) {
                    if (context is BaseActivity && !context.isFinishing) {
                        context.showAlertDialog(ResourceUtils.getFormattedString(StringRes.audio_video_unavailable))
                    }
                    YDApiClient.getModelManager().agoraModel.updateAgoraInfo()
                    taskCallback.onFinished(false)
                    return
                }
                // Returning here skips the false at the end; only RtcInitFinished answers this
                // path.
                YDApiClient.getModelManager().agoraModel.workerThread.initRtcEngine(RtcInitFinished(context, taskCallback))
                return
            }
            taskCallback.onFinished(false)
        } else {
            taskCallback.onFinished(false)
        }
    }

    // --- Phone identify ---

    fun checkPhoneIdentify(context: Context) {
        // Runs only for an authed user with phone identify turned on; when both checks below pass,
        // nothing changes.
        if (!YDLoginModel.isAuthed()) return
        if (!YDApiClient.getModelManager().collectionModel.isOpenPhoneIdentify) return

        val cameraPermission = PermissionHelper.hasPhoneIdentifySetting()
        val locationPermission = PermissionHelper.hasPermissions(context, PermissionHelper.PHONE_IDENTIFY_PERMISSIONS)
        if (locationPermission && cameraPermission) return

        // Turn off flag and show dialog
        YDApiClient.getModelManager().collectionModel.setIsOpenPhoneIdentify(false)
        // The feature is switched off before the dialog appears, so later calls stop at the second
        // check. If both checks fail, two_items_format gets the permission text then the setting
        // text; if only one fails, its text is used alone.
        val message = when {
            !locationPermission && !cameraPermission -> ResourceUtils.getFormattedString(StringRes.two_items_format, ResourceUtils.getFormattedString(StringRes.phone_identify_permission), ResourceUtils.getFormattedString(StringRes.phone_identify_setting))
            !locationPermission -> ResourceUtils.getFormattedString(StringRes.phone_identify_permission)
            else -> ResourceUtils.getFormattedString(StringRes.phone_identify_setting)
        }
        // The dialog waits for the next activity that SdkBootstrap delivers and is shown by
        // PhoneIdentifyDialogCallback.
        SdkBootstrap.registerCallback(PhoneIdentifyDialogCallback(message, context))
    }

    // --- Watermark ---

    fun buildWatermarkColors(averageBrightness: Int): Pair<Int, Int> {
        // Clamping to 40..240 keeps every shifted channel inside 0..255. Example: 200 gives
        // rgb(110,110,110) and argb(76,170,170,170); 10 clamps to 40 and gives rgb(130,130,130)
        // and argb(76,70,70,70).
        val clamped = Math.max(Math.min(averageBrightness, 240), 40)
        // Bright backgrounds get darker grays and dark ones lighter grays; the first color is
        // opaque, the second has alpha 76.
        return if (clamped > 127) {
            val sub = clamped - 90
            val subAlpha = clamped - 30
            Pair(Color.rgb(sub, sub, sub), Color.argb(76, subAlpha, subAlpha, subAlpha))
        } else {
            val add = clamped + 90
            val addAlpha = clamped + 30
            Pair(Color.rgb(add, add, add), Color.argb(76, addAlpha, addAlpha, addAlpha))
        }
    }

    /**
     * Renders one tile: the first line of content is userName and the second line, if any, is
     * chsName, drawn by drawWatermarkText. Example: watermark_width 240 gives rectHeight 100 and a
     * 312×172 bitmap.
     */
    fun createWatermarkBitmap(content: String, textSize: Float, foreColor: Int): Bitmap {
        val rectWidth = ResourceUtils.getDimension2(DimenIds.watermark_width).toInt()
        val rectHeight = rectWidth * 5 / 12
        val textHorSpace = 20
        val textVerSpace = 20
        val tmpBitmap = Bitmap.createBitmap(rectWidth + 72, rectHeight + 72, Bitmap.Config.ARGB_8888)
        val tmpCanvas = Canvas(tmpBitmap)
        val p = Paint()
        p.isAntiAlias = true
        p.textAlign = Paint.Align.LEFT
        p.textSize = textSize
        p.color = foreColor
        // With no newline, conArray has one entry and chsName is "", so only the first line shows.
        val conArray = content.split("\n")
        val userName = conArray[0]
        val chsName = if (conArray.size > 1) conArray[1] else ""
        drawWatermarkText(tmpCanvas, userName, chsName, rectWidth, rectHeight, textHorSpace, textVerSpace, p)
        return tmpBitmap
    }

    /**
     * Draws along a diagonal from (textHorSpace, rectHeight+textVerSpace) up to the right,
     * overshooting by rectWidth*3/11 in integer math. Example 240×100: from (20,120) to (325,-7).
     * The second line is shifted 46 px down and deltaSpace right: 100*46/240 = 19.
     */
    private fun drawWatermarkText(canvas: Canvas, userName: String, chsName: String, rectWidth: Int, rectHeight: Int, textHorSpace: Int, textVerSpace: Int, paint: Paint) {
        val path = Path()
        path.moveTo(textHorSpace.toFloat(), (rectHeight + textVerSpace).toFloat())
        path.lineTo((textHorSpace + rectWidth + rectWidth * 3 / 11).toFloat(), (textVerSpace - rectHeight * 3 / 11).toFloat())
        canvas.drawTextOnPath(userName, path, 0f, 0f, paint)
        // Equal names are drawn only once.
        if (chsName != userName) {
            val deltaSpace = rectHeight * 46 / rectWidth
            val path2 = Path()
            path2.moveTo(textHorSpace + deltaSpace.toFloat(), (rectHeight + textVerSpace + 46).toFloat())
            path2.lineTo((textHorSpace + rectWidth + rectWidth * 3 / 11 + deltaSpace).toFloat(), (textVerSpace - rectHeight * 3 / 11 + 46).toFloat())
            canvas.drawTextOnPath(chsName, path2, 0f, 0f, paint)
        }
    }

    // --- Misc ---

    fun styleSearchView(context: Context?, searchView: SearchView) {
        // Reaches SearchView's internal children by id with no null checks, and casts their layout
        // params to LinearLayout.LayoutParams, so the ids must exist inside LinearLayout parents.
        // A null context skips all styling.
        if (context == null) return
        val mSearchPlate = searchView.findViewById<View>(IdRes.search_plate)
        mSearchPlate.setBackgroundResource(DrawableRes.search_plate_background)
        var layoutParams = mSearchPlate.layoutParams as LinearLayout.LayoutParams
        layoutParams.setMargins(0, DisplayUtils.dpToPx(context, 8f), DisplayUtils.dpToPx(context, 16f), DisplayUtils.dpToPx(context, 8f))
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        mSearchPlate.layoutParams = layoutParams

        // With the edit frame background cleared, the plate's drawable is the only visible box.
        searchView.findViewById<View>(IdRes.search_edit_frame).background = null

        val mSearchSrc = searchView.findViewById<View>(IdRes.search_src_text) as AutoCompleteTextView
        layoutParams = mSearchSrc.layoutParams as LinearLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.setMargins(0, 0, 0, 0)
        mSearchSrc.layoutParams = layoutParams
        mSearchSrc.setPadding(DisplayUtils.dpToPx(context, 2f), DisplayUtils.dpToPx(context, 2f), DisplayUtils.dpToPx(context, 2f), DisplayUtils.dpToPx(context, 2f))

        mSearchSrc.textSize = 14f
        mSearchSrc.textSize
        mSearchSrc.hint = SpannableStringBuilder(ResourceUtils.getFormattedString(StringRes.search_hint))
        mSearchSrc.setHintTextColor(ContextCompat.getColor(context, ColorRes.search_hint_color))

        val searchClose = searchView.findViewById<View>(IdRes.search_close_btn) as ImageView
        searchClose.setPadding(0, 0, 0, 0)
        searchClose.setImageDrawable(ResourceUtils.getDrawable(DrawableRes.search_close_icon))
    }

    /**
     * Tiles the bitmap in rows tileWindowHeight apart. Each row has five tiles, stepping right by
     * two thirds of tileWidth and down by half of tileHeight, so the pattern runs diagonally;
     * drawOffset scrolls it.
     */
    fun drawWatermarkTiles(canvas: Canvas, content: String, paint: Paint, drawOffset: Int, bitmap: Bitmap) {
        val bottomLocation = canvas.height - 1
        var tileWidth = canvas.width / 3
        var tileHeight = tileWidth * 5 / 12
        // Two-line content uses fixed sizes from watermark_width instead of a third of the canvas
        // width. This includes getAccountDisplayName output with a null chsName: it ends in "\n"
        // and splits into two parts.
        if (content.split("\n").size > 1) {
            tileWidth = ResourceUtils.getDimension2(DimenIds.watermark_width).toInt() + 200
            tileHeight = 50 + ResourceUtils.getDimension2(DimenIds.watermark_width).toInt() * 5 / 12
        }
        // Example: a 1080-wide canvas with one-line content gives tileWidth 360, tileHeight 150
        // and tileWindowHeight 350.
        val tileWindowHeight = tileHeight * 7 / 3
        // The first row starts one window above the top so that the shifted pattern still covers
        // the top edge. Example: drawOffset 400 gives 400%350=50, so the first row is at -400. A
        // negative offset keeps its sign under %, so -50 starts at -300.
        var iDrawTopY = -(drawOffset % tileWindowHeight) - tileWindowHeight
        while (iDrawTopY <= bottomLocation + tileWindowHeight) {
            for (i in 0..4) {
                val leftMax = tileWidth * i * 2 / 3 - 50
                val topMax = iDrawTopY + tileHeight / 2 * i - 100
                // Tiles wholly above the canvas are skipped. Once a tile's top passes the bottom,
                // the later tiles in the row lie lower still, so the row ends.
                if (topMax + tileHeight >= 0) {
                    if (topMax > bottomLocation) break
                    canvas.drawBitmap(bitmap, leftMax - 20f, topMax - 20f, paint)
                }
            }
            iDrawTopY += tileWindowHeight
        }
    }

    fun getAccountDisplayName(): String {
        val accountInfo = YDApiClient.getModelManager().ydAccountInfo
        // Builds "userName\nchsName", the two-line form split by createWatermarkBitmap and
        // drawWatermarkTiles; a null chsName leaves a trailing newline.
        return accountInfo.userName + "\n" + (accountInfo.chsName ?: "")
    }

    fun onSpanTouched(context: Context, widget: View, touchableSpan: ClickableLinkSpan) {
        // ChatAdapter.ready blocks re-entry until a handler clears it. Each skip flag swallows
        // exactly one click and is consumed.
        if (ChatAdapter.ready) return
        if (ChatAdapter.longPressed) {
            ChatAdapter.longPressed = false
            return
        }
        if (ChatAdapter.scrolled) {
            ChatAdapter.scrolled = false
            return
        }
        // Set before dispatch so that taps during the 85 ms delay, or while a menu is open, are
        // dropped; handlers in openSpanLink, onSpanClick and handleContactAction clear it.
        ChatAdapter.ready = true
        onSpanClick(touchableSpan.type, context, touchableSpan.content, touchableSpan.underlined, touchableSpan.extraInfo, widget)
    }

    /**
     * When Send is pressed, ContactInfoButtonListener forwards the filled fields as one text
     * message.
     */
    fun showContactInfoDialog(context: Context) {
        val contactDialogBuilder = ContactDialogBuilder(context)
        contactDialogBuilder.setPositiveText(ResourceUtils.getFormattedString(StringRes.send))
            .setTitleText(ResourceUtils.getFormattedString(StringRes.contact_info_title))
            .setNegativeText(ResourceUtils.getFormattedString(StringRes.contact_info_cancel))
            .setButtonListener(ContactInfoButtonListener(contactDialogBuilder))
            .show()
    }

    /**
     * With the default darkBackground false, the light status bar flag is ORed in so icons draw
     * dark; true leaves the existing flags as they are and does not clear a light flag set
     * earlier.
     */
    fun applyStatusBarColor(window: Window, statusBarColor: Int, darkBackground: Boolean = false) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = statusBarColor
        if (!darkBackground) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    // --- Icons ---

    val dialIcon = ResourceUtils.getBitmap(DrawableRes.dial_icon)

    /**
     * Like dialIcon, each icon bitmap is loaded once, when ChatViewUtils is first initialized, and
     * is shared by all callers.
     */
    val smsIcon = ResourceUtils.getBitmap(DrawableRes.sms_icon)

    val copyIcon = ResourceUtils.getBitmap(DrawableRes.copy_icon)

    val mailIcon = ResourceUtils.getBitmap(DrawableRes.mail_icon)

    val chatIcon = ResourceUtils.getBitmap(DrawableRes.chat_icon)

    private val moreIcon = ResourceUtils.getBitmap(DrawableRes.more_icon)

    val helpIcon = ResourceUtils.getBitmap(DrawableRes.help_icon)

    val checkedBitmap = ResourceUtils.getBitmap(DrawableRes.checkbox_checked)

    val uncheckedBitmap = ResourceUtils.getBitmap(DrawableRes.checkbox_unchecked)

    val disabledCheckBitmap = ResourceUtils.getBitmap(DrawableRes.checkbox_disabled)

    // --- Helpers ---

    fun showContactMenu(context: Context, secondActivity: Boolean, content: String, labels: List<String>, vararg spanOrAnchor: String) {
        // secondActivity only controls the title. spanOrAnchor is passed on for the add-contact
        // submenu, where entry 0 is the name and entry 1 the org name.
        val dialog = ListDialog(context, labels)
        if (secondActivity) {
            dialog.setTitleText(content)
        }
        dialog.setItemClickListener { id -> handleContactAction(dialog, content, context, spanOrAnchor, id) }
        dialog.show()
    }

    private fun onSpanClick(spanStyle: Int, context: Context, content: String?, underlined: Boolean, extraInfo: String?, view: View) {
        // Types 1 and 5 hide the keyboard and act 85 ms later on the main executor; other types
        // act at once. content must be non-null or !! throws, and type 5 also needs it to parse as
        // a Long.
        if (spanStyle == 1 || spanStyle == 5) {
            DisplayUtils.hideKeyboard(context, view)
            TaskManager.getMainExecutor().postDelayed(object : Task() {
                override fun run() {
                    if (spanStyle == 5) {
                        // Type 5 bypasses openSpanLink, so it clears ready itself.
                        ChatAdapter.ready = false
                        AppNavigator.fetchVoteAndOpen(context as BaseActivity, extraInfo, content!!.toLong())
                        return
                    }
                    openSpanLinkSafely(context, spanStyle, true, content!!, underlined)
                }
            }, 85L)
        } else {
            openSpanLinkSafely(context, spanStyle, true, content!!, underlined)
        }
    }

    private fun handleContactAction(dialog: ListDialog, content: String, context: Context, params: Array<out String>, id: String) {
        // Cleared before the "/out_side" check, so a click outside the dialog also re-enables
        // taps; the dialog stays open in that case.
        ChatAdapter.ready = false
        if ("/out_side" == id) return
        dialog.dismiss()
        when (id) {
            // urlLabel dials, phoneLabel composes an SMS, emailLabel copies and shows a hint
            // (context must be a BaseActivity), linkLabel composes mail and mailLabel opens a
            // submenu; any other id only dismisses the dialog.
            ClickableLinkSpan.urlLabel -> context.startActivity(Intent("android.intent.action.DIAL", Uri.parse("tel:$content")))
            ClickableLinkSpan.phoneLabel -> AppNavigator.startActivityOrToast(context, Intent("android.intent.action.SENDTO", Uri.parse("smsto:$content")), ResourceUtils.getFormattedString(StringRes.no_sms_app_hint))
            ClickableLinkSpan.emailLabel -> {
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setText(content)
                (context as BaseActivity).showHint(ResourceUtils.getFormattedString(StringRes.copied_hint), true)
            }
            ClickableLinkSpan.linkLabel -> AppNavigator.startActivityOrToast(context, Intent("android.intent.action.SENDTO", Uri.parse("mailto:$content")), ResourceUtils.getFormattedString(StringRes.no_mail_app_hint))
            // Submenu: addressLabel inserts a contact with the name and org from params;
            // defaultLabel opens contact editing with only content.
            ClickableLinkSpan.mailLabel -> {
                val mailList = ArrayList<String>()
                mailList.add(ClickableLinkSpan.addressLabel)
                mailList.add(ClickableLinkSpan.defaultLabel)
                val subDialog = ListDialog(context, mailList)
                subDialog.setItemClickListener { handleContactChoice(subDialog, params, context, content, it) }
                subDialog.show()
            }
        }
    }

    private fun handleContactChoice(dialog: ListDialog, params: Array<out String>, context: Context, content: String, value: String) {
        if ("/out_side" == value) return
        dialog.dismiss()
        // Missing params give a null name or org instead of an index error.
        val name = if (params.isNotEmpty()) params[0] else null
        val orgName = if (params.size > 1) params[1] else null
        when (value) {
            ClickableLinkSpan.addressLabel -> AppNavigator.insertPhoneContact(context, orgName, name, content)
            ClickableLinkSpan.defaultLabel -> AppNavigator.insertContactEdit(context, null, null, content)
        }
    }

    // --- Inner classes ---

    private class RtcInitFinished(private val context: Context, private val taskCallback: TaskCallback<Boolean>) : TaskCallback<Boolean> {

        /**
         * A failure shows an alert with code 101, but only on a BaseActivity that is not
         * finishing; the result is always forwarded, so the original callback answers once.
         */
        override fun onFinished(rtcInit: Boolean) {
            if (!rtcInit && context is BaseActivity) {
                if (!context.isFinishing) {
                    context.showAlertDialog(ResourceUtils.getFormattedString(StringRes.rtc_init_failed, 101))
                }
            }
            taskCallback.onFinished(rtcInit)
        }
    }

    private class PhoneIdentifyDialogCallback(private val message: String, private val context: Context) : TaskCallback<Activity> {

        /**
         * The dialog is built on the activity passed in, not the stored context, and cannot be
         * cancelled, so the user must press a button. markCallbackFinished follows show so that
         * this runs only once.
         */
        override fun onFinished(activity: Activity) {
            val messageDialog = MessageDialog(activity).setContent(ResourceUtils.getFormattedString(StringRes.phone_identify_disabled_format, LanguageUtil.getAppName(), message)).setNegativeText(ResourceUtils.getFormattedString(StringRes.phone_identify_cancel)).setPositiveText(ResourceUtils.getFormattedString(StringRes.phone_identify_go_setting)).setButtonListener(PhoneIdentifyButtonListener(activity, context))
            messageDialog.setCancelable(false)
            messageDialog.show()
            SdkBootstrap.markCallbackFinished(this)
        }

        private class PhoneIdentifyButtonListener(private val activity: Activity, private val context: Context) : DialogButtonClick {

            /**
             * The button is found by comparing its label with the go-setting text; Cancel does
             * nothing. On PhoneIdentifyActivity, permissions are requested in place with code 8;
             * elsewhere the phone identify screen is opened from the stored context.
             */
            override fun onButtonClick(buttonName: String) {
                if (buttonName == ResourceUtils.getFormattedString(StringRes.phone_identify_go_setting)) {
                    if (activity is PhoneIdentifyActivity) {
                        PermissionHelper.requestPhoneIdentifyPermissions(activity as BaseActivity, 8)
                    } else {
                        AppNavigator.openPhoneIdentify(context)
                    }
                }
            }
        }
    }

    private class ContactInfoButtonListener(private val dialogBuilder: ContactDialogBuilder) : DialogButtonClick {

        /**
         * Only Send acts. Example: QQ empty, mobile and email filled gives "mobile line\nemail
         * line"; a newline is added only after earlier text, and if all fields are empty nothing
         * is sent.
         */
        override fun onButtonClick(buttonName: String) {
            if (buttonName == ResourceUtils.getFormattedString(StringRes.send)) {
                val sb = StringBuilder()
                if (!StringUtils.isEmptyOrNull(dialogBuilder.getQQ())) {
                    sb.append(ResourceUtils.getFormattedString(StringRes.qq_format, dialogBuilder.getQQ()))
                }
                if (!StringUtils.isEmptyOrNull(dialogBuilder.getMobile())) {
                    if (sb.isNotEmpty()) sb.append('\n')
                    sb.append(ResourceUtils.getFormattedString(StringRes.mobile_format, dialogBuilder.getMobile()))
                }
                if (!StringUtils.isEmptyOrNull(dialogBuilder.getEmail())) {
                    if (sb.isNotEmpty()) sb.append('\n')
                    sb.append(ResourceUtils.getFormattedString(StringRes.email_format, dialogBuilder.getEmail()))
                }
                if (sb.isNotEmpty()) {
                    YDApiClient.getModelManager().assistantModel.sendText(sb.toString())
                }
            }
        }
    }
}
