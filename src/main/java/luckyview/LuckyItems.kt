/*
 * The lucky wheel's sectors that ship with the app, and a listener for the wheel stopping.
 */
package luckyview

/** One wheel sector: [value] coins, drawn with weight [probability]. */
data class LuckyItem(val value: Int, val probability: Int)

/** The wheel's items that ship with the app. */
object LuckyItems {
    /**
     * The list order is the wheel index that LuckyPool draws. The weights sum to 137, so on a
     * fresh round 200 coins has a chance of 1 in 137 and 5 coins 35 in 137.
     */
    val luckyList: List<LuckyItem> = listOf(
        LuckyItem(10, 30), LuckyItem(20, 20), LuckyItem(50, 8), LuckyItem(5, 35),
        LuckyItem(100, 3), LuckyItem(30, 15), LuckyItem(200, 1), LuckyItem(15, 25)
    )
}

interface LuckyStateListener {
    fun onSpinStopped(wheelIndex: Int)
}
