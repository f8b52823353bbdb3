/*
 * Shows a dialog that applies the wallpaper passed in its arguments to the home screen, lock
 * screen or both, or hands it to one of the app's live wallpaper services. Taps go to
 * SetAsViewModel, which answers through events. Static sets come back on setResultEvent. Live
 * kinds first check whether this app's matching service is already the running wallpaper; if not,
 * they open the system live-wallpaper chooser, whose result code comes back through onSetResult.
 * Every outcome ends in applySetResult, which records the state, posts a fragment result and
 * dismisses the dialog.
 */
package app.wallpaper.setas

import ads.AdError
import ads.AdManager2
import ads.BannerAdManager
import analytics.AnalyticsReporter
import anim.AnimWallpaperHelper
import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import base.BaseDialogFragment
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.kk.parallax.threed.wallpaper.ParallaxWallpaperService
import com.valvobex.animwallpaper.AnimWallpaperService
import com.valvobex.gwp.GravityWallpaperService
import com.valvobex.videowallpaper.VideoWallpaperService
import com.valvobex.wallpaper.data.model.AnimWallpaper
import com.valvobex.wallpaper.data.model.GravityWallpaper
import com.valvobex.wallpaper.data.model.ParallaxWallpaper
import com.valvobex.wallpaper.data.model.VideoWallpaper
import com.valvobex.wallpaper.data.model.Wallpaper
import com.valvobex.wallpaper.data.model.args.WallpaperArgs
import com.valvobex.wallpaper.databinding.WallpaperSetAsFragmentBinding
import config.RemoteConfig
import coroutine.AppScope
import event.EventObserver
import ext.autoCleaned
import ext.dismissSelf
import ext.requireContextX
import kotlinx.coroutines.launch
import launcher.launchIntent
import prefs.SPUtils
import prefs.SpValue
import premium.PremiumStatus
import startup.AdsInitializer
import utils.LinkUtils

