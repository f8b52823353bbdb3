/*
 * Declares one object per ad placement id for the detail, push, download, like, set and unlock
 * flows. Each object is a single instance, so any state its AdPlacement keeps is shared by every
 * screen that uses it.
 */
package ads

import placement.AdPlacement

/** The detail screens' ads. */
object DetailBannerAd : AdPlacement("detail_banner")
object DetailEnterAd : AdPlacement("detail_enter")
object DetailExitAd : AdPlacement("detail_exit")
object DownloadAd : AdPlacement("download")
object LikeRewardAd : AdPlacement("like_reward")
object MysteryRewardAd : AdPlacement("gift_wallpaper_unlock")
object PushEnterAd : AdPlacement("push_enter")
object PushExitAd : AdPlacement("push_exit")
object SetSuccessAd : AdPlacement("set_success")
object SetWallpaperAd : AdPlacement("set_wallpaper")
object UnlockRewardAd : AdPlacement("unlock_reward")
