/*
 * Shows one wallpaper's detail screen: it reads the wallpaper and its source from AppCache and the
 * intent, puts a preview fragment that fits the wallpaper's subtype into fl_content, and wires
 * like, unlock, set-as and download actions through three view models. State kept in fields ties
 * the lifecycle methods together. readIntentData fills source, wallpaper and fromPush, and
 * initViews expects them to be set. Fragment results set needRefresh, and onResume turns that into
 * one asset reload. onResume also shows or waits for the banner and preloads the other ads, while
 * onPause drops the banner listener. Back closes the author label first, then the like overlay,
 * and only after that sets the result and leaves.
 */
package com.valvobex.wallpaper.ui.detail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBindings
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.facebook.internal.AppGlobals
import com.valvobex.view.FakeStatusBarView
import com.valvobex.wallpaper.data.model.AnimWallpaper
import com.valvobex.wallpaper.data.model.GravityWallpaper
import com.valvobex.wallpaper.data.model.ParallaxWallpaper
import com.valvobex.wallpaper.data.model.VideoWallpaper
import com.valvobex.wallpaper.data.model.Wallpaper
import com.valvobex.wallpaper.data.model.args.WallpaperArgs
import com.valvobex.wallpaper.ui.my.like.WallpaperLikedReport
import com.valvobex.wallpaper.ui.setas.SetWpSuccessActivity
import like.WallpaperLikeViewModel as WpDetailActionViewModel
import ads.AdManager2
import ads.BannerAdManager
import ads.DetailBannerAd
import ads.DetailExitAd
import ads.DownloadAd
import ads.DetailEnterAd
import ads.AdCallback
import ads.LikeRewardAd
import ads.PushEnterAd
import ads.PushExitAd
import ads.SetSuccessAd as RateAd
import ads.SetWallpaperAd as SetAsAd
import ads.UnlockRewardAd as UnlockAd
import adsdk.AdUnit
import base.BaseBindingActivity
import androidx.activity.result.contract.ActivityResultContracts
import cache.AppCache
import common.EventsService
import common.dp
import config.RemoteConfig
import databinding.WallpaperDetailTestBinding
import preview.AnimPreviewFragment as AnimFragment
import wallpaperdetail.WallpaperUnlockViewModel as CoinViewModel
import preview.GravityPreviewFragment as GravityFragment
import wallpaperdetail.WallpaperDetailViewModel as MainViewModel
import preview.StaticPreviewFragment as StaticFragment
import app.wallpaper.setas.InfoDialog
import app.wallpaper.setas.SetAsWallpaperFragment
import event.EventObserver
import analytics.AnalyticsReporter
import utils.clearAdViews
import ext.hide as gone
import ext.show as visible
import launcher.launchIntent
import helper.isSwitchOn
import helper.setLikedState
import preview.ParallaxPreviewFragment as ParallaxFragment
import preview.VideoPreviewFragment as VideoFragment
import premium.PremiumStatus
import utils.LinkUtils
import ext.showSafely
import ext.viewModelFactory

class WallpaperDetailTestActivity : BaseBindingActivity<WallpaperDetailTestBinding>() {

    /**
     * Comes from AppCache in readIntentData. When it is null the view models stay unbound and
     * newFragment falls back to the static preview.
     */
    private var wallpaper: Wallpaper? = null
    /**
     * Starts as the cached "source" value, default "w_detail", and is then replaced by the intent
     * extra, which also defaults to "w_detail". The cached value survives only when the intent is
     * null.
     */
    private var source = ""
    /**
     * True when the intent's has_push_wallpaper extra is set. It picks the push enter and exit ads
     * over the detail ones, and in initViews it starts the automatic unlock or set-as flow.
     */
    private var fromPush = false
    /**
     * Set by the set-as, download and rate fragment results. onResume clears it and reloads once,
     * so several results before one resume cause a single reload.
     */
    private var needRefresh = false
    /** The banner's load listener added in onResume, taken off the shared banner in onPause. */
    private var bannerListener: AdCallback? = null

