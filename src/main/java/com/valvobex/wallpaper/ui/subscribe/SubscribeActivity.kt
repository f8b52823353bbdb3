/*
 * Runs a subscription screen whose plan list, purchase state and result messages all come from one
 * view model, which the list adapter shares. The view binding is built by hand from the inflated
 * layout, and inflation fails if any required view is missing. The caller's source, passed through
 * the start method's intent extra, is stored in the view model's event parameters and logged when
 * the screen is created and destroyed. The continue button pulses for as long as a lifecycle-bound
 * animator runs, and on the first window focus the scroll view is moved once to bring the plan
 * list further into view.
 */
package com.valvobex.wallpaper.ui.subscribe

import analytics.AnalyticsReporter as AnalyticsUtils
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import base.BaseBindingActivity
import clicks.ViewClickListener
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.util.LifecycleAnimator
import crop.PurchaseStateObserver
import databinding.SubscribeActivityBinding
import event.EventObserver
import utils.LinkUtils
import listeners.ClickListener
import observers.SubscribeObserver
import setup.ActivityUtils
import subscribe.SubscribeAdapter
import subscribe.SubscribeViewModel
import viewmodel.ContextUtils

class SubscribeActivity : BaseBindingActivity<SubscribeActivityBinding>() {

    /**
     * The view model is created lazily on first access, using the factory from ContextUtils, and
     * is passed to the adapter in setupAdapter.
     */
    val viewModel: SubscribeViewModel by viewModels {
        ContextUtils.viewModelFactory(this)
    }

    lateinit var adapter: SubscribeAdapter

    /**
     * This is a plain field and is not saved in state, so an activity recreated after a
     * configuration change scrolls again on its first focus.
     */
    var initialScrollDone = false
    /**
     * This is assigned in onCreate and read in onDestroy for the close event.
     */
    lateinit var source: String

    companion object {
        /**
         * A null from still puts the extra, and onCreate turns the null it reads back into
         * "unknown".
         */
        fun start(activity: Activity, from: String?) {
            Intent(activity, SubscribeActivity::class.java).apply {
                putExtra("source", from)
            }.also {
                activity.startActivity(it)
            }
        }
    }

    override fun setupListeners() {
        viewModel.subscribeState.observe(this, SubscribeObserver(this, 5))

        viewModel.purchaseState.observe(this, PurchaseStateObserver(this, 6))

        viewModel.resultEvent.observe(this, EventObserver {
            LinkUtils.showResult(this, it)
        })

        binding.closeIV.setOnClickListener(ViewClickListener(this, 10))

        binding.continueLayout.setOnClickListener(ClickListener(this, 11))

        // The view model's own lifecycle observer receives this activity's lifecycle events.
        lifecycle.addObserver(viewModel.lifecycleObserver)

        // The animator set is handed to LifecycleAnimator, which is registered as a lifecycle
        // observer rather than started here.
        lifecycle.addObserver(
            LifecycleAnimator(
                AnimatorSet().apply {
                    // Both axes share the keyframes 1, 0.9 and 1, so the button shrinks evenly to
                    // 90 percent and back.
                    playTogether(
                        ObjectAnimator.ofFloat(
                            binding.continueLayout,
                            "scaleX",
                            1f, 0.9f, 1f
                        ).apply {
                            // Each child repeats without end, so the set as a whole never
                            // finishes.
                            repeatCount = ValueAnimator.INFINITE
                        },
                        ObjectAnimator.ofFloat(
                            binding.continueLayout,
                            "scaleY",
                            1f, 0.9f, 1f
                        ).apply {
                            repeatCount = ValueAnimator.INFINITE
                        }
                    )
                    // Setting the duration on the set applies to both children, so one pulse lasts
                    // 1300 ms. With evenly spaced keyframes and the linear interpolator, that is
                    // 650 ms down to 0.9 and 650 ms back up.
                    duration = 1300
                    interpolator = LinearInterpolator()
                }
            )
        )
    }

    override fun setupAdapter() {
        adapter = SubscribeAdapter(viewModel)
        binding.subsRV.adapter = adapter
        // With no item animator, list updates are shown at once without the default add, remove or
        // change animations.
        binding.subsRV.itemAnimator = null
    }

