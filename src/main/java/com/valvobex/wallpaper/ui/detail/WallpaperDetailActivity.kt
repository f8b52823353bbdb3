/*
 * Shows one wallpaper full screen with its preview, unlock, like, download and set-as controls,
 * and drives many ad placements around it. initIntentData reads the wallpaper and source from the
 * shared cache and the intent, adds a preview fragment chosen by the wallpaper's type and shows an
 * enter ad. setupViews hands that wallpaper to the three view models and wires clicks, observers
 * and fragment-result listeners, so it relies on initIntentData having run first. The view models
 * send events back that refresh the unlock and function buttons, open the puzzle or success
 * screens, or close the screen. Child screens and dialogs set needsRefresh, and onResume reloads
 * assets once when it is set, after reloading the ads.
 */
package com.valvobex.wallpaper.ui.detail

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.viewbinding.ViewBindings
import launcher.launchIntent as launchSafely
import ads.AdCallback
import ads.DetailBannerAd
import ads.DetailEnterAd
import ads.DetailExitAd
import ads.DownloadAd
import ads.LikeRewardAd
import ads.MysteryRewardAd
import ads.PushEnterAd
import ads.PushExitAd
import ads.PuzzleRewardAd
import ads.SetSuccessAd
import ads.SetWallpaperAd
import ads.UnlockRewardAd
import adsdk.AdUnit
import analytics.AnalyticsReporter.logEvent
import base.BaseBindingActivity
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.view.FakeStatusBarView
import com.valvobex.wallpaper.data.model.AnimWallpaper
import com.valvobex.wallpaper.data.model.GravityWallpaper
import com.valvobex.wallpaper.data.model.ParallaxWallpaper
import com.valvobex.wallpaper.data.model.VideoWallpaper
import com.valvobex.wallpaper.data.model.Wallpaper
import com.valvobex.wallpaper.data.model.args.WallpaperArgs
import com.valvobex.wallpaper.ui.my.like.WallpaperLikedReport
import com.valvobex.wallpaper.ui.puzzle.PuzzleActivity
import com.valvobex.wallpaper.ui.setas.SetWpSuccessActivity
import config.RemoteConfig
import databinding.ActivityWallpaperDetailBinding
import dialog.CoinUnlockDialog
import dialog.LoginDialog
import event.Event
import event.EventObserver
import ext.showSafely
import ext.viewModelFactory
import helper.isSwitchOn
import helper.setLikedState
import like.WallpaperLikeViewModel
import placement.AdPlacements
import preview.AnimPreviewFragment
import preview.GravityPreviewFragment
import preview.ParallaxPreviewFragment
import preview.StaticPreviewFragment
import preview.VideoPreviewFragment
import screen.applyFullScreen
import cache.AppCache as ObjectStore
import utils.LinkUtils.showToast
import utils.clearAdViews
import ext.hide as gone
import analytics.AnalyticsReporter.reportDetailShow as logDetailShow
import analytics.AnalyticsReporter.reportLikeClick as logLikeClick
import analytics.AnalyticsReporter.reportSetAsClick as logSetClick
import ext.show as visible
import premium.PremiumStatus.isVip
import wallpaperdetail.WallpaperDetailViewModel
import wallpaperdetail.WallpaperUnlockViewModel

/**
 * The binding is built by hand in inflateBinding, and every overlay, ad container and button below
 * is reached through it.
 */
class WallpaperDetailActivity : BaseBindingActivity<ActivityWallpaperDetailBinding>() {

