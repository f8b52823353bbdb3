/*
 * View binding holders for the DIY upload and DIY video screens. Each one keeps the views that
 * were found and returns its root layout as the binding's root.
 */
package ja

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBinding
import com.valvobex.wallpaper.ui.diy.views.DiyPreviewLayout

class ActivityDiyUploadBinding(
    private val rootView: LinearLayout,
    val designerET: EditText,
    val diyPreview: DiyPreviewLayout,
    val fakeStatusBar: View,
    val titleET: EditText,
    val toolbar: Toolbar,
    val uploadBtn: Button
) : ViewBinding {
    /**
     * Callers use the root as the activity's content view.
     */
    override fun getRoot(): View = rootView
}

/**
 * Holds the video screen's ad container and fake sheet next to its coordinator root.
 */
class ActivityDiyVideoBinding(private val rootView: CoordinatorLayout, val adLayout: FrameLayout, val fakeSheet: View) : ViewBinding {
    override fun getRoot(): View = rootView
}