    /**
     * Follows the view model's downloading events and is cleared when the set-wallpaper screen
     * returns. While it is true, updateFunctionButton uses the set-wallpaper style instead of
     * download.
     */
    private var isDownloading = false

    // Download button is enabled by a non-zero remote value
    private var downloadEnabled =
        RemoteConfig.getString("wallpaper_detail_download").isNotEmpty()
                && Integer.parseInt(RemoteConfig.getString("wallpaper_detail_download")) != 0

    /**
     * Holds the displayed wallpaper, coin count, lock state and asset loading. Most view updates
     * read its wallpaper, not the local field.
     */
    private val mainViewModel: MainViewModel by viewModels { viewModelFactory() }
    /**
     * Gets the same wallpaper as the main model in initViews and sends unlock results and messages
     * back as one-shot events.
     */
    private val coinViewModel: CoinViewModel by viewModels()
    /**
     * Drives the like flow. onLikeClicked reads its wallpaper, and the flags set on it record
     * whether a reward ad is being watched or should show once loaded.
     */
    private val actionViewModel: WpDetailActionViewModel by viewModels { viewModelFactory() }

    /**
     * Registered while the activity is being constructed, as the result API requires registration
     * before the activity starts. Any result from the launched screen clears isDownloading.
     */
    private val setWallpaperLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            isDownloading = false
        }

    /**
     * Reward outcome callbacks: a grant shows the three lucky-action views and a denial hides
     * them, both through updateLuckyViews.
     */
    private val onRewardGranted = {
        updateLuckyViews(true)
    }

    private val onRewardDenied = {
        updateLuckyViews(false)
    }

    /**
     * Binds the wallpaper to all three view models first, then wires clicks, observers and
     * fragment-result listeners. Most of these end in updateLikeVisibility, updateFunctionButton,
     * onLikeClicked or showRewardDialog, so the views are recomputed on each change.
     */
    override fun initViews() {
        mainViewModel.source = source
        wallpaper?.let {
            coinViewModel.wallpaper.value = it
            mainViewModel.bindWallpaper(it)
            actionViewModel.bindWallpaper(it)
        }
        AppCache.get("wallpaper_details", true)
        mainViewModel.wallpaper.value?.let {
            // Uses the app name when there is no author or the author has no name, so a null
            // author shows the watermark with the app name.
            val author = it.author?.name ?: getText(R.string.app_name)
            binding.tvWallpaperAuthor.text = getString(R.string.watermark_author, author)
            updateLikeVisibility()
        }
        binding.ivBack.setOnClickListener { onBackPressed() }
        binding.ivLikeWallpaper.setOnClickListener { onLikeClicked(0) }
        // Tapping the overlay or its cancel button goes through onBackPressed, which closes the
        // overlay while it is visible instead of leaving the screen.
        binding.likeLayout.setOnClickListener { onBackPressed() }
        binding.cancelLayout.setOnClickListener { onBackPressed() }
        // The first like tap by a non-VIP user on an unliked wallpaper only opens the overlay. The
        // ok button calls the same method while the overlay is open, and that second call starts
        // the reward ad.
        binding.okLayout.setOnClickListener { onLikeClicked(0) }
        binding.watchAdLayout.setOnClickListener(null)
        binding.tvFunction.setOnClickListener { showRewardDialog(false) }
        binding.tvWallpaperAuthor.setOnClickListener(null)
        // The author label opens from the author icon, and it is the first layer that back closes.
        binding.ivAuthor.setOnClickListener { binding.tvWallpaperAuthor.visible() }
        // Takes the coin count known at this moment, or 0 when coins has no value yet.
        actionViewModel.likedReport = WallpaperLikedReport(
            source, "detail",
            mainViewModel.coins.value ?: 0
        )
        // In order, the three callbacks refresh the like views, show the failure toast, and pass
        // the failure back through onLikeFailed.
        actionViewModel.observeLikeResult(
            { updateLikeVisibility() },
            { LinkUtils.showToast(this, R.string.liked_filed) },
            { actionViewModel.onLikeFailed() }
        )
        mainViewModel.likeTrigger.observe(this, EventObserver {
            onLikeClicked(0)
        })
        mainViewModel.unlockStateChanged.observe(this) {
            updateFunctionButton()
        }
        mainViewModel.coins.observe(this) {
            updateLikeVisibility()
        }
        // Only stores the flag. The button text is not recomputed here, so it changes on the next
        // updateFunctionButton call, for example in onResume.
        mainViewModel.downloading.observe(this, EventObserver { isLoading ->
            isDownloading = isLoading
        })
        coinViewModel.message.observe(this, EventObserver { msg ->
            LinkUtils.showToast(this, msg)
        })
        mainViewModel.showSetAsDialog.observe(this, EventObserver {
            showRewardDialog(true)
        })
        mainViewModel.assetsLoaded.observe(this, EventObserver {
            updateFunctionButton()
        })
        coinViewModel.unlocked.observe(this, EventObserver {
            updateFunctionButton()
        })
        // Sent when the coin-shortage dialog asks for a like. clickFrom 1 makes the like event
        // report "coin_not_enough_dialog".
        supportFragmentManager.setFragmentResultListener(
            "coins_not_enough_request",
            this
        ) { _, _ ->
            onLikeClicked(1)
        }
        supportFragmentManager.setFragmentResultListener(
            "coin_check_requestCode",
            this
        ) { _, _ ->
            updateFunctionButton()
        }
        // The set-as, download and rate results only mark needRefresh. The reload runs in onResume
        // when this screen comes back.
        supportFragmentManager.setFragmentResultListener(
            "set_as_request",
            this
        ) { _, _ ->
            needRefresh = true
        }
        supportFragmentManager.setFragmentResultListener(
            "download_request",
            this
        ) { _, _ ->
            needRefresh = true
        }
        supportFragmentManager.setFragmentResultListener(
            "rate_as_request",
            this
        ) { _, _ ->
            needRefresh = true
        }

        AnalyticsReporter.reportDetailShow(wallpaper, source)
        // From a push, a locked wallpaper starts its unlock ad when it unlocks by ad. Any other
        // wallpaper opens the set-as dialog immediately.
        if (fromPush) {
            if (mainViewModel.isLocked()) {
                if (mainViewModel.isUnlockByAd()) {
                    mainViewModel.unlockByAd(this, false)
                }
            } else {
                showRewardDialog(false)
            }
        }
    }

    /**
     * Reads the cached wallpaper and source, lets the intent replace source and set fromPush,
     * shows the matching enter ad, then adds the preview fragment.
     */
    override fun readIntentData() {
        EventsService.setOpenFrom(this)
        source = AppCache.getString("source", "w_detail")
        wallpaper = AppCache.get("wallpaper_details", false) as Wallpaper?
        intent?.apply {
            source = getStringExtra("source") ?: "w_detail"
            fromPush = getBooleanExtra("has_push_wallpaper", false)
        }

        // fromPush is read from the intent just above, so the enter ad chosen here matches how the
        // screen was opened.
        if (fromPush) {
            PushEnterAd.show(this, false)
        } else {
            DetailEnterAd.show(this, false)
        }

        // commitAllowingStateLoss lets the add go through even after state has been saved. Any
        // exception is reported and swallowed, which leaves fl_content without a preview instead
        // of crashing.
        try {
            newFragment().run {
                supportFragmentManager.beginTransaction()
                    .add(R.id.fl_content, this).commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            AppGlobals.reportError(e)
        }
    }

    /**
     * Picks the preview by wallpaper subtype. The checks run in order, and a null wallpaper or one
     * matching none of them gets the static preview.
     */
    private fun newFragment() = when (wallpaper) {
        is ParallaxWallpaper -> ParallaxFragment()
        is VideoWallpaper -> VideoFragment()
        is GravityWallpaper -> GravityFragment()
        is AnimWallpaper -> AnimFragment()
        else -> StaticFragment()
    }

    /**
     * The exit ad is shown after super.finish() and is chosen by the same push flag as the enter
     * ad, so every path that finishes the activity goes through it.
     */
    override fun finish() {
        super.finish()
        if (fromPush) {
            PushExitAd.show(this, false)
        } else {
            DetailExitAd.show(this, false)
        }
    }

    /**
     * Inflates the layout without a parent and looks up each required view. The run block yields
     * the id of the first view it can't find, or returns the finished binding from the whole
     * function once every view is found.
     */
    override fun inflateBinding(): WallpaperDetailTestBinding {
        val view = layoutInflater.inflate(R.layout.activity_wallpaper_detail_test, null, false)
        // return@run puts a missing id into missingId, while the plain return inside the block
        // leaves inflateBinding with the binding. The code after the block runs only when a view
        // is missing.
        val missingId = run {
            val adFrameLayout = ViewBindings.findChildViewById<CardView>(view, R.id.ad_frame_layout)
                ?: return@run R.id.ad_frame_layout
            val adLayout = ViewBindings.findChildViewById<FrameLayout>(view, R.id.ad_layout)
                ?: return@run R.id.ad_layout
            val cancelLayout = ViewBindings.findChildViewById<View>(view, R.id.cancel_layout)
                ?: return@run R.id.cancel_layout
            // coinIV, fakeStatusBar, spinText, tv_award_again and tv_cancel must be present, but
            // they are not passed to the binding.
            ViewBindings.findChildViewById<ImageView>(view, R.id.coinIV)
                ?: return@run R.id.coinIV
            val coinsBalanceTV = ViewBindings.findChildViewById<TextView>(view, R.id.coinsBalanceTV)
                ?: return@run R.id.coinsBalanceTV
            val coinsEntryLayout = ViewBindings.findChildViewById<FrameLayout>(view, R.id.coinsEntryLayout)
                ?: return@run R.id.coinsEntryLayout
            val dialogDimLayer = ViewBindings.findChildViewById<View>(view, R.id.dialogDimLayer)
                ?: return@run R.id.dialogDimLayer
            ViewBindings.findChildViewById<FakeStatusBarView>(view, R.id.fakeStatusBar)
                ?: return@run R.id.fakeStatusBar
            val flContent = ViewBindings.findChildViewById<FrameLayout>(view, R.id.fl_content)
                ?: return@run R.id.fl_content
            val functionGroup = ViewBindings.findChildViewById<Group>(view, R.id.function_group)
                ?: return@run R.id.function_group
            val ivAuthor = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv_author)
                ?: return@run R.id.iv_author
            val ivBack = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv_back)
                ?: return@run R.id.iv_back
            val ivLikeWallpaper = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv_like_wallpaper)
                ?: return@run R.id.iv_like_wallpaper
            val ivLuckyAction = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv_lucky_action)
                ?: return@run R.id.iv_lucky_action
            val likeLayout = ViewBindings.findChildViewById<View>(view, R.id.like_layout)
                ?: return@run R.id.like_layout
            val okLayout = ViewBindings.findChildViewById<View>(view, R.id.ok_layout)
                ?: return@run R.id.ok_layout
            ViewBindings.findChildViewById<TextView>(view, R.id.spinText)
                ?: return@run R.id.spinText
            val tvAdLoading = ViewBindings.findChildViewById<TextView>(view, R.id.tv_ad_loading)
                ?: return@run R.id.tv_ad_loading
            ViewBindings.findChildViewById<TextView>(view, R.id.tv_award_again)
                ?: return@run R.id.tv_award_again
            ViewBindings.findChildViewById<TextView>(view, R.id.tv_cancel)
                ?: return@run R.id.tv_cancel
            val tvFunction = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tv_function)
                ?: return@run R.id.tv_function
            val tvWallpaperAuthor = ViewBindings.findChildViewById<TextView>(view, R.id.tv_wallpaper_author)
                ?: return@run R.id.tv_wallpaper_author
            val watchAdLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.watchAd_layout)
                ?: return@run R.id.watchAd_layout
            // The root view is cast to ConstraintLayout, so the layout's root must be one.
            return WallpaperDetailTestBinding(
                view as ConstraintLayout, adFrameLayout,
                adLayout, cancelLayout, coinsBalanceTV, coinsEntryLayout, dialogDimLayer,
                flContent, functionGroup, ivAuthor, ivBack, ivLikeWallpaper,
                ivLuckyAction, likeLayout, okLayout, tvAdLoading, tvFunction,
                tvWallpaperAuthor, watchAdLayout
            )
        }
        // Turns the id into its resource name for the message. For example, a layout without
        // tv_function fails with that id's name.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Opens the set-as sheet for the current wallpaper only when a connected network is reported.
     * fromWallpaper picks the analytics label, "wallpaper" or "button".
     */
    private fun showRewardDialog(fromWallpaper: Boolean) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A failure while reading network state counts as offline, so the toast shows and nothing
        // opens.
        val activeNetwork: NetworkInfo? = try {
            connectivityManager.activeNetworkInfo
        } catch (e: Exception) {
            null
        }
        if (activeNetwork == null || !activeNetwork.isConnected) {
            LinkUtils.showToast(this, R.string.network_error)
            return
        }
        // Returns without a message when no wallpaper is bound, even though the network check has
        // already passed.
        val wallpaper = mainViewModel.wallpaper.value ?: return
        SetAsWallpaperFragment.newInstance(WallpaperArgs(source, wallpaper)).showSafely(
            supportFragmentManager,
            TAG
        )
        AnalyticsReporter.reportSetAsClick(wallpaper, source, if (fromWallpaper) "wallpaper" else "button")
    }

    private fun showInfoDialog() {
        InfoDialog().showSafely(supportFragmentManager, TAG)
    }

    /**
     * A non-VIP user on a wallpaper whose likedState is not 1 must watch a reward ad: the first
     * call opens the overlay, and a second call with the overlay open shows or loads the ad. VIP
     * users, or a wallpaper already at state 1, toggle the like directly. The click is reported
     * whenever a wallpaper is found.
     */
    private fun onLikeClicked(clickFrom: Int) {
        val wallpaper = actionViewModel.wallpaper.value ?: return
        val likedState = wallpaper.state.likedState
        if (!PremiumStatus.isVip() && likedState != 1) {
            if (binding.likeLayout.visibility == View.GONE) {
                binding.likeLayout.visibility = View.VISIBLE
                binding.watchAdLayout.visibility = View.VISIBLE
                // Elevation drops to 0 while the overlay is open, and onBackPressed restores it to
                // 2dp.
                binding.adFrameLayout.cardElevation = 0F
            } else {
                actionViewModel.watchingAd = true
                // If the ad is loaded but show returns false, the like fails at once with a toast,
                // and the overlay stays open.
                if (LikeRewardAd.isLoaded()) {
                    if (!LikeRewardAd.show(this, true)) {
                        LinkUtils.showToast(this, R.string.liked_filed)
                        actionViewModel.onLikeFailed()
                    }
                } else {
                    // showAdWhenLoaded is set before the load starts. If load returns false, the
                    // like fails immediately in the same way as a failed show.
                    actionViewModel.showAdWhenLoaded = true
                    if (!LikeRewardAd.load(this)) {
                        LinkUtils.showToast(this, R.string.liked_filed)
                        actionViewModel.onLikeFailed()
                    }
                }
            }
        } else {
            actionViewModel.toggleLike { newState: Int ->
                runWhenResumed {
                    binding.ivLikeWallpaper.setLikedState(newState)
                }
                coinViewModel.updateLikedState(newState)
            }
        }
        // clickFrom 1 comes only from the coins_not_enough_request result. Every other caller
        // passes 0 and reports "w_detail".
        val event = if (clickFrom == 1) "coin_not_enough_dialog" else "w_detail"
        AnalyticsReporter.reportLikeClick(
            event, source,
            mainViewModel.coins.value ?: 0,
            wallpaper
        )
    }

    /**
     * A wallpaper with hasMysteryAndUnlock hides the whole function group. Otherwise the group
     * shows, and the like icon follows likedState and the wd_like_button switch. The function
     * button is then refreshed whenever a wallpaper is bound.
     */
    private fun updateLikeVisibility() {
        val wallpaper = mainViewModel.wallpaper.value ?: return
        if (wallpaper.hasMysteryAndUnlock) {
            binding.functionGroup.isVisible = false
        } else {
            binding.functionGroup.visible()
            binding.ivLikeWallpaper.let {
                it.setLikedState(wallpaper.state.likedState)
                it.isVisible = isSwitchOn("wd_like_button")
            }
        }
        updateFunctionButton()
    }

    /**
     * A locked wallpaper always shows "unlock". Otherwise the set-wallpaper style is used
     * for VIP users, when download is switched off remotely, or while a download is running. The
     * download style is used in every other case.
     */
    private fun updateFunctionButton() {
        // The locked branch never hides the button or sets its color, so a puzzle or coin unlock
        // keeps whatever visibility and background it already had.
        if (mainViewModel.isLocked()) {
            binding.tvFunction.text = getString(R.string.unlock)
            // Made visible only when it unlocks by neither puzzle nor coin.
            if (!mainViewModel.isUnlockByPuzzle() && !mainViewModel.isUnlockByCoin()) {
                binding.tvFunction.visible()
            }
        } else {
            // For example, a non-VIP user with download enabled sees the download style. Once a
            // downloading event sets isDownloading, the next call switches to set-wallpaper.
            if (PremiumStatus.isVip() || !downloadEnabled || isDownloading) {
                binding.tvFunction.setBackgroundColor(Color.parseColor("#FF0CDA92"))
                binding.tvFunction.text = getString(R.string.set_wallpaper_text)
            } else {
                binding.tvFunction.setBackgroundColor(Color.parseColor("#FF09CCFB"))
                binding.tvFunction.text = getString(R.string.wallpaper_download)
            }
            binding.tvFunction.visible()
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        if (binding.tvWallpaperAuthor.isShown) {
            binding.tvWallpaperAuthor.gone()
        } else if (binding.likeLayout.isVisible) {
            binding.likeLayout.visibility = View.GONE
            binding.watchAdLayout.visibility = View.GONE
            binding.adFrameLayout.cardElevation = 2.dp
        } else {
            // The result is set before super.onBackPressed finishes the activity, so the caller
            // receives it.
            setRefreshResult()
            super.onBackPressed()
        }
    }

    /**
     * Removing the listener here keeps a late banner load from touching the views while paused.
     * onResume adds a fresh listener.
     */
    override fun onPause() {
        super.onPause()
        bannerListener?.let(DetailBannerAd::removeListener)
    }

    /**
     * When offline, it shows a toast, hides the loading text and skips all ad work. When online,
     * it shows the banner now if loaded or else when it loads, then preloads the other ads. The
     * function button and any pending refresh are handled in both cases.
     */
    override fun onResume() {
        super.onResume()

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = try {
            connectivityManager.activeNetworkInfo
        } catch (e: Exception) {
            null
        }
        if (activeNetwork == null || !activeNetwork.isConnected) {
            LinkUtils.showToast(this, R.string.network_error)
            binding.tvAdLoading.visibility = View.GONE
        } else {
            binding.tvAdLoading.visibility = View.VISIBLE
            val adContainer: ViewGroup = binding.adLayout
            // VIP users get no banner, and the loading text is hidden.
            if (PremiumStatus.isVip()) {
                runWhenResumed { binding.tvAdLoading.visibility = View.GONE }
            } else {
                // When TAG differs from the class name and the container already holds a child,
                // the existing banner is kept and no new one is requested. With TAG equal to the
                // class name, adViews is cleared and refilled with only this container before the
                // banner is shown.
                adViews.add(adContainer)
                if (adContainer.childCount > 0 && TAG != "WallpaperDetailTestActivity") {
                    runWhenResumed { binding.tvAdLoading.visibility = View.GONE }
                } else {
                    if (TAG == "WallpaperDetailTestActivity") {
                        clearAdViews(adViews)
                        adViews.add(adContainer)
                    }
                    if (DetailBannerAd.isLoaded()) {
                        DetailBannerAd.show(lifecycle, adContainer)
                        runWhenResumed { binding.tvAdLoading.visibility = View.GONE }
                    } else {
                        // The listener may fire later, while this screen is resumed (onPause
                        // takes it off), so it touches the views at once.
                        DetailBannerAd.addListener(object : AdCallback() { override fun onAdLoaded(oid: String, adId: AdUnit) {
                            DetailBannerAd.show(lifecycle, adContainer)
                            binding.tvAdLoading.visibility = View.GONE
                        } }.also { bannerListener = it })
                        // If load can't start, the loading text is hidden, and the listener stays
                        // attached until onPause.
                        if (!DetailBannerAd.load(this)) {
                            runWhenResumed { binding.tvAdLoading.visibility = View.GONE }
                        }
                    }
                }
            }
            // Preloads the ads that later flows show: exit, download, unlock, set-as, rate, like
            // reward and banners. The push ads load only when the screen was opened from a push.
            DetailExitAd.load(this)
            AdManager2.instance.load(this)
            DownloadAd.load(this)
            UnlockAd.load(this)
            SetAsAd.load(this)
            RateAd.load(this)
            if (fromPush) {
                PushEnterAd.load(this)
                PushExitAd.load(this)
            }
            LikeRewardAd.load(this)
            BannerAdManager.instance.preload(this)
        }

        // Runs on every resume, so changes made while away appear here, for example isDownloading
        // cleared by the set-wallpaper result.
        updateFunctionButton()
        if (needRefresh) {
            // The flag is cleared before the reload, so one resume requests at most one reload.
            needRefresh = false
            mainViewModel.loadAssets(applicationContext, true)
        }
    }

    /**
     * Passes the args and follow type to the next screen through AppCache instead of intent
     * extras. It launches through setWallpaperLauncher, so the screen's return clears
     * isDownloading.
     */
    private fun navigateToSetSuccess(source: String, followType: String) {
        val wallpaper = mainViewModel.wallpaper.value ?: return
        val intent = Intent(this, SetWpSuccessActivity::class.java)
        val args = WallpaperArgs(source, wallpaper)
        AppCache.put("wallpaper_args", args)
        AppCache.put("rate_follow_type", followType)
        setWallpaperLauncher.launchIntent(intent)
    }

    /**
     * Always returns RESULT_OK with the view model's refreshData value, whatever happened on the
     * screen.
     */
    private fun setRefreshResult() {
        val intent = Intent()
        intent.putExtra("start_activity_result_exit_ad", 2)
        intent.putExtra("refresh_data", mainViewModel.refreshData)
        setResult(RESULT_OK, intent)
    }

    /**
     * A null argument hides all three views, the same as false.
     */
    private fun updateLuckyViews(isVisible: Boolean?) {
        binding.ivLuckyAction.isVisible = isVisible ?: false
        binding.coinsEntryLayout.isVisible = isVisible ?: false
        binding.dialogDimLayer.isVisible = isVisible ?: false
    }
}
