/*
 * Runs an image-cropping screen. The caller first stores the launch data in AppCache through
 * createIntent, and initViews then reads it and loads the input image on a background task. Four
 * menu tabs (aspect ratio, rotation, shape, path) are switched by setTabSelected. Each tab shows
 * its own panel, and the tabs other than rotation also choose which overlay of the crop view is
 * visible and which crop mode the image view uses. Saving snapshots the image view's state and
 * hands it to a background crop task whose result goes to CropResultCallback. Cancelling deletes
 * the file behind the output uri, and onResume either reuses, attaches or loads a banner ad before
 * calling proceed.
 */
package com.valvobex.wallpaper.ui.diy.crop

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.activity.viewModels

import ads.AdManager

import base.BaseBindingActivity

import cache.AppCache

import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.diy.crop.widget.AspectRatioView
import com.yalantis.ucrop.view.GestureCropImageView
import com.yalantis.ucrop.view.OverlayView
import com.yalantis.ucrop.view.PathOverlayView
import com.yalantis.ucrop.view.ShapeOverlayView

import cropimage.ImageLoadCallback

import cropmodel.CropImageState
import cropmodel.CropOptions

import cropping.AspectRatio
import cropping.AspectRatioClickListener
import cropping.CropActionClickListener
import cropping.CropClickListener
import cropping.CropPathStateListener
import cropping.CropResultCallback
import cropping.CropScrollingListener
import cropping.CropTransformListener
import cropping.CropViewModel

import croptask.CropAndSaveTask
import croptask.CropPathAndSaveTask
import croptask.LoadBitmapTask

import databinding.ActivityCropBinding

import ext.clearContainers
import ext.hide
import ext.show

import fileutil.FileUtils

import java.io.File

import listeners.ClickListener
import listeners.RotationClickListener
import listeners.SharedClickListener

import observers.CropStateObserver

import premium.PremiumStatus

import setwallpaper.SetAsWallpaperClickListener

import statusbar.StatusBarHelper

import toolbar.ToolBarActionListener

import utils.getViewModelFactory
import utils.trapToRect

/**
 * The lateinit fields below are assigned in initViews. If initViews finishes early because a
 * cached uri is missing, they stay unassigned.
 */
class CropActivity : BaseBindingActivity<ActivityCropBinding>() {

    /**
     * This image view holds the loaded bitmap. On save it supplies the crop bounds, corners,
     * scale, angle, path and output paths.
     */
    lateinit var cropImageView: GestureCropImageView

    lateinit var overlayView: OverlayView

    /**
     * Its isCropped and hasPath values drive updateResetButton.
     */
    lateinit var pathOverlayView: PathOverlayView

    lateinit var shapeOverlayView: ShapeOverlayView

    val viewModel: CropViewModel by viewModels { getViewModelFactory(this) }

    /**
     * Index into AspectRatio.aspectRatioList and into aspectRatioViews, which share the same
     * order. initViews resets it to 0 when the cached value is out of range.
     */
    var aspectRatioIndex = 0

    /**
     * inputUri and outputUri are assigned only after initViews has checked that both cached uris
     * are non-null.
     */
    lateinit var inputUri: Uri

    lateinit var outputUri: Uri

    /**
     * Holds one inflated item per aspect ratio, in ratioList order, so aspectRatioIndex picks the
     * matching item.
     */
    val aspectRatioViews = ArrayList<ViewGroup>()

    override fun inflateBinding(): ActivityCropBinding = ActivityCropBinding.inflate(layoutInflater)

    override fun setupObservers() {
        viewModel.state.observe(this, CropStateObserver(this, 3))
        // The screen opens on the aspect-ratio tab, so the rectangular overlay is shown first and
        // both path and shape crop modes are off.
        setTabSelected(3)
    }

