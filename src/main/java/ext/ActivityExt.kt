/*
 * Small helpers for activities and dialog fragments: the app's view model factory for an activity,
 * and showing a dialog.
 */
package ext

import androidx.activity.ComponentActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import utils.getViewModelFactory

fun ComponentActivity.viewModelFactory() = getViewModelFactory(this)

/** Shows the dialog unless the host has already saved its state. */
fun DialogFragment.showSafely(manager: FragmentManager, tag: String?) {
    // Showing a dialog after the state is saved commits a transaction, which throws, so in that
    // case the dialog is just not shown.
    if (!manager.isStateSaved) show(manager, tag)
}
