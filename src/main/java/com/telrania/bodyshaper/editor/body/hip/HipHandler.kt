/*
 * Drives an on-screen hip outline for body reshaping: a centre point and a width define two
 * mirrored curves, with the height fixed at 0.6 of the width and each curve's middle point bulging
 * outward by a fifth of the width. A touch first goes to shouldHandleTouch, which classifies the
 * press as resize, move or none, then to handleTouch for each drag step, then to onTouchStopped.
 * Dragging only changes the centre or the width and asks the listener to redraw. The sampled curve
 * points are rebuilt and handed to HipMesh only in onViewReady and onTouchStopped, and
 * changeIntensity resends the stored points with a new strength. onViewReady must run first,
 * because it creates the mesh.
 */
package com.telrania.bodyshaper.editor.body.hip

import android.graphics.PointF
import com.telrania.bodyshaper.editor.body.BaseHandler
import com.telrania.bodyshaper.editor.body.BaseHandlerListener
import com.telrania.bodyshaper.editor.body.BaseMeshActionListener
import com.telrania.bodyshaper.editor.body.hip.model.HipTouchType
import com.telrania.bodyshaper.editor.body.utils.BeizerUtils

class HipHandler(private val mHipHandlerListener: BaseHandlerListener) : BaseHandler(),
    BaseMeshActionListener {

    companion object {
        /**
         * Height to width ratio of the outline; every width change recomputes mVerticalDistance
         * with it, so a 500 px width gives a 300 px height.
         */
        private const val HIP_ASPECT_RATIO = 0.6f
    }

    /**
     * Created in onViewReady; until then the mesh getters fall back to zero or false and mesh
     * updates are skipped.
     */
    private var mHipMesh: HipMesh? = null

    /**
     * Kept so a rebuild after a drag reuses the last strength set through changeIntensity.
     */
    private var mIntensity: Float = 0.0f

    /**
     * Last finger position during a move drag; each step moves the centre by the difference from
     * it.
     */
    private val mPointPrevCenter: PointF = PointF()
    /**
     * Last accepted finger position during a resize drag; handleTouch reads back only its x.
     */
    private val mPointPrevResizerCircle: PointF = PointF()

    private val mPointCenter: PointF = PointF()

    private var mCurrentTouchType: HipTouchType = HipTouchType.TOUCH_NONE

    /**
     * Full width between the left and right curve ends, in view pixels.
     */
    private var mHorizontalDistance: Float = 500f

    private var mVerticalDistance: Float = mHorizontalDistance * HIP_ASPECT_RATIO

    /**
     * Sampled points along each curve, rebuilt together by calculateAllControlPoints and reused by
     * changeIntensity.
     */
    private val mListLeftControlPoints: ArrayList<PointF> = ArrayList<PointF>()
    private val mListRightControlPoints: ArrayList<PointF> = ArrayList<PointF>()

    override fun onViewReady() {
        mPointPrevResizerCircle.x = getResizerCircleX()
        mPointPrevResizerCircle.y = getResizerCircleY()

        // The centre starts at the view midpoint, so the view size must already be known here.
        mPointCenter.x = mHipHandlerListener.getViewWidth() * 0.5f
        mPointCenter.y = mHipHandlerListener.getViewHeight() * 0.5f
        mHipHandlerListener.doInvalidation()

        // The mesh is created before the points are computed; otherwise the update inside
        // calculateAllControlPoints would be skipped.
        mHipMesh = HipMesh(this)
        calculateAllControlPoints()
    }

    override fun shouldHandleTouch(touchX: Float, touchY: Float): Boolean {
        // The type stays fixed for the whole gesture, and the anchor stored below is what the
        // first handleTouch delta is measured from.
        mCurrentTouchType = getTouchType(touchX, touchY)
        if (mCurrentTouchType == HipTouchType.TOUCH_INSIDE) {
            mPointPrevCenter.x = touchX
            mPointPrevCenter.y = touchY
        } else if (mCurrentTouchType == HipTouchType.TOUCH_RESIZE_ARROW) {
            mPointPrevResizerCircle.x = touchX
            mPointPrevResizerCircle.y = touchY
        }
        return mCurrentTouchType != HipTouchType.TOUCH_NONE
    }

    override fun handleTouch(
        touchX: Float,
        touchY: Float
    ): Boolean {
        when (mCurrentTouchType) {
            HipTouchType.TOUCH_RESIZE_ARROW -> {
                // Only horizontal drag resizes. The anchor moves only when the new width passes
                // isResizerCircleMovable, so after a rejected step the delta keeps growing from
                // the last accepted X.
                val deltaWidth = touchX - mPointPrevResizerCircle.x
                if (isResizerCircleMovable(mHorizontalDistance + deltaWidth)) {
                    mHorizontalDistance += deltaWidth
                    mVerticalDistance = mHorizontalDistance * HIP_ASPECT_RATIO
                    mPointPrevResizerCircle.x = touchX
                    mHipHandlerListener.doInvalidation()
                }
            }
            HipTouchType.TOUCH_INSIDE -> {
                val deltaX = touchX - mPointPrevCenter.x
                val deltaY = touchY - mPointPrevCenter.y
                // Each axis is checked on its own, so the outline can slide along an edge. The
                // anchor is updated even when a move is blocked, so the shape does not jump to
                // catch up with the finger later.
                if (isPathMovableInXAxis(deltaX)) {
                    mPointCenter.x += deltaX
                }
                if (isPathMovableInYAxis(deltaY)) {
                    mPointCenter.y += deltaY
                }
                mPointPrevCenter.x = touchX
                mPointPrevCenter.y = touchY
                mHipHandlerListener.doInvalidation()
            }
            // A gesture that began outside the outline returns false and is not consumed.
            HipTouchType.TOUCH_NONE -> mCurrentTouchType = HipTouchType.TOUCH_NONE
        }
        return mCurrentTouchType != HipTouchType.TOUCH_NONE
    }

    override fun onTouchStopped() {
        if (mCurrentTouchType != HipTouchType.TOUCH_NONE) {
            mCurrentTouchType = HipTouchType.TOUCH_NONE
        }
        // Curve points and the mesh are rebuilt here, once the gesture ends, not on each drag
        // step.
        calculateAllControlPoints()
    }

    override fun getMeshWidth() = mHipMesh?.mWidthBlocks ?: 0

    override fun getMeshHeight() = mHipMesh?.mHeightBlocks ?: 0

    /**
     * Unlike the other mesh getters, this one has no fallback and needs onViewReady to have run.
     */
    override fun getMeshVerticesArray() = mHipMesh?.mArrVertices!!

    override fun isMeshDrawable() = mHipMesh?.isMeshConstructed ?: false

    override fun getBitmapWidth() = mHipHandlerListener.getViewWidth().toInt()

    override fun getBitmapHeight() = mHipHandlerListener.getViewHeight().toInt()

    override fun invalidateMesh() {
        mHipHandlerListener.doInvalidation()
    }

    /**
     * These getters read live state, so the drawn outline follows the finger while the mesh waits
     * for release. With centre (540, 960) and width 500, the left curve runs from (290, 810)
     * through middle point (190, 960) to (290, 1110).
     */
    fun getLeftPathStartX(): Float {
        return (mPointCenter.x - (mHorizontalDistance / 2))
    }

    fun getLeftPathStartY(): Float {
        return (mPointCenter.y - (mVerticalDistance / 2))
    }

    fun getLeftPathCenterX(): Float {
        return mPointCenter.x - (mHorizontalDistance / 2) - (mHorizontalDistance / 5f)
    }

    fun getLeftPathCenterY(): Float {
        return mPointCenter.y
    }

    fun getLeftPathEndX(): Float {
        return mPointCenter.x - (mHorizontalDistance / 2)
    }

    fun getLeftPathEndY(): Float {
        return mPointCenter.y + (mVerticalDistance / 2)
    }

    fun getRightPathStartX(): Float {
        return mPointCenter.x + (mHorizontalDistance / 2)
    }

    fun getRightPathStartY(): Float {
        return mPointCenter.y - (mVerticalDistance / 2)
    }

    fun getRightPathCenterX(): Float {
        return mPointCenter.x + (mHorizontalDistance / 2) + (mHorizontalDistance / 5f)
    }

    fun getRightPathCenterY(): Float {
        return mPointCenter.y
    }

    fun getRightPathEndX(): Float {
        return mPointCenter.x + (mHorizontalDistance / 2)
    }

    fun getRightPathEndY(): Float {
        return mPointCenter.y + (mVerticalDistance / 2)
    }

    /**
     * The centre path is the horizontal line through the middle, from the left curve's start X to
     * the right curve's start X.
     */
    fun getCenterPathStartX(): Float {
        return getLeftPathStartX()
    }

    fun getCenterPathStartY(): Float {
        return getLeftPathCenterY()
    }

    fun getCenterPathEndX(): Float {
        return getRightPathStartX()
    }

    fun getCenterPathEndY(): Float {
        return getRightPathCenterY()
    }

    /**
     * The resizer sits beside the lower right corner: in the example above the bitmap is at (840,
     * 1110) and the circle centre at (865, 1135).
     */
    fun getResizerCircleX(): Float {
        return getResizerBitmapX() + 25f
    }

    fun getResizerCircleY(): Float {
        return getResizerBitmapY() + 25f
    }

    fun getResizerBitmapX(): Float {
        return getRightPathStartX() + 50f
    }

    fun getResizerBitmapY(): Float {
        return getRightPathEndY()
    }

    /**
     * Resends the stored points instead of recomputing them, so it relies on an earlier
     * calculateAllControlPoints.
     */
    fun changeIntensity(intensity: Float) {
        mIntensity = intensity
        mHipMesh?.changeMeshCoordinates(
            mListLeftControlPoints,
            mListRightControlPoints,
            intensity
        )
    }

    private fun getTouchType(touchX: Float, touchY: Float): HipTouchType {
        // The resizer box is tested first, so a press where it overlaps the body area resizes. The
        // body area spans between the two middle X values and from top Y to bottom Y, and all
        // edges use strict comparisons.
        if (touchX > getResizerCircleStartX() && touchX < getResizerCircleEndX()
            && touchY > getResizerCircleStartY() && touchY < getResizerCircleEndY()
        ) {
            return HipTouchType.TOUCH_RESIZE_ARROW
        } else if (touchX > getLeftPathCenterX() && touchX < getRightPathCenterX()
            && touchY > getLeftPathStartY() && touchY < getLeftPathEndY()
        ) {
            return HipTouchType.TOUCH_INSIDE
        }
        return HipTouchType.TOUCH_NONE
    }

    /**
     * The hit box is a 100 px square around the circle centre; in the example it covers 815 to 915
     * by 1085 to 1185.
     */
    private fun getResizerCircleStartX(): Float {
        return getResizerCircleX() - 50f
    }

    private fun getResizerCircleEndX(): Float {
        return getResizerCircleX() + 50f
    }

    private fun getResizerCircleStartY(): Float {
        return getResizerCircleY() - 50f
    }

    private fun getResizerCircleEndY(): Float {
        return getResizerCircleY() + 50f
    }

    private fun isPathMovableInXAxis(deltaX: Float): Boolean {
        // Uses the bulging middle X values, the widest points, against the view width.
        return (getLeftPathCenterX() + deltaX > 0 && getRightPathCenterX() + deltaX < mHipHandlerListener.getViewWidth())
    }

    private fun isPathMovableInYAxis(deltaY: Float): Boolean {
        return (getLeftPathStartY() + deltaY > 0 && getLeftPathEndY() + deltaY < mHipHandlerListener.getViewHeight())
    }

    private fun isResizerCircleMovable(newHorizontalDistance: Float): Boolean {
        // The width must exceed 200 and keep a 100 px margin from both side edges, and the derived
        // height must stay inside the view. With centre X 540 in a 1080 px wide view, the width
        // must stay below 880.
        return (newHorizontalDistance > 200) && ((mPointCenter.x - (newHorizontalDistance / 2) - 100) > 0 && (mPointCenter.x + (newHorizontalDistance / 2) + 100) < mHipHandlerListener.getViewWidth()) && mPointCenter.y - ((HIP_ASPECT_RATIO * newHorizontalDistance) / 2) > 0 && mPointCenter.y + ((HIP_ASPECT_RATIO * newHorizontalDistance) / 2) < mHipHandlerListener.getViewHeight()
    }

    private fun calculateAllControlPoints() {
        // Both lists are cleared first so repeated calls do not append to old samples.
        mListLeftControlPoints.clear()
        mListRightControlPoints.clear()
        calculateControlPointsForLeftPath()
        calculateControlPointsForRightPath()
        mHipMesh?.changeMeshCoordinates(
            mListLeftControlPoints,
            mListRightControlPoints,
            mIntensity
        )
    }

    private fun calculateControlPointsForLeftPath() {

        // To calculate nearest step of 20
        val stepPoint = (getLeftPathStartY().toInt() / 20) * 20
        var controlPoint: PointF

        // Number of 20px steps covering the path from start to end
        val stepCount = (getLeftPathEndY().toInt() / 20 * 20 + 20 - stepPoint) / 20

        // Example: top 810 and bottom 1110 give stepPoint 800 and stepCount (1100 + 20 - 800) / 20
        // = 16, so the factor is 1/16.
        val horizontalStepFactor = 1.0f / stepCount

        // The parameter runs from the factor up to 1, so the end point is sampled and the start
        // point itself is not.
        for (horizontalStepCounter in 1..stepCount) {
            // A new PointF is needed for each step, because the list keeps the references.
            controlPoint = PointF()
            BeizerUtils.getControlPoint(
                horizontalStepCounter * horizontalStepFactor,
                getLeftPathStartX(), getLeftPathStartY(),
                getLeftPathCenterX(), getLeftPathCenterY(),
                getLeftPathEndX(), getLeftPathEndY(),
                controlPoint
            )
            mListLeftControlPoints.add(controlPoint)
        }
    }

    /**
     * Mirrors the left sampling; both curves share the same Y range, so the two lists get equal
     * counts.
     */
    private fun calculateControlPointsForRightPath() {

        // To calculate nearest step of 20
        val stepPoint = (getRightPathStartY().toInt() / 20) * 20
        var controlPoint: PointF

        // Number of 20px steps covering the path from start to end
        val stepCount = (getRightPathEndY().toInt() / 20 * 20 + 20 - stepPoint) / 20

        val horizontalStepFactor = 1.0f / stepCount

        for (horizontalStepCounter in 1..stepCount) {
            controlPoint = PointF()
            BeizerUtils.getControlPoint(
                horizontalStepCounter * horizontalStepFactor,
                getRightPathStartX(), getRightPathStartY(),
                getRightPathCenterX(), getRightPathCenterY(),
                getRightPathEndX(), getRightPathEndY(),
                controlPoint
            )
            mListRightControlPoints.add(controlPoint)
        }
    }
}
