/*
 * Passes ad SDK initialisation on to AdNetwork with the given context.
 */
package startup

import android.content.Context
import adnetwork.AdNetwork

object AdsInitializer {
    fun initialize(context: Context) = AdNetwork.initialize(context)
}