    /**
     * Filled from the cache in initIntentData; when it is null, setupViews binds nothing to the
     * view models.
     */
    private var wallpaper: Wallpaper? = null
    /**
     * Set by child-screen results and the rate dialog; onResume clears it and reloads assets once,
     * so several results before one resume cause a single reload.
     */
    private var needsRefresh: Boolean = false
    /**
     * Read from the intent; it switches the enter and exit ads to the push ones, loads those in
     * onResume, and makes setupViews start the unlock flow without a tap.
     */
    private var hasPushWallpaper: Boolean = false
    /**
     * Mirrors the view model's downloading event; while true, updateDownloadButton shows the
     * set-as label instead of download.
     */
    private var downloadPending: Boolean = false
    /**
     * Taken from the cache first, then replaced by the intent extra whenever an intent exists,
     * with "w_detail" as the fallback in both cases.
     */
    private var source = ""
    /** The banner's load listener added in onResume, taken off the shared banner in onPause. */
    private var bannerListener: AdCallback? = null
    /**
     * The detail and like view models use the shared factory, while the unlock view model uses the
     * default one.
     */
    private val detailViewModel: WallpaperDetailViewModel by viewModels { viewModelFactory() }
    private val unlockViewModel: WallpaperUnlockViewModel by viewModels()
    private val likeViewModel: WallpaperLikeViewModel by viewModels { viewModelFactory() }
    /**
     * True only when the remote string is non-empty and parses to a non-zero integer, e.g. "1"
     * gives true, while "0" and "" give false.
     */
    private var downloadEnabled = (RemoteConfig.getString("wallpaper_detail_download").isNotEmpty()
            && RemoteConfig.getString("wallpaper_detail_download").toInt() != 0)

