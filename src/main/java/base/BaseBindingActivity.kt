/*
 * Gives screens a fixed creation sequence and a queue of work that waits for the next resume.
 * onCreate inflates the binding before any hook runs, so every hook may use binding. onResume runs
 * and empties the queue after the framework's own resume.
 */
package base

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.viewbinding.ViewBinding

/**
 * The screens' base: inflates the binding, sets it as content, then runs the hooks a screen
 * overrides, in this order: intent data, view, data, views, listeners, adapter, observers.
 */
abstract class BaseBindingActivity<B : ViewBinding> : AppCompatActivity() {
    @Suppress("PropertyName")
    open val TAG: String = javaClass.simpleName
    /**
     * Assigned in onCreate before any hook runs; reading it earlier throws.
     */
    lateinit var binding: B
    val context: Context get() = this

    /** Containers that hold this screen's ads. */
    val adViews = mutableListOf<ViewGroup>()
    private val onResumed = mutableListOf<() -> Unit>()

    abstract fun inflateBinding(): B

    open fun readIntentData() {}
    open fun initIntentData() {}
    open fun initView() {}
    open fun initData() {}
    open fun initViews() {}
    open fun setupViews() {}
    open fun setupListeners() {}
    open fun setupAdapter() {}
    open fun setupObservers() {}

    fun appContext(): Context = applicationContext

    /** Goes on once the screen's ad step is done. */
    fun proceed(next: Runnable) = next.run()

    /** Runs [block] now when the screen is resumed, else when it next resumes. */
    fun runWhenResumed(block: () -> Unit) {
        // A block given before resume, or while paused, waits in the queue; each queued block runs
        // only once.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) block() else onResumed.add(block)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflateBinding()
        setContentView(binding.root)
        readIntentData()
        initIntentData()
        initView()
        initData()
        initViews()
        setupViews()
        setupListeners()
        setupAdapter()
        setupObservers()
    }

    override fun onResume() {
        super.onResume()
        // The queue is copied and cleared before running, so a block queued while these run goes
        // into the emptied list, not the one being looped over.
        val pending = onResumed.toList()
        onResumed.clear()
        pending.forEach { it() }
    }
}
