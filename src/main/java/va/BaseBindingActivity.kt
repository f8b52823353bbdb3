package va

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

/** The base of the upload and video screens: sets the binding as content, then runs initView and initData. */
abstract class BaseBindingActivity<B : ViewBinding> : AppCompatActivity() {
    @Suppress("PropertyName")
    open val TAG: String = javaClass.simpleName
    lateinit var binding: B

    abstract fun inflateBinding(): B
    abstract fun initView()
    abstract fun initData()

    fun getContext(): Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflateBinding()
        setContentView(binding.root)
        initView()
        initData()
    }
}
