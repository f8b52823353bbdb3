/*
 * A text button whose label and opacity follow the spin state; a click passes that state to the
 * caller, which decides what to do.
 */
package com.valvobex.wallpaper.ui.coins.lucky

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R

/**
 * The spin button. States: 11 countdown, 12 spin after an ad, 13 busy, 14 free spin, 15 ask to
 * watch an ad. It takes the wheel's state when its page first starts.
 */
class LuckySpinLayout(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs),
    DefaultLifecycleObserver {
    /**
     * 0 means unset; onStart fills it only then.
     */
    var spinState = 0
        private set

    fun changeState(state: Int) {
        spinState = state
        // States 12 and 15, and any other value, show the ad text.
        setText(
            when (state) {
                11 -> R.string.lucky_spin_countdown
                13 -> R.string.lucky_spin_busy
                14 -> R.string.lucky_spin_free
                else -> R.string.lucky_spin_ad
            }
        )
        alpha = if (state == 13) 0.5f else 1f
    }

    fun setOnSpinClick(onClick: (Int) -> Unit) = setOnClickListener { onClick(spinState) }

    override fun onStart(owner: LifecycleOwner) {
        // A state set before the first start is kept; an owner that is not a LuckyActivity gets
        // 15.
        if (spinState == 0) changeState((owner as? LuckyActivity)?.spinMode ?: 15)
    }
}
