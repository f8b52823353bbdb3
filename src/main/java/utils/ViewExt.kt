package utils

import android.view.ViewGroup
import ext.clearContainers

/** Empties each ad container and forgets them. */
fun clearAdViews(containers: MutableList<ViewGroup>) = containers.clearContainers()
