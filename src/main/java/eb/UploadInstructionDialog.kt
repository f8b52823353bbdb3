/*
 * Builds an AlertDialog from static texts and lambdas on the companion. The negative and positive
 * buttons run onCancel and onConfirm, then AlertDialog closes. Every close, whether by button,
 * back or outside touch, runs onDismiss.
 */
package eb

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** The upload instructions; texts and actions are set on the class before an instance is shown. */
class UploadInstructionDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setMessage(message)
        .setNegativeButton(negativeText) { _, _ -> onCancel() }
        .setPositiveButton(positiveText) { _, _ -> onConfirm() }
        .create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This no-argument call invokes the companion's onDismiss lambda, not the override it sits
        // in, which takes a DialogInterface.
        onDismiss()
    }

    /**
     * Static and shared, so values from an earlier show persist unless reassigned.
     */
    companion object {
        var title = ""
        var message = ""
        var negativeText = ""
        var positiveText = ""
        var onConfirm: () -> Unit = {}
        var onCancel: () -> Unit = {}
        var onDismiss: () -> Unit = {}
    }
}
