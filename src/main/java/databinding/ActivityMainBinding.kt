/*
 * Gives typed access to the main screen's toolbar and drawer list, inflated from activity_main,
 * whose root is the DrawerLayout itself.
 */
package databinding

import android.view.LayoutInflater
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R

/** Binding of activity_main. */
class ActivityMainBinding(
    private val rootView: DrawerLayout,
    @JvmField val drawerLayout: DrawerLayout,
    @JvmField val toolbar: Toolbar,
    val drawerList: RecyclerView
) : ViewBinding {
    /**
     * The return type is narrowed to DrawerLayout, so callers need no cast.
     */
    override fun getRoot(): DrawerLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            val root = inflater.inflate(R.layout.activity_main, null, false) as DrawerLayout
            // root is passed twice, so rootView and drawerLayout are the same object. @JvmField
            // lets Java read drawerLayout and toolbar as plain fields.
            return ActivityMainBinding(root, root, root.findViewById(R.id.toolbar), root.findViewById(R.id.drawer_list))
        }
    }
}
