/*
 * Shows a two-page store dialog of hint and life items, with the current amounts in a header. In
 * onViewCreated, the arguments fill the adapter and the header, and the tabs follow the pager
 * through TabLayoutMediator and the page callback. A click on a row goes to StoreItemClickHandler.
 * That handler either marks the row loading and posts a fragment result, or calls startStoreAction
 * to count a header label up. The close actions and a cancel write clickBack into the companion
 * Bundle resultArgs.
 */
package puzzle.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import anim.animateCount
import base.BaseDialogFragment
import coins.CoinsViewModel
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.google.android.material.tabs.TabLayoutMediator
import com.valvobex.wallpaper.data.model.puzzle.PuzzleStore
import com.valvobex.wallpaper.data.model.puzzle.emptyPuzzleStore
import com.valvobex.wallpaper.ui.puzzle.PuzzleActivity
import databinding.DialogPuzzleStoreBinding
import event.EventObserver
import listener.CountUpdateListener
import live.LiveViewModel
import ext.autoCleaned as autoCleared
import ext.requireContextX

class PuzzleStoreDialog : BaseDialogFragment() {

    /**
     * Filled from the "source" argument in onViewCreated, and empty when that argument is absent.
     */
    var source: String = ""
    /**
     * Read from the "puzzle_store" argument. StoreItemClickHandler looks items up here, not in the
     * adapter, so while this is null every click shows the error toast.
     */
    var puzzleStore: PuzzleStore? = null

    // The hint and life amounts shown in the header
    var hintAmount = 0
    var lifeAmount = 0

    /**
     * Its event value is copied into adapter.userCoin, and every page is then rebound.
     */
    private val storeStateModel by viewModels<PuzzleStoreViewModel> { requireContextX() }

    /**
     * Scoped to the host activity, so coin and life updates posted there reach this dialog.
     */
    private val puzzleViewModel by activityViewModels<CoinsViewModel>()
    private val liveViewModel by activityViewModels<LiveViewModel>()

    var binding: DialogPuzzleStoreBinding by autoCleared()

    /**
     * Created with the fragment, but its store is set only in onViewCreated, and onBindViewHolder
     * binds nothing until then.
     */
    private val adapter = StoreListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CenterDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Requested on the window before the content view is added, since requestFeature has no
        // effect once content is set.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        binding = DialogPuzzleStoreBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The back key and outside touches no longer cancel the dialog, so the cancel listener
        // runs only when cancel() is called directly, and it then records clickBack as the close
        // button does.
        dialog?.run {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setOnCancelListener { resultArgs.putBoolean("clickBack", true) }
        }
        dialog?.window?.attributes?.windowAnimations = R.style.BottomSlideAnimeStyle
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.run {
            source = getString("source", "")
            puzzleStore = getParcelable("puzzle_store")
            hintAmount = getInt("store_hint", 0)
            lifeAmount = getInt("store_live", 0)
        }
        // Falls back to an empty store so that both pages are bound with empty lists instead of
        // being skipped.
        adapter.store = puzzleStore ?: emptyPuzzleStore()
        binding.viewPager.adapter = adapter

