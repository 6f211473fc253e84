/*
 * Builds a regular grid of vertices over the listener's bitmap and bends it sideways around two
 * lists of control points. Construction runs from init and fills mArrVertices with interleaved x,y
 * pairs, row by row, then keeps an untouched copy in mArrVerticesTemp. Each changeMeshCoordinates
 * call restores that copy, runs the left pass and then the right pass, and asks the listener to
 * redraw. isMeshConstructed is false while the array is being rewritten.
 */
package com.telrania.bodyshaper.editor.body.hip

import android.graphics.PointF

import com.telrania.bodyshaper.editor.body.BaseMesh
import com.telrania.bodyshaper.editor.body.BaseMeshActionListener
import com.telrania.bodyshaper.editor.body.utils.MeshUtils

class HipMesh(private val mHipMeshActionListener: BaseMeshActionListener) : BaseMesh() {
    override var mArrVertices: FloatArray? = null

    /**
     * Holds the undeformed grid from construction; every deformation reads its base positions
     * here, so repeated calls never add their shifts together.
     */
    private var mArrVerticesTemp: FloatArray? = null

    override var mWidthBlocks: Int = 40
    override var mHeightBlocks: Int = 40

    override var isMeshConstructed = false

    init {
        doMeshConstruction()
    }

    override fun doMeshConstruction() {
        // Blocks are 40 px wide and tall, rounded down by integer division: an 800 x 1200 bitmap
        // gives 20 x 30 blocks.
        mWidthBlocks = mHipMeshActionListener.getBitmapWidth() / 40
        mHeightBlocks = mHipMeshActionListener.getBitmapHeight() / 40
        // There is one more vertex than blocks in each direction, with two floats each; for 20 x
        // 30 blocks that is 2 * 21 * 31 = 1302 floats.
        mArrVertices =
            FloatArray(2 * (mWidthBlocks + 1) * (mHeightBlocks + 1))

        var x: Float
        var y: Float
        var index = 0
        for (iy in 0..mHeightBlocks) {
            for (ix in 0..mWidthBlocks) {
                // Multiplying before dividing in integers puts the last column exactly on the full
                // bitmap width. For 800 px and 20 blocks, column 1 sits at x = 40.
                x = (ix * mHipMeshActionListener.getBitmapWidth() / mWidthBlocks).toFloat()
                y = (iy * mHipMeshActionListener.getBitmapHeight() / mHeightBlocks).toFloat()
                mArrVertices!![index * 2] = x
                mArrVertices!![index * 2 + 1] = y
                index += 1
            }
        }
        // This snapshot is taken before any deformation, and changeMeshCoordinates restores from
        // it.
        mArrVerticesTemp = mArrVertices!!.clone()
        isMeshConstructed = true
        mHipMeshActionListener.invalidateMesh()
    }

    fun changeMeshCoordinates(
        listLeftControlPoints: List<PointF>,
        listRightControlPoints: List<PointF>,
        intensity: Float
    ) {
        if (mArrVertices == null || mArrVerticesTemp == null) return
        try {
            // The flag is cleared while vertices are being rewritten and is set again once both
            // passes finish, or once a failed pass is undone.
            isMeshConstructed = false

            // Starting from the undeformed grid makes the result depend only on the current
            // intensity, not on earlier calls.
            mArrVertices = mArrVerticesTemp!!.clone()

            //left
            val peakShift = intensity * 2
            // The peak shift is twice the given intensity. The left pass runs first, so the right
            // pass tests bounds against vertex positions that the left pass may already have
            // moved.
            changeMeshCoordinatesWrtLeftPath(listLeftControlPoints, peakShift)

            //right
            changeMeshCoordinatesWrtRightPath(listRightControlPoints, peakShift)

            isMeshConstructed = true
            mHipMeshActionListener.invalidateMesh()

        } catch (e: IndexOutOfBoundsException) {
            // Writes two slots either side of a selected index can fall outside the array; on such
            // a failure the partial deformation is dropped and the undeformed grid is shown
            // instead.
            mArrVertices = mArrVerticesTemp!!.clone()
            isMeshConstructed = true
            mHipMeshActionListener.invalidateMesh()
        }
    }

