/*
 * Typed holder for the apply-DIY dialog's views: three set-as choices, two dividers, an ad card, a
 * progress frame and a touch view. With no inflate here, each view is passed to the constructor.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** Binding of dialog_apply_diy_wallapepr. */
class DialogApplyDiyBinding(
    private val rootView: ConstraintLayout,
    val adFrame: CardView,
    val progressBar: FrameLayout,
    val setAsBothDivider: View,
    val setAsBothTV: TextView,
    val setAsScreenlockDivider: View,
    val setAsScreenlockTV: TextView,
    val setAsWallpaperTV: TextView,
    val touchView: View
) : ViewBinding {
    /**
     * Returns the ConstraintLayout root without a cast.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
