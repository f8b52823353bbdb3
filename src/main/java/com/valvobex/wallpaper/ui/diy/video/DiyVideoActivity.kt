/*
 * Hosts the DIY video screen; only inflateBinding does any work. It inflates activity_diy_video
 * and checks that five required views exist. It keeps the CoordinatorLayout root, the ad layout
 * and the fake sheet in the binding, and throws if any view is missing. initData and initView are
 * empty.
 */
package com.valvobex.wallpaper.ui.diy.video

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBindings
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.diy.views.DiyToolBarView
import ja.ActivityDiyVideoBinding
import base.BaseBindingActivity

class DiyVideoActivity : BaseBindingActivity<ActivityDiyVideoBinding>(){

    override fun inflateBinding(): ActivityDiyVideoBinding {
        val view = layoutInflater.inflate(R.layout.activity_diy_video, null, false)
        // Tracks the ID being checked, so that the exception names the first view that is missing.
        var id = R.id.ad_layout
        val adLayout = ViewBindings.findChildViewById<FrameLayout>(view, R.id.ad_layout)
        if (adLayout != null) {
            id = R.id.fake_sheet
            val fakeSheet = ViewBindings.findChildViewById<View>(view, R.id.fake_sheet)
            if (fakeSheet != null) {
                id = R.id.iv_photo
                // The photo, sheet group and toolbar are only checked for presence, not stored,
                // yet a layout without any of them still fails here.
                if (ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv_photo) != null) {
                    id = R.id.ll_sheet_group
                    if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.ll_sheet_group) != null) {
                        id = R.id.toolbar
                        if (ViewBindings.findChildViewById<DiyToolBarView>(view, R.id.toolbar) != null) {
                            return ActivityDiyVideoBinding(view as CoordinatorLayout, adLayout, fakeSheet)
                        }
                    }
                }
            }
        }
        // For example, a missing fake_sheet leaves id at R.id.fake_sheet, and the message shows
        // its resource name.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun initData() {

    }

    override fun initView() {

    }
}
