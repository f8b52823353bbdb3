/*
 * Even indices are x and odd indices are y. For example, 0,0,4,1,3,5 gives left 0, top 0, right 4,
 * bottom 5.
 */
package utils

import android.graphics.RectF

/** The bounds of the corner points x0, y0, x1, y1, ... */
fun trapToRect(points: FloatArray): RectF {
    val xs = points.filterIndexed { i, _ -> i % 2 == 0 }
    val ys = points.filterIndexed { i, _ -> i % 2 == 1 }
    // An empty array makes min throw NoSuchElementException.
    return RectF(xs.min(), ys.min(), xs.max(), ys.max())
}
