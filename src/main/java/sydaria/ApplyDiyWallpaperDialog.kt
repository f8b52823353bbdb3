/*
 * Shows a bottom dialog that applies a DIY wallpaper to the home screen, the lock screen or both.
 * Button clicks go to ApplyDiyWallpaperViewModel, and the dialog reacts to the events it emits.
 * Video, gravity and parallax events either report success at once, when that service is already
 * the live wallpaper, or open the system live-wallpaper chooser through setWallpaperLauncher.
 * Every outcome ends in applyDone, which dismisses the dialog, and the gravity path sets
 * pendingApply so that a success also calls AdsInitializer. onResume fills adFrame with an ad for
 * users who are not premium, and onDestroyView destroys that ad.
 */
package sydaria

import startup.AdsInitializer
import ads.AdManager2
import ads.BannerAdManager
import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import base.BaseDialogFragment
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.kk.parallax.threed.wallpaper.ParallaxWallpaperService
import com.valvobex.gwp.GravityWallpaperService
import com.valvobex.videowallpaper.VideoWallpaperService
import com.valvobex.wallpaper.data.model.diy.DiyGravityWallpaper
import com.valvobex.wallpaper.data.model.diy.DiyParallaxWallpaper
import com.valvobex.wallpaper.data.model.diy.DiyVideoWallpaper
import com.valvobex.wallpaper.data.model.diy.DiyWallpaper
import databinding.DialogApplyDiyBinding
import event.EventObserver
import ext.autoCleaned as autoCleared
import ext.dismissSelf as dismissSafely
import launcher.launchIntent
import premium.PremiumStatus
import utils.LinkUtils

class ApplyDiyWallpaperDialog : BaseDialogFragment() {

    /**
     * Filled from the "arguments_args" parcelable in onViewCreated and handed to the view model;
     * its subtype decides which buttons stay visible.
     */
    var wallpaper: DiyWallpaper? = null

    val viewModel by viewModels<ApplyDiyWallpaperViewModel>()

    var binding by autoCleared<DialogApplyDiyBinding>()

