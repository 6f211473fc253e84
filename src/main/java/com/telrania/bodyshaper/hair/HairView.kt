/*
 * Lets the user paint translucent hair-colour strokes with a finger over a bitmap, with undo and
 * redo. Touch events extend the current Path, and lifting the finger moves it into the list of
 * finished strokes. Undo and redo move paths between that list and a second stack. Each redraw
 * paints the strokes first and then the bitmap with DST_ATOP, so strokes appear only inside the
 * bitmap's opaque area, blended over it.
 */
package com.telrania.bodyshaper.hair

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

class HairView : View {
    /**
     * The stroke being drawn. It is replaced by a new Path on each finger lift, so paths already
     * in the finished list are never changed again.
     */
    private var mPathColor = Path()
    /**
     * Scratch path that is rebuilt on every draw by merging all finished strokes.
     */
    private val mPathColorTemp = Path()
    private var mContext: Context? = null
    /**
     * Finished strokes in drawing order; undo takes the last element.
     */
    private val mListDrawingDetails = ArrayList<Path>()
    /**
     * Undone strokes; redo takes the last element.
     */
    private val mListDrawingDetailsUndo = ArrayList<Path>()
    private lateinit var mPaintColor: Paint
    private lateinit var mPaintBitmap: Paint
    private var mBitmap: Bitmap? = null

    /**
     * When true, onDraw skips every stroke and shows only the bitmap. Both stroke lists are kept,
     * so passing false brings them back.
     */
    private var mShouldRevert: Boolean = false

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * Returning true for every event keeps the move and up events of the gesture coming to this
     * view.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                mPathColor.moveTo(event.x, event.y)
                this.invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                mPathColor.lineTo(event.x, event.y)
                this.invalidate()
            }
            MotionEvent.ACTION_UP -> {
                // Reports the finished gesture as a click so accessibility services see it.
                performClick()
                mListDrawingDetails.add(mPathColor)
                // A new stroke starts a new history, so nothing undone before it can be redone.
                mListDrawingDetailsUndo.clear()
                mPathColor = Path()
                this.invalidate()
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // addPath appends, so without this reset every frame would pile up another copy of all
        // strokes.
        mPathColorTemp.reset()

        canvas?.let { cvs ->
            if (!mShouldRevert) {
                mListDrawingDetails.forEach {
                    mPathColorTemp.addPath(it)
                }
                // Finished strokes are drawn in one call, and the in-progress stroke is drawn
                // after them.
                cvs.drawPath(mPathColorTemp, mPaintColor)
                cvs.drawPath(mPathColor, mPaintColor)
            }

            // Drawn last, at the origin and unscaled, so its pixels line up with the touch
            // coordinates.
            mBitmap?.let {
                cvs.drawBitmap(it, 0f, 0f, mPaintBitmap)
            }
        }
    }

    private fun init(context: Context) {
        // Uses a software layer so the blur mask filter and transfer modes act on this view's own
        // layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        mContext = context

        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.style = Paint.Style.STROKE
        p.strokeWidth = 50f
        p.color = Color.RED
        // 40 of 255 keeps strokes translucent; setColor later replaces this alpha with 50.
        p.alpha = 40
        p.strokeJoin = Paint.Join.ROUND
        p.strokeCap = Paint.Cap.ROUND
        p.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
        p.maskFilter = BlurMaskFilter(10f, BlurMaskFilter.Blur.NORMAL)
        mPaintColor = p

        val paintBitmap = Paint(Paint.ANTI_ALIAS_FLAG)
        paintBitmap.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
        mPaintBitmap = paintBitmap
    }

    /**
     * Gives the view FrameLayout params of the bitmap's pixel size, centred, so the view and the
     * bitmap match one to one.
     */
    fun setBitmap(bitmap: Bitmap) {
        var params = FrameLayout.LayoutParams(
            bitmap.width, bitmap.height
        )
        params.gravity = Gravity.CENTER
        layoutParams = params

        mBitmap = bitmap
        invalidate()
    }

    fun getBitmap(): Bitmap {
        this.isDrawingCacheEnabled = true
        // Copies the drawing cache before disabling it, since the cache bitmap may be released
        // once caching is off.
        val bitmap = Bitmap.createBitmap(this.drawingCache)
        this.isDrawingCacheEnabled = false
        return bitmap
    }

    fun setColor(resId: Int) {
        mContext?.let {
            val color = ContextCompat.getColor(it, resId)
            // Split the ARGB hex string into RGB parts and reapply them with a fixed alpha
            val colorString = Integer.toHexString(color)
            // For example, colour 0xFF8B4513 gives "ff8b4513", so r = 0x8b = 139, g = 0x45 = 69
            // and b = 0x13 = 19.
            val r = Integer.decode("0x" + colorString.substring(2, 4))
            val g = Integer.decode("0x" + colorString.substring(4, 6))
            val b = Integer.decode("0x" + colorString.substring(6, 8))
            mPaintColor.setARGB(50, r, g, b)
            invalidate()
        }
    }

    fun revertBitmap(shouldRevert: Boolean) {
        mShouldRevert = shouldRevert
        invalidate()
    }

    /**
     * Moves the newest stroke onto the redo stack; does nothing when there are no strokes.
     */
    fun onUndoClick() {
        if (!mListDrawingDetails.isEmpty()) {
            mListDrawingDetailsUndo.add(mListDrawingDetails.removeAt(mListDrawingDetails.size - 1))
            invalidate()
        }
    }

    /**
     * Moves the most recently undone stroke back on top of the drawing.
     */
    fun onRedoClick() {
        if (!mListDrawingDetailsUndo.isEmpty()) {
            mListDrawingDetails.add(mListDrawingDetailsUndo.removeAt(mListDrawingDetailsUndo.size - 1))
            invalidate()
        }
    }
}
