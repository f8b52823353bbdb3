/*
 * Runs the puzzle game for one wallpaper. initIntentData reads the inputs from AppCache and builds
 * a PuzzleControl whose grid is 2 plus the play mode. initViews wires the buttons, loads the
 * wallpaper image on the IO dispatcher and hands it to control.start. Every rewarded ad, whether
 * for lives, hints, coins or a store item, goes through showRewardAd, which records adKind, adCode
 * and a PuzzleViewModel flag; adListener routes the ad's loaded, failed and closed callbacks by
 * those values to the matching action. onSolved saves the wallpaper as unlocked, stores the
 * pending coins and the counts, then finishes with RESULT_OK.
 */
package com.valvobex.wallpaper.ui.puzzle

import adnetwork.AdNetwork
import app.wallpaper.setas.SetAsViewModel
import ads.AdLoadListener
import ads.PuzzleRewardAd
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.puzzle.actions.FinishOnErrorAction
import app.puzzle.actions.DismissOnFailedAction
import app.puzzle.actions.HandleHintAdResultAction
import app.puzzle.actions.HandleLiveAdResultAction
import app.puzzle.actions.OnRewardEarnedAction
import app.puzzle.actions.PuzzlePieceAdapter
import app.puzzle.actions.ShowLiveAdErrorAction
import app.puzzle.actions.ShowLiveAdErrorAndReloadAction
import app.puzzle.actions.StyleAdLayoutAction
import app.puzzle.actions.UpdateHintBoxStyleAction
import app.puzzle.actions.UpdateLiveBoxStyleAction
import base.BaseBindingActivity
import cache.AppCache
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.data.WallpaperStateStore
import com.valvobex.wallpaper.data.model.Wallpaper
import com.valvobex.wallpaper.data.model.puzzle.PuzzleStore
import com.valvobex.wallpaper.ui.views.ComerMarkLayout
import extensions.ContextUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import live.LiveViewModel
import premium.PremiumStatus
import puzzle.store.PuzzleStoreDialog
import utils.LinkUtils

/**
 * The puzzle game: opened by the detail screen with AppCache "source", "wallpaper" and
 * "puzzle_play_mode"; sets RESULT_OK once solved (the wallpaper's puzzle lock is then saved unlocked).
 */
class PuzzleActivity : BaseBindingActivity<ActivityPuzzleBinding>() {
    /**
     * Comes from AppCache "source" and is passed on to the store dialog.
     */
    var source = ""
    /**
     * When this is null, or has no url, initViews ends the activity before any image load.
     */
    var wallpaper: Wallpaper? = null
    /**
     * Assigned only in initIntentData; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var control: PuzzleControl
    /**
     * Lazy because the adapter needs control, so it must not be touched before initIntentData has
     * run.
     */
    val adapter by lazy { PuzzlePieceAdapter(control) }
    val puzzleModel by viewModels<PuzzleViewModel>()
    val rewardModel by viewModels<PuzzleRewardViewModel>()
    val adModel = viewModels<PuzzleAdViewModel>()
    val liveModel by viewModels<LiveViewModel>()
    var loadingDialog: DialogFragment? = null
    var pauseDialog: DialogFragment? = null
    var adTouchListener: View.OnTouchListener? = null

    /** The reward ad being shown: what it is for (AD_*) and the action code (1 revive, 3 box, 5 store). */
    private var adKind = 0
    private var adCode = 0

    /** The store item (type, position, amount) whose reward ad is showing. */
    var storeReward: IntArray? = null

    /**
     * Registered in setupObservers and removed in onDestroy. Every callback reads adKind and
     * adCode, as set by the last accepted showRewardAd call.
     */
    private val adListener = object : AdLoadListener {
        override fun onAdLoaded() {
            // Shows the ad only while a request from this screen is waiting, so the preload
            // started by loadReward never shows an ad unasked.
            if (puzzleModel.adShowing || puzzleModel.rewardPending) PuzzleRewardAd.show(this@PuzzleActivity, true)
        }

        override fun onAdFailed() {
            val activity = this@PuzzleActivity
            // A failed coin request is reported as not rewarded and handled on the rewardPending
            // path, so the adShowing checks below do not apply to it.
            if (adKind == AD_COINS && puzzleModel.rewardPending) return OnRewardEarnedAction(activity)(false)
            // Failures with no request showing, such as a failed preload, are ignored.
            if (!puzzleModel.adShowing) return
            puzzleModel.adShowing = false
            // Hint ads and store items (code 5) only show the error; life ads with code 1 or 3
            // also reload. Example: AD_LIVE with code 3 goes to ShowLiveAdErrorAndReloadAction.
            if (adKind == AD_HINT || adCode == 5) ShowLiveAdErrorAction(adCode, activity)() else ShowLiveAdErrorAndReloadAction(activity)()
            // A store item's row stops loading.
            storeReward?.let { store()?.setItemLoading(it[0], -1) }
            // Cleared so that a later showStoreRewardState finds nothing and returns.
            storeReward = null
        }

        override fun onAdClosed(rewarded: Boolean) {
            // adCode goes to the handler unchanged, so it can tell a revive (1), a box tap (3) and
            // a store item (5) apart. Coin ads (AD_COINS) fall to the else branch.
            when (adKind) {
                AD_LIVE -> HandleLiveAdResultAction(this@PuzzleActivity, adCode, rewarded)()
                AD_HINT -> HandleHintAdResultAction(this@PuzzleActivity, adCode, rewarded)()
                else -> OnRewardEarnedAction(this@PuzzleActivity)(rewarded)
            }
        }
    }

