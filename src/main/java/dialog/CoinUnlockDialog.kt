/*
 * All the work runs in onCreate, once per fresh creation, and never in a window. It reads
 * WallpaperArgs, tries the coin unlock through CoinRepository and WallpaperStateStore, reports the
 * outcome as a fragment result and then hands off to SetAsWallpaperFragment on the parent's
 * manager.
 */
package dialog

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import app.wallpaper.setas.SetAsWallpaperFragment
import base.BaseDialogFragment
import com.valvobex.wallpaper.data.CoinRepository
import com.valvobex.wallpaper.data.WallpaperStateStore
import com.valvobex.wallpaper.data.model.args.WallpaperArgs
import ext.dismissSelf
import ext.showSafely

/**
 * The detail screen's set step, with no view of its own: a coin-priced wallpaper not yet paid is
 * paid from the coin balance ("coin_check_requestCode"), or, when the balance is short, the host
 * hears "coins_not_enough_request" and nothing is spent. Then the set-as dialog opens.
 */
class CoinUnlockDialog : BaseDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any dialog would be created, so this fragment never shows a window of its
        // own.
        showsDialog = false
        dismissSelf()
        // After recreation this work already ran once, so returning here avoids spending coins
        // twice or opening set-as again.
        if (savedInstanceState != null) return
        // Without args it returns with nothing spent and no set-as dialog.
        val args = requireArguments().getParcelable<WallpaperArgs>("arguments_args") ?: return
        val wallpaper = args.wallpaper
        // The unlock runs only when all four checks hold. A null wallpaper, a coinCount of 0 or an
        // already unlocked state skips straight to set-as.
        if (wallpaper != null && wallpaper.unlockByCoin && wallpaper.lock.coinCount > 0 && !wallpaper.state.unlocked) {
            // When spend returns false, the set-as dialog is never opened.
            if (!CoinRepository.spend(wallpaper.lock.coinCount)) {
                setFragmentResult("coins_not_enough_request", bundleOf())
                return
            }
            // The flag is set and saved only after spend has succeeded.
            wallpaper.state.unlocked = true
            WallpaperStateStore.save(wallpaper)
            setFragmentResult("coin_check_requestCode", bundleOf())
        }
        // Reached both after a successful payment and when no payment was needed, under the tag
        // "set_as".
        SetAsWallpaperFragment.newInstance(args).showSafely(parentFragmentManager, "set_as")
    }

    companion object {
        /**
         * Stores args under the same key that onCreate reads back.
         */
        fun newInstance(args: WallpaperArgs) = CoinUnlockDialog().apply { arguments = bundleOf("arguments_args" to args) }
    }
}
