/*
 * Every crop result ends the activity. Failures carry the exception message under the
 * "error_message" extra.
 */
package cropping

import android.app.Activity
import android.content.Intent
import com.valvobex.wallpaper.ui.diy.crop.CropActivity

/** Ends the crop screen: RESULT_OK with the output uri, or code 47 with "error_message". */
class CropResultCallback(private val activity: CropActivity) {
    fun onBitmapCropped() {
        activity.setResult(Activity.RESULT_OK, Intent().setData(activity.outputUri))
        activity.finish()
    }

    fun onCropFailure(t: Throwable) {
        // A null message is sent as "unknown exception".
        activity.setResult(RESULT_ERROR, Intent().putExtra("error_message", t.message ?: "unknown exception"))
        activity.finish()
    }

    companion object {
        const val RESULT_ERROR = 47
    }
}
