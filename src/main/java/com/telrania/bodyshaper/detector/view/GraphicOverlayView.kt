/*
 * Warps a face bitmap by drawing it through a regular vertex mesh and moving the mesh corners that
 * lie next to lip and eye outlines. setBitmap fixes a grid of BLOCK_WIDTH by BLOCK_HEIGHT pixel
 * blocks, and onFaceDetected fills two copies of the undistorted grid. drawPoints gathers contour
 * points until FEATURE_CONTOUR_SIZE are held, then rasterises the segments between them and tags
 * nearby corners with a direction code. changeSize turns a slider value into a lip or eye amount
 * and replays every tagged corner from the undistorted copy, so both amounts apply together
 * without piling up. Each step reads state the one before it sets.
 */
package com.telrania.bodyshaper.detector.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.PointF
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.telrania.bodyshaper.detector.model.IndicesModel
import com.google.firebase.ml.vision.common.FirebaseVisionPoint
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour

/**
 * Draws nothing but the warped mesh. Until a bitmap is set and a face has been reported through
 * onFaceDetected, onDraw skips drawing, so the view stays blank.
 */
class GraphicOverlayView : View {

    /**
     * Source image for the mesh. It stays null until setBitmap is called. constructMesh and
     * isInBounds force-unwrap it, so setBitmap must run before onFaceDetected and drawPoints.
     */
    private var mBitmap: Bitmap? = null

    /** total mesh size in width step wise.   */
    private var mWidthBlocks: Int = 0
    /** total mesh size in height step wise.   */
    private var mHeightBlocks: Int = 0

    /**
     * Raw contour points, appended in the order the contours are passed to drawPoints.
     * calculateCoordinatesBetweenPoints addresses them by fixed positions, so that call order
     * decides which point each position holds.
     */
    private val mPoints: ArrayList<FirebaseVisionPoint> = ArrayList()
    /**
     * Pixel points interpolated along each kept segment between consecutive contour points, stored
     * in segment order. Positions in this list are what the lip and eye boundary fields refer to.
     * Consecutive segments share an end, so each shared pixel appears twice.
     */
    private val mPointFs: ArrayList<PointF> = ArrayList()
    /**
     * Grid corners found next to contour points, each with a type from 1 to 16 that tells
     * warpLipsAndEyes which way to move it and by how much.
     */
    private val mListIndices: MutableList<IndicesModel> = ArrayList()
    /** Array of vertices for changed size.   */
    private var mArrVertices: FloatArray? = null
    /** Array mesh for original size.   */
    private var mArrVerticesTemp: FloatArray? = null
    /**
     * Running count of interpolated points. After each segment it equals the size mPointFs will
     * have once that segment's points are appended.
     */
    private var mTotalSize: Int = 0
    /**
     * The fields from here to mLowerLipBottomEndIndex are offsets into mPointFs, set by
     * calculateCoordinatesBetweenPoints. Fields named Left or Start hold the offset of a group's
     * first interpolated point. The others hold the offset just past the segment tied to them.
     * calculatePoints compares each point's offset against pairs of these fields to choose the
     * direction code for a nearby corner.
     */
    private var mLeftEyeLeftIndex: Int = 0
    private var mLeftEyeTopIndex: Int = 0
    private var mLeftEyeRightIndex: Int = 0
    private var mLeftEyeBottomIndex: Int = 0
    private var mLeftEyeEndIndex: Int = 0
    private var mRightEyeLeftIndex: Int = 0
    private var mRightEyeTopIndex: Int = 0
    private var mRightEyeRightIndex: Int = 0
    private var mRightEyeBottomIndex: Int = 0
    private var mRightEyeEndIndex: Int = 0
    /**
     * The upper lip top group has no start field. Its range in calculatePoints begins at offset 0,
     * the first entry of mPointFs.
     */
    private var mUpperLipTopCenterIndex: Int = 0
    private var mUpperLipTopEndIndex: Int = 0
    private var mUpperLipBottomStartIndex: Int = 0
    private var mUpperLipBottomCenterIndex: Int = 0
    private var mUpperLipBottomEndIndex: Int = 0
    private var mLowerLipTopStartIndex: Int = 0
    private var mLowerLipTopCenterIndex: Int = 0
    private var mLowerLipTopEndIndex: Int = 0
    private var mLowerLipBottomStartIndex: Int = 0
    private var mLowerLipBottomCenterIndex: Int = 0
    private var mLowerLipBottomEndIndex: Int = 0
    /**
     * Selects which feature changeSize updates. It starts as true, so slider values drive the lips
     * until setLipsMode(false) is called.
     */
    private var mIsLipsMode: Boolean = true
    /**
     * Direction flags for each feature. They are stored with the amounts so that every changeSize
     * call can replay the untouched feature with its last direction.
     */
    private var mIsLipIncreasedMode: Boolean = false
    private var mIsEyeIncreasedMode: Boolean = false
    /**Previously selected value for lip's size increment.   */
    private var mPrevLipSize = 0f
    /**Previously selected value for eye's size increment.   */
    private var mPrevEyeSize: Float = 0f


    /**
     * Standard view constructors, used when the view is created in code or inflated from a layout.
     * None of them set up mesh state.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Collects the points of the given contour; once all contour points are known,
     * the mesh points around lips and eyes are calculated.
     */
    fun drawPoints(contour: FirebaseVisionFaceContour) {
        // Each call appends to the points already held and nothing clears them, so the contours
        // have to arrive in the order that the fixed segment positions expect.
        contour.points.forEach {
            mPoints.add(it)
        }
        // mPoints only grows, so the mesh pass runs only on the call that brings the count to
        // exactly FEATURE_CONTOUR_SIZE. A call that takes the count from below it to above it, or
        // any later call, skips the pass.
        if (mPoints.size == FEATURE_CONTOUR_SIZE) {
            // Find all points between consecutive landmark points
            if (mArrVertices != null && mArrVerticesTemp != null) {
                // Must come before calculatePoints, which walks mPointFs and reads the boundary
                // offsets that this call fills in.
                calculateCoordinatesBetweenPoints()
                // As in warpLipsAndEyes, a neighbour offset past either end of the array, as for an eye
                // in the top row, ends the pass at that entry and keeps the entries found before it.
                try {
                    calculatePoints(0f)
                } catch (e: IndexOutOfBoundsException) {
                }
                // Redraws with the vertex array that calculatePoints has just replaced with a
                // fresh copy of the undistorted grid.
                invalidate()
            }
        }
    }


