/*
 * The buttons of the upload screen's instructions dialog, written as function objects. Confirm and
 * dismiss log analytics events with the activity's event bundle, and cancel goes back.
 */
package sb

import analytics.AnalyticsReporter
import com.valvobex.wallpaper.ui.diy.upload.DiyUploadActivity

/** The instructions' positive button: the user goes on to fill in the fields. */
class InstructionConfirmAction(private val activity: DiyUploadActivity) : () -> Unit {
    override fun invoke() = AnalyticsReporter.logEvent("upload_intro", "ok_click", activity.buildEventBundle())
}

/** The instructions' negative button: the user leaves without uploading (the wallpaper is saved). */
class InstructionCancelAction(private val activity: DiyUploadActivity) : () -> Unit {
    /**
     * Leaves through the activity's normal back handling.
     */
    override fun invoke() = activity.onBackPressed()
}

/** The instructions closed. */
class InstructionDismissAction(private val activity: DiyUploadActivity) : () -> Unit {
    override fun invoke() = AnalyticsReporter.logEvent("upload_intro", "close", activity.buildEventBundle())
}