        val tabLayout = binding.tabLayout
        val viewPager = binding.viewPager
        // Each tab gets a custom view whose ll_tab_view and tv_tab_text the page callback
        // restyles. Position 0 is labelled as hints and any other position as lives.
        val tabLayoutMediator = TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.customView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_tab_item_view, null)
            tab.view.findViewById<AppCompatTextView>(R.id.tv_tab_text).text =
                if (position == 0) getString(R.string.puzzle_store_hint_text) else getString(R.string.puzzle_store_live_text)
        }
        tabLayoutMediator.attach()
        // Registered after attach, so the first onPageSelected finds every tab's custom view
        // already in place.
        viewPager.registerOnPageChangeCallback(pageChangeListener)
        binding.actionHint.text = "x $hintAmount"
        binding.actionLife.text = "x $lifeAmount"


        // Receives clicks from both pages, each already tagged with its store type and row
        // position.
        adapter.itemClickListener = StoreItemClickHandler(this)
        binding.ivClose.setOnClickListener {
            resultArgs.putBoolean("clickBack", true)
            dismissAllowingStateLoss()
        }
        binding.coinLayout.setOnClickListener {
            resultArgs.putBoolean("clickBack", true)
            dismissAllowingStateLoss()
        }
        // Every touch is passed to touchCallback, if one is set, and is consumed by returning
        // true.
        binding.adBottomView.setOnTouchListener { v, event ->
            touchCallback?.invoke(event)
            v.performClick()
            true
        }
        puzzleViewModel.coins.observe(viewLifecycleOwner, EventObserver { coins ->
            binding.coinLayout.setCoins(coins)
        })
        // Pushing the count into the adapter alone does not reach the lists; the full rebind hands
        // it to each list through setCurrentUserCoin.
        storeStateModel.event.observe(viewLifecycleOwner) { coin ->
            adapter.userCoin = coin
            adapter.notifyDataSetChanged()
        }
        // Sets the label to the delivered value. lifeAmount already holds it for a purchase, as
        // startStoreAction sets it when its count-up starts.
        liveViewModel.storeLiveFlow.observe(viewLifecycleOwner, EventObserver { lives ->
            // Lives were bought
            clearLoading(2)
            // Refresh the lives shown
            binding.actionLife.text = "x $lives"
        })
        // Runs last, after the views and all observers are set up.
        afterAdCallback?.invoke()
    }

    /**
     * Turns off loading on every row of the bound page whose store type matches. If no bound page
     * has that type, nothing happens.
     */
    private fun clearLoading(type: Int) {
        adapter.findListByType(type)?.run {
            storeList.forEach { it.setLoading(false) }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Only the row at position stays loading and the rest are cleared; position 1 in a three-row
     * list gives false, true, false. A position outside the list clears every row.
     */
    fun setItemLoading(type: Int, position: Int) {
        adapter.findListByType(type)?.run {
            storeList.forEachIndexed { index, item ->
                item.setLoading(index == position)
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * On each page change, the tab at the new position gets the selected background and colour,
     * and every other tab is reset to no background and the normal colour.
     */
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            binding.tabLayout.let { tabLayout ->
                for (tabIndex in 0 until tabLayout.tabCount) {
                    tabLayout.getTabAt(tabIndex)?.customView?.run {
                        setTabSelected(findViewById(R.id.ll_tab_view), findViewById(R.id.tv_tab_text), tabIndex == position)
                    }
                }
            }
        }
    }

    fun setTabSelected(layout: LinearLayout, textView: AppCompatTextView, isSelected: Boolean) {
        if (isSelected) {
            layout.setBackgroundResource(R.drawable.bg_shape_corners_10_solid_d1beed)
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.puzzle_store_tab_text_select_color))
        } else {
            layout.background = null
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.puzzle_store_tab_text_normal_color))
        }
    }

    // Counts the hint (type 1) or life (type 2) amount up from the current value by the bought amount
    internal fun startStoreAction(type: Int, position: Int, amount: Int, price: Int) {
        // Returns early only when the host is a PuzzleActivity whose control returns false. Any
        // other host, or a null control, yields null, which is not false, so the count still runs.
        if ((activity as? PuzzleActivity)?.control?.addReward(type, position, amount, price) == false) return
        val startAmount: Int
        val actionView = if (type == 2) {
            startAmount = lifeAmount
            binding.actionLife
        } else {
            startAmount = hintAmount
            binding.actionHint
        }
        // For example, lifeAmount 3 and amount 5 counts the label from 3 to 8. The field becomes 8
        // at once, so a second buy during the count starts from 8, and each count ends on the
        // field's latest total.
        val finalAmount = startAmount + amount
        if (type == 2) {
            lifeAmount = finalAmount
        } else {
            hintAmount = finalAmount
        }
        animateCount(lifecycleScope, startAmount, finalAmount, 0L, CountUpdateListener { value ->
            actionView.text = "x $value"
        }) { actionView.text = "x ${if (type == 2) lifeAmount else hintAmount}" }
    }


    companion object {
        /**
         * Held in the companion, so one Bundle is shared by every instance and outlives each
         * dialog. A clickBack value stays in it until other code removes it.
         */
        val resultArgs = Bundle()

        /**
         * Set from outside and kept across instances. onViewCreated calls it each time a dialog's
         * view is created.
         */
        var afterAdCallback: (() -> Unit)? = null
        var touchCallback: ((MotionEvent) -> Unit)? = null

    }


}
