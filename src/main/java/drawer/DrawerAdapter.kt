/*
 * Shows the drawer's items in a RecyclerView, giving each kind of item its own row layout.
 * getItemViewType maps each item kind to a layout resource ID. onCreateViewHolder switches on that
 * same ID to inflate the layout, check its required children and wrap a binding in a holder.
 * onBindViewHolder then fills only entry and about rows from the item at each position, and all of
 * these methods read the shared items list.
 */
package drawer

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R

import databinding.DrawerItemAboutBinding
import databinding.DrawerItemAvatarBinding
import databinding.DrawerItemDividerBinding
import databinding.DrawerItemEntryBinding

import java.util.Objects

class DrawerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public and mutable, and nothing in this class calls a notify method, so a caller that
     * changes the list after attaching the adapter must notify it.
     */
    val items = ArrayList<DrawerItem>()

    /**
     * The layout resource ID doubles as the view type, so an AboutItem yields
     * R.layout.drawer_item_about, which onCreateViewHolder inflates directly.
     */
    override fun getItemViewType(position: Int): Int {
        // With no else branch this when compiles only while these four checks cover every
        // DrawerItem subtype; a new subtype also needs a case in onCreateViewHolder.
        return when (val item = items[position]) {
            is AvatarItem -> R.layout.drawer_item_avatar
            is DividerItem -> R.layout.drawer_item_divider
            is AboutItem -> R.layout.drawer_item_about
            is EntryItem -> R.layout.drawer_item_entry
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Avatar and divider rows carry no per-item data, so they fall to the empty else branch.
        when (val item = items[position]) {
            is EntryItem -> {
                // The holder-type check skips binding when a holder of another kind arrives,
                // rather than failing on a cast.
                if (holder is EntryViewHolder) {
                    with(holder.binding) {
                        // A null icon leaves the image view unchanged.
                        item.icon?.run {
                            iconIV.setImageDrawable(item.icon)
                        }
                        nameTV.text = item.name
                        // The listener is set again on each bind, so a recycled row invokes its
                        // current item's handler with the clicked row view.
                        root.setOnClickListener { item.onClick(it) }
                    }
                }
            }
            is AboutItem -> {
                if (holder is AboutViewHolder) {
                    holder.binding.versionTV.text = item.version
                }
            }
            else -> {}
        }
    }

    // Each layout is bound by hand; the first required child that is missing is reported.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.drawer_item_entry -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.drawer_item_entry, parent, false
                )
                // missingId is advanced before each lookup, so it already names the child that
                // came back null; if arrowIV exists but iconIV does not, the message names iconIV.
                var missingId = R.id.arrowIV
                // arrowIV must be present even though it is not passed to the binding.
                if (ViewBindings.findChildViewById<ImageView>(view, R.id.arrowIV) != null) {
                    missingId = R.id.iconIV
                    val iconIV = ViewBindings.findChildViewById<ImageView>(view, R.id.iconIV)
                    if (iconIV != null) {
                        missingId = R.id.nameTV
                        val nameTV = ViewBindings.findChildViewById<TextView>(view, R.id.nameTV)
                        if (nameTV != null) {
                            // The cast throws ClassCastException if the layout's root is not a
                            // RelativeLayout.
                            val binding = DrawerItemEntryBinding(view as RelativeLayout, iconIV, nameTV)
                            return EntryViewHolder(binding)
                        }
                    }
                }
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(missingId)
                )
            }
            R.layout.drawer_item_avatar -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.drawer_item_avatar, parent, false
                )
                var missingId = R.id.avatarIV
                if (ViewBindings.findChildViewById<ImageView>(view, R.id.avatarIV) != null) {
                    missingId = R.id.avatarTV
                    if (ViewBindings.findChildViewById<TextView>(view, R.id.avatarTV) != null) {
                        // Both children are only checked for presence; the binding keeps just the
                        // root.
                        val binding = DrawerItemAvatarBinding(view as LinearLayout)
                        return AvatarViewHolder(binding)
                    }
                }
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(missingId)
                )
            }
            R.layout.drawer_item_about -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.drawer_item_about, parent, false
                )
                // iconIV and nameTV are required, but only versionTV goes to the binding, as it is
                // the one field onBindViewHolder writes.
                var missingId = R.id.iconIV
                if (ViewBindings.findChildViewById<ImageView>(view, R.id.iconIV) != null) {
                    missingId = R.id.nameTV
                    if (ViewBindings.findChildViewById<TextView>(view, R.id.nameTV) != null) {
                        missingId = R.id.versionTV
                        val versionTV = ViewBindings.findChildViewById<TextView>(view, R.id.versionTV)
                        if (versionTV != null) {
                            val binding = DrawerItemAboutBinding(view as RelativeLayout, versionTV)
                            return AboutViewHolder(binding)
                        }
                    }
                }
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(missingId)
                )
            }
            else -> {
                // Any view type other than the three above gets the divider layout, which has no
                // required children.
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.drawer_item_divider, parent, false
                )
                Objects.requireNonNull(view, "rootView")
                val binding = DrawerItemDividerBinding(view)
                DividerViewHolder(binding)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
