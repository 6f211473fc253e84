/*
 * Lets the user place and size two circles over the image and feeds points sampled on them to a
 * BreastMesh whose vertices the caller draws. The view owner drives the calls. onViewReady lays
 * out default circles and builds the mesh. shouldHandleTouch picks the circle or resize handle
 * that a press hits and records its start point. handleTouch then moves or resizes that target
 * within the view bounds and asks for redraws, and onTouchStopped samples 360 points on each
 * circle and passes them, with the current intensity, to the mesh. changeIntensity sends the last
 * sampled points again with a new intensity.
 */
package com.telrania.bodyshaper.editor.body.breast

import android.graphics.PointF
import com.telrania.bodyshaper.editor.body.BaseHandler
import com.telrania.bodyshaper.editor.body.BaseHandlerListener
import com.telrania.bodyshaper.editor.body.BaseMeshActionListener
import com.telrania.bodyshaper.editor.body.breast.model.BitmapResizerModel
import com.telrania.bodyshaper.editor.body.breast.model.BreastCircleModel
import com.telrania.bodyshaper.editor.body.breast.model.BreastTouchType
import com.telrania.bodyshaper.editor.body.breast.utils.CircleUtils

/**
 * Acts both as the touch handler for its BaseHandlerListener and as the BaseMeshActionListener
 * given to its own BreastMesh, so redraw requests from the mesh come back through invalidateMesh.
 */
