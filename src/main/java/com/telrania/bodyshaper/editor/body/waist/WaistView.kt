/*
 * Shows a bitmap warped through a mesh that a WaistHandler computes, and draws the handler's
 * editing guides on top: a center dot, a dashed center line, two curved dashed side lines and four
 * arrow icons on filled circles. Touch events go to the handler: down decides whether the gesture
 * is claimed, move updates it and up ends it. The view implements BaseHandlerListener and passes
 * itself to the handler, so the handler can read the view size and request redraws. setBitmap must
 * run before any mesh is drawn, and getBitmap exports the warped image with the guides hidden.
 */
package com.telrania.bodyshaper.editor.body.waist

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.editor.body.BaseHandler
import com.telrania.bodyshaper.editor.body.BaseHandlerListener

class WaistView : View, BaseHandlerListener {

    /**
     * The size starts at 100 by 100. init replaces it with the screen size, and setBitmap then
     * sets it to the bitmap size; the handler reads it through getViewWidth and getViewHeight.
     */
    private var mViewWidth: Float = 100f
    private var mViewHeight: Float = 100f

    /**
     * Set only in setBitmap, so onDraw and onDetachedFromWindow check isInitialized before using
     * it.
     */
    private lateinit var mBitmap: Bitmap
    /**
     * These paths are reused on every frame and reset in drawPaths, so onDraw creates no new Path
     * objects.
     */
    private lateinit var mPathCenter: Path
    private lateinit var mPathSides: Path
    private lateinit var mPaintArrowCircle: Paint
    private lateinit var mPaintCenterLine: Paint
    private lateinit var mPaintCenterPoint: Paint

    /**
     * initBitmaps decodes these icons, and drawArrowBitmaps draws none of them unless all four are
     * non-null.
     */
    private var mBitmapArrowBottom: Bitmap? = null
    private var mBitmapArrowTop: Bitmap? = null
    private var mBitmapArrowLeft: Bitmap? = null
    private var mBitmapArrowRight: Bitmap? = null
    /**
     * mShouldShowActions turns the overlay on and off; mShouldRevert makes onDraw show the bitmap
     * unwarped.
     */
    private var mShouldShowActions: Boolean = true
    private var mShouldRevert: Boolean = false

    /**
     * Built during property initialization, which runs before the constructor bodies call init, so
     * at that point getViewWidth still returns 100.
     */
    private val mWaistHandler = WaistHandler(this)

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Measuring is left to View; this override only logs the sizes from the specs.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        Log.e("width", "" + MeasureSpec.getSize(widthMeasureSpec))
        Log.e("height", "" + MeasureSpec.getSize(heightMeasureSpec))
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

