/*
 * Registers the hosting activity on a dialog's decor view as its lifecycle owner, back-press
 * dispatcher owner, saved-state registry owner and view-model store owner. View-tree lookups made
 * from inside the dialog then resolve to that activity instead of finding nothing.
 */
package im.xinda.youdu.ui.utils

import android.app.Dialog
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.activity.setViewTreeOnBackPressedDispatcherOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

object DialogOwners {
    @JvmStatic
    fun setViewTreeOwners(dialog: Dialog, context: Context) {
        // window!! throws if the dialog has no window, and each cast throws ClassCastException
        // unless the context is a ComponentActivity that implements all four owner types.
        dialog.window!!.decorView.let { decorView ->
            decorView.setViewTreeLifecycleOwner(context as ComponentActivity)
            decorView.setViewTreeOnBackPressedDispatcherOwner(context as OnBackPressedDispatcherOwner)
            decorView.setViewTreeSavedStateRegistryOwner(context as SavedStateRegistryOwner)
            decorView.setViewTreeViewModelStoreOwner(context as ViewModelStoreOwner)
        }
    }
}