    private fun changeMeshCoordinatesWrtLeftPath(
        listLeftControlPoints: List<PointF>,
        intensity: Float
    ) {
        // Shifts ramp up to the full intensity at the middle control point and back down to zero
        // at the last one. With 5 points, midIndex = 2, leftIntensityX = I/3 and rightIntensityX =
        // I/2, so the points get I/3, 2I/3, I, I/2 and 0. An empty list gives midIndex 0 and no
        // work.
        val midIndex = (listLeftControlPoints.size - 1).div(2)

        val leftIntensityX = intensity / (0 + midIndex + 1)
        val rightIntensityX = intensity / (listLeftControlPoints.size - 1 - midIndex)

        var index1 = 0
        for (iy in 0..mHeightBlocks) {
            for (ix in 0..mWidthBlocks) {
                var i = 0
                while (i < listLeftControlPoints.size) {
                    // Every vertex is checked against every control point. The check uses the
                    // vertex's current position and the grid corner one block right and down; for
                    // the last column and row that corner lies beyond the bitmap.
                    if (MeshUtils.isInBounds(
                            mArrVertices!![index1 * 2], mArrVertices!![index1 * 2 + 1],
                            (((ix + 1) * mHipMeshActionListener.getBitmapWidth()) / mWidthBlocks).toFloat(),
                            (((iy + 1) * mHipMeshActionListener.getBitmapHeight()) / mHeightBlocks).toFloat(),
                            listLeftControlPoints[i].x, listLeftControlPoints[i].y
                        )
                    ) {
                        // selectedPoint.x is used directly as an index into the vertex array.
                        val selectedPoint = MeshUtils.getNearestIndex(
                            listLeftControlPoints[i].x, listLeftControlPoints[i].y, index1,
                            mArrVertices!!, mWidthBlocks
                        )

                        // The value is computed from the untouched copy, so when several control
                        // points select the same vertex, the later one overwrites the earlier one
                        // rather than adding to it. This pass subtracts the shift.
                        mArrVertices!![selectedPoint.x] =
                            if (midIndex > i) {
                                mArrVerticesTemp!![selectedPoint.x] - (i + 1) * leftIntensityX
                            } else if (midIndex == i) {
                                mArrVerticesTemp!![selectedPoint.x] - intensity
                            } else {
                                mArrVerticesTemp!![selectedPoint.x] - (intensity - (i - (0 + midIndex + 1) + 1) * (rightIntensityX))
                            }

                        // Each vertex takes two floats, so offsets -2 and +2 reach the same
                        // component of the neighbouring vertices before and after it in the array;
                        // those get the same shift.
                        mArrVertices!![selectedPoint.x - 2] =
                            if (midIndex > i) {
                                mArrVerticesTemp!![selectedPoint.x - 2] - (i + 1) * leftIntensityX
                            } else if (midIndex == i) {
                                mArrVerticesTemp!![selectedPoint.x - 2] - intensity
                            } else {
                                mArrVerticesTemp!![selectedPoint.x - 2] - (intensity - (i - (0 + midIndex + 1) + 1) * (rightIntensityX))
                            }

                        mArrVertices!![selectedPoint.x + 2] =
                            if (midIndex > i) {
                                mArrVerticesTemp!![selectedPoint.x + 2] - (i + 1) * leftIntensityX
                            } else if (midIndex == i) {
                                mArrVerticesTemp!![selectedPoint.x + 2] - intensity
                            } else {
                                mArrVerticesTemp!![selectedPoint.x + 2] - (intensity - (i - (0 + midIndex + 1) + 1) * (rightIntensityX))
                            }
                    }
                    i++
                }
                // The index advances once per vertex, matching the row-major layout built by
                // doMeshConstruction.
                index1 += 1
            }
        }
    }

    private fun changeMeshCoordinatesWrtRightPath(
        listRightControlPoints: List<PointF>,
        intensity: Float
    ) {
        // Mirrors the left pass with the same ramp, but adds the shift instead of subtracting it
        // and selects vertices through getNearestIndexForLeft.
        val midIndex = (listRightControlPoints.size - 1).div(2)

        val leftIntensityX = intensity / (0 + midIndex + 1)
        val rightIntensityX = intensity / (listRightControlPoints.size - 1 - midIndex)

        var index = 0
        for (iy in 0..mHeightBlocks) {
            for (ix in 0..mWidthBlocks) {
                var i = 0
                while (i < listRightControlPoints.size) {
                    if (MeshUtils.isInBounds(
                            mArrVertices!![index * 2], mArrVertices!![index * 2 + 1],
                            (((ix + 1) * mHipMeshActionListener.getBitmapWidth()) / mWidthBlocks).toFloat(),
                            (((iy + 1) * mHipMeshActionListener.getBitmapHeight()) / mHeightBlocks).toFloat(),
                            listRightControlPoints[i].x, listRightControlPoints[i].y
                        )
                    ) {
                        val selectedPoint = MeshUtils.getNearestIndexForLeft(
                            listRightControlPoints[i].x, listRightControlPoints[i].y, index,
                            mArrVertices!!, mWidthBlocks
                        )

                        // The centre, +2 and -2 slots are written in that order; each reads from
                        // mArrVerticesTemp, so the order does not change the result.
                        mArrVertices!![selectedPoint.x] =
                            if (midIndex > i) {
                                mArrVerticesTemp!![selectedPoint.x] + (i + 1) * leftIntensityX
                            } else if (midIndex == i) {
                                mArrVerticesTemp!![selectedPoint.x] + intensity
                            } else {
                                mArrVerticesTemp!![selectedPoint.x] + (intensity - (i - (0 + midIndex + 1) + 1) * (rightIntensityX))
                            }

                        mArrVertices!![selectedPoint.x + 2] =
                            if (midIndex > i) {
                                mArrVerticesTemp!![selectedPoint.x + 2] + (i + 1) * leftIntensityX
                            } else if (midIndex == i) {
                                mArrVerticesTemp!![selectedPoint.x + 2] + intensity
                            } else {
                                mArrVerticesTemp!![selectedPoint.x + 2] + (intensity - (i - (0 + midIndex + 1) + 1) * (rightIntensityX))
                            }

                        mArrVertices!![selectedPoint.x - 2] =
                            if (midIndex > i) {
                                mArrVerticesTemp!![selectedPoint.x - 2] + (i + 1) * leftIntensityX
                            } else if (midIndex == i) {
                                mArrVerticesTemp!![selectedPoint.x - 2] + intensity
                            } else {
                                mArrVerticesTemp!![selectedPoint.x - 2] + (intensity - (i - (0 + midIndex + 1) + 1) * (rightIntensityX))
                            }
                    }
                    i++
                }
                index += 1
            }
        }
    }
}
