package com.telrania.bodyshaper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.widget.ImageView

/**
 * An ImageView drawn inside the largest circle that fits within its padding. The image is
 * centre-cropped to fill the circle; a drawable with no size of its own, such as a colour set
 * through setImageResource, fills it. Colour filters apply as in ImageView; the background is
 * not clipped.
 */
class CircleImageView(context: Context) : ImageView(context) {

    private val mPathCircle = Path()

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    override fun onDraw(canvas: Canvas) {
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        mPathCircle.reset()
        mPathCircle.addCircle(
            paddingLeft + contentWidth / 2f,
            paddingTop + contentHeight / 2f,
            Math.min(contentWidth, contentHeight) / 2f,
            Path.Direction.CW
        )
        canvas.save()
        canvas.clipPath(mPathCircle)
        super.onDraw(canvas)
        canvas.restore()
    }
}
