/*
 * Runs a screen for building a parallax wallpaper from a base photo plus added image layers, each
 * with its own horizontal and vertical speed. initViews reads the source tag and the base image
 * URI from AppCache, shows the photo and asks ParallaxViewModel to load the layers;
 * setupLayerListeners wires the layer picker, the two speed seek bars and the view model
 * observers. The seek bars write speeds straight into the matching layer of
 * viewModel.diyWallpaper, and layerPower pushes stored speeds back into the bars. Both the system
 * back and the toolbar back go through runWithRedeemDialog, which asks for confirmation only when
 * the canvas holds content.
 */
package com.valvobex.wallpaper.ui.diy.parallax

import android.content.Intent
import android.net.Uri
import android.widget.SeekBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import ads.AdManager
import ads.InterstitialAdManager
import analytics.AnalyticsReporter as Analytics
import base.BaseBindingActivity
import androidx.activity.result.contract.ActivityResultContracts
import cache.AppCache
import cleanup.DiyCleaner
import com.bumptech.glide.Glide
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.data.model.diy.ParallaxPower
import com.valvobex.wallpaper.ui.diy.utils.DiyGetImageBridge
import coroutine.AppDispatchers
import coroutine.AppScope as ApplicationScope
import databinding.ActivityDiyParallaxBinding
import dialog.LoadingDialog
import dialog.DiyHintDialog as HintDialog
import ext.clearContainers
import ext.showSafely as showAllowingStateLoss
import kotlinx.coroutines.launch
import layer.ActiveUriLayer
import parallax.ParallaxUtils
import parallax.ParallaxViewModel
import premium.PremiumStatus
import analytics.AnalyticsReporter
import statusbar.StatusBarHelper as StatusBarUtils
import systemui.SystemUiUtils
import toolbar.ToolBarActionListener
import utils.getViewModelFactory

class DiyParallaxActivity : BaseBindingActivity<ActivityDiyParallaxBinding>() {

    /**
     * Assigned in setupLayerListeners; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var getImageBridge: DiyGetImageBridge
    /**
     * Kept so the saveResult observer can dismiss the dialog that showLoadingDialog opened.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Filled from the "input_uri" cache entry; it is both the Glide source for the photo and the
     * wallpaper's imgUrl, with an empty string when null.
     */
    private var inputUri: Uri? = null

    private val viewModel by viewModels<ParallaxViewModel> { getViewModelFactory(this) }
    private var source = ""

    override fun setupViews() {
        // runCatching swallows any exception, so a failure partway through leaves the later
        // listeners and observers unset without a crash.
        runCatching { setupLayerListeners() }
    }

    override fun initViews() {
        StatusBarUtils.applyFakeStatusBar(this, binding.toolbar.fakeStatusBarView)
        source = AppCache.getString("source", "")
        inputUri = AppCache.getObject("input_uri") as Uri?
        binding.toolbar.apply {
            setToolBarListener(toolBarListener)
        }
        InterstitialAdManager.preload(this, false)
        // The image load and the layer load each run in their own coroutine on the main
        // dispatcher.
        lifecycleScope.launch(AppDispatchers.main) {
            loadImage()
        }
        lifecycleScope.launch(AppDispatchers.main) {
            viewModel.loadLayers()
        }
        Analytics.logEvent("diy_page", "show", viewModel.extra)
    }

    override fun inflateBinding() = ActivityDiyParallaxBinding.inflate(layoutInflater)

    override fun onBackPressed() {
        AnalyticsReporter.reportEvent("diy_page", "back_click", viewModel.extra)
        runWithRedeemDialog(
            {
                super.onBackPressed()
            },
            {
                // Cleanup runs in the application scope rather than lifecycleScope, which is
                // cancelled once this activity is destroyed.
                ApplicationScope.launch { DiyCleaner.clear() }
                Analytics.logEvent("diy_redeem", "ok_click", viewModel.extra)
                super.onBackPressed()
                true
            }
        )
    }

