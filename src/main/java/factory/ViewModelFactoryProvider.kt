package factory

import androidx.activity.ComponentActivity
import utils.getViewModelFactory

object ViewModelFactoryProvider {
    /**
     * Forwards to getViewModelFactory with the given activity.
     */
    fun provide(activity: ComponentActivity) = getViewModelFactory(activity)
}
