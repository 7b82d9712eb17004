package util

import androidx.fragment.app.Fragment
import app.dialog.AlertDialogBuilder

object ConfirmDialogUtils {
    /**
     * Shows the message with two buttons; each button runs its action. A cancel (empty label) runs
     * neither.
     */
    fun showConfirm(
        fragment: Fragment,
        message: String,
        positiveTextRes: Int,
        onPositiveAction: () -> Unit,
        negativeTextRes: Int,
        onNegativeAction: () -> Unit
    ) {
        val positive = fragment.getString(positiveTextRes)
        val negative = fragment.getString(negativeTextRes)
        AlertDialogBuilder(fragment.requireContext())
            .setMessage(message)
            .setPositiveButton(positive)
            .setNegativeButton(negative)
            .setOnButtonClickListener { button ->
                when (button) {
                    positive -> onPositiveAction()
                    negative -> onNegativeAction()
                }
            }
            .show()
    }
}
