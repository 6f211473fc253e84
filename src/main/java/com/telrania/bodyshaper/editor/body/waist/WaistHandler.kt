/*
 * Lets the user frame a waist region with four draggable arrows and turns that frame into curve
 * points that drive a WaistMesh deformation. onViewReady places the arrows and builds the mesh. A
 * touch then runs shouldHandleTouch to pick an arrow or the inside area, handleTouch for each
 * move, and onTouchStopped at the end. Moves only change arrow positions and request a redraw. The
 * curve points along the left and right edges are resampled and handed to the mesh only when the
 * touch ends or the intensity changes. The derived getters expose arrow, bitmap and path
 * coordinates, and the mesh getters report the mesh's size and vertices.
 */
package com.telrania.bodyshaper.editor.body.waist

import android.graphics.PointF

import com.telrania.bodyshaper.editor.body.BaseHandler
import com.telrania.bodyshaper.editor.body.BaseHandlerListener
import com.telrania.bodyshaper.editor.body.BaseMeshActionListener
import com.telrania.bodyshaper.editor.body.utils.BeizerUtils
import com.telrania.bodyshaper.editor.body.waist.model.ArrowModel
import com.telrania.bodyshaper.editor.body.waist.model.ArrowType

/**
 * Passed to WaistMesh as its BaseMeshActionListener; invalidateMesh forwards to the view
 * listener's doInvalidation.
 */
class WaistHandler(private val mWaistHandlerListener: BaseHandlerListener) : BaseHandler(), BaseMeshActionListener {

    //Arrows Model
    private val mArrowModelLeft = ArrowModel(DEFAULT_BITMAP_PADDING)
    private val mArrowModelRight = ArrowModel(DEFAULT_BITMAP_PADDING)
    private val mArrowModelTop = ArrowModel(DEFAULT_BITMAP_PADDING)
    private val mArrowModelBottom = ArrowModel(DEFAULT_BITMAP_PADDING)

    /**
     * Arrow picked by the last shouldHandleTouch; it stays set through the moves of one touch and
     * is reset to NONE in onTouchStopped.
     */
    private var mCurrentArrowType = ArrowType.NONE
    /**
     * Last touch point during an inside drag, so each move shifts the arrows by the delta from the
     * previous event rather than from the touch start.
     */
    private val mPointPrevTouch = PointF()

    /**
     * Points sampled along the right and left edge curves; rebuilt by calculateAllControlPoints
     * and passed to the mesh with the current intensity.
     */
    private val mListRightControlPoints: MutableList<PointF> = ArrayList()
    private val mListLeftControlPoints: MutableList<PointF> = ArrayList()
    /**
     * Scratch holder replaced with a new PointF for every sample, because the lists keep
     * references to the added objects.
     */
    private var mPointF = PointF()
    /**
     * Null until onViewReady; mesh access before then falls back to 0 or false, or skips the call,
     * except in getMeshVerticesArray.
     */
    private var mWaistMesh: WaistMesh? = null

    //initializes all arrow positions
    override fun onViewReady() {
        // Lays out a square around the view centre whose half side is a quarter of the view width.
        // For a 1000 by 2000 view: left x 250, right x 750, top and bottom x 500, top y 1000 - 250
        // = 750, bottom y 1250.
        mArrowModelLeft.x = mWaistHandlerListener.getViewWidth() * 0.25f
        mArrowModelRight.x = mWaistHandlerListener.getViewWidth() * 0.75f
        mArrowModelTop.x = mWaistHandlerListener.getViewWidth() / 2
        mArrowModelBottom.x = mWaistHandlerListener.getViewWidth() / 2
        mArrowModelLeft.y = mWaistHandlerListener.getViewHeight() / 2
        mArrowModelRight.y = mWaistHandlerListener.getViewHeight() / 2
        mArrowModelTop.y =
            (mWaistHandlerListener.getViewHeight() / 2 - (mArrowModelRight.x - mWaistHandlerListener.getViewWidth() / 2))
        mArrowModelBottom.y =
            (mWaistHandlerListener.getViewHeight() / 2 + (mArrowModelRight.x - mWaistHandlerListener.getViewWidth() / 2))
        // The centre is computed from the arrows just placed, so these lines must stay after them.
        mPointPrevTouch.x = centerPointX
        mPointPrevTouch.y = centerPointY
        //create mesh obj
        mWaistMesh = WaistMesh(this)
        //initialize control points
        calculateAllControlPoints()
    }

