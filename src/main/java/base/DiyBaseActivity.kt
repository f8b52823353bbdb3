/*
 * Lets an editor declare its binding once and use it, typed as viewBinding, from both hooks
 * onward.
 */
package base

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

/** The DIY editors' base: sets the binding as content, then runs initViews and setupSafely. */
abstract class DiyBaseActivity<B : ViewBinding> : AppCompatActivity() {
    @Suppress("PropertyName")
    open val TAG: String = javaClass.simpleName
    lateinit var viewBinding: B
    val hostActivity: Activity get() = this

    /** Containers that hold this screen's ads. */
    val adContainers = mutableListOf<ViewGroup>()

    abstract fun createViewBinding(): ViewBinding
    open fun initViews() {}
    open fun setupSafely() {}

    /** Goes on once the screen's banner step is done. */
    fun setBannerCallback(callback: Runnable) = callback.run()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is unchecked because B is erased. A subclass must return its own binding type,
        // or a ClassCastException appears where a member of B is first used.
        @Suppress("UNCHECKED_CAST")
        viewBinding = createViewBinding() as B
        setContentView(viewBinding.root)
        initViews()
        setupSafely()
    }
}
