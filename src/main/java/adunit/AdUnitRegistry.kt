/*
 * Pairs a placement-lookup interface with a process-wide list that RewardAd fills as each instance
 * is built.
 */
package adunit

/** An ad unit bound to a placement. */
interface PlacedAd {
    fun placementId(): String
    fun destroy()
}

/** Every ad unit created, so a screen can release the one of its placement. */
object AdUnitRegistry {
    val units = mutableListOf<PlacedAd>()
}
