/*
 * Shows a photo warped through a grid mesh kept by BreastHandler, with handle circles and resizer
 * icons drawn over it. The view passes itself to the handler as its listener, giving it the view
 * size and a way to request a redraw. Touch events go straight to the handler, and onDraw reads
 * the mesh and handle positions back from it. setBitmap has to run first, because it sets the size
 * and tells the handler the view is ready. getBitmap briefly hides the handles so the exported
 * image holds only the warped photo.
 */
package com.telrania.bodyshaper.editor.body.breast

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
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

class BreastView : View, BaseHandlerListener {

    private lateinit var mPaintOutlineCircle: Paint
    private lateinit var mPaintCircle: Paint

    /**
     * Source photo, null until setBitmap. It is drawn either unchanged or through the mesh, and it
     * is recycled when the view is detached.
     */
    private var mBitmap: Bitmap? = null
    private var mBitmapLeftResizer: Bitmap? = null
    private var mBitmapRightResizer: Bitmap? = null

    /**
     * Placeholder size until setBitmap replaces it with the bitmap's pixel dimensions. The handler
     * reads it through getViewWidth and getViewHeight.
     */
    private var mViewWidth = 100f
    private var mViewHeight = 100f

    /**
     * Turned off around a capture in getBitmap so the handles stay out of the export.
     * mShouldRevert draws the unwarped photo instead of the mesh.
     */
    private var mShouldShowActions = true
    private var mShouldRevert = false

    private val mBreastHandler = BreastHandler(this)

