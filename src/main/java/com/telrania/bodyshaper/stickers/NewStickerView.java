/*
 * Displays a bitmap sticker that can be warped in perspective by dragging its four corner handles,
 * and that can also be moved, scaled and rotated as a whole view. Every touch first reaches the
 * ScaleGestureDetector, which drives ScaleGestureListener to change the view's own pivot,
 * translation, scale and rotation. Single-finger moves then either reposition one corner Point or
 * translate the view. onDraw reads the four corner Points, builds a polygon-to-polygon matrix and
 * draws the bitmap through it, plus the outline and handles when the border is visible. setBitmap
 * must run first, because it sizes the view and creates the corner Points and handle bounds.
 */
package com.telrania.bodyshaper.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telrania.bodyshaper.R;
import com.telrania.bodyshaper.baseutils.ScaleGestureDetector;
import com.telrania.bodyshaper.baseutils.Vector2D;

public final class NewStickerView extends View {

    private static final int INVALID_POINTER_ID = -1;
    private static final int ACTION_NONE = 0;
    /**
     * Touch position recorded at ACTION_DOWN, or when the active pointer is handed over; moves are
     * measured from it and it is not updated while moving.
     */
    private float mPrevX;
    private float mPrevY;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * mBitmap is what gets drawn and flipped; mBitmapTemp keeps the bitmap passed to setBitmap and
     * is what getBitmap returns.
     */
    private Bitmap mBitmap, mBitmapTemp;
    private Rect mHandleBounds;
    private Paint mPaintRect, mPaintBitmap, mPaintCircle;
    /**
     * Corner handles in view-local pixels; they stay null until setBitmap, so setBitmap must run
     * before a move event reaches the corner checks.
     */
    private Point mPointCircleTopLeft, mPointCircleTopRight, mPointCircleBottomLeft, mPointCircleBottomRight;
    private Matrix mMatrix;

    boolean isTouchCirclePoints = true;
    private boolean mBorderVisibility = true;
    /**
     * Id of the pointer whose movement translates the view; INVALID_POINTER_ID makes
     * findPointerIndex return -1, which blocks translation.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    private boolean isTranslateEnabled = true;

    private int mAction = ACTION_NONE;
    /**
     * Opaque tag that this class only stores and returns.
     */
    private String mKeyValue;
    private StickerActionListener mStickerActionListener;

    public NewStickerView(Context context) {
        super(context);
        // All three constructors share init, so the paints, matrix and handle bounds exist before
        // any draw or touch.
        init();
    }

