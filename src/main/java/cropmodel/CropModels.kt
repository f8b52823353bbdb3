package cropmodel

import android.graphics.Bitmap
import android.graphics.RectF

/** Where the crop area lies over the shown image, all in view coordinates. */
class CropImageState(val cropRect: RectF, val currentImageRect: RectF, val currentScale: Float, val currentAngle: Float)

/** How the crop result is written: largest size (0 for none), format, paths. */
class CropOptions(
    val maxSizeX: Int,
    val maxSizeY: Int,
    val format: Bitmap.CompressFormat,
    val inputPath: String?,
    val outputPath: String?
)