    //checks if touched in corners or inside
    override fun shouldHandleTouch(touchX: Float, touchY: Float): Boolean {
        //touched point is between the start and end of arrow
        mCurrentArrowType = getTouchedArrowType(touchX, touchY)
        // Only inside drags need a starting point; single arrow drags use the absolute touch
        // position.
        if (mCurrentArrowType == ArrowType.INSIDE) {
            mPointPrevTouch.x = touchX
            mPointPrevTouch.y = touchY
        }
        return mCurrentArrowType !== ArrowType.NONE
    }

    /**
     * A move that fails the arrow's range check is ignored rather than clamped, so the arrow stays
     * where it was while the method still returns true and keeps the touch.
     */
    override fun handleTouch(touchX: Float, touchY: Float): Boolean {
        //translate the arrow
        if (mCurrentArrowType !== ArrowType.NONE) {
            when (mCurrentArrowType) {
                ArrowType.ARROW_LEFT -> if (isLeftArcMovable(touchX)) {
                    mArrowModelLeft.x = touchX
                    mArrowModelLeft.y = touchY
                    mWaistHandlerListener.doInvalidation()
                }
                ArrowType.ARROW_RIGHT -> if (isRightArcMovable(touchX)) {
                    mArrowModelRight.x = touchX
                    mArrowModelRight.y = touchY
                    mWaistHandlerListener.doInvalidation()
                }
                ArrowType.ARROW_TOP -> if (isTopArcMovable(touchY)) {
                    mArrowModelTop.x = touchX
                    mArrowModelTop.y = touchY
                    mWaistHandlerListener.doInvalidation()
                }
                ArrowType.ARROW_BOTTOM -> if (isBottomArcMovable(touchY)) {
                    mArrowModelBottom.x = touchX
                    mArrowModelBottom.y = touchY
                    mWaistHandlerListener.doInvalidation()
                }
                ArrowType.INSIDE -> {
                    changeAllArrowsCoordinates(touchX, touchY)
                    mWaistHandlerListener.doInvalidation()
                }
                ArrowType.NONE -> mCurrentArrowType = ArrowType.NONE
            }
        }
        return mCurrentArrowType !== ArrowType.NONE
    }

    override fun onTouchStopped() {
        if (mCurrentArrowType !== ArrowType.NONE) mCurrentArrowType = ArrowType.NONE
        // Control points are recomputed only here, so the mesh follows the arrows once the finger
        // is lifted, not during the drag.
        calculateAllControlPoints()
    }

    override fun getMeshWidth(): Int {
        return mWaistMesh?.mWidthBlocks ?: 0
    }

    override fun getMeshHeight(): Int {
        return mWaistMesh?.mHeightBlocks ?: 0
    }

    override fun getMeshVerticesArray(): FloatArray {
        // The !! throws NullPointerException if called before onViewReady created the mesh.
        return mWaistMesh?.mArrVertices!!
    }

    override fun isMeshDrawable(): Boolean {
        return mWaistMesh?.isMeshConstructed ?: false
    }

    override fun getBitmapWidth(): Int {
        // View width truncated to whole pixels.
        return mWaistHandlerListener.getViewWidth().toInt()
    }

    override fun getBitmapHeight(): Int {
        return mWaistHandlerListener.getViewHeight().toInt()
    }

    override fun invalidateMesh() {
        mWaistHandlerListener.doInvalidation()
    }

