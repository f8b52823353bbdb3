/*
 * Runs the screen where a user builds a gravity-style DIY wallpaper. The screen reads a source
 * string and an optional input Uri from the shared cache and passes them to DiyGravityViewModel.
 * Images picked through DiyGetImageBridge are also handed to the view model, and its elements
 * LiveData is rendered in the make view. The speed seek bar writes a density back onto the view
 * model's elements that match the active image layer. Leaving with a non-empty canvas goes through
 * a hint dialog whose OK clears the view model cache, and onResume attaches a banner for non-vip
 * users.
 */
package com.valvobex.wallpaper.ui.diy.gravity

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import ads.BannerAdManager
import ads.InterstitialAdManager
import analytics.AnalyticsReporter
import base.DiyBaseActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.view.RatioImageView
import com.valvobex.wallpaper.ui.diy.make.DiyMakeView
import com.valvobex.wallpaper.ui.diy.utils.DiyGetImageBridge
import com.valvobex.wallpaper.ui.diy.views.DiyToolBarView
import coroutine.AppScope
import coroutine.SafeCoroutineContext
import databinding.DiyGravityBinding
import dialog.DiyHintDialog
import dialog.LoadingDialog
import display.ScreenHelper
import statusbar.StatusBarHelper
import analytics.AnalyticsReporter as EventLogger
import gravity.BannerAdListener
import gravity.BannerCallback
import gravity.DiyGravityViewModel
import kotlinx.coroutines.launch
import layer.ImageLayer
import cache.AppCache as DataHolder
import tracking.ScreenTracker
import utils.getViewModelFactory
import ext.showSafely as showAllowingStateLoss
import ext.clearContainers
import premium.PremiumStatus as VipManager

class DiyGravityActivity : DiyBaseActivity<DiyGravityBinding>() {

    companion object {
        const val DEFAULT_SPEED_FLAG = 0
        /**
         * Used as the progress when onStopTrackingTouch receives a null SeekBar, which gives a
         * density of 90.
         */
        private const val DEF_SPEED_PROGRESS = 10
    }

    /**
     * Stays empty until initViews reads it, then is also passed to the image bridge as its source.
     */
    private var source = ""
    private var inputUri: Uri? = null
    /**
     * Assigned in setupViews; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var getImageBridge: DiyGetImageBridge
    /**
     * Holds the most recently shown loading dialog; each new show replaces the reference.
     */
    private var loadingDialog: LoadingDialog? = null
    val viewModel by viewModels<DiyGravityViewModel> {
        getViewModelFactory(this)
    }

    override fun setupSafely() {
        // Any exception from setupViews is captured in a Result that is never inspected, so setup
        // stops at the failing step while the activity keeps running.
        runCatching { setupViews() }
    }

    override fun initViews() {
        StatusBarHelper.applyFakeStatusBar(this, viewBinding.toolbar.fakeStatusBarView)
        source = DataHolder.getString("source", "")
        inputUri = DataHolder.getValue("input_uri") as Uri?
        viewBinding.toolbar.setToolBarListener(toolBarListener)
        viewBinding.ivPhoto.setRatio(ScreenHelper.getScreenRatio(hostActivity))
        InterstitialAdManager.preload(this, false)
        // Loading elements and restoring the saved JSON are two separate coroutines, so this code
        // does not order one before the other.
        lifecycleScope.launch(SafeCoroutineContext) {
            viewModel.loadElements(this@DiyGravityActivity)
        }
        lifecycleScope.launch(SafeCoroutineContext) {
            viewModel.setSavedJson(source, inputUri)
        }
        EventLogger.log("diy_page", "show", viewModel.extra)
    }

