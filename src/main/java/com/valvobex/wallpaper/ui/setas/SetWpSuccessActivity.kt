/*
 * Shows the wallpaper that was just set and a done button that finishes with RESULT_OK. Both the
 * wallpaper args and the rate flag are read from AppCache. The rating prompt appears only on the
 * first creation, never after a restore.
 */
package com.valvobex.wallpaper.ui.setas

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import cache.AppCache
import com.bumptech.glide.Glide
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.data.model.args.WallpaperArgs
import prefs.SPUtils
import utils.LinkUtils

/**
 * The page after a successful set (AppCache "wallpaper_args"); for the rate follow type
 * ("rate_follow_type" = "show_set_rate_dialog") it also asks for a rating in the store.
 */
class SetWpSuccessActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_wp_success)
        (AppCache.get("wallpaper_args", true) as WallpaperArgs?)?.wallpaper?.let {
            Glide.with(this).load(it.url).into(findViewById<ImageView>(R.id.iv_wallpaper))
        }
        findViewById<TextView>(R.id.tv_done).setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }
        // The savedInstanceState check stops a rotation or restore from prompting a second time.
        if (AppCache.get("rate_follow_type", true) == "show_set_rate_dialog" && savedInstanceState == null) showRatePrompt()
    }

    private fun showRatePrompt() {
        // The flag is saved before the dialog shows, so it is set whichever button is pressed.
        SPUtils.prefs?.edit()?.putBoolean("rate_dialog_shown", true)?.apply()
        AlertDialog.Builder(this)
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate_now) { _, _ ->
                if (!LinkUtils.openInPlayStore(this, packageName, null)) LinkUtils.showToast(this, R.string.cannot_find_play_store)
            }
            .setNegativeButton(R.string.rate_later, null)
            .show()
    }
}
