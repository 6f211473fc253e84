/*
 * Mutable line endpoints; the bitmap point sits 100 left of and 25 above the stop point.
 */
package com.telrania.bodyshaper.editor.body.height.model

class LineModel{

    var startX: Float = 0f
    var startY: Float = 0f
    var stopX: Float = 0f
    var stopY: Float = 0f

    val bitmapX get() = stopX - 100
    val bitmapY get() = stopY - 25

}
