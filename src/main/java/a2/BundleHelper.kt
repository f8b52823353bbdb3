/*
 * Builds a Bundle of string entries from alternating keys and values.
 */
package a2

import android.os.Bundle

object BundleHelper {
    /** A bundle of string pairs: key, value, key, value, ... */
    fun bundleOf(vararg keysAndValues: String) = Bundle().apply {
        // The loop stops before a trailing key that has no value, so that key is skipped.
        for (i in 0 until keysAndValues.size - 1 step 2) putString(keysAndValues[i], keysAndValues[i + 1])
    }
}
