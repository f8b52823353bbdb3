package utils

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/** The app's view model factory for an activity: AndroidViewModels get the application. */
fun getViewModelFactory(activity: ComponentActivity): ViewModelProvider.Factory =
    ViewModelProvider.AndroidViewModelFactory(activity.application)
