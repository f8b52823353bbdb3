/*
 * Draws wheel sectors by weight, without replacing them, for one round. The drawn indices live in
 * the companion object, so every LuckyPool instance and LuckyViewModel share one list. The list is
 * emptied when a round ends and refilled from the saved config.
 */
package lucky

import luckyview.LuckyItem
import luckyview.LuckyItems
import kotlin.random.Random

/** The wheel's draw: weighted among the items not yet drawn this round. */
class LuckyPool {
    var drawMode = 0
    /**
     * Always reads the shipped items, so indices match LuckyItems.luckyList.
     */
    val luckyItems: List<LuckyItem> get() = LuckyItems.luckyList
    val probabilities: List<Int> get() = luckyItems.map { it.probability }

    /** Indices drawn this round; kept across screens by the trackConfig (restored by LuckyViewModel). */
    val drawnItems: MutableList<Int> get() = drawn
    val drawnProbabilities: List<Int> get() = drawn.map { probabilities[it] }

    /** Draws and marks an index not drawn yet, or -1 when all are drawn. */
    fun draw(): Int {
        // Only items not drawn yet this round take part in the draw.
        val left = luckyItems.indices.filter { it !in drawn }
        // With all 8 items left the weights sum to 137, so roll is 0 to 136. When no items are
        // left the sum is 0, it is raised to 1 so nextInt does not throw, and roll is 0.
        var roll = Random.nextInt(left.sumOf { probabilities[it] }.coerceAtLeast(1))
        // Subtracts weights in index order until roll goes below zero. For example, roll 40 minus
        // 30 is 10, and 10 minus 20 is -10, so index 1 is drawn. No item left gives -1.
        val index = left.firstOrNull { roll -= probabilities[it]; roll < 0 } ?: left.lastOrNull() ?: -1
        markDrawn(index)
        return index
    }

    fun markDrawn(index: Int) {
        // -1 is never recorded, so an exhausted draw leaves the list as it was.
        if (index >= 0) drawn.add(index)
    }

    fun clear() = drawn.clear()

    companion object {
        // Static, so the state survives new LuckyPool and LuckyViewModel instances for as long as
        // the process runs.
        val drawn = mutableListOf<Int>()
    }
}