    /**
     * drawBitmapMesh reads (mWidthBlocks + 1) * (mHeightBlocks + 1) x,y pairs from mArrVertices
     * starting at offset 0, with no colours. onFaceDetected sizes the array from the same block
     * counts, so both must come from the same setBitmap call.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        /*Draw mesh of given size will be drawn using mBitmap.*/
        if (canvas != null && mBitmap != null && mArrVertices != null) {
            canvas.drawBitmapMesh(
                mBitmap!!, mWidthBlocks, mHeightBlocks, mArrVertices!!, 0, null, 0, null
            )
        }
    }

    /**
     * Only stores the bitmap and its block counts. The mesh is built later by onFaceDetected from
     * these values, so a new bitmap needs a new onFaceDetected before its mesh matches. A side
     * shorter than one block gives a zero count, and the mesh divisions then divide by zero.
     */
    fun setBitmap(bitmap: Bitmap) {
        mBitmap = bitmap
        // BLOCK_WIDTH and BLOCK_HEIGHT are pixels per block, and the block counts use whole-number
        // division. Example: a 600 x 300 bitmap gives 20 x 10 blocks.
        mWidthBlocks = bitmap.width / BLOCK_WIDTH
        mHeightBlocks = bitmap.height / BLOCK_HEIGHT
        // The view takes the bitmap's pixel size and sits centred in its parent, so mesh
        // coordinates, which are bitmap pixels, map straight onto view pixels.
        val layoutParams = FrameLayout.LayoutParams(bitmap.width, bitmap.height)
        layoutParams.gravity = Gravity.CENTER
        this.layoutParams = layoutParams

        // Requests a redraw. onDraw still skips drawing until onFaceDetected has built the vertex
        // array.
        invalidate()
    }

    /**
     * Reports which feature the next changeSize call will update.
     */
    fun isLipsMode() = mIsLipsMode

    /**
     * Switching modes keeps the other feature's stored amount and direction, and changeSize keeps
     * replaying them.
     */
    fun setLipsMode(value: Boolean) {
        mIsLipsMode = value
    }

    /**
     * This will indicates that face has been detected in current frame and now it's time to
     * construct mesh on face.
     */
    fun onFaceDetected() {
        // Two floats per vertex and one vertex more than blocks on each axis. Example: 20 x 10
        // blocks give 21 * 11 = 231 vertices, or 462 floats. A new array replaces any earlier
        // warp.
        mArrVertices = FloatArray(2 * (mHeightBlocks + 1) * (mWidthBlocks + 1))
        mArrVerticesTemp = FloatArray(2 * (mHeightBlocks + 1) * (mWidthBlocks + 1))
        // Fills both arrays with the same undistorted grid. mArrVerticesTemp stays untouched from
        // here on and serves as the reference every warp starts from.
        constructMesh()
        invalidate()
    }

    /**
     * This will change the size of Lips/Eye as per given [size]. Values above [ZERO_VALUE] enlarge,
     * values below it shrink; the amount is applied in X & Y direction.
     */
    fun changeSize(size: Float) {
        // A size of 0 or less, or a call made before onFaceDetected, changes nothing.
        if (size > 0 && mArrVertices != null && mArrVerticesTemp != null) {
            if (mIsLipsMode) {
                // Example of the amount mapping: size 14 enlarges by 14 - 10 = 4, and size 6
                // shrinks by 10 - 6 + 1 = 5. Size 10 itself is not above ZERO_VALUE, so it counts
                // as shrinking by 1.
                mIsLipIncreasedMode = size > ZERO_VALUE
                mPrevLipSize =
                    (if (size > ZERO_VALUE) size - ZERO_VALUE else ZERO_VALUE - size + 1)
                // Both stored amounts are passed every time because warpLipsAndEyes rebuilds from
                // the undistorted grid. Without the eye values, moving the lip slider would drop the
                // eye warp.
                warpLipsAndEyes(
                    mPrevLipSize,
                    mPrevEyeSize,
                    mIsLipIncreasedMode,
                    mIsEyeIncreasedMode
                )
            } else {
                // Same mapping as for the lips, stored in the eye fields. The lip amount passed
                // below is whatever the last lip-mode call left.
                mIsEyeIncreasedMode = size > ZERO_VALUE
                mPrevEyeSize = (if (size > ZERO_VALUE) size - ZERO_VALUE else ZERO_VALUE - size + 1)
                warpLipsAndEyes(
                    mPrevLipSize,
                    mPrevEyeSize,
                    mIsLipIncreasedMode,
                    mIsEyeIncreasedMode
                )
            }
            // Logs the amount just computed under the tag "seek". Both branches used the same
            // expression.
            Log.e("seek", (if (size > ZERO_VALUE) size - ZERO_VALUE else ZERO_VALUE - size + 1).toString())
            invalidate()
        }
    }

    /**
     * Rasterises each kept segment between consecutive contour points with getAllPoints, appends
     * the pixels to mPointFs and records the group boundaries as offsets. Called once per mesh
     * pass, and it appends to mPointFs and mTotalSize without resetting them.
     */
    private fun calculateCoordinatesBetweenPoints() {
        for (i in 0 until mPoints.size) {
            // Each skipped i is the point just before the next group's first point (11, 20, 29, 38
            // and 54 in the constants). Skipping them keeps a line from being drawn from one
            // group's last point to the next group's first.
            if (i == UPPER_LIP_TOP_END_INDEX || i == UPPER_LIP_BOTTOM_END_INDEX || i == LOWER_LIP_TOP_END_INDEX || i == LOWER_LIP_BOTTOM_END_INDEX || i == 53) {

            } else if (i == 69) {
                // Segment i joins point i to point i + 1. With FEATURE_CONTOUR_SIZE points, the
                // last point has no successor, so the loop stops when it reaches it.
                break
            } else {
                val points = getAllPoints(
                    mPoints[i].x.toInt(),
                    mPoints[i].y.toInt(), mPoints[i + 1].x.toInt(), mPoints[i + 1].y.toInt()
                )
                // Every segment yields at least one point, so each boundary tied to i is set.
                if (points != null) {
                    // mTotalSize is the running count of interpolated points, so each boundary
                    // below is the offset in mPointFs just past segment i, and each group's start
                    // the offset where its first segment begins. Example: if segments 0 to 4 yield
                    // 3, 4, 2, 5 and 3 points, mUpperLipTopCenterIndex becomes 17.
                    mTotalSize += points.size
                    // Cases using a START or LEFT constant subtract points.size so they mark where
                    // that segment begins. The literal cases mark where the segment ends. Example:
                    // if mTotalSize reaches 30 after segment 11 gave 4 points,
                    // mUpperLipBottomStartIndex becomes 26.
                    when (i) {
                        4 -> mUpperLipTopCenterIndex = mTotalSize
                        9 -> mUpperLipTopEndIndex = mTotalSize
                        UPPER_LIP_BOTTOM_START_INDEX -> mUpperLipBottomStartIndex = mTotalSize - points.size
                        14 -> mUpperLipBottomCenterIndex = mTotalSize
                        18 -> mUpperLipBottomEndIndex = mTotalSize
                        LOWER_LIP_TOP_START_INDEX -> mLowerLipTopStartIndex = mTotalSize - points.size
                        23 -> mLowerLipTopCenterIndex = mTotalSize
                        27 -> mLowerLipTopEndIndex = mTotalSize
                        LOWER_LIP_BOTTOM_START_INDEX -> mLowerLipBottomStartIndex = mTotalSize - points.size
                        32 -> mLowerLipBottomCenterIndex = mTotalSize
                        36 -> mLowerLipBottomEndIndex = mTotalSize
                        LEFT_EYE_LEFT_INDEX -> mLeftEyeLeftIndex = mTotalSize - points.size
                        41 -> mLeftEyeTopIndex = mTotalSize
                        45 -> mLeftEyeRightIndex = mTotalSize
                        49 -> mLeftEyeBottomIndex = mTotalSize
                        52 -> mLeftEyeEndIndex = mTotalSize
                        RIGHT_EYE_LEFT_INDEX -> mRightEyeLeftIndex = mTotalSize - points.size
                        57 -> mRightEyeTopIndex = mTotalSize
                        61 -> mRightEyeRightIndex = mTotalSize
                        65 -> mRightEyeBottomIndex = mTotalSize
                        68 -> mRightEyeEndIndex = mTotalSize
                    }
                    // The points are appended after the boundary update, so each recorded offset
                    // matches a real position in mPointFs.
                    points.forEach {
                        mPointFs.add(it)
                    }
                }
            }
        }
    }

    /**
     * Lays the vertices out row by row. Vertex (row, column) sits at index row * (mWidthBlocks +
     * 1) + column, and its x and y are at twice that index and the next slot. getNearestPoint and
     * the eye neighbour offsets rely on this layout.
     */
    private fun constructMesh() {
        var index = 0
        for (height in 0..mHeightBlocks) {
            for (width in 0..mWidthBlocks) {
                // Integer division spreads the columns over the bitmap, and the last column lands
                // exactly on its right edge. Example: 600 pixels and 20 blocks put column 7 at 600
                // * 7 / 20 = 210 and column 20 at 600.
                val u: Float =
                    (mBitmap!!.width * width / this.mWidthBlocks).toFloat()// each point that needs to be filled in mesh
                // Rows follow the same rule. Example: 300 pixels and 10 blocks put row 2 at 300 *
                // 2 / 10 = 60.
                val v: Float = (mBitmap!!.height * height / this.mHeightBlocks).toFloat()
                mArrVertices!![index * 2 + 0] = u// each point x
                mArrVertices!![index * 2 + 1] = v// each point y
                mArrVerticesTemp!![index * 2 + 0] = u// each point x
                mArrVerticesTemp!![index * 2 + 1] = v// each point y
                index += 1
            }
        }
    }

    /**
     *
     * @param lipsSize - Lips size
     * @param eyeSize - Eye size
     * @param lipsIncrease - Condition:- Increased:- 'true' or Decreased:- 'false'
     * @param eyeIncrease - Condition:- Increased:- 'true' or Decreased:- 'false'
     * */
    private fun warpLipsAndEyes(
         lipsSize: Float,
         eyeSize: Float,
         lipsIncrease: Boolean,
         eyeIncrease: Boolean
    ) {

        // Replays every tagged corner with the given amounts. Outer lip edges and the eye corners
        // themselves move by half the amount, inner lip edges and the rows beside the eyes by a
        // quarter.
        try {
            // Every call starts again from the undistorted copy and writes each corner as
            // reference ± amount, so amounts are absolute rather than added on. A corner tagged
            // twice with the same code gets the same value twice. A corner tagged with two codes
            // keeps the value from its later entry.
            mArrVertices = mArrVerticesTemp!!.copyOf(mArrVerticesTemp!!.size)
            for (model in mListIndices) {
                // Example with lipsSize 6, enlarging: a corner at (210, 60) tagged
                // UPPER_LIP_TOP_LEFT moves to (207, 57). When shrinking it moves to (213, 63), the
                // mirror offset.
                if (model.mType == UPPER_LIP_TOP_LEFT) {
                    if (lipsIncrease) {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] - (lipsSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] - (lipsSize / 2)
                    } else {
                        // The shrink branches use the same magnitudes as the enlarge branches with
                        // both signs flipped, so one amount moves a corner the same distance
                        // either way.
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] + (lipsSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] + (lipsSize / 2)
                    }
                } else if (model.mType == UPPER_LIP_TOP_RIGHT) {
                    if (lipsIncrease) {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] + (lipsSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] - (lipsSize / 2)
                    } else {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] - (lipsSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] + (lipsSize / 2)
                    }
                } else if (model.mType == UPPER_LIP_BOTTOM_LEFT) {
                    // Quarter step: with lipsSize 6, enlarging moves a corner at (210, 60) to
                    // (208.5, 58.5).
                    if (lipsIncrease) {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] - (lipsSize / 4)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] - (lipsSize / 4)
                    } else {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] + (lipsSize / 4)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] + (lipsSize / 4)
                    }
                } else if (model.mType == UPPER_LIP_BOTTOM_RIGHT) {
                    if (lipsIncrease) {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] + (lipsSize / 4)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] - (lipsSize / 4)
                    } else {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] - (lipsSize / 4)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] + (lipsSize / 4)
                    }
                } else if (model.mType == LOWER_LIP_BOTTOM_RIGHT) {
                    // For the lower-lip codes, the signs in each enlarge branch are the ones
                    // calculatePoints uses for that code, so a positive amount here moves corners
                    // the same way the tagging pass would.
                    if (lipsIncrease) {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] - (lipsSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] + (lipsSize / 2)
                    } else {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] + (lipsSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] - (lipsSize / 2)
                    }
                } else if (model.mType == LOWER_LIP_BOTTOM_LEFT) {
                    if (lipsIncrease) {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] + (lipsSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] + (lipsSize / 2)
                    } else {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] - (lipsSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] - (lipsSize / 2)
                    }
                } else if (model.mType == LOWER_LIP_TOP_RIGHT) {
                    if (lipsIncrease) {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] + (lipsSize / 4)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] + (lipsSize / 4)
                    } else {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] - (lipsSize / 4)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] - (lipsSize / 4)
                    }
                } else if (model.mType == LOWER_LIP_TOP_LEFT) {
                    if (lipsIncrease) {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] - (lipsSize / 4)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] + (lipsSize / 4)
                    } else {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] + (lipsSize / 4)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] - (lipsSize / 4)
                    }
                } else if (model.mType == LEFT_EYE_UPPER_LEFT) {
                    // (mWidthBlocks + 1) * 2 is one vertex row in the float array. Example: 20
                    // blocks give 42, so the same column one row above also moves, by a quarter of
                    // the amount. Upper eye codes pull that row along.
                    if (eyeIncrease) {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] - (eyeSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] - (eyeSize / 2)
                        mArrVertices!![model.mIndices.x - (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.x - (mWidthBlocks + 1) * 2] - (eyeSize / 4)
                        mArrVertices!![model.mIndices.y - (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.y - (mWidthBlocks + 1) * 2] - (eyeSize / 4)
                    } else {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] + (eyeSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] + (eyeSize / 2)
                        mArrVertices!![model.mIndices.x - (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.x - (mWidthBlocks + 1) * 2] + (eyeSize / 4)
                        mArrVertices!![model.mIndices.y - (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.y - (mWidthBlocks + 1) * 2] + (eyeSize / 4)
                    }
                } else if (model.mType == LEFT_EYE_UPPER_RIGHT) {
                    if (eyeIncrease) {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] + (eyeSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] - (eyeSize / 2)
                        mArrVertices!![model.mIndices.x - (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.x - (mWidthBlocks + 1) * 2] + (eyeSize / 4)
                        mArrVertices!![model.mIndices.y - (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.y - (mWidthBlocks + 1) * 2] - (eyeSize / 4)
                    } else {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] - (eyeSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] + (eyeSize / 2)
                        mArrVertices!![model.mIndices.x - (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.x - (mWidthBlocks + 1) * 2] - (eyeSize / 4)
                        mArrVertices!![model.mIndices.y - (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.y - (mWidthBlocks + 1) * 2] + (eyeSize / 4)
                    }
                } else if (model.mType == LEFT_EYE_LOWER_RIGHT) {
                    // Lower eye codes move the same column one row below, by a quarter of the
                    // amount, mirroring the upper codes.
                    if (eyeIncrease) {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] + (eyeSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] + (eyeSize / 2)
                        mArrVertices!![model.mIndices.x + (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.x + (mWidthBlocks + 1) * 2] + (eyeSize / 4)
                        mArrVertices!![model.mIndices.y + (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.y + (mWidthBlocks + 1) * 2] + (eyeSize / 4)
                    } else {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] - (eyeSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] - (eyeSize / 2)
                        mArrVertices!![model.mIndices.x + (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.x + (mWidthBlocks + 1) * 2] - (eyeSize / 4)
                        mArrVertices!![model.mIndices.y + (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.y + (mWidthBlocks + 1) * 2] - (eyeSize / 4)
                    }
                } else if (model.mType == LEFT_EYE_LOWER_LEFT) {
                    if (eyeIncrease) {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] - (eyeSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] + (eyeSize / 2)
                        mArrVertices!![model.mIndices.x + (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.x + (mWidthBlocks + 1) * 2] - (eyeSize / 4)
                        mArrVertices!![model.mIndices.y + (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.y + (mWidthBlocks + 1) * 2] + (eyeSize / 4)
                    } else {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] + (eyeSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] - (eyeSize / 2)
                        mArrVertices!![model.mIndices.x + (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.x + (mWidthBlocks + 1) * 2] + (eyeSize / 4)
                        mArrVertices!![model.mIndices.y + (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.y + (mWidthBlocks + 1) * 2] - (eyeSize / 4)
                    }
                } else if (model.mType == RIGHT_EYE_UPPER_LEFT) {
                    // The right eye repeats the left eye's signs and neighbour rows code for code.
                    // Only the type codes differ, and they come from separate offset ranges in
                    // calculatePoints.
                    if (eyeIncrease) {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] - (eyeSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] - (eyeSize / 2)
                        mArrVertices!![model.mIndices.x - (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.x - (mWidthBlocks + 1) * 2] - (eyeSize / 4)
                        mArrVertices!![model.mIndices.y - (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.y - (mWidthBlocks + 1) * 2] - (eyeSize / 4)
                    } else {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] + (eyeSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] + (eyeSize / 2)
                        mArrVertices!![model.mIndices.x - (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.x - (mWidthBlocks + 1) * 2] + (eyeSize / 4)
                        mArrVertices!![model.mIndices.y - (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.y - (mWidthBlocks + 1) * 2] + (eyeSize / 4)
                    }
                } else if (model.mType == RIGHT_EYE_UPPER_RIGHT) {
                    if (eyeIncrease) {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] + (eyeSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] - (eyeSize / 2)
                        mArrVertices!![model.mIndices.x - (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.x - (mWidthBlocks + 1) * 2] + (eyeSize / 4)
                        mArrVertices!![model.mIndices.y - (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.y - (mWidthBlocks + 1) * 2] - (eyeSize / 4)
                    } else {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] - (eyeSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] + (eyeSize / 2)
                        mArrVertices!![model.mIndices.x - (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.x - (mWidthBlocks + 1) * 2] - (eyeSize / 4)
                        mArrVertices!![model.mIndices.y - (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.y - (mWidthBlocks + 1) * 2] + (eyeSize / 4)
                    }
                } else if (model.mType == RIGHT_EYE_LOWER_RIGHT) {
                    if (eyeIncrease) {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] + (eyeSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] + (eyeSize / 2)
                        mArrVertices!![model.mIndices.x + (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.x + (mWidthBlocks + 1) * 2] + (eyeSize / 4)
                        mArrVertices!![model.mIndices.y + (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.y + (mWidthBlocks + 1) * 2] + (eyeSize / 4)
                    } else {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] - (eyeSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] - (eyeSize / 2)
                        mArrVertices!![model.mIndices.x + (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.x + (mWidthBlocks + 1) * 2] - (eyeSize / 4)
                        mArrVertices!![model.mIndices.y + (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.y + (mWidthBlocks + 1) * 2] - (eyeSize / 4)
                    }
                } else if (model.mType == RIGHT_EYE_LOWER_LEFT) {
                    if (eyeIncrease) {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] - (eyeSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] + (eyeSize / 2)
                        mArrVertices!![model.mIndices.x + (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.x + (mWidthBlocks + 1) * 2] - (eyeSize / 4)
                        mArrVertices!![model.mIndices.y + (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.y + (mWidthBlocks + 1) * 2] + (eyeSize / 4)
                    } else {
                        mArrVertices!![model.mIndices.x] =
                            mArrVerticesTemp!![model.mIndices.x] + (eyeSize / 2)
                        mArrVertices!![model.mIndices.y] =
                            mArrVerticesTemp!![model.mIndices.y] - (eyeSize / 2)
                        mArrVertices!![model.mIndices.x + (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.x + (mWidthBlocks + 1) * 2] + (eyeSize / 4)
                        mArrVertices!![model.mIndices.y + (mWidthBlocks + 1) * 2] =
                            mArrVerticesTemp!![model.mIndices.y + (mWidthBlocks + 1) * 2] - (eyeSize / 4)
                    }
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            /* IndexOutOfBoundsException:- At a certain condition, we're going out-of-span of arrays indexes*/
        }
    }


    /**
     * drawPoints calls this with 0, so every displacement below adds nothing and the vertices stay
     * where they are. What this pass leaves behind is mListIndices: each grid corner next to a
     * contour point is paired with a type from 1 to 16, which warpLipsAndEyes replays later with
     * the real amount.
     */
    private fun calculatePoints(value: Float) {
        // Starts from a fresh copy of the undistorted grid, so any warp shown before this pass is
        // dropped until changeSize runs again.
        mArrVertices = mArrVerticesTemp!!.copyOf(mArrVerticesTemp!!.size)
        var index = 0
        // Visits every vertex, including the last column and row, in the same row-major order as
        // constructMesh, so index names the top-left corner of the cell being tested.
        for (height in 0..mHeightBlocks) {
            for (width in 0..mWidthBlocks) {
                // Every interpolated point is tested against every vertex, so the work grows with
                // vertices times points. A vertex can collect several tags when many points fall
                // in its cell.
                for (point in 0 until mPointFs.size) {
                    // The cell's left and top edges come from the current vertex. Because value is
                    // 0 these have not moved, so they still equal the grid positions.
                    if (isInBounds(
                            height,
                            width,
                            mArrVertices!![index * 2],
                            mArrVertices!![index * 2 + 1],
                            mPointFs[point].x,
                            mPointFs[point].y
                        )
                    ) {
                        // UpperLip
                        when {
                            (point in 0..mUpperLipTopCenterIndex) -> {
                                // The branches are tried in order and the first match wins. A
                                // point exactly at mUpperLipTopCenterIndex therefore takes the
                                // first branch, and the same happens at every shared boundary
                                // below. A point in none of the ranges leaves the corner untagged.
                                getNearestPoint(
                                    mPointFs[point].x,
                                    mPointFs[point].y,
                                    index
                                ).let {
                                    mArrVertices!![it.x] =
                                        mArrVerticesTemp!![it.x] - (value / 2)
                                    mArrVertices!![it.y] =
                                        mArrVerticesTemp!![it.y] - (value / 2)
                                    // Each match adds a new entry even when the corner is already
                                    // listed, so mListIndices can hold the same corner many times.
                                    mListIndices.add(IndicesModel(it, UPPER_LIP_TOP_LEFT))
                                }
                            }
                            (mUpperLipTopCenterIndex <= point && mUpperLipTopEndIndex > point) -> {
                                getNearestPoint(
                                    mPointFs[point].x,
                                    mPointFs[point].y,
                                    index
                                ).let {
                                    mArrVertices!![it.x] =
                                        mArrVerticesTemp!![it.x] + (value / 2)
                                    mArrVertices!![it.y] =
                                        mArrVerticesTemp!![it.y] - (value / 2)
                                    mListIndices.add(IndicesModel(it, UPPER_LIP_TOP_RIGHT))
                                }
                            }

                            (mUpperLipBottomStartIndex <= point && mUpperLipBottomCenterIndex >= point) -> {
                                getNearestPoint(
                                    mPointFs[point].x,
                                    mPointFs[point].y,
                                    index
                                ).let {
                                    mArrVertices!![it.x] =
                                        mArrVerticesTemp!![it.x] - (value / 4)
                                    mArrVertices!![it.y] =
                                        mArrVerticesTemp!![it.y] - (value / 4)
                                    mListIndices.add(IndicesModel(it, UPPER_LIP_BOTTOM_LEFT))
                                }
                            }

                            (mUpperLipBottomCenterIndex <= point && mUpperLipBottomEndIndex > point) -> {
                                getNearestPoint(
                                    mPointFs[point].x,
                                    mPointFs[point].y,
                                    index
                                ).let {
                                    mArrVertices!![it.x] =
                                        mArrVerticesTemp!![it.x] + (value / 4)
                                    mArrVertices!![it.y] =
                                        mArrVerticesTemp!![it.y] - (value / 4)
                                    mListIndices.add(IndicesModel(it, UPPER_LIP_BOTTOM_RIGHT))
                                }
                            }

                            ///// Lower Lip

                            (mLowerLipTopStartIndex <= point && mLowerLipTopCenterIndex >= point) -> {
                                // The lower lip groups are split at their centre offsets. Both
                                // ends of each range are included, and the earlier branch takes a
                                // shared boundary.
                                getNearestPoint(
                                    mPointFs[point].x,
                                    mPointFs[point].y,
                                    index
                                ).let {
                                    mArrVertices!![it.x] =
                                        mArrVerticesTemp!![it.x] + (value / 4)
                                    mArrVertices!![it.y] =
                                        mArrVerticesTemp!![it.y] + (value / 4)
                                    mListIndices.add(IndicesModel(it, LOWER_LIP_TOP_RIGHT))
                                }
                            }

                            (mLowerLipTopCenterIndex <= point && mLowerLipTopEndIndex >= point) -> {
                                getNearestPoint(
                                    mPointFs[point].x,
                                    mPointFs[point].y,
                                    index
                                ).let {
                                    mArrVertices!![it.x] =
                                        mArrVerticesTemp!![it.x] - (value / 4)
                                    mArrVertices!![it.y] =
                                        mArrVerticesTemp!![it.y] + (value / 4)
                                    mListIndices.add(IndicesModel(it, LOWER_LIP_TOP_LEFT))
                                }
                            }

                            (mLowerLipBottomStartIndex <= point && mLowerLipBottomCenterIndex >= point) -> {
                                getNearestPoint(
                                    mPointFs[point].x,
                                    mPointFs[point].y,
                                    index
                                ).let {
                                    mArrVertices!![it.x] =
                                        mArrVerticesTemp!![it.x] + (value / 2)
                                    mArrVertices!![it.y] =
                                        mArrVerticesTemp!![it.y] + (value / 2)
                                    mListIndices.add(IndicesModel(it, LOWER_LIP_BOTTOM_LEFT))
                                }
                            }

                            (mLowerLipBottomCenterIndex <= point && mLowerLipBottomEndIndex >= point) -> {
                                getNearestPoint(
                                    mPointFs[point].x,
                                    mPointFs[point].y,
                                    index
                                ).let {
                                    mArrVertices!![it.x] =
                                        mArrVerticesTemp!![it.x] - (value / 2)
                                    mArrVertices!![it.y] =
                                        mArrVerticesTemp!![it.y] + (value / 2)
                                    mListIndices.add(IndicesModel(it, LOWER_LIP_BOTTOM_RIGHT))
                                }
                            }


                            //// Eyes

                            (mLeftEyeLeftIndex <= point && mLeftEyeTopIndex >= point) -> {
                                // Eye ranges include both ends as well. Each eye is split into
                                // four quarters at its top, right and bottom offsets.
                                getNearestPoint(
                                    mPointFs[point].x,
                                    mPointFs[point].y,
                                    index
                                ).let {
                                    mArrVertices!![it.x] =
                                        mArrVerticesTemp!![it.x] - (value / 2)
                                    mArrVertices!![it.y] =
                                        mArrVerticesTemp!![it.y] - (value / 2)
                                    // One row above the chosen corner, as in warpLipsAndEyes. With
                                    // value 0 this only checks that the offset exists.
                                    mArrVertices!![it.x - (mWidthBlocks + 1) * 2] =
                                        mArrVerticesTemp!![it.x - (mWidthBlocks + 1) * 2] - (value / 4)
                                    mArrVertices!![it.y - (mWidthBlocks + 1) * 2] =
                                        mArrVerticesTemp!![it.y - (mWidthBlocks + 1) * 2] - (value / 4)
                                    mListIndices.add(IndicesModel(it, LEFT_EYE_UPPER_LEFT))
                                }
                            }

                            (mLeftEyeTopIndex <= point && mLeftEyeRightIndex >= point) -> {
                                getNearestPoint(
                                    mPointFs[point].x,
                                    mPointFs[point].y,
                                    index
                                ).let {
                                    mArrVertices!![it.x] =
                                        mArrVerticesTemp!![it.x] + (value / 2)
                                    mArrVertices!![it.y] =
                                        mArrVerticesTemp!![it.y] - (value / 2)
                                    mArrVertices!![it.x - (mWidthBlocks + 1) * 2] =
                                        mArrVerticesTemp!![it.x - (mWidthBlocks + 1) * 2] + (value / 4)
                                    mArrVertices!![it.y - (mWidthBlocks + 1) * 2] =
                                        mArrVerticesTemp!![it.y - (mWidthBlocks + 1) * 2] - (value / 4)
                                    mListIndices.add(IndicesModel(it, LEFT_EYE_UPPER_RIGHT))
                                }
                            }

                            (mLeftEyeRightIndex <= point && mLeftEyeBottomIndex >= point) -> {
                                getNearestPoint(
                                    mPointFs[point].x,
                                    mPointFs[point].y,
                                    index
                                ).let {
                                    mArrVertices!![it.x] =
                                        mArrVerticesTemp!![it.x] + (value / 2)
                                    mArrVertices!![it.y] =
                                        mArrVerticesTemp!![it.y] + (value / 2)
                                    mArrVertices!![it.x + (mWidthBlocks + 1) * 2] =
                                        mArrVerticesTemp!![it.x + (mWidthBlocks + 1) * 2] + (value / 4)
                                    mArrVertices!![it.y + (mWidthBlocks + 1) * 2] =
                                        mArrVerticesTemp!![it.y + (mWidthBlocks + 1) * 2] + (value / 4)
                                    mListIndices.add(IndicesModel(it, LEFT_EYE_LOWER_RIGHT))
                                }
                            }

                            (mLeftEyeBottomIndex <= point && mLeftEyeEndIndex >= point) -> {
                                getNearestPoint(
                                    mPointFs[point].x,
                                    mPointFs[point].y,
                                    index
                                ).let {
                                    mArrVertices!![it.x] =
                                        mArrVerticesTemp!![it.x] - (value / 2)
                                    mArrVertices!![it.y] =
                                        mArrVerticesTemp!![it.y] + (value / 2)
                                    mArrVertices!![it.x + (mWidthBlocks + 1) * 2] =
                                        mArrVerticesTemp!![it.x + (mWidthBlocks + 1) * 2] - (value / 4)
                                    mArrVertices!![it.y + (mWidthBlocks + 1) * 2] =
                                        mArrVerticesTemp!![it.y + (mWidthBlocks + 1) * 2] + (value / 4)
                                    mListIndices.add(IndicesModel(it, LEFT_EYE_LOWER_LEFT))
                                }
                            }

                            (mRightEyeLeftIndex <= point && mRightEyeTopIndex >= point) -> {
                                getNearestPoint(
                                    mPointFs[point].x,
                                    mPointFs[point].y,
                                    index
                                ).let {
                                    mArrVertices!![it.x] =
                                        mArrVerticesTemp!![it.x] - (value / 2)
                                    mArrVertices!![it.y] =
                                        mArrVerticesTemp!![it.y] - (value / 2)
                                    mArrVertices!![it.x - (mWidthBlocks + 1) * 2] =
                                        mArrVerticesTemp!![it.x - (mWidthBlocks + 1) * 2] - (value / 4)
                                    mArrVertices!![it.y - (mWidthBlocks + 1) * 2] =
                                        mArrVerticesTemp!![it.y - (mWidthBlocks + 1) * 2] - (value / 4)
                                    mListIndices.add(IndicesModel(it, RIGHT_EYE_UPPER_LEFT))
                                }
                            }

                            (mRightEyeTopIndex <= point && mRightEyeRightIndex >= point) -> {
                                getNearestPoint(
                                    mPointFs[point].x,
                                    mPointFs[point].y,
                                    index
                                ).let {
                                    mArrVertices!![it.x] =
                                        mArrVerticesTemp!![it.x] + (value / 2)
                                    mArrVertices!![it.y] =
                                        mArrVerticesTemp!![it.y] - (value / 2)
                                    mArrVertices!![it.x - (mWidthBlocks + 1) * 2] =
                                        mArrVerticesTemp!![it.x - (mWidthBlocks + 1) * 2] + (value / 4)
                                    mArrVertices!![it.y - (mWidthBlocks + 1) * 2] =
                                        mArrVerticesTemp!![it.y - (mWidthBlocks + 1) * 2] - (value / 4)
                                    mListIndices.add(IndicesModel(it, RIGHT_EYE_UPPER_RIGHT))
                                }
                            }
                            (mRightEyeRightIndex <= point && mRightEyeBottomIndex >= point) -> {
                                getNearestPoint(
                                    mPointFs[point].x,
                                    mPointFs[point].y,
                                    index
                                ).let {
                                    mArrVertices!![it.x] =
                                        mArrVerticesTemp!![it.x] + (value / 2)
                                    mArrVertices!![it.y] =
                                        mArrVerticesTemp!![it.y] + (value / 2)
                                    mArrVertices!![it.x + (mWidthBlocks + 1) * 2] =
                                        mArrVerticesTemp!![it.x + (mWidthBlocks + 1) * 2] + (value / 4)
                                    mArrVertices!![it.y + (mWidthBlocks + 1) * 2] =
                                        mArrVerticesTemp!![it.y + (mWidthBlocks + 1) * 2] + (value / 4)
                                    mListIndices.add(IndicesModel(it, RIGHT_EYE_LOWER_RIGHT))
                                }
                            }
                            (mRightEyeBottomIndex <= point && mRightEyeEndIndex >= point) -> {
                                getNearestPoint(
                                    mPointFs[point].x,
                                    mPointFs[point].y,
                                    index
                                ).let {
                                    mArrVertices!![it.x] =
                                        mArrVerticesTemp!![it.x] - (value / 2)
                                    mArrVertices!![it.y] =
                                        mArrVerticesTemp!![it.y] + (value / 2)
                                    mArrVertices!![it.x + (mWidthBlocks + 1) * 2] =
                                        mArrVerticesTemp!![it.x + (mWidthBlocks + 1) * 2] - (value / 4)
                                    mArrVertices!![it.y + (mWidthBlocks + 1) * 2] =
                                        mArrVerticesTemp!![it.y + (mWidthBlocks + 1) * 2] + (value / 4)
                                    mListIndices.add(IndicesModel(it, RIGHT_EYE_LOWER_LEFT))
                                }
                            }
                        }
                    }
                }
                // Advances once per vertex, whatever the inner loop found, keeping index in step
                // with height and width.
                index += 1
            }
        }
    }

    /**
     * Checks whether the texture point [textureX], [textureY] lies inside the mesh cell
     * at [height], [width] whose top-left vertex is [x], [y].
     * @return [Boolean]
     */
    private fun isInBounds(
        height: Int,
        width: Int,
        x: Float,
        y: Float,
        textureX: Float,
        textureY: Float
    ): Boolean {
        // The right and bottom edges are computed from the bitmap size with the same integer
        // division as constructMesh, and each cell excludes them. Example: 600 x 300 with 20 x 10
        // blocks: the cell at row 2, column 7 accepts x from 210 up to but not including 240, and
        // y from 60 up to but not including 90.
        return (textureX >= x && textureX < (mBitmap!!.width * (width + 1)
            / mWidthBlocks) &&
                textureY >= y && textureY < (mBitmap!!.height * (height + 1) / mHeightBlocks))
    }

    /**
     * This is used to find out point from sum of 4 nearest locations of [x] & [y]
     * @return [Point]
     */
    private fun getNearestPoint(x: Float, y: Float, index: Int): Point {
        // The result is not a coordinate. Its x and y fields hold the array offsets of the chosen
        // corner's x and y values, which the callers index into mArrVertices and mArrVerticesTemp.
        val topLeftX = mArrVertices!![index * 2]
        val topLeftY = mArrVertices!![index * 2 + 1]
        // The top-right corner is the next vertex in the same row.
        val topRightX = mArrVertices!![(index + 1) * 2]
        val topRightY = mArrVertices!![(index + 1) * 2 + 1]
        // Adding one row of floats reaches the vertex directly below, and one row plus one vertex
        // reaches the bottom-right corner.
        val bottomLeftX = mArrVertices!![(index * 2) + ((mWidthBlocks + 1) * 2)]
        val bottomLeftY = mArrVertices!![(index * 2 + 1) + ((mWidthBlocks + 1) * 2)]
        val bottomRightX =
            mArrVertices!![(index * 2) + ((mWidthBlocks + 2) * 2)]
        val bottomRightY =
            mArrVertices!![(index * 2 + 1) + ((mWidthBlocks + 2) * 2)]

        // For a point inside the cell, each sum is its horizontal plus vertical distance to that
        // corner, and the smallest sum marks the closest corner by that measure.
        val topLeftSum = x - topLeftX + (y - topLeftY)
        val topRightSum = topRightX - x + (y - topRightY)
        val bottomLeftSum = x - bottomLeftX + (bottomLeftY - y)
        val bottomRightSum = bottomRightX - x + (bottomRightY - y)
        val point = Point()
        // Ties go to the first branch that passes: top-left, then top-right, then bottom-left.
        // Example: cell (210, 60) to (240, 90) and point (232, 64) give sums 26, 12, 48 and 34, so
        // top-right wins.
        when {
            topLeftSum <= topRightSum && topLeftSum <= bottomLeftSum && topLeftSum <= bottomRightSum -> {
                // The top-left offsets are simply those of the cell's own vertex.
                point.x = (index * 2)
                point.y = (index * 2 + 1)
            }
            topRightSum <= topLeftSum && topRightSum <= bottomLeftSum && topRightSum <= bottomRightSum -> {
                point.x = (index + 1) * 2
                point.y = ((index + 1) * 2) + 1
            }
            bottomLeftSum <= topLeftSum && bottomLeftSum <= topRightSum && bottomLeftSum <= bottomRightSum -> {
                point.x =
                    (index * 2) + ((mWidthBlocks + 1) * 2)
                point.y = (index * 2 + 1) + ((mWidthBlocks + 1) * 2)
            }
            else -> {
                // Only reached when the other three checks fail, which means the bottom-right sum
                // is strictly the smallest.
                point.x =
                    (index * 2) + ((mWidthBlocks + 2) * 2)
                point.y = (index * 2 + 1) + ((mWidthBlocks + 2) * 2)
            }
        }
        return point
    }

    /**
     * This is used to find out all points on the line between the two given points.
     * @return [List] of at least one point
     */
    private fun getAllPoints(
        firstPointX: Int,
        firstPointY: Int,
        secondPointX: Int,
        secondPointY: Int
    ): List<PointF>? {
        try {
            // Points follow integer pixel steps along the segment, and both end points are
            // included.
            val points = ArrayList<PointF>()
            var x1 = firstPointX
            var x2 = secondPointX
            var y1 = firstPointY
            var y2 = secondPointY
            // Swaps the two ends using sums and differences instead of a temporary, so that x1 is
            // the left end and the x loop below runs left to right.
            if (x1 > x2) {
                x1 += x2
                x2 = x1 - x2
                x1 -= x2
                y1 += y2
                y2 = y1 - y2
                y1 -= y2
            }
            // The integer slope picks the stepping axis: when it lies between -1 and 1 there is one
            // point per x column, otherwise one per y row, as for ends that share an x.
            val m = if (x1 == x2) Int.MAX_VALUE else (y2 - y1) / (x2 - x1)
            // The slope uses integer division, so a segment from (0, 0) to (10, 19) gets m = 1 and
            // is stepped along x, giving 11 points spaced about two pixels apart in y.
            if (Math.abs(m) <= 1) {
                for (x in x1..x2) {
                    val p = PointF()
                    p.x = x.toFloat()
                    // Integer arithmetic truncates each y. Example: from (0, 0) to (10, 5), x = 3
                    // gives 3 * 5 / 10 = 1.
                    p.y = ((x - x1) * (y2 - y1) / (x2 - x1) + y1).toFloat()
                    points.add(p)
                }
            } else {
                // Steep segments run from the smaller y to the larger, whichever end that is.
                // Example: from (0, 10) to (2, 0), y = 0 gives x = (0 - 10) * 2 / -10 + 0 = 2.
                for (y in minOf(y1, y2)..maxOf(y1, y2)) {
                    val p = PointF()
                    // Two ends on the same pixel give that one point.
                    p.x = (if (y1 == y2) x1 else (y - y1) * (x2 - x1) / (y2 - y1) + x1).toFloat()
                    // Each row yields exactly one point, so a steep segment gives |y2 - y1| + 1
                    // points.
                    p.y = y.toFloat()
                    points.add(p)
                }
            }
            return if (x1 > x2) points.reversed() else points
        } catch (e: ArithmeticException) {
            return null
        }
    }

    /**
     * Shared sizes, codes and contour positions used throughout the class.
     */
    companion object {
        /** total point size of Feature contour.   */
        private const val FEATURE_CONTOUR_SIZE = 70
        /**
         * Block size in bitmap pixels. setBitmap divides the bitmap's sides by these to get the
         * mesh size.
         */
        private const val BLOCK_WIDTH = 30
        private const val BLOCK_HEIGHT = 30
        /** Neutral seek value; values above it enlarge, values below it shrink.   */
        private const val ZERO_VALUE = 10f

        /**
         * Direction codes stored in IndicesModel.mType. warpLipsAndEyes tests them for equality,
         * so every code from 1 to 16 must stay unique and keep matching the code calculatePoints
         * assigns.
         */
        private const val UPPER_LIP_TOP_RIGHT = 2
        private const val UPPER_LIP_BOTTOM_LEFT = 3
        private const val UPPER_LIP_BOTTOM_RIGHT = 4
        /**
         * These values are positions of contour points in mPoints. The ones listed among the
         * skipped segments and in the when of calculateCoordinatesBetweenPoints decide which
         * segments are drawn and where the boundaries fall.
         */
        private const val UPPER_LIP_TOP_CENTER_INDEX = 5
        private const val UPPER_LIP_TOP_END_INDEX = 10
        private const val UPPER_LIP_BOTTOM_START_INDEX = 11
        private const val UPPER_LIP_BOTTOM_CENTER_INDEX = 15
        private const val UPPER_LIP_BOTTOM_END_INDEX = 19
        private const val LEFT_EYE_UPPER_LEFT = 9
        private const val LEFT_EYE_UPPER_RIGHT = 10
        private const val LEFT_EYE_LEFT_INDEX = 38
        private const val LEFT_EYE_TOP_INDEX = 42
        private const val LEFT_EYE_RIGHT_INDEX = 46
        private const val LEFT_EYE_BOTTOM_INDEX = 50

        /**
         * Lower-lip bottom codes. Like all the codes, they are distinct values that both the
         * tagging pass and the warp pass must use the same way.
         */
        private const val LOWER_LIP_BOTTOM_LEFT = 6
        private const val LOWER_LIP_BOTTOM_RIGHT = 5

        private const val LOWER_LIP_TOP_RIGHT = 7
        private const val LOWER_LIP_TOP_START_INDEX = 20
        private const val LOWER_LIP_TOP_CENTER_INDEX = 24
        private const val LOWER_LIP_TOP_END_INDEX = 28
        private const val LOWER_LIP_BOTTOM_START_INDEX = 29
        private const val LOWER_LIP_BOTTOM_CENTER_INDEX = 33
        private const val LOWER_LIP_BOTTOM_END_INDEX = 37
        private const val LOWER_LIP_TOP_LEFT = 8
        private const val UPPER_LIP_TOP_LEFT = 1
        private const val UPPER_LIP_TOP_START_INDEX = 0
        private const val TOTAL_POINTS_SIZE = 70
        private const val LEFT_EYE_LOWER_RIGHT = 11
        private const val LEFT_EYE_LOWER_LEFT = 12
        private const val RIGHT_EYE_UPPER_LEFT = 13
        private const val RIGHT_EYE_UPPER_RIGHT = 14
        private const val RIGHT_EYE_LOWER_RIGHT = 15
        private const val RIGHT_EYE_LOWER_LEFT = 16
        private const val RIGHT_EYE_BOTTOM_INDEX = 66
        private const val RIGHT_EYE_RIGHT_INDEX = 62
        private const val RIGHT_EYE_TOP_INDEX = 58
        private const val RIGHT_EYE_LEFT_INDEX = 54
    }
}
