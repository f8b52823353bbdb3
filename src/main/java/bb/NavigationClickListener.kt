/*
 * Sends a navigation click to the upload screen by action code; any action other than 8 does
 * nothing.
 */
package bb

import android.view.View
import com.valvobex.wallpaper.ui.diy.upload.DiyUploadActivity

/** 8 (upload screen): back, which saves the wallpaper and closes the screen. */
class NavigationClickListener(private val activity: DiyUploadActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (action == 8) activity.onBackPressed()
    }
}
