/*
 * Typed holder for the subscription screen: close button, continue frame, scroll view, shadow, the
 * plans list and two ConstraintLayout Groups. ctaGroup and resultGroup each switch the visibility
 * of all their referenced views at once.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** Binding of subscribe_activity. */
class SubscribeActivityBinding(
    private val rootView: ConstraintLayout,
    val closeIV: ImageView,
    val continueLayout: FrameLayout,
    val ctaGroup: Group,
    val ctaLayout: View,
    val resultGroup: Group,
    val scrollView: NestedScrollView,
    val shadowView: View,
    val subsRV: RecyclerView
) : ViewBinding {
    /**
     * Narrowed to ConstraintLayout, so no cast is needed.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
