/*
 * Only action code 7 does anything: it writes 1 to the crop view model's state LiveData. Every
 * other code ignores the click.
 */
package setwallpaper

import android.view.View
import com.valvobex.wallpaper.ui.diy.crop.CropActivity

/** 7 (crop screen): opens the path tab. */
class SetAsWallpaperClickListener(private val activity: CropActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            7 -> activity.viewModel.state.value = 1
        }
    }
}