    val leftArrowX: Float
        get() = mArrowModelLeft.x
    /**
     * Taken as the vertical midpoint of the top and bottom arrows, just as topArrowX and
     * bottomArrowX are the horizontal midpoint of the left and right arrows. So the frame is set
     * only by the left and right x and the top and bottom y.
     */
    val leftArrowY: Float
        get() = mArrowModelTop.y + (mArrowModelBottom.y - mArrowModelTop.y) * 0.5f
    val rightArrowX: Float
        get() = mArrowModelRight.x
    val rightArrowY: Float
        get() = mArrowModelTop.y + (mArrowModelBottom.y - mArrowModelTop.y) * 0.5f
    val topArrowX: Float
        get() = mArrowModelLeft.x + (mArrowModelRight.x - mArrowModelLeft.x) * 0.5f
    val topArrowY: Float
        get() = mArrowModelTop.y
    val bottomArrowX: Float
        get() = mArrowModelLeft.x + (mArrowModelRight.x - mArrowModelLeft.x) * 0.5f
    val bottomArrowY: Float
        get() = mArrowModelBottom.y
    val leftArrowBitmapX: Float
        get() = mArrowModelLeft.bitmapX
    /**
     * Shifted up by half the padding, 25.
     */
    val leftArrowBitmapY: Float
        get() = leftArrowY - DEFAULT_BITMAP_PADDING / 2
    val rightArrowBitmapX: Float
        get() = mArrowModelRight.bitmapX
    val rightArrowBitmapY: Float
        get() = rightArrowY - DEFAULT_BITMAP_PADDING / 2
    val topArrowBitmapX: Float
        get() = topArrowX - DEFAULT_BITMAP_PADDING / 2
    val topArrowBitmapY: Float
        get() = mArrowModelTop.bitmapY
    val bottomArrowBitmapX: Float
        get() = bottomArrowX - DEFAULT_BITMAP_PADDING / 2
    val bottomArrowBitmapY: Float
        get() = mArrowModelBottom.bitmapY
    val centerPathStartX: Float
        get() = topArrowX
    val centerPathStartY: Float
        get() = topArrowY
    val centerPathStopX: Float
        get() = bottomArrowX
    val centerPathStopY: Float
        get() = bottomArrowY
    val leftPathStartX: Float
        get() = leftArrowX
    val leftPathStartY: Float
        get() = topArrowY
    /**
     * The left curve's middle point lies 125 (half the padding times 5) right of the left arrow at
     * its height. The curve from the top-left to the bottom-left corner therefore bows toward the
     * centre, and the right path mirrors it 125 to the left.
     */
    val leftPathCenterX: Float
        get() = leftArrowX + DEFAULT_BITMAP_PADDING / 2 * 5
    val leftPathCenterY: Float
        get() = leftArrowY
    val leftPathStopX: Float
        get() = leftArrowX
    val leftPathStopY: Float
        get() = bottomArrowY
    val rightPathStartX: Float
        get() = rightArrowX
    val rightPathStartY: Float
        get() = topArrowY
    val rightPathCenterX: Float
        get() = rightArrowX - DEFAULT_BITMAP_PADDING / 2 * 5
    val rightPathCenterY: Float
        get() = rightArrowY
    val rightPathStopX: Float
        get() = rightArrowX
    val rightPathStopY: Float
        get() = bottomArrowY
    /**
     * Centre of the frame; the arc checks measure each arrow's minimum distance from it.
     */
    val centerPointX: Float
        get() = leftArrowX + (rightArrowX - leftArrowX) / 2
    val centerPointY: Float
        get() = topArrowY + (bottomArrowY - topArrowY) / 2
    /**
     * Each arrow's hit box is a square reaching the padding (50) to each side of its derived
     * position.
     */
    private val leftArrowStartX: Float
        get() = leftArrowX - DEFAULT_BITMAP_PADDING
    private val leftArrowEndX: Float
        get() = leftArrowX + DEFAULT_BITMAP_PADDING
    private val leftArrowStartY: Float
        get() = leftArrowY - DEFAULT_BITMAP_PADDING
    private val leftArrowEndY: Float
        get() = leftArrowY + DEFAULT_BITMAP_PADDING
    private val rightArrowStartX: Float
        get() = rightArrowX - DEFAULT_BITMAP_PADDING
    private val rightArrowEndX: Float
        get() = rightArrowX + DEFAULT_BITMAP_PADDING
    private val rightArrowStartY: Float
        get() = rightArrowY - DEFAULT_BITMAP_PADDING
    private val rightArrowEndY: Float
        get() = rightArrowY + DEFAULT_BITMAP_PADDING
    private val topArrowStartX: Float
        get() = topArrowX - DEFAULT_BITMAP_PADDING
    private val topArrowEndX: Float
        get() = topArrowX + DEFAULT_BITMAP_PADDING
    private val topArrowStartY: Float
        get() = topArrowY - DEFAULT_BITMAP_PADDING
    private val topArrowEndY: Float
        get() = topArrowY + DEFAULT_BITMAP_PADDING
    private val bottomArrowStartX: Float
        get() = bottomArrowX - DEFAULT_BITMAP_PADDING
    private val bottomArrowEndX: Float
        get() = bottomArrowX + DEFAULT_BITMAP_PADDING
    private val bottomArrowStartY: Float
        get() = bottomArrowY - DEFAULT_BITMAP_PADDING
    private val bottomArrowEndY: Float
        get() = bottomArrowY + DEFAULT_BITMAP_PADDING
    /**
     * The inside area is the frame shrunk by the padding on every side, so it begins where the
     * arrow hit boxes end.
     */
    private val insideStartX: Float
        get() = leftArrowX + DEFAULT_BITMAP_PADDING
    private val insideEndX: Float
        get() = rightArrowX - DEFAULT_BITMAP_PADDING
    private val insideStartY: Float
        get() = topArrowY + DEFAULT_BITMAP_PADDING
    private val insideEndY: Float
        get() = bottomArrowY - DEFAULT_BITMAP_PADDING

