/*
 * Types for the DIY canvas's image layers.
 */
package layer

import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri

/** A canvas layer that shows the image at [uri]. */
interface ActiveUriLayer {
    /**
     * Null when the layer has no image source.
     */
    val uri: Uri?
}

/** An image on the DIY canvas, drawn into [bounds]. */
class ImageLayer(override val uri: Uri?, val bitmap: Bitmap?, val bounds: RectF) : ActiveUriLayer
