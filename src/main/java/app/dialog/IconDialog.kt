/*
 * Shows a non-cancelable dialog with an icon, a title, a message, one action button and a close
 * icon. The chained setters only store values in fields. createContentView inflates the layout,
 * binds the views and copies those values in, so setters must run before the content view is built
 * to take effect. The message is measured at a fixed width to size the main area, and each click
 * reports a label to buttonListener and then dismisses.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.dialog.BaseButtonDialog
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import kotlin.math.max
import kotlin.math.min

class IconDialog(context: Context) : BaseButtonDialog(context) {
    companion object {
        const val DEFAULT_SIZE = 8
    }

    private var iconTitle : String? = null
    private var content : String? = null
    private var iconRes = -1
    private var buttonText : String? = null
    private lateinit var iconView : ImageView
    lateinit var button : TextView
    lateinit var view : View
    private lateinit var closeIcon : ImageView
    private lateinit var contentView : TextView
    private lateinit var iconTitleView : TextView

    private lateinit var mainLayout: RelativeLayout

    private lateinit var bottomLine: View

    /**
     * Back presses and outside touches do not dismiss it; the button and close icon handlers below
     * dismiss after notifying.
     */
    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun createContentView(): View {
        view = View.inflate(context, LayoutRes.dialog_icon, null)
        iconTitleView = view.findViewById(IdRes.icon_dialog_title)
        contentView = view.findViewById(IdRes.icon_dialog_content)
        closeIcon = view.findViewById(IdRes.icon_dialog_close)
        iconView = view.findViewById(IdRes.icon_dialog_icon)
        button = view.findViewById(IdRes.icon_dialog_button)
        mainLayout = view.findViewById(IdRes.icon_dialog_main)
        bottomLine = view.findViewById(IdRes.icon_dialog_bottom_line)
        button.setOnClickListener {
            onConfirmClick(this, it)
        }
        closeIcon.setOnClickListener {
            onCloseClick(this, it)
        }
        button.text = buttonText
        contentView.text = content
        // Measures the message as it would lay out at exactly 224dp wide with unbounded height, so
        // measuredHeight is the full text height before any clamping.
        val realWidth = View.MeasureSpec.makeMeasureSpec(
            DisplayUtils.dpToPx(context, 224f),
            View.MeasureSpec.EXACTLY
        )
        val realHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        contentView.measure(realWidth, realHeight)
        val params = (mainLayout.layoutParams as RelativeLayout.LayoutParams).apply {
            // Clamps the main area between 100dp and 220dp: text measuring 50dp gives 100dp, 150dp
            // stays 150dp, and 300dp gives 220dp.
            height = max(DisplayUtils.dpToPx(context, 100f), min(contentView.measuredHeight, DisplayUtils.dpToPx(context, 220f)))
        }
        // Text shorter than the 220dp cap gets a 9dp gap above the bottom line; text at or over
        // the cap gets 10dp top and 8dp bottom padding instead.
        if (contentView.measuredHeight < DisplayUtils.dpToPx(context, 220f)) {
            (bottomLine.layoutParams as RelativeLayout.LayoutParams).apply {
                setMargins(0, DisplayUtils.dpToPx(context, 9f), 0, 0)
            }
        } else {
            contentView.setPadding(0, DisplayUtils.dpToPx(context, 10f), 0, DisplayUtils.dpToPx(context, 8f))
        }
        iconView.setImageDrawable(ResourceUtils.getDrawable(iconRes))
        iconTitleView.text = iconTitle
        return view
    }

    /**
     * Positive and negative text are ignored here; the single button label comes from
     * setButtonText.
     */
    override fun setPositiveText(text: String?): BaseButtonDialog {
        return this
    }

    override fun setNegativeText(text: String?): BaseButtonDialog {
        return this
    }

    fun setContent(content: String?): IconDialog {
        this.content = content
        return this
    }

    fun setButtonText(buttonText: String?): IconDialog {
        this.buttonText = buttonText
        return this
    }

    override fun setTitleText(title: String?): IconDialog {
        this.iconTitle = title
        return this
    }

    fun setIconRes(iconRes: Int): IconDialog {
        this.iconRes = iconRes
        return this
    }

    /**
     * Reports the button label, or an empty string when none was set, then dismisses.
     */
    private fun onConfirmClick(dialog: IconDialog, view: View) {
        buttonListener?.onButtonClick(buttonText ?: "")
        dialog.dismiss()
    }


    /**
     * The close icon reports the fixed label "close" before dismissing.
     */
    private fun onCloseClick(dialog: IconDialog, view: View) {
        buttonListener?.onButtonClick("close")
        dialog.dismiss()
    }

}
