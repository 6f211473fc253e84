/*
 * Lays a regular grid of vertices over the bitmap and bends it along a left and a right list of
 * control points. The grid is stored row by row as interleaved coordinate pairs, and a copy of the
 * untouched grid is kept. Each call to changeMeshCoordinates restores the grid from that copy,
 * adds offsets along the left path, subtracts offsets along the right path and then notifies the
 * listener. Offsets grow toward the middle control point and shrink after it, so the largest shift
 * sits at the centre of each path.
 */
package com.telrania.bodyshaper.editor.body.waist

import android.graphics.Point
import android.graphics.PointF

import com.telrania.bodyshaper.editor.body.BaseMesh
import com.telrania.bodyshaper.editor.body.BaseMeshActionListener
import com.telrania.bodyshaper.editor.body.utils.MeshUtils

/**
 * The constructor builds the grid at once, so the listener's bitmapWidth and bitmapHeight must
 * already hold the bitmap size when this object is created.
 */
class WaistMesh(private val mWaistMeshActionListener: BaseMeshActionListener) : BaseMesh() {

    override var mArrVertices: FloatArray? = null
    /**
     * Untouched grid from doMeshConstruction; every deformation starts from it, so shifts never
     * accumulate across calls.
     */
    private var mArrVerticesTemp: FloatArray? = null
    /**
     * The 40s are only initial values; doMeshConstruction replaces both with bitmap size divided
     * by 40.
     */
    override var mWidthBlocks: Int = 40
    override var mHeightBlocks: Int = 40

    /**
     * False while mArrVertices is being rewritten and true once it holds a complete grid again.
     */
    override var isMeshConstructed: Boolean = false

    init {
        doMeshConstruction()
    }


    override fun doMeshConstruction() {
        // Blocks are about 40 px each: a 400 x 200 bitmap gives 10 x 5 blocks. Both sides must be
        // at least 40 so the counts are nonzero for the divisions below.
        mWidthBlocks = mWaistMeshActionListener.bitmapWidth / 40
        mHeightBlocks = mWaistMeshActionListener.bitmapHeight / 40

        // One pair per grid vertex: 10 x 5 blocks give 11 x 6 = 66 vertices, so 132 floats.
        mArrVertices = FloatArray(2 * (mWidthBlocks + 1) * (mHeightBlocks + 1))


        var mVertexIndex = 0
        for (mHeightIndex in 0..mHeightBlocks) {
            for (mWidthIndex in 0..mWidthBlocks) {
                // Multiplying before the integer division puts the last column exactly on
                // bitmapWidth: with width 410 and 10 blocks, index 10 gives 410, not 400.
                val mWPos =
                    (mWaistMeshActionListener.bitmapWidth * mWidthIndex / mWidthBlocks).toFloat()
                val mHPos =
                    (mWaistMeshActionListener.bitmapHeight * mHeightIndex / mHeightBlocks).toFloat()
                mArrVertices!![mVertexIndex * 2] = mWPos
                mArrVertices!![mVertexIndex * 2 + 1] = mHPos
                mVertexIndex++
            }
        }
        // Cloned so that later edits to mArrVertices leave the reference grid unchanged.
        mArrVerticesTemp = mArrVertices!!.clone()
        isMeshConstructed = true
        mWaistMeshActionListener.invalidateMesh()

    }

    fun changeMeshCoordinates(
        listLeftControlPoints: List<PointF>,
        listRightControlPoints: List<PointF>,
        intensity: Float
    ) {
        if (mArrVertices != null && mArrVerticesTemp != null) {
            try {
                isMeshConstructed = false
                // Restores the undeformed grid, so the result depends only on the current control
                // points and intensity.
                mArrVertices = mArrVerticesTemp!!.clone()
                // Peak offset in pixels at each path's middle point; intensity 4 gives a shift of
                // 10.
                val newVal: Float = intensity * 2.5f
                changeMeshCoordinatesWrtLeftPath(listLeftControlPoints, newVal)
                changeMeshCoordinatesWrtRightPath(listRightControlPoints, newVal)
                isMeshConstructed = true
                mWaistMeshActionListener.invalidateMesh()
            } catch (e: IndexOutOfBoundsException) {
                mArrVertices = mArrVerticesTemp!!.clone()
                isMeshConstructed = true
                mWaistMeshActionListener.invalidateMesh()
            }

        }
    }