    fun setupViews() {
        getImageBridge = DiyGetImageBridge(
            this@DiyGravityActivity,
            lifecycleScope
        )
        getImageBridge.buttonText = getString(R.string.next)
        getImageBridge.source = source
        // The first callback argument is ignored, and a null uri does nothing, so no loading
        // dialog appears.
        getImageBridge.callback = { _, uri ->
            if (uri != null) {
                lifecycleScope.launch(SafeCoroutineContext) {
                    showLoadingDialog()
                    // The loading dialog is shown before setInputUri is called, so it is already
                    // visible while the input Uri is set.
                    viewModel.setInputUri(
                        uri,
                        this@DiyGravityActivity
                    )
                }
            }
        }
        viewBinding.addElement.setOnClickListener {
            getImageBridge.pickImage()
        }
        // With max 100, the density computed below stays between 0 and 100. For example, progress
        // 30 gives 70, and progress 100 gives 0.
        viewBinding.seekSpeed.max = 100
        viewBinding.seekSpeed.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label follows every progress change, including changes not made by the user,
                // but density is only written when a touch ends.
                viewBinding.seekSpeedProgress.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // With no active layer, the release changes only the label and leaves the elements
                // untouched.
                val activeLayer = viewBinding.makeView.getActiveLayer() ?: return
                val progress = seekBar?.progress ?: DEF_SPEED_PROGRESS
                // Active layers that are not ImageLayer instances are ignored.
                val imageLayer = activeLayer as? ImageLayer
                if (imageLayer != null) {
                    val uri = imageLayer.uri
                    // A faster speed means a lower density
                    val density = (100 - progress).toFloat()
                    val elements = viewModel.diyGravity.elements
                    // A layer with a null uri is matched against elements whose url is an empty
                    // string.
                    val url = uri?.toString() ?: ""
                    // Every element with the same url gets the new density, so repeated copies of
                    // one image share a speed.
                    for (element in elements) {
                        if (element.url == url) {
                            element.density = density
                        }
                    }
                }
            }
        })
        // Each emission passes the whole element list to the make view again, and updates stop
        // with the activity lifecycle.
        viewModel.elements.observe(this) {
            viewBinding.makeView.setMakeState(this@DiyGravityActivity, it)
        }
    }

    override fun onBackPressed() {
        AnalyticsReporter.logEvent("diy_page", "back_click", viewModel.extra)
        // The first lambda runs only when the make view is empty. The second becomes the dialog's
        // OK callback, and its true result is returned to the dialog.
        showHintDialog({ super.onBackPressed() }, {
            // AppScope is used instead of lifecycleScope so the cache clear is not cancelled when
            // the activity finishes right after.
            AppScope.launch {
                DiyGravityViewModel.clearCache()
            }
            EventLogger.log("diy_redeem", "ok_click", viewModel.extra)
            super.onBackPressed()
            true
        })
    }

    override fun createViewBinding(): ViewBinding {
        val view = layoutInflater.inflate(R.layout.activity_diy_gravity, null, false)
        // id always holds the last id looked up, so the exception below names the first required
        // view that is missing.
        var id = R.id.ad_layout
        val adLayout = ViewBindings.findChildViewById<FrameLayout>(view, id)
        if (adLayout != null) {
            id = R.id.add_element
            val addElement = ViewBindings.findChildViewById<AppCompatTextView>(view, id)
            if (addElement != null) {
                id = R.id.iv_photo
                val ivPhoto = ViewBindings.findChildViewById<RatioImageView>(view, id)
                if (ivPhoto != null) {
                    id = R.id.ll_sheet_group
                    // ll_sheet_group, tv_speed_x, tv_speed_x_fastest and tv_speed_x_slowest must
                    // exist, but they are only checked and not stored in the binding.
                    if (ViewBindings.findChildViewById<LinearLayout>(view, id) != null) {
                        id = R.id.make_view
                        val makeView = ViewBindings.findChildViewById<DiyMakeView>(view, id)
                        if (makeView != null) {
                            id = R.id.seek_speed
                            val seekSpeed = ViewBindings.findChildViewById<AppCompatSeekBar>(view, id)
                            if (seekSpeed != null) {
                                id = R.id.seek_speed_progress
                                val seekSpeedProgress = ViewBindings.findChildViewById<AppCompatTextView>(view, id)
                                if (seekSpeedProgress != null) {
                                    id = R.id.speed_group
                                    val speedGroup = ViewBindings.findChildViewById<Group>(view, id)
                                    if (speedGroup != null) {
                                        id = R.id.toolbar
                                        val toolbar = ViewBindings.findChildViewById<DiyToolBarView>(view, id)
                                        if (toolbar != null) {
                                            id = R.id.tv_speed_x
                                            if (ViewBindings.findChildViewById<AppCompatTextView>(view, id) != null) {
                                                id = R.id.tv_speed_x_fastest
                                                if (ViewBindings.findChildViewById<AppCompatTextView>(view, id) != null) {
                                                    id = R.id.tv_speed_x_slowest
                                                    if (ViewBindings.findChildViewById<AppCompatTextView>(view, id) != null) {
                                                        id = R.id.view_point
                                                        val viewPoint = ViewBindings.findChildViewById<View>(view, id)
                                                        if (viewPoint != null) {
                                                            // The root is cast to ConstraintLayout, so a layout
                                                            // with a different root type fails here with
                                                            // ClassCastException.
                                                            return DiyGravityBinding(
                                                                view as ConstraintLayout, adLayout, addElement,
                                                                ivPhoto, makeView, seekSpeed, seekSpeedProgress,
                                                                speedGroup, toolbar, viewPoint
                                                            )
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    private val toolBarListener = object : ToolBarListener {
        override fun onSaveClick() {
            lifecycleScope.launch(SafeCoroutineContext) {
                viewModel.handleCheckRedeem(this@DiyGravityActivity, true)
            }
        }

        override fun onUndoClick() {
            val makeView = viewBinding.makeView
            // Undo goes through runWhenReady on the make view rather than being called directly;
            // redo below does the same.
            makeView.runWhenReady { makeView.undo() }
        }

        override fun onRedoClick() {
            val makeView = viewBinding.makeView
            makeView.runWhenReady { makeView.redo() }
        }

        override fun onBackClick() {
            // OK here clears the cache as system back does, but logs no ok_click event.
            showHintDialog(
                { super@DiyGravityActivity.onBackPressed() },
                { AppScope.launch { DiyGravityViewModel.clearCache() }; super@DiyGravityActivity.onBackPressed();true }
            )
            // The back_click event is logged after the dialog is shown or navigation has happened,
            // whereas system back logs it first.
            AnalyticsReporter.logEvent("diy_page", "back_click", viewModel.extra)
        }
    }

    private val pickImageLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) {
            // No-op
        }

    override fun onResume() {
        super.onResume()
        ScreenTracker.onResume(this)
        val adManager = BannerAdManager.instance
        val adLayout: ViewGroup = viewBinding.adLayout
        val callback: BannerCallback
        // Vip users get only a BannerCallback, and their ad container is never registered or
        // filled.
        if (VipManager.isVip()) {
            callback = BannerCallback(this)
        } else {
            adContainers.add(adLayout)
            // A container that already holds a banner is reused, except when TAG equals the test
            // activity name.
            if (adLayout.childCount > 0 && TAG != "WallpaperDetailTestActivity") {
                callback = BannerCallback(this)
            } else {
                if (TAG == "WallpaperDetailTestActivity") {
                    // For the test activity name, the container list is reset so this layout is
                    // the only registered container.
                    adContainers.clearContainers()
                    adContainers.add(adLayout)
                }
                if (adManager.isLoaded) {
                    adManager.show(lifecycle, adLayout)
                    callback = BannerCallback(this)
                } else {
                    adManager.addListener(BannerAdListener(this, adLayout, this))
                    // When load returns true, the method returns without calling setBannerCallback
                    // and leaves the result to the BannerAdListener added above.
                    if (adManager.load(this)) {
                        return
                    }
                    callback = BannerCallback(this)
                }
            }
        }
        setBannerCallback(callback)
    }

    fun showHintDialog(next: () -> Unit, ok: () -> Boolean) {
        // The dialog appears only when the make view has content; otherwise next runs at once and
        // ok is never used.
        if (!viewBinding.makeView.isEmpty()) {
            // The dialog is configured through properties on DiyHintDialog itself rather than on
            // the instance, so every field is set again on each call and replaces values left by
            // earlier shows.
            DiyHintDialog.message = getString(R.string.diy_hint_dialog_text)
            DiyHintDialog.cancelText = getString(R.string.cancel)
            DiyHintDialog.okText = getString(R.string.ok)
            DiyHintDialog.cancelableOnOutside = false
            DiyHintDialog.cancelableOnBack = false
            // Cancel only logs the event, returns true, and keeps the user on the screen.
            DiyHintDialog.cancelClickCallback = {
                AnalyticsReporter.logEvent("diy_redeem", "cancel_click", viewModel.extra)
                true
            }
            DiyHintDialog.okClickCallback = ok
            DiyHintDialog().showAllowingStateLoss(supportFragmentManager, TAG)
        } else {
            next.invoke()
        }
    }

    private fun showLoadingDialog() {
        // A new dialog instance is created on every call, so repeated picks each show their own
        // dialog.
        val dialog = LoadingDialog.newInstance(getString(R.string.loading))
        loadingDialog = dialog
        dialog.showAllowingStateLoss(supportFragmentManager, TAG)
    }
}
