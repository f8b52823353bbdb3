/*
 * Once added as an observer, starts the animator on each onStart and cancels it on onStop; start
 * plays it again from the beginning.
 */
package com.valvobex.util

import android.animation.Animator
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Runs [animator] while its owner is started. */
class LifecycleAnimator(private val animator: Animator) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) = animator.start()

    override fun onStop(owner: LifecycleOwner) = animator.cancel()
}
