/*
 * Builds a plain alert from the wallpaper in the activity-scoped unlock view model, so it shows
 * whatever the hosting screen last put there.
 */
package app.wallpaper.setas

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import base.BaseDialogFragment
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import wallpaperdetail.WallpaperUnlockViewModel

/** The screen's wallpaper: its name and author. */
class InfoDialog : BaseDialogFragment() {
    private val model: WallpaperUnlockViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read once, when the dialog is created; an open dialog does not follow later changes, and
        // no wallpaper gives an empty title.
        val wallpaper = model.wallpaper.value
        val author = wallpaper?.author?.name ?: getString(R.string.app_name)
        return AlertDialog.Builder(requireContext())
            .setTitle(wallpaper?.key.orEmpty())
            .setMessage(getString(R.string.watermark_author, author))
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
