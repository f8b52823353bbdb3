/*
 * The lucky wheel's state. At construction it reads a TrackConfig saved as JSON in
 * SharedPreferences, resets the daily spin counter on a new day, and restores the shared drawn
 * list only if the saved items still match the shipped ones. requestConfig then publishes the
 * items, and requestSaveItem writes trackConfig back under one key.
 */
package lucky

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valvobex.wallpaper.data.CoinRepository
import event.Event
import luckyview.LuckyItem
import luckyview.LuckyItems
import org.json.JSONArray
import org.json.JSONObject
import prefs.SPUtils
import util.TimeUtils

class LuckyConfig(val luckyList: List<LuckyItem>)

/** The wheel's saved state: spins toward the history refresh, the day's free spin, the drawn items. */
class TrackConfig(
    var luckNumber: Int = 0,
    var exemptAdNumber: Int = 0,
    var exemptAdTime: Long = 0L,
    var alreadyLotteryList: List<Int> = emptyList(),
    var luckyList: List<LuckyItem> = emptyList(),
    var configState: Int = 0
)

/** The lucky wheel's state; config and history are local (shipped items, SharedPreferences). */
class LuckyViewModel : ViewModel() {
    val coinRepository = CoinRepository
    /**
     * The repository's LiveData is exposed directly, so the coin total follows every change the
     * repository makes.
     */
    val totalCoinsLiveData: LiveData<Int> = coinRepository.coinsLiveData
    val luckyConfig = MutableLiveData<LuckyConfig>()
    val loadingLiveData = MutableLiveData<Unit>()
    val itemLiveData = MutableLiveData<List<LuckyItem>>()
    private val _errorEvent = MutableLiveData<Event<Unit>>()
    val errorEvent: LiveData<Event<Unit>> = _errorEvent
    val lotteryHistory = MutableLiveData<List<Int>>()

    var lotteryData: LuckyItem? = null
    /**
     * The construction time, which init also compares with the stored day.
     */
    var adSource = System.currentTimeMillis()
    var spinFlag = false
    var rewardAdLoadDone = false
    /**
     * Read before init runs, so the day check and the drawn-list restore below use the saved
     * values.
     */
    var trackConfig = readTrackConfig()

    init {
        // A new day gives a new free spin.
        if (!TimeUtils.isSameDay(adSource, trackConfig.exemptAdTime)) {
            trackConfig.exemptAdTime = adSource
            trackConfig.exemptAdNumber = 0
        }
        // Clears the static list first, so indices left from an earlier screen do not mix with the
        // saved ones.
        LuckyPool.drawn.clear()
        // Data class equality compares every value and weight. If any shipped item changed, the
        // saved draws are dropped and a fresh round starts.
        if (trackConfig.luckyList == LuckyItems.luckyList) LuckyPool.drawn.addAll(trackConfig.alreadyLotteryList)
        requestConfig()
    }

    /** Loads the wheel's items; a new round starts once every item was drawn. */
    fun requestConfig() {
        // Signals loading before the items are checked, so observers see it even when loading ends
        // in an error.
        loadingLiveData.value = Unit
        val list = LuckyItems.luckyList
        if (list.isEmpty()) {
            // With no items, an error event is posted and neither luckyConfig nor itemLiveData
            // changes.
            _errorEvent.value = Event(Unit)
            return
        }
        // Once every index was drawn, for example 8 of 8, the round starts again with nothing
        // drawn.
        if (LuckyPool.drawn.size >= list.size) LuckyPool.drawn.clear()
        luckyConfig.value = LuckyConfig(list)
        itemLiveData.value = list
    }

    /** Reads the coin values won this round, then runs [callback]. */
    fun requestLotteryHistory(callback: () -> Unit) {
        // Indices outside the item list are skipped. Otherwise the values come in draw order.
        lotteryHistory.value = LuckyPool.drawn.mapNotNull { LuckyItems.luckyList.getOrNull(it)?.value }
        callback()
    }

    /**
     * Writes trackConfig as it stands. The shared drawn list is saved only after it has been
     * copied into alreadyLotteryList.
     */
    fun requestSaveItem() {
        val config = trackConfig
        val json = JSONObject().put("luckNumber", config.luckNumber).put("exemptAdNumber", config.exemptAdNumber)
            .put("exemptAdTime", config.exemptAdTime).put("configState", config.configState)
            .put("alreadyLotteryList", JSONArray(config.alreadyLotteryList))
            .put("luckyList", JSONArray(config.luckyList.map { JSONArray(listOf(it.value, it.probability)) }))
        // With prefs not initialised, nothing is written.
        SPUtils.prefs?.edit()?.putString(KEY, json.toString())?.apply()
    }

    private fun readTrackConfig(): TrackConfig {
        // No prefs, or no saved string, gives a TrackConfig with all defaults.
        val json = SPUtils.prefs?.getString(KEY, null)?.let(::JSONObject) ?: return TrackConfig()
        // Reads exactly the keys requestSaveItem writes, and getInt and getJSONArray throw on a
        // key that is missing.
        val drawn = json.getJSONArray("alreadyLotteryList")
        val items = json.getJSONArray("luckyList")
        return TrackConfig(
            json.getInt("luckNumber"), json.getInt("exemptAdNumber"), json.getLong("exemptAdTime"),
            List(drawn.length()) { drawn.getInt(it) },
            List(items.length()) { items.getJSONArray(it).run { LuckyItem(getInt(0), getInt(1)) } },
            json.getInt("configState")
        )
    }

    companion object {
        private const val KEY = "lucky_track_config"
    }
}
