/*
 * Delegates to getViewModelFactory, so the view models it creates receive the activity's
 * application.
 */
package viewmodel

import android.app.Activity
import utils.getViewModelFactory

object ContextUtils {
    fun viewModelFactory(activity: Activity) = getViewModelFactory(activity)
}
