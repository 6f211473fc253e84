/*
 * Shows a bitmap warped through a mesh held by a HipHandler, with guide curves and a resizer
 * handle drawn on top. Touches go to the handler, which gets this view as its BaseHandlerListener
 * for size queries and redraw requests. The image appears only after setBitmap, which sizes the
 * view to the bitmap and calls the handler's onViewReady. getBitmap exports the picture without
 * the overlay.
 */
package com.telrania.bodyshaper.editor.body.hip

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.editor.body.BaseHandler
import com.telrania.bodyshaper.editor.body.BaseHandlerListener

class HipView : View, BaseHandlerListener {

    private lateinit var mPaintPath: Paint
    private lateinit var mPaintCircle: Paint
    private var mBitmapReSizer: Bitmap? = null
    private var mBitmap: Bitmap? = null
    private lateinit var mPath: Path
    private var mShouldRevert = false
    /**
     * Default 100 until setBitmap replaces both with the bitmap's pixel size; reported to the
     * handler through getViewWidth and getViewHeight.
     */
    private var mViewWidth = 100f
    private var mViewHeight = 100f
    /**
     * Cleared by getBitmap during capture so the guide curves and resizer handle stay out of the
     * exported image.
     */
    private var mShouldShowActions = true
    private val mHipHandler = HipHandler(this)

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(context)
    }

    constructor(context: Context, attributeSet: AttributeSet, style: Int) : super(
        context,
        attributeSet,
        style
    ) {
        init(context)
    }


    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false
        val action = event.action
        when (action) {
            MotionEvent.ACTION_MOVE -> {
                // Batched samples are fed to the handler oldest first, then the current point, so
                // a fast drag is followed point by point instead of jumping.
                val historyPoints = event.historySize
                var pointIndex = 0
                while (pointIndex < historyPoints) {
                    mHipHandler.handleTouch(
                        event.getHistoricalX(pointIndex),
                        event.getHistoricalY(pointIndex)
                    )
                    pointIndex++
                }
                return mHipHandler.handleTouch(event.x, event.y)
            }
            MotionEvent.ACTION_UP -> {
                // After notifying the handler this branch falls through and returns false.
                mHipHandler.onTouchStopped()
                performClick()
            }
            // Returning false on ACTION_DOWN means Android sends no further events of that gesture
            // here, so shouldHandleTouch decides whether a drag starts at all.
            MotionEvent.ACTION_DOWN -> {
                return mHipHandler.shouldHandleTouch(event.x, event.y)
            }
        }
        return false
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return
        // No image is drawn until a bitmap is set and the handler reports a drawable mesh with
        // vertices.
        if (mBitmap != null && mHipHandler.isMeshDrawable() && mHipHandler.getMeshVerticesArray() != null) {

            // Revert draws the bitmap unwarped at the origin and leaves the mesh alone, so turning
            // revert off shows the edit again.
            if (mShouldRevert) {
                canvas.drawBitmap(mBitmap!!, 0f, 0f, null)

            } else {
                // Per the Android API the vertex array holds (meshWidth + 1) × (meshHeight + 1)
                // x,y pairs; offsets are 0 and no colors or paint are used.
                canvas.drawBitmapMesh(

                    mBitmap!!,
                    mHipHandler.getMeshWidth(),
                    mHipHandler.getMeshHeight(),
                    mHipHandler.getMeshVerticesArray(),
                    0,
                    null,
                    0,
                    null
                )
            }
        }

        if (mShouldShowActions) {
            drawPaths(canvas)
            // A radius-50 accent circle sits behind the resizer icon; the handler supplies the
            // circle centre and the icon's top-left separately.
            if (mBitmapReSizer != null) {
                canvas.drawCircle(
                    mHipHandler.getResizerCircleX(),
                    mHipHandler.getResizerCircleY(),
                    50f, mPaintCircle
                )
                canvas.drawBitmap(
                    mBitmapReSizer!!,
                    mHipHandler.getResizerBitmapX(),
                    mHipHandler.getResizerBitmapY(), null
                )
            }
        }
    }

    override fun getViewWidth(): Float {
        return mViewWidth
    }

    override fun getViewHeight(): Float {
        return mViewHeight
    }

    override fun doInvalidation() {
        invalidate()
    }

    fun setBitmap(bitmap: Bitmap) {
        mViewWidth = bitmap.getWidth().toFloat()
        mViewHeight = bitmap.getHeight().toFloat()

        // Width and height are updated first, so any getViewWidth or getViewHeight call the
        // handler makes from onViewReady sees the new size.
        mHipHandler.onViewReady()

        val params = FrameLayout.LayoutParams(
            bitmap.getWidth(), bitmap.getHeight()
        )
        params.gravity = Gravity.CENTER
        layoutParams = params
        mBitmap = bitmap
        invalidate()
    }

    fun getBitmap(): Bitmap {
        // The drawing cache is rendered while the flag is cleared, then turned into a new bitmap
        // before the cache is disabled.
        hideActions()
        isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(drawingCache)
        isDrawingCacheEnabled = false
        showActions()
        return bitmap
    }

    fun showActions() {
        // Invalidates only when the flag changes, so repeated calls cause no redraw.
        if (!mShouldShowActions) {
            mShouldShowActions = true
            invalidate()
        }
    }

    fun hideActions() {
        if (mShouldShowActions) {
            mShouldShowActions = false
            invalidate()
        }
    }

    fun revertBitmap(shouldRevert: Boolean) {
        mShouldRevert = shouldRevert

        invalidate()
    }

    /**
     * This view does not invalidate here; any redraw has to come from the handler.
     */
    fun changeIntensity(intensity: Float) {
        mHipHandler.changeIntensity(intensity)
    }

    /**
     * Both paints use the accent colour; the resizer icon is scaled to a TOUCH_BITMAP_SIZE square
     * without filtering. With a null context nothing here is set.
     */
    private fun init(context: Context?) {
        context?.let { ctx ->
            val color = ContextCompat.getColor(ctx, R.color.colorAccent)
            mPaintPath = Paint(Paint.ANTI_ALIAS_FLAG)
            mPaintPath.style = Paint.Style.STROKE
            mPaintPath.strokeWidth = 5f
            mPaintPath.color = color
            mPaintCircle = Paint(Paint.ANTI_ALIAS_FLAG)
            mPaintCircle.color = color
            mPath = Path()
            val bitmap = BitmapFactory.decodeResource(ctx.resources,R.drawable.ic_resizer_right)
            val dimen = BaseHandler.TOUCH_BITMAP_SIZE.toInt()
            mBitmapReSizer = Bitmap.createScaledBitmap(bitmap, dimen, dimen, false)
        }
    }

    private fun drawPaths(canvas: Canvas) {
        // Reset every frame so old segments don't pile up; each of the three subpaths starts with
        // moveTo, so the left curve, centre line and right curve stay unconnected.
        mPath.reset()
        mPath.moveTo(mHipHandler.getLeftPathStartX(), mHipHandler.getLeftPathStartY())
        mPath.quadTo(
            mHipHandler.getLeftPathCenterX(), mHipHandler.getLeftPathCenterY(),
            mHipHandler.getLeftPathEndX(), mHipHandler.getLeftPathEndY()
        )
        mPath.moveTo(mHipHandler.getCenterPathStartX(), mHipHandler.getCenterPathStartY())
        mPath.lineTo(mHipHandler.getCenterPathEndX(), mHipHandler.getCenterPathEndY())
        mPath.moveTo(mHipHandler.getRightPathStartX(), mHipHandler.getRightPathStartY())
        mPath.quadTo(
            mHipHandler.getRightPathCenterX(), mHipHandler.getRightPathCenterY(),
            mHipHandler.getRightPathEndX(), mHipHandler.getRightPathEndY()
        )

        canvas.drawPath(mPath, mPaintPath)
    }
}