    public NewStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action;
        if (mBorderVisibility) {
            if (mStickerActionListener != null) {
                mStickerActionListener.onTouch(this);
            }

            // The detector sees every event before the drag logic, so a pinch in progress can
            // cancel the single-finger handling below.
            mScaleGestureDetector.onTouchEvent(this, event);

            if (!isTranslateEnabled) {
                return true;
            }

            // Raises this sticker above its siblings on each handled event, so the one being
            // touched draws on top.
            bringToFront();

            action = event.getAction();
            switch (action & event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mAction = ACTION_NONE;
                    mPrevX = event.getX();
                    mPrevY = event.getY();
                    // Pointer 0 becomes the active pointer for translation until it lifts or the
                    // gesture ends.
                    mActivePointerId = event.getPointerId(0);
                    if (mScaleGestureDetector.isInProgress())
                    {
                        mAction = ACTION_NONE;
                    }

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mScaleGestureDetector.isInProgress())
                    {
                        mAction = ACTION_NONE;
                    }
                    if (mAction == ACTION_NONE) {
                        float currentX, currentY;

                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        // A touch inside a corner circle drags that corner, otherwise the whole view is moved
                        if (inCircle(x, y, mPointCircleTopLeft.x, mPointCircleTopLeft.y)) {
                            // A corner follows the finger only while the touch stays inside
                            // mHandleBounds, which keeps every handle within the 30 px inset.
                            // Leaving it clears the active pointer, so later moves cannot
                            // translate the view until the next ACTION_DOWN.
                            if (mHandleBounds.contains(x, y)) {
                                isTouchCirclePoints = true;

                                mPointCircleTopLeft.set((x), (y));
                            } else {
                                mActivePointerId = INVALID_POINTER_ID;
                            }
                        } else if (inCircle(x, y, mPointCircleTopRight.x, mPointCircleTopRight.y)) {
                            if (mHandleBounds.contains(x, y)) {
                                isTouchCirclePoints = true;
                                mPointCircleTopRight.set((x), (y));
                            } else {
                                mActivePointerId = INVALID_POINTER_ID;
                            }

                        } else if (inCircle(x, y, mPointCircleBottomLeft.x, mPointCircleBottomLeft.y)) {
                            if (mHandleBounds.contains(x, y)) {
                                isTouchCirclePoints = true;
                                mPointCircleBottomLeft.set((x), (y));
                            } else {
                                mActivePointerId = INVALID_POINTER_ID;
                            }

                        } else if (inCircle(x, y, mPointCircleBottomRight.x, mPointCircleBottomRight.y)) {
                            if (mHandleBounds.contains(x, y)) {
                                isTouchCirclePoints = true;
                                mPointCircleBottomRight.set((x), (y));
                            } else {
                                mActivePointerId = INVALID_POINTER_ID;
                            }

                        } else {

                            // The delta uses the active pointer's position, but the bounds test
                            // uses the primary pointer's position, so the drag stops when that
                            // finger leaves mHandleBounds.
                            final int activePointerIndex = event.findPointerIndex(mActivePointerId);
                            if (activePointerIndex != -1) {
                                currentX = event.getX(activePointerIndex);
                                currentY = event.getY(activePointerIndex);
                                if (!mScaleGestureDetector.isInProgress()) {
                                    if (mHandleBounds.contains(x, y))
                                        adjustTranslation(this, currentX - mPrevX, currentY - mPrevY);
                                } else {
                                    mAction = ACTION_NONE;
                                }
                            }
                        }
                        // A corner change alters only the Points that onDraw reads, so a redraw is
                        // needed to show the new warp.
                        invalidate();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mScaleGestureDetector.isInProgress()) {
                        mAction = ACTION_NONE;
                    }
                    mActivePointerId = INVALID_POINTER_ID;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The action value encodes which pointer lifted; masking and shifting extracts
                    // its index.
                    final int liftedPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                    final int pointerId = event.getPointerId(liftedPointerIndex);
                    if (pointerId == mActivePointerId) {
                        // Hands control to the other of the first two pointers and resets the
                        // start position to it, so translation continues from there without a
                        // jump. Example: if index 0 lifts, index 1 becomes active.
                        final int newPointerIndex = liftedPointerIndex == 0 ? 1 : 0;
                        mPrevX = event.getX(newPointerIndex);
                        mPrevY = event.getY(newPointerIndex);
                        mActivePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mActivePointerId = INVALID_POINTER_ID;
                    break;
            }
            return true;
        } else {
            if (mStickerActionListener != null) {
                mStickerActionListener.onTouch(this);
            }
            return !isTranslateEnabled;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != mBitmap) {
            int offset = 0;
            int bitmapWidth = mBitmap.getWidth();
            int bitmapHeight = mBitmap.getHeight();
            // First 8 values: source corners of the bitmap, last 8 values: destination corner points
            float[] polyPoints = {offset, offset, offset, bitmapHeight, bitmapWidth, bitmapHeight, bitmapWidth, offset, offset, offset, offset, offset, offset, offset, offset, offset};

            polyPoints[8] = mPointCircleTopLeft.x;
            polyPoints[9] = mPointCircleTopLeft.y;

            polyPoints[10] = mPointCircleBottomLeft.x;
            polyPoints[11] = mPointCircleBottomLeft.y;

            polyPoints[12] = mPointCircleBottomRight.x;
            polyPoints[13] = mPointCircleBottomRight.y;

            polyPoints[14] = mPointCircleTopRight.x;
            polyPoints[15] = mPointCircleTopRight.y;

            // setPolyToPoly maps the four source corners in polyPoints[0..7] onto the four handle
            // points in polyPoints[8..15], so both halves must list corners in the same order
            // (top-left, bottom-left, bottom-right, top-right). Dragging one handle warps the bitmap
            // with perspective instead of just stretching it.
            mMatrix.setPolyToPoly(polyPoints, 0, polyPoints, 8, 4);
            canvas.drawBitmap(mBitmap, mMatrix, mPaintBitmap);
            isTouchCirclePoints = false;
            if (mBorderVisibility) {
                // Outline joins the handle points, not the bitmap's rectangle, so it follows the
                // warped quad.
                canvas.drawLine(mPointCircleTopLeft.x, mPointCircleTopLeft.y, mPointCircleBottomLeft.x, mPointCircleBottomLeft.y, mPaintRect);
                canvas.drawLine(mPointCircleTopLeft.x, mPointCircleTopLeft.y, mPointCircleTopRight.x, mPointCircleTopRight.y, mPaintRect);
                canvas.drawLine(mPointCircleTopRight.x, mPointCircleTopRight.y, mPointCircleBottomRight.x, mPointCircleBottomRight.y, mPaintRect);
                canvas.drawLine(mPointCircleBottomLeft.x, mPointCircleBottomLeft.y, mPointCircleBottomRight.x, mPointCircleBottomRight.y, mPaintRect);
                /**** Circle Round*****/
                canvas.drawCircle(mPointCircleTopLeft.x, mPointCircleTopLeft.y, 30, mPaintCircle);
                canvas.drawCircle(mPointCircleTopRight.x, mPointCircleTopRight.y, 30, mPaintCircle);
                canvas.drawCircle(mPointCircleBottomLeft.x, mPointCircleBottomLeft.y, 30, mPaintCircle);
                canvas.drawCircle(mPointCircleBottomRight.x, mPointCircleBottomRight.y, 30, mPaintCircle);
            }

        }
    }

    /**
     * Compares squared distance to the squared 40 px radius, so no square root is taken. Example:
     * touch (60,30) against centre (30,30) gives 900 < 1600, a hit, while touch (80,30) gives
     * 2500, a miss.
     */
    private boolean inCircle(float x, float y, float circleCenterX, float circleCenterY) {
        return Math.pow(x - circleCenterX, 2) + Math.pow(y - circleCenterY, 2) < Math.pow(40, 2);
    }

    /**
     * Returns the bitmap given to setBitmap; flipBitmap does not change it.
     */
    public Bitmap getBitmap() throws NullPointerException {
        if (mBitmapTemp == null) {
            throw new NullPointerException("Set Bitmap must be called  before get bitmap");
        }
        return mBitmapTemp;
    }

    /**
     * Set an image bitmap in sticker view
     *
     * @param bitmap Should not be null
     * @throws NullPointerException if args is null
     * @throws ClassCastException
     */
    public void setBitmap(final Bitmap bitmap) throws NullPointerException, ClassCastException {
        if (bitmap == null) {
            throw new NullPointerException("Cannot draw null bitmap");
        }
        // Both fields point to the same bitmap until flipBitmap replaces mBitmap.
        this.mBitmap = bitmap;
        mBitmapTemp = bitmap;
        // The view is sized exactly to the bitmap and centred in its FrameLayout parent, so the
        // source corners in onDraw line up with the view's edges.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight());
        layoutParams.gravity = Gravity.CENTER;
        this.setLayoutParams(layoutParams);

        // Handles are inset 30 px, the drawn circle radius, so the circles start fully inside the
        // view. For a 200x100 bitmap, mHandleBounds is (30,30,170,70) and the corners start at
        // those four points. If either side is 60 px or less, mHandleBounds is empty and
        // Rect.contains is always false, so no drag moves a corner or the view.
        int w = mBitmap.getWidth() - 30;
        int h = mBitmap.getHeight() - 30;
        mHandleBounds.set(30, 30, w, h);
        mPointCircleTopLeft = new Point(30, 30);
        mPointCircleTopRight = new Point(w, 30);
        mPointCircleBottomLeft = new Point(30, h);
        mPointCircleBottomRight = new Point(w, h);
        // Resetting the corners here discards any earlier warp, so each new bitmap starts as a
        // plain rectangle.
        invalidate();
    }


    public void setListener(final StickerActionListener listener) {
        this.mStickerActionListener = listener;
    }

    /**
     * Allow to check whether the border lines and circle buttons are visible or not
     *
     * @return true : visible , false :invisible
     */
    public boolean getBorderVisibility() {
        return mBorderVisibility;
    }

    /**
     * Allow to set the visibility of border lines and circle buttons are visible or not
     *
     * @param visible visibility mode applied
     */
    public void setBorderVisibility(boolean visible) {
        // Hiding the border also changes touch handling in onTouchEvent, not just drawing.
        this.mBorderVisibility = visible;
        invalidate();
    }

    public int getBitmapAlpha() {
        return mPaintBitmap.getAlpha();
    }

    public void setBitmapAlpha(int alpha) {
        // Only the bitmap paint carries this alpha; outline and handles keep their own paints.
        mPaintBitmap.setAlpha(alpha);
        invalidate();
    }

    public String getKeyValue() {
        return mKeyValue;
    }

    public void setKeyValue(String keyValue) {
        this.mKeyValue = keyValue;
    }

    public interface StickerActionListener {
        void onTouch(final NewStickerView stickerView);
    }

    private void init() {
        // The view is drawn with a software layer, set before any drawing takes place.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mPaintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());
        mPaintRect = new Paint();
        // Outline colour comes from the app theme resources; stroke width 3 px.
        mPaintRect.setColor(getResources().getColor(R.color.colorPrimaryDark));
        mPaintRect.setAntiAlias(true);
        mPaintRect.setDither(true);
        mPaintRect.setStyle(Paint.Style.STROKE);
        mPaintRect.setStrokeJoin(Paint.Join.BEVEL);
        mPaintRect.setStrokeCap(Paint.Cap.BUTT);
        mPaintRect.setStrokeWidth(3);

        mPaintCircle = new Paint();
        // Handles are filled white circles.
        mPaintCircle.setColor(Color.WHITE);
        mPaintCircle.setAntiAlias(true);
        mPaintCircle.setDither(true);
        mPaintCircle.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintCircle.setStrokeJoin(Paint.Join.BEVEL);
        mPaintCircle.setStrokeCap(Paint.Cap.BUTT);

        mMatrix = new Matrix();
        mHandleBounds = new Rect();
    }

    /**
     * Maps a local finger delta through the view's own matrix into parent space before adding it
     * to the translation. Example: at scale 2 with no rotation, a local delta of (5,0) becomes
     * (10,0), so the sticker keeps pace with the finger.
     */
    private void adjustTranslation(View view, float deltaX, float deltaY) {
        float[] deltaVector = {deltaX, deltaY};
        view.getMatrix().mapVectors(deltaVector);
        view.setTranslationX(view.getTranslationX() + deltaVector[0]);
        view.setTranslationY(view.getTranslationY() + deltaVector[1]);
    }

    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Pinch focus captured at onScaleBegin; later scale, rotation and pan are all measured
         * against this point and against mPrevSpanVector.
         */
        private float mPivotX;
        private float mPivotY;
        private Vector2D mPrevSpanVector = new Vector2D();
        private boolean isRotateEnabled = true;
        private boolean isScaleEnabled = true;
        /**
         * Bounds that every scale step is clamped to in move.
         */
        private float minimumScale = 0.2f;
        private float maximumScale = 3.0f;

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            mPivotX = detector.getFocusX();
            mPivotY = detector.getFocusY();
            mPrevSpanVector.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            TransformInfo info = new TransformInfo();
            // Each disabled transform contributes its identity value (factor 1 or a delta of 0),
            // so move can apply all of them unconditionally.
            info.deltaScale = isScaleEnabled ? detector.getScaleFactor() : 1.0f;
            info.deltaAngle = isRotateEnabled ? Vector2D.getAngle(mPrevSpanVector, detector.getCurrentSpanVector()) : 0.0f;
            info.deltaX = isTranslateEnabled ? detector.getFocusX() - mPivotX : 0.0f;
            info.deltaY = isTranslateEnabled ? detector.getFocusY() - mPivotY : 0.0f;
            info.pivotX = mPivotX;
            info.pivotY = mPivotY;
            info.minimumScale = minimumScale;
            info.maximumScale = maximumScale;

            move(view, info);
            return false;
        }

        private void move(View view, TransformInfo info) {
            // The pivot is moved first, so the scale and rotation below turn around the pinch
            // focus without making the view jump.
            computeRenderOffset(view, info.pivotX, info.pivotY);
            adjustTranslation(view, info.deltaX, info.deltaY);

            // Assume that scaling still maintains aspect ratio.
            float scale = view.getScaleX() * info.deltaScale;
            // Example: a current scale of 2.8 times a factor of 1.2 gives 3.36, which is clamped
            // to 3.0. X and Y always get the same value, so the aspect ratio is kept.
            scale = Math.max(info.minimumScale, Math.min(info.maximumScale, scale));
            view.setScaleX(scale);
            view.setScaleY(scale);

            // The rotation is kept within -180 to 180 degrees after adding the angle between the
            // span vectors.
            float rotation = adjustAngle(view.getRotation() + info.deltaAngle);
            view.setRotation(rotation);
        }


        /**
         * Changing the pivot alone would shift a scaled or rotated view on screen. The local
         * origin is mapped before and after the change, and the difference is subtracted from the
         * translation. Example: at scale 2, moving pivotX from 0 to 10 shifts the origin by -10,
         * so translationX rises by 10.
         */
        private void computeRenderOffset(View view, float pivotX, float pivotY) {
            if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
                return;
            }

            float[] prevPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(prevPoint);

            view.setPivotX(pivotX);
            view.setPivotY(pivotY);

            float[] currPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(currPoint);

            float offsetX = currPoint[0] - prevPoint[0];
            float offsetY = currPoint[1] - prevPoint[1];

            view.setTranslationX(view.getTranslationX() - offsetX);
            view.setTranslationY(view.getTranslationY() - offsetY);
        }

        private float adjustAngle(float degrees) {
            // A single wrap is enough because each step adds one bounded angle to a value already
            // in range. Example: 190 becomes -170.
            if (degrees > 180.0f) {
                degrees -= 360.0f;
            } else if (degrees < -180.0f) {
                degrees += 360.0f;
            }

            return degrees;
        }


        /**
         * Holds the parameters of one onScale step so that move receives them together.
         */
        private class TransformInfo {
            private float deltaScale;
            private float deltaAngle;
            private float deltaX;
            private float deltaY;
            private float pivotX;
            private float pivotY;
            private float minimumScale;
            private float maximumScale;
        }

    }


    /**
     * Mirrors the drawn bitmap horizontally. The corner handles stay where they are, so any
     * current warp is kept. Repeated calls flip it back and forth.
     */
    public void flipBitmap() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        // createBitmap with a matrix shifts the mirrored pixels back to start at (0,0), so the new
        // bitmap has the same size as the old one.
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        invalidate();
    }
}
