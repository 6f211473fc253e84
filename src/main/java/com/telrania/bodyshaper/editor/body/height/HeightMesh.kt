/*
 * Builds a regular grid of vertex coordinates over the bitmap size reported by the listener and
 * keeps an untouched copy of it. Each changeVertices call rebuilds the live vertices from that
 * copy, so successive offsets replace each other instead of adding up. isMeshConstructed is false
 * while the live array is being rewritten and true once it is done. The listener's invalidateMesh
 * is called after construction and after each successful change. Construction runs from init, so
 * the listener must already report bitmap sizes when this object is created.
 */
package com.telrania.bodyshaper.editor.body.height

import com.telrania.bodyshaper.editor.body.BaseMesh
import com.telrania.bodyshaper.editor.body.BaseMeshActionListener

class HeightMesh(private val mHeightMeshActionListener: BaseMeshActionListener) : BaseMesh() {

    /**
     * Baseline grid from doMeshConstruction; changeVertices only reads it, and each call starts
     * from a clone of it.
     */
    private var mArrVerticesTemp: FloatArray? = null

    override var mArrVertices: FloatArray? = null
    override var mWidthBlocks: Int = 40
    override var mHeightBlocks: Int = 40
    override var isMeshConstructed: Boolean = false

    init {
        doMeshConstruction()
    }

    override fun doMeshConstruction() {
        // Integer division gives cells of roughly 40 px, e.g. a 1000 px wide bitmap gives 25
        // blocks and 26 vertex columns.
        mWidthBlocks = (mHeightMeshActionListener.getBitmapWidth() / 40)
        mHeightBlocks = (mHeightMeshActionListener.getBitmapHeight() / 40)

        // Two floats (x, y) per vertex, e.g. 25 by 10 blocks gives 26 * 11 * 2 = 572 entries.
        mArrVertices = FloatArray(2 * (mWidthBlocks + 1) * (mHeightBlocks + 1))

        var index = 0

        for (indexHeight in 0..mHeightBlocks)
            for (indexWidth in 0..mWidthBlocks) {
                // Multiplying before dividing keeps the last column exactly at the bitmap width;
                // with width 1000 and 25 blocks, column 3 lands at 3000 / 25 = 120.
                val x = (mHeightMeshActionListener.getBitmapWidth() * indexWidth / mWidthBlocks).toFloat()
                val y = (mHeightMeshActionListener.getBitmapHeight() * indexHeight / mHeightBlocks).toFloat()
                mArrVertices!![index * 2] = x
                mArrVertices!![index * 2 + 1] = y
                index += 1
            }

        // Cloned so that later writes to mArrVertices never change the baseline.
        mArrVerticesTemp = mArrVertices!!.clone()
        isMeshConstructed = true
        mHeightMeshActionListener.invalidateMesh()
    }

    fun changeVertices(
        startIndex: Int,
        middleIndex: Int,
        endIndex: Int,
        intensity: Float
    ) {
        try {
            isMeshConstructed = false

            if (mArrVertices == null || mArrVerticesTemp == null) return

            // Restarting from the baseline means only the latest intensity shows, however many
            // calls came before.
            mArrVertices = mArrVerticesTemp!!.clone()

            var index = 0

            // Shift each vertex's y-coordinate depending on which index range it falls into
            for (indexHeight in 0..mHeightBlocks)
                for (indexWidth in 0..mWidthBlocks) {
                    when {
                        // Vertex indices run row by row, so a vertex at row r, column c has index
                        // r * (mWidthBlocks + 1) + c. With intensity 10, indices in [startIndex,
                        // middleIndex) move up 10, those in [middleIndex, endIndex) move down 10, those
                        // before startIndex move up 4, and all others move down 4.
                        index in startIndex until middleIndex ->
                            mArrVertices!![index * 2 + 1] =
                                mArrVerticesTemp!![index * 2 + 1] - intensity
                        index in middleIndex until endIndex ->
                            mArrVertices!![index * 2 + 1] =
                                mArrVerticesTemp!![index * 2 + 1] + intensity
                        index in 0 until startIndex -> mArrVertices!![index * 2 + 1] =
                            mArrVerticesTemp!![index * 2 + 1] - intensity/2.5f
                        else -> mArrVertices!![index * 2 + 1] =
                            mArrVerticesTemp!![index * 2 + 1] + intensity/2.5f
                    }
                    index += 1
                }

            mHeightMeshActionListener.invalidateMesh()
        } catch (e: IndexOutOfBoundsException) {
            isMeshConstructed = true
        } finally {
            // Runs on every exit, including the early return above, so the flag always ends true.
            isMeshConstructed = true
        }
    }
}
