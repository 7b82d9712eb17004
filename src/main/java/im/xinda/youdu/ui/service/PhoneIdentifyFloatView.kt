/*
 * Shows a floating overlay window listing the organization users matched to a phone number, and
 * lets the user drag it and snap it to a screen edge. Callers get the one shared instance from
 * getOrCreate and call showPhoneIdentifyFloatView, which runs its checks and cancels any pending
 * hide. It then calls showView to inflate and attach the single or multi layout through
 * WindowManager, and updateSingleUI or updateMultiUI to fill it. hideDelayed posts hideTask, which
 * resets PhoneReceiver.state and removes the window. TouchListener moves the shared layoutParams
 * while dragging, then steps x toward an edge and stores y in collectionModel, where showView
 * reads it back on the next show.
 */
package im.xinda.youdu.ui.service

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.PointF
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.SdkBootstrap
import app.chat.view.PermissionHelper
import im.xinda.youdu.sdk.datastructure.tables.UserInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.task.TaskWrapper
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.utils.LanguageUtil
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.adapter.PhoneIdentifyAdapter
import im.xinda.youdu.ui.broadcastreceiver.PhoneReceiver
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.widget.HeadPortraitView
import im.xinda.youdu.R.color as ColorRes
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes
import kotlin.Pair

/**
 * The overlay window types and lock-screen flags used in showView are deprecated constants.
 */
@Suppress("DEPRECATION")
class PhoneIdentifyFloatView private constructor() {
    /**
     * Set by showView and read by the touch listener; it stays null until the first show.
     */
    private var windowManager: WindowManager? = null
    /**
     * Root of the attached overlay, or null when nothing is attached; removeView always clears it.
     */
    private var floatLayout: LinearLayout? = null
    /**
     * Becomes true only after a UI update has filled the layout; hideDelayed and dismiss clear it,
     * and while it is true new show requests are ignored.
     */
    private var isShowFloat = false
    /**
     * One params object is reused for every show and for dragging, so x and y always describe the
     * current window position.
     */
    private val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
    private val touchListener: TouchListener = TouchListener()
    /**
     * Wrapped in a single TaskWrapper so the same task object can be removed from the main
     * executor before being posted again.
     */
    private val hideTask = TaskWrapper(object : Task() {
        override fun run() {
            val state = PhoneReceiver.state
            state.isShowing = false
            state.isPending = false
            this@PhoneIdentifyFloatView.dismiss()
        }
    })

    /**
     * Clears the flag at once, so a new show can go through before the window is actually removed;
     * removing before posting keeps at most one pending hide.
     */
    fun hideDelayed(delay: Long = 0) {
        isShowFloat = false
        TaskManager.getMainExecutor().remove(hideTask)
        TaskManager.getMainExecutor().postDelayed(hideTask, delay)
    }

    /**
     * Does nothing if already showing, without overlay permission, or for a null or empty list;
     * for example 3 matches use the multi layout with 2 rows and "others" set to 1.
     */
    fun showPhoneIdentifyFloatView(phone: String, uiUserInfoList: List<UserInfo>?) {
        if (isShowFloat) {
            Logger.info("phone match isShowFloat:$isShowFloat")
            return
        }
        if (!PermissionHelper.hasFloatPermission()) return
        val count = uiUserInfoList?.size ?: 0
        if (0 == count) {
            Logger.info("phone match fail:" + phone.length)
            return
        }
        // Cancels an earlier scheduled hide so it cannot remove the window that is about to be
        // shown.
        TaskManager.getMainExecutor().remove(hideTask)
        showView(count > 1)
        if (count > 1) {
            // count above zero comes from a non-null list, so the !! here and below cannot hit
            // null.
            updateMultiUI(phone, uiUserInfoList!!)
        } else if (1 == count) {
            updateSingleUI(phone, uiUserInfoList!![0])
        }
    }

    /**
     * Reached through hideTask; it clears the flag even when no layout is attached.
     */
    private fun dismiss() {
        isShowFloat = false
        if (floatLayout != null) {
            val context = SdkBootstrap.getAppContext()
            removeView(context)
        }
    }

