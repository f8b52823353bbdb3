/*
 * Rebuilds the list from WallpaperRepository on every resume, so set and liked changes made on
 * other screens appear on return; the adapter is replaced each time. Items mix catalogue Wallpaper
 * objects with DiyWallpaper ones: a tap on a DIY one opens an apply dialog, and any other opens
 * the detail screen.
 */
package com.valvobex.wallpaper.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cache.AppCache
import com.bumptech.glide.Glide
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.data.WallpaperRepository
import com.valvobex.wallpaper.data.model.AnimWallpaper
import com.valvobex.wallpaper.data.model.GravityWallpaper
import com.valvobex.wallpaper.data.model.ParallaxWallpaper
import com.valvobex.wallpaper.data.model.VideoWallpaper
import com.valvobex.wallpaper.data.model.Wallpaper
import com.valvobex.wallpaper.data.model.diy.DiyWallpaper
import com.valvobex.wallpaper.ui.detail.WallpaperDetailActivity
import fb.DiyHelper
import sydaria.ApplyDiyWallpaperDialog

/**
 * The wallpaper list of every nav destination: "kind" picks all, video, parallax, gravity, or
 * "my" (wallpapers set or liked, and the DIY wallpapers of the DIY store).
 */
class WallpaperListFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            // A fixed id lets the framework save and restore the list's state.
            id = R.id.wallpaper_list
            layoutManager = GridLayoutManager(context, 3)
        }

    override fun onResume() {
        super.onResume()
        val wallpapers = WallpaperRepository.load(requireContext())
        // A missing argument or an unknown kind shows the full catalogue.
        val items: List<Any> = when (arguments?.getString("kind") ?: "all") {
            "video" -> wallpapers.filterIsInstance<VideoWallpaper>()
            "parallax" -> wallpapers.filterIsInstance<ParallaxWallpaper>()
            "gravity" -> wallpapers.filterIsInstance<GravityWallpaper>()
            "my" -> wallpapers.filter { it.state.set == 1 || it.state.likedState == 1 } + DiyHelper.getWallpapers(requireContext())
            else -> wallpapers
        }
        (view as RecyclerView).adapter = ItemAdapter(items)
    }

    private fun open(item: Any) {
        if (item is DiyWallpaper) {
            // The DIY wallpaper rides in the dialog's arguments under arguments_args; it is both
            // Parcelable and Serializable through SerialParcelable.
            ApplyDiyWallpaperDialog().apply { arguments = bundleOf("arguments_args" to item) }
                .show(childFragmentManager, "apply_diy")
        } else {
            // The wallpaper goes through AppCache rather than the intent; source is both cached
            // and sent as an extra.
            AppCache.put("wallpaper_details", item)
            AppCache.put("source", "main_list")
            startActivity(Intent(requireContext(), WallpaperDetailActivity::class.java).putExtra("source", "main_list"))
        }
    }

    private inner class ItemAdapter(val items: List<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_wallpaper, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // DIY items show their preview with their title or a default label. Everything else is
            // cast to Wallpaper and shows its image with the author's name, blank when there is
            // none.
            val (url, title) = when (item) {
                is DiyWallpaper -> DiyHelper.previewUrl(item) to item.title.ifEmpty { getString(R.string.diy_action_title) }
                else -> (item as Wallpaper).url to (item.author?.name ?: "")
            }
            // Loading into the same ImageView replaces any earlier request, so recycled rows don't
            // show a stale image.
            Glide.with(holder.itemView).load(url).into(holder.itemView.findViewById<ImageView>(R.id.wallpaper_image))
            holder.itemView.findViewById<TextView>(R.id.wallpaper_title).text = title
            // The listener captures this position's item and is replaced on each bind.
            holder.itemView.setOnClickListener { open(item) }
        }
    }
}
