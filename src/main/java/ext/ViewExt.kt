/*
 * View visibility helpers, plus one that empties the ad containers and drops them from the list.
 */
package ext

import android.view.View
import android.view.ViewGroup

fun View.hide() {
    // GONE also frees the view's layout space, which INVISIBLE would keep.
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

/** Empties the registered ad containers and forgets them. */
fun MutableList<ViewGroup>.clearContainers() {
    // Each container's children are removed first, so emptying the list leaves no ad views behind.
    forEach { it.removeAllViews() }
    clear()
}