/**
 * A simple [Fragment] subclass.
 * Use the [SetAsWallpaperFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SetAsWallpaperFragment : BaseDialogFragment() {
    /* -------------------------- Instance State ------------------------ */
    var source: String = ""
    /**
     * Read from the "arguments_args" bundle entry in onViewCreated; stays null if the fragment was
     * created without arguments.
     */
    var wallpaperArgs: WallpaperArgs? = null
    /**
     * Null when the arguments carry no wallpaper; applySetResult then skips the state update but
     * still posts its result and dismisses.
     */
    var wallpaper: Wallpaper? = null
    val viewModel by viewModels<SetAsViewModel> { requireContextX() }
    /**
     * Only the gravity branch sets this to true. When it is true, a successful result initializes
     * ads once, and applySetResult clears the flag whether the set succeeded or failed.
     */
    var awaitingSetResult = false

    /**
     * Both launchers are registered as field initializers, so they exist before the fragment is
     * created, as registerForActivityResult requires. Video, parallax and gravity use this one;
     * anim uses liveWallpaperLauncher. Both pass the result code to onSetResult.
     */
    val setWallpaperLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        onSetResult(result.resultCode)
    }
    val liveWallpaperLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        onSetResult(result.resultCode)
    }
    /**
     * Assigned in onCreateView and read by onResume, the observers and loadAd.
     */
    var binding by autoCleaned<WallpaperSetAsFragmentBinding>()
    /**
     * Evaluated once when the fragment is constructed; true only when the remote value is exactly
     * "1".
     */
    val showSuccessPage = RemoteConfig.getString("set_success_page") == "1"

    /* ----------------- set  --------------- */
    fun applySetResult(success : Boolean) {
        // The ads initialization is tied to the gravity flow through awaitingSetResult, and the
        // flag is cleared so the next result does not trigger it again.
        if (awaitingSetResult) {
            if (success) AdsInitializer.initialize(requireContext().applicationContext)
            awaitingSetResult = false
        }

        if (success) {
            val current = wallpaper
            if (current != null) {
                // State 1 marks a successful set and 2 a failed one, each stamped with the current
                // time before it is persisted.
                current.state.apply {
                    set = 1
                    updateTime = System.currentTimeMillis()
                }
                // Runs on AppScope rather than a view-bound scope, because dismissSelf follows
                // straight away and would otherwise tear down the caller's scope.
                AppScope.launch {
                    viewModel.setWallpaperAsSet(
                        current,
                    )
                }
            }
        } else {
            val current = wallpaper
            if (current != null) {
                current.state.apply {
                    set = 2
                    updateTime = System.currentTimeMillis()
                }
                AppScope.launch { viewModel.setWallpaperAsSetFail(current) }
            }
        }

        // Example: on success, if the rate dialog has not been shown and "set_as_rate_dialog" is
        // "1", subsequent_page is show_set_rate_dialog. If it was already shown and
        // showSuccessPage is true, it is show_set_wallpaper_success. Otherwise no page key is
        // added. A failure carries only set_as_result=false.
        val subsequentPageEvent = Bundle().apply {
            putBoolean("set_as_result", success)

            if (success) {
                // Pick the page the host shows after a successful set
                var rateDialogShown = false
                val rateDialogShownValue = SpValue("rate_dialog_shown", false)
                // When prefs are not initialized, the rate dialog is treated as never shown and an
                // error is logged.
                if (SPUtils.prefs == null) {
                    Log.e("SPUtils", "init SHOULD called before any other functions!")
                } else {
                    rateDialogShown = rateDialogShownValue()
                }
                if (!rateDialogShown && "1" == RemoteConfig.getString("set_as_rate_dialog")) {
                    putString("subsequent_page", "show_set_rate_dialog")
                }
                else {
                    if (showSuccessPage) {
                        putString("subsequent_page", "show_set_wallpaper_success")
                    }
                }
            }
        }


        // The result is posted before the dialog dismisses itself, so the host receives it even
        // though this fragment is going away.
        setFragmentResult("set_as_request", subsequentPageEvent)
        dismissSelf()
    }


    /**
     * RESULT_OK counts as success; any other code, including a cancelled chooser, counts as
     * failure. The toast is shown only when there is no success page to show in its place.
     */
    fun onSetResult(resultCode: Int) {
        val success = (resultCode == Activity.RESULT_OK)
        applySetResult(success)
        if (success) {
            if (!showSuccessPage) {
                val context = requireContext().applicationContext
                Toast.makeText(context, R.string.wallpaper_set_success_msg, Toast.LENGTH_SHORT).show()
            }
        }
        // Every result that comes through here is reported with the "both" label, whatever kind of
        // wallpaper was set.
        AnalyticsReporter.reportSetAs(wallpaper, viewModel.source, "both",if (success) "ok" else "fail")
    }

    /* --------------------------- UI Impl --------------------------- */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.wallpaper_set_as_fragment, container, false).apply {
            binding = WallpaperSetAsFragmentBinding.bind(this)
        }
    }

    override fun onDestroyView() {
        // The shared ad manager is destroyed before the view goes away, because the ad was shown
        // inside this view's adFrame.
        AdManager2.instance.destroy()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if (!PremiumStatus.isPremium()) {
            // An ad is added only when adFrame is empty, so resuming again does not stack ads. A
            // failed load is ignored and leaves the frame empty.
            if (binding.adFrame.childCount <= 0) {
                if (AdManager2.instance.isLoaded()) {
                    loadAd()
                } else {
                    AdManager2.instance.addListener(object : AdLoadCallback {
                        override fun onAdLoaded(){
                            loadAd()
                        }

                        override fun onAdFailed(adError: AdError) {
                        }
                    })
                    AdManager2.instance.load(requireActivity())
                }
            }
        }
        // The banner preload runs for every user, premium or not.
        BannerAdManager.instance.preload(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as View).setBackgroundColor(Color.TRANSPARENT)

        wallpaperArgs = arguments?.getParcelable("arguments_args")
        source = wallpaperArgs?.source ?: ""
        wallpaper = wallpaperArgs?.wallpaper

        // The view model gets the source and wallpaper before any tap can reach it.
        viewModel.source = source
        viewModel.wallpaper = wallpaper

        // Lock screen and both-screens options only apply to static wallpapers on API 24+
        val isSetAllowed = !(wallpaper is VideoWallpaper || wallpaper is ParallaxWallpaper
                || wallpaper is GravityWallpaper || wallpaper is AnimWallpaper
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.N)

        if (!isSetAllowed) {
            binding.setAsScreenlockDivider.visibility = View.GONE
            binding.setAsScreenlockTV.visibility = View.GONE
            binding.setAsBothDivider.visibility = View.GONE
            binding.setAsBothTV.visibility = View.GONE
        }
        binding.setAsWallpaperTV.setOnClickListener {
            viewModel.setAsHomeScreen()
        }
        binding.setAsScreenlockTV.setOnClickListener {
            viewModel.setAsLockScreen()
        }
        binding.setAsBothTV.setOnClickListener {
            viewModel.setAsBothScreen()
        }
        // If this package's VideoWallpaperService is already the running wallpaper, the set counts
        // as successful without opening the chooser. Any exception from the lookup is treated as
        // not running.
        viewModel.videoWallpaperEvent.observe(viewLifecycleOwner, EventObserver {
            val context = requireActivity()
            var isRunning = false
            try {
                val component = LinkUtils.getWallpaperInfo(context)
                if (null != component) {
                    isRunning =
                        TextUtils.equals(component.packageName, context.packageName) && TextUtils.equals(
                            component.serviceName,
                            VideoWallpaperService::class.java.name
                        )
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            if (isRunning) {
                onSetResult(Activity.RESULT_OK)
            } else {
                // Opens the system chooser with this service preselected; the chooser's result
                // code comes back through setWallpaperLauncher.
                val component = ComponentName(requireContext().applicationContext, VideoWallpaperService::class.java)
                val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
                    putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component)
                }
                setWallpaperLauncher.launchIntent(intent)
            }
        })
        viewModel.parallaxEvent.observe(viewLifecycleOwner, EventObserver {
            val context = requireActivity()
            var isRunning = false
            try {
                val component = LinkUtils.getWallpaperInfo(context)
                if (null != component) {
                    isRunning =
                        TextUtils.equals(component.packageName, context.packageName) && TextUtils.equals(
                            component.serviceName,
                            ParallaxWallpaperService::class.java.name
                        )
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            if (isRunning) {
                onSetResult(Activity.RESULT_OK)
            } else {
                val component = ComponentName(requireContext().applicationContext, ParallaxWallpaperService::class.java)
                val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
                    putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component)
                }
                setWallpaperLauncher.launchIntent(intent)
            }
        })
        // Same check as the video branch, but both paths also set awaitingSetResult, so a success
        // here initializes ads.
        viewModel.gravityEvent.observe(viewLifecycleOwner, EventObserver {
            val context = requireActivity()
            var isRunning = false
            try {
                val component = LinkUtils.getWallpaperInfo(context)
                if (null != component) {
                    isRunning =
                        TextUtils.equals(component.packageName, context.packageName) && TextUtils.equals(
                            component.serviceName,
                            GravityWallpaperService::class.java.name
                        )
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            // The flag is set before onSetResult, because applySetResult reads it and clears it.
            if (isRunning) {
                awaitingSetResult = true
                onSetResult(Activity.RESULT_OK)
            } else {
                val component = ComponentName(requireContext().applicationContext, GravityWallpaperService::class.java)
                val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
                    putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component)
                }
                setWallpaperLauncher.launchIntent(intent)
                awaitingSetResult = true
            }
        })

        viewModel.animEvent.observe(viewLifecycleOwner, EventObserver {
            val context = requireActivity()
            var isRunning = false
            try {
                val component = LinkUtils.getWallpaperInfo(context)
                if (null != component) {
                    isRunning =
                        TextUtils.equals(component.packageName, context.packageName) && TextUtils.equals(
                            component.serviceName,
                            AnimWallpaperService::class.java.name
                        )
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            // Before reporting success, AnimWallpaperHelper is notified so the service that is
            // already running is told about the change.
            if (isRunning) {
                AnimWallpaperHelper.notifyWallpaperChanged(requireContext().applicationContext)
                onSetResult(Activity.RESULT_OK)
            } else {
                val component = ComponentName(requireContext().applicationContext, AnimWallpaperService::class.java)
                val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
                    putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component)
                }
                liveWallpaperLauncher.launchIntent(intent)
            }
        })

        // INVISIBLE hides the options but keeps the dialog's size while the progress bar shows.
        // The lock and both rows are touched only when they are allowed, because otherwise they
        // are GONE and would come back as empty space.
        viewModel.showLoading.observe(viewLifecycleOwner, EventObserver {
            binding.progressBar.visibility = View.VISIBLE
            binding.setAsWallpaperTV.visibility = View.INVISIBLE
            if (isSetAllowed) {
                binding.setAsScreenlockDivider.visibility = View.INVISIBLE
                binding.setAsScreenlockTV.visibility = View.INVISIBLE
                binding.setAsBothDivider.visibility = View.INVISIBLE
                binding.setAsBothTV.visibility = View.INVISIBLE
            }
        })

        // A static set finishes here: applySetResult posts the result and dismisses, and the toast
        // appears only when the result asks for one.
        viewModel.setResultEvent.observe(viewLifecycleOwner, EventObserver { result ->
            applySetResult(result.success)

            if (result.showToast) {
                Toast.makeText(context, if (result.success) R.string.wallpaper_set_success_msg else R.string.wallpaper_set_error_msg, Toast.LENGTH_SHORT).show()
            }
            binding.progressBar.visibility = View.GONE
        })
    }

    /**
     * The ad is tied to the view lifecycle, so it follows the view rather than the fragment.
     */
    fun loadAd() {
        AdManager2.instance.show(
            lifecycle = viewLifecycleOwner.lifecycle,
            adParent = binding.adFrame
        )
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SetAsWallpaperFragment.
     */
    companion object Factory {
        /**
         * Stores the args under the key that onViewCreated reads back.
         */
        fun newInstance(args: WallpaperArgs) : SetAsWallpaperFragment {
            return SetAsWallpaperFragment().apply {
                arguments = bundleOf("arguments_args" to args)
            }
        }
    }

}
