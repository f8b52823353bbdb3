package viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModelProvider

object ContextUtils {
    /** The app's view model factory: AndroidViewModels get the application. */
    fun viewModelFactory(activity: Activity): ViewModelProvider.Factory =
        ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application)
}
