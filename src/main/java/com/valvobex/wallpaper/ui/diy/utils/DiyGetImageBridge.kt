/*
 * Chains two activity results: the picker's uri goes to CropActivity together with a fresh output
 * file under filesDir/diy, and the crop result is reported through callback. The output uri is
 * kept between the two steps, so a successful crop that returns no data still yields that file.
 */
package com.valvobex.wallpaper.ui.diy.utils

import android.app.Activity
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import cleanup.DiyCleaner
import com.valvobex.wallpaper.ui.diy.crop.CropActivity
import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * Gets an image for a DIY editor: the system picker, then the crop screen (with [buttonText] on its
 * action); [callback] gets the crop result code and the cropped image's uri (null when not cropped).
 * Create it while the activity is being created, as it registers for activity results.
 */
class DiyGetImageBridge(private val activity: ComponentActivity, scope: CoroutineScope) {
    var buttonText = ""
    var source = ""
    var callback: (Int, Uri?) -> Unit = { _, _ -> }
    private var output: Uri? = null

    private val crop = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Any result code other than RESULT_OK reports null; a cancelled pick never gets here and
        // calls nothing.
        callback(it.resultCode, if (it.resultCode == Activity.RESULT_OK) it.data?.data ?: output else null)
    }

    private val pick = activity.registerForActivityResult(ActivityResultContracts.GetContent()) { picked ->
        if (picked == null) return@registerForActivityResult
        val file = File(File(activity.filesDir, "diy").apply { mkdirs() }, "crop_${System.nanoTime()}.png")
        // Listed for DiyCleaner until openDiyUpload clears the list.
        DiyCleaner.files.add(file)
        val out = Uri.fromFile(file)
        output = out
        crop.launch(CropActivity.createIntent(activity, source, buttonText, picked, out))
    }

    fun pickImage() = pick.launch("image/*")
}
