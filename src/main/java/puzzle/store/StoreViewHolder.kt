/*
 * A store pager row that holds its item binding.
 */
package puzzle.store

import androidx.recyclerview.widget.RecyclerView
import databinding.ItemStorePagerBinding

class StoreViewHolder(val binding: ItemStorePagerBinding) : RecyclerView.ViewHolder(binding.root)
