/*
 * Shows a spinner and a message, laid out in code, that the user cannot cancel. The message comes
 * from the arguments that newInstance sets.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** A spinner with a message while work runs. */
class LoadingDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back and outside taps do not close it, so the caller must dismiss it when the work ends.
        isCancelable = false
        val content = LinearLayout(requireContext()).apply {
            // The padding is in raw pixels, not dp, so its visible size changes with screen
            // density.
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            // requireArguments throws IllegalStateException if the dialog was created without
            // newInstance. A missing message shows as empty text.
            addView(TextView(context).apply { text = requireArguments().getString("message"); setPadding(32, 0, 0, 0) })
        }
        return AlertDialog.Builder(requireContext()).setView(content).create()
    }

    companion object {
        fun newInstance(message: String) = LoadingDialog().apply { arguments = Bundle().apply { putString("message", message) } }
    }
}
