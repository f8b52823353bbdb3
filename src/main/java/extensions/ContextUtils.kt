package extensions

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

object ContextUtils {
    fun dismissDialog(dialog: DialogFragment) {
        if (dialog.isAdded) dialog.dismissAllowingStateLoss()
    }

    /** Shows [dialog] unless the state is already saved. */
    fun showDialog(dialog: DialogFragment, manager: FragmentManager, tag: String) {
        if (!manager.isStateSaved) dialog.show(manager, tag)
    }
}