    constructor(context: Context) : super(context){
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Android sends no further MOVE or UP events for a gesture whose DOWN returned false, so
        // the handler's hit test decides whether a drag is tracked at all.
        return when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                mBreastHandler.shouldHandleTouch(event.x, event.y)
            }
            MotionEvent.ACTION_UP -> {
                mBreastHandler.onTouchStopped()
                performClick()
                false
            }
            MotionEvent.ACTION_MOVE -> {
                // MOVE events batch earlier samples. Replaying them oldest first lets the handler
                // follow the whole finger path, not just the latest point.
                for (i in 0 until event.historySize) {
                    mBreastHandler.handleTouch(event.getHistoricalX(i), event.getHistoricalY(i))
                }
                // The result of this final call becomes the return value for the MOVE event.
                mBreastHandler.handleTouch(event.x, event.y)
            }
            else -> {
                false
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.apply {

            // When this guard fails only the image is skipped; the handles below are still drawn.
            if (mBitmap != null && mBreastHandler.isMeshDrawable() && mBreastHandler.getMeshVerticesArray() != null)
                if (mShouldRevert) {
                    drawBitmap(mBitmap!!, 0f, 0f, null)
                } else {
                    // The vertex array needs (meshWidth+1)*(meshHeight+1)*2 floats, so a 10×10
                    // mesh needs 242 floats holding x,y pairs.
                    drawBitmapMesh(
                        mBitmap!!,
                        mBreastHandler.getMeshWidth(), mBreastHandler.getMeshHeight(),
                        mBreastHandler.getMeshVerticesArray()!!, 0,
                        null, 0, null
                    )
                }

            // Drawn after the photo so the handles sit on top of it.
            if (mShouldShowActions) {
                drawBreastCircles(canvas)
                if (mBitmapLeftResizer != null && mBitmapRightResizer != null) {
                    drawResizerBitmapsAndCircles(canvas)

                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The bitmap given to setBitmap is recycled here as well, so the caller must not use it
        // after the view leaves the window.
        mBitmap?.recycle()
        mBitmapLeftResizer?.recycle()
        mBitmapRightResizer?.recycle()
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
        // The size must be stored before onViewReady, so the handler works with this bitmap's
        // dimensions.
        mViewWidth = bitmap.width.toFloat()
        mViewHeight = bitmap.height.toFloat()

        mBreastHandler.onViewReady()

        // Replaces the layout params with FrameLayout ones, sized exactly to the bitmap and
        // centered in the parent.
        layoutParams = FrameLayout.LayoutParams(bitmap.width, bitmap.height).also {
            it.gravity = Gravity.CENTER
        }

        mBitmap = bitmap
        invalidate()
    }

    fun getBitmap(): Bitmap {
        // The drawing cache is rendered with the current flag, so the handles have to be hidden
        // first. The cache is copied before it is switched off, and the handles are shown again
        // afterwards.
        hideActions()
        isDrawingCacheEnabled = true
        val viewBitmap = Bitmap.createBitmap(drawingCache)
        isDrawingCacheEnabled = false
        showActions()
        return viewBitmap
    }

    fun revertBitmap(shouldRevert: Boolean) {
        mShouldRevert = shouldRevert
        invalidate()
    }

    fun changeIntensity(intensity: Float) {
        mBreastHandler.changeIntensity(intensity)
    }

    /**
     * Invalidates only when the flag actually changes.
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
     * Loads the resizer icons and builds two accent-colored paints: a 5px stroke for the breast
     * outlines and a fill for the backgrounds behind the resizers.
     */
    private fun init(context: Context?) {
        context?.let {
            createResizerBitmaps(it)

            val accentColor = ContextCompat.getColor(it, R.color.colorAccent)

            mPaintOutlineCircle = Paint(Paint.ANTI_ALIAS_FLAG).also { paint ->
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = 5f
                paint.color = accentColor
            }

            mPaintCircle = Paint(Paint.ANTI_ALIAS_FLAG).also { paint ->
                paint.color = accentColor
            }
        }
    }

    private fun createResizerBitmaps(context: Context) {
        val leftResizerBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_resizer_left)
        val rightResizerBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_resizer_right)
        // Both icons are scaled to a TOUCH_BITMAP_SIZE square without filtering.
        mBitmapLeftResizer = Bitmap.createScaledBitmap(
            leftResizerBitmap, BaseHandler.TOUCH_BITMAP_SIZE.toInt(), BaseHandler.TOUCH_BITMAP_SIZE.toInt(), false
        )
        mBitmapRightResizer = Bitmap.createScaledBitmap(
            rightResizerBitmap, BaseHandler.TOUCH_BITMAP_SIZE.toInt(), BaseHandler.TOUCH_BITMAP_SIZE.toInt(), false
        )
    }

    private fun drawBreastCircles(canvas: Canvas) {
        canvas.drawCircle(
            mBreastHandler.getLeftBreastCircleX(),
            mBreastHandler.getLeftBreastCircleY(),
            mBreastHandler.getLeftBreastCircleRadius(),
            mPaintOutlineCircle
        )
        canvas.drawCircle(
            mBreastHandler.getRightBreastCircleX(),
            mBreastHandler.getRightBreastCircleY(),
            mBreastHandler.getRightBreastCircleRadius(),
            mPaintOutlineCircle
        )
    }

    /**
     * Each resizer gets a filled circle of radius 50 at its circle center, with its icon drawn on
     * top at its own top-left coordinates.
     */
    private fun drawResizerBitmapsAndCircles(canvas: Canvas) {
        canvas.drawCircle(
            mBreastHandler.getLeftResizerCircleX(),
            mBreastHandler.getLeftResizerCircleY(),
            50f,
            mPaintCircle
        )
        canvas.drawBitmap(
            mBitmapLeftResizer!!,
            mBreastHandler.getLeftResizerBitmapX(),
            mBreastHandler.getLeftResizerBitmapY(),
            null
        )
        canvas.drawCircle(
            mBreastHandler.getRightResizerCircleX(),
            mBreastHandler.getRightResizerCircleY(),
            50f,
            mPaintCircle
        )
        canvas.drawBitmap(
            mBitmapRightResizer!!,
            mBreastHandler.getRightResizerBitmapX(),
            mBreastHandler.getRightResizerBitmapY(),
            null
        )
    }
}
