package utils

import android.view.View
import android.view.ViewGroup

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** Empties each ad container and forgets them. */
fun clearAdViews(containers: MutableList<ViewGroup>) {
    containers.forEach { it.removeAllViews() }
    containers.clear()
}
