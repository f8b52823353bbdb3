/*
 * Shows a sign-in and a cancel button. Sign-in hands off to SignIn.signIn and toasts the name it
 * returns.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import base.BaseDialogFragment
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import signin.SignIn

/** Asks the user to sign in through the sign-in service. */
class LoginDialog : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // AlertDialog closes on the button click, so the sign-in callback may run after this
        // dialog is gone. The application context used for the toast outlives it.
        val context = requireContext().applicationContext
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.login_title)
            .setPositiveButton(R.string.login_title) { _, _ ->
                SignIn.signIn { name ->
                    Toast.makeText(context, context.getString(R.string.login_success, name), Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton(R.string.cancel_d, null)
            .create()
    }
}
