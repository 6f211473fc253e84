package com.telrania.bodyshaper.styles

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.telrania.bodyshaper.backgroundtasks.SaveBitmapTask

/**
 * Builds the styled bitmap for a chosen colour style and saves it through SaveBitmapTask.
 */
class StylesPresenter(private val mView: View) {

    private var mSaveBitmapTask: SaveBitmapTask? = null

    /**
     * The styled bitmap has the size of the given bitmap. STYLE_ORIGINAL hands the bitmap back
     * unchanged.
     */
    fun onStyleClick(bitmap: Bitmap, style: Int) {
        val colorMatrix = ColorMatrix()
        when (style) {
            STYLE_MONO -> colorMatrix.setSaturation(0f)
            STYLE_SEPIA -> {
                colorMatrix.setSaturation(0f)
                colorMatrix.postConcat(ColorMatrix().apply { setScale(1f, 0.85f, 0.65f, 1f) })
            }
            STYLE_WARM -> colorMatrix.setScale(1.2f, 1f, 0.75f, 1f)
            STYLE_COOL -> colorMatrix.setScale(0.75f, 1f, 1.2f, 1f)
            else -> {
                mView.showStyledBitmap(bitmap)
                return
            }
        }
        val styledBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        Canvas(styledBitmap).drawBitmap(bitmap, 0f, 0f, paint)
        mView.showStyledBitmap(styledBitmap)
    }

    /**
     * Saves into "main". A null path shows a popup and keeps the activity open.
     */
    fun onDoneClick(context: Context, bitmap: Bitmap) {
        mView.showProgressDialog("processing..")
        mSaveBitmapTask = SaveBitmapTask(context, "main", object : SaveBitmapTask.Callback {
            override fun onSavingFinished(path: String?) {
                mView.dismissProgressDialog()
                if (path != null) mView.closeActivity(path)
                else mView.showPopUp("failed to save image")
            }
        })
        mSaveBitmapTask?.execute(bitmap)
    }

    fun onDestroy() {
        mView.dismissProgressDialog()
        if (mSaveBitmapTask != null && !mSaveBitmapTask!!.isCancelled)
            mSaveBitmapTask?.cancel(true)
    }

    interface View {
        fun showStyledBitmap(bitmap: Bitmap)
        fun closeActivity(path: String)
        fun showProgressDialog(message: String)
        fun dismissProgressDialog()
        fun showPopUp(message: String)
    }

    companion object {
        const val STYLE_ORIGINAL = 0
        const val STYLE_MONO = 1
        const val STYLE_SEPIA = 2
        const val STYLE_WARM = 3
        const val STYLE_COOL = 4
    }
}
