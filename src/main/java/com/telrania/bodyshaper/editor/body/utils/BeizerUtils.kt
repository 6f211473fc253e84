package com.telrania.bodyshaper.editor.body.utils

import android.graphics.PointF

object BeizerUtils {
    // Evaluates the quadratic Bezier curve at t and stores the result in pointF
    fun getControlPoint(
        t: Float,
        startX: Float, startY: Float,
        controlX: Float, controlY: Float,
        endX: Float, endY: Float,
        pointF: PointF
    ) {
        // At t = 0.5 the weights are 0.25, 0.5 and 0.25 for start, control and end. t = 0 gives
        // start and t = 1 gives end.
        val temp = 1 - t
        pointF.x = temp * temp * startX +
                2 * t * temp * controlX + t * t * endX
        pointF.y = temp * temp * startY +
                2 * t * temp * controlY + t * t * endY
    }
}
