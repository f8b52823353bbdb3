package ext

import androidx.activity.ComponentActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider

/** The app's view model factory for an activity: AndroidViewModels get the application. */
fun ComponentActivity.viewModelFactory(): ViewModelProvider.Factory =
    ViewModelProvider.AndroidViewModelFactory.getInstance(application)

/** Shows the dialog unless the host has already saved its state. */
fun DialogFragment.showSafely(manager: FragmentManager, tag: String?) {
    if (!manager.isStateSaved) show(manager, tag)
}
