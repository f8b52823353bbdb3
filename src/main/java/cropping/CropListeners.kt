/*
 * Turns crop screen clicks and gestures into calls on CropActivity's cropImageView and
 * CropViewModel. Listeners that take an action code do only that action, and
 * AspectRatioClickListener ignores every code but 1. Load failures end the screen through
 * CropResultCallback.
 */
package cropping

import android.view.View
import com.valvobex.wallpaper.ui.diy.crop.CropActivity
import com.yalantis.ucrop.view.PathStateChangedListener
import com.yalantis.ucrop.view.TransformImageListener
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView

/** 1: picks the clicked aspect ratio item. */
class AspectRatioClickListener(private val activity: CropActivity, private val action: Int, private val unused: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        if (action != 1) return
        // Views not in aspectRatioViews are ignored.
        val index = activity.aspectRatioViews.indexOf(v)
        if (index < 0) return
        // Exactly one ratio view stays selected.
        activity.aspectRatioViews.forEach { it.isSelected = it === v }
        activity.aspectRatioIndex = index
        val ratio = AspectRatio.aspectRatioList[index]
        // Example: 9:16 gives 0.5625, and Origin gives 0.
        activity.cropImageView.setTargetAspectRatio(if (ratio.ratioX > 0 && ratio.ratioY > 0) ratio.ratioX / ratio.ratioY else 0f)
    }
}

/** 0: resets the rotation; 1: opens the aspect ratio tab. */
class CropClickListener(private val activity: CropActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> activity.cropImageView.apply {
                // Rotating by minus the current angle brings the image back to 0 degrees; it is
                // then made to cover the crop area again.
                postRotate(-getCurrentAngle())
                setImageToWrapCropBounds(true)
            }
            // 3 is the tab mode for aspect ratios.
            1 -> activity.viewModel.state.value = 3
        }
    }
}

/** 0: turns the image by 90 degrees; 1: opens the rotation tab. */
class CropActionClickListener(private val activity: CropActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> activity.cropImageView.apply {
                postRotate(90f)
                setImageToWrapCropBounds(true)
            }
            // 4 is the tab mode for rotation.
            1 -> activity.viewModel.state.value = 4
        }
    }
}

class CropPathStateListener(private val activity: CropActivity) : PathStateChangedListener {
    override fun onPathStateChanged() = activity.updateResetButton()
}

/** The rotation wheel turns the image; letting go makes it cover the crop area again. */
class CropScrollingListener(private val activity: CropActivity) : HorizontalProgressWheelView.ScrollingListener {
    /**
     * Example: a scroll delta of 40 turns the image by 10 degrees.
     */
    override fun onScroll(delta: Float, totalDistance: Float) = activity.cropImageView.postRotate(delta / 4f)

    override fun onScrollEnd() = activity.cropImageView.setImageToWrapCropBounds(true)
}

/** An image that can't be loaded ends the screen with the failure result. */
class CropTransformListener(private val activity: CropActivity) : TransformImageListener {
    override fun onLoadFailure(e: Exception) = CropResultCallback(activity).onCropFailure(e)
}
