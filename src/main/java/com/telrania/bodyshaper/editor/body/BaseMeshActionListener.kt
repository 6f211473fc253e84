package com.telrania.bodyshaper.editor.body

/**
 * Supplies bitmap dimensions to the mesh and asks for a redraw.
 */
interface BaseMeshActionListener {
    fun getBitmapWidth(): Int
    fun getBitmapHeight(): Int
    fun invalidateMesh()
}
