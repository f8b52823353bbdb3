/*
 * The puzzle's out-of-lives dialog. Its look comes from the fragment arguments and its actions
 * from companion callbacks. onCreateView reads resource ids and texts from the arguments, wires
 * positive to sureCallback and negative to dismiss plus negativeCallback, and sets up an optional
 * bottom ad slot. onDismiss fires dismissCallback.
 */
package dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import base.BaseDialogFragment
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R

/**
 * The puzzle's out-of-lives dialog: content, a positive action (with an ad mark when isShowAdState)
 * and a negative one; its look and callbacks are set on the companion before it is shown.
 */
class HealthDialogFragment : BaseDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back and outside taps cannot close it; only the negative button or code dismisses it.
        isCancelable = false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_health, container, false)
        // With no arguments an empty Bundle is used, so every getInt falls back to its default, or
        // to 0 where none is given.
        val args = arguments ?: Bundle()
        val res = resources
        // generalHeight holds a dimen resource id, not pixels, and is converted here. Without it,
        // puzzle_health_dialog_height is used.
        view.minimumHeight = res.getDimensionPixelSize(args.getInt("generalHeight", R.dimen.puzzle_health_dialog_height))
        view.findViewById<ImageView>(R.id.iv_general).setImageResource(args.getInt("generalSrcId"))
        view.findViewById<TextView>(R.id.tv_content).run {
            text = args.getCharSequence("content")
            // contentColor must be a color resource id; 0 or an unknown id makes getColor throw
            // Resources.NotFoundException.
            setTextColor(ContextCompat.getColor(context, args.getInt("contentColor")))
        }
        view.findViewById<TextView>(R.id.tv_positive).run {
            text = args.getCharSequence("positive")
            // The ad mark is placed on the left only when isShowAdState is true. Otherwise the
            // compound drawables stay as the layout sets them.
            if (args.getBoolean("isShowAdState")) setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_puzzle_ad_mark_b, 0, 0, 0)
            // A positive click does not dismiss. sureCallback is read at click time and must close
            // the dialog itself if that is wanted.
            setOnClickListener { sureCallback?.invoke() }
        }
        view.findViewById<TextView>(R.id.tv_negative).run {
            text = args.getCharSequence("negative")
            setBackgroundResource(args.getInt("negativeBgResId"))
            setOnClickListener {
                // The dialog is dismissed before negativeCallback runs, and dismissCallback still
                // fires through onDismiss.
                dismissAllowingStateLoss()
                negativeCallback?.invoke()
            }
        }
        view.findViewById<View>(R.id.fl_bottom_ad).run {
            // With GONE when hasExistBottomAd is false or absent, the slot takes no space.
            visibility = if (args.getBoolean("hasExistBottomAd")) View.VISIBLE else View.GONE
            // bottomAdHeight, like generalHeight, is a dimen id, defaulting to
            // puzzle_bottom_ad_height. It is set before the view is attached, so the first layout
            // picks it up.
            layoutParams.height = res.getDimensionPixelSize(args.getInt("bottomAdHeight", R.dimen.puzzle_bottom_ad_height))
            // A null touchListener leaves the slot with no touch handler.
            setOnTouchListener(touchListener)
        }
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whichever path caused it, after the base class has handled it.
        dismissCallback?.invoke()
    }

    /**
     * Shared across instances and never cleared here, so callbacks stay set until replaced.
     */
    companion object {
        val bundle = Bundle()
        var sureCallback: (() -> Unit)? = null
        var negativeCallback: (() -> Unit)? = null
        var dismissCallback: (() -> Unit)? = null
        var touchListener: View.OnTouchListener? = null
    }
}