    override fun initViews() {
        StatusBarHelper.applyFakeStatusBar(this, binding.diyTitleBar.fakeStatusBarView)

        // These keys are written by createIntent just before launch. The uris are not passed as
        // intent extras.
        val input = AppCache.getObject("input_uri") as Uri?
        val output = AppCache.getObject("output_uri") as Uri?
        aspectRatioIndex = AppCache.getInt("target_aspect_default_index", 0)
        // createIntent removes this key when the action text is empty, so the "" default applies
        // and the toolbar keeps its own label.
        val acTxt = AppCache.getString("diy_toolbar_action_text", "")
        // Without both uris there is nothing to load or write. The method finishes before any
        // lateinit field or listener is set up.
        if (input == null || output == null) {
            finish()
            return
        }
        inputUri = input
        outputUri = output

        if (acTxt.isNotEmpty()) {
            binding.diyTitleBar.setActionText(acTxt)
        }
        binding.diyTitleBar.setToolBarListener(toolBarListener)
        // The fields alias the same views that setTabSelected later reaches through the
        // binding.cropView getters.
        binding.cropView.apply {
            this@CropActivity.overlayView = getOverlayView()
            this@CropActivity.pathOverlayView = getPathOverlayView()
            this@CropActivity.shapeOverlayView = getShapeOverlayView()
            this@CropActivity.cropImageView = getCropImageView()
        }
        overlayView.setFreestyleCropMode(2)
        overlayView.setShowCropGrid(false)

        // createIntent stores 0 for both bounds unless both were positive, so a single bound is
        // never applied.
        cropImageView.setMaxResultImageSizeX(
            AppCache.getInt("output_max_width")
        )
        cropImageView.setMaxResultImageSizeY(
            AppCache.getInt("output_max_height")
        )

        // The try covers only creating and starting the load task. Failures inside the background
        // load go to ImageLoadCallback rather than this catch.
        try {
            binding.cropView.apply {
                getCropImageView().apply {
                    // The same limit is passed as both maximum width and maximum height, so the
                    // decoded bitmap is bounded on each side by it.
                    val maxBitmapSize = getMaxBitmapSize()
                    LoadBitmapTask(
                        context,
                        this@CropActivity.inputUri,
                        this@CropActivity.outputUri,
                        maxBitmapSize,
                        maxBitmapSize,
                        ImageLoadCallback(this)
                    ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }
        } catch (e: Exception) {
            val intent = Intent().apply {
                putExtra("error_message", e.message ?: "unknown exception")
            }
            // Start-up failure is reported with result code RESULT_ERROR and an "error_message"
            // extra. Missing exception text becomes "unknown exception".
            setResult(CropResultCallback.RESULT_ERROR, intent)
            finish()
            return
        }

        cropImageView.setTransformImageListener(CropTransformListener(this))

        binding.rotationWheelView.setScrollingListener(CropScrollingListener(this))

        pathOverlayView.apply {
            setPathStateChangedListener(CropPathStateListener(this@CropActivity))
        }

        binding.rotationResetIV.setOnClickListener(CropClickListener(this, 0))
        binding.rotation90IV.setOnClickListener(CropActionClickListener(this, 0))

        binding.pathResetTV.setOnClickListener(ClickListener(this, 11))
        binding.pathModeTV.setOnClickListener(SharedClickListener(this, 7))

        binding.ivMenuPath.setOnClickListener(SetAsWallpaperClickListener(this, 7))

        binding.ivMenuShape.setOnClickListener(RotationClickListener(this, 4))

        binding.ivMenuAspect.setOnClickListener(CropClickListener(this, 1))
        binding.ivMenuRotation.setOnClickListener(CropActionClickListener(this, 1))

        // A stale or invalid cached index falls back to 0, which keeps ratioList[aspectRatioIndex]
        // and aspectRatioViews[aspectRatioIndex] in range.
        val ratioList = AspectRatio.aspectRatioList
        if (aspectRatioIndex < 0 || aspectRatioIndex >= ratioList.size) {
            aspectRatioIndex = 0
        }
        val aspectRatio = ratioList[aspectRatioIndex]
        // Both sides must be positive to give a fixed ratio. For example, ratioX 9 and ratioY 16
        // give a target of 0.5625. Any other entry passes 0f.
        if (aspectRatio.ratioX > 0 && aspectRatio.ratioY > 0) {
            cropImageView.setTargetAspectRatio(aspectRatio.ratioX / aspectRatio.ratioY)
        } else {
            cropImageView.setTargetAspectRatio(0f)
        }

        // Every item shares this width-0, weight-1 params object, so the row splits its width
        // equally. With five ratios, each item gets a fifth.
        val params = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.MATCH_PARENT
        ).apply {
            weight = 1f
        }
        ratioList.forEach {
            // The item is inflated with a null parent, so its own root layout attributes are
            // replaced by the shared params below.
            val ratioItem =
                layoutInflater.inflate(R.layout.item_crop_aspect_ratio, null) as FrameLayout
            ratioItem.layoutParams = params
            val ratioView = ratioItem.getChildAt(0) as AspectRatioView
            // Only the entry whose title is exactly "Origin" is flagged.
            ratioView.isOrigin = "Origin" == it.title
            ratioView.setAspectRatio(it)
            binding.aspectRatioLayout.addView(ratioItem)
            aspectRatioViews.add(ratioItem)
        }
        // This runs after every item has been added, so the clamped index is always in range here.
        aspectRatioViews[aspectRatioIndex].isSelected = true

        overlayView.apply {
            setKeepAspectRatio(true)
        }
        // Each item receives a listener built with identical arguments, so the arguments
        // themselves carry no per-item index.
        aspectRatioViews.forEach {
            it.setOnClickListener(
                AspectRatioClickListener(this, 1, 0)
            )
        }
        // Sets the path buttons' initial look from the path overlay's current state.
        updateResetButton()
    }

    // 2: shape, 3: aspect ratio, 4: rotation, anything else: path
    fun setTabSelected(mode: Int) {
        // The first pass selects exactly one menu icon and shows exactly one panel. The second
        // pass switches the overlays and crop modes.
        when (mode) {
            3 -> {
                binding.ivMenuPath.isSelected = false
                binding.ivMenuRotation.isSelected = false
                binding.ivMenuShape.isSelected = false
                binding.pathGroup.hide()
                binding.shapeRecyclerView.hide()
                binding.rotationLayout.hide()
                binding.ivMenuAspect.isSelected = true
                binding.aspectRatioLayout.show()
            }

            4 -> {
                binding.ivMenuPath.isSelected = false
                binding.ivMenuShape.isSelected = false
                binding.ivMenuAspect.isSelected = false
                binding.pathGroup.hide()
                binding.shapeRecyclerView.hide()
                binding.aspectRatioLayout.hide()
                binding.ivMenuRotation.isSelected = true
                binding.rotationLayout.show()
            }

            2 -> {
                binding.ivMenuPath.isSelected = false
                binding.ivMenuAspect.isSelected = false
                binding.ivMenuRotation.isSelected = false
                binding.pathGroup.hide()
                binding.aspectRatioLayout.hide()
                binding.rotationLayout.hide()
                binding.ivMenuShape.isSelected = true
                binding.shapeRecyclerView.show()
            }

            else -> {
                binding.ivMenuRotation.isSelected = false
                binding.ivMenuShape.isSelected = false
                binding.ivMenuAspect.isSelected = false
                binding.rotationLayout.hide()
                binding.shapeRecyclerView.hide()
                binding.aspectRatioLayout.hide()
                binding.ivMenuPath.isSelected = true
                binding.pathGroup.show()
            }
        }
        // This pass skips the rotation mode. After moving from shape (2) to rotation (4), the
        // shape overlay stays visible and shape crop mode stays on.
        when (mode) {
            3 -> {
                binding.cropView.apply {
                    getOverlayView().setVisibility(View.VISIBLE)
                    getPathOverlayView().setVisibility(View.GONE)
                    getShapeOverlayView().setVisibility(View.GONE)
                    getCropImageView().setPathCropMode(false)
                    getCropImageView().setShapeCropMode(false)
                }
            }

            2 -> {
                binding.cropView.apply {
                    getOverlayView().setVisibility(View.GONE)
                    getPathOverlayView().setVisibility(View.GONE)
                    getShapeOverlayView().setVisibility(View.VISIBLE)
                    getCropImageView().setPathCropMode(false)
                    getCropImageView().setShapeCropMode(true)
                }
            }

            // Rotation leaves the overlays and crop modes as the previous tab set them.
            4 -> {

            }

            else -> {
                // Any unlisted mode lands here and turns path crop mode on.
                binding.cropView.apply {
                    getOverlayView().setVisibility(View.GONE)
                    getPathOverlayView().setVisibility(View.VISIBLE)
                    getShapeOverlayView().setVisibility(View.GONE)
                    getCropImageView().setPathCropMode(true)
                    getCropImageView().setShapeCropMode(false)
                }
            }
        }
    }

    /**
     * The label and icon depend on whether the path crop is applied. The two path buttons always
     * take opposite activated states from whether a path is drawn.
     */
    fun updateResetButton() {
        // isCropped picks the label, icon and background. hasPath separately sets the activated
        // state. For example, a drawn but not yet applied path shows the crop label, activates
        // pathResetTV and deactivates pathModeTV.
        if (pathOverlayView.isCropped) {
            binding.pathResetTV.apply {
                setText(R.string.reset)
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_reset,
                    0, 0, 0
                )
                setBackgroundResource(R.drawable.bg_shape_corners_10_solid_09ccfb)
            }
        } else {
            binding.pathResetTV.apply {
                setText(R.string.crop)
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_crop,
                    0, 0, 0
                )
                setBackgroundResource(R.drawable.bg_selector_crop_path)
            }
        }
        binding.pathResetTV.isActivated = pathOverlayView.hasPath
        binding.pathModeTV.isActivated = !pathOverlayView.hasPath
    }

    val toolBarListener = object : ToolBarActionListener {
        // Output is always PNG, and its size limits are the ones set in initViews.
        override fun onSave() {
            cropImageView.apply {
                val compressFormat = Bitmap.CompressFormat.PNG
                val callback = CropResultCallback(this@CropActivity)
                val viewBitmap = getViewBitmap()
                // Without a bitmap, the failure is reported through the callback and no task
                // starts.
                if (viewBitmap == null) {
                    callback.onCropFailure(IllegalStateException("image not set"))
                } else {
                    // Running animations are stopped before the scale, angle, corners and bounds
                    // are read below.
                    cancelAllAnimations()
                    if (!isPathCropMode) {
                        // Wrapping the image to the crop bounds happens only outside path crop
                        // mode.
                        setImageToWrapCropBounds(false)
                    }
                    // Rectangle mode uses cropRect. Path mode and shape mode both use the path
                    // bounds.
                    val cropBounds = if (!isPathCropMode && !isShapeCropMode) cropRect else cropPathBounds
                    // The image's current corners are reduced to a rectangle by trapToRect. That
                    // rectangle is bundled with the bounds, scale and angle for the task.
                    val imageState = CropImageState(
                        cropBounds,
                        trapToRect(currentImageCorners),
                        getCurrentScale(),
                        getCurrentAngle()
                    )
                    val inputPath = getImageInputPath()
                    val outputPath = getImageOutputPath()
                    val cropOptions = CropOptions(
                        maxResultImageSizeX, maxResultImageSizeY, compressFormat, inputPath, outputPath
                    )
                    // The same mode test that picked cropBounds also picks the task. Outside path and
                    // shape crop mode the plain crop task runs. Otherwise the path task runs and also
                    // receives the crop path.
                    if (!isPathCropMode && !isShapeCropMode) {
                        CropAndSaveTask(context, getViewBitmap(), imageState, cropOptions, callback)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    } else {
                        // Path and shape crops both go through this task, which also receives the
                        // crop path.
                        CropPathAndSaveTask(context, viewBitmap, imageState, cropPath, cropOptions, callback)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    }
                }
            }
        }

        // The output file is removed first, then RESULT_CANCELED is set.
        override fun onCancel() {
            cleanOutputUri(appContext(), outputUri)
            setResult(RESULT_CANCELED)
            finish()
        }

        // onMenu and onTitle have no effect on this screen.
        override fun onMenu() {

        }

        override fun onTitle() {

        }

    }

    override fun onResume() {
        super.onResume()
        val manager = AdManager.instance

        val adContainer = binding.adLayout
        // proceed receives exactly one AdContinuation, except when showAd returns true. In that
        // case the method returns without calling proceed.
        proceed(
            when {
                // Premium users skip every ad step.
                PremiumStatus.isPremium() -> {
                    AdContinuation(this)
                }

                else -> {
                    // The container is registered before the checks. In the branch where it is
                    // cleared, it is added back, so the list ends up holding only this container.
                    manager.adContainers.add(adContainer)
                    // A container that already holds a child is reused, unless the ad manager's
                    // recorded activity name is "WallpaperDetailTestActivity".
                    if (adContainer.childCount > 0 && manager.activityName != "WallpaperDetailTestActivity") {
                        AdContinuation(this)
                    } else {
                        if (manager.activityName == "WallpaperDetailTestActivity") {
                            manager.adContainers.clearContainers()
                            manager.adContainers.add(adContainer)
                        }
                        // A ready ad is attached to this activity's lifecycle. Otherwise a load
                        // starts with a callback holding this container, and a full ad is tried as
                        // well.
                        if (manager.isAdReady()) {
                            manager.attachAd(lifecycle, adContainer)
                            AdContinuation(this)
                        } else {
                            manager.loadAd(AdLoadCallback(this, adContainer, this))
                            if (manager.showAd(this)) return
                            AdContinuation(this)
                        }
                    }
                }
            }
        )
    }

    companion object {
        fun createIntent(
            context: Context,
            from: String,
            actionText: String,
            input: Uri,
            output: Uri?,
            maxWidth: Int? = null,
            maxHeight: Int? = null,
        ): Intent {
            // The returned intent carries only the target class. Every launch value is written to
            // AppCache here, as a side effect of building the intent.
            return Intent(context, CropActivity::class.java).apply {
                AppCache.put("source", from)
                AppCache.put("input_uri", input)
                AppCache.put("output_uri", output)
                // Each launch starts on the first aspect ratio, whatever index was cached before.
                AppCache.put("target_aspect_default_index", 0)
                if (actionText.isNotEmpty()) {
                    AppCache.put("diy_toolbar_action_text", actionText)
                } else {
                    // Removing the key keeps an earlier launch's action text from being reused.
                    AppCache.get("diy_toolbar_action_text", remove = true)
                }

                // Max output sizes are stored only when both are positive. A single bound is never
                // stored; both are then 0 (no bound), so an earlier launch's bounds are not kept.
                AppCache.put("output_max_width", 0)
                AppCache.put("output_max_height", 0)
                if (maxWidth != null && maxWidth > 0) {
                    if (maxHeight != null && maxHeight > 0) {
                        AppCache.put("output_max_width", maxWidth)
                        AppCache.put("output_max_height", maxHeight)
                    }
                }
            }
        }

        // Resolves the output uri to a file path and deletes that file if it exists.
        private fun cleanOutputUri(context: Context, uri: Uri) {
            val file: File?
            val filePath: String?
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // Document uris are resolved according to their provider authority. An unknown
                // authority yields no path.
                when (uri.authority) {
                    "com.android.externalstorage.documents" -> {
                        val split =
                            DocumentsContract.getDocumentId(uri).split(":".toRegex()).dropLastWhile { it.isEmpty() }
                        // Only the primary volume is resolved. For example,
                        // "primary:Pictures/out.png" becomes the external storage directory plus
                        // "/Pictures/out.png". Ids on other volumes give null.
                        filePath = if ("primary".equals(split[0], ignoreCase = true)) {
                            "${Environment.getExternalStorageDirectory()}/${split[1]}"
                        } else null
                    }

                    "com.android.providers.downloads.documents" -> {
                        // A numeric download id is looked up through the public downloads uri. A
                        // non-numeric id throws NumberFormatException, which is logged and yields
                        // null.
                        val id = DocumentsContract.getDocumentId(uri)
                        filePath = if (!TextUtils.isEmpty(id)) {
                            try {
                                FileUtils.getDataColumn(
                                    context,
                                    ContentUris.withAppendedId(
                                        Uri.parse("content://downloads/public_downloads"),
                                        id.toLong()
                                    ),
                                    null,
                                    null
                                )
                            } catch (e: NumberFormatException) {
                                Log.i("FileUtils", e.message)
                                null
                            }
                        } else null
                    }

                    "com.android.providers.media.documents" -> {
                        // An id such as "image:42" selects the images table by its prefix and
                        // queries it for _id 42.
                        val split =
                            DocumentsContract.getDocumentId(uri).split(":".toRegex()).dropLastWhile { it.isEmpty() }
                        val type = split[0]
                        var contentUri: Uri? = null
                        when (type) {
                            "image" -> {
                                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            }

                            "video" -> {
                                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            }

                            "audio" -> {
                                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            }
                        }
                        val selection = "_id=?"
                        val selectionArgs = arrayOf(split[1])
                        filePath =
                            FileUtils.getDataColumn(context, contentUri, selection, selectionArgs)
                    }

                    else -> {
                        filePath = null
                    }
                }
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                // For this authority the last path segment is used directly as the path. Other
                // content uris are looked up through their data column.
                filePath = if ("com.google.android.apps.photos.content" == uri.authority) {
                    uri.lastPathSegment
                } else {
                    FileUtils.getDataColumn(context, uri, null, null)
                }
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                // File uris already carry the path.
                filePath = uri.path
            } else filePath = null

            // When no path was resolved, nothing is deleted.
            if (filePath.isNullOrEmpty()) return

            file = File(filePath)
            // A file that is already absent is left alone, and the result of the delete is not
            // checked.
            if (file.exists()) {
                file.delete()
            }
        }
    }
}
