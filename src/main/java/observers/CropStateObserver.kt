/*
 * Forwards crop state changes to the crop screen.
 */
package observers

import androidx.lifecycle.Observer
import com.valvobex.wallpaper.ui.diy.crop.CropActivity

/** 3: shows the tool tab the crop state names. */
class CropStateObserver(private val activity: CropActivity, private val action: Int) : Observer<Int> {
    override fun onChanged(value: Int) {
        // Only action 3 reacts. Other actions ignore every value.
        if (action == 3) activity.setTabSelected(value)
    }
}