    /**
     * Any result code from the chooser goes to onActivityResult, so cancelling the chooser counts
     * as a failure and still dismisses the dialog.
     */
    val setWallpaperLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        onActivityResult(it.resultCode)
    }

    /**
     * Set only by the gravity path in this class; while it is true, a successful apply also calls
     * AdsInitializer.initialize.
     */
    var pendingApply = false

    /**
     * Clears pendingApply on failure as well as on success, so a later call never initialises
     * again, and dismisses the dialog in every case.
     */
    fun applyDone(success: Boolean) {
        if (pendingApply) {
            if (success) {
                AdsInitializer.initialize(requireContext().applicationContext)
            }
            pendingApply = false
        }
        dismissSafely()
    }

    /**
     * Only RESULT_OK counts as success. For example, RESULT_CANCELED gives applyDone(false) and
     * shows no toast. The live-wallpaper observers also call this directly with RESULT_OK when
     * their service is already active.
     */
    fun onActivityResult(resultCode: Int) {
        val result = resultCode == Activity.RESULT_OK
        applyDone(result)
        if (result) {
            Toast.makeText(requireContext().applicationContext,
                R.string.wallpaper_set_success_msg,
                Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_apply_diy_wallapepr, container, false)
        // Id of the view currently looked up, reported when it is missing
        var missingId = R.id.adFrame
        // Each lookup updates missingId before it runs, so when one returns null the block exits
        // early and the exception below names that exact id. When every view is found, the return
        // inside the block leaves onCreateView, so the throw is reached only when a view is
        // missing.
        run {
            val adFrame = ViewBindings.findChildViewById<CardView>(view, missingId) ?: return@run
            missingId = R.id.bottomSpace
            // bottomSpace and ll_logic are only checked for presence and are not kept in the
            // binding.
            ViewBindings.findChildViewById<Space>(view, missingId) ?: return@run
            missingId = R.id.ll_logic
            ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
            missingId = R.id.progressBar
            val progressBar = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@run
            missingId = R.id.setAsBothDivider
            val setAsBothDivider = ViewBindings.findChildViewById<View>(view, missingId) ?: return@run
            missingId = R.id.setAsBothTV
            val setAsBothTV = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.setAsScreenlockDivider
            val setAsScreenlockDivider = ViewBindings.findChildViewById<View>(view, missingId) ?: return@run
            missingId = R.id.setAsScreenlockTV
            val setAsScreenlockTV = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.setAsWallpaperTV
            val setAsWallpaperTV = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.touchView
            val touchView = ViewBindings.findChildViewById<View>(view, missingId) ?: return@run
            // The cast requires the inflated layout's root to be a ConstraintLayout.
            binding = DialogApplyDiyBinding(
                view as ConstraintLayout, adFrame, progressBar, setAsBothDivider,
                setAsBothTV, setAsScreenlockDivider, setAsScreenlockTV, setAsWallpaperTV, touchView
            )
            return binding.root
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        AdManager2.instance.destroy()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // An ad is requested only for users who are not premium and only while the frame is empty,
        // so resuming does not load a second ad over one already shown. A loaded ad is shown at
        // once; otherwise a callback is registered before loading starts.
        if (!PremiumStatus.isPremium() && binding.adFrame.childCount <= 0) {
            val manager = AdManager2.instance
            if (manager.isLoaded()) {
                showAd()
            } else {
                manager.addListener(AdLoadCallback(this))
                manager.load(requireActivity())
            }
        }

        // Runs whatever the premium status is.
        BannerAdManager.instance.preload(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
        wallpaper = arguments?.getParcelable("arguments_args")

        viewModel.wallpaper = wallpaper

        // Two cases keep only the home-screen button: any video, parallax or gravity wallpaper,
        // and any wallpaper below API 24. For example, a DiyGravityWallpaper on API 30 gives
        // false, and the four both/lock views are set to GONE.
        val showSetBoth = !(wallpaper is DiyVideoWallpaper || wallpaper is DiyParallaxWallpaper || wallpaper is DiyGravityWallpaper
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.N)

        if (!showSetBoth) {
            binding.setAsBothDivider.visibility = View.GONE
            binding.setAsBothTV.visibility = View.GONE
            binding.setAsScreenlockDivider.visibility = View.GONE
            binding.setAsScreenlockTV.visibility = View.GONE
        }

        binding.setAsWallpaperTV.setOnClickListener { viewModel.setAsWallpaper() }
        binding.setAsBothTV.setOnClickListener { viewModel.setAsBoth() }
        binding.setAsScreenlockTV.setOnClickListener { viewModel.setAsLockScreen() }

        // When the current wallpaper info shows this app's package and VideoWallpaperService, the
        // apply is treated as already done. Any exception during that check is printed and counts
        // as not active. In that case the chooser opens with the service component preselected.
        viewModel.videoEvent.observe(viewLifecycleOwner, EventObserver {
            val activity = requireActivity()
            val isActive = runCatching {
                LinkUtils.getWallpaperInfo(activity)?.run {
                    TextUtils.equals(packageName, activity.packageName)
                            && TextUtils.equals(serviceName, VideoWallpaperService::class.qualifiedName)
                } ?: false
            }.onFailure { it.printStackTrace() }.getOrDefault(false)

            if (isActive) {
                onActivityResult(Activity.RESULT_OK)
            } else {
                Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
                    putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(requireContext().applicationContext, VideoWallpaperService::class.java)
                    )
                }.also { setWallpaperLauncher.launchIntent(it) }
            }
        })

        // Works like the video observer, but it sets pendingApply in both branches, so a
        // successful result also initialises ads.
        viewModel.gravityEvent.observe(viewLifecycleOwner, EventObserver {
            val activity = requireActivity()
            val isActive = runCatching {
                LinkUtils.getWallpaperInfo(activity)?.run {
                    TextUtils.equals(packageName, activity.packageName)
                            && TextUtils.equals(serviceName, GravityWallpaperService::class.qualifiedName)
                } ?: false
            }.onFailure { it.printStackTrace() }.getOrDefault(false)

            if (isActive) {
                // Must be set before onActivityResult, because applyDone reads the flag and then
                // clears it.
                pendingApply = true
                onActivityResult(Activity.RESULT_OK)
            } else {
                Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
                    putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(requireContext().applicationContext, GravityWallpaperService::class.java)
                    )
                }.also { setWallpaperLauncher.launchIntent(it) }

                // Set after the chooser launch call; the result still arrives through
                // onActivityResult and applyDone.
                pendingApply = true
            }
        })

        // Works like the video observer for ParallaxWallpaperService and leaves pendingApply
        // untouched.
        viewModel.parallaxEvent.observe(viewLifecycleOwner, EventObserver {
            val activity = requireActivity()
            val isActive = runCatching {
                LinkUtils.getWallpaperInfo(activity)?.run {
                    TextUtils.equals(packageName, activity.packageName)
                            && TextUtils.equals(serviceName, ParallaxWallpaperService::class.qualifiedName)
                } ?: false
            }.onFailure { it.printStackTrace() }.getOrDefault(false)

            if (isActive) {
                onActivityResult(Activity.RESULT_OK)
            } else {
                Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
                    putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(requireContext().applicationContext, ParallaxWallpaperService::class.java)
                    )
                }.also { setWallpaperLauncher.launchIntent(it) }
            }
        })


        // INVISIBLE keeps the buttons' space, so the dialog does not shrink while the progress bar
        // shows. The both/lock group is changed only when it was shown, so views already set to
        // GONE stay GONE.
        viewModel.loadingEvent.observe(viewLifecycleOwner, EventObserver {
            binding.progressBar.visibility = View.VISIBLE
            binding.setAsWallpaperTV.visibility = View.INVISIBLE

            if (showSetBoth) {
                binding.setAsBothDivider.visibility = View.INVISIBLE
                binding.setAsBothTV.visibility = View.INVISIBLE
                binding.setAsScreenlockDivider.visibility = View.INVISIBLE
                binding.setAsScreenlockTV.visibility = View.INVISIBLE
            }
        })

        // applyDone dismisses the dialog before the optional toast, which picks the success or
        // error text from it.success.
        viewModel.resultEvent.observe(viewLifecycleOwner, EventObserver {
            applyDone(it.success)
            if (it.showMessage) {
                Toast.makeText(
                    context,
                    if (it.success) R.string.wallpaper_set_success_msg
                    else R.string.wallpaper_set_error_msg,

                    Toast.LENGTH_SHORT
                )
                    .show()
            }
            // Hides the progress bar after every result, success or failure.
            binding.progressBar.visibility = View.GONE
        })
    }

    /**
     * Passes the view lifecycle along with the frame; onResume calls this when the manager reports
     * an ad already loaded.
     */
    fun showAd() {
        AdManager2.instance.show(viewLifecycleOwner.lifecycle, binding.adFrame)
    }

    companion object
}
