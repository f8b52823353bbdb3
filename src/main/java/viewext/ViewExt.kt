package viewext

import android.view.View
import android.view.ViewGroup

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/** Empties every container, then the list. */
fun MutableList<ViewGroup>.clearAll() {
    forEach { it.removeAllViews() }
    clear()
}
