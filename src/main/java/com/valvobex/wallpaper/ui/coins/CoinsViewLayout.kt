/*
 * Shows the coin balance as plain text and can animate it counting up to a new balance.
 */
package com.valvobex.wallpaper.ui.coins

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import anim.animateCount
import kotlinx.coroutines.CoroutineScope
import listener.CountUpdateListener

/** The coin balance label. */
class CoinsViewLayout(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    fun setCoins(coins: Int) {
        text = coins.toString()
    }

    /** Counts up from [total] by [reward] after [delay] ms, then runs [onEnd]. */
    fun playCoinAnimation(scope: CoroutineScope, total: Int, reward: Int, delay: Long, onEnd: () -> Unit) {
        // animateCount feeds the listener intermediate values, so the label counts up; a total of
        // 100 with a reward of 20 ends showing 120.
        animateCount(scope, total, total + reward, delay, CountUpdateListener { setCoins(it) }, onEnd)
    }
}
