/*
 * Fragment helpers. A property delegate keeps a value only while the fragment's view lives, a
 * dialog can close itself, and a fragment can get the app's view model factory from its host
 * activity.
 */
package ext

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import utils.getViewModelFactory
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A value tied to the fragment's view: cleared when the view is destroyed. */
fun <T : Any> Fragment.autoCleaned(): ReadWriteProperty<Fragment, T> = object : ReadWriteProperty<Fragment, T> {
    // Only the delegate holds the value, and the observer below resets it to null.
    private var value: T? = null

    // Throws both before the first set and after the view's destroy callback cleared the value.
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        value ?: throw IllegalStateException("${property.name} is used outside the view's lifetime")

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        this.value = value
        val holder = this
        // Call this only while the view exists, since viewLifecycleOwner is read at this point.
        // Each set adds one more observer to that view's lifecycle.
        thisRef.viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                holder.value = null
            }
        })
    }
}

fun DialogFragment.dismissSelf() {
    // A dialog that is not added does nothing. Allowing state loss lets the dismissal go through
    // even after the host saved its state.
    if (isAdded) dismissAllowingStateLoss()
}

/** The app's view model factory. */
fun Fragment.requireContextX() = getViewModelFactory(requireActivity())
