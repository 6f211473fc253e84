package com.telrania.bodyshaper.editor.body.breast.model

/**
 * Top-left corner of one resize handle icon. Both values default to zero.
 */
class BitmapResizerModel {
    var bitmapX = 0f
    var bitmapY = 0f
}
