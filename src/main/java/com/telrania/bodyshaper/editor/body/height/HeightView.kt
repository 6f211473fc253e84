/*
 * Draws a bitmap warped by the mesh that HeightHandler supplies, with two draggable lines topped
 * by circle and arrow handles. The view passes itself to HeightHandler as its BaseHandlerListener,
 * exposing its size and doInvalidation. Touches go to the handler: ACTION_DOWN asks whether the
 * touch hits a handle, ACTION_MOVE feeds every batched and current point, and ACTION_UP ends the
 * drag. setBitmap must run before anything is drawn, since it sets the size, notifies the handler
 * and stores the bitmap. getBitmap hides the handles while capturing the drawing cache.
 */
package com.telrania.bodyshaper.editor.body.height

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.editor.body.BaseHandler
import com.telrania.bodyshaper.editor.body.BaseHandlerListener

class HeightView : View, BaseHandlerListener {

    /**
     * Created during field initialisation, before init(context) has built the paints and arrow
     * bitmaps.
     */
    private val mHeightHandler: HeightHandler = HeightHandler(this)

    private lateinit var mPaintLine: Paint
    private lateinit var mPaintCircle: Paint
    private lateinit var mPaintGrid: Paint

    private var mBitmapReSizerTop: Bitmap? = null
    private var mBitmapReSizerBottom: Bitmap? = null
    private var mBitmap: Bitmap? = null

    private var mShouldShowActions = true
    private var mShouldRevert = false

    /**
     * Placeholder sizes reported to the handler until setBitmap replaces them with the bitmap's
     * pixel size.
     */
    private var mViewWidth = 100f
    private var mViewHeight = 100f

    override fun getViewWidth(): Float {
        return mViewWidth
    }

    override fun getViewHeight(): Float {
        return mViewHeight
    }

