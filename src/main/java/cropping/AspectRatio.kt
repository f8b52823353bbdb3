/*
 * The list order is the index used with CropActivity.aspectRatioViews. A 0 x 0 ratio becomes
 * target ratio 0.
 */
package cropping

/** A crop ratio; "Origin" (0 x 0) keeps the image's own ratio. */
class AspectRatio(val title: String, val ratioX: Float, val ratioY: Float) {
    companion object {
        val aspectRatioList = listOf(
            AspectRatio("Origin", 0f, 0f),
            AspectRatio("1:1", 1f, 1f),
            AspectRatio("3:4", 3f, 4f),
            AspectRatio("4:3", 4f, 3f),
            AspectRatio("9:16", 9f, 16f),
            AspectRatio("16:9", 16f, 9f)
        )
    }
}
