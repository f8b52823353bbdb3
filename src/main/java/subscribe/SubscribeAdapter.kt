/*
 * Binds the plans held in SubscribeViewModel's subscribeState to rows. The adapter keeps no copy,
 * so every count and bind reads the current LiveData value, and its owner must notify it after the
 * state changes. A tap calls choose, which publishes a new state with that row as the selection.
 */
package subscribe

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R

/** One row a plan; the chosen one is selected, a tap picks another. */
class SubscribeAdapter(private val viewModel: SubscribeViewModel) : RecyclerView.Adapter<SubscribeAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTV: TextView = view.findViewById(R.id.planTitleTV)
        val priceTV: TextView = view.findViewById(R.id.planPriceTV)
    }

    /**
     * Zero rows until billing has delivered plans.
     */
    override fun getItemCount() = viewModel.subscribeState.value?.plans?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.subscribe_plan_item_a, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val state = viewModel.subscribeState.value ?: return
        holder.titleTV.text = state.plans[position].title
        holder.priceTV.text = state.plans[position].price
        holder.itemView.isSelected = position == state.chosen
        // The position is read when the click happens, not when the row was bound, so a row that
        // has moved since binding reports where it is now.
        holder.itemView.setOnClickListener { viewModel.choose(holder.adapterPosition) }
    }
}
