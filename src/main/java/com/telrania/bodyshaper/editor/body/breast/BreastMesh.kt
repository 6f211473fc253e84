/*
 * Builds a regular grid of vertex positions over a bitmap and bends it around two lists of
 * circumference points, one for each side. Construction fills mArrVertices with bitmap-pixel
 * positions and keeps an untouched copy in mArrVerticesTemp. Every deformation call first restores
 * mArrVertices from that copy, then runs the left pass and the right pass, which write offsets
 * computed from the copy, and finally asks the listener to redraw. Each write is copy plus offset,
 * not an increment, so repeated calls never accumulate and a later write to the same float
 * replaces an earlier one.
 */
package com.telrania.bodyshaper.editor.body.breast

import android.graphics.PointF
import com.telrania.bodyshaper.editor.body.BaseMesh
import com.telrania.bodyshaper.editor.body.BaseMeshActionListener
import com.telrania.bodyshaper.editor.body.utils.MeshUtils

/**
 * The listener supplies the bitmap size used for every grid position, and it receives
 * invalidateMesh after each change to the vertices.
 */
class BreastMesh(private val mBreastMeshActionListener: BaseMeshActionListener) : BaseMesh() {

    /**
     * doMeshConstruction overwrites both counts with the bitmap size divided by 40, so a block
     * spans about 40 pixels rather than the grid having 40 blocks.
     */
    override var mWidthBlocks: Int=40
    override var mHeightBlocks: Int=40

    /**
     * Holds interleaved x,y pairs in row-major order, so the vertex at column c and row r sits at
     * 2*(r*(mWidthBlocks+1)+c).
     */
    override var mArrVertices: FloatArray? = null
    /**
     * Holds the undeformed grid, which is only read after construction; it is the base of every
     * offset and the state restored on each call.
     */
    private var mArrVerticesTemp: FloatArray? = null

    override var isMeshConstructed: Boolean = false

    /**
     * This block must stay below the property declarations, because initializers run in source
     * order and the null initializers would otherwise wipe the arrays built here.
     */
    init {
        doMeshConstruction()
    }

    override fun doMeshConstruction() {

        // Both sides need at least 40 px, since a zero block count would make the divisions below
        // throw; an 800x600 bitmap gives 20 by 15 blocks.
        mWidthBlocks = mBreastMeshActionListener.bitmapWidth/40
        mHeightBlocks = mBreastMeshActionListener.bitmapHeight/40

        // There are two floats per vertex and one more vertex than blocks on each side, so 800x600
        // gives 21*2*16 = 672 floats.
        val numFloats = ((mWidthBlocks + 1) * 2 * (mHeightBlocks + 1))

        mArrVertices = FloatArray(numFloats)

        var index = 0
        for (height in 0..mHeightBlocks) {
            for (width in 0..mWidthBlocks) {
                //vertex coordinates are in bitmap pixels
                val x = mBreastMeshActionListener.bitmapWidth*width/mWidthBlocks
                val y = mBreastMeshActionListener.bitmapHeight*height/mHeightBlocks

                mArrVertices!![index * 2 + 0] = x.toFloat()
                mArrVertices!![index * 2 + 1] = y.toFloat()
                index += 1
            }
        }
        // A separate copy is needed because assigning the same array would let later deformation
        // writes corrupt the base.
        mArrVerticesTemp = mArrVertices!!.clone()
        isMeshConstructed = true
        mBreastMeshActionListener.invalidateMesh()
    }

    fun changeMeshCoordinates(listLeftCircleCircumferencePoints: List<PointF>,
                              listRightCircleCircumferencePoints: List<PointF>,
                              intensity: Float = 0f) {
        // An x - 2 or x + 2 outside the array ends up here, and the grid is put back undeformed
        // and redrawn.
        try {
            // Before construction both arrays are null and the call does nothing, not even a
            // redraw.
            if(mArrVertices != null && mArrVerticesTemp != null) {
                // Restoring from the copy first means only the current intensity shows, not the
                // sum of earlier calls.
                mArrVertices = mArrVerticesTemp!!.clone()
                changeCoordinatesForLeftCircle(listLeftCircleCircumferencePoints,intensity)
                // The right pass runs second, so where both passes touch the same float, the right
                // pass's value stands.
                changeCoordinatesForRightCircle(listRightCircleCircumferencePoints,intensity)
                mBreastMeshActionListener.invalidateMesh()
            }
        }catch (e: IndexOutOfBoundsException){
            // Writes made before the exception are discarded along with everything else from this
            // call.
            mArrVertices = mArrVerticesTemp!!.clone()
            mBreastMeshActionListener.invalidateMesh()
        }

    }

