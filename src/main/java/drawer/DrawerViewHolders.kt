/*
 * One ViewHolder per drawer row kind. Each keeps its binding, so the row is filled through typed
 * fields, and binding.root becomes the item view.
 */
package drawer

import androidx.recyclerview.widget.RecyclerView
import databinding.DrawerItemAboutBinding
import databinding.DrawerItemAvatarBinding
import databinding.DrawerItemDividerBinding
import databinding.DrawerItemEntryBinding

class EntryViewHolder(val binding: DrawerItemEntryBinding) : RecyclerView.ViewHolder(binding.root)

class AvatarViewHolder(val binding: DrawerItemAvatarBinding) : RecyclerView.ViewHolder(binding.root)

class AboutViewHolder(val binding: DrawerItemAboutBinding) : RecyclerView.ViewHolder(binding.root)

class DividerViewHolder(val binding: DrawerItemDividerBinding) : RecyclerView.ViewHolder(binding.root)
