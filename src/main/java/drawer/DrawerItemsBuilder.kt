/*
 * Builds the ordered list of drawer rows that DrawerAdapter shows, each entry pairing an icon and
 * label loaded through the view model with a click handler. Dividers split the rows into groups.
 * The premium check runs on every build call, so the coin entry appears only if the user is not
 * premium at that moment.
 */
package drawer

import android.widget.Toast

import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.WallpaperApplication

import common.Resource

import premium.PremiumStatus

import utils.LinkUtils

class DrawerItemsBuilder(private val viewModel: DrawerViewModel) {

    /**
     * Each call returns a new list: 16 items for a non-premium user, 15 for a premium user.
     */
    fun build() = ArrayList<DrawerItem>().apply {
        add(AvatarItem)
        add(DividerItem)

        add(EntryItem(viewModel.loadDrawable(R.drawable.ic_nav_subscribe),
            viewModel.loadText(R.string.subscribe_nav), SubscribeClick(viewModel)))
        if (!PremiumStatus.isPremium()) {
            add(EntryItem(viewModel.loadDrawable(R.drawable.ic_nav_coins),
                viewModel.loadText(R.string.get_coins), GetCoinsClick(viewModel)))
        }
        add(DividerItem)

        add(EntryItem(viewModel.loadDrawable(R.drawable.ic_nav_my_wallpaper),
            viewModel.loadText(R.string.my_wallpaper_label), MyWallpaperClick(viewModel)))
        add(EntryItem(viewModel.loadDrawable(R.drawable.ic_nav_diy),
            viewModel.loadText(R.string.diy_action_title), DiyClick(viewModel)))
        add(DividerItem)

        add(EntryItem(viewModel.loadDrawable(R.drawable.ic_nav_rate_us),
            viewModel.loadText(R.string.rate_us), RateUsClick(viewModel)))
        // This handler and the privacy one set viewModel.result to Resource(Unit) before opening a
        // link with the clicked view's context.
        add(EntryItem(viewModel.loadDrawable(R.drawable.ic_nav_update),
            viewModel.loadText(R.string.update), {
                it.context.run {
                    viewModel.result.value = Resource(Unit)
                    // When openInPlayStore returns false, a long toast is shown on the application
                    // context.
                    if(!LinkUtils.openInPlayStore(this, "com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k", null)) {
                        Toast.makeText(applicationContext, R.string.cannot_find_play_store,
                            Toast.LENGTH_LONG).show()
                    }
                }
            }))
        add(EntryItem(viewModel.loadDrawable(R.drawable.ic_nav_privacy_policy),
            viewModel.loadText(R.string.privacy_policy), {
                it.context.run {
                    viewModel.result.value = Resource(Unit)
                    // Unlike the update entry, no fallback toast follows this call.
                    LinkUtils.openUrl(this, "https://policy.example/privacy_policy.html")
                }
            }))
        // getApplication throws ClassCastException unless the application is a WallpaperApplication.
        // The version text is passed as the format argument of about_version.
        add(AboutItem(viewModel.getApplication<WallpaperApplication>()
            .getString(R.string.about_version, "1.3.7")))
        add(DividerItem)

        // The three wallpaper category entries close the list, after the about row and the last
        // divider.
        add(EntryItem(viewModel.loadDrawable(R.drawable.ic_nav_video),
            viewModel.loadText(R.string.title_nav_video_wallpapers),
            VideoWallpapersClick(viewModel)))
        add(EntryItem(viewModel.loadDrawable(R.drawable.ic_nav_parallax),
            viewModel.loadText(R.string.title_nav_parallax_wallpapers),
            ParallaxWallpapersClick(viewModel)))
        add(EntryItem(viewModel.loadDrawable(R.drawable.ic_nav_gravity),
            viewModel.loadText(R.string.title_nav_gravity_wallpapers),
            GravityWallpapersClick(viewModel)))
    }
}
