/*
 * Base for a block-grid mesh whose vertex array subclasses build in doMeshConstruction.
 */
package com.telrania.bodyshaper.editor.body

abstract class BaseMesh {
    abstract var mWidthBlocks: Int
    abstract var mHeightBlocks: Int
    abstract var mArrVertices: FloatArray?
    abstract var isMeshConstructed: Boolean
    protected abstract fun doMeshConstruction()
}