    /**
     * Scans every vertex against every circumference point, (W+1)*(H+1)*N checks, and for each
     * match shifts the nearest vertex and its row neighbours by an offset whose signs depend on
     * the point's position in the list.
     */
    private fun changeCoordinatesForLeftCircle(listLeftCircleCircumferencePoints: List<PointF>,
                                               intensity: Float) {
        var index = 0
        var x: Int
        var y : Int
        var d : Float

        for(height in 0..mHeightBlocks) {
            for(width in 0..mWidthBlocks) {
                for(i in 0 until listLeftCircleCircumferencePoints.size) {
                    // The first pair is the vertex's current position, which earlier neighbour
                    // writes in this pass may already have moved; the second pair is the
                    // undeformed grid position one block to the right and one block down.
                    if(MeshUtils.isInBounds(mArrVertices!![index * 2 + 0],
                            mArrVertices!![index * 2 + 1],
                            (mBreastMeshActionListener.bitmapWidth*(width+1)/mWidthBlocks).toFloat(),
                            (mBreastMeshActionListener.bitmapHeight*(height+1)/mHeightBlocks).toFloat(),
                            listLeftCircleCircumferencePoints[i].x,
                            listLeftCircleCircumferencePoints[i].y)
                    ) {
                        // The returned x and y are used as array indices of a vertex's two
                        // components, so a step of 2 reaches the adjacent vertex in the same row.
                        val point = MeshUtils.getNearestIndex(
                            listLeftCircleCircumferencePoints[i].x,
                            listLeftCircleCircumferencePoints[i].y,
                            index,
                            mArrVertices!!,
                            mWidthBlocks
                        )
                        x = point.x
                        y = point.y
                        // Row neighbours move half as far as the centre vertex; with intensity 10,
                        // d is 5.
                        d = intensity/2

                        // the point's index on the circumference selects the quadrant
                        if(i in 0..89) {
                            mArrVertices!![x] = mArrVerticesTemp!![x]+intensity
                            mArrVertices!![y] = mArrVerticesTemp!![y]+intensity
                            mArrVertices!![x+2] = mArrVerticesTemp!![x+2]+d
                            mArrVertices!![y+2] = mArrVerticesTemp!![y+2]+d
                            mArrVertices!![x-2] = mArrVerticesTemp!![x-2]+d
                            mArrVertices!![y-2] = mArrVerticesTemp!![y-2]+d
                        }

                        else if(i in 90..179) {
                            mArrVertices!![x] = mArrVerticesTemp!![x]-intensity
                            mArrVertices!![y] = mArrVerticesTemp!![y]+intensity
                            mArrVertices!![x-2] = mArrVerticesTemp!![x-2]-d
                            mArrVertices!![y-2] = mArrVerticesTemp!![y-2]+d
                            mArrVertices!![x+2] = mArrVerticesTemp!![x+2]-d
                            mArrVertices!![y+2] = mArrVerticesTemp!![y+2]+d
                        }

                        else if(i in 180..269) {
                            mArrVertices!![x] = mArrVerticesTemp!![x]-intensity
                            mArrVertices!![y] = mArrVerticesTemp!![y]-intensity
                            mArrVertices!![x-2] = mArrVerticesTemp!![x-2]-d
                            mArrVertices!![y-2] = mArrVerticesTemp!![y-2]-d
                            mArrVertices!![x+2] = mArrVerticesTemp!![x+2]-d
                            mArrVertices!![y+2] = mArrVerticesTemp!![y+2]-d
                        }

                        else if(i in 270..359) {
                            mArrVertices!![x] = mArrVerticesTemp!![x]+intensity
                            mArrVertices!![y] = mArrVerticesTemp!![y]-intensity
                            mArrVertices!![x+2] = mArrVerticesTemp!![x+2]+d
                            mArrVertices!![y+2] = mArrVerticesTemp!![y+2]-d
                            mArrVertices!![x-2] = mArrVerticesTemp!![x-2]+d
                            mArrVertices!![y-2] = mArrVerticesTemp!![y-2]-d
                        }

                    }
                }
                // The index advances once per vertex in step with the two loops, so index*2
                // matches the row-major layout.
                index++
            }
        }
    }

