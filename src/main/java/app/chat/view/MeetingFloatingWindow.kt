/*
 * Shows an ongoing meeting as a small overlay window that floats above other apps, can be dragged,
 * and reopens the meeting screen when tapped. `show` inflates the view, places it near the
 * top-right corner and installs a touch listener. That listener moves the window while the finger
 * drags it, then starts the shared x/y animators to slide it to the nearer side edge. The view
 * binding, window manager, context and speaking-indicator job are all held in this singleton.
 * `dismiss` clears the binding, and the animator callbacks and participant updates then do
 * nothing.
 */
package app.chat.view

import android.annotation.SuppressLint
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator

import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.presenter.ImagePresenter
import im.xinda.youdu.sdk.utils.ViewUtils
import im.xinda.youdu.ui.activities.MeetingActivity
import im.xinda.youdu.ui.activities.VoIPLiveKitActivity
import im.xinda.youdu.ui.databinding.FloatingWindowLayoutBinding
import im.xinda.youdu.ui.service.MeetingForegroundService

import io.livekit.android.room.participant.Participant
import io.livekit.android.util.flow

import im.xinda.youdu.R.dimen as DimenRes
import im.xinda.youdu.R.drawable as DrawableRes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

object MeetingFloatingWindow {

    private var windowManager: WindowManager? = null

    private var binding: FloatingWindowLayoutBinding? = null

    /**
     * Gap kept between the window and the screen edges, both at the initial position and after
     * each snap; computed once when the object is first used.
     */
    private val edgeMarginPx = ViewUtils.dpToPx(7).toInt()

    private var context: Context? = null

    /**
     * The one coroutine that mirrors the shown participant's speaking state; each participant
     * update replaces it and `dismiss` cancels it.
     */
    private var job : Job ? = null

    private val xAnimator: ValueAnimator = ValueAnimator.ofInt(0).apply {
        interpolator = AccelerateDecelerateInterpolator()
        duration = 300
        addUpdateListener { updateXPosition(it) }
    }

    private val yAnimator: ValueAnimator = ValueAnimator.ofInt(0).apply {
        interpolator = AccelerateDecelerateInterpolator()
        duration = 300
        addUpdateListener { updateYPosition(it) }
    }

    /**
     * The set's 300 ms and interpolator apply to both children, so x and y slide together from one
     * `animatorSet.start()`.
     */
    private val animatorSet by lazy {
        AnimatorSet().apply {
            playTogether(xAnimator, yAnimator)
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
        }
    }

    private fun updateXPosition(animator: ValueAnimator) {
        // Returns early once `dismiss` has cleared the binding, so an animation frame after
        // removal touches no detached view.
        val currentBinding = binding ?: return
        val currentManager = windowManager ?: return

        val layoutParams = currentBinding.root.layoutParams as WindowManager.LayoutParams
        // Only x is written here and only y in the sibling callback; each reads the live params so
        // the two animators never overwrite each other's axis.
        layoutParams.x = animator.animatedValue as Int
        currentManager.updateViewLayout(currentBinding.root, layoutParams)
    }

    private fun updateYPosition(animator: ValueAnimator) {

        val currentBinding = binding ?: return
        val currentManager = windowManager ?: return

        val layoutParams = currentBinding.root.layoutParams as WindowManager.LayoutParams
        layoutParams.y = animator.animatedValue as Int
        currentManager.updateViewLayout(currentBinding.root, layoutParams)
    }


