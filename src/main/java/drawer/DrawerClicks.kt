/*
 * Each drawer row's action is a DrawerClick, which serves directly as the row's (View) -> Unit
 * handler. invoke first posts a Resource to the view model's result, then calls the subclass's
 * onClick with the MainActivity taken from the clicked view. The subclasses open subscribe, coins,
 * rating, a DIY flow or a nav destination.
 */
package drawer

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.Toast
import cache.AppCache
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.coins.lucky.LuckyActivity
import com.valvobex.wallpaper.ui.diy.gravity.DiyGravityActivity
import com.valvobex.wallpaper.ui.diy.parallax.DiyParallaxActivity
import com.valvobex.wallpaper.ui.diy.video.DiyVideoActivity
import com.valvobex.wallpaper.ui.main.MainActivity
import com.valvobex.wallpaper.ui.subscribe.SubscribeActivity
import common.Resource
import utils.LinkUtils

/** The drawer rows' actions: each posts result (MainActivity then closes the drawer) and does its job. */
abstract class DrawerClick(val viewModel: DrawerViewModel) : (View) -> Unit {
    /**
     * result is set first, so the drawer close is signalled before the action starts a screen or
     * dialog. Assigning value needs the main thread.
     */
    override fun invoke(view: View) {
        viewModel.result.value = Resource(Unit)
        // The clicked view's context must be the MainActivity itself; a wrapped context throws
        // ClassCastException.
        onClick(view.context as MainActivity)
    }

    abstract fun onClick(activity: MainActivity)
}

class SubscribeClick(viewModel: DrawerViewModel) : DrawerClick(viewModel) {
    override fun onClick(activity: MainActivity) = SubscribeActivity.start(activity, "drawer")
}

class GetCoinsClick(viewModel: DrawerViewModel) : DrawerClick(viewModel) {
    override fun onClick(activity: MainActivity) {
        // Both entries go into AppCache before the start: source "drawer", and null under
        // "wallpaper" because no wallpaper is involved.
        AppCache.put("source", "drawer")
        AppCache.put("wallpaper", null)
        activity.startActivity(Intent(activity, LuckyActivity::class.java))
    }
}

class RateUsClick(viewModel: DrawerViewModel) : DrawerClick(viewModel) {
    override fun onClick(activity: MainActivity) {
        // A false return means the store could not be opened. The toast then uses the application
        // context.
        if (!LinkUtils.openInPlayStore(activity, activity.packageName, null)) {
            Toast.makeText(activity.applicationContext, R.string.cannot_find_play_store, Toast.LENGTH_LONG).show()
        }
    }
}

/** Picks a DIY kind: parallax and gravity start from a picked and cropped image, video opens its screen. */
class DiyClick(viewModel: DrawerViewModel) : DrawerClick(viewModel) {
    override fun onClick(activity: MainActivity) {
        // The array order fixes the indices used below: 0 is parallax, 1 gravity, 2 video.
        // Reordering it means changing the branches too.
        val kinds = arrayOf(activity.getString(R.string.diy_kind_parallax), activity.getString(R.string.diy_kind_gravity),
            activity.getString(R.string.diy_kind_video))
        AlertDialog.Builder(activity).setTitle(R.string.diy_action_title).setItems(kinds) { _, which ->
            if (which == 2) {
                activity.startActivity(Intent(activity, DiyVideoActivity::class.java))
            } else {
                // Resolved now, so the callback below keeps the editor this pick was made for.
                val maker = if (which == 0) DiyParallaxActivity::class.java else DiyGravityActivity::class.java
                // Replaces any earlier callback, so only the latest choice's editor can open. A
                // null uri, as on a cancelled pick, starts nothing.
                activity.diyImageBridge.callback = { _, uri ->
                    if (uri != null) {
                        AppCache.put("source", "drawer")
                        AppCache.put("input_uri", uri)
                        activity.startActivity(Intent(activity, maker))
                    }
                }
                // Called only once the callback is in place, so the result of this pick reaches
                // the editor chosen above.
                activity.diyImageBridge.pickImage()
            }
        }.show()
    }
}

/** Opens one of the wallpaper list destinations of MainActivity's nav graph. */
open class NavigateClick(viewModel: DrawerViewModel, private val destination: Int) : DrawerClick(viewModel) {
    /**
     * destination must be in navController's graph; otherwise navigate throws
     * IllegalArgumentException.
     */
    override fun onClick(activity: MainActivity) = activity.navController.navigate(destination)
}

/**
 * These subclasses only fix the destination id passed to NavigateClick.
 */
class MyWallpaperClick(viewModel: DrawerViewModel) : NavigateClick(viewModel, R.id.my_wallpaper_fragment)

class VideoWallpapersClick(viewModel: DrawerViewModel) : NavigateClick(viewModel, R.id.video_fragment)

class ParallaxWallpapersClick(viewModel: DrawerViewModel) : NavigateClick(viewModel, R.id.parallax_fragment)

class GravityWallpapersClick(viewModel: DrawerViewModel) : NavigateClick(viewModel, R.id.gravity_fragment)
