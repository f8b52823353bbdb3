/*
 * Launches an intent through an activity result launcher and reports whether it started.
 */
package launcher

import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResultLauncher

/** Launches [intent], false when no activity can take it. */
fun ActivityResultLauncher<Intent>.launchIntent(intent: Intent): Boolean = try {
    // Returning true means the launch call did not throw. It does not mean a result came back.
    launch(intent)
    true
} catch (e: ActivityNotFoundException) {
    // Catches only ActivityNotFoundException; any other exception still propagates.
    Log.w("launchIntent", "no activity for $intent", e)
    false
}
