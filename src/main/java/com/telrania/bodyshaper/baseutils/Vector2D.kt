package com.telrania.bodyshaper.baseutils

import android.graphics.PointF

/**
 * A PointF used as a 2D vector. PointF.set(PointF) copies another vector into this one.
 */
class Vector2D : PointF() {

    companion object {
        /**
         * Signed angle in degrees turning vector1 onto vector2, in (-180, 180]; positive is
         * clockwise on screen, where y points down.
         */
        @JvmStatic
        fun getAngle(vector1: Vector2D, vector2: Vector2D): Float {
            var degrees = Math.toDegrees(
                (Math.atan2(vector2.y.toDouble(), vector2.x.toDouble())
                        - Math.atan2(vector1.y.toDouble(), vector1.x.toDouble()))
            ).toFloat()
            if (degrees > 180f) {
                degrees -= 360f
            } else if (degrees <= -180f) {
                degrees += 360f
            }
            return degrees
        }
    }
}