    private fun showView(multi: Boolean) {
        // An attached layout is kept only when it was inflated as the requested single or multi variant.
        if (null != floatLayout && (null != floatLayout!!.findViewById<View>(IdRes.float_recycler_view)) == multi) return
        val context = SdkBootstrap.getAppContext()
        removeView(context)
        // The window type depends on the API level: the application overlay type from O,
        // TYPE_PHONE on N_MR1, and the system alert type below that.
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        layoutParams.format = PixelFormat.RGBA_8888
        // Not focusable keeps key input with the app underneath, and not touch modal passes
        // outside touches through; the window may extend past the screen, appear over the lock
        // screen and turn the screen on.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        layoutParams.gravity = Gravity.START or Gravity.TOP
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        val screenWidth = DisplayUtils.getScreenWidth(context)
        layoutParams.x = 0
        // The vertical position is restored from the last drag; a negative stored value is raised
        // to 0.
        layoutParams.y = YDApiClient.getModelManager().collectionModel.phoneIdentifyFloatY.coerceAtLeast(0)
        val margin = DisplayUtils.dpToPx(context, 12f)
        // For example, a 1080 px screen with 12 dp at density 3 (36 px) gives content 1044 px
        // wide.
        val width = screenWidth - margin

        floatLayout = LayoutInflater.from(context).inflate(
            if (multi) LayoutRes.float_phone_identify_multi else LayoutRes.float_phone_identify_single,
            null
        ) as LinearLayout

        // Content gets the screen width minus the margin
        val parentLayout = floatLayout!!.findViewById<View>(IdRes.float_content)
        parentLayout.setLayoutParams(LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT))

