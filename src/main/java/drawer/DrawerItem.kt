/*
 * The drawer's row kinds. A when expression over this sealed class must cover every kind, so
 * adding one forces each such when to handle it.
 */
package drawer

import android.graphics.drawable.Drawable
import android.view.View

sealed class DrawerItem

object AvatarItem : DrawerItem()

object DividerItem : DrawerItem()

class AboutItem(val version: String) : DrawerItem()

class EntryItem(val icon: Drawable?, val name: String, val onClick: (View) -> Unit) : DrawerItem()