    /**
     * Calls super so click listeners and accessibility still see the click, and always reports it
     * as handled.
     */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * The result for ACTION_DOWN decides whether this view gets the rest of the gesture, so a
     * false from shouldHandleTouch lets the touch pass to views below. Up and any other action
     * return false.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> return mWaistHandler.shouldHandleTouch(
                    event.x, event.y
                )
                MotionEvent.ACTION_MOVE -> {
                    return mWaistHandler.handleTouch(event.x, event.y)
                }
                MotionEvent.ACTION_UP -> {
                    mWaistHandler.onTouchStopped()
                    performClick()
                }
            }
        }
        return false
    }

    /**
     * The mesh is drawn only after setBitmap has run and the handler reports a drawable mesh with
     * vertices. A meshWidth by meshHeight grid needs (w+1)*(h+1)*2 floats from offset 0, so a 10
     * by 10 mesh reads 242 floats.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (canvas != null) {
            if (::mBitmap.isInitialized && mWaistHandler.isMeshDrawable && mWaistHandler.meshVerticesArray != null) {
                // In revert mode the unwarped bitmap is drawn at the view's origin and the mesh is
                // ignored.
                if (mShouldRevert) {
                    canvas.drawBitmap(mBitmap, 0f, 0f, null)
                } else {
                    canvas.drawBitmapMesh(
                            mBitmap,
                            mWaistHandler.meshWidth,
                            mWaistHandler.meshHeight,
                            mWaistHandler.meshVerticesArray,
                            0,
                            null,
                            0,
                            null
                    )
                }
            }

            // The overlay is drawn after the image so it sits on top: a center dot of radius 25,
            // then the guide paths, then the arrow circles and icons.
            if (mShouldShowActions) {
                canvas.drawCircle(
                        mWaistHandler.centerPointX,
                        mWaistHandler.centerPointY,
                        25f,
                        mPaintCenterPoint
                )

                drawPaths(canvas)
                drawArrowBitmaps(canvas)
            }
        }
    }

    /**
     * The view takes ownership of the bitmap passed to setBitmap and recycles it here together
     * with the four icons, so callers must not use that bitmap after detachment.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (::mBitmap.isInitialized) {
            mBitmap.recycle()
        }

        mBitmapArrowLeft?.recycle()
        mBitmapArrowRight?.recycle()
        mBitmapArrowTop?.recycle()
        mBitmapArrowBottom?.recycle()
    }

    /**
     * Hides the overlay, then builds a new bitmap from the drawing cache before turning the cache
     * off. showActions runs unconditionally afterwards, so the overlay is visible again even if it
     * was hidden before the call.
     */
    fun getBitmap(): Bitmap {
        hideActions()
        isDrawingCacheEnabled = true
        val bitmapOfView = Bitmap.createBitmap(drawingCache)
        isDrawingCacheEnabled = false
        showActions()

        return bitmapOfView
    }

   /**
    * The size fields are set before onViewReady so the handler works with the bitmap's dimensions.
    * The layout params need a FrameLayout parent and center the view at the exact bitmap size, so
    * an 800 by 1200 bitmap gives an 800 by 1200 pixel view.
    */
   fun setBitmap(bitmap: Bitmap) {
        mViewWidth = bitmap.width.toFloat()
        mViewHeight = bitmap.height.toFloat()
        mWaistHandler.onViewReady()

        val params = FrameLayout.LayoutParams(
                bitmap.width,
                bitmap.height
        )
        params.gravity = Gravity.CENTER

        layoutParams = params

        mBitmap = bitmap
        invalidate()
    }

    fun revertBitmap(shouldRevert: Boolean) {
        mShouldRevert = shouldRevert
        invalidate()
    }

    /**
     * Only forwards the value; the handler can ask for a redraw through doInvalidation.
     */
    fun changeIntensity(intensity: Float) {
        mWaistHandler.changeWaistIntensity(intensity)
    }

    /**
     * Invalidates only when the flag actually changes, which avoids extra redraws when getBitmap
     * calls it repeatedly.
     */
    fun showActions() {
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

    /**
     * Until setBitmap runs, the view size is the screen size in pixels, and every paint uses the
     * accent color.
     */
    private fun init(context: Context?) {
        if (context != null) {
            initBitmaps(context)

            mViewWidth = context.resources.displayMetrics.widthPixels.toFloat()
            mViewHeight = context.resources.displayMetrics.heightPixels.toFloat()

            val colorAccent = ContextCompat.getColor(context, R.color.colorAccent)
            mPaintArrowCircle = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colorAccent }

            mPaintCenterLine = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = colorAccent
                style = Paint.Style.STROKE
                strokeWidth = 5f
                // Draws dashes 15 pixels long with 10 pixel gaps on a 5 pixel stroke.
                pathEffect = DashPathEffect(floatArrayOf(15f, 10f), 0f)
            }

            mPaintCenterPoint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colorAccent }

            mPathCenter = Path()
            mPathSides = Path()
        }
    }

    private fun initBitmaps(context: Context) {
        // Each icon is scaled to a square whose side is TOUCH_BITMAP_SIZE truncated to an Int,
        // with filtering off.
        val dimensions = BaseHandler.TOUCH_BITMAP_SIZE.toInt()

        mBitmapArrowLeft = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(
                        context.resources,
                        R.drawable.ic_arrow_left
                ),
                dimensions,
                dimensions,
                false
        )

        mBitmapArrowRight = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(
                        context.resources,
                        R.drawable.ic_arrow_right
                ),
                dimensions,
                dimensions,
                false
        )

        mBitmapArrowTop = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(
                        context.resources,
                        R.drawable.ic_arrow_top
                ),
                dimensions,
                dimensions,
                false
        )

        mBitmapArrowBottom = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(
                        context.resources,
                        R.drawable.ic_arrow_bottom
                ),
                dimensions,
                dimensions,
                false
        )

    }

    /**
     * The center guide is a straight line. The two side guides are quadratic curves in one path,
     * and the moveTo before the right curve keeps it from joining the left one.
     */
    private fun drawPaths(canvas: Canvas) {
        mPathCenter.reset()
        mPathCenter.moveTo(mWaistHandler.centerPathStartX, mWaistHandler.centerPathStartY)
        mPathCenter.lineTo(mWaistHandler.centerPathStopX, mWaistHandler.centerPathStopY)
        canvas.drawPath(mPathCenter, mPaintCenterLine)

        mPathSides.reset()
        mPathSides.moveTo(mWaistHandler.leftPathStartX, mWaistHandler.leftPathStartY)
        mPathSides.quadTo(
                mWaistHandler.leftPathCenterX,
                mWaistHandler.leftPathCenterY,
                mWaistHandler.leftPathStopX,
                mWaistHandler.leftPathStopY
        )
        mPathSides.moveTo(mWaistHandler.rightPathStartX, mWaistHandler.rightPathStartY)
        mPathSides.quadTo(
                mWaistHandler.rightPathCenterX,
                mWaistHandler.rightPathCenterY,
                mWaistHandler.rightPathStopX,
                mWaistHandler.rightPathStopY
        )
        canvas.drawPath(mPathSides, mPaintCenterLine)
    }

    /**
     * Circles are drawn first so the icons land on them. The handler supplies each icon's top-left
     * corner and each circle's center.
     */
    private fun drawArrowBitmaps(canvas: Canvas) {
        if (mBitmapArrowLeft != null && mBitmapArrowRight != null && mBitmapArrowTop != null && mBitmapArrowBottom != null) {
            drawArrowCircles(canvas)

            canvas.drawBitmap(
                    mBitmapArrowLeft!!,
                    mWaistHandler.leftArrowBitmapX,
                    mWaistHandler.leftArrowBitmapY,
                    null
            )

            canvas.drawBitmap(
                    mBitmapArrowRight!!,
                    mWaistHandler.rightArrowBitmapX,
                    mWaistHandler.rightArrowBitmapY,
                    null
            )

            canvas.drawBitmap(
                    mBitmapArrowTop!!,
                    mWaistHandler.topArrowBitmapX,
                    mWaistHandler.topArrowBitmapY,
                    null
            )

            canvas.drawBitmap(
                    mBitmapArrowBottom!!,
                    mWaistHandler.bottomArrowBitmapX,
                    mWaistHandler.bottomArrowBitmapY,
                    null
            )
        }
    }

    /**
     * Each circle has radius 50 and uses Paint's default fill style, so it is drawn solid behind
     * its icon.
     */
    private fun drawArrowCircles(canvas: Canvas) {
        canvas.drawCircle(
                mWaistHandler.leftArrowX,
                mWaistHandler.leftArrowY,
                50f,
                mPaintArrowCircle
        )

        canvas.drawCircle(
                mWaistHandler.rightArrowX,
                mWaistHandler.rightArrowY,
                50f,
                mPaintArrowCircle
        )

        canvas.drawCircle(
                mWaistHandler.topArrowX,
                mWaistHandler.topArrowY,
                50f,
                mPaintArrowCircle
        )

        canvas.drawCircle(
                mWaistHandler.bottomArrowX,
                mWaistHandler.bottomArrowY,
                50f,
                mPaintArrowCircle
        )
    }
}
