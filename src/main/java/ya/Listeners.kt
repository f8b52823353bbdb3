/*
 * Click and result handlers for the DIY upload screen, chosen by action code. A click with code 8
 * disables its own view before calling upload, so further taps on it can't start another request.
 * The observer with code 3 receives UploadViewModel's Boolean result; any other code does nothing.
 */
package ya

import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.diy.upload.DiyUploadActivity

/** 8 (upload screen): uploads the wallpaper. */
class ClickListener(private val activity: DiyUploadActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (action == 8) {
            v.isEnabled = false
            activity.viewModel.upload()
        }
    }
}

/** 3 (upload screen): the upload's result: a toast, then the wallpaper is saved and the screen closes; a failure keeps it open. */
class DataObserver(private val activity: DiyUploadActivity, private val action: Int) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (action != 3) return
        Toast.makeText(activity, if (value) R.string.upload_success else R.string.upload_failed, Toast.LENGTH_SHORT).show()
        if (value) activity.saveAndFinish() else activity.updateUploadButton()
    }
}