    /**
     * Inflated with no parent and then bound.
     */
    override fun inflateBinding() = ActivityPuzzleBinding.bind(layoutInflater.inflate(R.layout.activity_puzzle, null, false))

    override fun initIntentData() {
        source = AppCache.getString("source")
        // A cached value that is not a Wallpaper makes this cast throw.
        wallpaper = AppCache.getValue("wallpaper") as Wallpaper?
        control = PuzzleControl(this, 2 + AppCache.getInt("puzzle_play_mode", 1))
    }

    override fun initViews() {
        // The pieces that are not yet placed scroll in a single horizontal row.
        binding.pieceList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.pieceList.adapter = adapter
        binding.ivClose.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.sceneHint.setOnClickListener { control.useHint() }
        // With lives left a tap does nothing; at 0 lives it asks for a life ad with code 3.
        binding.sceneLiveBox.setOnClickListener { if (control.liveCount <= 0) showRewardAd(AD_LIVE, 3) }
        // Coin ads carry code 0; onAdClosed sends them to OnRewardEarnedAction.
        binding.coinAd.setOnClickListener { showRewardAd(AD_COINS, 0) }
        binding.coinLayout.setOnClickListener { openStore() }
        // A store item had by a reward ad: its outcome goes to the hint or live result with code 5.
        supportFragmentManager.setFragmentResultListener("request_store_code", this) { _, result ->
            if (result.getString("result_store_code") != "reward_item") return@setFragmentResultListener
            // Only store results with code "reward_item" reach this point; other store codes are
            // ignored.
            val type = result.getInt("result_store_type")
            storeReward = intArrayOf(type, result.getInt("store_item_position"), result.getInt("store_item_amount"))
            // Example: a type 2 item asks for AD_LIVE with code 5, and any other type asks for
            // AD_HINT with code 5.
            showRewardAd(if (type == 2) AD_LIVE else AD_HINT, 5)
        }
        // Without a url the activity shows the failure and finishes, and the return stops setup
        // before the loading dialog appears.
        val url = wallpaper?.url ?: return DismissOnFailedAction(this)().also { finish() }
        loadingDialog = PuzzleLoadingDialog().also { ContextUtils.showDialog(it, supportFragmentManager, TAG) }
        lifecycleScope.launch {
            // The image is read on the IO dispatcher; the code after withContext runs back on the
            // main thread.
            val image = withContext(Dispatchers.IO) { SetAsViewModel.readImage(this@PuzzleActivity, url) }
            // The dialog is dismissed whether the read succeeded or failed.
            loadingDialog?.let { ContextUtils.dismissDialog(it) }
            // A null image ends the screen through FinishOnErrorAction; otherwise the board is cut
            // once its layout is done.
            if (image == null) FinishOnErrorAction(this@PuzzleActivity)() else control.start(image)
        }
    }