    constructor(context: Context?) : super(context) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * Called on ACTION_UP; it returns true whatever the base class returns.
     */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            when (it.action) {
                // If the handler returns false, the view declines this gesture and Android sends
                // it no further MOVE or UP events for it.
                MotionEvent.ACTION_DOWN -> return mHeightHandler.shouldHandleTouch(
                    event.x,
                    event.y
                )
                MotionEvent.ACTION_MOVE -> {
                    // A MOVE event can batch several older points, e.g. historySize 3 gives four
                    // handleTouch calls in time order, so fast drags don't skip positions.
                    val nHistorySize = event.historySize
                    for (i in 0 until nHistorySize) {
                        mHeightHandler.handleTouch(event.getHistoricalX(i), event.getHistoricalY(i))
                    }
                    return mHeightHandler.handleTouch(event.x, event.y)
                }
                // Falls through to return false after notifying the handler that the drag ended.
                MotionEvent.ACTION_UP -> {
                    performClick()
                    mHeightHandler.onTouchStopped()
                }
            }
        }
        return false
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            // The image is drawn only once a bitmap is set and the handler has a drawable mesh
            // with vertices.
            if (mBitmap != null &&
                mHeightHandler.isMeshDrawable() &&
                mHeightHandler.getMeshVerticesArray() != null
            ) {
                // Revert shows the unwarped bitmap at the origin for comparison; the handles below
                // are still drawn if visible.
                if (mShouldRevert)
                    canvas.drawBitmap(mBitmap!!, 0f, 0f, null)
                else
                    canvas.drawBitmapMesh(
                        mBitmap!!,
                        mHeightHandler.getMeshWidth(),
                        mHeightHandler.getMeshHeight(),
                        mHeightHandler.getMeshVerticesArray()!!,
                        0,
                        null,
                        0,
                        null
                    )
            }

            // Order matters: lines first, then circles, then arrows, so each arrow sits on top of
            // its circle.
            if (mShouldShowActions) {
                drawLines(canvas)
                drawResizerCircles(canvas)
                drawResizerBitmaps(canvas)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The bitmap given to setBitmap is recycled here too, so callers must not use it after the
        // view is detached.
        mBitmap?.recycle()
        mBitmapReSizerTop?.recycle()
        mBitmapReSizerBottom?.recycle()
    }

    override fun doInvalidation() {
        invalidate()
    }

    fun setBitmap(bitmap: Bitmap) {
        mViewWidth = bitmap.width.toFloat()
        mViewHeight = bitmap.height.toFloat()
        // The new size is stored before onViewReady, so any size the handler reads through
        // getViewWidth/getViewHeight is the bitmap's.
        mHeightHandler.onViewReady()

        // Sizes the view to the bitmap's exact pixel size, centred in a FrameLayout parent.
        layoutParams = FrameLayout.LayoutParams(bitmap.width, bitmap.height).apply {
            gravity = Gravity.CENTER
        }

        mBitmap = bitmap
        invalidate()
    }


    /**
     * Handles are switched off around the capture so that the copy holds the image alone, then
     * switched back on.
     */
    fun getBitmap(): Bitmap {
        hideActions()
        isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(drawingCache)
        isDrawingCacheEnabled = false
        showActions()
        return bitmap
    }

    fun revertBitmap(shouldRevert: Boolean) {
        mShouldRevert = shouldRevert
        invalidate()
    }

    fun changeIntensity(intensity: Float) {
        mHeightHandler.changeIntensity(intensity)
    }

    fun showActions() {
        // Invalidates only when the flag actually flips, so repeated calls cost no redraw.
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
     * With a null context nothing here runs, and the lateinit paints stay unassigned.
     */
    private fun init(context: Context?) {
        context?.let {
            // Lines and filled circles share the accent colour; only the line paint strokes, 10 px
            // wide.
            val color = ContextCompat.getColor(it, R.color.colorAccent)
            mPaintLine = Paint(Paint.ANTI_ALIAS_FLAG)
                .also { paint ->
                    paint.style = Paint.Style.STROKE
                    paint.strokeWidth = 10f
                    paint.color = color
                }

            mPaintCircle = Paint(Paint.ANTI_ALIAS_FLAG)
                .also { paint ->
                    paint.color = color
                }

            mPaintGrid = Paint(Paint.ANTI_ALIAS_FLAG)
                .also { paint ->
                    paint.style = Paint.Style.STROKE
                    paint.strokeWidth = 1f
                    paint.color = Color.GREEN
                }

            // Arrow icons are scaled to a TOUCH_BITMAP_SIZE square without filtering, matching the
            // touch area size the handler uses.
            mBitmapReSizerTop = BitmapFactory.decodeResource(
                it.resources,
                R.drawable.ic_arrow_top
            ).let { bitmap ->
                Bitmap.createScaledBitmap(
                    bitmap, BaseHandler.TOUCH_BITMAP_SIZE.toInt(), BaseHandler.TOUCH_BITMAP_SIZE.toInt(), false
                )
            }

            mBitmapReSizerBottom = BitmapFactory.decodeResource(
                it.resources,
                R.drawable.ic_arrow_bottom
            ).let { bitmap ->
                Bitmap.createScaledBitmap(
                    bitmap, BaseHandler.TOUCH_BITMAP_SIZE.toInt(), BaseHandler.TOUCH_BITMAP_SIZE.toInt(), false
                )
            }
        }
    }

    /**
     * Endpoints are read from the handler on every draw, so a drag shows up on the next
     * invalidate.
     */
    private fun drawLines(canvas: Canvas) {
        canvas.drawLine(
            mHeightHandler.getTopLineStartX(),
            mHeightHandler.getTopLineStartY(),
            mHeightHandler.getTopLineStopX(),
            mHeightHandler.getTopLineStopY(),
            mPaintLine
        )

        canvas.drawLine(
            mHeightHandler.getBottomLineStartX(),
            mHeightHandler.getBottomLineStartY(),
            mHeightHandler.getBottomLineStopX(),
            mHeightHandler.getBottomLineStopY(),
            mPaintLine
        )
    }

    /**
     * Arrows are drawn only when both decoded; the handler's coordinates are the top-left corners
     * of each icon.
     */
    private fun drawResizerBitmaps(canvas: Canvas) {
        val bitmapTop = mBitmapReSizerTop
        val bitmapBottom = mBitmapReSizerBottom

        if (bitmapTop != null && bitmapBottom != null) {
            canvas.drawBitmap(
                bitmapTop,
                mHeightHandler.getTopLineResizerBitmapX(),
                mHeightHandler.getTopLineResizerBitmapY(),
                null
            )

            canvas.drawBitmap(
                bitmapBottom,
                mHeightHandler.getBottomLineResizerBitmapX(),
                mHeightHandler.getBottomLineResizerBitmapY(),
                null
            )
        }
    }

    /**
     * Fixed 50 px radius, centred on points the handler computes for each line.
     */
    private fun drawResizerCircles(canvas: Canvas) {

        canvas.drawCircle(
            mHeightHandler.getTopLineResizerCircleX(),
            mHeightHandler.getTopLineResizerCircleY(),
            50f,
            mPaintCircle
        )

        canvas.drawCircle(
            mHeightHandler.getBottomLineResizerCircleX(),
            mHeightHandler.getBottomLineResizerCircleY(),
            50f,
            mPaintCircle
        )
    }
}