class BreastHandler(private val mBreastHandlerListener: BaseHandlerListener) : BaseHandler(),
    BaseMeshActionListener {

    /**
     * Null until onViewReady runs. While it is null, the mesh getters return 0 or false and
     * getMeshVerticesArray throws.
     */
    private var mBreastMesh: BreastMesh? = null
    /**
     * Starts at 0 and changes only in changeIntensity. Every changeMeshCoordinates call passes the
     * current value.
     */
    private var mIntensity: Float = 0F

    /**
     * Centre and radius of each circle, in view pixels. onViewReady sets them, and handleTouch
     * moves or resizes them.
     */
    private val mBreastCircleModelLeft = BreastCircleModel()
    private val mBreastCircleModelRight = BreastCircleModel()

    /**
     * Target chosen by shouldHandleTouch for the current gesture. handleTouch acts only on this
     * target, and onTouchStopped resets it to NONE.
     */
    private var mCurrentBreastTouchType: BreastTouchType = BreastTouchType.NONE

    /**
     * Top-left position of each resize-handle bitmap. The setXxxResizerBitmap methods recompute it
     * from the owning circle whenever that circle moves or changes size.
     */
    private val mBitmapResizerModelLeft = BitmapResizerModel()
    private val mBitmapResizerModelRight = BitmapResizerModel()

    /**
     * Last accepted touch point for each target. Each drag step measures its delta from here, and
     * the point advances only when the step is accepted, so a rejected move keeps counting from
     * the last accepted position.
     */
    private val mPointPrevLeftBreastCircle = PointF(0F, 0F)
    private val mPointPrevRightBreastCircle = PointF(0F, 0F)
    private val mPointPrevLeftResizerCircle = PointF(0F, 0F)
    private val mPointPrevRightResizerCircle = PointF(0F, 0F)

    /**
     * 360 points per circle, one for each whole angle from 0 to 359. They are rebuilt on view
     * ready and at touch end, and changeIntensity reuses them.
     */
    private val mListLeftCircleCircumferencePoints = ArrayList<PointF>()
    private val mListRightCircleCircumferencePoints = ArrayList<PointF>()

    override fun onViewReady() {
        // Default layout puts the left circle at a quarter of the width and the right at three
        // quarters, both at 40% of the height with radius 50. That radius is the smallest the
        // resize checks allow. For a 400x800 view the centres are (100, 320) and (300, 320).
        mBreastCircleModelLeft.x = (0.25F * mBreastHandlerListener.getViewWidth())
        mBreastCircleModelLeft.y = (0.4F * mBreastHandlerListener.getViewHeight())
        mBreastCircleModelLeft.radius = 50F

        mBreastCircleModelRight.x = (0.75F * mBreastHandlerListener.getViewWidth())
        mBreastCircleModelRight.y = (0.4F * mBreastHandlerListener.getViewHeight())
        mBreastCircleModelRight.radius = 50F

        // Handle positions are computed from the circle fields just set, so these calls must come
        // after them.
        setLeftResizerBitmapX()
        setLeftResizerBitmapY()

        setRightResizerBitmapX()
        setRightResizerBitmapY()

        // Seeds the previous points at the current layout. The resizer points only get an x here
        // because resizing reads only x.
        mPointPrevLeftBreastCircle.x = mBreastCircleModelLeft.x
        mPointPrevLeftBreastCircle.y = mBreastCircleModelLeft.y

        mPointPrevRightBreastCircle.x = mBreastCircleModelRight.x
        mPointPrevRightBreastCircle.y = mBreastCircleModelRight.y

        mPointPrevLeftResizerCircle.x = getLeftResizerCircleX()
        mPointPrevRightResizerCircle.x = getRightResizerCircleX()

        // The mesh is created after the circles exist, and the sampled points are pushed to it at
        // once, so it has the default circles before any touch.
        mBreastMesh = BreastMesh(this)

        mListLeftCircleCircumferencePoints.clear()
        mListRightCircleCircumferencePoints.clear()

        // One circumference point per degree for each circle
        for (i in 0 until 360) {
            mListLeftCircleCircumferencePoints.add(PointF(
                CircleUtils.getX(
                    getLeftBreastCircleX(),
                    getLeftBreastCircleRadius(),
                    i.toFloat()
                ), CircleUtils.getY(getLeftBreastCircleY(), getLeftBreastCircleRadius(), i.toFloat())
            ))
            mListRightCircleCircumferencePoints.add(PointF(
                CircleUtils.getX(
                    getRightBreastCircleX(),
                    getRightBreastCircleRadius(),
                    i.toFloat()
                ), CircleUtils.getY(getRightBreastCircleY(), getRightBreastCircleRadius(), i.toFloat())
            ))
        }

        mBreastMesh?.changeMeshCoordinates(
            mListLeftCircleCircumferencePoints, mListRightCircleCircumferencePoints, mIntensity
        )
    }

    override fun shouldHandleTouch(touchX: Float, touchY: Float): Boolean {
        // Runs at the start of a gesture. The hit target is stored and its press point becomes the
        // reference for handleTouch. Returns true only when some target was hit.
        mCurrentBreastTouchType = getTouchType(touchX, touchY)
        when (mCurrentBreastTouchType) {
            BreastTouchType.BREAST_LEFT_CIRCLE -> {
                mPointPrevLeftBreastCircle.x = touchX
                mPointPrevLeftBreastCircle.y = touchY
            }
            BreastTouchType.BREAST_RIGHT_CIRCLE -> {
                mPointPrevRightBreastCircle.x = touchX
                mPointPrevRightBreastCircle.y = touchY
            }
            BreastTouchType.LEFT_RESIZE_ARROW -> {
                mPointPrevLeftResizerCircle.x = touchX
                mPointPrevLeftResizerCircle.y = touchY
            }
            BreastTouchType.RIGHT_RESIZE_ARROW -> {
                mPointPrevRightResizerCircle.x = touchX
                mPointPrevRightResizerCircle.y = touchY
            }
            else -> {}
        }
        return (mCurrentBreastTouchType != BreastTouchType.NONE)
    }

    override fun handleTouch(touchX: Float, touchY: Float): Boolean {
        if (mCurrentBreastTouchType != BreastTouchType.NONE) {
            when (mCurrentBreastTouchType) {
                BreastTouchType.LEFT_RESIZE_ARROW -> {
                    // The delta is reversed for the left handle. Moving from x 200 to 190 gives
                    // deltaX 10, so a radius of 50 becomes 60; moving right shrinks the circle.
                    val deltaX = mPointPrevLeftResizerCircle.x - touchX
                    if (this.isLeftResizerCircleMovable(deltaX)) {
                        // Only x motion resizes. The handle is then placed on the new radius and a
                        // redraw is requested, but the mesh is not updated until onTouchStopped.
                        mBreastCircleModelLeft.radius = (mBreastCircleModelLeft.radius + deltaX)
                        mPointPrevLeftResizerCircle.x = touchX
                        setLeftResizerBitmapX()
                        setLeftResizerBitmapY()
                        mBreastHandlerListener.doInvalidation()
                    }
                }
                BreastTouchType.RIGHT_RESIZE_ARROW -> {
                    // The right handle uses the forward delta, so dragging right grows the radius.
                    val deltaX = touchX - mPointPrevRightResizerCircle.x
                    if (this.isRightResizerCircleMovable(deltaX)) {
                        mBreastCircleModelRight.radius = (mBreastCircleModelRight.radius + deltaX)
                        mPointPrevRightResizerCircle.x = touchX
                        setRightResizerBitmapX()
                        setRightResizerBitmapY()
                        mBreastHandlerListener.doInvalidation()
                    }
                }
                BreastTouchType.BREAST_LEFT_CIRCLE -> {
                    // Each axis is checked and applied separately, so at one edge of the view the
                    // circle can still slide along the other axis.
                    val deltaX = touchX - mPointPrevLeftBreastCircle.x
                    val deltaY = touchY - mPointPrevLeftBreastCircle.y

                    if (this.isLeftBreastCircleMovableInXAxis(deltaX)) {
                        // Only the handle's x depends on the circle's x, so only that is
                        // recomputed here.
                        mBreastCircleModelLeft.x = (mBreastCircleModelLeft.x + deltaX)
                        setLeftResizerBitmapX()
                        mPointPrevLeftBreastCircle.x = touchX
                        mBreastHandlerListener.doInvalidation()
                    }
                    if (this.isLeftBreastCircleMovableInYAxis(deltaY)) {
                        mBreastCircleModelLeft.y = (mBreastCircleModelLeft.y + deltaY)
                        setLeftResizerBitmapY()
                        mPointPrevLeftBreastCircle.y = touchY
                        mBreastHandlerListener.doInvalidation()
                    }
                }
                BreastTouchType.BREAST_RIGHT_CIRCLE -> {
                    val deltaX = touchX - mPointPrevRightBreastCircle.x
                    val deltaY = touchY - mPointPrevRightBreastCircle.y
                    if (this.isRightBreastCircleMovableInXAxis(deltaX)) {
                        mBreastCircleModelRight.x = (mBreastCircleModelRight.x + deltaX)
                        setRightResizerBitmapX()
                        mPointPrevRightBreastCircle.x = touchX
                        mBreastHandlerListener.doInvalidation()
                    }
                    if (this.isRightBreastCircleMovableInYAxis(deltaY)) {
                        mBreastCircleModelRight.y = (mBreastCircleModelRight.y + deltaY)
                        setRightResizerBitmapY()
                        mPointPrevRightBreastCircle.y = touchY
                        mBreastHandlerListener.doInvalidation()
                    }
                }
                BreastTouchType.NONE -> mCurrentBreastTouchType = BreastTouchType.NONE
            }
        }
        // Returns true while a target is held, even when the bounds checks rejected this step.
        return (mCurrentBreastTouchType != BreastTouchType.NONE)
    }

    /**
     * Ends the gesture and samples both circles again at their final size and position. This is
     * the only touch path that sends points to the mesh.
     */
    override fun onTouchStopped() {
        if (mCurrentBreastTouchType != BreastTouchType.NONE) mCurrentBreastTouchType =
            BreastTouchType.NONE
        mListLeftCircleCircumferencePoints.clear()
        mListRightCircleCircumferencePoints.clear()

        for (i in 0 until 360) {
            mListLeftCircleCircumferencePoints.add(
                PointF(
                    CircleUtils.getX(
                        getLeftBreastCircleX(),
                        getLeftBreastCircleRadius(),
                        i.toFloat()
                    ), CircleUtils.getY(getLeftBreastCircleY(), getLeftBreastCircleRadius(), i.toFloat())
                )
            )
            mListRightCircleCircumferencePoints.add(
                PointF(
                    CircleUtils.getX(
                        getRightBreastCircleX(),
                        getRightBreastCircleRadius(),
                        i.toFloat()
                    ), CircleUtils.getY(getRightBreastCircleY(), getRightBreastCircleRadius(), i.toFloat())
                )
            )
        }

        mBreastMesh?.changeMeshCoordinates(
            mListLeftCircleCircumferencePoints, mListRightCircleCircumferencePoints, mIntensity
        )
    }

    override fun getMeshWidth(): Int {
        // Returns 0 before onViewReady, when there is no mesh yet.
        return mBreastMesh?.mWidthBlocks ?: 0
    }

    override fun getMeshHeight(): Int {
        return mBreastMesh?.mHeightBlocks ?: 0
    }

    override fun getMeshVerticesArray(): FloatArray {
        // Precondition is that onViewReady has run; with no mesh, the !! throws
        // NullPointerException. Checking isMeshDrawable first avoids this.
        return mBreastMesh?.mArrVertices!!
    }

    override fun isMeshDrawable(): Boolean {
        return mBreastMesh?.isMeshConstructed ?: false
    }

    override fun getBitmapWidth(): Int {
        // The bitmap size is the view size, truncated to whole pixels.
        return mBreastHandlerListener.getViewWidth().toInt()
    }

    override fun getBitmapHeight(): Int {
        return mBreastHandlerListener.getViewHeight().toInt()
    }

    override fun invalidateMesh() {
        // Called by the mesh through BaseMeshActionListener. It passes the redraw request on to
        // the view owner.
        mBreastHandlerListener.doInvalidation()
    }

    fun changeIntensity(intensity: Float) {
        // Reuses the points from the last onViewReady or onTouchStopped, so a drag still in
        // progress is not included. Before onViewReady the mesh is null and only the value is
        // stored.
        mIntensity = intensity
        mBreastMesh?.changeMeshCoordinates(
            mListLeftCircleCircumferencePoints, mListRightCircleCircumferencePoints,
            mIntensity
        )
    }

    fun getLeftBreastCircleX(): Float {
        return mBreastCircleModelLeft.x
    }

    fun getLeftBreastCircleY(): Float {
        return mBreastCircleModelLeft.y
    }

    fun getLeftBreastCircleRadius(): Float {
        return mBreastCircleModelLeft.radius
    }

    fun getRightBreastCircleX(): Float {
        return mBreastCircleModelRight.x
    }

    fun getRightBreastCircleY(): Float {
        return mBreastCircleModelRight.y
    }

    fun getRightBreastCircleRadius(): Float {
        return mBreastCircleModelRight.radius
    }

    fun getLeftResizerBitmapX(): Float {
        return mBitmapResizerModelLeft.bitmapX
    }

    fun getLeftResizerBitmapY(): Float {
        return mBitmapResizerModelLeft.bitmapY
    }

    /**
     * The handle's hit centre is 25 px past the bitmap's top-left corner on each axis.
     */
    fun getLeftResizerCircleX(): Float {
        return mBitmapResizerModelLeft.bitmapX + 25F
    }

    fun getLeftResizerCircleY(): Float {
        return mBitmapResizerModelLeft.bitmapY + 25F
    }

    fun getRightResizerBitmapX(): Float {
        return mBitmapResizerModelRight.bitmapX
    }

    fun getRightResizerBitmapY(): Float {
        return mBitmapResizerModelRight.bitmapY
    }

    fun getRightResizerCircleX(): Float {
        return mBitmapResizerModelRight.bitmapX + 25F
    }

    fun getRightResizerCircleY(): Float {
        return mBitmapResizerModelRight.bitmapY + 25F
    }

    /**
     * Hit-tests in a fixed order: resize handles before circles, and left before right. Where
     * areas overlap, the first match wins. Each area is an axis-aligned square with strict bounds.
     * Handles use a 100x100 square around the hit centre, and circles use centre plus or minus
     * radius, so the corners of that square outside the disc still count. For example, a handle
     * centre of (75, 395) accepts x in (25, 125).
     */
    private fun getTouchType(touchX: Float, touchY: Float): BreastTouchType {
        if (touchX > getLeftResizerCircleStartX() && touchX < getLeftResizerCircleEndX()) {
            if (touchY > getLeftResizerCircleStartY() && touchY < getLeftResizerCircleEndY()) {
                return BreastTouchType.LEFT_RESIZE_ARROW
            }
        }
        if (touchX > getRightResizerCircleStartX() && touchX < getRightResizerCircleEndX()) {
            if (touchY > getRightResizerCircleStartY() && touchY < getRightResizerCircleEndY()) {
                return BreastTouchType.RIGHT_RESIZE_ARROW
            }
        }
        if (touchX > getLeftBreastCircleStartX() && touchX < getLeftBreastCircleEndX()) {
            if (touchY > getLeftBreastCircleStartY() && touchY < getLeftBreastCircleEndY()) {
                return BreastTouchType.BREAST_LEFT_CIRCLE
            }
        }
        if (touchX > getRightBreastCircleStartX() && touchX < getRightBreastCircleEndX()) {
            if (touchY > getRightBreastCircleStartY() && touchY < getRightBreastCircleEndY()) {
                return BreastTouchType.BREAST_RIGHT_CIRCLE
            }
        }
        return BreastTouchType.NONE
    }

    /**
     * The handle's hit square reaches 50 on each side of the hit centre.
     */
    private fun getLeftResizerCircleStartX(): Float {
        return getLeftResizerCircleX() - 50F
    }

    private fun getLeftResizerCircleStartY(): Float {
        return getLeftResizerCircleY() - 50F
    }

    private fun getLeftResizerCircleEndX(): Float {
        return getLeftResizerCircleX() + 50F
    }

    private fun getLeftResizerCircleEndY(): Float {
        return getLeftResizerCircleY() + 50F
    }

    private fun getRightResizerCircleStartX(): Float {
        return getRightResizerCircleX() - 50F
    }

    private fun getRightResizerCircleStartY(): Float {
        return getRightResizerCircleY() - 50F
    }

    private fun getRightResizerCircleEndX(): Float {
        return getRightResizerCircleX() + 50F
    }

    private fun getRightResizerCircleEndY(): Float {
        return getRightResizerCircleY() + 50F
    }

    /**
     * Bounding square of the circle, used only for hit testing.
     */
    private fun getLeftBreastCircleStartX(): Float {
        return mBreastCircleModelLeft.x - mBreastCircleModelLeft.radius
    }

    private fun getLeftBreastCircleStartY(): Float {
        return mBreastCircleModelLeft.y - mBreastCircleModelLeft.radius
    }

    private fun getLeftBreastCircleEndX(): Float {
        return mBreastCircleModelLeft.x + mBreastCircleModelLeft.radius
    }

    private fun getLeftBreastCircleEndY(): Float {
        return mBreastCircleModelLeft.y + mBreastCircleModelLeft.radius
    }

    private fun getRightBreastCircleStartX(): Float {
        return mBreastCircleModelRight.x - mBreastCircleModelRight.radius
    }

    private fun getRightBreastCircleStartY(): Float {
        return mBreastCircleModelRight.y - mBreastCircleModelRight.radius
    }

    private fun getRightBreastCircleEndX(): Float {
        return mBreastCircleModelRight.x + mBreastCircleModelRight.radius
    }

    private fun getRightBreastCircleEndY(): Float {
        return mBreastCircleModelRight.y + mBreastCircleModelRight.radius
    }

    /**
     * Accepts a move only if the new centre keeps the whole circle strictly inside the view
     * horizontally. With width 400, radius 50 and x 100, deltaX 30 gives 130, which is inside (50,
     * 350) and accepted; deltaX -60 gives 40 and is rejected.
     */
    private fun isLeftBreastCircleMovableInXAxis(deltaX: Float): Boolean {

        return (mBreastCircleModelLeft.x + deltaX) > (0f + mBreastCircleModelLeft.radius)
                && (mBreastCircleModelLeft.x + deltaX) < (mBreastHandlerListener.getViewWidth() - mBreastCircleModelLeft.radius)
    }

    /**
     * Same rule as for x, checked against the view height.
     */
    private fun isLeftBreastCircleMovableInYAxis(deltaY: Float): Boolean {
        return (mBreastCircleModelLeft.y + deltaY) > (0f + mBreastCircleModelLeft.radius)
                && (mBreastCircleModelLeft.y + deltaY) < (mBreastHandlerListener.getViewHeight() - mBreastCircleModelLeft.radius)
    }

    private fun isRightBreastCircleMovableInXAxis(deltaX: Float): Boolean {
        return (mBreastCircleModelRight.x + deltaX) > (0f + mBreastCircleModelRight.radius)
                && (mBreastCircleModelRight.x + deltaX) < (mBreastHandlerListener.getViewWidth() - mBreastCircleModelRight.radius)
    }

    private fun isRightBreastCircleMovableInYAxis(deltaY: Float): Boolean {
        return (mBreastCircleModelRight.y + deltaY) > (0f + mBreastCircleModelRight.radius)
                && (mBreastCircleModelRight.y + deltaY) < (mBreastHandlerListener.getViewHeight() - mBreastCircleModelRight.radius)
    }

    /**
     * Accepts a resize only when the new radius is at least 50 and the resized circle, with its
     * centre fixed, stays strictly inside the view on all four sides. For a centre of (100, 200)
     * and radius 50, deltaX 60 gives radius 110 and 100 - 110 = -10, so it is rejected. deltaX -10
     * gives 40, which is under 50 and also rejected.
     */
    private fun isLeftResizerCircleMovable(deltaX: Float): Boolean {
        return (mBreastCircleModelLeft.radius + deltaX) >= 50F && ((mBreastCircleModelLeft.x - (mBreastCircleModelLeft.radius + deltaX)) > 0)
                && ((mBreastCircleModelLeft.x + (mBreastCircleModelLeft.radius + deltaX)) < mBreastHandlerListener.getViewWidth()) &&
                ((mBreastCircleModelLeft.y - (mBreastCircleModelLeft.radius + deltaX)) > 0) && ((mBreastCircleModelLeft.y + (mBreastCircleModelLeft.radius + deltaX)) < mBreastHandlerListener.getViewHeight())
    }

    /**
     * Same rule for the right circle. Here deltaX already carries the right handle's forward sign.
     */
    private fun isRightResizerCircleMovable(deltaX: Float): Boolean {
        return (mBreastCircleModelRight.radius + deltaX) >= 50F
                && ((mBreastCircleModelRight.x - (mBreastCircleModelRight.radius + deltaX)) > 0)
                && ((mBreastCircleModelRight.x + (mBreastCircleModelRight.radius + deltaX)) < mBreastHandlerListener.getViewWidth()) &&
                ((mBreastCircleModelRight.y - (mBreastCircleModelRight.radius + deltaX)) > 0) && ((mBreastCircleModelRight.y + (mBreastCircleModelRight.radius + deltaX)) < mBreastHandlerListener.getViewHeight())
    }

    /**
     * The left handle bitmap is placed from the point CircleUtils gives at angle 135 on the left
     * circle, with x reduced by 50 and y increased by 50.
     */
    private fun setLeftResizerBitmapX() {
        mBitmapResizerModelLeft.bitmapX =
            CircleUtils.getX(
                mBreastCircleModelLeft.x, mBreastCircleModelLeft.radius,
                LEFT_RESIZER_BITMAP_POSITION_ANGLE
            ) - 50F
    }

    private fun setLeftResizerBitmapY() {
        mBitmapResizerModelLeft.bitmapY =
            CircleUtils.getY(
                mBreastCircleModelLeft.y, mBreastCircleModelLeft.radius,
                LEFT_RESIZER_BITMAP_POSITION_ANGLE
            ) + 50F
    }

    /**
     * The right handle bitmap uses angle 45 on the right circle with no x shift, and only y is
     * increased by 50.
     */
    private fun setRightResizerBitmapX() {
        mBitmapResizerModelRight.bitmapX =
            CircleUtils.getX(
                mBreastCircleModelRight.x, mBreastCircleModelRight.radius,
                RIGHT_RESIZER_BITMAP_POSITION_ANGLE
            )
    }

    private fun setRightResizerBitmapY() {
        mBitmapResizerModelRight.bitmapY =
            CircleUtils.getY(
                mBreastCircleModelRight.y, mBreastCircleModelRight.radius,
                RIGHT_RESIZER_BITMAP_POSITION_ANGLE
            ) + 50F
    }

    /**
     * Rebuilds both point lists in the same way as onViewReady and onTouchStopped, then runs
     * callback, so the callback reads the new lists.
     */
    private fun calculateCircumferencePoints(callback: () -> Unit) {
        mListLeftCircleCircumferencePoints.clear()
        mListRightCircleCircumferencePoints.clear()

        for (i in 0 until 360) {
            mListLeftCircleCircumferencePoints.add(PointF(
                CircleUtils.getX(
                    getLeftBreastCircleX(),
                    getLeftBreastCircleRadius(),
                    i.toFloat()
                ), CircleUtils.getY(getLeftBreastCircleY(), getLeftBreastCircleRadius(), i.toFloat())
            ))
            mListRightCircleCircumferencePoints.add(PointF(
                CircleUtils.getX(
                    getRightBreastCircleX(),
                    getRightBreastCircleRadius(),
                    i.toFloat()
                ), CircleUtils.getY(getRightBreastCircleY(), getRightBreastCircleRadius(), i.toFloat())
            ))
        }
        callback()
    }

    /**
     * Angles passed to CircleUtils, in the same units as the 0 to 359 sampling loop.
     */
    companion object {
        private const val LEFT_RESIZER_BITMAP_POSITION_ANGLE = 135F
        private const val RIGHT_RESIZER_BITMAP_POSITION_ANGLE = 45F
    }

}
