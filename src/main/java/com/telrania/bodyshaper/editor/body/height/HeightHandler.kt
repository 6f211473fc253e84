/*
 * Keeps two horizontal guide lines over the image, drags them in response to touches, and turns
 * the band between them into vertex offsets for HeightMesh. onViewReady must run before anything
 * else, because it creates the mesh and places the lines relative to the view size.
 * shouldHandleTouch classifies a touch at gesture start. handleTouch then moves the lines
 * according to that stored type and asks the listener to redraw. When a touch stops or the
 * intensity changes, calculatePoint maps the lines' Y positions to mesh rows and passes the
 * resulting offsets to the mesh. Until the mesh exists, the mesh getters fall back to 0 or false.
 */
package com.telrania.bodyshaper.editor.body.height

import android.util.Log

import com.telrania.bodyshaper.editor.body.BaseHandler
import com.telrania.bodyshaper.editor.body.BaseHandlerListener
import com.telrania.bodyshaper.editor.body.BaseMeshActionListener
import com.telrania.bodyshaper.editor.body.height.model.LineModel
import com.telrania.bodyshaper.editor.body.height.model.LineTouchType

class HeightHandler(private val mHeightHandlerListener: BaseHandlerListener)
    : BaseHandler(), BaseMeshActionListener {

    /**
     * Stays null until onViewReady runs.
     */
    private var mHeightMesh: HeightMesh? = null

    private val mLineModelTop = LineModel()
    private val mLineModelBottom = LineModel()
    private var mCurrentTouchType = LineTouchType.NONE

    /**
     * Last Y seen during an inside-band drag; each move is measured from it.
     */
    private var mPrevY: Float = 0F
    /**
     * Vertical gap between the two lines. It is updated whenever either line is resized, and a
     * band drag uses it to place the bottom line.
     */
    private var mDistance = 100F
    private var mIntensity = 0F


    override fun onViewReady() {
        mHeightMesh = HeightMesh(this@HeightHandler)

        mLineModelTop.startX = 0F
        // With a view height of 1000, the top line sits at 400, the gap is 200 and the bottom line
        // sits at 600.
        mLineModelTop.startY = mHeightHandlerListener.getViewHeight() * 0.4f
        mLineModelTop.stopX = mHeightHandlerListener.getViewWidth()
        mLineModelTop.stopY = mHeightHandlerListener.getViewHeight() * 0.4f

        mDistance = mHeightHandlerListener.getViewHeight() * 0.2F

        mLineModelBottom.startX = mLineModelTop.startX
        mLineModelBottom.startY = mLineModelTop.startY + mDistance
        mLineModelBottom.stopX = mHeightHandlerListener.getViewWidth()
        mLineModelBottom.stopY = mLineModelTop.stopY + mDistance
    }

    override fun shouldHandleTouch(touchX: Float, touchY: Float): Boolean {
        // Stored so that every handleTouch call in the same gesture acts on the type chosen at
        // touch-down.
        mCurrentTouchType = getCurrentTouchType(touchX, touchY)
        if (mCurrentTouchType == LineTouchType.TOUCH_INSIDE) {
            // Seeding mPrevY here makes the first move measure from the touch-down point.
            mPrevY = touchY
        }
        return !(mCurrentTouchType == LineTouchType.NONE)
    }

    override fun handleTouch(touchX: Float, touchY: Float): Boolean {
        when (mCurrentTouchType) {

            LineTouchType.TOP_RESIZER_ARROW -> {
                // The top line only follows the finger while it stays below 0 and at least 100
                // above the bottom line.
                if (isTopLineMovable(touchY)) {
                    mLineModelTop.startY = touchY
                    mLineModelTop.stopY = touchY

                    mDistance = mLineModelBottom.startY - mLineModelTop.startY

                    // redraw the canvas
                    mHeightHandlerListener.doInvalidation()
                }
            }

            LineTouchType.BOTTOM_RESIZER_ARROW -> {
                // The bottom line must stay at least 100 below the top line and inside the view
                // height.
                if (isBottomLineMovable(touchY)) {
                    mLineModelBottom.startY = touchY
                    mLineModelBottom.stopY = touchY

                    mDistance = mLineModelBottom.startY - mLineModelTop.startY

                    // redraw the canvas
                    mHeightHandlerListener.doInvalidation()
                }
            }

            LineTouchType.TOUCH_INSIDE -> {
                // The delta comes from the previous event: if the previous Y was 500 and the touch
                // is now at 520, both lines move 20 down.
                val disY = touchY - mPrevY
                if (isBothLinesMovable(disY)) {
                    mLineModelTop.startY = mLineModelTop.startY + disY
                    mLineModelTop.stopY = mLineModelTop.stopY + disY

                    // The bottom line is recomputed from the top line plus mDistance, so the gap
                    // stays fixed during a band drag.
                    mLineModelBottom.startY = mLineModelTop.startY + mDistance
                    mLineModelBottom.stopY = mLineModelTop.stopY + mDistance

                    // redraw the canvas
                    mHeightHandlerListener.doInvalidation()
                }
                // Updated even when the move is refused, so a rejected drag does not build up a
                // jump for the next event.
                mPrevY = touchY
            }

            LineTouchType.NONE -> mCurrentTouchType = LineTouchType.NONE
        }

        // Reports false when the gesture did not start on a handle or inside the band.
        return mCurrentTouchType != LineTouchType.NONE
    }

    override fun onTouchStopped() {
        calculatePoint()
    }

    override fun getMeshWidth(): Int {
        return mHeightMesh?.mWidthBlocks ?: 0
    }

    override fun getMeshHeight(): Int {
        return mHeightMesh?.mHeightBlocks ?: 0
    }

    override fun getMeshVerticesArray(): FloatArray {
        return mHeightMesh?.mArrVertices!!
    }

    override fun isMeshDrawable(): Boolean {
        return mHeightMesh?.isMeshConstructed ?: false
    }

    override fun getBitmapWidth(): Int {
        return mHeightHandlerListener.getViewWidth().toInt()
    }

    override fun getBitmapHeight(): Int {
        return mHeightHandlerListener.getViewHeight().toInt()
    }

    override fun invalidateMesh() {
        mHeightHandlerListener.doInvalidation()
    }

    fun getTopLineStartX(): Float {
        return mLineModelTop.startX
    }

    fun getTopLineStartY(): Float {
        return mLineModelTop.startY
    }

    fun getTopLineStopX(): Float {
        return mLineModelTop.stopX
    }

    fun getTopLineStopY(): Float {
        return mLineModelTop.stopY
    }

    fun getTopLineResizerBitmapX(): Float {
        return mLineModelTop.bitmapX
    }

    fun getTopLineResizerBitmapY(): Float {
        return mLineModelTop.bitmapY
    }

    /**
     * The circle centre is offset 25 from the handle's bitmap position on each axis.
     */
    fun getTopLineResizerCircleX(): Float {
        return getTopLineResizerBitmapX() + 25F
    }

    fun getTopLineResizerCircleY(): Float {
        return getTopLineResizerBitmapY() + 25F
    }

    fun getBottomLineStartX(): Float {
        return mLineModelBottom.startX
    }

    fun getBottomLineStartY(): Float {
        return mLineModelBottom.startY
    }

    fun getBottomLineStopX(): Float {
        return mLineModelBottom.stopX
    }

    fun getBottomLineStopY(): Float {
        return mLineModelBottom.stopY
    }

    fun getBottomLineResizerBitmapX(): Float {
        return mLineModelBottom.bitmapX
    }

    fun getBottomLineResizerBitmapY(): Float {
        return mLineModelBottom.bitmapY
    }

    fun getBottomLineResizerCircleX(): Float {
        return getBottomLineResizerBitmapX() + 25F
    }

    fun getBottomLineResizerCircleY(): Float {
        return getBottomLineResizerBitmapY() + 25F
    }

    fun changeIntensity(intensity: Float) {
        mIntensity = intensity
        calculatePoint()
    }

    /**
     * The checks run in order: top handle, bottom handle, then band. Overlapping hit boxes
     * therefore resolve to the top handle. Each handle box spans ±50 around its bitmap point, and
     * strict comparisons exclude the edges.
     */
    private fun getCurrentTouchType(touchX: Float, touchY: Float): LineTouchType {
        return when {
            touchX > getTopResizerBitmapStartX() && touchX < getTopResizerBitmapStopX() &&
                    touchY > getTopResizerBitmapStartY() && touchY < getTopResizerBitmapStopY() ->
                LineTouchType.TOP_RESIZER_ARROW
            touchX > getBottomResizerBitmapStartX() && touchX < getBottomResizerBitmapStopX() &&
                    touchY > getBottomResizerBitmapStartY() && touchY < getBottomResizerBitmapStopY() ->
                LineTouchType.BOTTOM_RESIZER_ARROW
            touchX > getTopLineStartX() && touchX < getTopLineStopX() &&
                    touchY > getTopLineStartY() && touchY < getBottomLineStartY() -> LineTouchType.TOUCH_INSIDE
            else -> LineTouchType.NONE
        }
    }

    /**
     * Both lines move only if the top stays above 0 and the bottom stays above the view height.
     * With a height of 1000, top at 400 and a gap of 200, a delta of -450 gives -50 and is
     * rejected.
     */
    private fun isBothLinesMovable(disY: Float): Boolean {
        return (mLineModelTop.startY + disY > 00F &&
                mLineModelTop.startY + disY + mDistance < mHeightHandlerListener.getViewHeight())
    }

    private fun isTopLineMovable(touchY: Float): Boolean {
        return (touchY > 00F &&
                touchY < mLineModelBottom.startY - 100F)
    }

    private fun isBottomLineMovable(touchY: Float): Boolean {
        return (touchY > mLineModelTop.startY + 100F &&
                touchY < mHeightHandlerListener.getViewHeight())
    }

    private fun getTopResizerBitmapStartX(): Float {
        return getTopLineResizerBitmapX() - 50F
    }

    private fun getTopResizerBitmapStartY(): Float {
        return getTopLineResizerBitmapY() - 50F
    }

    private fun getTopResizerBitmapStopX(): Float {
        return getTopLineResizerBitmapX() + 50F
    }

    private fun getTopResizerBitmapStopY(): Float {
        return getTopLineResizerBitmapY() + 50F
    }

    private fun getBottomResizerBitmapStartX(): Float {
        return getBottomLineResizerBitmapX() - 50F
    }

    private fun getBottomResizerBitmapStartY(): Float {
        return getBottomLineResizerBitmapY() - 50F
    }

    private fun getBottomResizerBitmapStopX(): Float {
        return getBottomLineResizerBitmapX() + 50F
    }

    private fun getBottomResizerBitmapStopY(): Float {
        return getBottomLineResizerBitmapY() + 50F
    }

    private fun calculatePoint() {
        // Integer division by 40 maps a Y position to a row index. With top 400 and bottom 600,
        // topRow is 10, bottomRow is 15, and halfBandRows is 2.
        val topRow = mLineModelTop.startY.toInt() / 40
        val bottomRow = mLineModelBottom.startY.toInt() / 40

        Log.e("sp", "" + topRow)
        Log.e("ep", "" + bottomRow)
        // Integer division rounds down, so a band of 5 rows gives 2.
        val halfBandRows = (bottomRow - topRow) / 2

        Log.e("tp", "" + halfBandRows)
        // (getMeshWidth() + 1) * 2 is the float count of one vertex row, with an x and a y per
        // point. For a width of 10, each row holds 22 floats, so topRow 10 gives 242, the middle
        // gives 3 * 22 + 242 = 308, and bottomRow 15 gives 352.
        val startOffset = (topRow + 1) * ((getMeshWidth() + 1) * 2)
        val middleOffset = (halfBandRows + 1) * ((getMeshWidth() + 1) * 2) + startOffset
        val endOffset = (bottomRow + 1) * ((getMeshWidth() + 1) * 2)

        Log.e("width blocks", "" + getMeshWidth())
        Log.e("counter", "" + startOffset)
        Log.e("counter", "" + middleOffset)


        // Halving the offsets turns float counts into point indices, 121, 154 and 176 in the
        // example above. The intensity is doubled, so 2.5 reaches the mesh as 5.0.
        mHeightMesh?.changeVertices(startOffset / 2, middleOffset / 2, endOffset / 2, mIntensity * 2)
    }
}
