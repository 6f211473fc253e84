/*
 * Callbacks a handler uses to request a redraw and read the view's size.
 */
package com.telrania.bodyshaper.editor.body

interface BaseHandlerListener {
    fun doInvalidation()
    fun getViewWidth(): Float
    fun getViewHeight(): Float
}
