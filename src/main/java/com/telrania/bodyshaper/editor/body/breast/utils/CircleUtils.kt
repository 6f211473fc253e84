/*
 * Returns the coordinates of the point at a given angle, in degrees, on a circle around an origin.
 */
package com.telrania.bodyshaper.editor.body.breast.utils

import kotlin.math.cos
import kotlin.math.sin

object CircleUtils {

    /**
     * For example, origin 10, radius 5 and angle 0 give 15, while angle 180 gives 5.
     */
    fun getX(originX: Float, radius: Float, angle: Float): Float {
        return originX + radius * cos(Math.toRadians(angle.toDouble())).toFloat()
    }

    fun getY(originY: Float, radius: Float, angle: Float): Float {
        return originY + radius * sin(Math.toRadians(angle.toDouble())).toFloat()
    }
}
