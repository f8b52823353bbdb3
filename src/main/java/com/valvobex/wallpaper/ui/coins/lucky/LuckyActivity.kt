/*
 * Runs a lucky-wheel screen where a spin is paid for with a reward ad or with a same-day
 * exemption, and the prize is turned into coins. A tap on the spin control reaches onAdReward, and
 * a closed ad reaches selectReward, which picks an index from luckyPool and starts the wheel. When
 * the wheel stops, onSpinStopped records the prize in viewModel, updates trackConfig counters and
 * opens LuckyRewardDialog, whose result returns through onResult to collectReward. The viewModel
 * flag rewardAdLoadDone ties a user's ad request to adListener. Pool and counter state are written
 * back through trackConfig in onStop.
 */
package com.valvobex.wallpaper.ui.coins.lucky

import ads.AdLoadListener
import ads.SpinNativeAd
import ads.SpinRewardAd
import adunit.AdUnitRegistry
import analytics.AnalyticsReporter as Analytics
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import base.BaseBindingActivity
import binding.ActivityLuckyBinding
import binding.ErrorViewBinding
import binding.LuckyGroupBinding
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.facebook.appevents.EventParams
import com.facebook.internal.AppGlobals
import com.valvobex.wallpaper.data.model.Wallpaper
import com.valvobex.wallpaper.ui.coins.CoinsViewLayout
import com.valvobex.wallpaper.ui.coins.lucky.view.LuckyLayout
import event.EventObserver
import utils.LinkUtils.showToast
import factory.ViewModelFactoryProvider
import kotlinx.coroutines.launch
import listener.ResultListener
import lucky.LuckyPool
import lucky.LuckyRewardDialog
import lucky.LuckyViewModel
import luckyview.LuckyItems
import luckyview.LuckyStateListener
import cache.AppCache as DataTransfer
import util.ScreenUtils
import util.TimeUtils
import ext.clearContainers as clearAll
import ext.hide
import ext.show
import premium.PremiumStatus as VipState

/**
 * Acts as the ResultListener for LuckyRewardDialog, so the dialog's chosen result arrives in
 * onResult.
 */
class LuckyActivity : BaseBindingActivity<ActivityLuckyBinding>(), ResultListener<Int> {

    lateinit var source: String
    var wallpaper: Wallpaper? = null

    val viewModel by viewModels<LuckyViewModel> { ViewModelFactoryProvider.provide(this) }
    lateinit var errorBinding: ErrorViewBinding
    lateinit var luckyBinding: LuckyGroupBinding
    val luckyPool = LuckyPool()
    var rewardDialog: LuckyRewardDialog? = null
    /**
     * Loaded and failed callbacks act only while rewardAdLoadDone is set by onAdReward(false), so
     * background loads from onResume never open an ad by themselves.
     */
    val adListener = object : AdLoadListener {
        override fun onAdLoaded() {
            if (viewModel.rewardAdLoadDone) {
                SpinRewardAd.show(this@LuckyActivity, true)
            }
        }

        override fun onAdFailed() {
            if (viewModel.rewardAdLoadDone) {
                ShowNetworkErrorAction(this@LuckyActivity)()
            }
        }

        // Clears the pending flag first; a close without reward goes to selectReward(false), which
        // shows the cancel toast and returns the wheel to state 12.
        override fun onAdClosed(rewarded: Boolean) {
            viewModel.rewardAdLoadDone = false
            selectReward(rewarded)
        }
    }

    /**
     * Result 2 saves the coins and then at once asks for another reward ad; any other result sets
     * state 15 and only saves.
     */
    override fun onResult(result: Int) {
        if (result == 2) {
            collectReward { onAdReward(false) }
        } else {
            luckyBinding.luckSpin.changeState(15)
            collectReward { }
        }
    }