        // Measuring right after adding gives measuredWidth a value, which the touch listener reads
        // when it picks the snap target.
        windowManager!!.addView(floatLayout, layoutParams)
        floatLayout!!.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        )
        floatLayout!!.setOnTouchListener(this.touchListener)
    }

    /**
     * removeViewImmediate detaches the window synchronously; any exception is only printed, and
     * the finally block still nulls floatLayout so the next showView inflates a fresh layout.
     */
    private fun removeView(context: Context) {
        if (null == floatLayout) return
        try {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.removeViewImmediate(floatLayout)
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            floatLayout = null
        }
    }

    private fun updateMultiUI(matchPhone: String?, uiUserInfoList: List<UserInfo>) {
        if (null == floatLayout) return

        val maxShowUser = 2
        // With 5 matches this gives 3 and the "others" label is shown; with 2 it is 0 and the
        // label is hidden.
        val otherUserSize = uiUserInfoList.size - maxShowUser

        // Only two entries come back at most, so the list never shows more than two rows.
        val displayEntries = buildDisplayEntries(uiUserInfoList)

        val httpClose = floatLayout!!.findViewById<ImageView>(IdRes.float_close)
        val others = floatLayout!!.findViewById<TextView>(IdRes.float_others)
        val enterpriseName = floatLayout!!.findViewById<TextView>(IdRes.float_enterprise_name)
        enterpriseName.setText(YDApiClient.getModelManager().orgModel.enterpriseName)
        // Closing posts the hide with zero delay.
        httpClose.setOnClickListener { hideDelayed() }
        others.visibility = if (otherUserSize > 0) View.VISIBLE else View.GONE
        others.text = ResourceUtils.getFormattedString(StringRes.other_users_count, otherUserSize)

        val phoneRecyclerView = floatLayout!!.findViewById<RecyclerView>(IdRes.float_recycler_view)
        val context = floatLayout!!.context
        val adapter = PhoneIdentifyAdapter(context, displayEntries)
        phoneRecyclerView.setAdapter(adapter)
        val layoutManager = object : LinearLayoutManager(floatLayout!!.context) {}
        phoneRecyclerView.setLayoutManager(layoutManager)
        // The list gets the same listener so a drag can start on it; the listener's state is
        // shared with the root view.
        phoneRecyclerView.setOnTouchListener(this.touchListener)
        val listGroupDecoration = ListGroupDecoration(0)
        listGroupDecoration.setDividerDrawable(ResourceUtils.getDrawable(ColorRes.divider_color))
        phoneRecyclerView.addItemDecoration(listGroupDecoration)

        val sb = StringBuilder()
        for (entry in displayEntries) {
            if (sb.isNotEmpty()) {
                sb.append("、")
            }
            sb.append(entry.first)
        }
        // Marked as shown only once the layout has been filled.
        isShowFloat = true
    }

    private fun updateSingleUI(matchPhone: String?, singleUser: UserInfo?) {
        if (null == floatLayout) return
        val displayName: String?
        val department: String?

        if (singleUser != null) {
            // A single user's department is null when no departments were found.
            val entry = buildDisplayEntries(listOf(singleUser))[0]
            displayName = entry.first
            department = entry.second
        } else {
            // With no user, a "no matched user" name and a hidden department row are shown.
            displayName = ResourceUtils.getFormattedString(StringRes.no_matched_user)
            department = null
        }

        val departmentLayout = floatLayout!!.findViewById<LinearLayout>(IdRes.float_department_layout)
        val departmentText = floatLayout!!.findViewById<TextView>(IdRes.float_department)
        val headerIv = floatLayout!!.findViewById<HeadPortraitView>(IdRes.float_head)
        val enterpriseName = floatLayout!!.findViewById<TextView>(IdRes.float_enterprise_name)
        val friend = floatLayout!!.findViewById<TextView>(IdRes.float_name)
        val phone = floatLayout!!.findViewById<TextView>(IdRes.float_phone)
        val singleClose = floatLayout!!.findViewById<ImageView>(IdRes.float_close)

        if (singleUser != null) {
            ImageLoader.getInstance()
                .loadHead(headerIv, singleUser.gid)
        } else {
            headerIv.setImageResource(DrawableRes.default_head)
        }

        // The enterprise name comes from the org model for a matched user, and the app name is
        // used otherwise.
        enterpriseName.text =
            if (singleUser == null) LanguageUtil.getAppName() else YDApiClient.getModelManager().orgModel.enterpriseName
        friend.text = displayName
        phone.text = matchPhone
        // A null department hides the whole department row.
        departmentLayout.visibility = if (department == null) View.GONE else View.VISIBLE
        departmentText.text = department
        singleClose.setOnClickListener { hideDelayed() }
        isShowFloat = true
    }

    /**
     * Builds (display name, department text) for at most two users, sorted by department;
     * users without a department go last.
     */
    private fun buildDisplayEntries(uiUserInfoList: List<UserInfo>): List<Pair<String, String?>> {
        // Fetch department info for all users
        val userDeptPairs = uiUserInfoList.map { userInfo ->
            userInfo to YDApiClient.getModelManager().orgModel.fetchFullDepartmentNameAndJob(userInfo.gid)
        }.toMutableList()

        // Users without departments go last; the rest are ordered by their first department
        // entry's own comparison, and ties keep their input order because sortWith is stable.
        userDeptPairs.sortWith { pair1, pair2 ->
            when {
                pair1.second.isEmpty() && pair2.second.isEmpty() -> 0
                pair1.second.isEmpty() -> 1
                pair2.second.isEmpty() -> -1
                else -> pair1.second[0].compareTo(pair2.second[0])
            }
        }

        val maxShowUser = 2
        // For example, one matched user gives 1 and five give 2.
        val includeSize = Math.min(maxShowUser, userDeptPairs.size)
        return userDeptPairs.subList(0, includeSize).map { pair ->
            val departmentInfo = if (pair.second.isNotEmpty()) {
                // One department shows its full name; several show the last path segment of each,
                // so "A/B/C" and "A/D" become "C；D".
                if (pair.second.size == 1) {
                    pair.second[0].departmentFullName
                } else {
                    val sb = StringBuilder()
                    for (deptInfo in pair.second) {
                        if (sb.length > 0) sb.append("；")
                        sb.append(deptInfo.departmentFullName.substringAfterLast('/'))
                    }
                    sb.toString()
                }
            } else {
                null
            }
            // The display name comes from UIModel.getOrgDisplayName for the user.
            UIModel.getOrgDisplayName(pair.first) to departmentInfo
        }
    }

    // ==================== Position animation ====================

    private inner class TouchListener : View.OnTouchListener {
        /**
         * Set once a drag passes the threshold; only then do UP and CANCEL snap the window to an
         * edge.
         */
        private var isMoving = false
        /**
         * True while a snap animation runs; all touches are ignored until it ends.
         */
        private var isSlipping = false
        private val lastPosition = PointF()
        /**
         * Window origin at ACTION_DOWN; moves are applied relative to it and not step by step.
         */
        private val startPosition = Point()

        /**
         * Always returns false, so the view's own touch handling still runs.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (isSlipping) return false
            // Masking with 0xFF strips the pointer index bits, giving the plain action.
            when (event.action and 0xFF) {
                MotionEvent.ACTION_DOWN -> {
                    lastPosition.set(event.rawX, event.rawY)
                    startPosition.set(layoutParams.x, layoutParams.y)
                    isMoving = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val distance =
                        (event.rawX - lastPosition.x) * (event.rawX - lastPosition.x) + (event.rawY - lastPosition.y) * (event.rawY - lastPosition.y)
                    // This is the squared distance from the down point, so 100 means a 10 px
                    // radius: a move of (6, 8) gives 100 and does nothing, while (6, 9) gives 117
                    // and moves the window by the full offset.
                    if (distance > 100) {
                        isMoving = true
                        layoutParams.x = startPosition.x + (event.rawX - lastPosition.x).toInt()
                        layoutParams.y = startPosition.y + (event.rawY - lastPosition.y).toInt()
                        windowManager?.updateViewLayout(floatLayout, layoutParams)
                    }
                }
                // A cancelled drag snaps with an 8 dp gap from the edge, while ACTION_UP below
                // uses 0 dp.
                MotionEvent.ACTION_CANCEL -> if (isMoving) {
                    val screenWidth = DisplayUtils.getScreenWidth(SdkBootstrap.getAppContext())
                    val width = floatLayout!!.measuredWidth
                    val padding = DisplayUtils.dpToPx(SdkBootstrap.getAppContext(), 8f)
                    this.animateToX(if (layoutParams.x + width / 2 < screenWidth / 2) padding else screenWidth - padding - width)
                }
                MotionEvent.ACTION_UP -> if (isMoving) {
                    val screenWidth = DisplayUtils.getScreenWidth(SdkBootstrap.getAppContext())
                    val width = floatLayout!!.measuredWidth
                    val padding = DisplayUtils.dpToPx(SdkBootstrap.getAppContext(), 0f)
                    // The side is picked by where the window's centre lies; for example a 1080 px
                    // screen, width 1044 and x 100 give 622 ≥ 540, so x goes to 1080 − 1044 = 36.
                    this.animateToX(if (layoutParams.x + width / 2 < screenWidth / 2) padding else screenWidth - padding - width)
                }
            }
            return false
        }

        /**
         * Each step moves a fifth of the remaining gap, held between 2 dp (or the gap itself, if
         * smaller) and 10 dp, then posts the next step; at density 3, going from 0 to 36 moves by
         * 7, then 6, and so on until x matches.
         */
        private fun animateToX(x: Int) {
            if (null == windowManager) return
            if (null == floatLayout) {
                isSlipping = false
                return
            }
            // Reaching the target ends the loop and lets touches through again.
            if (x == layoutParams.x) {
                isSlipping = false
                return
            }
            // Stores y on every step so the next showView opens the window at this height.
            YDApiClient.getModelManager().collectionModel.phoneIdentifyFloatY = layoutParams.y
            isSlipping = true
            var offset = (x - layoutParams.x) / 5
            val maxInterval = DisplayUtils.dpToPx(SdkBootstrap.getAppContext(), 10f)
            val distance = Math.abs(x - layoutParams.x)
            val minInterval = Math.min(distance, DisplayUtils.dpToPx(SdkBootstrap.getAppContext(), 2f))
            if (Math.abs(offset) > maxInterval) {
                offset = if (x - layoutParams.x < 0) -maxInterval else maxInterval
            }
            if (Math.abs(offset) < minInterval) {
                offset = if (x - layoutParams.x < 0) -minInterval else minInterval
            }
            // Falls back to jumping straight to the target if the step size comes out as zero.
            layoutParams.x = if (0 == offset) x else layoutParams.x + offset
            windowManager!!.updateViewLayout(floatLayout, layoutParams)
            // Each step is a new task on the main executor, so the window moves one step per
            // posted run.
            TaskManager.getMainExecutor().post(this.AnimateTask(x))
        }

        private inner class AnimateTask(private val x: Int) : Task() {
            override fun run() {
                animateToX(this.x)
            }
        }

    }

    companion object {
        /**
         * Created on the first getOrCreate call and then reused for the rest of the process.
         */
        private var sShared: PhoneIdentifyFloatView? = null

        fun getOrCreate(): PhoneIdentifyFloatView {
            if (null == sShared) {
                sShared = PhoneIdentifyFloatView()
            }
            return sShared!!
        }
    }
}
