/*
 * An object that forwards dialog dismiss and show calls to the ext helpers, so it keeps their
 * guards against a detached dialog or saved state.
 */
package extensions

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import ext.dismissSelf
import ext.showSafely

object ContextUtils {
    fun dismissDialog(dialog: DialogFragment) = dialog.dismissSelf()

    fun showDialog(dialog: DialogFragment, manager: FragmentManager, tag: String) = dialog.showSafely(manager, tag)
}
