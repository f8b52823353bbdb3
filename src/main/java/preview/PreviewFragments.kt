/*
 * Preview fragments for the wallpaper detail screen. Each takes the wallpaper from the activity's
 * WallpaperUnlockViewModel. The static preview loads the image with Glide into a center-cropped
 * ImageView. The video preview picks its view when the view is created: a looping VideoView when
 * the wallpaper has a video url, otherwise the image preview.
 */
package preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.Glide
import com.valvobex.wallpaper.data.model.VideoWallpaper
import wallpaperdetail.WallpaperUnlockViewModel

/** Shows the wallpaper's image; the screen's WallpaperUnlockViewModel holds the wallpaper. */
open class StaticPreviewFragment : Fragment() {
    protected val model: WallpaperUnlockViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ImageView(requireContext()).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs on every wallpaper change while the view lives, and loads the new url into the same
        // ImageView.
        model.wallpaper.observe(viewLifecycleOwner) { Glide.with(this).load(it.url).into(view as ImageView) }
    }
}

/** Parallax, gravity and anim wallpapers are drawn by renderers: their previews show the image. */
class ParallaxPreviewFragment : StaticPreviewFragment()

class GravityPreviewFragment : StaticPreviewFragment()

class AnimPreviewFragment : StaticPreviewFragment()

/** Plays the video wallpaper's file, looping; one with no file (the shipped ones) shows its image. */
class VideoPreviewFragment : StaticPreviewFragment() {
    /**
     * Empty when the wallpaper is not a VideoWallpaper or has no video url.
     */
    private val videoUrl get() = (model.wallpaper.value as? VideoWallpaper)?.videoUrl.orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        if (videoUrl.isEmpty()) super.onCreateView(inflater, container, savedInstanceState) else VideoView(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // An image view goes to the parent class, which observes the wallpaper and loads its
        // image.
        if (view !is VideoView) return super.onViewCreated(view, savedInstanceState)
        view.setVideoPath(videoUrl)
        // Playback starts only once the player is prepared, and looping is turned on first so the
        // video repeats.
        view.setOnPreparedListener { player -> player.isLooping = true; view.start() }
    }
}