    override fun onDestroy() {
        loadingDialog = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        SystemUiUtils.refresh(this)
        val ad = AdManager.instance
        val container = binding.adLayout
        // Premium users get no ad. Otherwise, when the ad is not ready, a listener attaches it
        // later, and if loadAd returns true, onResume returns before proceed.
        if (!PremiumStatus.isPremium()) {
            adViews.add(container)
            // a container that already holds an ad is reused, except on the detail test screen
            if (container.childCount <= 0 || TAG == "WallpaperDetailTestActivity") {
                if (TAG == "WallpaperDetailTestActivity") {
                    adViews.clearContainers()
                    adViews.add(container)
                }
                if (ad.isAdReady()) {
                    ad.attachAd(lifecycle, container)
                } else {
                    ad.addListener { ad.attachAd(lifecycle, container) }
                    if (ad.loadAd(this)) return
                }
            }
        }
        proceed { }
    }

    private fun setupLayerListeners() {
        getImageBridge = DiyGetImageBridge(this, lifecycleScope).apply {
            buttonText = getString(R.string.next)
        }
        getImageBridge.source = source
        // A null cropped URI adds no layer; a non-null one becomes a new image layer on the
        // canvas.
        getImageBridge.callback = { _, croppedUri ->
            if (croppedUri != null) {
                lifecycleScope.launch(AppDispatchers.main) {
                    binding.makeView.addImageLayer(croppedUri)
                }
            }
        }
        binding.addLayer.setOnClickListener {
            getImageBridge.pickImage()
        }

        // Progress runs from 0 to 100. updateSeekBars maps power p to p*50+50, so a power range of
        // -1 to 1 fills the bar and 50 is power 0.
        binding.seekSpeedX.max = 100
        binding.seekSpeedX.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only the label changes while dragging; the layer's speed is written once, when the
            // touch ends.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val powerX = ParallaxUtils.progressToPower(progress)
                binding.seekSpeedXProgress.text = ParallaxUtils.formatPower(powerX)

            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // applies the speed to the active layer, or to the first layer when none is active
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // A null seek bar falls back to progress 50, which is power 0 in the
                // updateSeekBars mapping.
                val powerX = ParallaxUtils.progressToPower(seekBar?.progress ?: 50)
                val activeLayer = binding.makeView.getActiveLayer()
                val layers = viewModel.diyWallpaper.layers
                val layer = if (activeLayer != null) {
                    // An active layer that is not an ActiveUriLayer, or has no URI, leaves every
                    // layer unchanged.
                    val uri = (activeLayer as? ActiveUriLayer)?.uri ?: return
                    val url = uri.toString()
                    // Layers are matched by comparing the URI string with each layer's url; no
                    // match means nothing is set.
                    layers.find { it.url == url }
                } else {
                    layers.firstOrNull()
                }
                // The layer object is changed in place; nothing here saves it or notifies the view
                // model.
                layer?.power?.powerX = powerX
            }
        })

        binding.seekSpeedY.max = 100
        binding.seekSpeedY.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val powerY = ParallaxUtils.progressToPower(progress)
                binding.seekSpeedYProgress.text = ParallaxUtils.formatPower(powerY)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // applies the speed to the active layer, or to the first layer when none is active
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val powerY = ParallaxUtils.progressToPower(seekBar?.progress ?: 50)
                val activeLayer = binding.makeView.getActiveLayer()
                val layers = viewModel.diyWallpaper.layers
                val layer = if (activeLayer != null) {
                    val uri = (activeLayer as? ActiveUriLayer)?.uri ?: return
                    val url = uri.toString()
                    layers.find { it.url == url }
                } else {
                    layers.firstOrNull()
                }
                layer?.power?.powerY = powerY
            }
        })
        // Setting progress from code fires onProgressChanged, which refreshes the labels, but not
        // onStopTrackingTouch, so an incoming power is not written back to a layer.
        viewModel.layerPower.observe(this) { power ->
            updateSeekBars(power)
        }
        viewModel.saveResult.observe(this) {
            loadingDialog?.dismiss()
        }
        // Every new wallpaper from this screen starts with a black background and the input image
        // as its base.
        viewModel.diyWallpaper.bgColor = "#000000"
        viewModel.diyWallpaper.imgUrl = inputUri?.toString() ?: ""
    }

    private fun updateSeekBars(power: ParallaxPower) {
        // toInt truncates toward zero: a power of -0.31 gives -15.5, then -15, then progress 35.
        binding.seekSpeedX.progress = (power.powerX * 50).toInt() + 50
        binding.seekSpeedY.progress = (power.powerY * 50).toInt() + 50
        binding.seekSpeedXProgress.text = ParallaxUtils.formatPower(power.powerX)
        binding.seekSpeedYProgress.text = ParallaxUtils.formatPower(power.powerY)
    }

    /**
     * With an empty canvas, action runs at once. Otherwise only the dialog appears, action is
     * never called, and leaving depends on onDismiss running from the OK button.
     */
    private fun runWithRedeemDialog(action: () -> Unit, onDismiss: () -> Boolean) {
        if (binding.makeView.isEmpty()) {
            action.invoke()
            return
        }
        // These are set on HintDialog itself rather than on the instance, so each call overwrites
        // the values for the next dialog shown.
        HintDialog.message = getString(R.string.diy_hint_dialog_text)
        HintDialog.cancelText = getString(R.string.cancel)
        HintDialog.okText = getString(R.string.ok)
        // Back and outside taps are disabled, so the user must pick Cancel or OK.
        HintDialog.cancelableOnBack = false
        HintDialog.cancelableOnOutside = false
        HintDialog.cancelClickCallback = {
            AnalyticsReporter.reportEvent("diy_redeem", "cancel_click", viewModel.extra)
            true
        }
        HintDialog.okClickCallback = onDismiss
        val dialog = HintDialog()
        dialog.showAllowingStateLoss(supportFragmentManager, TAG)
    }

    private fun showLoadingDialog() {
        val dialog = LoadingDialog.newInstance(getString(R.string.loading))
        // The reference is stored before showing, so a save result that arrives quickly can still
        // dismiss this dialog.
        loadingDialog = dialog
        dialog.showAllowingStateLoss(supportFragmentManager, TAG)
    }

    private fun loadImage() {
        // skipMemoryCache keeps Glide from reusing a bitmap cached in memory for the same URI.
        Glide.with(context)
            .load(inputUri)
            .skipMemoryCache(true)
            .into(binding.ivPhoto)
    }

    /**
     * Registered as a property initializer, so it is created during construction, before the
     * activity starts, as the Activity Result API requires.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // the result is not needed
        }

    private val toolBarListener = object : ToolBarActionListener {
        override fun onConfirm() {
            // The loading dialog stays up until the saveResult observer dismisses it.
            lifecycleScope.launch(AppDispatchers.main) {
                showLoadingDialog()
                viewModel.saveWallpaper()
            }
        }

        override fun onUndo() {
            val makeView = binding.makeView
            // runWhenReady defers the undo until makeView can run it.
            makeView.runWhenReady { makeView.undo() }
        }

        override fun onRedo() {
            val makeView = binding.makeView
            makeView.runWhenReady { makeView.redo() }
        }

        override fun onBack() {
            // Works like onBackPressed, but it leaves through onBackPressedSuper so this class's
            // override, with its second dialog and second event, is skipped.
            runWithRedeemDialog(
                ::onBackPressedSuper,
                {
                    ApplicationScope.launch { DiyCleaner.clear() }
                    Analytics.logEvent("diy_redeem", "ok_click", viewModel.extra)
                    onBackPressedSuper()
                    true
                }
            )
            AnalyticsReporter.reportEvent("diy_page", "back_click", viewModel.extra)
        }
    }

    /**
     * Calls the base class's back handling directly, bypassing the override above.
     */
    private fun onBackPressedSuper() = super.onBackPressed()
}
