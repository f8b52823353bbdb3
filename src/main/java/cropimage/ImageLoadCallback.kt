/*
 * Passes LoadBitmapTask's result to the crop view: a decoded bitmap with its EXIF rotation and
 * paths, or the exception to the view's failure handler.
 */
package cropimage

import android.graphics.Bitmap
import com.yalantis.ucrop.view.GestureCropImageView

/** Hands the decoded image to the crop view, or its failure to the view's listener. */
class ImageLoadCallback(private val view: GestureCropImageView) {
    fun onBitmapLoaded(bitmap: Bitmap, exifDegrees: Int, inputPath: String?, outputPath: String?) =
        view.setImage(bitmap, exifDegrees, inputPath, outputPath)

    fun onFailure(e: Exception) {
        view.onLoadFailure(e)
    }
}
