/*
 * Serializable models for user-made wallpapers. Each kind adds its own media to the shared image,
 * colour and credits, and the nested parts are Serializable so SerialParcelable can serialize
 * them.
 */
package com.valvobex.wallpaper.data.model.diy

import com.valvobex.wallpaper.data.model.SerialParcelable
import java.io.Serializable
import java.util.UUID

/** A wallpaper the user made: a static one is its image at [imgUrl] over [bgColor]; the kinds below extend it. */
open class DiyWallpaper(
    var id: String = UUID.randomUUID().toString(),
    var imgUrl: String = "",
    var bgColor: String = "",
    var title: String = "",
    var designer: String = ""
) : SerialParcelable()

/**
 * Each call gives a new blank wallpaper with its own random id, because the id default is
 * evaluated on every construction.
 */
fun emptyDiyWallpaper() = DiyWallpaper()

class DiyVideoWallpaper(var videoUrl: String = "") : DiyWallpaper()

/** How far a parallax layer moves with the device, -1..1 on each axis. */
class ParallaxPower(var powerX: Float = 0f, var powerY: Float = 0f) : Serializable

class ParallaxLayer(var url: String = "", var power: ParallaxPower = ParallaxPower()) : Serializable

class DiyParallaxWallpaper(val layers: MutableList<ParallaxLayer> = mutableListOf()) : DiyWallpaper()

/** One falling element of a gravity wallpaper; [density] sets its speed. */
class GravityElement(var url: String = "", var density: Float = 100f) : Serializable

class DiyGravityWallpaper(val elements: MutableList<GravityElement> = mutableListOf()) : DiyWallpaper()
