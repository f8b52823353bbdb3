package utils

import android.app.Activity
import androidx.lifecycle.ViewModelProvider

/** The app's view model factory: AndroidViewModels get this activity's application. */
fun getViewModelFactory(activity: Activity): ViewModelProvider.Factory =
    ViewModelProvider.AndroidViewModelFactory(activity.application)
