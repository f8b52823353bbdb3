/*
 * Converts between seek bar progress and parallax layer power, and formats a power for display.
 */
package parallax

import java.util.Locale

object ParallaxUtils {
    /** A bar's progress 0..100 as a layer power -1..1; 50 is 0. */
    fun progressToPower(progress: Int): Float = (progress - 50) / 50f

    /**
     * Locale.US keeps the decimal point a dot whatever the device locale. For example, 0.46
     * becomes "0.5".
     */
    fun formatPower(power: Float): String = String.format(Locale.US, "%.1f", power)
}
