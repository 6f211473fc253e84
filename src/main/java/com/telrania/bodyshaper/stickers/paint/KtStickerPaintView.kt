/*
 * Lets the user paint finger strokes over a picture, and pinch to zoom and pan the whole view.
 * With one finger down, the in-progress path grows. On lift, that path is committed to a stroke
 * list that doubles as the undo stack, and a second list holds redo. With two fingers down, events
 * go to a scale detector whose listener changes this view's own pivot, translation and scale, not
 * the strokes. Each frame draws the committed strokes, the current stroke and a cursor, then
 * composites the bitmap with DST_ATOP, so only the bitmap's opaque area survives. setBitmap fits
 * the bitmap into the screen box computed in init and centres the view.
 */
package com.telrania.bodyshaper.stickers.paint

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.telrania.bodyshaper.R
import com.telrania.bodyshaper.baseutils.ScaleGestureDetector
import com.telrania.bodyshaper.baseutils.Vector2D

import kotlin.math.max
import kotlin.math.min

class KtStickerPaintView : View {

    /**
     * Screen width, and screen height minus two action-bar heights, captured in init; setBitmap
     * fits the bitmap into this box.
     */
    private var mDisplayWidth: Int = 0
    private var mDisplayHeight: Int = 0

    /**
     * Brush width in pixels; it also sets the cursor ring's diameter in onDraw, so the radius is
     * 50 / 2 = 25.
     */
    private val strokeWidth = 50F

    /**
     * Stroke being drawn now; on ACTION_UP it is stored by reference and then replaced, so the
     * stored path is not touched again.
     */
    private lateinit var mPathBrush: Path
    /**
     * Scratch path rebuilt on every onDraw from the committed strokes that were not made in
     * multi-color mode, so they render with one drawPath call.
     */
    private lateinit var mPathPrev: Path
    private lateinit var mPaintBrush: Paint
    private lateinit var mPaintCircle: Paint
    private lateinit var mPaintBitmap: Paint

    /**
     * Committed strokes in drawing order; onUndoClick removes the tail.
     */
    private val mListDrawingDetails = ArrayList<DrawingDetails>()
    /**
     * Stack of undone strokes; onRedoClick pops its tail, and committing a new stroke clears it.
     */
    private val mListDrawingDetailsUndo = ArrayList<DrawingDetails>()

    /**
     * Vertical shift between the finger and the point added to the path; at 0 the drawn point and
     * the red finger dot coincide.
     */
    private var offset = 0f

    private lateinit var mScaleGestureDetector: ScaleGestureDetector

    /**
     * The setter recolours the brush paint at once, so it must not run before init creates
     * mPaintBrush; the initializer here writes the field directly and skips the setter.
     */
    var brushColor = 0
        set(value) {
            field = value
            mPaintBrush.color = field
            invalidate()
        }

    /**
     * Last single-finger touch position, used to place the cursor; init starts it at the centre of
     * the display box.
     */
    private var mX: Float = 0.0f
    private var mY: Float = 0.0f
    private lateinit var mPaintOffsetCircle: Paint
    private var mContext: Context? = null

    var brushVisibility = true
        set(value) {
            field = value
            invalidate()
        }

    private var mBitmap: Bitmap? = null
    /**
     * Colour captured when multi-color mode is switched on; it starts as 0 because property
     * initializers run before init assigns brushColor.
     */
    private var mLastColor = brushColor

