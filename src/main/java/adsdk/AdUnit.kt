package adsdk

/** The ad unit a placement loaded. */
class AdUnit(val unitId: String)