    override fun initViews() {
        ScreenUtils.setupWindow(this)
        source = DataTransfer.getString("source")
        wallpaper = DataTransfer.getValue("wallpaper") as Wallpaper?
        errorBinding = binding.errorView
        luckyBinding = binding.luckyGroup
        // The spin control observes the activity lifecycle and receives lifecycle events directly.
        lifecycle.addObserver(luckyBinding.luckSpin)
        binding.ivClose.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        luckyBinding.luckLayout.setLuckyStateListener(object : LuckyStateListener {
            // wheelIndex indexes the config's luckyList; a missing config or an out-of-range index
            // gives a null prize and a value of -1.
            override fun onSpinStopped(wheelIndex: Int) {
                val luckyList = viewModel.luckyConfig.value?.luckyList
                val curLucky = luckyList?.getOrNull(wheelIndex)
                viewModel.lotteryData = curLucky
                viewModel.trackConfig.luckNumber = viewModel.trackConfig.luckNumber + 1
                // The counter is capped at 1, so 0 becomes 1 and 1 becomes 1; after any spin,
                // spinMode returns 15 on the same day.
                val exemptAdNumber = viewModel.trackConfig.exemptAdNumber + 1
                viewModel.trackConfig.exemptAdNumber = if (exemptAdNumber > 1) 1 else exemptAdNumber
                luckyBinding.luckLayout.showResult(wheelIndex)
                luckyBinding.luckLayout.setLuckySpinWorking(false)
                luckyBinding.luckSpin.changeState(spinMode)
                val value = curLucky?.value ?: -1
                // No dialog opens for -1, but the analytics bundle below still logs reward_cnt as
                // -1.
                if (value != -1) {
                    lifecycleScope.launch {
                        rewardDialog = LuckyRewardDialog(this@LuckyActivity, value, this@LuckyActivity).apply { show() }
                    }
                }
                // On every seventh spin the wheel is locked (state 13) until the history request
                // calls back and setSpinEnabled(false) restores spinMode.
                if (viewModel.trackConfig.luckNumber >= 7) {
                    setSpinEnabled(true)
                    viewModel.requestLotteryHistory { setSpinEnabled(false) }
                    viewModel.trackConfig.luckNumber = 0
                } else if (luckyPool.drawnItems.size >= luckyPool.luckyItems.size) {
                    // Every item has been drawn, so the config is loaded again
                    viewModel.requestConfig()
                }
                viewModel.spinFlag = true
                AppGlobals.luckySpun = true
                val coins = viewModel.totalCoinsLiveData.value ?: 0
                val bundle = Bundle()
                bundle.putString("source", source)
                EventParams.putCoins(coins, bundle, 2)
                wallpaper?.let { EventParams.putWallpaper(it, source, bundle) }
                bundle.putInt("reward_cnt", value)
                Analytics.logEvent("coin_spin", "spin_click", bundle)
            }
        })
        errorBinding.retryBtn.setOnClickListener { viewModel.requestConfig() }
        luckyBinding.luckSpin.setOnSpinClick {
            when (it) {
                11 -> showToast(R.string.lucky_count_down_hint)
                12 -> onAdReward(false)
                14 -> onAdReward(true)
                15 -> {
                    binding.dialogLayout.visibility = View.VISIBLE
                    binding.watchAdLayout.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Chooses the spin control's idle state: state 14 only when adSource and exemptAdTime fall on
     * the same day and exemptAdNumber is 0, and state 15 in every other case. A tap in state 14
     * spins without an ad, and a tap in state 15 opens the watch-ad dialog.
     */
    val spinMode: Int
        get() {
            val adSource = viewModel.adSource
            val exemptAdTime = viewModel.trackConfig.exemptAdTime
            val exemptAdNumber = viewModel.trackConfig.exemptAdNumber
            return when {
                TimeUtils.isSameDay(adSource, exemptAdTime) -> {
                    when {
                        exemptAdNumber >= 1 -> 15
                        else -> 14
                    }
                }
                else -> 15
            }
        }

    override fun setupObservers() {
        // Clearing first leaves adListener as the only listener on the shared reward ad, so a
        // listener from an earlier activity cannot react to this screen's ads.
        SpinRewardAd.clearListeners()
        SpinRewardAd.addListener(adListener)
        viewModel.totalCoinsLiveData.observe(this) {
            luckyBinding.coinLayout.setCoins(it)
        }
        // Only the spinner and the error view change here; the wheel content keeps its current
        // visibility.
        viewModel.loadingLiveData.observe(this) {
            binding.loadingView.show()
            binding.errorView.root.hide()
        }
        // An error hides both the spinner and the wheel, leaving only the retry view.
        viewModel.errorEvent.observe(this, EventObserver<Unit> {
            binding.loadingView.hide()
            luckyBinding.root.hide()
            binding.errorView.root.show()
        })
        viewModel.itemLiveData.observe(this) {
            binding.loadingView.hide()
            binding.errorView.root.hide()
            luckyBinding.root.show()
        }
        // A tap on the backdrop or on cancel closes the watch-ad dialog without any other effect.
        binding.dialogLayout.setOnClickListener {
            binding.dialogLayout.visibility = View.GONE
            binding.watchAdLayout.visibility = View.GONE
        }
        binding.cancelLayout.setOnClickListener {
            binding.dialogLayout.visibility = View.GONE
            binding.watchAdLayout.visibility = View.GONE
        }
        // Confirming closes the dialog and starts the reward-ad request.
        binding.okLayout.setOnClickListener {
            binding.dialogLayout.visibility = View.GONE
            binding.watchAdLayout.visibility = View.GONE
            onAdReward(false)
        }
        // Setting even a null listener makes the panel clickable, so taps on it are used up there
        // rather than reaching the backdrop's dismiss listener.
        binding.watchAdLayout.setOnClickListener(null)
    }

    /**
     * true locks the wheel in state 13 and marks it as working; false returns it to the spinMode
     * state.
     */
    fun setSpinEnabled(enabled: Boolean) {
        if (enabled) {
            luckyBinding.luckSpin.changeState(13)
            luckyBinding.luckLayout.setLuckySpinWorking(true)
        } else {
            luckyBinding.luckSpin.changeState(spinMode)
            luckyBinding.luckLayout.setLuckySpinWorking(false)
        }
    }

    /**
     * true spins at once without an ad. false marks an ad as requested, then shows the ad if it is
     * loaded or loads it otherwise. adListener then shows the loaded ad or reports the failure.
     */
    fun onAdReward(reward: Boolean) {
        luckyBinding.luckSpin.changeState(13)
        if (reward) {
            luckyBinding.luckLayout.setLuckySpinWorking(true)
            selectReward(true)
        } else {
            viewModel.rewardAdLoadDone = true
            val isOk = if (SpinRewardAd.isLoaded()) {
                // A false return from show or load means no callback will follow, so the flag is
                // cleared here and the wheel is restored to state 15.
                if (SpinRewardAd.show(this, true)) {
                    true
                } else {
                    showToast(R.string.network_error)
                    viewModel.rewardAdLoadDone = false
                    false
                }
            } else {
                if (SpinRewardAd.load(this)) {
                    true
                } else {
                    showToast(R.string.network_error)
                    viewModel.rewardAdLoadDone = false
                    false
                }
            }
            if (isOk) {
                luckyBinding.luckLayout.setLuckySpinWorking(true)
            } else {
                luckyBinding.luckLayout.setLuckySpinWorking(false)
                luckyBinding.luckSpin.changeState(15)
            }
        }
    }

    /**
     * Runs after an ad closes or after an ad-free spin. The index stays -1 when every pool item
     * has already been drawn, and -1 is passed to startSpin as is.
     */
    fun selectReward(reward: Boolean) {
        if (!reward) {
            showToast(R.string.cancel)
            luckyBinding.luckSpin.changeState(12)
            luckyBinding.luckLayout.setLuckySpinWorking(false)
            return
        }
        var index = -1
        if (luckyPool.drawnItems.size < luckyPool.luckyItems.size) {
            // In draw mode 1, if every probability has already been drawn, index stays -1 and
            // markDrawn(-1) is still called.
            if (luckyPool.drawMode == 1) {
                // Take the last item whose probability has not been drawn yet
                luckyPool.probabilities.forEachIndexed { i, probability ->
                    if (!luckyPool.drawnProbabilities.contains(probability)) {
                        index = i
                    }
                }
                luckyPool.markDrawn(index)
            } else {
                index = luckyPool.draw()
            }
        }
        luckyBinding.luckLayout.startSpin(index)
    }

    /**
     * The coins are saved only after the animation finishes, and lotteryData is read again at that
     * moment; a null prize saves 0.
     */
    fun collectReward(onFinished: () -> Unit) {
        val total = viewModel.totalCoinsLiveData.value ?: 0
        val reward = viewModel.lotteryData?.value ?: 0
        luckyBinding.coinLayout.playCoinAnimation(lifecycleScope, total, reward, 0L) {
            viewModel.coinRepository.saveCoins(viewModel.lotteryData?.value ?: 0)
            onFinished()
        }
    }

    /**
     * Runs after initViews has set source and wallpaper, so the "show" event carries both.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val coins = viewModel.totalCoinsLiveData.value ?: 0
        val currentWallpaper = wallpaper
        val bundle = Bundle()
        bundle.putString("source", source)
        EventParams.putCoins(coins, bundle, 2)
        if (currentWallpaper != null) {
            EventParams.putWallpaper(currentWallpaper, source, bundle)
        }
        Analytics.logEvent("coin_spin", "show", bundle)
    }

    override fun onResume() {
        super.onResume()
        // A reward ad is loaded on each resume so that it is ready before the user taps spin.
        SpinRewardAd.load(this)
        val adLayout: ViewGroup = luckyBinding.adLayout
        if (!VipState.isVip()) {
            SpinNativeAd.adContainers.add(adLayout)
            // The native ad is placed again when the container is empty, or when the last page
            // name matches that detail page, in which case the other registered containers are
            // cleared first.
            if (adLayout.childCount <= 0 || SpinNativeAd.lastPageName == "WallpaperDetailTestActivity") {
                if (SpinNativeAd.lastPageName == "WallpaperDetailTestActivity") {
                    SpinNativeAd.adContainers.clearAll()
                    SpinNativeAd.adContainers.add(adLayout)
                }
                if (SpinNativeAd.isLoaded()) {
                    SpinNativeAd.showIn(lifecycle, adLayout)
                } else {
                    // A new listener is added on each resume where the ad is not yet loaded.
                    SpinNativeAd.addListener(object : AdLoadListener {
                        override fun onAdLoaded() {
                            SpinNativeAd.showIn(lifecycle, adLayout)
                        }
                    })
                    SpinNativeAd.load(this)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Message 11 is posted with a 500 ms delay and removed in onStop, so it never fires while
        // the activity is stopped.
        luckyBinding.luckLayout.spinHandler.sendEmptyMessageDelayed(11, 500L)
    }

    override fun onStop() {
        super.onStop()
        luckyBinding.luckLayout.spinHandler.removeMessages(11)
        // Copies the drawn pool items and the current LuckyItems list into trackConfig, stores
        // configState as 1 only when the spin control is in state 11, and then asks the viewModel
        // to save them.
        viewModel.trackConfig.let { spinConfig ->
            spinConfig.alreadyLotteryList = luckyPool.drawnItems.toList()
            spinConfig.luckyList = ArrayList(LuckyItems.luckyList)
            spinConfig.configState = if (luckyBinding.luckSpin.spinState == 11) 1 else 0
        }
        viewModel.requestSaveItem()
    }

    override fun onDestroy() {
        // Unlinks the dialog so that a late result cannot call back into a destroyed activity,
        // then destroys the reward ad unit whose placement id is "spin_page_reward".
        rewardDialog?.callback = null
        luckyPool.clear()
        AdUnitRegistry.units.firstOrNull { it.placementId() == "spin_page_reward" }?.destroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back first closes an open watch-ad dialog, and leaves the screen only when no dialog is
        // showing.
        if (binding.dialogLayout.visibility == View.VISIBLE) {
            binding.dialogLayout.visibility = View.GONE
            binding.watchAdLayout.visibility = View.GONE
            return
        }
        super.onBackPressed()
    }

    /**
     * Finds each view by id and keeps only the ones the bindings store. Views such as errorIV and
     * spinText are checked only to confirm they exist, and any missing id throws at once.
     */
    override fun inflateBinding(): ActivityLuckyBinding {
        val view = layoutInflater.inflate(R.layout.activity_lucky, null, false)
        val cancelLayout = ViewBindings.findChildViewById<View>(view, R.id.cancel_layout)
            ?: throw missingView(view, R.id.cancel_layout)
        val dialogLayout = ViewBindings.findChildViewById<View>(view, R.id.dialog_layout)
            ?: throw missingView(view, R.id.dialog_layout)
        val errorView = ViewBindings.findChildViewById<View>(view, R.id.error_view)
            ?: throw missingView(view, R.id.error_view)
        ViewBindings.findChildViewById<Group>(errorView, R.id.empty_layout)
            ?: throw missingView(errorView, R.id.empty_layout)
        ViewBindings.findChildViewById<ImageView>(errorView, R.id.errorIV)
            ?: throw missingView(errorView, R.id.errorIV)
        ViewBindings.findChildViewById<TextView>(errorView, R.id.errorTV)
            ?: throw missingView(errorView, R.id.errorTV)
        val retryBtn = ViewBindings.findChildViewById<TextView>(errorView, R.id.retryBtn)
            ?: throw missingView(errorView, R.id.retryBtn)
        val errorViewBinding = ErrorViewBinding(errorView as ConstraintLayout, retryBtn)
        val ivClose = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv_close)
            ?: throw missingView(view, R.id.iv_close)
        val loadingView = ViewBindings.findChildViewById<ProgressBar>(view, R.id.loading_view)
            ?: throw missingView(view, R.id.loading_view)
        val luckyGroup = ViewBindings.findChildViewById<View>(view, R.id.lucky_group)
            ?: throw missingView(view, R.id.lucky_group)
        val adLayout = ViewBindings.findChildViewById<FrameLayout>(luckyGroup, R.id.adLayout)
            ?: throw missingView(luckyGroup, R.id.adLayout)
        val coinLayout = ViewBindings.findChildViewById<CoinsViewLayout>(luckyGroup, R.id.coin_layout)
            ?: throw missingView(luckyGroup, R.id.coin_layout)
        ViewBindings.findChildViewById<AppCompatImageView>(luckyGroup, R.id.iv_lucky_spin)
            ?: throw missingView(luckyGroup, R.id.iv_lucky_spin)
        val luckLayout = ViewBindings.findChildViewById<LuckyLayout>(luckyGroup, R.id.luck_layout)
            ?: throw missingView(luckyGroup, R.id.luck_layout)
        val luckSpin = ViewBindings.findChildViewById<LuckySpinLayout>(luckyGroup, R.id.luck_spin)
            ?: throw missingView(luckyGroup, R.id.luck_spin)
        val luckyRoot = luckyGroup as ConstraintLayout
        ViewBindings.findChildViewById<AppCompatTextView>(luckyGroup, R.id.tv_lucky_title)
            ?: throw missingView(luckyGroup, R.id.tv_lucky_title)
        val luckyGroupBinding = LuckyGroupBinding(luckyRoot, adLayout, coinLayout, luckLayout, luckSpin)
        val okLayout = ViewBindings.findChildViewById<View>(view, R.id.ok_layout)
            ?: throw missingView(view, R.id.ok_layout)
        ViewBindings.findChildViewById<TextView>(view, R.id.spinText)
            ?: throw missingView(view, R.id.spinText)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_award_again)
            ?: throw missingView(view, R.id.tv_award_again)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_cancel)
            ?: throw missingView(view, R.id.tv_cancel)
        val watchAdLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.watchAd_layout)
            ?: throw missingView(view, R.id.watchAd_layout)
        return ActivityLuckyBinding(
            view as FrameLayout, cancelLayout, dialogLayout, errorViewBinding, ivClose,
            loadingView, luckyGroupBinding, okLayout, watchAdLayout
        )
    }

    /**
     * The exception message names the missing view by its full resource name.
     */
    private fun missingView(parent: View, id: Int): NullPointerException {
        return NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))
    }
}
