/*
 * Builds a plain AlertDialog from the companion's shared settings. In onStart it replaces both
 * buttons' click handlers with the companion callbacks, so each click decides whether to close.
 * Settings are read at creation and at start, so they must be assigned before show.
 */
package dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * The DIY editors' "leave without saving?" dialog. Its texts and callbacks are set on the class
 * before an instance is shown; a callback returning true closes the dialog.
 */
class DiyHintDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Copied at creation, so changing cancelableOnBack later does not affect a dialog already
        // built.
        isCancelable = cancelableOnBack
        return AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setNegativeButton(cancelText, null)
            .setPositiveButton(okText, null)
            .create().apply { setCanceledOnTouchOutside(cancelableOnOutside) }
    }

    /**
     * getButton returns the buttons only once the dialog is shown, which onStart follows. Setting
     * the Button's own listener replaces AlertDialog's, which would close on any click, so a
     * callback returning false keeps the dialog open.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener { if (cancelClickCallback()) dismissAllowingStateLoss() }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { if (okClickCallback()) dismissAllowingStateLoss() }
    }

    /**
     * This is static state shared by every instance and kept after one closes. Values left by an
     * earlier caller apply to the next show unless reassigned.
     */
    companion object {
        var message = ""
        var cancelText = ""
        var okText = ""
        var cancelableOnOutside = true
        var cancelableOnBack = true
        /**
         * The defaults return true, so when no callback is set a click simply closes the dialog.
         */
        var cancelClickCallback: () -> Boolean = { true }
        var okClickCallback: () -> Boolean = { true }
    }
}