    /**
     * Turning this on snapshots the current brushColor into mLastColor; turning it off keeps the
     * old snapshot.
     */
    var isMultiColorMode = false
        set(value) {
            field = value
            if (isMultiColorMode) mLastColor = brushColor
            invalidate()
        }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * Two-pointer events feed the scale detector, and one-pointer events draw only while no scale
     * is in progress. Any non-null event returns true, so the view keeps getting the rest of the
     * gesture after ACTION_DOWN.
     */
    override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
        motionEvent?.apply {
            if (pointerCount == 2) {
                mScaleGestureDetector.onTouchEvent(this@KtStickerPaintView, this)
            } else if (pointerCount == 1) {
                if (!mScaleGestureDetector.isInProgress) {
                    mX = x
                    mY = y
                    when (action) {
                        MotionEvent.ACTION_DOWN -> {
                            mPathBrush.moveTo(x, y - offset)
                            invalidate()
                        }
                        MotionEvent.ACTION_MOVE -> {
                            mPathBrush.lineTo(x, y - offset)
                            invalidate()
                        }
                        MotionEvent.ACTION_UP -> {
                            // Stores the live Path object with the colour and mode at lift time;
                            // the fresh Path assigned after it keeps this stored one unchanged.
                            mListDrawingDetails.add(
                                DrawingDetails(
                                    mPathBrush,
                                    mPaintBrush.color,
                                    isMultiColorMode
                                )
                            )
                            // A new stroke starts a new history, so nothing undone before it can
                            // be redone.
                            mListDrawingDetailsUndo.clear()
                            mPathBrush = Path()
                            invalidate()
                        }
                    }
                }
            }
            return true
        }
        return false
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.apply {
            // Apply Normal Drawing
            mPathPrev.reset()
            // Only the last iteration's colour assignment survives. The combined path takes
            // mLastColor when the view or the newest stroke is in multi-color mode, otherwise
            // brushColor. With no strokes, the paint keeps the colour set at the end of the
            // previous frame.
            mListDrawingDetails.forEach {
                if (!it.isMultiColorMode) mPathPrev.addPath(it.path)
                mPaintBrush.color =
                    if (isMultiColorMode || it.isMultiColorMode) mLastColor else brushColor
            }
            drawPath(mPathPrev, mPaintBrush)

            // Apply Multi-Color Drawing Strokes
            mListDrawingDetails.forEach {
                if (it.isMultiColorMode) {
                    mPaintBrush.color = it.color
                    drawPath(it.path, mPaintBrush)
                }
            }

            // Apply Current Stroke
            mPaintBrush.strokeWidth = strokeWidth
            // The in-progress stroke always uses the current brushColor.
            mPaintBrush.color = brushColor
            drawPath(mPathBrush, mPaintBrush)

            // Draw Bounds
            if (brushVisibility) {
                // A hollow white ring the size of the brush marks the drawing point, and a 5-pixel
                // red dot marks the finger itself.
                drawCircle(mX, mY - offset, strokeWidth / 2, mPaintCircle)
                drawCircle(mX, mY, 5F, mPaintOffsetCircle)
            }

            // Drawn last with DST_ATOP. Where the bitmap is opaque, the strokes stay on top of it
            // and the bitmap fills the gaps. Where the bitmap is transparent, everything already
            // drawn is cleared.
            mBitmap?.let { bitmap ->
                drawBitmap(
                    bitmap,
                    0F,
                    0F,
                    mPaintBitmap
                )
            }
        }
    }

    /**
     * A bitmap larger than the box is scaled along its longer side, using width for squares. It is
     * then shrunk again if the other side still overflows, keeping its aspect ratio.
     */
    fun setBitmap(bitmap: Bitmap) {
        try {
            if (bitmap.width > mDisplayWidth || bitmap.height > mDisplayHeight) {
                if (bitmap.width > bitmap.height) {
                    val ratio = mDisplayWidth / bitmap.width.toFloat()
                    mBitmap =
                        Bitmap.createScaledBitmap(
                            bitmap,
                            (bitmap.width * ratio).toInt(),
                            (bitmap.height * ratio).toInt(),
                            false
                        )
                } else if (bitmap.height > bitmap.width) {
                    val ratio = mDisplayHeight / bitmap.height.toFloat()
                    mBitmap =
                        Bitmap.createScaledBitmap(
                            bitmap,
                            (bitmap.width * ratio).toInt(),
                            (bitmap.height * ratio).toInt(),
                            false
                        )
                } else {
                    val ratio = mDisplayWidth / bitmap.width.toFloat()
                    mBitmap =
                        Bitmap.createScaledBitmap(
                            bitmap,
                            (bitmap.width * ratio).toInt(),
                            (bitmap.height * ratio).toInt(),
                            false
                        )
                }

                // Example, with a 1080 x 1584 box and a 1400 x 1600 bitmap: the ratio 1584 / 1600
                // = 0.99 gives 1386 x 1584, so paddingWidth is (1080 - 1386) / 2 = -153. The
                // second pass then yields 1386 - 306 = 1080 wide and 1584 - 2 * (153 / 0.875),
                // about 1234, high.
                val paddingWidth = (mDisplayWidth - mBitmap!!.width) / 2
                val paddingHeight = (mDisplayHeight - mBitmap!!.height) / 2
                // A negative padding means the first pass still overflows that side, so both sides
                // are cut by the same proportion.
                if (paddingWidth < 0 || paddingHeight < 0) {
                    val widthOri = mBitmap!!.width.toFloat()
                    val heightOri = mBitmap!!.height.toFloat()
                    if (paddingWidth < 0) {
                        mBitmap = Bitmap.createScaledBitmap(
                            mBitmap!!,
                            (widthOri - (2 * -paddingWidth)).toInt(),
                            (heightOri - (2 * (-paddingWidth / (widthOri / heightOri)))).toInt(),
                            false
                        )
                    } else if (paddingHeight < 0) {
                        mBitmap = Bitmap.createScaledBitmap(
                            mBitmap!!,
                            (widthOri - (2 * (-paddingHeight / (heightOri / widthOri)))).toInt(),
                            (heightOri - (2 * -paddingHeight)).toInt(),
                            false
                        )
                    }
                }
            } else {
                // A bitmap that already fits is used as is, without scaling.
                mBitmap = bitmap
            }

            // The view takes exactly the bitmap's size and is centred; the gravity is read by a
            // FrameLayout parent.
            val lp = FrameLayout.LayoutParams(
                mBitmap!!.width,
                mBitmap!!.height
            )
            lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            layoutParams = lp
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * Moves the newest stroke onto the redo stack; with nothing to undo, it does nothing.
     */
    fun onUndoClick() {
        if (mListDrawingDetails.isNotEmpty()) {
            mListDrawingDetailsUndo.add(
                mListDrawingDetails.removeAt(
                    mListDrawingDetails.size - 1
                )
            )
            invalidate()
        }
    }

    /**
     * Mirror of onUndoClick: the most recently undone stroke goes back to the end of the drawing
     * list.
     */
    fun onRedoClick() {
        if (mListDrawingDetailsUndo.isNotEmpty()) {
            mListDrawingDetails.add(
                mListDrawingDetailsUndo.removeAt(
                    mListDrawingDetailsUndo.size - 1
                )
            )
            invalidate()
        }
    }

    private fun init(context: Context) {
        // The software layer gives the view its own offscreen bitmap, so the SCREEN and DST_ATOP
        // modes blend with this view's drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        // mContext must be set before the actionBarHeight getter runs, because that getter
        // dereferences it.
        mContext = context

        val displayMetrics = mContext!!.resources.displayMetrics
        mDisplayWidth = displayMetrics.widthPixels
        // For example, a 1920-pixel-tall screen with a 168-pixel action bar leaves a box 1584
        // pixels tall.
        mDisplayHeight = displayMetrics.heightPixels - actionBarHeight * 2

        mX = mDisplayWidth / 2F
        mY = mDisplayHeight / 2F

        mPaintBrush = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = brushColor
            style = Paint.Style.STROKE
            strokeWidth = strokeWidth
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            // SCREEN blends each stroke with the pixels beneath it, so overlaps lighten instead of
            // covering.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
        }

        mPaintBitmap = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
        }
        // This must come after mPaintBrush is created, because the setter writes to it.
        brushColor = ContextCompat.getColor(mContext!!, R.color.colorBrown)

        mPaintCircle =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth = 5F
                color = Color.WHITE
            }

        mPaintOffsetCircle = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.RED
        }

        mPathBrush = Path()
        mScaleGestureDetector = ScaleGestureDetector(ScaleGestureListener())
        mPathPrev = Path()
    }

    /**
     * Resolves the theme's actionBarSize in pixels, or returns 0 when the theme does not define
     * it.
     */
    private val actionBarHeight: Int
        get() {
            val value = TypedValue()
            var actionBarHeight = 0
            if (mContext!!.theme
                    .resolveAttribute(android.R.attr.actionBarSize, value, true)
            )
                actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    value.data,
                    resources.displayMetrics
                )
            return actionBarHeight
        }

    /**
     * Turns a pinch into changes of the view's pivot, translation and scale; rotation is switched
     * off, so the angle is only wrapped.
     */
    private inner class ScaleGestureListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        /**
         * Span vector at gesture start, the baseline for the rotation angle.
         */
        private val mPrevSpanVector = Vector2D()

        /**
         * Focus point at gesture start; each onScale measures translation from here, not from the
         * previous event.
         */
        private var mPivotX: Float = 0.0f
        private var mPivotY: Float = 0.0f

        private var isTranslateEnabled = true
        private var isScaleEnabled = true
        private var isRotateEnabled = false

        /**
         * Limits on the view's absolute scale, not on the per-event factor.
         */
        private var minimumScale = 0.2f
        private var maximumScale = 3.0f

        override fun onScaleBegin(view: View, detector: ScaleGestureDetector): Boolean {
            mPivotX = detector.focusX
            mPivotY = detector.focusY
            mPrevSpanVector.set(detector.currentSpanVector)
            return true
        }

        override fun onScale(view: View, detector: ScaleGestureDetector): Boolean {
            val transformInfo = TransformInfo()
            transformInfo.deltaScale = if (isScaleEnabled) detector.scaleFactor else 1.0f
            transformInfo.deltaAngle =
                if (isRotateEnabled) Vector2D.getAngle(
                    mPrevSpanVector,
                    detector.currentSpanVector
                ) else 0.0f
            transformInfo.deltaX = if (isTranslateEnabled) detector.focusX - mPivotX else 0.0f
            transformInfo.deltaY = if (isTranslateEnabled) detector.focusY - mPivotY else 0.0f
            transformInfo.pivotX = mPivotX
            transformInfo.pivotY = mPivotY
            transformInfo.minimumScale = minimumScale
            transformInfo.maximumScale = maximumScale

            move(view, transformInfo)
            return false
        }

        /**
         * The pivot is moved to the gesture's starting focus first, so the new scale grows around
         * that point. The scale is then clamped, so 2.8 * 1.2 = 3.36 becomes 3.0.
         */
        private fun move(view: View, info: TransformInfo) {
            computeRenderOffset(view, info.pivotX, info.pivotY)
            adjustTranslation(view, info.deltaX, info.deltaY)

            // Assume that scaling still maintains aspect ratio.
            var scale = view.scaleX * info.deltaScale
            scale = max(info.minimumScale, min(info.maximumScale, scale))
            view.scaleX = scale
            view.scaleY = scale

            var rotation = adjustAngle(view.rotation + info.deltaAngle)
            view.rotation = rotation
        }

        /**
         * mapVectors applies the view's scale and rotation but not its translation. A 10-pixel
         * focus shift at scale 2 therefore moves the view by 20 pixels.
         */
        private fun adjustTranslation(view: View, deltaX: Float, deltaY: Float) {
            val deltaVector = floatArrayOf(deltaX, deltaY)
            view.matrix.mapVectors(deltaVector)
            view.translationX += deltaVector[0]
            view.translationY += deltaVector[1]
        }

        /**
         * Changing the pivot moves where the scaled view lands. The shift of the local origin,
         * measured before and after, is subtracted from the translation so the content does not
         * jump. An unchanged pivot returns early.
         */
        private fun computeRenderOffset(view: View, pivotX: Float, pivotY: Float) {
            if (view.pivotX == pivotX && view.pivotY == pivotY) {
                return
            }

            val prevPoint = floatArrayOf(0.0f, 0.0f)
            view.matrix.mapPoints(prevPoint)

            view.pivotX = pivotX
            view.pivotY = pivotY

            val currPoint = floatArrayOf(0.0f, 0.0f)
            view.matrix.mapPoints(currPoint)

            val offsetX = currPoint[0] - prevPoint[0]
            val offsetY = currPoint[1] - prevPoint[1]

            view.translationX = view.translationX - offsetX
            view.translationY = view.translationY - offsetY
        }

        /**
         * Wraps by one turn only: 190 becomes -170 and -200 becomes 160, while values beyond ±540
         * stay out of range.
         */
        private fun adjustAngle(degrees: Float): Float {
            var tDegrees = degrees
            if (tDegrees > 180.0f) {
                tDegrees -= 360.0f
            } else if (tDegrees < -180.0f) {
                tDegrees += 360.0f
            }

            return tDegrees
        }

        /**
         * Per-event values passed from onScale to move; a new instance is built for each event.
         */
        private inner class TransformInfo {
            internal var deltaX: Float = 0.0f
            internal var deltaY: Float = 0.0f
            internal var deltaScale: Float = 0.0f
            internal var deltaAngle: Float = 0.0f
            internal var pivotX: Float = 0.0f
            internal var pivotY: Float = 0.0f
            internal var minimumScale: Float = 0.0f
            internal var maximumScale: Float = 0.0f
        }
    }

    /**
     * One committed stroke: its path, the brush colour at lift time, and whether multi-color mode
     * was on.
     */
    private data class DrawingDetails constructor(
        val path: Path,
        val color: Int,
        val isMultiColorMode: Boolean
    )
}