    @SuppressLint("ClickableViewAccessibility")
    fun show(context: Context, meetingModel: MeetingModel) {

        // Kept even when overlay permission is missing, because the drag listener and
        // `restoreMeeting` read it later.
        MeetingFloatingWindow.context = context

        // Without the overlay permission nothing is added and the binding stays null.
        if (Settings.canDrawOverlays(context)) {

            val windowManager = (context.getSystemService(Context.WINDOW_SERVICE)) as WindowManager
            val floatingWindow = FloatingWindowLayoutBinding.inflate(LayoutInflater.from(context))
            floatingWindow
                .root
                .setOnClickListener { onFloatClick(it) }

            val room = meetingModel.getRoomStateFlow().value

            floatingWindow.textView.text = room?.localParticipant?.identity?.value

            val halfWidth = context.resources.displayMetrics.widthPixels  /2
            val halfHeight = context.resources.displayMetrics.heightPixels / 2
            val floatingWindowHalfWidth = context.resources.getDimensionPixelSize(DimenRes.floatingWindowWidth)  / 2
            val floatingWindowHalfHeight  = context.resources.getDimensionPixelSize(DimenRes.floatingWindowHeight) / 2

            // Positions are offsets from the screen centre; e.g. width 1080 (half 540), window 200
            // (half 100) and a 21 px margin give x = 419, so the right edge sits 21 px from the
            // screen edge.
            val initialX = halfWidth - floatingWindowHalfWidth  - edgeMarginPx
            // Centre offset from mid-screen; e.g. height 2400 (half 1200) and 74 dp = 222 px give
            // y = -978, placing the window's centre 222 px below the top.
            val initialY = ViewUtils.dpToPx(74).toInt() - halfHeight

            val layoutParams = WindowManager.LayoutParams(
                floatingWindowHalfWidth * 2,
                floatingWindowHalfHeight * 2,
                if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )

            layoutParams.x = initialX
            layoutParams.y = initialY

            windowManager.addView(floatingWindow.root, layoutParams)

            setupDragListener(floatingWindow.root, windowManager, halfWidth, halfHeight, floatingWindowHalfWidth, floatingWindowHalfHeight)

            // Stored only after `addView` succeeds, so `dismiss` removes only a view that was
            // really added.
            this.windowManager = windowManager
            binding = floatingWindow
        }
    }

