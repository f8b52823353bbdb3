// Stand-in for the ad SDK's native ad container view (the SDK can't be had here): a plain FrameLayout
// that holds the ad's placeholder views.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class NativeAdView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