    /**
     * Any return from the success screen marks a refresh, whatever the result code, unlike the two
     * launchers below, which need RESULT_OK.
     */
    private val setAsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            needsRefresh = true
        }
    private val activityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) needsRefresh = true
        }
    /**
     * Used by openPuzzle; a puzzle screen that returns RESULT_OK leads to the asset reload in the
     * next onResume.
     */
    private val puzzleLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) needsRefresh = true
        }

    private val showLuckyCallback: () -> Unit = { setLuckyVisible(true) }
    private val hideLuckyCallback: () -> Unit = { setLuckyVisible(false) }

    /**
     * Added in setupViews to the "gift_wallpaper_unlock" placement; it turns reward ad outcomes
     * into unlock success or failure.
     */
    inner class RewardAdListener : AdCallback() {
        override fun onAdFailed(oid: String, errorMsg: String) {
            super.onAdFailed(oid, errorMsg)
            // A failed load counts as a failed unlock only for a mystery unlock the user is
            // waiting on; otherwise this method only runs the base handling.
            if (detailViewModel.isMysteryUnlock() && detailViewModel.watchingAd) {
                onMysteryUnlockFailed()
            }
        }

        override fun onAdLoaded(oid: String, adId: AdUnit) {
            super.onAdLoaded(oid, adId)
            // An ad arriving clears the waiting flag, so a later load failure no longer reaches
            // onMysteryUnlockFailed.
            detailViewModel.watchingAd = false
        }

        /**
         * The work waits for a resumed screen; the rewarded flag chooses between posting unlock
         * success and the shared failure path.
         */
        override fun onAdClosed(oid: String) {
            runWhenResumed {
                if (rewarded) {
                    unlockViewModel.reportUnlock(272)
                    // The unlock is reported first, then a one-shot Event is posted for whatever
                    // observes unlockSuccess.
                    unlockViewModel.unlockSuccess.value = Event(Unit)
                } else {
                    onMysteryUnlockFailed()
                }
            }
        }

        override fun onAdOpened(oid: String) {
            // The loading hint is hidden once the ad is on screen.
            runWhenResumed { binding.tvAdLoading.visibility = View.GONE }
        }
    }

    /**
     * Each required child is looked up in order; the first missing one leaves the run block with
     * id still holding that view's id, so the exception below names exactly that view.
     */
    override fun inflateBinding(): ActivityWallpaperDetailBinding {
        val view = layoutInflater.inflate(R.layout.activity_wallpaper_detail, null, false)
        var id = R.id.ad_frame_layout
        run {
            val adFrameLayout = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run
            id = R.id.ad_layout
            val adLayout = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run
            id = R.id.cancel_layout
            val cancelLayout = ViewBindings.findChildViewById<View>(view, id) ?: return@run
            id = R.id.coinIV
            // Some views are only checked for presence and are not passed to the binding
            // constructor.
            ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = R.id.coinsBalanceTV
            val coinsBalanceTV = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.coinsEntryLayout
            val coinsEntryLayout = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run
            id = R.id.dialogDimLayer
            val dialogDimLayer = ViewBindings.findChildViewById<View>(view, id) ?: return@run
            id = R.id.fakeStatusBar
            ViewBindings.findChildViewById<FakeStatusBarView>(view, id) ?: return@run
            id = R.id.fl_content
            val flContent = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run
            id = R.id.function_group
            val functionGroup = ViewBindings.findChildViewById<Group>(view, id) ?: return@run
            id = R.id.iv_author
            val ivAuthor = ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@run
            id = R.id.iv_back
            val ivBack = ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@run
            id = R.id.iv_like_wallpaper
            val ivLikeWallpaper = ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@run
            id = R.id.iv_lucky_action
            val ivLuckyAction = ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@run
            id = R.id.iv_subscribe
            val ivSubscribe = ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@run
            id = R.id.like_layout
            val likeLayout = ViewBindings.findChildViewById<View>(view, id) ?: return@run
            id = R.id.ok_layout
            val okLayout = ViewBindings.findChildViewById<View>(view, id) ?: return@run
            id = R.id.spinText
            ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.tv_ad_loading
            val tvAdLoading = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.tv_award_again
            ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.tv_cancel
            ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.tv_function
            val tvFunction = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            id = R.id.tv_wallpaper_author
            val tvWallpaperAuthor = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.valueLayout
            val valueLayout = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run
            id = R.id.valueTV
            val valueTV = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            id = R.id.watchAd_layout
            val watchAdLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@run
            // The cast requires the layout's top view to be a ConstraintLayout, otherwise it
            // throws.
            return ActivityWallpaperDetailBinding(
                view as ConstraintLayout, adFrameLayout, adLayout, cancelLayout, coinsBalanceTV,
                coinsEntryLayout, dialogDimLayer, flContent, functionGroup, ivAuthor, ivBack,
                ivLikeWallpaper, ivLuckyAction, ivSubscribe, likeLayout, okLayout, tvAdLoading,
                tvFunction, tvWallpaperAuthor, valueLayout, valueTV, watchAdLayout
            )
        }
        // Reached only through a return@run, when id names the first missing view.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Binds the wallpaper, wires clicks, observers and fragment results, logs the show event, and
     * for push launches starts the unlock flow at once.
     */
    override fun setupViews() {
        detailViewModel.source = source
        wallpaper?.let {
            // The same wallpaper goes to all three view models; later UI code reads it back from
            // detailViewModel.
            unlockViewModel.wallpaper.value = it
            detailViewModel.bindWallpaper(it)
            likeViewModel.bindWallpaper(it)
        }
        ObjectStore.get("wallpaper_details", true)
        // Nothing here runs when the detail view model holds no wallpaper; the author line falls
        // back to the app name.
        detailViewModel.wallpaper.value?.let { wallpaper ->
            binding.tvWallpaperAuthor.text = getString(
                R.string.watermark_author, (wallpaper.author?.name ?: getText(R.string.app_name))
            )
            // Coin price text; updateUnlockUi decides whether its container is shown.
            binding.valueTV.text = wallpaper.lock.coinCount.toString()
            updateUnlockUi()
        }
        // With no placement of that oid, no listener is added; the placement is released in
        // onDestroy.
        AdPlacements.placements.firstOrNull { it.oid == "gift_wallpaper_unlock" }?.addListener(RewardAdListener())
        binding.ivBack.setOnClickListener { onBackPressed() }
        binding.ivSubscribe.setOnClickListener { showLoginDialog() }
        // 0 marks a click from this screen, while 1 comes from the coins-not-enough result below
        // and only changes the logged origin.
        binding.ivLikeWallpaper.setOnClickListener { handleLikeClick(0) }
        // Tapping the overlay or the cancel area dismisses the like prompt and its ad panel
        // together.
        binding.likeLayout.setOnClickListener {
            binding.likeLayout.visibility = View.GONE
            binding.watchAdLayout.visibility = View.GONE
        }
        binding.cancelLayout.setOnClickListener {
            binding.likeLayout.visibility = View.GONE
            binding.watchAdLayout.visibility = View.GONE
        }
        // The like prompt is visible at this point, so handleLikeClick goes to the reward ad path
        // instead of opening the prompt again.
        binding.okLayout.setOnClickListener { handleLikeClick(0) }
        binding.watchAdLayout.setOnClickListener(null)
        // Locked: an ad or puzzle unlock starts, and a lock of any other kind does nothing here.
        // Unlocked: the coin unlock dialog opens, the same one showSetAsDialog opens.
        binding.tvFunction.setOnClickListener {
            if (detailViewModel.isLocked()) {
                if (detailViewModel.isUnlockByAd()) {
                    detailViewModel.unlockByAd(this, false)
                } else if (detailViewModel.isUnlockByPuzzle()) {
                    openPuzzle(false)
                }
            } else {
                showCoinUnlockDialog(false)
            }
        }
        binding.tvWallpaperAuthor.setOnClickListener(null)
        binding.ivAuthor.setOnClickListener { binding.tvWallpaperAuthor.visible() }
        // The coin count is taken once here, and 0 is used when coins has no value yet.
        val likedInfo = WallpaperLikedReport(
            source, "detail", detailViewModel.coins.value ?: 0
        )
        likeViewModel.likedReport = likedInfo
        // The first callback refreshes the unlock UI, the second shows the like-failed toast and
        // the third hides the like prompt; all three wait for a resumed screen.
        likeViewModel.observeLikeResult(
            { runWhenResumed { updateUnlockUi() } },
            { runWhenResumed { showToast(R.string.liked_filed) } },
            {
                runWhenResumed {
                    binding.likeLayout.visibility = View.GONE
                    binding.watchAdLayout.visibility = View.GONE
                }
            }
        )
        // Finishing through this event also shows the exit ad, because finish is overridden below.
        detailViewModel.closeEvent.observe(this@WallpaperDetailActivity, EventObserver {
            finish()
        })

        // luckyVisible may deliver null, which setLuckyVisible treats as hidden.
        detailViewModel.luckyVisible.observe(this) {
            setLuckyVisible(it)
        }

        detailViewModel.coins.observe(this) { coinCount ->
            binding.coinsBalanceTV.text = coinCount.toString()
        }

        detailViewModel.showSetAsDialog.observe(this, EventObserver {
            showCoinUnlockDialog(false)
        })

        // true here makes openPuzzle log "wallpaper" as the reason, while the button path logs
        // "button".
        detailViewModel.showPuzzle.observe(this@WallpaperDetailActivity, EventObserver {
            openPuzzle(true)
        })

        // The follow type reaches the success screen through the cache in openSetWpSuccess.
        detailViewModel.setWallpaperSuccess.observe(this, EventObserver { followType ->
            openSetWpSuccess(source, followType)
        })

        detailViewModel.unlockStateChanged.observe(this@WallpaperDetailActivity, EventObserver {
            updateUnlockUi()
        })

        // Both finished asset loading and download state changes refresh the function button.
        detailViewModel.assetsLoaded.observe(this@WallpaperDetailActivity, EventObserver {
            updateDownloadButton()
        })
        detailViewModel.downloading.observe(this@WallpaperDetailActivity, EventObserver {
            downloadPending = it
            updateDownloadButton()
        })
        unlockViewModel.unlocked.observe(this@WallpaperDetailActivity, EventObserver {
            updateUnlockUi()
        })
        unlockViewModel.likedChanged.observe(this@WallpaperDetailActivity, EventObserver { likedState ->
            binding.ivLikeWallpaper.setLikedState(likedState)
        })
        unlockViewModel.message.observe(this@WallpaperDetailActivity, EventObserver { message ->
            showToast(message)
        })
        // Dialog results: coins-not-enough retries the like as origin 1, the coin check refreshes
        // the unlock UI, set-as reloads assets and forwards the result bundle, download refreshes
        // the button, and rate marks a refresh for the next resume.
        supportFragmentManager.setFragmentResultListener("coins_not_enough_request", this) { _, _ ->
            handleLikeClick(1)
        }
        supportFragmentManager.setFragmentResultListener("coin_check_requestCode", this) { _, _ ->
            updateUnlockUi()
        }
        supportFragmentManager.setFragmentResultListener("set_as_request", this) { _, result ->
            detailViewModel.loadAssets(applicationContext, false)
            detailViewModel.onSetAsResult(result)
        }
        supportFragmentManager.setFragmentResultListener("download_request", this) { _, _ ->
            updateDownloadButton()
        }
        supportFragmentManager.setFragmentResultListener("rate_as_request", this) { _, _ ->
            needsRefresh = true
        }

        // Logged once per setupViews with the wallpaper read from the cache, which may be null.
        logDetailShow(wallpaper, source)
        // Push launches skip the tap and run the same branch as the function button.
        if (hasPushWallpaper) {
            if (detailViewModel.isLocked()) {
                if (detailViewModel.isUnlockByAd()) {
                    detailViewModel.unlockByAd(this, false)
                } else if (detailViewModel.isUnlockByPuzzle()) {
                    openPuzzle(false)
                }
            } else {
                showCoinUnlockDialog(false)
            }
        }
    }

    /**
     * Applies full screen, reads the wallpaper and source, hides the ad frame for premium users,
     * shows an enter ad and then adds the type-specific preview.
     */
    override fun initIntentData() {
        applyFullScreen(this)
        source = ObjectStore.getString("source", "w_detail")
        // A null entry stays null, but a cached value of another type makes this cast throw.
        wallpaper = ObjectStore.get("wallpaper_details", false) as Wallpaper?
        intent?.let { startIntent ->
            source = startIntent.getStringExtra("source") ?: "w_detail"
            hasPushWallpaper = startIntent.getBooleanExtra("has_push_wallpaper", false)
        }
        if (isVip()) {
            binding.adFrameLayout.visibility = View.GONE
        }
        // Push launches use the push enter ad; every other launch uses the detail enter ad.
        if (hasPushWallpaper) PushEnterAd.show(this, false)
        else DetailEnterAd.show(this, false)

        try {
            // Subtypes are checked in this order; any other wallpaper type, and a null wallpaper,
            // get the static preview.
            val fragment = when (wallpaper) {
                is ParallaxWallpaper -> ParallaxPreviewFragment()
                is VideoWallpaper -> VideoPreviewFragment()
                is GravityWallpaper -> GravityPreviewFragment()
                is AnimWallpaper -> AnimPreviewFragment()
                else -> StaticPreviewFragment()
            }
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.fl_content, fragment)
            // commitAllowingStateLoss lets the add go through even after state was saved; any
            // exception is reported, and the screen then has no preview.
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            com.facebook.internal.AppGlobals.reportError(e)
        }
    }

    /**
     * The exit ad is shown after super.finish, so it runs on every finish path, including the
     * close event and back press.
     */
    override fun finish() {
        super.finish()
        if (hasPushWallpaper) PushExitAd.show(this, false)
        else DetailExitAd.show(this, false)
    }

    /**
     * Premium users, or a likedState of 1, toggle the like at once; others first see the like
     * prompt, and a second request while it is visible plays the like reward ad.
     */
    private fun handleLikeClick(from: Int) {
        // With no like data, nothing happens and nothing is logged.
        val likedUiData = likeViewModel.wallpaper.value ?: return
        val state = likedUiData.state.likedState
        if (isVip() || state == 1) {
            likeViewModel.toggleLike { likedState ->
                runWhenResumed {
                    binding.ivLikeWallpaper.setLikedState(likedState)
                }
                // The unlock view model gets the new state right away, while the icon update waits
                // for a resumed screen.
                unlockViewModel.updateLikedState(likedState)
            }
        } else {
            if (binding.likeLayout.visibility == View.GONE) {
                binding.likeLayout.visibility = View.VISIBLE
                binding.watchAdLayout.visibility = View.VISIBLE
            } else {
                likeViewModel.watchingAd = true
                // A ready ad is shown now; otherwise showAdWhenLoaded asks for it once loading
                // finishes. Either call returning false gives the failure toast and onLikeFailed.
                if (LikeRewardAd.isLoaded()) {
                    if (!LikeRewardAd.show(this, true)) {
                        showToast(R.string.liked_filed)
                        likeViewModel.onLikeFailed()
                    }
                } else {
                    likeViewModel.showAdWhenLoaded = true
                    if (!LikeRewardAd.load(this)) {
                        showToast(R.string.liked_filed)
                        likeViewModel.onLikeFailed()
                    }
                }
            }
        }
        // Logged on every click that has like data, whichever branch ran; from 1 maps to the coin
        // dialog origin.
        logLikeClick(
            if (from == 1) "coin_not_enough_dialog" else "w_detail",
            source,
            detailViewModel.coins.value ?: 0,
            likedUiData
        )
    }

    /**
     * A wallpaper with hasMysteryAndUnlock hides the function group, subscribe icon and price;
     * otherwise the group returns with the like icon and price rules. The function button is
     * refreshed in both cases.
     */
    private fun updateUnlockUi() {
        val value = detailViewModel.wallpaper.value ?: return
        if (value.hasMysteryAndUnlock) {
            binding.functionGroup.visibility = View.GONE
            binding.ivSubscribe.visibility = View.GONE
            binding.valueLayout.visibility = View.GONE
        } else {
            binding.functionGroup.visible()
            hideSubscribeButton()
            binding.ivLikeWallpaper.setLikedState(value.state.likedState)
            // The like icon also depends on the remote switch "wd_like_button".
            binding.ivLikeWallpaper.visibility = if (isSwitchOn("wd_like_button")) View.VISIBLE else View.GONE
            // The price shows only for a positive coin count and coin unlocking, e.g. 30 coins
            // with unlockByCoin true shows it, while 0 coins, or a missing lock, hides it.
            binding.valueLayout.visibility =
                if (detailViewModel.wallpaper.value?.lock?.coinCount ?: 0 > 0
                    && detailViewModel.wallpaper.value?.unlockByCoin == true
                ) View.VISIBLE
                else View.GONE
        }
        updateDownloadButton()
    }

    /**
     * onResume, updateUnlockUi and setLuckyVisible all route through here, so the subscribe icon
     * stays hidden after each of them.
     */
    private fun hideSubscribeButton() {
        binding.ivSubscribe.visibility = View.GONE
    }

    /**
     * Locked: the label becomes unlock and is shown only when neither puzzle nor coin unlock
     * applies; otherwise its visibility is left as it was. Unlocked: download style for
     * non-premium users when download is enabled and nothing is pending, else set-as style, so
     * premium users always get set-as.
     */
    private fun updateDownloadButton() {
        if (detailViewModel.isLocked()) {
            binding.tvFunction.text = getString(R.string.unlock)
            if (!detailViewModel.isUnlockByPuzzle() && !detailViewModel.isUnlockByCoin()) {
                binding.tvFunction.visible()
            }
        } else {
            if (!isVip() && downloadEnabled && !downloadPending) {
                binding.tvFunction.background =
                    ContextCompat.getDrawable(this, R.drawable.bg_wallpaper_download)
                binding.tvFunction.text = getString(R.string.wallpaper_download)
            } else {
                binding.tvFunction.background = ContextCompat.getDrawable(this, R.drawable.bg_wallpaper_detail)
                binding.tvFunction.text = getString(R.string.set_wallpaper_text)
            }
            binding.tvFunction.visible()
        }
    }

    /**
     * Back first closes the author label, then the like prompt, and only a press with neither
     * shown sets the result and leaves.
     */
    override fun onBackPressed() {
        if (binding.tvWallpaperAuthor.isShown) {
            binding.tvWallpaperAuthor.gone()
        } else {
            if (binding.likeLayout.visibility == View.VISIBLE) {
                binding.likeLayout.visibility = View.GONE
                binding.watchAdLayout.visibility = View.GONE
            } else {
                // The result is set before super.onBackPressed finishes the screen, so the caller
                // receives it.
                setResultAndExit()
                super.onBackPressed()
            }
        }
    }

    /**
     * Releases the reward placement; a mystery unlock still in progress is reported with the same
     * code that onMysteryUnlockFailed uses.
     */
    override fun onDestroy() {
        AdPlacements.placements.firstOrNull { it.oid == "gift_wallpaper_unlock" }?.release()
        if (detailViewModel.isMysteryUnlock()) {
            unlockViewModel.reportUnlock(256)
            detailViewModel.watchingAd = false
        }
        super.onDestroy()
    }

    /**
     * Only the listener stored last is removed; onResume may add a new one.
     */
    override fun onPause() {
        super.onPause()
        bannerListener?.let(DetailBannerAd::removeListener)
    }

    /**
     * Offline: a toast, the loading hint hidden, and no ad loads. Online: the banner is attached
     * or awaited unless the user is premium, then the other ads are preloaded. Every resume ends
     * by refreshing the buttons and, when needsRefresh is set, reloading assets once.
     */
    override fun onResume() {
        super.onResume()
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var info: NetworkInfo? = null
        try {
            info = manager.activeNetworkInfo
        } catch (e: Exception) {
            // treated as offline
        }
        if (info == null || !info.isConnected) {
            showToast(R.string.network_error)
            binding.tvAdLoading.visibility = View.GONE
        } else {
            val viewGroup: ViewGroup = binding.adLayout
            if (isVip()) {
                runWhenResumed { binding.tvAdLoading.visibility = View.GONE }
            } else {
                // adLayout is recorded in adViews before any banner is put into it.
                adViews.add(viewGroup)
                // A banner already in the container is kept, except under the TAG checked here,
                // which clears the tracked views and re-adds the container before loading again.
                if (viewGroup.childCount > 0 && TAG != "WallpaperDetailTestActivity") {
                    runWhenResumed { binding.tvAdLoading.visibility = View.GONE }
                } else {
                    if (TAG == "WallpaperDetailTestActivity") {
                        clearAdViews(adViews)
                        adViews.add(viewGroup)
                    }
                    if (DetailBannerAd.isLoaded()) {
                        DetailBannerAd.show(lifecycle, viewGroup)
                        runWhenResumed { binding.tvAdLoading.visibility = View.GONE }
                    } else {
                        // If the banner loads later while this screen is resumed, this listener
                        // shows it. If load() refuses, the loading hint is hidden at once.
                        DetailBannerAd.addListener(object : AdCallback() {
                            override fun onAdLoaded(oid: String, adId: AdUnit) {
                                super.onAdLoaded(oid, adId)
                                DetailBannerAd.show(lifecycle, viewGroup)
                                runWhenResumed { binding.tvAdLoading.visibility = View.GONE }
                            }
                        }.also { bannerListener = it })
                        if (!DetailBannerAd.load(this)) {
                            runWhenResumed { binding.tvAdLoading.visibility = View.GONE }
                        }
                    }
                }
            }

            // Preloads are repeated on each online resume; the push enter and exit ads load only
            // for push launches.
            DetailExitAd.load(this)
            SetWallpaperAd.load(this)
            DownloadAd.load(this)
            UnlockRewardAd.load(this)
            PuzzleRewardAd.load(this)
            SetSuccessAd.load(this)
            if (hasPushWallpaper) {
                PushEnterAd.load(this)
                PushExitAd.load(this)
            }
            LikeRewardAd.load(this)
            MysteryRewardAd.load(this)
        }
        hideSubscribeButton()
        updateDownloadButton()
        // Cleared before the reload, so a following resume does not reload again unless something
        // sets it anew.
        if (needsRefresh) {
            needsRefresh = false
            detailViewModel.loadAssets(applicationContext, true)
        }
    }

    /**
     * Shared by the failed-load and closed-without-reward paths; clearing watchingAd here keeps a
     * later load failure from reporting the same unlock again.
     */
    private fun onMysteryUnlockFailed() {
        unlockViewModel.reportUnlock(256)
        showToast(R.string.mystery_unlock_filed)
        detailViewModel.watchingAd = false
    }

    private fun showLoginDialog() {
        LoginDialog().showSafely(supportFragmentManager, TAG)
    }

    /**
     * Hands source, wallpaper and play mode 1 to the puzzle screen through the cache before
     * launching it, then logs the click; without a wallpaper nothing happens.
     */
    private fun openPuzzle(byWallpaper: Boolean) {
        val value = detailViewModel.wallpaper.value ?: return
        val intent = Intent(this@WallpaperDetailActivity, PuzzleActivity::class.java)
        ObjectStore.put("source", source)
        ObjectStore.put("wallpaper", value)
        ObjectStore.put("puzzle_play_mode", 1)
        puzzleLauncher.launchSafely(intent)
        bundleOf(
            "reason" to if (!byWallpaper) "button" else "wallpaper"
        ).also { bundle ->
            com.facebook.appevents.EventParams.putWallpaper(value, source, bundle)
            logEvent("w_detail", "puzzle_unlock_click", bundle)
        }
    }

    /**
     * Passes the args and follow type through the cache; whatever result comes back, setAsLauncher
     * marks a refresh.
     */
    fun openSetWpSuccess(source: String, followType: String) {
        val value = detailViewModel.wallpaper.value ?: return
        val intent = Intent(this@WallpaperDetailActivity, SetWpSuccessActivity::class.java)
        val args = WallpaperArgs(
            source,
            value
        )
        ObjectStore.put("wallpaper_args", args)
        ObjectStore.put("rate_follow_type", followType)
        setAsLauncher.launchSafely(intent)
    }

    /**
     * Only sets the result; finishing is left to the caller. refresh_data carries the detail view
     * model's flag back to the launching screen.
     */
    private fun setResultAndExit() {
        Intent().apply {
            putExtra("start_activity_result_exit_ad", 2)
            putExtra("refresh_data", detailViewModel.refreshData)
        }.also {
            setResult(RESULT_OK, it)
        }
    }

    /**
     * Offline stops with a network toast; otherwise the coin unlock dialog opens with the current
     * wallpaper and a set-as click is logged. coinNotEnough only changes the logged origin, and
     * every call here passes false.
     */
    private fun showCoinUnlockDialog(coinNotEnough: Boolean) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var info: NetworkInfo? = null
        try {
            info = manager.activeNetworkInfo
        } catch (e: Exception) {
            // treated as offline
        }
        if (info == null || !info.isConnected) {
            showToast(R.string.network_error)
            return
        }
        val value = detailViewModel.wallpaper.value ?: return
        val args = WallpaperArgs(
            source, value
        )
        CoinUnlockDialog.newInstance(args).showSafely(supportFragmentManager, TAG)
        logSetClick(value, source, if (coinNotEnough) "wallpaper" else "button")
    }

    /**
     * null counts as hidden; the lucky icon, coin entry and dim layer move together, and the
     * subscribe icon is hidden either way.
     */
    private fun setLuckyVisible(visible: Boolean?) {
        binding.ivLuckyAction.visibility = if (visible == true) View.VISIBLE else View.GONE
        binding.coinsEntryLayout.visibility = if (visible == true) View.VISIBLE else View.GONE
        binding.dialogDimLayer.visibility = if (visible != true) View.GONE else View.VISIBLE
        if (visible == true) binding.ivSubscribe.gone()
        else hideSubscribeButton()
    }
}