    private fun setupDragListener(
        rootView: View,
        windowManager: WindowManager,
        screenHalfWidth: Int,
        screenHalfHeight: Int,
        iconHalfWidth: Int,
        iconHalfHeight: Int
    ) {

        var initialX = 0f
        var initialY = 0f
        var lastX = 0f
        var lastY = 0f
        var isDragging = false
        // Non-null here because `show` sets the context before calling this.
        val touchSensitivity = ViewConfiguration.get(context!!).scaledTouchSlop

        rootView.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    initialX = event.rawX
                    initialY = event.rawY
                    lastX = event.rawX
                    lastY = event.rawY
                    isDragging = false
                    // A new press stops any snap in progress so the drag starts from where the
                    // window currently is.
                    cancelAnimations()
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaX = event.rawX - initialX
                    val deltaY = event.rawY - initialY

                    // Compares squared distances to skip a square root; movement within the touch
                    // slop still counts as a tap.
                    if (!isDragging && (deltaX * deltaX + deltaY * deltaY) > touchSensitivity * touchSensitivity) {
                        isDragging = true
                    }

                    if (isDragging) {
                        val layoutParams = rootView.layoutParams as WindowManager.LayoutParams
                        val currentX = event.rawX
                        val currentY = event.rawY
                        // `lastX` is not updated until dragging begins, so the first drag step
                        // includes the slop distance and the window keeps pace with the finger
                        // from the original press.
                        val dx = currentX - lastX
                        val dy = currentY - lastY

                        layoutParams.x += dx.toInt()
                        layoutParams.y += dy.toInt()

                        windowManager.updateViewLayout(rootView, layoutParams)
                        lastX = currentX
                        lastY = currentY
                    }

                    true
                }
                MotionEvent.ACTION_UP -> {
                    if (!isDragging) {

                        // Routes a tap to the click listener set in `show`, which restores the
                        // meeting.
                        view.performClick()

                    } else {

                        val layoutParams = rootView.layoutParams as WindowManager.LayoutParams

                        // Snap to the nearer side edge and keep the window inside the vertical bounds
                        val animationX = if (layoutParams.x < 0) {
                            edgeMarginPx + iconHalfWidth - screenHalfWidth
                        } else {
                            screenHalfWidth - edgeMarginPx - iconHalfWidth
                        }

                        // Keeps the full window plus margin on screen; e.g. half height 1200, icon
                        // half 120 and margin 21 clamp y to -1059..1059.
                        val animationY = layoutParams.y.coerceIn(
                            edgeMarginPx + iconHalfHeight - screenHalfHeight,
                            screenHalfHeight - edgeMarginPx - iconHalfHeight
                        )

                        // The animators are shared, so any running run is stopped before its start
                        // and end values are replaced.
                        cancelAnimations()

                        xAnimator.setIntValues(layoutParams.x, animationX)
                        yAnimator.setIntValues(layoutParams.y, animationY)

                        animatorSet.start()
                    }
                    true
                }
                else -> false
            }
        }

    }

    private fun cancelAnimations() {
        if (animatorSet.isRunning) {
            animatorSet.cancel()
        }

        if (xAnimator.isRunning) {
            xAnimator.cancel()
        }

        if (yAnimator.isRunning) {
            yAnimator.cancel()
        }
    }

    fun updateParticipantWithBitmap(participant: Participant, name: String, img : Bitmap, scope: CoroutineScope){

        binding?.textView?.text = name

        binding?.shapeImageView?.setImageBitmap(img)

        // Cancelling first leaves only one collector writing the speaking icon when the shown
        // participant changes.
        job?.cancel()

        job = scope.launch(Dispatchers.Main) {
            participant::isSpeaking.flow
                .collectLatest{
                    binding?.imageView?.setImageResource(if (it) DrawableRes.speakingicon else DrawableRes.silenticon)
                }
        }
    }


    fun updateParticipantWithBase64(participant: Participant, base64String : String, scope: CoroutineScope){
        // Shows the participant's identity instead of a caller-supplied name, and decodes the
        // avatar from the base64 text.
        binding?.textView?.text = participant.identity?.value

        binding?.shapeImageView?.setImageBitmap(ImagePresenter.getBitmapByBase64(base64String))

        job?.cancel()

        job = scope.launch(Dispatchers.Main) {
            participant::isSpeaking.flow
                .collectLatest{
                    binding?.imageView?.setImageResource(if (it) DrawableRes.speakingicon else DrawableRes.silenticon)
                }
        }
    }

    private fun restoreMeeting() {
        // The window is removed first; the stored context is then used to start the meeting
        // screen.
        dismiss()
        val context = context ?: return
        val params = MeetingModel.instance.getCurrentParams()
        // Type 1 opens the VoIP screen; any other value, or no current params, opens the meeting
        // screen.
        val clazz = when(params?.livekitType) {
            1 -> {
                VoIPLiveKitActivity::class.java
            } else -> {
                MeetingActivity::class.java
            }
        }
        val intent = Intent(context, clazz)
        intent.action = "im.xinda.youdu.ui.activities.MeetingActivity.ACTION_RESTORE_MEETING_ROOM"
        // NEW_TASK is needed when starting from a non-activity context; SINGLE_TOP reuses an
        // instance already on top instead of stacking another.
        intent.flags =  Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        context.startActivity(intent)
        context.stopService(Intent(context, MeetingForegroundService::class.java))
    }

    private fun onFloatClick(view: View) {
        restoreMeeting()
    }

    fun dismiss() {

        // Only acts when a window is shown, so repeated calls do not remove a view twice or report
        // the state again.
        binding?.let {
            windowManager?.removeView(it.root)
            binding = null
            MeetingForegroundService.setShowing(false)
        }
        // Cancelled whether or not a window was shown, stopping speaking-state collection either
        // way.
        job?.cancel()
    }
}