    /**
     * Works the same way as the left pass, but uses the right list.
     */
    private fun changeCoordinatesForRightCircle(listRightCircleCircumferencePoints: List<PointF>,
                                                intensity: Float) {
        var index = 0
        var x: Int
        var y : Int
        var d: Float

        for(height in 0..mHeightBlocks) {
            for(width in 0..mWidthBlocks) {
                for(i in 0 until listRightCircleCircumferencePoints.size) {
                    if(MeshUtils.isInBounds(mArrVertices!![index * 2 + 0],
                            mArrVertices!![index * 2 + 1],
                            (mBreastMeshActionListener.bitmapWidth*(width+1)/mWidthBlocks).toFloat(),
                            (mBreastMeshActionListener.bitmapHeight*(height+1)/mHeightBlocks).toFloat(),
                            listRightCircleCircumferencePoints[i].x,
                            listRightCircleCircumferencePoints[i].y)
                    ) {
                        val point = MeshUtils.getNearestIndex(
                            listRightCircleCircumferencePoints[i].x,
                            listRightCircleCircumferencePoints[i].y,
                            index,
                            mArrVertices!!,
                            mWidthBlocks
                        )
                        x = point.x
                        y = point.y
                        d = intensity/2

                        // the point's index on the circumference selects the quadrant
                        if(i in 0..89) {
                            mArrVertices!![x] = mArrVerticesTemp!![x]+intensity
                            mArrVertices!![y] = mArrVerticesTemp!![y]+intensity
                            mArrVertices!![x+2] = mArrVerticesTemp!![x+2]+d
                            mArrVertices!![y+2] = mArrVerticesTemp!![y+2]+d
                            mArrVertices!![x-2] = mArrVerticesTemp!![x-2]+d
                            mArrVertices!![y-2] = mArrVerticesTemp!![y-2]+d
                        }

                        else if(i in 90..179) {
                            mArrVertices!![x] = mArrVerticesTemp!![x]-intensity
                            mArrVertices!![y] = mArrVerticesTemp!![y]+intensity
                            mArrVertices!![x-2] = mArrVerticesTemp!![x-2]-d
                            mArrVertices!![y-2] = mArrVerticesTemp!![y-2]+d
                            mArrVertices!![x+2] = mArrVerticesTemp!![x+2]-d
                            mArrVertices!![y+2] = mArrVerticesTemp!![y+2]+d
                        }

                        else if(i in 180..269) {
                            mArrVertices!![x] = mArrVerticesTemp!![x]-intensity
                            mArrVertices!![y] = mArrVerticesTemp!![y]-intensity
                            mArrVertices!![x-2] = mArrVerticesTemp!![x-2]-d
                            mArrVertices!![y-2] = mArrVerticesTemp!![y-2]-d
                            mArrVertices!![x+2] = mArrVerticesTemp!![x+2]-d
                            mArrVertices!![y+2] = mArrVerticesTemp!![y+2]-d
                        }

                        else if(i in 270..359) {
                            mArrVertices!![x] = mArrVerticesTemp!![x]+intensity
                            mArrVertices!![y] = mArrVerticesTemp!![y]-intensity
                            mArrVertices!![x+2] = mArrVerticesTemp!![x+2]+d
                            mArrVertices!![y+2] = mArrVerticesTemp!![y+2]-d
                            mArrVertices!![x-2] = mArrVerticesTemp!![x-2]+d
                            mArrVertices!![y-2] = mArrVerticesTemp!![y-2]-d
                        }

                    }
                }
                // As in the left pass, this keeps index*2 pointing at the vertex for the current
                // width and height.
                index++
            }
        }
    }

}
