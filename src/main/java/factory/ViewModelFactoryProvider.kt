package factory

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/** The app's view model factory for an activity: AndroidViewModels get the application. */
object ViewModelFactoryProvider {
    fun provide(activity: ComponentActivity): ViewModelProvider.Factory =
        ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application)
}
