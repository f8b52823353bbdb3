/*
 * Lets the user enter a title and designer for a DIY wallpaper taken from AppCache, previews it,
 * logs analytics events, and saves it when leaving. inflateBinding builds the view binding.
 * initView loads the wallpaper, adds text watchers that copy input into UploadViewModel and set
 * whether the upload button is enabled, and shows an instruction dialog whose texts and callbacks
 * are set on the dialog class beforehand. initData passes the wallpaper to the view model and
 * observes its upload result. diyWallpaper is lateinit and set only in initView, so initData,
 * buildEventBundle and saveAndFinish all need initView to have run first.
 */
package com.valvobex.wallpaper.ui.diy.upload

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBindings
import analytics.AnalyticsReporter
import bb.NavigationClickListener
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.data.model.diy.DiyWallpaper
import com.valvobex.wallpaper.data.model.diy.emptyDiyWallpaper
import com.valvobex.wallpaper.ui.diy.views.DiyPreviewLayout
import dialog.LoadingDialog
import eb.UploadInstructionDialog
import statusbar.StatusBarHelper as StatusBarUtils
import fb.DiyHelper
import ja.ActivityDiyUploadBinding
import analytics.AnalyticsReporter as EventTracker
import ext.showSafely as showAllowingStateLoss
import utils.getViewModelFactory
import sb.InstructionCancelAction
import sb.InstructionConfirmAction
import sb.InstructionDismissAction
import sb.UploadViewModel
import cache.AppCache
import base.BaseBindingActivity
import ya.ClickListener
import ya.DataObserver
import a2.BundleHelper

class DiyUploadActivity : BaseBindingActivity<ActivityDiyUploadBinding>() {
    /**
     * Created lazily on first access, using the factory from getViewModelFactory.
     */
    val viewModel by viewModels<UploadViewModel> { getViewModelFactory(this) }

    /**
     * Reading this before initView assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var diyWallpaper: DiyWallpaper

    lateinit var loadingDialog: LoadingDialog

    override fun inflateBinding(): ActivityDiyUploadBinding {
        val view = layoutInflater.inflate(R.layout.activity_diy_upload, null, false)
        // Holds the ID of the view being looked up, so that a failed lookup can report that view
        // by name.
        var id = R.id.designerET
        val designerET = ViewBindings.findChildViewById<EditText>(view, R.id.designerET)
        if (designerET != null) {
            id = R.id.designerTV
            // The title and designer TextViews are only checked for presence; they are not passed
            // to the binding.
            if (ViewBindings.findChildViewById<TextView>(view, R.id.designerTV) != null) {
                id = R.id.diy_preview
                val diyPreview = ViewBindings.findChildViewById<DiyPreviewLayout>(view, R.id.diy_preview)
                if (diyPreview != null) {
                    id = R.id.fakeStatusBar
                    val fakeStatusBar = ViewBindings.findChildViewById<View>(view, R.id.fakeStatusBar)
                    if (fakeStatusBar != null) {
                        id = R.id.titleET
                        val titleET = ViewBindings.findChildViewById<EditText>(view, R.id.titleET)
                        if (titleET != null) {
                            id = R.id.titleTV
                            if (ViewBindings.findChildViewById<TextView>(view, R.id.titleTV) != null) {
                                id = R.id.toolbar
                                val toolbar = ViewBindings.findChildViewById<Toolbar>(view, R.id.toolbar)
                                if (toolbar != null) {
                                    id = R.id.uploadBtn
                                    val uploadBtn = ViewBindings.findChildViewById<Button>(view, R.id.uploadBtn)
                                    if (uploadBtn != null) {
                                        // The root is cast to LinearLayout, so a layout with any
                                        // other root type throws ClassCastException here.
                                        return ActivityDiyUploadBinding(
                                            view as LinearLayout,
                                            designerET,
                                            diyPreview,
                                            fakeStatusBar,
                                            titleET,
                                            toolbar,
                                            uploadBtn
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if titleET is missing, id is still R.id.titleET and the message names that
        // resource.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun initData() {
        EventTracker.logEvent("upload", "show", buildEventBundle())
        // Relies on initView having set diyWallpaper.
        viewModel.wallpaper = diyWallpaper
        viewModel.uploadResult.observe(this, DataObserver(this, 3))
    }

    override fun initView() {
        StatusBarUtils.applyFakeStatusBar(this, binding.fakeStatusBar)
        // Falls back to an empty wallpaper when the cache has no entry; a cached value of another
        // type throws ClassCastException.
        diyWallpaper = AppCache.get("diy_wallpaper") as DiyWallpaper? ?: emptyDiyWallpaper()

        binding.toolbar.setNavigationOnClickListener(NavigationClickListener(this, 8))
        binding.uploadBtn.setOnClickListener(ClickListener(this, 8))

        binding.titleET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes an empty string, which keeps the upload button disabled.
                viewModel.title = s?.toString() ?: ""
                updateUploadButton()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        binding.designerET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.designer = s?.toString() ?: ""
                updateUploadButton()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Sets the button's starting state, because the watchers only run once the text changes.
        updateUploadButton()
        binding.diyPreview.bind(lifecycle, diyWallpaper)

        // Shows the upload instructions dialog
        UploadInstructionDialog.title = getString(R.string.upload_instruction_title)
        // Each value is set on the dialog class rather than on an instance, so it must be assigned
        // before the dialog below is created and shown.
        UploadInstructionDialog.message = ""
        UploadInstructionDialog.negativeText = getString(R.string.upload_instruction_negative)
        UploadInstructionDialog.positiveText = getString(R.string.upload_instruction_positive)
        UploadInstructionDialog.onConfirm = InstructionConfirmAction(this)
        UploadInstructionDialog.onCancel = InstructionCancelAction(this)
        UploadInstructionDialog.onDismiss = InstructionDismissAction(this)
        UploadInstructionDialog().showAllowingStateLoss(supportFragmentManager, TAG)

        EventTracker.logEvent("upload_intro", "show", buildEventBundle())
    }

    fun updateUploadButton() {
        // Both fields must be non-empty: title "Sky" with an empty designer gives a disabled
        // button, and a single space counts as non-empty.
        binding.uploadBtn.isEnabled = viewModel.title.isNotEmpty() && viewModel.designer.isNotEmpty()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AnalyticsReporter.report("upload", "close")
        // Saves whatever the user typed, even if nothing was uploaded.
        saveAndFinish()
    }

    fun saveAndFinish() {
        // Copies the current inputs into the wallpaper so that the saved copy carries them.
        diyWallpaper.title = viewModel.title
        diyWallpaper.designer = viewModel.designer
        DiyHelper.saveWallpaper(context, diyWallpaper)
        finish()
    }

    override fun onResume() {
        super.onResume()
        DiyHelper.onActivityResume(this)
    }

    /**
     * Builds the event extras: source is always "diy", and type is a label for the DiyHelper type
     * code, for example 2 gives "video" and any code outside 1 to 4 gives "unknown".
     */
    fun buildEventBundle(): Bundle = BundleHelper.bundleOf(
        "source", "diy"
    ).apply {
        putString(
            "type",
            when (DiyHelper.getDiyType(diyWallpaper)) {
                1 -> "photo"
                2 -> "video"
                3 -> "4d"
                4 -> "gravity"
                else -> "unknown"
                }
            )
    }
}