    /*
     ** midIndex : index of the mid point of the control points.
     ** distance : value to add or subtract based on number of control points.
     */
    private fun changeMeshCoordinatesWrtLeftPath(
        listLeftControlPoints: List<PointF>,
        newVal: Float
    ) {
        // Shifts rise to newVal at the middle point and fall after it. With 5 points and newVal
        // 10, midIndex is 2, distance1 is 10/3 and distance2 is 5, giving 3.33, 6.67, 10, 5 and 0.
        // With one point, distance2 is a float division by zero, but only the middle branch runs.
        val midIndex: Int = (listLeftControlPoints.size - 1) / 2

        val distance1: Float = (newVal / (midIndex + 0 + 1))
        val distance2: Float = (newVal / (listLeftControlPoints.size - 1 - midIndex))
        // running index of the current mesh vertex
        var mVertexIndex = 0
        // Walks vertices in the same row-major order used during construction, so mVertexIndex
        // matches each vertex's pair in the array.
        for (mHeightIndex in 0..mHeightBlocks) {
            for (mWidthIndex in 0..mWidthBlocks) {
                for (index in listLeftControlPoints.indices) {
                    // Tests each control point against the vertex's current coordinates and the
                    // grid position one block further right and down. It is checked for every
                    // vertex and control point, so the work is vertices times points.
                    if (MeshUtils.isInBounds(
                            mArrVertices!![mVertexIndex * 2],
                            mArrVertices!![mVertexIndex * 2 + 1],
                            (mWaistMeshActionListener.bitmapWidth * (mWidthIndex + 1) / mWidthBlocks).toFloat(),
                            (mWaistMeshActionListener.bitmapHeight * (mHeightIndex + 1) / mHeightBlocks).toFloat(),
                            listLeftControlPoints[index].x,
                            listLeftControlPoints[index].y
                        )
                    ) {
                        val nearestIndex: Point = MeshUtils.getNearestIndexForLeft(
                            listLeftControlPoints[index].x,
                            listLeftControlPoints[index].y,
                            mVertexIndex,
                            mArrVertices!!,
                            mWidthBlocks
                        )

                        // Each value is the reference value plus an offset, not an increment. If
                        // two control points resolve to the same entry, the later one wins.
                        mArrVertices!![nearestIndex.x] = if (midIndex > index) {
                            mArrVerticesTemp!![nearestIndex.x] + distance1 * (index + 1)
                        } else if (midIndex == index) {
                            mArrVerticesTemp!![nearestIndex.x] + newVal
                        } else {
                            mArrVerticesTemp!![nearestIndex.x] + (newVal - distance2 * (index - midIndex - 1 + 1))
                        }

                        // Plus and minus 2 step to the same component of the neighbouring vertex
                        // pairs, so three adjacent entries get the same offset.
                        mArrVertices!![nearestIndex.x + 2] = if (midIndex > index) {
                            mArrVerticesTemp!![nearestIndex.x + 2] + distance1 * (index + 1)
                        } else if (midIndex == index) {
                            mArrVerticesTemp!![nearestIndex.x + 2] + newVal
                        } else {
                            mArrVerticesTemp!![nearestIndex.x + 2] + (newVal - distance2 * (index - midIndex - 1 + 1))
                        }

                        mArrVertices!![nearestIndex.x - 2] = if (midIndex > index) {
                            mArrVerticesTemp!![nearestIndex.x - 2] + distance1 * (index + 1)
                        } else if (midIndex == index) {
                            mArrVerticesTemp!![nearestIndex.x - 2] + newVal
                        } else {
                            mArrVerticesTemp!![nearestIndex.x - 2] + (newVal - distance2 * (index - midIndex - 1 + 1))
                        }
                    }
                }
                mVertexIndex++
            }
        }
    }

    /**
     * Mirrors the left path with the same rising and falling offsets but subtracts them, and it
     * moves only two entries. It runs after the left path, so its bounds tests and nearest-vertex
     * searches read coordinates the left path has already shifted.
     */
    private fun changeMeshCoordinatesWrtRightPath(
        listRightControlPoints: List<PointF>,
        newVal: Float
    ) {

        val midIndex = (listRightControlPoints.size - 1) / 2

        val distance1: Float = (newVal / (midIndex + 0 + 1))
        val distance2: Float = (newVal / (listRightControlPoints.size - 1 - midIndex))

        // running index of the current mesh vertex
        var mVertexIndex = 0
        for (mHeightIndex in 0..mHeightBlocks) {
            for (mWidthIndex in 0..mWidthBlocks) {
                for (index in listRightControlPoints.indices) {
                    if (MeshUtils.isInBounds(
                            mArrVertices!![mVertexIndex * 2],
                            mArrVertices!![mVertexIndex * 2 + 1],
                            (mWaistMeshActionListener.bitmapWidth * (mWidthIndex + 1) / mWidthBlocks).toFloat(),
                            (mWaistMeshActionListener.bitmapHeight * (mHeightIndex + 1) / mHeightBlocks).toFloat(),
                            listRightControlPoints[index].x,
                            listRightControlPoints[index].y
                        )
                    ) {
                        val nearestIndex: Point = MeshUtils.getNearestIndex(
                            listRightControlPoints[index].x,
                            listRightControlPoints[index].y,
                            mVertexIndex, mArrVertices!!, mWidthBlocks
                        )

                        // Subtracting moves these entries the opposite way from the left path.
                        // With 5 points and newVal 10, the offsets are -3.33, -6.67, -10, -5 and
                        // 0.
                        mArrVertices!![nearestIndex.x] = if (midIndex > index) {
                            mArrVerticesTemp!![nearestIndex.x] - distance1 * (index + 1)
                        } else if (midIndex == index) {
                            mArrVerticesTemp!![nearestIndex.x] - newVal
                        } else {
                            mArrVerticesTemp!![nearestIndex.x] - (newVal - distance2 * (index - midIndex - 1 + 1))
                        }

                        // Only the preceding neighbour is moved here; unlike the left path, the
                        // entry at +2 is left untouched.
                        mArrVertices!![nearestIndex.x - 2] = if (midIndex > index) {
                            mArrVerticesTemp!![nearestIndex.x - 2] - distance1 * (index + 1)
                        } else if (midIndex == index) {
                            mArrVerticesTemp!![nearestIndex.x - 2] - newVal
                        } else {
                            mArrVerticesTemp!![nearestIndex.x - 2] - (newVal - distance2 * (index - midIndex - 1 + 1))
                        }
                    }
                }
                mVertexIndex++
            }
        }
    }

}
