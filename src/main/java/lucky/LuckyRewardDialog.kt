/*
 * A dialog that shows the coins won and reports the user's choice once, through callback.
 */
package lucky

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import listener.ResultListener

/** Shows the coins won; [callback] gets 1 to collect, or 2 to collect and spin again after an ad. */
class LuckyRewardDialog(activity: Activity, value: Int, listener: ResultListener<Int>) : AppCompatDialog(activity) {
    var callback: ResultListener<Int>? = listener

    init {
        setContentView(R.layout.dialog_lucky_reward)
        // Not cancelable, so only the two buttons close the dialog and some result is always
        // reported.
        setCancelable(false)
        // Each lookup throws if the layout has no view with that id.
        findViewById<TextView>(R.id.tv_reward_value)!!.text = context.getString(R.string.lucky_reward_value, value)
        findViewById<TextView>(R.id.tv_collect)!!.setOnClickListener { close(1) }
        findViewById<TextView>(R.id.tv_spin_again)!!.setOnClickListener { close(2) }
    }

    private fun close(result: Int) {
        // Dismisses first, so the callback runs with the dialog already closing. A callback set to
        // null drops the result.
        dismiss()
        callback?.onResult(result)
    }
}
