package com.telrania.bodyshaper.editor.body.waist.model

/**
 * Centre of one arrow handle. The bitmap position is the top-left corner of its icon, which is
 * `padding` px square and centred on (x, y).
 */
class ArrowModel(private val mPadding: Float) {
    var x = 0f
    var y = 0f

    val bitmapX: Float
        get() = x - mPadding / 2
    val bitmapY: Float
        get() = y - mPadding / 2
}
