package com.telrania.bodyshaper.baseutils

import android.view.MotionEvent
import android.view.View

/**
 * One finger drags the touched view; two fingers scale and rotate it about its centre. The
 * listener, when given, is told which view a touch went down on. Every touch is consumed.
 */
class MultiTouchListener(private val mOnMultiTouchListener: OnMultiTouchListener?) : View.OnTouchListener {

    private val mScaleGestureDetector = ScaleGestureDetector(ScaleGestureListener())

    /**
     * Raw (screen) position of the dragging finger. Raw coordinates do not change when the view
     * moves, scales or rotates under the finger.
     */
    private var mPrevRawX = 0f
    private var mPrevRawY = 0f
    private var isDragging = false

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        mScaleGestureDetector.onTouchEvent(view, event)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mOnMultiTouchListener?.onTouch(view)
                mPrevRawX = event.rawX
                mPrevRawY = event.rawY
                isDragging = true
            }
            // The drag restarts from the finger left down, on the next single-finger move.
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> isDragging = false
            MotionEvent.ACTION_MOVE -> if (event.pointerCount == 1 && !mScaleGestureDetector.isInProgress) {
                if (isDragging) {
                    view.translationX += event.rawX - mPrevRawX
                    view.translationY += event.rawY - mPrevRawY
                }
                mPrevRawX = event.rawX
                mPrevRawY = event.rawY
                isDragging = true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> isDragging = false
        }
        return true
    }

    /**
     * The detector works in the view's own coordinates, which already undo the view's scale and
     * rotation. onScale returns false so the detector keeps the span of the gesture's start: the
     * view is then scaled by the finger span ratio since the start, and turned by the finger angle
     * since the start.
     */
    private inner class ScaleGestureListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        private val mPrevSpanVector = Vector2D()

        override fun onScaleBegin(view: View, detector: ScaleGestureDetector): Boolean {
            mPrevSpanVector.set(detector.currentSpanVector)
            return true
        }

        override fun onScale(view: View, detector: ScaleGestureDetector): Boolean {
            val scale = view.scaleX * detector.scaleFactor
            view.scaleX = scale
            view.scaleY = scale
            view.rotation += Vector2D.getAngle(mPrevSpanVector, detector.currentSpanVector)
            return false
        }
    }

    interface OnMultiTouchListener {
        fun onTouch(view: View?)
    }
}