    /**
     * Last intensity given to changeWaistIntensity; reused every time the control points are
     * rebuilt after a drag.
     */
    private var mIntensity = 0f

    //change mesh coordinates for the given intensity
    fun changeWaistIntensity(intensity: Float) {
        // Before onViewReady the mesh is null, so the value is only stored and applied once points
        // are first calculated.
        mIntensity = intensity
        mWaistMesh?.changeMeshCoordinates(mListLeftControlPoints, mListRightControlPoints, intensity)
    }

    //moves all arrows together by the drag offset, keeping them inside the view
    private fun changeAllArrowsCoordinates(newX: Float, newY: Float) {
        // Example: previous touch (500, 1000) and new touch (520, 990) give diffX 20 and diffY
        // -10.
        val diffX = newX - mPointPrevTouch.x
        val diffY = newY - mPointPrevTouch.y
        // The left and right arrows take the horizontal shift only if both stay more than the
        // padding inside the view width; otherwise they still take the vertical shift.
        if (mArrowModelLeft.x + diffX > DEFAULT_BITMAP_PADDING &&
            mArrowModelRight.x + diffX < mWaistHandlerListener.getViewWidth() - DEFAULT_BITMAP_PADDING
        ) {
            mArrowModelLeft.x += diffX
            mArrowModelLeft.y += diffY
            mArrowModelRight.x += diffX
            mArrowModelRight.y += diffY
        } else {
            mArrowModelLeft.y += diffY
            mArrowModelRight.y += diffY
        }
        // Likewise the top and bottom arrows take the vertical shift only while both stay inside
        // the height margins, but always take the horizontal shift.
        if (mArrowModelTop.y + diffY > DEFAULT_BITMAP_PADDING &&
            mArrowModelBottom.y + diffY < mWaistHandlerListener.getViewHeight() - DEFAULT_BITMAP_PADDING
        ) {
            mArrowModelTop.x += diffX
            mArrowModelTop.y += diffY
            mArrowModelBottom.x += diffX
            mArrowModelBottom.y += diffY
        } else {
            mArrowModelTop.x += diffX
            mArrowModelBottom.x += diffX
        }
        // Updated even when a shift was refused, so a refused delta is dropped rather than carried
        // into the next move.
        mPointPrevTouch.x = newX
        mPointPrevTouch.y = newY
    }

    //validate left arc drag value
    private fun isLeftArcMovable(newX: Float): Boolean {
        // The left arrow must stay over 50 from the left edge and over 100 left of the centre.
        // With left 250 and right 750 the centre is 500, so x must lie in (50, 400). The centre is
        // recomputed from the current left x, so the limit shifts as the arrow moves.
        return newX > DEFAULT_BITMAP_PADDING && newX < centerPointX - DEFAULT_BITMAP_PADDING * 2
    }

    //validate right arc drag value
    private fun isRightArcMovable(newX: Float): Boolean {
        // Mirror rule for the right arrow: over 100 right of the centre and over 50 inside the
        // right edge. The top and bottom checks apply the same limits vertically.
        return newX > centerPointX + DEFAULT_BITMAP_PADDING * 2 && newX < mWaistHandlerListener.getViewWidth() - DEFAULT_BITMAP_PADDING
    }