    override fun setupObservers() {
        // Clears first so that adListener is the only listener, then preloads the reward ad.
        PuzzleRewardAd.clearListeners()
        PuzzleRewardAd.addListener(adListener)
        rewardModel.loadReward()
        puzzleModel.coins.observe(this) { binding.coinLayout.setCoins(it) }
        rewardModel.rewardResult.observe(this) {
            // Animates from the balance before the reward (first) by the coins added (second).
            binding.coinLayout.playCoinAnimation(lifecycleScope, it.data.first, it.data.second, 0L) {}
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume runs on every return to the screen, so the hasAdView check stops a second
        // native ad from being inflated.
        if (PremiumStatus.isVip() || hasAdView()) return
        AdNetwork.load("puzzle_native") { error ->
            if (error == null && !isDestroyed && !hasAdView()) {
                // Inflating into adLayout gives it a child, which makes hasAdView true.
                layoutInflater.inflate(R.layout.layout_puzzle_native_ad, binding.adLayout)
                StyleAdLayoutAction(this)()
            }
        }
    }

    override fun onDestroy() {
        // Removes adListener so that no ad callback reaches this activity after it is destroyed.
        PuzzleRewardAd.clearListeners()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Saves the hint and life counts before leaving.
        syncState()
        super.onBackPressed()
    }

    /** Shows the reward ad for lives, hints or coins; one ad at a time. */
    fun showRewardAd(kind: Int, code: Int) {
        // A second request is dropped while either flag is on.
        if (puzzleModel.adShowing || puzzleModel.rewardPending) return
        adKind = kind
        adCode = code
        // Coin ads use rewardPending and all other kinds use adShowing; onAdFailed tells the cases
        // apart by these same flags.
        if (kind == AD_COINS) puzzleModel.rewardPending = true else puzzleModel.adShowing = true
        // When show returns false, a load is started; onAdLoaded then shows the ad because the
        // flag set above is still on.
        if (!PuzzleRewardAd.show(this, true)) PuzzleRewardAd.load(this)
    }

    /**
     * The dialog gets the current hint and live counts and the shipped item list. It is tagged
     * STORE_TAG so store() can find it again.
     */
    fun openStore() = PuzzleStoreDialog().apply {
        arguments = bundleOf(
            "source" to source, "puzzle_store" to PuzzleStore.shipped(),
            "store_hint" to control.hintCount, "store_live" to control.liveCount
        )
    }.show(supportFragmentManager, STORE_TAG)

    /** The store's reward ad result (action 5): the item's amount counted up in the store, or the error. */
    fun showStoreRewardState(shouldShow: Boolean, msgRes: Int) {
        val item = storeReward ?: return
        // Cleared before use so that each store ad result is handled once.
        storeReward = null
        val store = store()
        // The item's row stops showing its loading state, whatever the outcome.
        store?.setItemLoading(item[0], -1)
        when {
            !shouldShow -> LinkUtils.showToast(this, msgRes)
            // If the store dialog has closed in the meantime, the reward goes straight to
            // control.addReward. Price 0 means no coins are spent.
            store != null -> store.startStoreAction(item[0], item[1], item[2], 0)
            else -> control.addReward(item[0], item[1], item[2], 0)
        }
    }

    /**
     * Returns null while the store dialog is not showing.
     */
    private fun store() = supportFragmentManager.findFragmentByTag(STORE_TAG) as? PuzzleStoreDialog

    fun showMessageOn(view: ComerMarkLayout, msgRes: Int) = view.showMessage(msgRes)

    /**
     * Any child in adLayout counts as an ad being shown.
     */
    fun hasAdView() = binding.adLayout.childCount > 0

    /** Shows both boxes' counts, or the ad mark when a count is 0; hidden once the puzzle is done. */
    fun updateBoxes() {
        // Once no pieces are left, both boxes are styled as done.
        val done = control.pieces.isEmpty()
        // A box with count 0 shows the amount an ad would give, with the ad flag on. Example:
        // hintCount 0 shows hintAmount 2.
        UpdateHintBoxStyleAction(this)(control.hintCount.takeIf { it > 0 } ?: control.hintAmount, control.hintCount <= 0, true, done)
        UpdateLiveBoxStyleAction(this)(control.liveCount.takeIf { it > 0 } ?: control.liveAmount, control.liveCount <= 0, true, done)
    }

    /** Keeps the hints and lives for the next game. */
    fun syncState() = control.refreshLives()

    fun onSolved() {
        wallpaper?.let {
            it.state.unlocked = true
            // Saves the unlocked state before the result is set.
            WallpaperStateStore.save(it)
        }
        // Adds this game's pendingCoins to the stored balance.
        puzzleModel.repo.saveCoins(control.pendingCoins)
        syncState()
        // RESULT_OK is set only here, when every piece has been placed.
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        /**
         * The ad kinds stored in adKind; STORE_TAG is the fragment tag of the store dialog.
         */
        const val AD_LIVE = 1
        const val AD_HINT = 2
        const val AD_COINS = 3
        const val STORE_TAG = "puzzle_store"
    }
}

/**
 * Its whole view is a bare ProgressBar, shown while the wallpaper image loads.
 */
class PuzzleLoadingDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ProgressBar(inflater.context)
}
