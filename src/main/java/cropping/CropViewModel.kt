/*
 * state stays empty until CropClickListener sets 3 or CropActionClickListener sets 4.
 */
package cropping

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The crop screen's state: the selected tool tab (mode of CropActivity.setTabSelected). */
class CropViewModel : ViewModel() {
    val state = MutableLiveData<Int>()
}