    //validate top arc drag value
    private fun isTopArcMovable(newY: Float): Boolean {
        return newY > DEFAULT_BITMAP_PADDING && newY < centerPointY - DEFAULT_BITMAP_PADDING * 2
    }

    ///validate bottom arc drag value
    private fun isBottomArcMovable(newY: Float): Boolean {
        return newY > centerPointY + DEFAULT_BITMAP_PADDING * 2 && newY < mWaistHandlerListener.getViewHeight() - DEFAULT_BITMAP_PADDING
    }

    //check what arrow touched
    private fun getTouchedArrowType(x: Float, y: Float): ArrowType {
        // Boxes are tested in the order left, right, top, bottom, inside, and the first match
        // wins. The bounds are strict, so a point exactly on a box edge misses it.
        return when {
            (x > leftArrowStartX && x < leftArrowEndX
                    && y > leftArrowStartY && y < leftArrowEndY) -> {
                ArrowType.ARROW_LEFT
            }
            (x > rightArrowStartX && x < rightArrowEndX
                    && y > rightArrowStartY && y < rightArrowEndY) -> {
                ArrowType.ARROW_RIGHT
            }
            (x > topArrowStartX && x < topArrowEndX
                    && y > topArrowStartY && y < topArrowEndY) -> {
                ArrowType.ARROW_TOP
            }
            (x > bottomArrowStartX && x < bottomArrowEndX
                    && y > bottomArrowStartY && y < bottomArrowEndY) -> {
                ArrowType.ARROW_BOTTOM
            }
            (x > insideStartX && x < insideEndX
                    && y > insideStartY && y < insideEndY) -> {
                ArrowType.INSIDE
            }
            else -> ArrowType.NONE
        }
    }

    //init all control points for mesh
    private fun calculateAllControlPoints() {
        // Cleared first so each call replaces, rather than appends to, the previous curve points.
        mListLeftControlPoints.clear()
        mListRightControlPoints.clear()
        calculateControlPointsForLeftPath()
        calculateControlPointsForRightPath()
        mWaistMesh?.changeMeshCoordinates(mListLeftControlPoints, mListRightControlPoints, mIntensity)
    }

    private fun calculateControlPointsForLeftPath() {
        // Samples the left curve in 20-pixel steps of height: both ends are rounded down to
        // multiples of 20 and one step is added. With top 750 and bottom 1250 this gives startY
        // 740, stopY 1260 and loopSize 26.
        val startY = leftPathStartY.toInt() / 20 * 20
        val stopY = leftPathStopY.toInt() / 20 * 20 + 20
        val loopSize = (stopY - startY) / 20
        // share * i runs from 1/26 to exactly 1 in that example, so the end of the curve
        // (parameter 1) is included and its start (parameter 0) is not.
        val share = 1.0f / loopSize
        for (i in 1..loopSize) {
            // A new object per sample, since reusing one PointF would leave every list entry
            // pointing at the last point.
            mPointF = PointF()
            BeizerUtils.getControlPoint(
                share * i,
                leftPathStartX, leftPathStartY,
                leftPathCenterX, leftPathCenterY,
                leftPathStopX, leftPathStopY,
                mPointF
            )
            mListLeftControlPoints.add(mPointF)
        }
    }

    private fun calculateControlPointsForRightPath() {
        // Same sampling with 40-pixel steps, so the right list is about half as long. Top 750 and
        // bottom 1250 give startY 720, stopY 1280 and 14 points, against 26 on the left.
        val startY = rightPathStartY.toInt() / 40 * 40
        val stopY = rightPathStopY.toInt() / 40 * 40 + 40
        val loopSize = (stopY - startY) / 40
        val share = 1.0f / loopSize
        for (i in 1..loopSize) {
            mPointF = PointF()
            BeizerUtils.getControlPoint(
                share * i,
                rightPathStartX, rightPathStartY,
                rightPathCenterX, rightPathCenterY,
                rightPathStopX, rightPathStopY,
                mPointF
            )
            mListRightControlPoints.add(mPointF)
        }
    }

    companion object {
        /**
         * Sets the half size of each arrow hit box and the minimum gap to the view edges. Doubled,
         * it is the minimum distance of an arrow from the centre; halved, the bitmap offset; times
         * 2.5, the curve bulge.
         */
        private const val DEFAULT_BITMAP_PADDING = 50f
    }
}
