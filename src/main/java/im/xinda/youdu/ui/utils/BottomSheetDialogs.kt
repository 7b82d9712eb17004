/*
 * Builds a Material BottomSheetDialog through a fluent builder that createBuilder returns. Each
 * setter stores one option in a private field and returns the builder so calls can be chained; no
 * dialog exists until create runs. create requires a content view and applies the cancel, dismiss,
 * dim and background options to a new dialog. It then registers a show listener that sets the peek
 * height and expanded state on the sheet's behavior once the dialog appears.
 */
package im.xinda.youdu.ui.utils

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

sealed class BottomSheetDialogs {
    companion object {
        /**
         * The builder keeps this context both to build the dialog and to convert the dp corner
         * radius to pixels.
         */
        fun createBuilder(context: Context): BottomSheetBuilder {
            return BottomSheetBuilder(context)
        }
    }

    class BottomSheetBuilder(private val context: Context) {
        private var contentView: View? = null
        /**
         * When true, the sheet switches to STATE_EXPANDED on show, whatever the peek height is.
         */
        private var expanded = false
        /**
         * Used only when peekHeightFromContent is false; null leaves the behavior's default peek
         * height.
         */
        private var peekHeight: Int? = null
        private var peekHeightFromContent = false
        /**
         * Top corner radius in dp; null keeps the sheet's existing background.
         */
        private var cornerRadius: Float? = null
        /**
         * Null leaves the window's default dim.
         */
        private var dimAmount: Float? = null
        /**
         * Takes priority over cornerRadius: when true, the rounded shape is never applied.
         */
        private var transparentBackground = false
        private var onDismissListener: (() -> Unit)? = null
        private var cancelable = true
        private var canceledOnTouchOutside = true

        fun setCancelable(cancelable: Boolean): BottomSheetBuilder {
            this.cancelable = cancelable
            return this
        }

        fun setCanceledOnTouchOutside(cancel: Boolean): BottomSheetBuilder {
            canceledOnTouchOutside = cancel
            return this
        }

        fun setExpanded(expanded: Boolean): BottomSheetBuilder {
            this.expanded = expanded
            return this
        }

        fun setContentView(view: View): BottomSheetBuilder {
            contentView = view
            return this
        }

        /**
         * When true, the content view's measured height at show time becomes the peek height, and
         * peekHeight is ignored.
         */
        fun setPeekHeightFromContent(fromContent: Boolean): BottomSheetBuilder {
            peekHeightFromContent = fromContent
            return this
        }


        fun setDimAmount(amount: Float): BottomSheetBuilder {
            dimAmount = amount
            return this
        }

        fun setTransparentBackground(transparent: Boolean): BottomSheetBuilder {
            transparentBackground = transparent
            return this
        }

        // Convert dp to pixels
        private fun Float.dpToPx(context: Context): Float =
            this * context.resources.displayMetrics.density

        fun create(): BottomSheetDialog {
            // Throws IllegalArgumentException at build time if setContentView was never called on
            // the builder.
            val content = contentView ?: throw IllegalArgumentException(
                "Content view must be set before showing the dialog."
            )

            return BottomSheetDialog(context).apply {
                // The content is set before the design_bottom_sheet lookup below, which searches
                // this dialog's view hierarchy.
                setContentView(content)
                setCancelable(cancelable)
                setCanceledOnTouchOutside(canceledOnTouchOutside)
                // Wraps the builder's no-argument callback so that the DialogInterface passed on
                // dismiss is discarded.
                onDismissListener?.let { listener -> setOnDismissListener { invokeDismissListener(listener, it) } }
                dimAmount?.let { window?.setDimAmount(it) }

                // Apply dynamic rounded corners
                val sheet = findViewById<FrameLayout>(
                    R.id.design_bottom_sheet
                )

                // If the sheet container is not found, no background is set and no show listener
                // is registered, so the peek and expand options have no effect.
                if (sheet != null) {
                    if (transparentBackground) {
                        sheet.setBackgroundColor(Color.TRANSPARENT) // Fully transparent background
                    } else {
                        // Example: a 16 dp radius at density 2.0 becomes 32 px on both top
                        // corners, and the bottom corners stay square.
                        cornerRadius?.let { radius ->
                            val shapeAppearanceModel = ShapeAppearanceModel.builder()
                                .setTopLeftCornerSize(radius.dpToPx(this@BottomSheetBuilder.context))
                                .setTopRightCornerSize(radius.dpToPx(this@BottomSheetBuilder.context))
                                .build()
                            sheet.background = MaterialShapeDrawable(shapeAppearanceModel)
                        }
                    }
                    // The behavior is set on show rather than here so that the content view has
                    // been measured; measuredHeight reads 0 before a measure pass.
                    setOnShowListener {
                        applyBottomSheetBehavior(it, sheet)
                    }
                }
            }
        }

        private fun invokeDismissListener(listener: () -> Unit, it: DialogInterface) {
            listener()
        }

        private fun applyBottomSheetBehavior(it: DialogInterface, sheet: FrameLayout) {
            BottomSheetBehavior.from(sheet).apply {
                if (peekHeightFromContent) {
                    // contentView cannot be null here because create already required it; content
                    // measured at 480 px gives a 480 px peek height.
                    peekHeight = contentView!!.measuredHeight
                } else {
                    // The qualified this reads the builder's field and not the behavior's own
                    // peekHeight property of the same name.
                    this@BottomSheetBuilder.peekHeight?.let { height -> setPeekHeight(height) }
                }

                if (expanded) {
                    state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }
    }
}
