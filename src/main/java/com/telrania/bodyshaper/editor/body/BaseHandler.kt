package com.telrania.bodyshaper.editor.body

/**
 * Contract for touch-driven mesh deformers; implementors expose mesh vertices and dimensions for
 * drawing.
 */
abstract class BaseHandler {
    companion object {
        const val TOUCH_BITMAP_SIZE = 50f
    }

    abstract val meshVerticesArray: FloatArray
    abstract val isMeshDrawable: Boolean
    abstract val meshWidth: Int
    abstract val meshHeight: Int

    abstract fun shouldHandleTouch(touchX: Float, touchY: Float): Boolean
    abstract fun handleTouch(touchX: Float, touchY: Float): Boolean
    abstract fun onViewReady()
    abstract fun onTouchStopped()
}
