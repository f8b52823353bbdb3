/*
 * Builds a gravity DIY wallpaper. loadElements mirrors the canvas's layer uris into the
 * wallpaper's elements, setInputUri adds a newly cropped image, and handleCheckRedeem opens the
 * upload screen. The made map keeps one GravityElement per url, so an element rebuilt after an
 * undo or redo is the same object as before.
 */
package gravity

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cleanup.DiyCleaner
import com.valvobex.wallpaper.data.model.diy.DiyGravityWallpaper
import com.valvobex.wallpaper.data.model.diy.GravityElement
import com.valvobex.wallpaper.ui.diy.make.DiyMakeView
import com.valvobex.wallpaper.ui.diy.utils.openDiyUpload
import dialog.LoadingDialog

/** The gravity wallpaper being made: its elements follow the canvas's layers. */
class DiyGravityViewModel : ViewModel() {
    /**
     * The wallpaper being edited, passed to the upload screen as type 4.
     */
    val diyGravity = DiyGravityWallpaper()
    val elements = MutableLiveData<List<GravityElement>>()
    val extra = Bundle()
    private var source = ""
    /**
     * Maps each url to its element so that rebuilding the list reuses elements and does not create
     * new ones.
     */
    private val made = HashMap<String, GravityElement>()

    /** Keeps the elements in step with the canvas (undo, redo) until the screen closes. */
    suspend fun loadElements(activity: FragmentActivity) {
        // Suspends and collects for as long as the calling coroutine runs. Each emission rebuilds
        // the element list in canvas order.
        DiyMakeView.layers.collect { uris ->
            val urls = uris.map { it.toString() }
            diyGravity.elements.clear()
            urls.forEach { url -> diyGravity.elements.add(made.getOrPut(url) { GravityElement(url) }) }
        }
    }

    fun setSavedJson(source: String, uri: Uri?) {
        this.source = source
        extra.putString("source", source)
        // A null uri leaves the image url empty, so previewUrl then falls back to the first
        // element.
        diyGravity.imgUrl = uri?.toString() ?: ""
    }

    /** Adds the cropped image as an element; the loading dialog closes. */
    fun setInputUri(uri: Uri, activity: FragmentActivity) {
        val element = GravityElement(uri.toString())
        // Recording the element here lets the next canvas emission reuse it instead of making a
        // new one.
        made[element.url] = element
        diyGravity.elements.add(element)
        // Posts a copy, so later changes to the mutable list do not show through the LiveData
        // value.
        elements.value = diyGravity.elements.toList()
        activity.supportFragmentManager.run {
            // Without this, a LoadingDialog added just before would not be in fragments yet and
            // would stay open.
            executePendingTransactions() // the dialog shown just before is still pending
            fragments.filterIsInstance<LoadingDialog>().forEach { it.dismissAllowingStateLoss() }
        }
    }

    /** Saves the wallpaper and goes on to the upload screen. */
    fun handleCheckRedeem(activity: FragmentActivity, save: Boolean) {
        // Only when save is true does it open the upload screen, with type code 4 and the stored
        // source. Otherwise nothing happens.
        if (save) activity.openDiyUpload(diyGravity, 4, source)
    }

    companion object {
        /**
         * Forwards to DiyCleaner.clear.
         */
        suspend fun clearCache() = DiyCleaner.clear()
    }
}