    override fun inflateBinding(): SubscribeActivityBinding {
        // The layout is inflated without a parent, so its root is not attached here and is set as
        // content elsewhere.
        val view = layoutInflater.inflate(R.layout.subscribe_activity, null, false)
        // Yields the id of the first required view that is missing from the layout
        val missingId = run {
            val closeIV = ViewBindings.findChildViewById<ImageView>(view, R.id.closeIV)
                ?: return@run R.id.closeIV
            val continueLayout = ViewBindings.findChildViewById<FrameLayout>(view, R.id.continueLayout)
                ?: return@run R.id.continueLayout
            val ctaGroup = ViewBindings.findChildViewById<Group>(view, R.id.ctaGroup)
                ?: return@run R.id.ctaGroup
            val ctaLayout = ViewBindings.findChildViewById<View>(view, R.id.ctaLayout)
                ?: return@run R.id.ctaLayout
            ViewBindings.findChildViewById<Space>(view, R.id.ctaSpace)
                ?: return@run R.id.ctaSpace
            ViewBindings.findChildViewById<TextView>(view, R.id.descTV)
                ?: return@run R.id.descTV
            ViewBindings.findChildViewById<TextView>(view, R.id.hint1TV)
                ?: return@run R.id.hint1TV
            ViewBindings.findChildViewById<TextView>(view, R.id.hint2TV)
                ?: return@run R.id.hint2TV
            ViewBindings.findChildViewById<ImageView>(view, R.id.logoIV)
                ?: return@run R.id.logoIV
            ViewBindings.findChildViewById<TextView>(view, R.id.resultBodyTV)
                ?: return@run R.id.resultBodyTV
            val resultGroup = ViewBindings.findChildViewById<Group>(view, R.id.resultGroup)
                ?: return@run R.id.resultGroup
            ViewBindings.findChildViewById<TextView>(view, R.id.resultTitleTV)
                ?: return@run R.id.resultTitleTV
            ViewBindings.findChildViewById<ImageView>(view, R.id.rightsIV1)
                ?: return@run R.id.rightsIV1
            ViewBindings.findChildViewById<ImageView>(view, R.id.rightsIV2)
                ?: return@run R.id.rightsIV2
            ViewBindings.findChildViewById<ImageView>(view, R.id.rightsIV3)
                ?: return@run R.id.rightsIV3
            ViewBindings.findChildViewById<ImageView>(view, R.id.rightsIV4)
                ?: return@run R.id.rightsIV4
            ViewBindings.findChildViewById<ImageView>(view, R.id.rightsIV5)
                ?: return@run R.id.rightsIV5
            ViewBindings.findChildViewById<ImageView>(view, R.id.rightsIV6)
                ?: return@run R.id.rightsIV6
            ViewBindings.findChildViewById<ImageView>(view, R.id.rightsIV7)
                ?: return@run R.id.rightsIV7
            val scrollView = ViewBindings.findChildViewById<NestedScrollView>(view, R.id.scrollView)
                ?: return@run R.id.scrollView
            val shadowView = ViewBindings.findChildViewById<View>(view, R.id.shadowView)
                ?: return@run R.id.shadowView
            val subsRV = ViewBindings.findChildViewById<RecyclerView>(view, R.id.subsRV)
                ?: return@run R.id.subsRV
            // Only nine views are kept in the binding, and the rest are checked for presence only.
            // The root must be a ConstraintLayout, or the cast throws.
            return SubscribeActivityBinding(
                view as ConstraintLayout,
                closeIV,
                continueLayout,
                ctaGroup,
                ctaLayout,
                resultGroup,
                scrollView,
                shadowView,
                subsRV
            )
        }
        // This line is reached only when the run block returned an id, because success returns
        // from the method inside the block.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityUtils.setUp(this)

        // A missing intent, a missing extra or a null extra all become "unknown".
        source = intent?.getStringExtra("source") ?: "unknown"
        viewModel.eventParams.putString("source", source)
        // A configuration change destroys and recreates the activity, so it logs a close followed
        // by a new show with the same source.
        AnalyticsUtils.logEvent("subs_page", "show", bundleOf("source" to source))
    }

    override fun onDestroy() {
        super.onDestroy()

        AnalyticsUtils.logEvent("subs_page", "close", bundleOf("source" to source))
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Scroll once so that the middle of the plan list comes into view
        if (hasFocus && !initialScrollDone) {
            // The flag is set before the measurement, so the scroll is attempted only once even
            // when no scroll turns out to be needed.
            initialScrollDone = true

            val scrollViewH = binding.scrollView.height
            val rvItemTop = binding.subsRV.top
            val rvItemBottom = binding.subsRV.bottom
            val rvItemCenter = (rvItemTop + rvItemBottom) / 2
            // For example, a scroll view height of 1000 with the list spanning 800 to 1600 gives a
            // centre of 1200 and an offset of 200. Scrolling to y 200 then places the list's
            // centre at the bottom edge of the viewport.
            val offset = rvItemCenter - scrollViewH

            // When the centre is already within the first screen, the offset is zero or negative
            // and the position is left unchanged.
            if (offset > 0) {
                binding.scrollView.scrollTo(0, offset)
            }
        }
    }
}
