/*
 * Lets the user paint translucent, blurred strokes over a picture decoded from a file, then read
 * back the combined image. Touch events grow the stroke in progress, and lifting the finger moves
 * it into a history list. Undo and redo move strokes between that list and a second list that
 * works as a stack. onDraw paints every stroke first, then draws the picture with DST_ATOP, so the
 * strokes stay only where the picture has pixels and appear over it.
 */
package com.telrania.bodyshaper.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class BeautyView extends View {

    private Context mContext;

    private Bitmap mBitmap;
    /**
     * Keeps the decoded picture so reset and getBitmap still return it after changeBitmap replaces
     * mBitmap.
     */
    private Bitmap mBitmapOriginal;
    private Path mPathColor;
    private Path mPathColorTemp;
    private Paint mPaintColor;
    private Paint mPaintBitmap;
    /**
     * Finished strokes in drawing order; the undo list holds removed strokes, and its last element
     * is restored first.
     */
    private List<Path> mListDrawingDetails = new ArrayList<>();
    private List<Path> mListDrawingDetailsUndo = new ArrayList<>();

    /**
     * When true, onDraw skips finished strokes but keeps the lists, so clearing the flag brings
     * them back.
     */
    private boolean mShouldRevert = false;

    public BeautyView(Context context) {
        super(context);
        init(context);
    }

    public BeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BeautyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPathColor.moveTo(event.getX(), event.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                mPathColor.lineTo(event.getX(), event.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The Path object itself is stored, which is why a fresh Path is created below
                // instead of calling reset, which would erase the saved stroke.
                mListDrawingDetails.add(mPathColor);
                // A new stroke starts a new history, so nothing undone before it can be redone.
                mListDrawingDetailsUndo.clear();
                mPathColor = new Path();
                invalidate();
                break;

            default:
                break;
        }

        // Returning true claims the gesture, so the MOVE and UP events keep arriving.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rebuilt from the history on every frame, so undo, redo and the revert flag take effect
        // on the next invalidate.
        mPathColorTemp.reset();

        if (!mShouldRevert) {
            for (Path path : mListDrawingDetails) {
                mPathColorTemp.addPath(path);
            }
        }

        // One paint serves every stroke, so a later setColor recolors the strokes already drawn.
        canvas.drawPath(mPathColorTemp, mPaintColor);
        canvas.drawPath(mPathColor, mPaintColor);

        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, mPaintBitmap);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mBitmap != null) {
            mBitmap.recycle();
        }
        if (mBitmapOriginal != null) {
            mBitmapOriginal.recycle();
        }
    }

    /** Returns false when the path does not decode to a picture. */
    public boolean setBitmap(String path) {
        // decodeFile returns null when the file cannot be decoded.
        mBitmapOriginal = mBitmap = BitmapFactory.decodeFile(path);
        if (mBitmap == null) {
            return false;
        }
        // Sizes the view to the picture's pixels, centered in a FrameLayout parent; because onDraw
        // draws the bitmap unscaled at 0,0, touch coordinates line up with bitmap pixels.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight());
        lp.gravity = Gravity.CENTER;

        setLayoutParams(lp);

        invalidate();
        return true;
    }

    public void changeBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setColor(int colorRes) {
        mPathColor.reset();

        // For an opaque color 0xFF3366CC this gives "ff3366cc", and the substrings below give red
        // 0x33=51, green 0x66=102, blue 0xcc=204.
        String colorString = Integer.toHexString(ContextCompat.getColor(mContext, colorRes));

        // Keep the RGB part of the resource color and apply a fixed translucent alpha
        mPaintColor.setARGB(80,
                Integer.decode("0x" + colorString.substring(2, 4)),
                Integer.decode("0x" + colorString.substring(4, 6)),
                Integer.decode("0x" + colorString.substring(6, 8)));

        invalidate();
    }

    /**
     * Only the picture is restored; the strokes stay.
     */
    public void reset() {
        mBitmap = mBitmapOriginal;
        invalidate();
    }

    public void revertBitmap(Boolean revert) {
        mShouldRevert = revert;
        invalidate();
    }

    public void onUndoClick() {
        if (!mListDrawingDetails.isEmpty()) {
            mListDrawingDetailsUndo.add(mListDrawingDetails.remove(mListDrawingDetails.size() - 1));
            invalidate();
        }
    }

    public void onRedoClick() {
        if (!mListDrawingDetailsUndo.isEmpty()) {
            mListDrawingDetails.add(mListDrawingDetailsUndo.remove(mListDrawingDetailsUndo.size() - 1));
            invalidate();
        }
    }

    public Bitmap getFinalBitmap() {
        this.setDrawingCacheEnabled(true);
        // Captures what onDraw produces at the view's current size, strokes included.
        Bitmap bitmap = Bitmap.createBitmap(this.getDrawingCache());
        this.setDrawingCacheEnabled(false);

        return bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmapOriginal;
    }

    private void init(Context context) {
        // BlurMaskFilter is not applied under hardware acceleration, so the view draws in
        // software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mContext = context;

        mPathColor = new Path();
        mPathColorTemp = new Path();

        mPaintColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintColor.setStyle(Paint.Style.STROKE);
        mPaintColor.setStrokeWidth(50);
        mPaintColor.setStrokeCap(Paint.Cap.ROUND);
        mPaintColor.setStrokeJoin(Paint.Join.ROUND);
        // An alpha of 80 out of 255 is about 31% opacity, the same value setColor applies.
        mPaintColor.setAlpha(80);
        mPaintColor.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

        mPaintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBitmap.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
    }
}
