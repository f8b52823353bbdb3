/*
 * Four small bindings, one for each kind of drawer row. Each wraps the row's root and only the
 * child views that row fills.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

class DrawerItemEntryBinding(private val rootView: RelativeLayout, val iconIV: ImageView, val nameTV: TextView) : ViewBinding {
    override fun getRoot(): RelativeLayout = rootView
}

/**
 * The avatar and divider rows expose only their root; no view inside them is reached by a field.
 */
class DrawerItemAvatarBinding(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}

/**
 * The about row exposes just the TextView that shows the version text.
 */
class DrawerItemAboutBinding(private val rootView: RelativeLayout, val versionTV: TextView) : ViewBinding {
    override fun getRoot(): RelativeLayout = rootView
}

class DrawerItemDividerBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
}
